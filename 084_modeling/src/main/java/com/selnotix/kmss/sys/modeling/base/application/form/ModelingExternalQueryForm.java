/*
 * Web form behind a model's external query page. It carries the config JSON, token, model id and
 * name, creator name and create time, all as strings. reset clears every field before the base
 * reset, so a pooled form keeps nothing from an earlier request. When saved, the only converter
 * added on top of the base map turns fdModelId into the ModelingAppModel set on the model's
 * fdModel.
 */
package com.selnotix.kmss.sys.modeling.base.application.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a modeling model's external query page.
 */
public class ModelingExternalQueryForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdConfig;

	private String fdToken;

	private String fdModelId;

	private String fdModelName;

	private String docCreatorName;

	private String docCreateTime;

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	public String getFdToken() {
		return fdToken;
	}

	public void setFdToken(String fdToken) {
		this.fdToken = fdToken;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All six fields are cleared before super.reset, so the base reset still runs last, as in
		// the other forms here.
		fdConfig = null;
		fdToken = null;
		fdModelId = null;
		fdModelName = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingExternalQuery.class;
	}

	/**
	 * Static, so it is built on the first call and then shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The base entries are copied first; a put below with the same key would replace one
			// of them.
			map.putAll(super.getToModelPropertyMap());
			// The id string is resolved into a ModelingAppModel and set as fdModel. The name,
			// creator and time fields get no converter here; they are filled the other way, by
			// ModelingExternalQuery's form map.
			map.put("fdModelId", new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
