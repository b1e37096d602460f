/*
 * Answers a filter-setting name check. For type "1" it URL-decodes fdName, asks
 * ISysPropertyFilterSettingService.checkTemplateName with fdId, and returns one map whose flag is
 * the string "true" or "false". Any other type returns an empty list rather than null.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 名称检测(hibernate)
 *
 */
public class SysPorpertyFilterSettingCheckService implements IXMLDataBean {

    private ISysPropertyFilterSettingService sysPropertyFilterSettingService;

    public void setSysPropertyFilterSettingService(
            ISysPropertyFilterSettingService sysPropertyFilterSettingService) {
        this.sysPropertyFilterSettingService = sysPropertyFilterSettingService;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        @SuppressWarnings("rawtypes")
        List rtnList = new ArrayList();
        String type = requestInfo.getRequest().getParameter("type");
        if ("1".equals(type)) {
            rtnList = checkFilterSettingName(requestInfo);
        }
        return rtnList;
    }

    @SuppressWarnings({ "unchecked" })
    private List checkFilterSettingName(RequestContext requestInfo)
            throws Exception {
        String fdName = requestInfo.getRequest().getParameter("fdName");
        String fdId = requestInfo.getRequest().getParameter("fdId");
        // fdName must be sent: URLDecoder.decode rejects null, so a missing parameter throws out
        // of getDataList.
        fdName = URLDecoder.decode(fdName, "UTF-8");
        String flag = "false";
        boolean b = sysPropertyFilterSettingService.checkTemplateName(fdId,
                fdName);
        // The flag inverts the service result: true from checkTemplateName yields "false", and
        // false yields "true".
        if (b) {
            flag = "false";
        } else {
            flag = "true";
        }
        List rtnList = new ArrayList();
        HashMap node = new HashMap();
        node.put("flag", flag);
        rtnList.add(node);
        return rtnList;
    }
}
