package com.selnotix.kmss.kms.common.hiezbase.restservice.bean;

/**
 * One document asked for in a stat detail request: its model name and id.
 */
public class getStatDetailBean {

    private String fdModelName;

    private String fdId;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }
}
