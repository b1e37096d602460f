/*
 * Plain holder of the getTags inputs, all strings and none checked here. The tests send type
 * "search" with a key, or type "getTag" with a category id in paramId and a login name.
 */
package com.selnotix.kmss.sys.tag.webservice;

/**
 * getTags 的参数：关键字、分类ID、类型与登录名。
 */
public class TagGetTagsContext {

	private String key;

	private String paramId;

	private String type;

	private String loginName;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
