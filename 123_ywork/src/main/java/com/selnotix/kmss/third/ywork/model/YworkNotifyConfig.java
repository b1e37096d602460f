/*
 * Persistent model for the notification setting of one module, identified by a module key and
 * path. It holds an Integer platform type, three Boolean send switches for the to-do, in-progress
 * and locked states, and an update time. Its form-property map adds nothing to the inherited one.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class YworkNotifyConfig extends BaseModel {
	// 平台配置
	protected Integer fdPlatformType;
	// 待办是否发送
	protected Boolean fdDoIsAvai;
	// 待办办理中是否发送
	protected Boolean fdDoingIsAvai;
	// 待办锁定是否发送
	protected Boolean fdLockedIsAvai;
	// 模块Key
	protected String fdModuleKey;
	// 模块地址
	protected String fdModulePath;
	// 更新时间
	protected Date fdUpdateTime;

	/**
	 * Each switch is a Boolean object and may be null, which a caller must handle separately from
	 * false.
	 */
	public Boolean getFdDoIsAvai() {
		return fdDoIsAvai;
	}

	public void setFdDoIsAvai(Boolean fdDoIsAvai) {
		this.fdDoIsAvai = fdDoIsAvai;
	}

	public Boolean getFdDoingIsAvai() {
		return fdDoingIsAvai;
	}

	public void setFdDoingIsAvai(Boolean fdDoingIsAvai) {
		this.fdDoingIsAvai = fdDoingIsAvai;
	}

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}

	public Integer getFdPlatformType() {
		return fdPlatformType;
	}

	public void setFdPlatformType(Integer fdPlatformType) {
		this.fdPlatformType = fdPlatformType;
	}

	public Boolean getFdLockedIsAvai() {
		return fdLockedIsAvai;
	}

	public void setFdLockedIsAvai(Boolean fdLockedIsAvai) {
		this.fdLockedIsAvai = fdLockedIsAvai;
	}

	@Override
	public Class getFormClass() {
		return YworkNotifyConfig.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is created once, shared by all instances, and filled only with the inherited
		// entries.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
