/*
 * Per-user time dimension setting for a gantt chart: it links a gantt id and a user id to a time
 * dimension string and an app model. It follows the same BaseAuthModel pattern as the other gantt
 * records, with a fixed map of creator, create time and model entries, and getDocSubject returns
 * null.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttTimeDimensionForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

/**
 * 甘特图时间维度个性化配置
 */
public class ModelingGanttTimeDimension extends BaseAuthModel {

	private String fdGanttId;// 所属甘特图

	/**
	 * Stored as an unchecked string; no set of allowed values is enforced here.
	 */
	private String fdTimeDimension;// 时间维度

	/**
	 * Named fdUserId, while the colour records use userId, so any code that accesses these records
	 * by property name must use the right spelling for each.
	 */
	private String fdUserId;// 用户id

	private ModelingAppModel modelMain;// 关联模型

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

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	@Override
	public Class getFormClass() {
		return ModelingGanttTimeDimensionForm.class;
	}

	/**
	 * Created on the first call and then shared by all instances of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The same five entries as the other gantt records: a datetime-converted create time
			// plus flattened creator and model id and name fields.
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
	 * Always null; this setting has no subject.
	 */
	public String getDocSubject() {
		return null;
	}
}
