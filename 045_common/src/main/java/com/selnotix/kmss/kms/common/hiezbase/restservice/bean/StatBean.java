package com.selnotix.kmss.kms.common.hiezbase.restservice.bean;

/**
 * One document a user read: its id and model name.
 */
public class StatBean {

    private String fdId;

    private String fdModelName;

    public StatBean(String fdId, String fdModelName) {
        this.fdId = fdId;
        this.fdModelName = fdModelName;
    }

    public String getFdId() {
        return fdId;
    }

    public String getFdModelName() {
        return fdModelName;
    }
}
