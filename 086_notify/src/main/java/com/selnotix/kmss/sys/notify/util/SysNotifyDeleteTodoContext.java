/*
 * Carries the conditions for deleting a to-do or marking it done: the application, model and
 * document it belongs to, the key and two parameters, the to-do type, the operation type and the
 * owners.
 */
package com.selnotix.kmss.sys.notify.util;

import java.util.List;

/**
 * 删除待办或置为已办的条件。
 */
public class SysNotifyDeleteTodoContext {

	/**
	 * 应用名
	 */
	private String fdAppName;

	/**
	 * 模块名
	 */
	private String fdModelName;

	/**
	 * 文档ID
	 */
	private String fdModelId;

	/**
	 * 关键字
	 */
	private String fdKey;

	/**
	 * 参数1
	 */
	private String param1;

	/**
	 * 参数2
	 */
	private String param2;

	/**
	 * 待办类型
	 */
	private Integer fdType;

	/**
	 * 操作类型：1整个待办，2指定人员
	 */
	private Integer optType;

	/**
	 * 待办所属人（组织元素）
	 */
	private List targets;

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	/**
	 * Boxed, so a type that was never set stays null rather than 0.
	 */
	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	/**
	 * Boxed like fdType, so an unset operation type is null and matches neither 1 nor 2.
	 */
	public Integer getOptType() {
		return optType;
	}

	public void setOptType(Integer optType) {
		this.optType = optType;
	}

	/**
	 * A raw list: the element type is not checked here, so callers must agree on what it holds.
	 */
	public List getTargets() {
		return targets;
	}

	public void setTargets(List targets) {
		this.targets = targets;
	}
}
