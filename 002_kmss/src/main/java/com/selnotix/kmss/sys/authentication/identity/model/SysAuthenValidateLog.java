/*
 * Model for one identity validation log entry. It records the request time, client IP, user agent,
 * validation scene, module path, the SysAuthenEntity checked, the user's phone and email, and a
 * boolean result. Fields are set and read through plain accessors. Conversion to
 * SysAuthenValidateLogForm uses the parent's property map plus a date conversion for the request
 * time, built once and shared by all instances.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenValidateLogForm;

import java.util.Date;

/**
 * 统一身份认证日志
 */
public class SysAuthenValidateLog extends BaseModel {

    /**
     * Explicit no-argument constructor; it sets nothing, so every field starts as null and
     * fdResult starts as false.
     */
    public SysAuthenValidateLog() {
    }

    /**
     * 请求的时间
     */
    private Date fdRequesttime;

    /**
     * 请求的IP
     */
    private String fdClientip;

    /**
     * 客户端信息
     */
    private String fdUseragent;

    /**
     * 验证场景
     */
    private String fdValidateType;

    /**
     * 用户账号验证对象
     */
    private SysAuthenEntity sysAuthenEntity;
    
    /**
     * Primitive boolean, so an entry whose result is never set reads as false rather than null.
     */
    private boolean fdResult;
    /**
     * 用户手机号
     */
    private String fdPhone;
    
    
    
    public String getFdPhone() {
        return fdPhone;
    }

    
    public void setFdPhone(String fdPhone) {
        this.fdPhone = fdPhone;
    }

    /**
     * 用户邮箱
     */
    private String fdEmail;

    
    public String getFdEmail() {
        return fdEmail;
    }

    
    public void setFdEmail(String fdEmail) {
        this.fdEmail = fdEmail;
    }

    /**
     * Boolean getter named with the get prefix rather than is, so code that looks up this property
     * by accessor name must use getFdResult.
     */
    public boolean getFdResult() {
        return fdResult;
    }

    public void setFdResult(boolean fdResult) {
        this.fdResult = fdResult;
    }

    /**
     * 验证的模块路径
     */
    private String fdModelPath;

    public String getFdModelPath() {
        return fdModelPath;
    }

    public void setFdModelPath(String fdModelPath) {
        this.fdModelPath = fdModelPath;
    }

    @Override
    public Class<SysAuthenValidateLogForm> getFormClass() {
        return SysAuthenValidateLogForm.class;
    }

    /**
     * Shared by all instances and filled lazily on the first getToFormPropertyMap call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built only while null; afterwards the same map object is returned, so parent entries are
        // copied in just once.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // fdRequesttime is the only property given its own convertor, with date-time type
            // "date"; the rest follow the parent map.
            toFormPropertyMap.put("fdRequesttime",
                    new ModelConvertor_Common("fdRequesttime").setDateTimeType("date"));
        }
        return toFormPropertyMap;
    }

    /**
     * Delegates to the parent only; this model derives no fields itself.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }

    public Date getFdRequesttime() {
        return fdRequesttime;
    }

    public void setFdRequesttime(Date fdRequesttime) {
        this.fdRequesttime = fdRequesttime;
    }

    public String getFdClientip() {
        return fdClientip;
    }

    public void setFdClientip(String fdClientip) {
        this.fdClientip = fdClientip;
    }

    public String getFdUseragent() {
        return fdUseragent;
    }

    public void setFdUseragent(String fdUseragent) {
        this.fdUseragent = fdUseragent;
    }

    public String getFdValidateType() {
        return fdValidateType;
    }

    public void setFdValidateType(String fdValidateType) {
        this.fdValidateType = fdValidateType;
    }

    public SysAuthenEntity getSysAuthenEntity() {
        return sysAuthenEntity;
    }

    public void setSysAuthenEntity(SysAuthenEntity sysAuthenEntity) {
        this.sysAuthenEntity = sysAuthenEntity;
    }

}
