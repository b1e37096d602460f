/*
 * Holds one logout log entry as string fields: count, creation time, IP, operator name and id,
 * browser and device, each with a getter and setter. It mirrors the login form but has no
 * location, verification, type, URL or user-agent fields. Its reset clears its own seven fields
 * and then delegates to the parent.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 注销 Form
 */
public class SysLogLogoutForm extends ExtendForm {

    /**
     * Stored as text, so any numeric meaning is applied by whatever reads it.
     */
    private String fdLogoutCount = null;

    public String getFdLogoutCount() {
        return fdLogoutCount;
    }

    public void setFdLogoutCount(String fdLogoutCount) {
        this.fdLogoutCount = fdLogoutCount;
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

    // 浏览器
    private String fdBrowser;

    // 设备
    private String fdEquipment;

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

    /**
     * Sets each of the seven fields to null first, then calls the parent's reset. A new field
     * needs a line here as well, or it is not cleared.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCreateTime = null;
        this.fdIp = null;
        this.fdOperator = null;
        this.fdOperatorId = null;
        this.fdLogoutCount = null;
        this.fdBrowser = null;
        this.fdEquipment = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return null;
    }
}
