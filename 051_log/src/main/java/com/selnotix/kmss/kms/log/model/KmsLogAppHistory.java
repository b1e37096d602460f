/*
 * Models one history operation-log entry with the same subject, target, module key, operator, IP,
 * parameter, operation and time fields as KmsLogApp. It has no module name, operate text, data
 * source, extension creator, sign or count. It has no natural ordering, and its mobile flag is a
 * primitive boolean rather than a nullable Boolean. getFormClass names KmsLogAppHistoryForm, and
 * getToFormPropertyMap serves one map, shared by all instances, that holds only BaseModel's
 * entries.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogAppHistoryForm;

import java.util.Date;

public class KmsLogAppHistory extends BaseModel {// 门户日志

    private static final long serialVersionUID = 994884638542206103L;

    /**
     * 知识名称
     */
    protected String fdSubject;

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    /**
     * 操作时间
     */
    protected Date fdCreateTime;
    
    /***
	 * 操作最后修改时间
	 */
	protected Date fdLastUpdateDate;


    public Date getFdLastUpdateDate() {
		return fdLastUpdateDate;
	}

	public void setFdLastUpdateDate(Date fdLastUpdateDate) {
		this.fdLastUpdateDate = fdLastUpdateDate;
	}

	public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    /**
     * 主体id
     */
    protected String fdTargetId;

    /**
     * 主体类名
     */
    protected String modelName;

    /**
     * 所属模块
     */
    protected String moduleKey;

    /**
     * 操作人IP
     */
    protected String fdIp;

    /**
     * 操作参数
     */
    protected String fdParam;

    /**
     * 操作名称
     */
    protected String fdOprateMethod;

    public String getFdTargetId() {
        return fdTargetId;
    }

    public void setFdTargetId(String fdTargetId) {
        this.fdTargetId = fdTargetId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    /**
     * The parameter is named fdModuleKey but writes the moduleKey field, so the bean property
     * stays moduleKey.
     */
    public void setModuleKey(String fdModuleKey) {
        this.moduleKey = fdModuleKey;
    }

    public String getFdIp() {
        return fdIp;
    }

    public void setFdIp(String fdIp) {
        this.fdIp = fdIp;
    }

    public String getFdParam() {
        return fdParam;
    }

    public void setFdParam(String fdParam) {
        this.fdParam = fdParam;
    }

    public String getFdOprateMethod() {
        return fdOprateMethod;
    }

    public void setFdOprateMethod(String fdOprateMethod) {
        this.fdOprateMethod = fdOprateMethod;
    }

    /**
     * Primitive, so it starts as false and can't hold null. Passing a null Boolean, such as an
     * unset KmsLogApp flag, to setIsMobileAgent throws NullPointerException on unboxing.
     */
    protected boolean isMobileAgent = false;

    public boolean getIsMobileAgent() {
        return isMobileAgent;
    }

    public void setIsMobileAgent(boolean isMobileAgent) {
        this.isMobileAgent = isMobileAgent;
    }

    /**
     * 操作人
     */
    protected String fdOperator;

    /**
     * 操作人名称
     */
    protected String fdOperatorName;

    /**
     * 发起人部门ID
     */
    protected String fdOperatorDepartId;

    public String getFdOperator() {
        return fdOperator;
    }

    public void setFdOperator(String fdOperator) {
        this.fdOperator = fdOperator;
    }

    public String getFdOperatorName() {
        return fdOperatorName;
    }

    public void setFdOperatorName(String fdOperatorName) {
        this.fdOperatorName = fdOperatorName;
    }

    public String getFdOperatorDepartId() {
        return fdOperatorDepartId;
    }

    public void setFdOperatorDepartId(String fdOperatorDepartId) {
        this.fdOperatorDepartId = fdOperatorDepartId;
    }

    public Class getFormClass() {
        return KmsLogAppHistoryForm.class;
    }

    /**
     * Static and separate from KmsLogApp's map, because each class declares its own field. Every
     * KmsLogAppHistory instance shares it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Created on the first call by copying BaseModel's entries, then returned unchanged on
        // every later call.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }
}
