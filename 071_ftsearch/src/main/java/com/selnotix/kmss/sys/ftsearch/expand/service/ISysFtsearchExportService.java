/*
 * Declares a single export operation taking the servlet response, an array of model names and a
 * key. The response parameter gives implementations direct access to the HTTP output.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletResponse;

public interface ISysFtsearchExportService extends IBaseService {
	public void export(HttpServletResponse response, String[] modelNames,
			String key) throws Exception;
}
