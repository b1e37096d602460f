/*
 * XML data bean that reads the categoryId and choosedItemIds request parameters and packs them
 * into a JSON object. It then returns the list that AssisterUtils.getAssisterItems builds from
 * that object.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;

import java.util.List;

public class SysIassisterItemDataBean implements IXMLDataBean {
    
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        // An absent parameter comes back from getParameter as null and is stored as a null value.
        JSONObject params = new JSONObject()
                .fluentPut("categoryId", requestInfo.getRequest().getParameter("categoryId"))
                .fluentPut("choosedItemIds", requestInfo.getRequest().getParameter("choosedItemIds"));
        List<JSONObject> rtnList = AssisterUtils.getAssisterItems(params);
        return rtnList;
    }
}
