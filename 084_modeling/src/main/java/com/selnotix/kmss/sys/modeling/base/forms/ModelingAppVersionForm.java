/*
 * Form for ModelingAppVersion records, carrying the version number, owning application id and
 * name, status, creator, create and publish times, and origin and base version ids, all as
 * strings. reset sets all nine fields to null before the ExtendForm reset runs.
 * getToModelPropertyMap builds, once per class, the parent's map plus a converter that turns
 * fdApplicationId into an fdApplication reference of type ModelingApplication.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppVersionForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdVersion;// 版本号

	private String fdApplicationId;// 所属应用

	private String fdApplicationName;// 所属应用名称

	private String fdStatus;// 状态

	private String fdCreatorId;// 创建人

	private String fdCreateTime;// 创建时间

	private String fdPublishTime;// 发布时间

	private String fdOriginVersionId;// 源版本ID

	private String fdBaseVersionId;// 基准版本ID

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public void setFdApplicationName(String fdApplicationName) {
		this.fdApplicationName = fdApplicationName;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public void setFdPublishTime(String fdPublishTime) {
		this.fdPublishTime = fdPublishTime;
	}

	public void setFdOriginVersionId(String fdOriginVersionId) {
		this.fdOriginVersionId = fdOriginVersionId;
	}

	public void setFdBaseVersionId(String fdBaseVersionId) {
		this.fdBaseVersionId = fdBaseVersionId;
	}

	public String getFdVersion() {
		return fdVersion;
	}

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public String getFdApplicationName() {
		return fdApplicationName;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public String getFdPublishTime() {
		return fdPublishTime;
	}

	public String getFdOriginVersionId() {
		return fdOriginVersionId;
	}

	public String getFdBaseVersionId() {
		return fdBaseVersionId;
	}

	/**
	 * Empty constructor; every field starts as null until a setter or binding fills it.
	 */
	public ModelingAppVersionForm() {

	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// None of the nine fields has a non-null default, so after reset every getter here returns
		// null.
		fdVersion = null;
		fdApplicationId = null;
		fdApplicationName = null;
		fdStatus = null;
		fdCreatorId = null;
		fdCreateTime = null;
		fdPublishTime = null;
		fdOriginVersionId = null;
		fdBaseVersionId = null;
		// The parent reset runs after the fields declared here are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppVersion.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built in a local variable and assigned to the volatile static field only once
		// it is complete. A concurrent caller therefore sees either null, and builds an identical
		// map itself, or a finished map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("fdApplicationId", new FormConvertor_IDToModel(
					"fdApplication", ModelingApplication.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * Declared after its use, which is legal for fields; it starts as null, so the first
	 * getToModelPropertyMap call always builds the map.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
}
