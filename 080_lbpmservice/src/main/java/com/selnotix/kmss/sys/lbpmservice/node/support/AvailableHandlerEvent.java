package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

public class AvailableHandlerEvent extends EngineEvent {
	
	private String reasonMessageKey;
	
	private boolean throwException;
	
	public AvailableHandlerEvent(String reasonMessageKey,boolean defaultThrowException){
		super(false, false);
		this.reasonMessageKey = reasonMessageKey;
		this.throwException = defaultThrowException;
	}
	
	public void setThrowException(boolean throwException) {
		this.throwException = throwException;
	}
	
	public boolean isThrowException(){
		return throwException;
	}
	
	public String getReasonMessageKey(){
		return reasonMessageKey;
	}
}
