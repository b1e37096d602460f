/*
 * Declares one action run with the request context and an iMsgServer2000 instance.
 */
package com.selnotix.kmss.sys.attachment.jg;

import DBstep.iMsgServer2000;

import com.selnotix.kmss.common.actions.RequestContext;

public interface ISysAttachmentJGFunction {


	public void execute(RequestContext requestContext, iMsgServer2000 msgServer) throws Exception;


}
