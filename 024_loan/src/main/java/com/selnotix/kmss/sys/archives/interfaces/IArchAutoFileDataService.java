/*
 * Contract for document services that archive one document automatically, given its id. Both loan
 * auto-file threads call it with a null request.
 */
package com.selnotix.kmss.sys.archives.interfaces;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 可自动归档的文档服务：流程结束后自动把文档归档到档案
 */
public interface IArchAutoFileDataService extends IBaseService {

	void addArchAutoFileModel(HttpServletRequest request, String fdId) throws Exception;
}
