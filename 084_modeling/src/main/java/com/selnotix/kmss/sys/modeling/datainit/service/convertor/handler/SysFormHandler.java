/*
 * Import and export hooks for the XForm templates held in a form's template map. On import,
 * afterJSONToForm turns the raw MorphDynaBean values left by JSON parsing into SysFormTemplateForm
 * objects, recursing into sub forms. beforeFormToModel then remaps each template's PC form id
 * through the run's id-replacement map. It only touches values that are already
 * SysFormTemplateForm, so it must run after afterJSONToForm. On export, beforeSerializeJSON has
 * SysMainDataHandler collect the base data referenced by each template's designer HTML and writes
 * it into the JSON under a reserved key.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ModelingDesignHtmlUtil;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class SysFormHandler {
	
	/**
	 * JSON key for the collected base data; SysMainDataHandler.syncImportMainData4Json reads the
	 * same string back on import.
	 */
	private static final String KEY_MAINDATA = "__MAINDATA";

	/**
     * 系统基础数据代码
     */
    public static final String KEY_MAINDATAINSYSTEM = "MAINDATAINSYSTEM";
    /**
     * 自定义基础数据代码
     */
    public static final String KEY_MAINDATACUSTOM = "MAINDATACUSTOM";
	
	/**
	 * Each template value is replaced in place under its own key. oldFdId is the exported form id
	 * and newFdId is the id the form carries now; both are needed to rewrite file names in every
	 * template and sub form.
	 */
	public static void afterJSONToForm(ImportContext importContext, String oldFdId, String fdMainModelName) {
		if (isNotXForm(importContext.getForm())) {
			return;
		}
		String newFdId = importContext.getForm().getFdId();
		AutoHashMap sysFormTemplateForms = ((ISysFormTemplateForm) importContext.getForm()).getSysFormTemplateForms();
		Set<Map.Entry<String, Object>> entrySet = sysFormTemplateForms.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			Object value = entry.getValue();
			// Values that are not MorphDynaBean, such as templates already converted, are left
			// untouched.
			if (value instanceof MorphDynaBean) {
				SysFormTemplateForm templateForm = handleMorphDynaBean(importContext, (MorphDynaBean) value,
						oldFdId, newFdId, fdMainModelName);
				sysFormTemplateForms.put(entry.getKey(), templateForm);
			}
		}
	}
	
	/**
	 * Returns true, meaning skip, when the form does not implement ISysFormTemplateForm or its
	 * template map is null or empty.
	 */
	private static boolean isNotXForm(IExtendForm form) {
		if (! (form instanceof ISysFormTemplateForm)) {
			return true;
		}
		AutoHashMap sysFormTemplateForms = ((ISysFormTemplateForm) form).getSysFormTemplateForms();
		if (sysFormTemplateForms == null || sysFormTemplateForms.isEmpty()) {
			return true;
		}
		return false;
	}

	private static SysFormTemplateForm handleMorphDynaBean(ImportContext importContext, MorphDynaBean value,
			String oldFdId, String newFdId, String fdMainModelName) {
		// 构造JSON解析规则
		Set<String> ignoreFileds = importContext.getConvertor().buildExportIgnoreFileds();
		// Besides the convertor's ignore set, modelClass is excluded, so JSON-to-bean never
		// populates it.
		ignoreFileds.add("modelClass");
		JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(SysFormTemplateForm.class, null, ignoreFileds);
		// 执行解析
		SysFormTemplateForm templateForm = (SysFormTemplateForm) JSONObject
				.toBean(JSONObject.fromObject(value), jc);
		// Id remapping happens only when the import context asks for id replacement; otherwise the
		// exported ids stay.
		if (importContext.isReplaceId()) {
			DatainitRelationUtil.replaceFormFdId(templateForm, importContext.getProcessRuntime().getIdReplace(),
					false);
		}
		// fdFormFileName修改
		String fdFormFileName = templateForm.getFdFormFileName();
		// String.replace swaps every occurrence, so with oldFdId "a1" and newFdId "b2",
		// "x/a1/a1.xml" becomes "x/b2/b2.xml".
		if (StringUtil.isNotNull(fdFormFileName)) {
			String newFormFileName = fdFormFileName.replace(oldFdId, newFdId).replace(oldFdId,
					newFdId);
			templateForm.setFdFormFileName(newFormFileName);
		}
		// 策略为10时过滤正文自身的签批字段
		if(importContext.getStrategy( ) == 10) {
			 templateForm.setFdDesignerHtml(ModelingDesignHtmlUtil.removeAudit(templateForm.getFdDesignerHtml()));

		}
		// Every template and sub form gets the caller's main model name, whatever the JSON held.
		templateForm.setFdMainModelName(fdMainModelName);
		// 子表单处理
		List fdSubForms = templateForm.getFdSubForms();
		if (!ArrayUtil.isEmpty(fdSubForms)) {
			// The rebuilt list holds only converted MorphDynaBean entries; any other element in
			// the old list is not carried over.
			List newFdSubForms = new AutoArrayList(SysFormTemplateForm.class);
			for (Object fdSubForm : fdSubForms) {
				if (fdSubForm instanceof MorphDynaBean) {
					SysFormTemplateForm newFdSubForm = handleMorphDynaBean(importContext, (MorphDynaBean) fdSubForm, oldFdId,
							newFdId, fdMainModelName);
					newFdSubForms.add(newFdSubForm);
				}
			}
			templateForm.setFdSubForms(newFdSubForms);
		}
		return templateForm;
	}
	
	/**
	 * Works only on values that afterJSONToForm already converted to SysFormTemplateForm.
	 */
	public static void beforeFormToModel(ImportContext importContext) {
		if (isNotXForm(importContext.getForm())) {
			return;
		}
		AutoHashMap sysFormTemplateForms = ((ISysFormTemplateForm) importContext.getForm()).getSysFormTemplateForms();
		Set<Map.Entry<String, Object>> entrySet = sysFormTemplateForms.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			Object value = entry.getValue();
			if (value instanceof SysFormTemplateForm) {
				beforeFormToModelRelation(importContext, (SysFormTemplateForm) value);
			}
		}
	}
	
	private static void beforeFormToModelRelation(ImportContext importContext, SysFormTemplateForm templateForm) {
		String fdPcFormId = templateForm.getFdPcFormId();
		// The PC form id is rewritten only if it is set, id replacement is on, and the map knows
		// the old id; otherwise it is kept.
		if (StringUtil.isNotNull(fdPcFormId) && importContext.isReplaceId()
				&& importContext.getProcessRuntime().getIdReplace().containsKey(fdPcFormId)) {
			String newFdPcFormId = importContext.getProcessRuntime().getIdReplace().get(fdPcFormId);
			templateForm.setFdPcFormId(newFdPcFormId);
			if (Logger.isDebugEnabled()) {
				Logger.debug("处理表单引用fdPcFormId：old=" + fdPcFormId + " new=" + newFdPcFormId);
			}
		}
		// 子表单处理
		List fdSubForms = templateForm.getFdSubForms();
		if (!ArrayUtil.isEmpty(fdSubForms)) {
			for (Object fdSubForm : fdSubForms) {
				if (fdSubForm instanceof SysFormTemplateForm) {
					beforeFormToModelRelation(importContext, (SysFormTemplateForm) fdSubForm);
				}
			}
		}
	}

	/**
	 * Nothing is written when the form has no XForm templates.
	 */
	public static void beforeSerializeJSON(IBaseModel model, IExtendForm form, JSONObject json) {
		if (isNotXForm(form)) {
			return;
		}
		// 基础数据
		AutoHashMap sysFormTemplateForms = ((ISysFormTemplateForm) form).getSysFormTemplateForms();
	    // Unchecked view of the map; every value must be a SysFormTemplateForm, or the read of
	    // entry.getValue() throws ClassCastException.
	    Set<Map.Entry<String, SysFormTemplateForm>> entrySet = sysFormTemplateForms.entrySet();
	    Map<String, Map<String, String>> maindatas = new HashMap<>();
	    // A single map and id list are shared across all templates, so exportMaindata accumulates
	    // into them rather than starting fresh per template.
	    List<String> designHtmlIdList = new ArrayList<>();
	    for (Map.Entry<String, SysFormTemplateForm> entry : entrySet) {
	        SysFormTemplateForm templateForm = entry.getValue();
	        SysMainDataHandler.exportMaindata(templateForm, maindatas, designHtmlIdList);
	    }
	    // The key is left out when no base data was found, so the import side skips base-data
	    // sync.
	    if (maindatas.size() > 0) {
	        json.put(KEY_MAINDATA, maindatas);
	    }
	}

}
