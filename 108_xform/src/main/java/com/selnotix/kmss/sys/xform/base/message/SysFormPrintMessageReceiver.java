/*
 * Listens for cluster print messages and, when the type is the print template JSP update, deletes
 * the sys/print/template/ directory under the web content root. Any other message class or type is
 * passed over with only debug logging.
 */
package com.selnotix.kmss.sys.xform.base.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.FileUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * print消息接收对象。
 */
public class SysFormPrintMessageReceiver implements IMessageReceiver {

	private static final Log logger = LogFactory.getLog(SysFormPrintMessageReceiver.class);
	/**
	 * Queue handed to the cluster framework through getMessageQueue; the receiver keeps no other
	 * state.
	 */
	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	@Override
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		logger.debug("sysFormPrintTmpJspUpdate - printJspUpdate:start");
		// 不是打印消息则不处理
		if (!(message instanceof SysFormPrintMessage)) {
			return;
		}
		logger.debug("sysFormPrintTmpJspUpdate - printJspUpdate:process...");
		SysFormPrintMessage msg = (SysFormPrintMessage) message;
		String messageType = msg.getMessageType();
		// The constant is the receiver of equals, so a null message type is ignored rather than
		// failing.
		if (SysFormPrintMessageType.SYS_FORM_PRINT_TMP_JSP_UPDATE
				.equals(messageType)) {
			logger.debug("sysFormPrintTmpJspUpdate - printJspUpdate:deleting...");
			// With a web content path of /app/web this gives /app/web/sys/print/template/, and the
			// whole directory is removed, not single files.
			String PATH_JSP = new StringBuilder().append(
					ConfigLocationsUtil.getWebContentPath()).append("/")
					.append("sys/print/template/").toString();

			File dir = new File(PATH_JSP);
			if (dir != null && dir.exists()) {
				FileUtil.deleteDir(dir);
			}
		}
		logger.debug("sysFormPrintTmpJspUpdate - printJspUpdate:end...");
	}
}
