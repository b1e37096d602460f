/*
 * Serves an XML data request for a property definition's display type. When the type parameter is
 * "0", it looks up the cached definition by the defineId parameter and returns a one-element list
 * holding a map with its displayType. Any other or missing type yields null rather than an empty
 * list.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPropertyXMLService implements IXMLDataBean {

    public List getDataList(RequestContext requestInfo) throws Exception {
        String type = requestInfo.getParameter("type");
        List list = null;
        // Only type "0" is handled. For anything else, list stays null and null is returned.
        if (StringUtil.isNotNull(type) && "0".equals(type)) {
            list = getFilterSettingDisplayType(requestInfo);
        }
        return list;
    }

    private List getFilterSettingDisplayType(RequestContext requestInfo)
            throws Exception {
        @SuppressWarnings("rawtypes")
        Map map = new HashMap();
        @SuppressWarnings("rawtypes")
        List rtnList = new ArrayList();
        String fdId = requestInfo.getParameter("defineId");
        SysPropertyCache.DefineCache fs = SysPropertyCacheUtil.getDefineById(fdId);
        if (fs != null) {
            map.put("displayType", fs.getDisplayType());
        } else {
            // An unknown or missing defineId gives an empty display type, so this path always
            // returns exactly one map.
            map.put("displayType", "");
        }
        rtnList.add(map);
        return rtnList;
    }
}
