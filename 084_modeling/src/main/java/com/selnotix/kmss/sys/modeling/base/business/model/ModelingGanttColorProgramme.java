/*
 * Per-user colour scheme choice for a gantt chart: it links a gantt id and a user id to a numeric
 * scheme value and an app model. It follows the same BaseAuthModel pattern as the custom colour
 * record, with a fixed property map of creator, create time and model entries. getDocSubject
 * returns null.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttColorProgrammeForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

/**
 * 环节元素颜色方案
 */
public class ModelingGanttColorProgramme extends BaseAuthModel {

	private String ganttId;// 甘特图id

	/**
	 * An Integer, so it stays null until set, and callers must handle that before unboxing.
	 */
	private Integer colorProgramme;// 环节颜色指定

	private String userId;// 用户id

	private ModelingAppModel modelMain;// 关联模型

	public String getGanttId() {
		return ganttId;
	}

	public void setGanttId(String ganttId) {
		this.ganttId = ganttId;
	}

	public Integer getColorProgramme() {
		return colorProgramme;
	}

	public void setColorProgramme(Integer colorProgramme) {
		this.colorProgramme = colorProgramme;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	@Override
	public Class getFormClass() {
		return ModelingGanttColorProgrammeForm.class;
	}

	/**
	 * Created once, on the first call to the getter below, and then reused by every instance of
	 * this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// These are the same five entries as in the custom colour record, so a change to one
			// map may need the same change in the other.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("modelMain.fdName", "modelMainName");
			toFormPropertyMap.put("modelMain.fdId", "modelMainId");
		}
		return toFormPropertyMap;
	}

	/**
	 * Always null; the record has no subject of its own.
	 */
	public String getDocSubject() {
		return null;
	}
}
