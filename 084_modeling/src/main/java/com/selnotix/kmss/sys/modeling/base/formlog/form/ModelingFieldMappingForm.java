/*
 * Web form for one link between a form field and a configuration that references it, bound to the
 * ModelingFieldMapping model. reset returns every property to its default. getToModelPropertyMap
 * adds the rule that turns modelMainId into the modelMain association on ModelingAppModel. Other
 * properties are left to the inherited mapping.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 字段关联表
 * 该表是字段和各个配置的关联表
 *
 */
public class ModelingFieldMappingForm extends ExtendForm {

	/**
	 * Shared by all instances and built on first use by getToModelPropertyMap. It is distinct from
	 * the same-named static field in ModelingFieldModifiedLogForm.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	private String modelMainName;
	private String modelMainId;
	private String fdFieldId;
	private String fdComClass;
	private String fdComName;
	private String fdComTitle;
	private String fdComId;
	private String fdComLocal;
	private String fdComLocalName;
	private Boolean fdNeedModified;
	private String fdFormLogId;
	/**
	 * Every field is set to null except fdNeedModified, which becomes false, so after reset
	 * getFdNeedModified returns Boolean.FALSE rather than null. super.reset runs only after the
	 * local fields are cleared.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		modelMainName = null;
		modelMainId = null;
		fdFieldId = null;
		fdComClass = null;
		fdComName = null;
		fdComId = null;
		fdComLocal = null;
		fdComLocalName = null;
		fdNeedModified = false;
		fdComTitle = null;
		fdFormLogId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingFieldMapping.class;
	}

	/**
	 * Copies the inherited entries, then registers a FormConvertor_IDToModel that loads a
	 * ModelingAppModel by modelMainId and sets it as modelMain. The map is cached in the static
	 * field, so later calls return the same instance.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("modelMainId",
					new FormConvertor_IDToModel("modelMain", ModelingAppModel.class));
		}
		return toModelPropertyMap;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getFdFieldId() {
		return fdFieldId;
	}

	public void setFdFieldId(String fdFieldId) {
		this.fdFieldId = fdFieldId;
	}

	public String getFdComClass() {
		return fdComClass;
	}

	public void setFdComClass(String fdComClass) {
		this.fdComClass = fdComClass;
	}

	public String getFdComName() {
		return fdComName;
	}

	public void setFdComName(String fdComName) {
		this.fdComName = fdComName;
	}

	public String getFdComId() {
		return fdComId;
	}

	public void setFdComId(String fdComId) {
		this.fdComId = fdComId;
	}

	public String getFdComLocal() {
		return fdComLocal;
	}

	public void setFdComLocal(String fdComLocal) {
		this.fdComLocal = fdComLocal;
	}

	public String getFdComLocalName() {
		return fdComLocalName;
	}

	public void setFdComLocalName(String fdComLocalName) {
		this.fdComLocalName = fdComLocalName;
	}

	/**
	 * The value is boxed, so it can be null if a caller sets null explicitly; reset uses false
	 * instead.
	 */
	public Boolean getFdNeedModified() {
		return fdNeedModified;
	}


	public void setFdNeedModified(Boolean fdNeedModified) {
		this.fdNeedModified = fdNeedModified;
	}


	public String getFdComTitle() {
		return fdComTitle;
	}

	public void setFdComTitle(String fdComTitle) {
		this.fdComTitle = fdComTitle;
	}

	public String getFdFormLogId() {
		return fdFormLogId;
	}

	public void setFdFormLogId(String fdFormLogId) {
		this.fdFormLogId = fdFormLogId;
	}
}
