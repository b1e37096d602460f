/*
 * Plain holder for a list of getStatDetailBean entries under reqInfos; the getter returns the
 * stored list itself, or null if it was never set.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice.po;

import com.selnotix.kmss.kms.common.hiezbase.restservice.bean.getStatDetailBean;

import java.util.List;

public class getStatDetailPo {

    private List<getStatDetailBean> reqInfos;

    public List<getStatDetailBean> getReqInfos() {
        return reqInfos;
    }

    public void setReqInfos(List<getStatDetailBean> reqInfos) {
        this.reqInfos = reqInfos;
    }
}
