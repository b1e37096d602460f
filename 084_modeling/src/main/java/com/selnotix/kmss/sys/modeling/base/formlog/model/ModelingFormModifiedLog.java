/*
 * Persistent record of one form change: the modeling model it belongs to, the client IP and the
 * per-field change entries, with creator and create time from BaseCreateInfoModel. The form shown
 * for it is ModelingFormModifiedLogForm. getToFormPropertyMap tells the shared model-to-form
 * conversion how to fill that form. The map is built on first call and then kept in a static
 * field, so all instances share one map.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFormModifiedLogForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Log of one change of a modeling model's form: who changed it, from where, and the changed fields (modifiedLogs).
 */
public class ModelingFormModifiedLog extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdIp;

	private ModelingAppModel modelMain;

	/**
	 * Starts as an empty list, so a new log has no field entries rather than null; only the setter
	 * can replace it with null.
	 */
	private List<ModelingFieldModifiedLog> modifiedLogs = new ArrayList<ModelingFieldModifiedLog>();

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	public List<ModelingFieldModifiedLog> getModifiedLogs() {
		return modifiedLogs;
	}

	public void setModifiedLogs(List<ModelingFieldModifiedLog> modifiedLogs) {
		this.modifiedLogs = modifiedLogs;
	}

	@Override
	public Class getFormClass() {
		return ModelingFormModifiedLogForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily; every call after the first returns the same cached map.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Copies the inherited entries first, so the puts below add to them and replace any
			// inherited entry with the same key.
			map.putAll(super.getToFormPropertyMap());
			// Each field log model becomes its own form, gathered into the form's modifiedLogs
			// list.
			map.put("modifiedLogs", new ModelConvertor_ModelListToFormList("modifiedLogs"));
			// The linked model is flattened into two plain strings on the form, modelMainId and
			// modelMainName.
			map.put("modelMain.fdId", "modelMainId");
			map.put("modelMain.fdName", "modelMainName");
			map.put("docCreator.fdName", "docCreatorName");
			// Create time is formatted as date plus time, not date only.
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
