package com.selnotix.kmss.sys.xform.impt.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格行包装类
 */
public class TrWrapper {
	// 所属的TableWrapper
	private TableWrapper owner;
	// 子类TdWrapper集合
	private List<TdWrapper> tdWrappers = new ArrayList<TdWrapper>();

	public TableWrapper getOwner() {
		return owner;
	}

	public void setOwner(TableWrapper owner) {
		this.owner = owner;
	}

	public List<TdWrapper> getTdWrappers() {
		return tdWrappers;
	}

	public void setTdWrappers(List<TdWrapper> tdWrappers) {
		this.tdWrappers = tdWrappers;
	}

	public Integer getColNum() {

		// Each pass adds the span of one TdWrapper, so the result is the row's total width, e.g. start
		// 1 and end 3 give 3. With no TdWrappers it is 4.
		int colNum = tdWrappers.isEmpty() ? 4 : 0;
		for (TdWrapper tdWrapper : tdWrappers) {

			Integer colStartIndex = tdWrapper.getColStartIndex();
			Integer colEndIndex = tdWrapper.getColEndIndex();
			colNum += colEndIndex - colStartIndex + 1;

		}
		return colNum;

	}

}
