/*
 * Answers designer data requests for form templates, chosen by the "method" request parameter:
 * "getModeValue" adds one map holding a template's mode, and "getForms" adds one map per template
 * of a model. Any other or missing method returns an empty list. The template service is fetched
 * from Spring on first use and kept in a field.
 */
package com.selnotix.kmss.sys.xform.mobile.designer;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysSubFormDataBean implements IXMLDataBean {
	
	private ISysFormTemplateService sysFormTemplateService;

	/**
	 * Looked up by bean name only while the field is still null, then reused on later calls.
	 */
	public ISysFormTemplateService getSysFormTemplateService() {
		if(sysFormTemplateService==null){
			sysFormTemplateService = (ISysFormTemplateService)SpringBeanUtil.getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}
	
	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, Object>> forms = new ArrayList<Map<String, Object>>();
		String method = requestInfo.getParameter("method");
		if("getModeValue".equals(method)) {
			getModeValue(requestInfo,forms);
		}
		if("getForms".equals(method)) {
			getForms(requestInfo,forms);
		}
		return forms;
	}
	
	/**
	 * Finds templates whose fdModelId equals the request's fdModelId and adds one map per
	 * template. "default" is "true" only for a template with no parent form, and "mobileForm"
	 * carries the fdIsDefWebForm value.
	 */
	public void getForms(RequestContext requestInfo,List<Map<String, Object>> forms) throws Exception {
		HQLInfo info = new HQLInfo();
		String fdModelId = requestInfo.getParameter("fdModelId");
		info.setModelName(SysFormTemplate.class.getName());
		info.setWhereBlock("sysFormTemplate.fdModelId = :fdModelId");
		info.setParameter("fdModelId", fdModelId);
		List<SysFormTemplate> list = getSysFormTemplateService().findList(info);
		if (ArrayUtil.isEmpty(list)) {
		}
		for (SysFormTemplate formTemplate : list) {
			Map<String, Object> formObj = new HashMap<String, Object>();
			formObj.put("id", formTemplate.getFdId());
			formObj.put("name", formTemplate.getFdName());
			formObj.put("mobileForm", formTemplate.getFdIsDefWebForm());
			formObj.put("modelId", formTemplate.getFdModelId());
			formObj.put("modelName", formTemplate.getFdModelName());
			formObj.put("pcFormId", formTemplate.getFdPcFormId());
			if (formTemplate.getFdParentForm() == null)
				formObj.put("default", "true");
			else
				formObj.put("default", "false");
			forms.add(formObj);
		}
	}
	
	/**
	 * Loads the template named by the formId request parameter, adds {"value": mode} to the list
	 * and also returns the mode.
	 */
	public Integer getModeValue(RequestContext requestInfo,List<Map<String, Object>> forms) throws Exception {
		String formId = requestInfo.getParameter("formId");
		Map<String, Object> modeValue = new HashMap<String, Object>();
		SysFormTemplate formTemplate = (SysFormTemplate) this.getSysFormTemplateService()
				.findByPrimaryKey(formId, SysFormTemplate.class, true);
		modeValue.put("value", formTemplate.getFdMode());
		forms.add(modeValue);
		return formTemplate.getFdMode();
	}
}
