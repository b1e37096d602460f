/*
 * Holds a parameter value together with its sqlName as two text fields that start null; unlike the
 * other forms here, it extends no base form class.
 */
package com.selnotix.kmss.third.ywork.forms;

// 应用管理参数管理
public class YWorkParamForm {
	
	private static final long serialVersionUID = 4799286628694777017L;

	private String paramValue;
	
	private String sqlName;

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

}
