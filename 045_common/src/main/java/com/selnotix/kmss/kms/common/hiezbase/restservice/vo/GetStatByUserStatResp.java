package com.selnotix.kmss.kms.common.hiezbase.restservice.vo;

import com.selnotix.kmss.kms.common.hiezbase.restservice.bean.StatBean;

import java.util.List;

/**
 * The documents a user read, grouped under the requested stat type.
 */
public class GetStatByUserStatResp {

    private String type;

    private List<StatBean> stats;

    public GetStatByUserStatResp(String type, List<StatBean> stats) {
        this.type = type;
        this.stats = stats;
    }

    public String getType() {
        return type;
    }

    public List<StatBean> getStats() {
        return stats;
    }
}
