/*
 * Looks up the rule templates stored for a template model and returns the first one's quote data
 * and id, together with the caller's process id, as one JSON object.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateService;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***********************
 * 功能：实现从模板更新流程的规则引用数据
 ***********************/
public class SysRuleUpdateQuoteInfoService {

	private static final Log logger = LogFactory
			.getLog(SysRuleUpdateQuoteInfoService.class);
	private ISysRuleTemplateService sysRuleTemplateService;

	public void setSysRuleTemplateService(
			ISysRuleTemplateService sysRuleTemplateService) {
		this.sysRuleTemplateService = sysRuleTemplateService;
	}

	/**
	 * Expects templateModelId, templateModelName and fdProcessId in params; returns null when no
	 * template matches or when any step throws, so callers must handle null.
	 */
	public Object getInfoFromTemplate(Map<String, Object> params) {
		JSONObject result = new JSONObject();
		try {
			String templateModelId = (String) params.get("templateModelId");
			String templateModelName = (String) params.get("templateModelName");
			String processId = (String) params.get("fdProcessId");
			List<SysRuleTemplate> ruleTemps = sysRuleTemplateService.findListByModelIdAndModelName(templateModelId,
							templateModelName);
			if (ruleTemps != null && !ruleTemps.isEmpty()) {
				// Only the first match is used; any further templates for the same model are
				// ignored.
				SysRuleTemplate ruleTemp = ruleTemps.get(0);
				result.put("quoteInfo", ruleTemp.getQuoteInfo());
				result.put("fdId", ruleTemp.getFdId());
				result.put("processId", processId);
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			// Concatenating the exception logs only its string form, without a stack trace.
			logger.error("从模板规则机制数据表获取规则引用发生错误：" + e);
			return null;
		}

	}
}
