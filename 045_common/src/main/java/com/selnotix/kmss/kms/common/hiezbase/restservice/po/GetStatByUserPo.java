/*
 * Plain data holder for a stats-by-user query: an fdId, the stat types asked for and a row size,
 * with getters and setters that do no checks and set no defaults.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice.po;

import java.util.List;

public class GetStatByUserPo {
    private String fdId;
    private List<String> statTypes;
    private Integer rowSize;

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public List<String> getStatTypes() {
        return statTypes;
    }

    public void setStatTypes(List<String> statTypes) {
        this.statTypes = statTypes;
    }

    public Integer getRowSize() {
        return rowSize;
    }

    public void setRowSize(Integer rowSize) {
        this.rowSize = rowSize;
    }
}
