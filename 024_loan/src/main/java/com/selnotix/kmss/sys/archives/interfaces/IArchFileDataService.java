/*
 * Contract for document services that archive one document by id, taking the current HTTP request
 * alongside the id.
 */
package com.selnotix.kmss.sys.archives.interfaces;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 可手工归档的文档服务：把文档归档到档案
 */
public interface IArchFileDataService extends IBaseService {

	void addArchFileModel(HttpServletRequest request, String fdId) throws Exception;
}
