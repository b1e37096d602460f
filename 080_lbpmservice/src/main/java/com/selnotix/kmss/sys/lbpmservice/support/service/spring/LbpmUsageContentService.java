/*
 * Builds the single row of data behind an XML data bean: the default opinion text for each
 * workflow operation, resolved for the current user's language, plus a "content required" flag for
 * each operation. Each text is resolved by MultiLangTextGroupTag, passed through filters and then
 * escaped with StringUtil.escape before it is stored under a key named after its getter. The flags
 * are stored exactly as the getters return them, with no filtering or escaping. Each call reads
 * fresh values and returns a list holding one map.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmUsageContentService implements IXMLDataBean {
	
	/**
	 * Only the exact string "&nbsp;" becomes empty, so that placeholder never shows up as default
	 * text. Null and all other values pass through unchanged.
	 */
	private String filters(String content) {
		if ("&nbsp;".equals(content)) {
			return "";
		}
		return content;
	}

	@Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		
		// A new settings object is created on every call, so values are read at request time and
		// nothing is cached in this class.
		LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();

		// The list always holds exactly one map, whose keys are the field names below.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		Map<String,String> node = new HashMap<String,String>();
		// The language-specific value and the plain default are both handed to getValueByUserLang.
		// Its result is filtered before escaping, so the placeholder is caught while it is still
		// unescaped.
		String value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent4Lang(),
				lbpmUsageContent.getDefaultUsageContent());
		node.put("defaultUsageContent",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_refuse4Lang(),
				lbpmUsageContent.getDefaultUsageContent_refuse());
		node.put("defaultUsageContent_refuse",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_commission4Lang(),
				lbpmUsageContent.getDefaultUsageContent_commission());
		node.put("defaultUsageContent_commission",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_communicate4Lang(),
				lbpmUsageContent.getDefaultUsageContent_communicate());
		node.put("defaultUsageContent_communicate",
				StringUtil.escape(filters(value)));
		// The abandon and super-refuse texts follow the same resolve, filter and escape steps as
		// the texts above.
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_abandon4Lang(),
		        lbpmUsageContent.getDefaultUsageContent_abandon());
        node.put("defaultUsageContent_abandon",
                StringUtil.escape(filters(value)));
        value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_superRefuse4Lang(),
                lbpmUsageContent.getDefaultUsageContent_superRefuse());
        node.put("defaultUsageContent_superRefuse",
                StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_sign4Lang(),
				lbpmUsageContent.getDefaultUsageContent_sign());
		node.put("defaultUsageContent_sign",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_additionSign4Lang(),
				lbpmUsageContent.getDefaultUsageContent_additionSign());
		node.put("defaultUsageContent_additionSign",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_assign4Lang(),
				lbpmUsageContent.getDefaultUsageContent_assign());
		node.put("defaultUsageContent_assign",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_assignPass4Lang(),
				lbpmUsageContent.getDefaultUsageContent_assignPass());
        node.put("defaultUsageContent_assignPass",
				StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_assignRefuse4Lang(),
				lbpmUsageContent.getDefaultUsageContent_assignRefuse());
		node.put("defaultUsageContent_assignRefuse",
						StringUtil.escape(filters(value)));
        // The jump, node-suspend and node-resume texts use the same pattern. When adding an
        // operation, its text key and its flag key must both be added for the row to stay
        // complete.
        value = MultiLangTextGroupTag.getValueByUserLang(
                lbpmUsageContent.getDefaultUsageContent_jump4Lang(),
                lbpmUsageContent.getDefaultUsageContent_jump());
        node.put("defaultUsageContent_jump",
                StringUtil.escape(filters(value)));
		value = MultiLangTextGroupTag.getValueByUserLang(
				lbpmUsageContent.getDefaultUsageContent_nodeSuspend4Lang(),
				lbpmUsageContent.getDefaultUsageContent_nodeSuspend());
		node.put("defaultUsageContent_nodeSuspend",
						StringUtil.escape(filters(value)));
        value = MultiLangTextGroupTag.getValueByUserLang(
                lbpmUsageContent.getDefaultUsageContent_nodeResume4Lang(),
                lbpmUsageContent.getDefaultUsageContent_nodeResume());
        node.put("defaultUsageContent_nodeResume",
						StringUtil.escape(filters(value)));
		// The flags go into a HashMap, which accepts null values, so an unset flag is stored as
		// null rather than being omitted.
		node.put("isPassContentRequired", lbpmUsageContent.getIsPassContentRequired());
		node.put("isRefuseContentRequired", lbpmUsageContent.getIsRefuseContentRequired());
		node.put("isCommissionContentRequired", lbpmUsageContent.getIsCommissionContentRequired());
		node.put("isCommunicateContentRequired", lbpmUsageContent.getIsCommunicateContentRequired());
		node.put("isAbandonContentRequired", lbpmUsageContent.getIsAbandonContentRequired());
		node.put("isSuperRefuseContentRequired", lbpmUsageContent.getIsSuperRefuseContentRequired());
		node.put("isSignContentRequired", lbpmUsageContent.getIsSignContentRequired());
		node.put("isAdditionSignContentRequired", lbpmUsageContent.getIsAdditionSignContentRequired());
		node.put("isAssignContentRequired", lbpmUsageContent.getIsAssignContentRequired());
		node.put("isAssignPassContentRequired", lbpmUsageContent.getIsAssignPassContentRequired());
		node.put("isAssignRefuseContentRequired", lbpmUsageContent.getIsAssignRefuseContentRequired());
        node.put("isJumpContentRequired", lbpmUsageContent.getIsJumpContentRequired());
		node.put("isNodeSuspendContentRequired", lbpmUsageContent.getIsNodeSuspendContentRequired());
		node.put("isNodeResumeContentRequired", lbpmUsageContent.getIsNodeResumeContentRequired());
		// The row is added only after all keys are filled, so callers get one fully built map.
		rtnList.add(node);
		return rtnList;
	}

}
