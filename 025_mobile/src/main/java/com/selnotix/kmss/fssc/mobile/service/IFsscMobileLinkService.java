/*
 * Declares link settings: getLinkSwith returns string-to-string maps for a type, and
 * saveMobileLink takes all links as one string.
 */
package com.selnotix.kmss.fssc.mobile.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;
import java.util.Map;

public interface IFsscMobileLinkService extends IExtendDataService {

    public List<Map<String, String>> getLinkSwith(String type)
            throws Exception;

    public void saveMobileLink(String links) throws Exception;
}
