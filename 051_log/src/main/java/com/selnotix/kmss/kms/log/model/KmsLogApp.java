/*
 * Models one portal operation-log entry: operation name and text, the target's id, model class
 * name, module name and key, the operator's id, name, department and IP, the parameters, create
 * and last-update times, and a data source, extension creator, mobile flag, sign and count.
 * Entries sort oldest-first through compareTo, which reads only the create time. getFormClass
 * names KmsLogAppForm as the form type. getToFormPropertyMap hands out one map shared by every
 * instance, built on first use from BaseModel's entries with nothing added.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogAppForm;

import java.util.Date;

/**
 * Natural ordering is by create time alone, so two entries with the same create time compare as
 * equal even when every other field differs. A sorted set keeps only one of them.
 */
public class KmsLogApp extends BaseModel implements Comparable<KmsLogApp>{// 门户日志

    private static final long serialVersionUID = -6829188839406118786L;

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
     * 操作名称
     */
    protected String fdOprateMethod;

    /**
     * 操作时间
     */
    protected Date fdCreateTime;

    /***
     * 操作最后修改时间
     */
    protected Date fdLastUpdateDate;

    public String getFdOprateMethod() {
        return fdOprateMethod;
    }

    public void setFdOprateMethod(String fdOprateMethod) {
        this.fdOprateMethod = fdOprateMethod;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public Date getFdLastUpdateDate() {
        return fdLastUpdateDate;
    }

    public void setFdLastUpdateDate(Date fdLastUpdateDate) {
        this.fdLastUpdateDate = fdLastUpdateDate;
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
     * 操作人IP
     */
    protected String fdIp;

    /**
     * 操作参数
     */
    protected String fdParam;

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

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getOperateText() {
        return operateText;
    }

    public void setOperateText(String operateText) {
        this.operateText = operateText;
    }

    /**
     * 所属模块名称
     */
    protected String moduleName;

    /**
     * 模块标识
     */
    protected String moduleKey;

    protected String operateText;

    /**
     * Boxed Boolean that starts as null, so it has three states: null when never set, then true or
     * false. Callers that unbox it must handle null.
     */
    protected Boolean isMobileAgent = null;

    public Boolean getIsMobileAgent() {
        return isMobileAgent;
    }

    public void setIsMobileAgent(Boolean isMobileAgent) {
        this.isMobileAgent = isMobileAgent;
    }

    protected String fdDataSource;

    public String getFdDataSource() {
        return fdDataSource;
    }

    public void setFdDataSource(String fdDataSource) {
        this.fdDataSource = fdDataSource;
    }

    protected String fdExtendCreator;

    public String getFdExtendCreator() {
        return fdExtendCreator;
    }

    public void setFdExtendCreator(String fdExtendCreator) {
        this.fdExtendCreator = fdExtendCreator;
    }

    public Class getFormClass() {

        return KmsLogAppForm.class;
    }

    /**
     * Static, so one map serves every KmsLogApp. KmsLogAppMonth does not override
     * getToFormPropertyMap, so it uses this same map.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built only on the first call: the parent's entries are copied in once and the same map
        // object is returned afterwards, so anything added to it later is seen by all instances.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

    @Override
    public int compareTo(KmsLogApp o) {
        // Ascending by fdCreateTime: an entry created at 09:00 returns a negative number against
        // one created at 10:00 and sorts first. Both create times must be set, because a null on
        // either side throws NullPointerException.
        return getFdCreateTime().compareTo(o.getFdCreateTime());
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    protected String sign;
    /**
     * Primitive int, so it starts at 0 and can never be null, unlike the other fields here.
     */
    protected int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
