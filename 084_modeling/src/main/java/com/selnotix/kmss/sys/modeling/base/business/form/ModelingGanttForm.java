/*
 * Binds a Gantt widget's configuration text and its selected list operations to a ModelingGantt.
 * The operation IDs are turned into a SysModelingOperation list through a converter added on top
 * of the parent's map, while the names are only held on the form.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingGanttForm extends ModelingBusinessAbstractForm {

	@Override
	public Class<ModelingGantt> getModelClass() {
		return ModelingGantt.class;
	}

	// 控件配置
	private String fdConfig;

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	/**
	 * Holds the IDs behind the listOperation relation; listOperationNames carries the matching
	 * display names.
	 */
	private String listOperationIds;

	public String getListOperationIds() {
		return listOperationIds;
	}

	public void setListOperationIds(String listOperationIds) {
		this.listOperationIds = listOperationIds;
	}

	private String listOperationNames;

	public String getListOperationNames() {
		return listOperationNames;
	}

	public void setListOperationNames(String listOperationNames) {
		this.listOperationNames = listOperationNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdConfig = null;
		this.listOperationIds = null;
		this.listOperationNames = null;
		// The parent form's reset is invoked after this form's three fields are set to null.
		super.reset(mapping, request);
	}

	// 转换器
	FormToModelPropertyMap formToModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// This map is held in an instance field, not a static one, so each form object builds and
		// keeps its own copy on first use.
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());

			// Only the IDs field gets a converter, targeting listOperation with
			// SysModelingOperation elements; listOperationNames is not converted here.
			formToModelPropertyMap.put("listOperationIds",
					new FormConvertor_IDsToModelList("listOperation",
							SysModelingOperation.class));
		}
		return formToModelPropertyMap;
	}
}
