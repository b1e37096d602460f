/*
 * Builds text/value options from the search extensions registered in RelaPlugin. An extension is
 * included only if its config has a non-empty searchConfigImportJsp. Its "name" becomes the text,
 * and the request context path joined with that JSP path becomes the value.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.relation.RelaPlugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysRelationForeignModuleImportService implements IXMLDataBean {


	@Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		String fdValue = requestInfo.getParameter("fdValue");
		// A non-empty fdValue makes the method return null instead of a list, so callers must
		// handle null.
		if (StringUtil.isNotNull(fdValue))
			return null;
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		Iterator<Map.Entry<String, Map<String, String>>> ites = RelaPlugin
				.getSerachExtionMap().entrySet().iterator();
		// Options follow the iteration order of the extension map.
		while (ites.hasNext()) {
			Map<String, String> rtnMap = new HashMap<String, String>();
			Map.Entry<String, Map<String, String>> entry = ites.next();
			Map<String, String> map = entry.getValue();
			// Extensions with a null config map or no import JSP are skipped.
			if (map != null) {
				String importJsp = map
						.get("searchConfigImportJsp");
				if (StringUtil.isNotNull(importJsp)) {
					rtnMap.put("text", map.get("name"));
					// For example, context path "/app" and JSP "/x/import.jsp" give the value
					// "/app/x/import.jsp".
					rtnMap.put("value",
							requestInfo.getContextPath() + importJsp);
					rtnList.add(rtnMap);
				}
			}
		}
		return rtnList;
	}


}
