/*
 * Stored filter configuration: a name and an ordered list of SysPropertyFilterRef entries, with no
 * form class.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义过滤器配置(一组按顺序排列的过滤条件) DO
 */
public class SysPropertyFilterMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 配置名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 过滤条件
	 */
	protected List<SysPropertyFilterRef> fdFilters = new ArrayList<SysPropertyFilterRef>();

	public List<SysPropertyFilterRef> getFdFilters() {
		return fdFilters;
	}

	public void setFdFilters(List<SysPropertyFilterRef> fdFilters) {
		this.fdFilters = fdFilters;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
