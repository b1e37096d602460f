/*
 * Builds the list of available question types from the children of the "questiontype"
 * configuration, one map per key with its id, display name, edit URL and preview URL.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.pindagate.util.ConfigFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KmPindagateQuestionTypeService implements IXMLDataBean {

	public List<Map<Object, Object>> getDataList(RequestContext requestContext)
			throws Exception {

		List<Map<Object, Object>> rtnList = new ArrayList<Map<Object, Object>>();
        Map properties = ConfigFacade.getChildrenProperties("questiontype");
        
        if(properties.keySet() != null){
            for(Iterator iterator = properties.keySet().iterator(); iterator.hasNext(); ){  
                Map<Object, Object> mapVals = new HashMap<Object, Object>();
                Object key = iterator.next();
                mapVals.put("quesTypeId", key);
                mapVals.put("quesTypeName", ConfigFacade.getQuestionName(key.toString()));
                String editUrl = ConfigFacade.getUrl(key.toString(), "edit");
                // Removes one leading slash, so "/x/edit.jsp" becomes "x/edit.jsp". substring(0,
                // 1) needs a non-empty URL.
                if("/".equals(editUrl.substring(0, 1))){
                	editUrl = editUrl.substring(1);
                }
                mapVals.put("editUrl", editUrl);
                
                String previewUrl = ConfigFacade.getUrl(key.toString(), "preview");
                if("/".equals(previewUrl.substring(0, 1))){
                	previewUrl = previewUrl.substring(1);
                }
                mapVals.put("previewUrl", previewUrl);
                
                rtnList.add(mapVals);
            }
        }
		return rtnList;
	}

}
