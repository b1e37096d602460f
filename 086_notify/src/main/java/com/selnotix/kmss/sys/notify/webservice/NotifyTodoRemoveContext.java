/*
 * Carries the parameters for deleting a to-do or marking it done, as sent to the web service.
 * These are the application, model and document names, the key and two parameters, the operation
 * type, the to-do type, and the owners and other data as JSON text.
 */
package com.selnotix.kmss.sys.notify.webservice;

/**
 * 删除待办或置为已办的参数。
 */
public class NotifyTodoRemoveContext {

	/**
	 * 应用名
	 */
	private String appName;

	/**
	 * 模块名
	 */
	private String modelName;

	/**
	 * 文档ID
	 */
	private String modelId;

	/**
	 * 关键字
	 */
	private String key;

	/**
	 * 参数1
	 */
	private String param1;

	/**
	 * 参数2
	 */
	private String param2;

	/**
	 * 操作类型：1整个待办，2指定人员
	 */
	private Integer optType;

	/**
	 * 待办所属人（JSON）
	 */
	private String targets;

	/**
	 * 待办类型
	 */
	private Integer type;

	/**
	 * 其他信息（JSON）
	 */
	private String others;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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
	 * optType and type are boxed, so an unset one is null;
	 * SysNotifyTodoWebServiceUtil.isNullProperty counts null and 0 alike as empty.
	 */
	public Integer getOptType() {
		return optType;
	}

	public void setOptType(Integer optType) {
		this.optType = optType;
	}

	/**
	 * Owners as text rather than organisation objects. parseOrgToPersons in
	 * SysNotifyTodoWebServiceUtil reads text containing "[" as a list and any other text as one
	 * organisation.
	 */
	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}
}
