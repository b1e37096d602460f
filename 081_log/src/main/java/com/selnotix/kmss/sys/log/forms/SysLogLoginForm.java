/*
 * Carries one login log entry between a web request and the log views as plain string fields: who
 * logged in, from which IP and place, with what browser, device, verification and login type, plus
 * the URL and user agent. Each field has a getter and setter, and reset clears all of them before
 * passing on to the parent's reset.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录日志 Form
 */
public class SysLogLoginForm extends ExtendForm {
	
    /**
     * Kept as text, like every field in this form, so any parsing of counts or dates happens
     * outside this class.
     */
    private String fdLoginCount = null;
    public String getFdLoginCount() {
		return fdLoginCount;
	}
	public void setFdLoginCount(String fdLoginCount) {
		this.fdLoginCount = fdLoginCount;
	}
    private String fdCreateTime = null;
    public String getFdCreateTime() {
		return fdCreateTime;
	}
	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
    private String fdIp = null;
    public String getFdIp() {
		return fdIp;
	}
	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}
    private String fdOperator = null;
    public String getFdOperator() {
		return fdOperator;
	}
	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}
    private String fdOperatorId = null;
    public String getFdOperatorId() {
		return fdOperatorId;
	}
	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}
	
	// 登录地点
    private String fdLocation;
    
    // 浏览器
    private String fdBrowser;
    
    // 设备
    private String fdEquipment;
    
    // 验证类型
    private String fdVerification;
    
    // 登录类型
    private String fdType;
	
	public String getFdLocation() {
        return fdLocation;
    }
	public void setFdLocation(String fdLocation) {
        this.fdLocation = fdLocation;
    }
	public String getFdBrowser() {
        return fdBrowser;
    }
    public void setFdBrowser(String fdBrowser) {
        this.fdBrowser = fdBrowser;
    }
    public String getFdEquipment() {
        return fdEquipment;
    }
    public void setFdEquipment(String fdEquipment) {
        this.fdEquipment = fdEquipment;
    }
    public String getFdVerification() {
        return fdVerification;
    }
    public void setFdVerification(String fdVerification) {
        this.fdVerification = fdVerification;
    }
    public String getFdType() {
        return fdType;
    }
    public void setFdType(String fdType) {
        this.fdType = fdType;
    }
    /**
     * Nulls all twelve fields declared in this class, including fdUrl and fdUserAgent, which are
     * declared further down. A field added later must also be cleared here, or it keeps its last
     * value after a reset. The parent's reset runs last, after these fields are cleared.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCreateTime = null;
        this.fdIp = null;
        this.fdOperator = null;
        this.fdOperatorId = null;
        this.fdLoginCount = null;
        this.fdLocation = null;
        this.fdBrowser = null;
        this.fdEquipment = null;
        this.fdVerification = null;
        this.fdType = null;
        this.fdUrl=null;
        this.fdUserAgent=null;
        super.reset(mapping, request);
    }
    @Override
    public Class getModelClass() {
        return null;
    }
    
    /**
     * Declared after reset but still cleared by it, since the order of fields in a Java class body
     * does not affect access from methods.
     */
    private String fdUrl;
    
    private String fdUserAgent;
    
    public String getFdUrl() {
        return fdUrl;
    }
    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }
    public String getFdUserAgent() {
        return fdUserAgent;
    }
    public void setFdUserAgent(String fdUserAgent) {
        this.fdUserAgent = fdUserAgent;
    }
    
}
