/*
 * Declares one action run with the request context and servlet response; it may throw.
 */
package com.selnotix.kmss.sys.attachment.jg;

import com.selnotix.kmss.common.actions.RequestContext;

import javax.servlet.http.HttpServletResponse;

public interface ISysAttachmentJGAddtionFunction {


	public void execute(RequestContext requestContext, HttpServletResponse response) throws Exception;


}
