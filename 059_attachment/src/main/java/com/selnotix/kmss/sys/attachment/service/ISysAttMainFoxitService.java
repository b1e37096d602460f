/*
 * Declares one operation taking the HTTP request, an attachment record and a Boolean flag, with no
 * return value.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import javax.servlet.http.HttpServletRequest;

public interface ISysAttMainFoxitService {

	void createRequestMateData(HttpServletRequest req, SysAttMain sysAttMain, Boolean method) throws Exception;
}
