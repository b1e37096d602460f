/*
 * Declares one lookup that returns a list of template configs for a type and a pair of send and
 * receive ids.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface IKmImissiveTemplateCfgService extends IBaseService {

    public List findCfgByType(String type, String fdSendId, String fdReceiveId) throws Exception;
}
