/*
 * Binds a user's chosen time dimension for a Gantt chart (gantt ID, dimension, user ID and
 * application ID) to ModelingGanttTimeDimension. Of these fields, only modelMainId gets a
 * converter added on top of the inherited map.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttTimeDimension;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingGanttTimeDimensionForm extends BaseAuthForm {

	@Override
	public Class<ModelingGanttTimeDimension> getModelClass() {
		return ModelingGanttTimeDimension.class;
	}

	/**
	 * 甘特图任务ID
	 */
	private String fdGanttId;

	/**
	 * 时间维度
	 */
	private String fdTimeDimension;

	/**
	 * 用户ID
	 */
	private String fdUserId;

	/**
	 * 业务建模应用ID
	 */
	private String modelMainId;

	public String getFdGanttId() {
		return fdGanttId;
	}

	public void setFdGanttId(String fdGanttId) {
		this.fdGanttId = fdGanttId;
	}

	public String getFdTimeDimension() {
		return fdTimeDimension;
	}

	public void setFdTimeDimension(String fdTimeDimension) {
		this.fdTimeDimension = fdTimeDimension;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdGanttId = null;
		this.fdTimeDimension = null;
		this.fdUserId = null;
		this.modelMainId = null;
		// The four fields are set to null before the parent reset is invoked.
		super.reset(mapping, request);
	}

	// 转换器
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built lazily into a static field and shared by every instance. The parent's
		// entries are copied first, and the modelMainId converter is added afterwards.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Links the form's modelMainId to the model property modelMain, with ModelingAppModel
			// as its type.
			toModelPropertyMap.put("modelMainId",
					new FormConvertor_IDToModel("modelMain",
							ModelingAppModel.class));
		}

		return toModelPropertyMap;
	}
}
