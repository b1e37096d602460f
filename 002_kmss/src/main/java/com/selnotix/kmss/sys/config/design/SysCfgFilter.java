/*
 * Serializable holder for one permission filter of a model, pairing the filter type with its
 * expression. It only stores the two strings and parses neither.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * design.xml中模型的权限过滤器配置：type为过滤类型（如SYS_READER、SYS_EDITOR），expression为过滤器表达式（过滤器名及参数）
 */
public class SysCfgFilter implements Serializable {

	/**
	 * 过滤类型
	 */
	private String type;

	/**
	 * 过滤器表达式
	 */
	private String expression;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

}
