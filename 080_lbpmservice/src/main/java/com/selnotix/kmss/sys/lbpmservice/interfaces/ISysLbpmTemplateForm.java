/*
 * Template form contract exposing its process template forms as one AutoHashMap.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 接口描述：需要绑定流程的表单时返回
 * 
 *
 */

public interface ISysLbpmTemplateForm extends IExtendForm {

	public AutoHashMap getSysWfTemplateForms();

}
