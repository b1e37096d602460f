/*
 * Cluster message carrying a message type and an optional template id, which the clear-message
 * receiver reads to decide which template's files to delete.
 */
package com.selnotix.kmss.sys.print.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 打印模板JSP文件清除
 */
public class SysPrintTemplateJspClearMessage implements IMessage {

	public SysPrintTemplateJspClearMessage(String messageType){
		setMessageType(messageType);
	}
	
	public SysPrintTemplateJspClearMessage(String messageType,String tempId){
		setMessageType(messageType);
		this.tempId = tempId;
	}
	
	/**
	 * Leaves both the type and the template id null; the receiver ignores a message whose type
	 * matches neither clear constant.
	 */
	public SysPrintTemplateJspClearMessage() {
		
	}
	
	private static final long serialVersionUID = 7760288257350780607L;

	private String messageType = null;
	
	/**
	 * 模板ID
	 */
	private String tempId = null;
	
	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageType() {
		return messageType;
	}

}
