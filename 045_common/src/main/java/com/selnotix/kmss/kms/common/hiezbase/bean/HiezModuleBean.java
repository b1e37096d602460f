/*
 * A plain holder for a message key, a model name and a type string. It can be filled through the
 * empty constructor and setters, or all at once through the three-argument constructor.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

public class HiezModuleBean {
	private String messageKey;
	private String fdModelName;
	private String type;
	
	public HiezModuleBean(){
		
	}
	public HiezModuleBean(String messageKey,String fdModelName,String type){
		this.messageKey=messageKey;
		this.fdModelName=fdModelName;
		this.type=type;
	}
	
	public String getMessageKey() {
		return messageKey;
	}
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	
}
