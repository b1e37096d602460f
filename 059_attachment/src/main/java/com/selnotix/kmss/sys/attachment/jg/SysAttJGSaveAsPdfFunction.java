/*
 * Handles a save-as-PDF request with an empty body, so nothing is read from or written to the
 * message.
 */
package com.selnotix.kmss.sys.attachment.jg;

import DBstep.iMsgServer2000;

import com.selnotix.kmss.common.actions.RequestContext;

public class SysAttJGSaveAsPdfFunction implements ISysAttachmentJGFunction {

	@Override
	public void execute(RequestContext request, iMsgServer2000 MsgObj)
			throws Exception {
	}

}
