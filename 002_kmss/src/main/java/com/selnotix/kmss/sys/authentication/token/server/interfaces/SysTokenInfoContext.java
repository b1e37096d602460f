/*
 * Groups a token's settings in typed form: the end period as a Date, the maximum visit count as a
 * Long, and the frequency limits as a list of SysTokenVisitFrequency. Unlike the form and the
 * serializable record, it has no id, token value, current visit count or invalidation flag. Every
 * field starts as null and is only set through its setter.
 */
package com.selnotix.kmss.sys.authentication.token.server.interfaces;

import java.util.Date;
import java.util.List;

public class SysTokenInfoContext {

    private String fdVisitMethod;

    private Date fdVisitEndPeriod;

    private String fdTargetUrl;

    /**
     * A Long, so it can be null as well as any numeric value; nothing here enforces a range.
     */
    private Long fdVisitMaxCount;

    private String fdModelName;

    private String fdModelId;

    /**
     * Holds the non-serializable SysTokenVisitFrequency type, unlike the list in
     * RedisSysTokenInfo.
     */
    private List<SysTokenVisitFrequency> fdVisitFrequencyLimits;

    private String fdVisitFailMsgMethod;

    private String fdVisitFailMsgService;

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
     * Returns the list reference as stored, without copying it.
     */
    public List<SysTokenVisitFrequency> getFdVisitFrequencyLimits() {
        return fdVisitFrequencyLimits;
    }

    public void setFdVisitFrequencyLimits(List<SysTokenVisitFrequency> fdVisitFrequencyLimits) {
        this.fdVisitFrequencyLimits = fdVisitFrequencyLimits;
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
