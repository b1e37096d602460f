/*
 * Describes one SQL parameter by name, declared type, value, a used flag and the positions it
 * fills. idxs has no setter; callers add positions to the list returned by getIdxs.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集SQL的一个预编译参数: 名称、类型、值及其在语句中的位置(?的序号)
 */
public class SysFormJdbcDataParam {

	private String name;

	/**
	 * 参数类型: int、float、boolean, 其余按字符串设置
	 */
	private String type = "string";

	private String value;

	/**
	 * 是否在语句中用到(只设置用到的参数)
	 */
	private boolean user;

	private List<Integer> idxs = new ArrayList<Integer>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		// A null or empty type falls back to "string", so setType("") gives "string" and the type
		// is never empty.
		this.type = type == null || type.length() == 0 ? "string" : type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isUser() {
		return user;
	}

	public void setUser(boolean user) {
		this.user = user;
	}

	public List<Integer> getIdxs() {
		return idxs;
	}
}
