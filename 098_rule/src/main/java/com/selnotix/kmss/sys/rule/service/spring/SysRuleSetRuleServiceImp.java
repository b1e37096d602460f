/*
 * Serves rule lists to selection dialogs: getDataList reads request parameters and turns rule
 * records into maps of names, ids and display text. A non-empty key takes priority and runs a name
 * search. Otherwise fdId loads one rule and returns either its parameters or its own name and id.
 * Otherwise sysRuleSetDocId lists the rules of one rule set. Both list paths start an HQL
 * condition from "1 = 1", add filters, pass it to findList, and narrow the result by the optional
 * returnType parameter through formateType.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetRuleService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Acts both as the service for rule records and as an XML data bean, so getDataList is its
 * request-driven entry point.
 */
public class SysRuleSetRuleServiceImp extends BaseServiceImp implements
		ISysRuleSetRuleService, IXMLDataBean {
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdId = requestInfo.getParameter("fdId");
		String key = requestInfo.getParameter("key");
		String type = requestInfo.getParameter("type");
		String sysRuleSetDocId = requestInfo.getParameter("sysRuleSetDocId");
		List rtnList = new ArrayList();
		//搜索
		if (StringUtil.isNotNull(key)) {
			List<SysRuleSetRule> sysRuleSetRules = searchSysRuleSetRules(requestInfo);
			for (SysRuleSetRule sysRuleSetRule : sysRuleSetRules) {
				Map<String, Object> element = new HashMap<String, Object>();
				element.put("name", sysRuleSetRule.getFdName());
				element.put("id", sysRuleSetRule.getFdId());
				element.put("fdName", sysRuleSetRule.getFdName());
				element.put("fdId", sysRuleSetRule.getFdId());
				// "info" shows the rule as text, e.g. condition "a > 1" and result "b" give "IF a
				// > 1 THEN b".
				element.put("info", "IF " + sysRuleSetRule.getFdDisCondition()
						+ " THEN " + sysRuleSetRule.getFdDisResult());
				element.put("sysRuleSetDocId", sysRuleSetRule.getSysRuleSetDoc()
						.getFdId());
				element.put("sysRuleSetDocName", sysRuleSetRule
						.getSysRuleSetDoc().getFdName());
				rtnList.add(element);
			}
			return rtnList;
		}
		
		if (StringUtil.isNotNull(fdId)) {
			// With type "param" the rows describe the rule's parameters instead of the rule
			// itself; any other type, or none, yields a single row with the rule's name and id.
			if (StringUtil.isNotNull(type) && type.equals("param")) {
				SysRuleSetRule sysRuleSetRule = (SysRuleSetRule) findByPrimaryKey(fdId);
				List<SysRuleSetParam> sysRuleSetParams =  sysRuleSetRule.getSysRuleSetParams();
				for(SysRuleSetParam sysRuleSetParam :sysRuleSetParams){
					Map<String, Object> element = new HashMap<String, Object>();
					element.put("paramName", sysRuleSetParam.getFdName());
					element.put("paramId", sysRuleSetParam.getFdId());
					element.put("paramType", sysRuleSetParam.getFdType());
					element.put("isMulti", sysRuleSetParam.getIsMulti());
					rtnList.add(element);
				}
				return rtnList;
			} else {			
				// This branch does not return here; it falls through to the final return carrying
				// its one row.
				SysRuleSetRule sysRuleSetRule = (SysRuleSetRule) findByPrimaryKey(fdId);
				{
					Map<String, Object> element = new HashMap<String, Object>();				
					element.put("fdName", sysRuleSetRule.getFdName());
					element.put("fdId", sysRuleSetRule.getFdId());
					rtnList.add(element);
				}
			}
		}else if (StringUtil.isNotNull(sysRuleSetDocId)) {
			List<SysRuleSetRule> sysRuleSetRules = getRulesByWhereBlock(requestInfo);		
			String mapId = null;
			String mapName = null;
			// A value such as mapObj={"docId":"d1","id":"m1","name":"Map"} carries JSON after the
			// prefix; only id and name are read here and copied into every row, while
			// getRulesByWhereBlock reads docId from the same text to filter.
			if (StringUtil.isNotNull(sysRuleSetDocId) && sysRuleSetDocId.contains("mapObj=")) {
				net.sf.json.JSONObject mapObj = net.sf.json.JSONObject.fromObject(sysRuleSetDocId.replace("mapObj=",""));
				mapId = mapObj.getString("id");
				mapName = mapObj.getString("name");
			}
			for (SysRuleSetRule sysRuleSetRule : sysRuleSetRules) {
				Map<String, Object> element = new HashMap<String, Object>();
				element.put("name", sysRuleSetRule.getFdName());
				element.put("id", sysRuleSetRule.getFdId());
				element.put("fdName", sysRuleSetRule.getFdName());
				element.put("fdId", sysRuleSetRule.getFdId());
				element.put("info", "IF " + sysRuleSetRule.getFdDisCondition()
						+ " THEN " + sysRuleSetRule.getFdDisResult());
				element.put("sysRuleSetDocId", sysRuleSetRule.getSysRuleSetDoc()
						.getFdId());
				element.put("sysRuleSetDocName", sysRuleSetRule
						.getSysRuleSetDoc().getFdName());
				
				element.put("mapId", mapId);
				element.put("mapName", mapName);
				rtnList.add(element);
			}	
		    return rtnList;
		}
		
		return rtnList;
	}

	/**
	 * Ignores sysRuleSetDocId, so a search spans all rule sets; the key matches anywhere in the
	 * name, e.g. "tax" becomes "%tax%".
	 */
	private List<SysRuleSetRule> searchSysRuleSetRules(RequestContext requestInfo) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		// The always-true start lets each later filter be joined with " and " whether or not an
		// earlier one was added.
		hqlInfo.setWhereBlock("1 = 1");
		
		String key = requestInfo.getParameter("key");
		
		if (StringUtil.isNotNull(key)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysRuleSetRule.fdName like :key"));
			hqlInfo.setParameter("key", "%" + key + "%");
		}
		// 返回值过滤
		String returnType = requestInfo.getParameter("returnType");
		if (StringUtil.isNotNull(returnType)) {
			// A returnType containing "ORG_TYPE_" is treated as a "|"-separated set and matched
			// with an IN condition; any other value must match exactly through a bound parameter.
			if(returnType.contains("ORG_TYPE_")) {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",HQLUtil.buildLogicIN("sysRuleSetRule.returnType", formateType(returnType))));
			} else {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysRuleSetRule.returnType = :returnType"));
				hqlInfo.setParameter("returnType", returnType);
			}	
		}
		
		return  findList(hqlInfo);
	}
	
	@SuppressWarnings("unchecked")
	private List<SysRuleSetRule> getRulesByWhereBlock(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("1 = 1");
		String sysRuleSetDocId = requestInfo.getParameter("sysRuleSetDocId");
		
		if (StringUtil.isNotNull(sysRuleSetDocId)) {
			if (sysRuleSetDocId.contains("mapObj=")) {
				net.sf.json.JSONObject mapObj = net.sf.json.JSONObject.fromObject(sysRuleSetDocId.replace("mapObj=",""));
				sysRuleSetDocId = mapObj.getString("docId");				
			}
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysRuleSetRule.sysRuleSetDoc.fdId = :sysRuleSetDocId"));
			hqlInfo.setParameter("sysRuleSetDocId", sysRuleSetDocId);
		}
		// 返回值过滤
		String returnType = requestInfo.getParameter("returnType");
		if (StringUtil.isNotNull(returnType)) {
			if(returnType.contains("ORG_TYPE_")) {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",HQLUtil.buildLogicIN("sysRuleSetRule.returnType", formateType(returnType))));
			} else {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysRuleSetRule.returnType = :returnType"));
				hqlInfo.setParameter("returnType", returnType);
			}	
		}
		return (List<SysRuleSetRule>) findList(hqlInfo);
	}
	
	/**
	 * Keeps the full string as the first value and, when it contains "|", adds each piece:
	 * "ORG_TYPE_A|ORG_TYPE_B" gives ["ORG_TYPE_A|ORG_TYPE_B", "ORG_TYPE_A", "ORG_TYPE_B"], while a
	 * string without "|" gives a one-item list; the pattern escapes "|" because split takes a
	 * regular expression.
	 */
	private List formateType(String type){	
		List valueList = new ArrayList();
		valueList.add(type);		
		if (StringUtil.isNotNull(type) && type.indexOf("|") != -1) {
			     valueList.addAll(Arrays.asList(type.split("\\|")));
		}	
		return valueList;
	}	
}
