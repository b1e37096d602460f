/*
 * Returns a one-element list holding the progress map from ModelingSchemaTools. When no tools
 * instance was injected, the single entry is checkState -1 instead, so callers still get a record
 * to read.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.schema;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelingDbCheckerXMLDataBean implements IXMLDataBean {
    private ModelingSchemaTools schemaTools;

    public void setSchemaTools(ModelingSchemaTools schemaTools) {
        this.schemaTools = schemaTools;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> rtnList = new ArrayList<>();
        if (schemaTools != null) {
            rtnList.add(schemaTools.getProgressXMLData());
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("checkState", -1);
            rtnList.add(data);
        }
        return rtnList;
    }
}
