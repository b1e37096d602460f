/*
 * Holds a Gantt colour-scheme choice bound from a request (gantt ID, scheme number, user ID and
 * application ID) and maps it onto ModelingGanttColorProgramme. Of these fields, only modelMainId
 * gets a converter added on top of the inherited map.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorProgramme;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingGanttColorProgrammeForm extends BaseAuthForm {

	@Override
	public Class<ModelingGanttColorProgramme> getModelClass() {
		return ModelingGanttColorProgramme.class;
	}

	/**
	 * 甘特图任务ID
	 */
	private String ganttId;

	/**
	 * 配色方案标志量
	 */
	private java.lang.Integer colorProgramme;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 业务建模应用ID
	 */
	private String modelMainId;

	public String getGanttId() {
		return ganttId;
	}

	public void setGanttId(String ganttId) {
		this.ganttId = ganttId;
	}

	/**
	 * The scheme number is boxed and stays null until it is set; reset returns it to null.
	 */
	public java.lang.Integer getColorProgramme() {
		return colorProgramme;
	}

	public void setColorProgramme(java.lang.Integer colorProgramme) {
		this.colorProgramme = colorProgramme;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.ganttId = null;
		this.colorProgramme = null;
		this.userId = null;
		this.modelMainId = null;
		// All four fields are set to null before the parent reset is invoked.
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
