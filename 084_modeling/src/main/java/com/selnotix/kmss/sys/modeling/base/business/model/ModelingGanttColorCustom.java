/*
 * Per-user custom colour record for a gantt chart: it ties a model record id, a gantt id, a user
 * id and a colour string to a linked app model. It extends BaseAuthModel rather than the business
 * scenario base, so its property map is written out in full, with creator, create time and model
 * entries and no reader lists. getDocSubject returns null, so the record gives no subject.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttColorCustomForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

/**
 * 自定义颜色-个性化
 */
public class ModelingGanttColorCustom extends BaseAuthModel {

	/**
	 * Held as a plain id string, not as a reference to the record entity.
	 */
	private String modelRecordId;// 模型id

	private String ganttId;// 甘特图id

	private String color;// 环节颜色指定

	private String userId;// 用户id

	private ModelingAppModel modelMain;// 关联模型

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

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	@Override
	public Class getFormClass() {
		return ModelingGanttColorCustomForm.class;
	}

	/**
	 * Built on the first call and then shared by every instance of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The create time is converted as a datetime value. The nested creator and model paths
			// are flattened into id and name form fields.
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
	 * Always null; unlike the business scenarios, this record has no name to use as a subject.
	 */
	public String getDocSubject() {
		return null;
	}
}
