/*
 * Persists one portlet configuration tied to a form model through modelMain, and maps it to
 * ModelingPortletCfgForm. Its settings are kept as plain strings and one Boolean, and the format,
 * variable and operation mappings are stored as text that this class never parses. The form
 * mapping flattens the model and the creator to id and name strings and renders the creation time
 * with date and time.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingPortletCfgForm;

/**
 * Portlet of a modeling model shown on portals: its format (list, chart, ...), target device (pc or mobile), and the JSON mappings of its data, variables and operations.
 */
public class ModelingPortletCfg extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Boxed Boolean, so a null here stays distinct from false when the flag was never set.
	 */
	private Boolean fdIsAvailable;

	private String fdOutSort;

	private String fdKey;

	private String fdModuleName;

	private String fdDescription;

	private String fdFormat;

	private String fdDevice;

	/**
	 * Kept as raw text that this class neither parses nor checks; the same holds for fdVarMapping
	 * and fdOperationMapping.
	 */
	private String fdFormatMapping;

	private String fdVarMapping;

	private String fdOperationMapping;

	private String fdForSystem;

	/**
	 * Form model the portlet draws on; only its fdId and fdName reach the form.
	 */
	private ModelingAppModel modelMain;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdOutSort() {
		return fdOutSort;
	}

	public void setFdOutSort(String fdOutSort) {
		this.fdOutSort = fdOutSort;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdFormat() {
		return fdFormat;
	}

	public void setFdFormat(String fdFormat) {
		this.fdFormat = fdFormat;
	}

	public String getFdDevice() {
		return fdDevice;
	}

	public void setFdDevice(String fdDevice) {
		this.fdDevice = fdDevice;
	}

	public String getFdFormatMapping() {
		return fdFormatMapping;
	}

	public void setFdFormatMapping(String fdFormatMapping) {
		this.fdFormatMapping = fdFormatMapping;
	}

	public String getFdVarMapping() {
		return fdVarMapping;
	}

	public void setFdVarMapping(String fdVarMapping) {
		this.fdVarMapping = fdVarMapping;
	}

	public String getFdOperationMapping() {
		return fdOperationMapping;
	}

	public void setFdOperationMapping(String fdOperationMapping) {
		this.fdOperationMapping = fdOperationMapping;
	}

	public String getFdForSystem() {
		return fdForSystem;
	}

	public void setFdForSystem(String fdForSystem) {
		this.fdForSystem = fdForSystem;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	@Override
	public Class getFormClass() {
		return ModelingPortletCfgForm.class;
	}

	/**
	 * Built on the first call and shared by every instance afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Inherited entries come first, so the entries added below replace any with the same
			// key.
			map.putAll(super.getToFormPropertyMap());
			map.put("modelMain.fdId", "modelMainId");
			map.put("modelMain.fdName", "modelMainName");
			// Both the creator's id and the creator's name reach the form.
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
