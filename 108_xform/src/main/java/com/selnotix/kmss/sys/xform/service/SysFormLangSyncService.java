/*
 * Builds a JSON array of URLs for syncing form languages, one entry per template, for each
 * extension registered at the "com.selnotix.kmss.sys.formMultiLang.import.log" point. For each
 * extension, the "uuid" parameter is the model name. It first queries that model's template ids
 * where fdUseForm is true, then the common form templates bound to the same model name. Both
 * queries go through the "kmReviewTemplateService" bean. Within each extension, regular template
 * URLs come before common template URLs.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFormLangSyncService {

	public JSONArray getData() throws Exception {
		JSONArray jsonArray = new JSONArray();
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean("kmReviewTemplateService");
		for (IExtension extension : Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang.import.log", "*", "item")) {
			String fdModelName = Plugin.getParamValueString(extension, "uuid");
			// 查询使用表单的模板ID，添加同步的URL至数组
			HQLInfo hql = new HQLInfo();
			hql.setModelName(fdModelName);
			// The select block is the extension's "template" property path plus ".fdId", so
			// findList returns bare ids, not entities.
			hql.setSelectBlock(Plugin.getParamValueString(extension, "template")
					+ ".fdId");
			hql.setWhereBlock("fdUseForm = true");
			List<String> templates = baseService.findList(hql);
			for (String fdTemplateId : templates) {
				JSONObject json = new JSONObject();
				json.put("url", Plugin.getParamValueString(extension, "edit")
						+ "&fdId=" + fdTemplateId + "&uukey=true");
				jsonArray.add(json);
			}

			// 将该模块的通用表单模板的同步URL添加至数组
			HQLInfo commonHql = new HQLInfo();
			commonHql
					.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate");
			commonHql.setWhereBlock("sysFormCommonTemplate.fdModelName =:fdModelName");
			commonHql.setSelectBlock("sysFormCommonTemplate.fdId");
			commonHql.setParameter("fdModelName", fdModelName);
			List<String> commonTemplates = baseService.findList(commonHql);
			for (String fdCommonTemplateId : commonTemplates) {
				JSONObject json = new JSONObject();
				// The "commonEdit" parameter uses ";" where the URL needs "&". For example,
				// "x.do?method=edit;a=1" becomes "x.do?method=edit&a=1" before the id is appended.
				json.put(
						"url",
						Plugin.getParamValueString(extension, "commonEdit")
								.replaceAll(";", "&") + "&fdId="
								+ fdCommonTemplateId + "&uukey=true");
				jsonArray.add(json);
			}
		}
		return jsonArray;
	}
}
