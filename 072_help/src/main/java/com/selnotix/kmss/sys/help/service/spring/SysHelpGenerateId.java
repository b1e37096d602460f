/*
 * Answers a data bean request with a newly generated id: getDataList returns a list holding one
 * map, whose key fdId holds an id from IDGenerator.generateID.
 */
package com.selnotix.kmss.sys.help.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysHelpGenerateId implements IXMLDataBean {

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List rtnList = new ArrayList();
        Map map = new HashMap();
        String fdId = IDGenerator.generateID();
        map.put("fdId", fdId);
        rtnList.add(map);
        return rtnList;
    }

}
