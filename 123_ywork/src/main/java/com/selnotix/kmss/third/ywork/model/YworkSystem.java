/*
 * Persistent model for one connected system record: name, availability flag, service id, platform
 * type and creation time. It extends BaseModel and names YworkSystemForm as the form it converts
 * to. Its model-to-form property map adds nothing beyond what BaseModel supplies.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.third.ywork.forms.YworkSystemForm;

import java.util.Date;

public class YworkSystem extends BaseModel {

	protected String fdName; // 系统名称

	/**
	 * This is a Boolean, so it may be null as well as true or false, and code that unboxes it
	 * needs a null check.
	 */
	protected Boolean fdIsAvai; // 是否可用

	protected String fdServiceId; // 应用ID

	protected Integer fdPlatformType; // 平台类型

	protected Date docCreateTime; // 创建时间

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvai() {
		return fdIsAvai;
	}

	public void setFdIsAvai(Boolean fdIsAvai) {
		this.fdIsAvai = fdIsAvai;
	}

	public String getFdServiceId() {
		return fdServiceId;
	}

	public void setFdServiceId(String fdServiceId) {
		this.fdServiceId = fdServiceId;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Integer getFdPlatformType() {
		return fdPlatformType;
	}

	public void setFdPlatformType(Integer fdPlatformType) {
		this.fdPlatformType = fdPlatformType;
	}

	public Class getFormClass() {
		return YworkSystemForm.class;
	}

	/**
	 * The field is static, so every YworkSystem instance shares one map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built on the first call by copying the inherited map, and later calls return
		// that same object.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}


}
