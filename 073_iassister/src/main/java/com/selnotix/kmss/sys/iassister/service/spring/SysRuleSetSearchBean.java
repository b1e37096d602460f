/*
 * Supplies rule-set search results by passing the request's categoryId, choosedRuleId and key
 * parameters to RuleUtils.getRuleSets; any parameter absent from the request goes in as null.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.iassister.util.RuleUtils;

import java.util.List;

public class SysRuleSetSearchBean implements IXMLDataBean {
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        JSONObject params = new JSONObject()
                .fluentPut("categoryId", requestInfo.getRequest().getParameter("categoryId"))
                .fluentPut("choosedRuleId", requestInfo.getRequest().getParameter("choosedRuleId"))
                .fluentPut("key", requestInfo.getRequest().getParameter("key"));
        return RuleUtils.getRuleSets(params);
    }
}
