/*
 * Holds SMS settings as plain strings for form binding: message content, a sending upper limit,
 * fdDns, fdCorpID, fdTimeOut and two delete-time values. Each value is stored exactly as set; no
 * parsing or validation happens here.
 */
package com.selnotix.kmss.sys.sms.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class SysSmsConfigForm extends BaseForm {
    
    // 短信内容
    private String fdContent = null;
    public String getFdContent() {
        return fdContent;
    }
    public void setFdContent(String fdContent) {
        this.fdContent = fdContent;
    }
    
    // 短信发送上限
    private String fdUpperLimit = null;    
    public String getFdUpperLimit() {
        return fdUpperLimit;
    }
    public void setFdUpperLimit(String fdUpperLimit) {
        this.fdUpperLimit = fdUpperLimit;
    }
    
    private String fdDns = null;
    public String getFdDns() {
        return fdDns;
    }
    public void setFdDns(String fdDns) {
        this.fdDns = fdDns;
    }

    private String fdCorpID = null;
    public String getFdCorpID() {
        return fdCorpID;
    }
    public void setFdCorpID(String fdCorpID) {
        this.fdCorpID = fdCorpID;
    }
    
    /**
     * Kept as text, so any numeric parsing or range check falls to the code that reads it.
     */
    private String fdTimeOut=null;
    
    public String getFdTimeOut() {
        return fdTimeOut;
    }
    public void setFdTimeOut(String fdTimeOut) {
        this.fdTimeOut = fdTimeOut;
    }
    /**
     * Starts at "0" rather than null, so reading it before any binding yields "0".
     */
    private String fdDeleteTime ="0";
    
    public String getFdDeleteTime() {
		return fdDeleteTime;
	}
	public void setFdDeleteTime(String fdDeleteTime) {
		this.fdDeleteTime = fdDeleteTime;
	}

	/**
	 * Also defaults to "0", unlike the fields above, which start null.
	 */
	private String fdDeleteFailureTime ="0";
    
    public String getFdDeleteFailureTime() {
		return fdDeleteFailureTime;
	}
	public void setFdDeleteFailureTime(String fdDeleteFailureTime) {
		this.fdDeleteFailureTime = fdDeleteFailureTime;
	}
	
}
