/*
 * Exports and imports the base data that form templates reference, in two kinds: custom and
 * system. Export walks a template and its sub forms, passing the designer HTML to
 * ModelingMaindataUtil, which fills a shared map. On import, the map stored under __MAINDATA in
 * the import JSON is saved, then removed from the JSON.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.util.ModelingMaindataUtil;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class SysMainDataHandler {

    public static final String KEY_MAINDATA = "__MAINDATA";

    /**
     * 系统基础数据代码
     */
    public static final String KEY_MAINDATAINSYSTEM = "MAINDATAINSYSTEM";
    /**
     * 自定义基础数据代码
     */
    public static final String KEY_MAINDATACUSTOM = "MAINDATACUSTOM";
	
	/**
	 * Custom data is saved before system data. Both calls read the same JSON object and use the
	 * run's process runtime.
	 */
	public static void syncImportMainData4Json(ImportContext importContext) {
        JSONObject json = importContext.getJson();
        if (!json.containsKey(KEY_MAINDATA)) {
            return;
        }
        // 同步基础数据
        JSONObject mainDataJSONObject = json.getJSONObject(KEY_MAINDATA);
        // A failure in either save is recorded on the process runtime and logged, not rethrown, so
        // the rest of the import goes on.
        try {
            ModelingMaindataUtil.saveOrUpdateByJSONObject(KEY_MAINDATACUSTOM, mainDataJSONObject,
                    importContext.getProcessRuntime());
            ModelingMaindataUtil.saveOrUpdateByJSONObject(KEY_MAINDATAINSYSTEM, mainDataJSONObject,
                    importContext.getProcessRuntime());
        } catch (Exception e) {
            importContext.getProcessRuntime().addFailureFileInfo("导入基础数据时发生错误", e);
            Logger.error("导入基础数据时发生错误：", e);
        }
        // Removed even after a failure, so later conversion of this JSON never sees the base-data
        // block.
        json.remove(KEY_MAINDATA);
    }
	
	/**
	 * Collects custom and system base data from the designer HTML, skipping HTML that is null or
	 * empty, then recurses into sub forms with the same map and list.
	 */
	public static void exportMaindata(SysFormTemplateForm templateForm, Map<String, Map<String, String>> maindatas,
			List<String> designHtmlIdList) {
		String fdDesignerHtml = templateForm.getFdDesignerHtml();
		if (StringUtil.isNotNull(fdDesignerHtml)) {
			// 基础数据-自定义
	        ModelingMaindataUtil.findFormsAndPut2Map(fdDesignerHtml, KEY_MAINDATACUSTOM, maindatas, designHtmlIdList);
	        // 基础数据-系统
	        ModelingMaindataUtil.findFormsAndPut2Map(fdDesignerHtml, KEY_MAINDATAINSYSTEM, maindatas, designHtmlIdList);
		}
		List fdSubForms = templateForm.getFdSubForms();
		if (!ArrayUtil.isEmpty(fdSubForms)) {
			for (Object fdSubForm : fdSubForms) {
				// Each sub form must be a SysFormTemplateForm; any other element makes the cast
				// throw ClassCastException.
				exportMaindata((SysFormTemplateForm) fdSubForm, maindatas, designHtmlIdList);
			}
		}
	}
	
	/**
	 * Variant for persisted templates; it collects only system base data, then recurses into sub
	 * templates the same way.
	 */
	public static void exportMaindata(SysFormTemplate template, Map<String, Map<String, String>> maindatas,
			List<String> designHtmlIdList) {
		String fdDesignerHtml = template.getFdDesignerHtml();
		if (StringUtil.isNotNull(fdDesignerHtml)) {
	        // 基础数据-系统
	        ModelingMaindataUtil.findFormsAndPut2Map(fdDesignerHtml, KEY_MAINDATAINSYSTEM, maindatas, designHtmlIdList);
		}
		List fdSubForms = template.getFdSubForms();
		if (!ArrayUtil.isEmpty(fdSubForms)) {
			for (Object fdSubForm : fdSubForms) {
				exportMaindata((SysFormTemplate) fdSubForm, maindatas, designHtmlIdList);
			}
		}
	}

}
