/*
 * Extends the base service contract with three lookups that return untyped lists: one takes no
 * argument, and two are keyed by an application code string.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ISysFtsearchMultisystemService extends IBaseService {

	public List findSystemInfo() throws Exception;

	public List findSystemInfo(String appcode) throws Exception;

	public List findSystemUrlInfo(String appcode) throws Exception;


}
