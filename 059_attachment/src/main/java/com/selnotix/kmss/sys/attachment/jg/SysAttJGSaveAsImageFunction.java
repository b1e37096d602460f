/*
 * Handles a save-as-image request by running the parent's HTML save path with the mode "IMAGE".
 */
package com.selnotix.kmss.sys.attachment.jg;

import DBstep.iMsgServer2000;

import com.selnotix.kmss.common.actions.RequestContext;

public class SysAttJGSaveAsImageFunction extends SysAttJGSaveAsHtmlFunction {

	@Override
	public void execute(RequestContext request, iMsgServer2000 MsgObj) throws Exception {
		doSaveAsHtml(request,MsgObj,"IMAGE");
	}
	
	
}
