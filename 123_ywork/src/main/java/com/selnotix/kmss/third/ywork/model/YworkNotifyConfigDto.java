/*
 * Plain transfer object carrying the same notification settings as YworkNotifyConfig, plus its own
 * fdId and a string map. It has no base class, so nothing here persists it or converts it to a
 * form.
 */
package com.selnotix.kmss.third.ywork.model;

import java.util.Date;
import java.util.Map;

public class YworkNotifyConfigDto {

	/**
	 * Declared here because, without BaseModel, the class has no inherited id.
	 */
	protected String fdId;

	// 平台配置
	protected Integer fdPlatformType;
	// 是否发送
	protected Boolean fdDoIsAvai;

	protected Boolean fdDoingIsAvai;

	protected Boolean fdLockedIsAvai;

	// 模块Key
	protected String fdModuleKey;

	// 模块地址
	protected String fdModulePath;

	/**
	 * Starts null rather than empty, so callers must check for null before reading entries.
	 */
	protected Map<String, String> map = null;

	protected Date fdUpdateTime;

	public Integer getFdPlatformType() {
		return fdPlatformType;
	}

	public void setFdPlatformType(Integer fdPlatformType) {
		this.fdPlatformType = fdPlatformType;
	}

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

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/**
	 * Kept, like the other two switches, as a Boolean object, so null is possible alongside true
	 * and false.
	 */
	public Boolean getFdLockedIsAvai() {
		return fdLockedIsAvai;
	}

	public void setFdLockedIsAvai(Boolean fdLockedIsAvai) {
		this.fdLockedIsAvai = fdLockedIsAvai;
	}

}
