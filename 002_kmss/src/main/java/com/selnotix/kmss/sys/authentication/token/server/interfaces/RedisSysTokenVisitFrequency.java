/*
 * Serializable version of a single frequency limit, pairing a Long limit count with a string time
 * type. Because it is Serializable, it can sit inside RedisSysTokenInfo's limit list when that
 * record is serialized.
 */
package com.selnotix.kmss.sys.authentication.token.server.interfaces;

public class RedisSysTokenVisitFrequency implements java.io.Serializable {
    private Long fdVisitFrequencyCount;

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
