/*
 * Supplies database-check progress data as a one-element list. The element is the map from the
 * injected SchemaTools or, when none was injected, a map whose checkState is -1.
 */
package com.selnotix.kmss.sys.admin.dbchecker.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.admin.dbchecker.core.SchemaTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库检测结果进度XML数据生成服务
 */
public class SysAdminDbCheckerXMLDataBean implements IXMLDataBean{

    private SchemaTools schemaTools;

    public void setSchemaTools(SchemaTools schemaTools) {
        this.schemaTools = schemaTools;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
        // The list always holds exactly one map, so callers can read the first element without
        // checking the size.
        if(schemaTools != null){
        	rtnList.add(schemaTools.getProgressXMLData());
        }else{
    		Map<String, Object> data = new HashMap<String, Object>();
            data.put("checkState", -1);//检查异常
            rtnList.add(data);
        }
        return rtnList;
    }
}
