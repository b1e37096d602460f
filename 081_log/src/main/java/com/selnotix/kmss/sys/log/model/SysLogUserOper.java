/*
 * Record of one user operation event: operator identity and grade, IP and device, module and model
 * descriptors, event type, outcome and status codes, audit fields, tenant, trace and routing
 * fields, plus free-form request and content maps. Every member is a plain field with a getter and
 * setter, without validation or defaults, so any field can be null. fastjson formats the two Date
 * fields, fdCreateTime and fdReportTime, with a seconds-precision pattern.
 */
package com.selnotix.kmss.sys.log.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnotix.kmss.sys.log.common.model.BaseDoc;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 用户操作日志
 */
public class SysLogUserOper extends BaseDoc {
    private static final long serialVersionUID = 1L;

    private String fdGroup;

    public String getFdGroup() {
        return fdGroup;
    }

    public void setFdGroup(String fdGroup) {
        this.fdGroup = fdGroup;
    }

    private String fdEquipment;

    /**
     * ip
     */
    private String fdIp;

    /**
     * 操作时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date fdCreateTime;

    /**
     * Long kept apart from the Date fdCreateTime; nothing here derives one from the other, so
     * callers that need both must set both.
     */
    private Long fdCreateDate;



    /**
     * 上报时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date fdReportTime;

    /**
     * 事件类型
     */
    private String fdEventType;

    /**
     * 是否成功
     */
    private Integer fdSuccess;

    /**
     * fdSecret, fdVersion and fdSign are opaque strings; nothing here computes fdSign or checks it
     * against the other fields.
     */
    private String fdSecret;

    private String fdVersion;

    private String fdSign;

    /**
     * Status is a nullable Integer code, distinct from fdSuccess; this class defines no values for
     * either.
     */
    private Integer fdStatus;

    /**
     * Audit id and description are set independently; nothing ties fdAuditDesc to fdAuditId.
     */
    private String fdAuditId;

    private String fdAuditDesc;

    private String fdTenantId;

    private String fdServiceIp;

    private String fdModule;

    private String fdModuleDesc;

    /**
     * Trace id is only stored; nothing here generates one, so it stays null unless a caller sets
     * it.
     */
    private String fdTraceId;

    /**
     * fdFrom, fdReceive and fdSource are free strings with no defaults; the class does not
     * constrain their values.
     */
    private String fdFrom;

    private String fdReceive;

    private String fdSource;

    /**
     * Held as a list of strings; the getter returns this very list, so changes a caller makes to
     * it show in the record.
     */
    private List<String> fdOperation;

    /**
     * Long end bound kept separately from fdCreateDate; no order between the two is checked here.
     */
    private Long fdEndDate;

    /**
     * The map passed in is stored by reference and the getter returns that same map, so edits the
     * caller makes after setting it are reflected here; its values are untyped Objects.
     */
    private Map<String, Object> fdRequest;

    /**
     * 操作用户登录名
     */
    private String fdOperLoginName;

    /**
     * 操作用户名
     */
    private String fdOperator;

    private String fdOperatorId;

    /**
     * Nullable Integer grade for the operator; no range is enforced.
     */
    private Integer fdUserGrade;

    /**
     * fdModelDesc, fdModelName and fdModelId describe the operated model as separate strings;
     * nothing here checks that they refer to the same model.
     */
    private String fdModelDesc;

    private String fdModelName;


    private String fdParaMethod;

    private String fdModelId;

    /**
     * Same reference handling as fdRequest: the stored map is the caller's own instance.
     */
    private Map<String, Object> fdContent;

    public String getFdTenantId() {
        return fdTenantId;
    }

    public void setFdTenantId(String fdTenantId) {
        this.fdTenantId = fdTenantId;
    }

    public String getFdServiceIp() {
        return fdServiceIp;
    }

    public void setFdServiceIp(String fdServiceIp) {
        this.fdServiceIp = fdServiceIp;
    }

    public String getFdModule() {
        return fdModule;
    }

    public void setFdModule(String fdModule) {
        this.fdModule = fdModule;
    }

    public String getFdModuleDesc() {
        return fdModuleDesc;
    }

    public void setFdModuleDesc(String fdModuleDesc) {
        this.fdModuleDesc = fdModuleDesc;
    }

    public String getFdTraceId() {
        return fdTraceId;
    }

    public void setFdTraceId(String fdTraceId) {
        this.fdTraceId = fdTraceId;
    }

    public String getFdSource() {
        return fdSource;
    }

    public void setFdSource(String fdSource) {
        this.fdSource = fdSource;
    }

    public List<String> getFdOperation() {
        return fdOperation;
    }

    public void setFdOperation(List<String> fdOperation) {
        this.fdOperation = fdOperation;
    }

    public Long getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(Long fdEndDate) {
        this.fdEndDate = fdEndDate;
    }

    public String getFdEquipment() {
        return fdEquipment;
    }

    public void setFdEquipment(String fdEquipment) {
        this.fdEquipment = fdEquipment;
    }

    public String getFdIp() {
        return fdIp;
    }

    public void setFdIp(String fdIp) {
        this.fdIp = fdIp;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdEventType() {
        return fdEventType;
    }

    public void setFdEventType(String fdEventType) {
        this.fdEventType = fdEventType;
    }

    public Integer getFdSuccess() {
        return fdSuccess;
    }

    public void setFdSuccess(Integer fdSuccess) {
        this.fdSuccess = fdSuccess;
    }

    public String getFdVersion() {
        return fdVersion;
    }

    public void setFdVersion(String fdVersion) {
        this.fdVersion = fdVersion;
    }

    public String getFdSign() {
        return fdSign;
    }

    public void setFdSign(String fdSign) {
        this.fdSign = fdSign;
    }

    public Integer getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(Integer fdStatus) {
        this.fdStatus = fdStatus;
    }

    public String getFdAuditId() {
        return fdAuditId;
    }

    public void setFdAuditId(String fdAuditId) {
        this.fdAuditId = fdAuditId;
    }

    public String getFdAuditDesc() {
        return fdAuditDesc;
    }

    public void setFdAuditDesc(String fdAuditDesc) {
        this.fdAuditDesc = fdAuditDesc;
    }

    public String getFdOperator() {
        return fdOperator;
    }

    public void setFdOperator(String fdOperator) {
        this.fdOperator = fdOperator;
    }

    public String getFdOperatorId() {
        return fdOperatorId;
    }

    public void setFdOperatorId(String fdOperatorId) {
        this.fdOperatorId = fdOperatorId;
    }

    public Integer getFdUserGrade() {
        return fdUserGrade;
    }

    public void setFdUserGrade(Integer fdUserGrade) {
        this.fdUserGrade = fdUserGrade;
    }

    public String getFdModelDesc() {
        return fdModelDesc;
    }

    public void setFdModelDesc(String fdModelDesc) {
        this.fdModelDesc = fdModelDesc;
    }

    public String getFdParaMethod() {
        return fdParaMethod;
    }

    public void setFdParaMethod(String fdParaMethod) {
        this.fdParaMethod = fdParaMethod;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public Map<String, Object> getFdRequest() {
        return fdRequest;
    }

    public void setFdRequest(Map<String, Object> fdRequest) {
        this.fdRequest = fdRequest;
    }

    public Map<String, Object> getFdContent() {
        return fdContent;
    }

    public void setFdContent(Map<String, Object> fdContent) {
        this.fdContent = fdContent;
    }

    public String getFdSecret() {
        return fdSecret;
    }

    public void setFdSecret(String fdSecret) {
        this.fdSecret = fdSecret;
    }

    public String getFdOperLoginName() {
        return fdOperLoginName;
    }

    public void setFdOperLoginName(String fdOperLoginName) {
        this.fdOperLoginName = fdOperLoginName;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }


    /**
     * fdReportTime is independent of fdCreateTime; no order between them is checked, so a report
     * time may come before or after creation.
     */
    public Date getFdReportTime() {
        return fdReportTime;
    }

    public void setFdReportTime(Date fdReportTime) {
        this.fdReportTime = fdReportTime;
    }

    public Long getFdCreateDate() {
        return fdCreateDate;
    }

    public void setFdCreateDate(Long fdCreateDate) {
        this.fdCreateDate = fdCreateDate;
    }

    public String getFdFrom() {
        return fdFrom;
    }

    public void setFdFrom(String fdFrom) {
        this.fdFrom = fdFrom;
    }

    public String getFdReceive() {
        return fdReceive;
    }

    public void setFdReceive(String fdReceive) {
        this.fdReceive = fdReceive;
    }
}
