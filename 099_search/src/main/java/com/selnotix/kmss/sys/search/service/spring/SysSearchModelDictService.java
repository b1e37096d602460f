/*
 * Answers an XML data request by filling a SysSearchMainForm with the modelName, key and
 * templateId request parameters. It returns a one-element list holding the form's condition HTML.
 * Missing parameters are passed to the form as they are, with no checks.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.search.forms.SysSearchMainForm;

import java.util.ArrayList;
import java.util.List;

public class SysSearchModelDictService implements IXMLDataBean {

	private void buildHTML(List<String> rtnValue, RequestContext requestInfo) throws Exception {

		String modelName = requestInfo.getParameter("modelName");
		String key = requestInfo.getParameter("key");
		String templateId = requestInfo.getParameter("templateId");
		SysSearchMainForm mainForm = new SysSearchMainForm();
		mainForm.setFdModelName(modelName);
		mainForm.setFdKey(key);
		mainForm.setFdTemplateId(templateId);
		rtnValue.add(mainForm.getOptConditionHTML());

	}

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<String> rtnValue = new ArrayList<String>();
		buildHTML(rtnValue, requestInfo);
		return rtnValue;
	}

}
