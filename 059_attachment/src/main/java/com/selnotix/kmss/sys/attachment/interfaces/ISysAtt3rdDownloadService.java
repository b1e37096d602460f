/*
 * Declares one download step: a queue entry and mode string go in, a string map comes out.
 */
package com.selnotix.kmss.sys.attachment.interfaces;

import com.selnotix.kmss.sys.attachment.model.SysAtt3rdDownloadQueue;

import java.util.Map;

public interface ISysAtt3rdDownloadService {

	Map<String, String> download(SysAtt3rdDownloadQueue queue,String downloadMode ) throws Exception;
}
