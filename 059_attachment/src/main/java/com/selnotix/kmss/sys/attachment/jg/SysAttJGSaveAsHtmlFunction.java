package com.selnotix.kmss.sys.attachment.jg;

import DBstep.iMsgServer2000;

import com.selnotix.kmss.common.actions.RequestContext;

/**
 * Answers the JG control's request to save the open document as HTML (or, through subclasses,
 * as images). The server keeps only the document itself, so the control is told that this
 * format is not stored.
 */
public class SysAttJGSaveAsHtmlFunction extends AbstractSysAttachmentJGFunction {

	@Override
	public void execute(RequestContext request, iMsgServer2000 MsgObj) throws Exception {
		doSaveAsHtml(request, MsgObj, "HTML");
	}

	protected void doSaveAsHtml(RequestContext request, iMsgServer2000 MsgObj, String kind) throws Exception {
		String fileName = MsgObj.GetMsgByName("FILENAME");
		if (logger.isDebugEnabled()) {
			logger.debug("JG save as {} refused for {}", kind, fileName);
		}
		MsgObj.MsgTextClear();
		MsgObj.MsgFileClear();
		MsgObj.MsgError("Saving as " + kind + " is not supported");
	}
}
