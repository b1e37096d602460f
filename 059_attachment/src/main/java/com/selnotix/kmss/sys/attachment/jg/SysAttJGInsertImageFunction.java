/*
 * Answers an image-insert request: it reads an attachment id from IMAGENAME, looks the attachment
 * up, and replies with its file extension as IMAGETYPE, the incoming LABELNAME as POSITION, the
 * file bytes as body and a success status. If no attachment is found, it returns without writing a
 * reply.
 */
package com.selnotix.kmss.sys.attachment.jg;

import DBstep.iMsgServer2000;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SysAttJGInsertImageFunction extends
		AbstractSysAttachmentJGFunction {

	@Override
	public void execute(RequestContext request, iMsgServer2000 MsgObj)
			throws Exception {
		String fdId = MsgObj.GetMsgByName("IMAGENAME");
		SysAttMain sysAttMain = getSysAttMain(fdId, null, null, null);
		if (sysAttMain == null) {
			return;
		}
		String fileName = sysAttMain.getFdFileName();
		String fileType = "jpg";  //默认为jpg格式
		// The text after the last dot becomes the type, so "scan.v2.png" gives "png"; a name with
		// no dot keeps "jpg".
		if (fileName.lastIndexOf(".") > -1) {
			fileType = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length());
		}
		// Read before the message text is cleared, so it can still be echoed back as POSITION.
		String labelName = MsgObj.GetMsgByName("LABELNAME");
		MsgObj.MsgTextClear();
		MsgObj.SetMsgByName("IMAGETYPE", fileType);	
		MsgObj.SetMsgByName("POSITION", labelName);	
		InputStream in = sysAttMain.getInputStream();
		try {
			MsgObj.MsgFileBody(IOUtils.toByteArray(in));
		} finally {
			// Closes the stream even when reading the bytes fails.
			IOUtils.closeQuietly(in);
		}
		MsgObj.SetMsgByName("STATUS", "插入图片成功!");		
		MsgObj.MsgError("");		
	}

}
