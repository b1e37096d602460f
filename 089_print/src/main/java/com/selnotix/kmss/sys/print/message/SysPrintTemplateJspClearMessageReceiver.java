/*
 * Handles template file-clear messages. It accepts only SysPrintTemplateJspClearMessage, picks the
 * current-template or history lookup by the message type, loads the record by the carried id, and
 * deletes the JSP and CSS files derived from the record's stored file name. The template service
 * and the history service are fetched by bean name on each message. Any other message class, an
 * unknown type, a null id or a missing record ends the call without deleting anything.
 */
package com.selnotix.kmss.sys.print.message;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateHistoryService;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.print.util.SysPrintFileUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 打印模板JSP文件清除
 */
public class SysPrintTemplateJspClearMessageReceiver implements
		IMessageReceiver {

	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	@Override
	public IMessageQueue getMessageQueue() {

		return messageQueue;
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {

		// Other message kinds that reach this receiver are dropped silently, before any cast.
		if (!(message instanceof SysPrintTemplateJspClearMessage)) {
			return;
		}
		SysPrintTemplateJspClearMessage msg = (SysPrintTemplateJspClearMessage)message;

		String messageType = msg.getMessageType();
		String fdId = msg.getTempId();
		// The constant is on the left of equals, so a null message type falls through both
		// branches.
		if(SysPrintTemplateJspClearMessageType.PRINT_MESSAGE_TEMPLATE_JSP_CLEAR.equals(messageType)){
			//删除废弃的JSP文件
			if(StringUtil.isNotNull(fdId)){
				ISysPrintTemplateService sysPrintTemplateService =(ISysPrintTemplateService)SpringBeanUtil.getBean("sysPrintTemplateService");
				SysPrintTemplate template= (SysPrintTemplate)sysPrintTemplateService.findByPrimaryKey(fdId);
				if(template!=null){
					String fileName = template.getFdTmpFileName();
					// Stripping every ".jsp" and then appending the extension gives the same base
					// whether or not the stored name had one: "tmpl_v2.jsp" and "tmpl_v2" both
					// yield tmpl_v2.jsp and tmpl_v2.css.
					SysPrintFileUtil.deleteFile(new StringBuilder(fileName.replace(".jsp", "")).append(".jsp").toString());//删除模板JSP文件
					SysPrintFileUtil.deleteFile(new StringBuilder(fileName.replace(".jsp", "")).append(".css").toString());//删除模板CSS文件
				}
			}
		}else if(SysPrintTemplateJspClearMessageType.PRINT_MESSAGE_TEMPLATE_HISTORY_JSP_CLEAR.equals(messageType)){
			//删除历史废弃的JSP文件
			if(StringUtil.isNotNull(fdId)){
				// Same steps as the branch above, but the record comes from the history service,
				// so the file-name derivation must stay identical in both branches.
				ISysPrintTemplateHistoryService sysPrintTemplateHistoryService =(ISysPrintTemplateHistoryService)SpringBeanUtil.getBean("sysPrintTemplateHistoryService");
				SysPrintTemplateHistory template= (SysPrintTemplateHistory)sysPrintTemplateHistoryService.findByPrimaryKey(fdId);
				if(template!=null){
					String fileName = template.getFdTmpFileName();
					SysPrintFileUtil.deleteFile(new StringBuilder(fileName.replace(".jsp", "")).append(".jsp").toString());//删除模板JSP文件
					SysPrintFileUtil.deleteFile(new StringBuilder(fileName.replace(".jsp", "")).append(".css").toString());//删除模板CSS文件
				}
			}
		}

	}

}
