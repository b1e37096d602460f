/*
 * Finishes the print template of an imported form after JSON conversion. Sub templates and related
 * templates arrive as MorphDynaBean elements. Each one is rebuilt as a SysPrintTemplateForm with
 * ids remapped, the template file name moved to the new form id and the caller's main model name
 * set. Each list is then swapped for the rebuilt one.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ModelingDesignHtmlUtil;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class SysPrintHandler {

	/**
	 * Returns early unless the form passes isNotPrintTemplateForm. The form must then implement
	 * ISysPrintTemplateForm, because it is cast to get the print template.
	 */
	public static void afterJSONToForm(ImportContext importContext, String oldFdId, String fdMainModelName) {
		if (isNotPrintTemplateForm(importContext.getForm())) {
			return;
		}
		String newFdId = importContext.getForm().getFdId();
		SysPrintTemplateForm sysPrintTemplateForm = ((ISysPrintTemplateForm) importContext.getForm())
				.getSysPrintTemplateForm();
		// 子模板
		List subTemps = sysPrintTemplateForm.getFdSubTemplates();
		if (!ArrayUtil.isEmpty(subTemps)) {
			// Only MorphDynaBean entries are converted and kept; any other element is not copied
			// into the new list.
			List newSubTemps = new AutoArrayList(SysPrintTemplateForm.class);
			for (Object subTemp : subTemps) {
				if (subTemp instanceof MorphDynaBean) {
					SysPrintTemplateForm templateForm = handleMorphDynaBean(importContext, (MorphDynaBean) subTemp,
							oldFdId, newFdId, fdMainModelName);
					newSubTemps.add(templateForm);
				}
			}
			sysPrintTemplateForm.setFdSubTemplates(newSubTemps);
		}
		// 关联模板
		List relTemps = sysPrintTemplateForm.getFdRelTemplates();
		// Related templates are handled the same way as sub templates, each into its own new list.
		if (!ArrayUtil.isEmpty(relTemps)) {
			List newSubTemps = new AutoArrayList(SysPrintTemplateForm.class);
			for (Object subTemp : relTemps) {
				if (subTemp instanceof MorphDynaBean) {
					SysPrintTemplateForm templateForm = handleMorphDynaBean(importContext, (MorphDynaBean) subTemp,
							oldFdId, newFdId, fdMainModelName);
					newSubTemps.add(templateForm);
				}
			}
			sysPrintTemplateForm.setFdRelTemplates(newSubTemps);
		}
	}
	
	/**
	 * Returns true unless the form implements ISysFormTemplateForm and carries a non-empty form
	 * template map.
	 */
	private static boolean isNotPrintTemplateForm(IExtendForm form) {
		if (! (form instanceof ISysFormTemplateForm)) {
			return true;
		}
		AutoHashMap sysFormTemplateForms = ((ISysFormTemplateForm) form).getSysFormTemplateForms();
		if (sysFormTemplateForms == null || sysFormTemplateForms.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the JSON rules from the convertor's ignore set plus modelClass, then converts the
	 * bean. Unlike the form handler it does not recurse into nested templates.
	 */
	private static SysPrintTemplateForm handleMorphDynaBean(ImportContext importContext, MorphDynaBean value,
			String oldFdId, String newFdId, String fdMainModelName) {
		// 构造JSON解析规则
		Set<String> ignoreFileds = importContext.getConvertor().buildExportIgnoreFileds();
		ignoreFileds.add("modelClass");
		JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(SysPrintTemplateForm.class, null, ignoreFileds);
		// 执行解析
		SysPrintTemplateForm templateForm = (SysPrintTemplateForm) JSONObject
				.toBean(JSONObject.fromObject(value), jc);
		// Ids are remapped only when the import context enables id replacement.
		if (importContext.isReplaceId()) {
			DatainitRelationUtil.replaceFormFdId(templateForm, importContext.getProcessRuntime().getIdReplace(),
					false);
		}
		// fdTmpFileName修改
		String fdFormFileName = templateForm.getFdTmpFileName();
		// Every occurrence is replaced, so with oldFdId "a1" and newFdId "b2", "t/a1/a1.xml"
		// becomes "t/b2/b2.xml".
		if (StringUtil.isNotNull(fdFormFileName)) {
			String newFormFileName = fdFormFileName.replace(oldFdId, newFdId).replace(oldFdId,
					newFdId);
			templateForm.setFdTmpFileName(newFormFileName);
		}
		// 策略为10时过滤模板自身的签批字段
		if(importContext.getStrategy( ) == 10) {
			templateForm.setFdTmpXml(ModelingDesignHtmlUtil.removeAudit(templateForm.getFdTmpXml()));
			
		}
		// Overwrites any main model name the JSON carried with the caller's value.
		templateForm.setFdMainModelName(fdMainModelName);
		return templateForm;
	}
}
