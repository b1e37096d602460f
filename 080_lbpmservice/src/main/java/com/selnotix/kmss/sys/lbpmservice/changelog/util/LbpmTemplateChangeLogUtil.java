/*
 * Static helpers for the template change log pages: the paging query and the template name,
 * display and URL lookups pass straight to SysFormLogUtil, and only the main model lookup reads
 * the flow configuration itself.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.xform.base.service.util.SysFormLogUtil;

/**
 * 流程模板变更日志工具类。The template lookups are the same as those of the form change log
 * (SysFormLogUtil).
 */
public abstract class LbpmTemplateChangeLogUtil {

	/**
	 * 分页HQL查询（请求参数 pageno、rowsize、orderby、ordertype）
	 */
	public static HQLInfo buildBaseHQL(RequestContext request) {
		return SysFormLogUtil.buildBaseHQL(request);
	}

	/**
	 * 模板的显示属性，没有时为null
	 */
	public static String getTemplateDisplayName(String templateModelName) {
		return SysFormLogUtil.getTemplateDisplayName(templateModelName);
	}

	/**
	 * 模板的显示名称，没有时为null
	 */
	public static String getTemplateName(IBaseModel templateModel, String templateModelName) {
		return SysFormLogUtil.getTemplateName(templateModel, templateModelName);
	}

	/**
	 * 模板的查看地址（含 ${fdId}），没有时为空串
	 */
	public static String getTemplateUrl(String templateModelName) {
		return SysFormLogUtil.getTemplateUrl(templateModelName);
	}

	/**
	 * 模板（及流程标识）所配置流程的主文档类名，没有配置时为null
	 */
	public static String getMainModelName(String templateModelName, String fdKey) {
		// Looks up the flow definition registered in the system configuration for this template
		// class and key.
		SysCfgFlowDef flowDef = SysConfigs.getInstance().getFlowDefByTemplate(templateModelName,
				fdKey);
		// No matching definition gives null instead of an exception.
		return flowDef == null ? null : flowDef.getModelName();
	}
}
