/*
 * Contract for producing replacement page content from a buffered response, given the request, the
 * data-management token and a numeric view or edit type code.
 */
package com.selnotix.kmss.sys.authentication.sysDatamng.filter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public interface ISysDatamngPoint {
	
	/**
	 * @param type 1：查看；2：编辑；3：通过datamngType参数请求的编辑
	 * @throws IOException
	 * @throws ServletException
	 */
	public String convertContent(HttpServletRequest request,ResponseWrapper response, String token, Integer type) throws ServletException, IOException;
	

}
