/*
 * Milestone entry on a gantt chart: it holds the owning gantt id, a model record id, a name, a
 * position type with a date, an icon setting and a description, all tied to an app model. It
 * extends BaseAuthModel and maps only creator, create time and model fields to the form. The
 * milestone's own fields are not listed in the map.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttMilepostForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

import java.util.Date;

/**
 * 甘特图里程碑信息
 */
public class ModelingGanttMilepost extends BaseAuthModel {

	/**
	 * The owning gantt chart is kept as an id string, not an entity reference, so nothing here
	 * ties it to a loaded gantt object.
	 */
	private String fdGanttId;// 甘特图id

	private ModelingAppModel modelMain;// 关联模型

	private String fdModelRecordId;// 模型id

	private String fdName;// 里程碑名称

	/**
	 * Kept as an unparsed string; nothing in this class checks it against the date below.
	 */
	private String fdPositionType;// 位置数据类型

	/**
	 * A java.util.Date, so it carries both date and time, and it may be null when the position
	 * type does not use a date.
	 */
	private Date fdPositionTimeVal;// 里程碑日期

	private String fdShowIconValue;// 图标显示

	private String fdDescription;// 描述

	public String getFdGanttId() {
		return fdGanttId;
	}

	public void setFdGanttId(String fdGanttId) {
		this.fdGanttId = fdGanttId;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	public String getFdModelRecordId() {
		return fdModelRecordId;
	}

	public void setFdModelRecordId(String fdModelRecordId) {
		this.fdModelRecordId = fdModelRecordId;
	}

	public String getFdPositionType() {
		return fdPositionType;
	}

	public void setFdPositionType(String fdPositionType) {
		this.fdPositionType = fdPositionType;
	}

	public Date getFdPositionTimeVal() {
		return fdPositionTimeVal;
	}

	public void setFdPositionTimeVal(Date fdPositionTimeVal) {
		this.fdPositionTimeVal = fdPositionTimeVal;
	}

	public String getFdShowIconValue() {
		return fdShowIconValue;
	}

	public void setFdShowIconValue(String fdShowIconValue) {
		this.fdShowIconValue = fdShowIconValue;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
	public Class getFormClass() {
		return ModelingGanttMilepostForm.class;
	}

	/**
	 * Built lazily on the first call and then shared by every milestone instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Only the create time, creator and model paths are converted here, so fields such as
			// fdName or fdPositionTimeVal reach the form by other means, if at all.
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
	 * Returns null even though the milestone has an fdName; the name is not used as a subject.
	 */
	public String getDocSubject() {
		return null;
	}
}
