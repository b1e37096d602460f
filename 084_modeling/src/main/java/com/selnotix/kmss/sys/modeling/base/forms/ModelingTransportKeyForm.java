/*
 * Form for a data-transport key that maps to the Key model. It holds a name and two nested forms,
 * one for properties and one for configuration. Its property map converts each nested form into
 * the matching model property: propertyForm goes to property and configForm goes to config. There
 * is no reset override, so clearing is left to the parent.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.transport.model.Key;

/**
 * 建模数据传输key配置信息form
 *
 */
public class ModelingTransportKeyForm extends ExtendForm {
	
	private String fdName;

    /** 
     * form上掺杂两个表单
     */
    private ModelingTransportPropertyForm propertyForm;
    private ModelingTransportConfigForm configForm;
	/**
	 * Static, built on the first getToModelPropertyMap call and then shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public ModelingTransportConfigForm getConfigForm() {
		return configForm;
	}

	public void setConfigForm(ModelingTransportConfigForm configForm) {
		this.configForm = configForm;
	}

	public ModelingTransportPropertyForm getPropertyForm() {
		return propertyForm;
	}

	public void setPropertyForm(
			ModelingTransportPropertyForm propertyForm) {
		this.propertyForm = propertyForm;
	}

	@Override
	public Class getModelClass() {
		return Key.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each nested form is converted as a whole form-to-model step into its own model
			// property, after the inherited entries are copied in.
			toModelPropertyMap.put("propertyForm",
					new FormConvertor_FormToModel("property"));
			toModelPropertyMap.put("configForm",
					new FormConvertor_FormToModel("config"));
		}
		return toModelPropertyMap;
	}
}
