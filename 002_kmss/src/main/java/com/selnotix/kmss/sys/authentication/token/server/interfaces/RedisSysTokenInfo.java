/*
 * Stores a token's state in a serializable record so instances can be written out through Java
 * serialization. The values are typed here: counts are Long, the end period is a Date, and the
 * frequency limits are a list of objects instead of the JSON text the form uses. The record also
 * carries the id, the token value and the current visit count alongside the limits. It carries the
 * invalidation flag and the fail-message method and service as plain strings.
 */
package com.selnotix.kmss.sys.authentication.token.server.interfaces;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class RedisSysTokenInfo implements Serializable{

    /**
     * id
     * */
    private String fdId;

    /**
     * token值
     * */
    private String fdValue;

    /**
     * 访问次数
     * */
    private Long fdVisitCount;

    /**
     * 请求方式
     * */
    private String fdVisitMethod;

    /**
     * 有效日期
     * */
    private Date fdVisitEndPeriod;

    /**
     * 请求地址
     * */
    private String fdTargetUrl;

    /**
     * 最大请求次数
     * */
    private Long fdVisitMaxCount;

    /**
     * With fdModelId, identifies the record the token is tied to; both are copied as given, with
     * no checks.
     */
    private String fdModelName;

    private String fdModelId;

    /**
     * 频率限制
     * */
    private List<RedisSysTokenVisitFrequency> fdVisitFrequencyLimits;

    /**
     * Kept as a raw string; no parsing or validation happens in this class.
     */
    private String fdInvalidation;
    private String fdVisitFailMsgMethod;
    private String fdVisitFailMsgService;

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getFdValue() {
        return fdValue;
    }

    public void setFdValue(String fdValue) {
        this.fdValue = fdValue;
    }

    public Long getFdVisitCount() {
        return fdVisitCount;
    }

    public void setFdVisitCount(Long fdVisitCount) {
        this.fdVisitCount = fdVisitCount;
    }

    public String getFdVisitMethod() {
        return fdVisitMethod;
    }

    public void setFdVisitMethod(String fdVisitMethod) {
        this.fdVisitMethod = fdVisitMethod;
    }

    public Date getFdVisitEndPeriod() {
        return fdVisitEndPeriod;
    }

    public void setFdVisitEndPeriod(Date fdVisitEndPeriod) {
        this.fdVisitEndPeriod = fdVisitEndPeriod;
    }

    public String getFdTargetUrl() {
        return fdTargetUrl;
    }

    public void setFdTargetUrl(String fdTargetUrl) {
        this.fdTargetUrl = fdTargetUrl;
    }

    public Long getFdVisitMaxCount() {
        return fdVisitMaxCount;
    }

    public void setFdVisitMaxCount(Long fdVisitMaxCount) {
        this.fdVisitMaxCount = fdVisitMaxCount;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this object.
     */
    public List<RedisSysTokenVisitFrequency> getFdVisitFrequencyLimits() {
        return fdVisitFrequencyLimits;
    }

    /**
     * The elements are RedisSysTokenVisitFrequency, which is Serializable, so the list can be
     * serialized along with this record.
     */
    public void setFdVisitFrequencyLimits(List<RedisSysTokenVisitFrequency> fdVisitFrequencyLimits) {
        this.fdVisitFrequencyLimits = fdVisitFrequencyLimits;
    }

    public String getFdInvalidation() {
        return fdInvalidation;
    }

    public void setFdInvalidation(String fdInvalidation) {
        this.fdInvalidation = fdInvalidation;
    }

    public String getFdVisitFailMsgMethod() {
        return fdVisitFailMsgMethod;
    }

    public void setFdVisitFailMsgMethod(String fdVisitFailMsgMethod) {
        this.fdVisitFailMsgMethod = fdVisitFailMsgMethod;
    }

    public String getFdVisitFailMsgService() {
        return fdVisitFailMsgService;
    }

    public void setFdVisitFailMsgService(String fdVisitFailMsgService) {
        this.fdVisitFailMsgService = fdVisitFailMsgService;
    }
}
