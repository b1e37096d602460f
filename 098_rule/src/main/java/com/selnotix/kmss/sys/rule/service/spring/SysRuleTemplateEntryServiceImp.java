/*
 * Supplies one template entry's details to a selection dialog. Given fdId, it returns a list
 * holding a single map with the entry's name, its rule set's id and name, and a "maps" list that
 * pairs rule-set parameters with form fields as JSON objects.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.rule.model.SysRuleGlobalMapping;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplateEntry;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateEntryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class SysRuleTemplateEntryServiceImp extends BaseServiceImp implements ISysRuleTemplateEntryService,IXMLDataBean {  
	
	/**
	 * Returns an empty list when fdId is empty or no entry has that id.
	 */
	public List getDataList(RequestContext requestInfo)throws Exception {
		String fdId = requestInfo.getParameter("fdId");
		List rtnList = new ArrayList();
		
		if (StringUtil.isNotNull(fdId)){			
			SysRuleTemplateEntry sysRuleTemplateEntry = (SysRuleTemplateEntry) findByPrimaryKey(fdId);
			if(sysRuleTemplateEntry != null){
				Map<String, Object> elem = new HashMap<String, Object>();
				// A null or empty name is sent as "" so the caller always receives a string.
				elem.put("name", StringUtil.isNotNull(sysRuleTemplateEntry.getFdName()) ? sysRuleTemplateEntry.getFdName() : "");
				elem.put("docId", sysRuleTemplateEntry.getSysRuleSetDoc().getFdId());
				elem.put("docName", sysRuleTemplateEntry.getSysRuleSetDoc().getFdName());
				List mapElems = new ArrayList();
				List<SysRuleGlobalMapping> sysRuleGlobalMappings = sysRuleTemplateEntry.getSysRuleGlobalMappings();
				// Each mapping becomes one JSON object with the parameter's id and name next to
				// the field's id and name, so the dialog can show which form field feeds which
				// rule parameter.
				for(SysRuleGlobalMapping sysRuleGlobalMapping : sysRuleGlobalMappings){
					JSONObject json = new JSONObject();
					json.put("paramId", sysRuleGlobalMapping.getSysRuleSetParam().getFdId());
					json.put("paramName", sysRuleGlobalMapping.getSysRuleSetParam().getFdName());
					json.put("fieldId", sysRuleGlobalMapping.getFdFieldId());
					json.put("fieldName", sysRuleGlobalMapping.getFdFieldName());
					mapElems.add(json);
				}
				elem.put("maps", mapElems);
				rtnList.add(elem);
				return rtnList;
			}
		}

		return rtnList;
	}	
}
