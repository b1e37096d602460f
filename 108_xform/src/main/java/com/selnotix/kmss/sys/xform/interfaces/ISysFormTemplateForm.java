/*
 * Contract for forms that carry form templates: a map of template forms plus a read-write
 * fdExtFilePath property.
 */
package com.selnotix.kmss.sys.xform.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 可以包含表单模板的表单对象
 */
public interface ISysFormTemplateForm extends IExtendForm {
	AutoHashMap getSysFormTemplateForms();
	
	public String getFdExtFilePath();

	public void setFdExtFilePath(String fdExtFilePath);
}
