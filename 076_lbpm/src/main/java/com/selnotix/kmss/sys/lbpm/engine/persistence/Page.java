package com.selnotix.kmss.sys.lbpm.engine.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a query result. Page numbers start at 1. The total is counted from the query
 * itself unless a custom count HQL is given.
 */
public class Page {

	private int pageNo = 1;

	private int pageSize = 15;

	private boolean autoCount = true;

	private String customCountHql;

	private long totalCount = -1;

	private List<?> result = new ArrayList<Object>();

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo < 1 ? 1 : pageNo;
		this.pageSize = pageSize < 1 ? 1 : pageSize;
	}

	/** 第一条记录的位置，从1开始 */
	public int getFirst() {
		return (pageNo - 1) * pageSize + 1;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public boolean isAutoCount() {
		return autoCount;
	}

	public String getCustomCountHql() {
		return customCountHql;
	}

	/** 使用自定义的count语句（参数与查询语句相同），不再自动计算 */
	public void setCustomCountHql(String customCountHql) {
		this.customCountHql = customCountHql;
		this.autoCount = customCountHql == null;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public List<?> getResult() {
		return result;
	}

	public void setResult(List<?> result) {
		this.result = result;
	}
}
