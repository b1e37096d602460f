/*
 * Checks submitted property-definition values for duplicates and reports a numeric flag.
 * getDataList dispatches on the type parameter to a name check ("1") or a structure-name check
 * ("2"). Each check URL-decodes its input and asks ISysPropertyDefineService.isDuplicate. The flag
 * is then put in a single-entry map inside a one-element list. The service setter must be called
 * before any check runs.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编号检查
 */
public class SysPorpertyDefineCheckService implements IXMLDataBean {

    private ISysPropertyDefineService sysPropertyDefineService;

    public void setSysPropertyDefineService(
            ISysPropertyDefineService sysPropertyDefineService) {
        this.sysPropertyDefineService = sysPropertyDefineService;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Integer>> rtnList = new ArrayList<Map<String, Integer>>();
        Map<String, Integer> node = new HashMap<String, Integer>();
        String type = requestInfo.getRequest().getParameter("type");
        int flag = 0;
        if ("1".equals(type)) {
            // 名称检测(数据库、hibernate)
            flag = checkDefineName(requestInfo, node);
        } else if ("2".equals(type)) {
            // 编号检测
            flag = checkStructureName(requestInfo, node);
        } else {
            // A missing or unknown type gives -2. This is distinct from the -1 that both check
            // methods return for missing parameters.
            flag = -2;
        }
        node.put("flag", flag);
        rtnList.add(node);
        return rtnList;
    }

    @SuppressWarnings("unused")
    private int checkStructureName(RequestContext requestInfo,
            Map<String, Integer> node) throws Exception {
        String fdStructureName = requestInfo.getRequest().getParameter("fdStructureName");
        String fdId = requestInfo.getRequest().getParameter("fdId");
        if (StringUtil.isNotNull(fdId) && StringUtil.isNotNull(fdStructureName)) {
            // The parameter arrives URL-encoded as UTF-8. It is decoded before the prefix is
            // added, so only the user's part is decoded.
            fdStructureName = URLDecoder.decode(fdStructureName, "UTF-8");
            // For input "abc" the value checked is "att_abc".
            fdStructureName = ISysPropertyDefineService.FIELD_PREFIX + fdStructureName;
            boolean state = sysPropertyDefineService.isDuplicate(
                    "fdStructureName", fdStructureName, fdId);
            // A duplicate maps to 2 here and to 1 in the name check. 0 means no duplicate and -1
            // means missing input.
            return state ? 2 : 0;
        } else {
            return -1;
        }
    }

    @SuppressWarnings("unused")
    private int checkDefineName(RequestContext requestInfo,
            Map<String, Integer> node) throws Exception {
        String fdName = requestInfo.getRequest().getParameter("fdName");
        String oldFdName = requestInfo.getRequest().getParameter("oldFdName");
        String method = requestInfo.getRequest().getParameter("method");
        String fdId = requestInfo.getRequest().getParameter("fdId");
        // beFromId is read through RequestContext.getParameter, while the other parameters come
        // from the raw servlet request.
        String beFromId = requestInfo.getParameter("beFromId");
        if (StringUtil.isNotNull(fdId) && StringUtil.isNotNull(fdName)) {
            fdName = URLDecoder.decode(fdName, "UTF-8");
            // This branch requires the oldFdName parameter to be present, because
            // URLDecoder.decode and trim are applied to it without a null check.
            oldFdName = URLDecoder.decode(oldFdName, "UTF-8");
            boolean state = sysPropertyDefineService.isDuplicate("fdName",
                    fdName.trim(), fdId, oldFdName.trim(), method, beFromId);
            return state ? 1 : 0;
        } else if (StringUtil.isNull(fdId) && StringUtil.isNotNull(fdName)){
            fdName = URLDecoder.decode(fdName, "UTF-8");
            oldFdName = URLDecoder.decode(oldFdName, "UTF-8");
            boolean state = sysPropertyDefineService.isDuplicate("fdName",
                    fdName.trim(), fdId, oldFdName.trim(), method, beFromId);
            return state ? 1 : 0;
        } else {
            // Reached when fdName is missing. -1 reports insufficient input whatever fdId holds.
            return -1;
        }
    }
}
