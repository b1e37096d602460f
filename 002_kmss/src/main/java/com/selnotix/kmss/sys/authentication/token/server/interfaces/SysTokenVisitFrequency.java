/*
 * Plain bean for one frequency limit. The form's list getter fills it through fastjson by matching
 * JSON keys to these property names. Unlike RedisSysTokenVisitFrequency, it is not Serializable.
 */
package com.selnotix.kmss.sys.authentication.token.server.interfaces;

public class SysTokenVisitFrequency {

    /**
     * 访问频次限制值
     * */
    private Long fdVisitFrequencyCount;

    /**
     * 访问频次限制时间类型
     * */
    private String fdVisitFrequencyType;

    public Long getFdVisitFrequencyCount() {
        return fdVisitFrequencyCount;
    }

    public void setFdVisitFrequencyCount(Long fdVisitFrequencyCount) {
        this.fdVisitFrequencyCount = fdVisitFrequencyCount;
    }

    public String getFdVisitFrequencyType() {
        return fdVisitFrequencyType;
    }

    public void setFdVisitFrequencyType(String fdVisitFrequencyType) {
        this.fdVisitFrequencyType = fdVisitFrequencyType;
    }
}
