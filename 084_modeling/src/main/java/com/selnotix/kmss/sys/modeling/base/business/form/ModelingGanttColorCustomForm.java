/*
 * Form for one user's colour choice on one record of a Gantt view. It extends BaseAuthForm, so the
 * base form map and reset come from there. The record, Gantt, colour and user values are plain
 * strings, and only modelMainId gets a converter, which resolves it into the ModelingAppModel on
 * modelMain. reset nulls all nine fields before the BaseAuthForm reset.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorCustom;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a user's colour choice for one record in a Gantt view.
 */
public class ModelingGanttColorCustomForm extends BaseAuthForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays a plain id string: no converter below resolves it into an object.
	 */
	private String modelRecordId;

	/**
	 * Like modelRecordId, kept as a string with no converter here.
	 */
	private String ganttId;

	private String color;

	/**
	 * Also unconverted here, so it reaches the model only through whatever the base map does with
	 * it.
	 */
	private String userId;

	private String modelMainId;

	private String modelMainName;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	public String getModelRecordId() {
		return modelRecordId;
	}

	public void setModelRecordId(String modelRecordId) {
		this.modelRecordId = modelRecordId;
	}

	public String getGanttId() {
		return ganttId;
	}

	public void setGanttId(String ganttId) {
		this.ganttId = ganttId;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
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
		modelRecordId = null;
		ganttId = null;
		color = null;
		userId = null;
		modelMainId = null;
		modelMainName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		// Cleared fields first, then BaseAuthForm's reset, so the base class resets its own state
		// last.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingGanttColorCustom.class;
	}

	/**
	 * Static and built once on first use, then shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The BaseAuthForm map is copied first so that its entries stay; a later put with the
			// same key would overwrite one.
			map.putAll(super.getToModelPropertyMap());
			// The only addition: the main model id string becomes the ModelingAppModel set on
			// modelMain.
			map.put("modelMainId", new FormConvertor_IDToModel("modelMain", ModelingAppModel.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
