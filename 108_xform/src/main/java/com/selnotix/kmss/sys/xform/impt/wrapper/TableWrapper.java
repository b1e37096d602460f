/*
 * Holds one table's rows together with its name, label and detail-table flag. getMaxColNum asks
 * each TrWrapper for its column count and keeps the largest. A TrWrapper with no cells reports 4,
 * and the result never drops below that floor.
 */
package com.selnotix.kmss.sys.xform.impt.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格包装类结构
 */
public class TableWrapper {

	// tr子类TrWrapper集合
	private List<TrWrapper> trWrappers = new ArrayList<TrWrapper>();

        // 是否是明细表
	private boolean isDetailTable;

	// 表单名
	private String name;
	
	//标签内容
	private String label;
	

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<TrWrapper> getTrWrappers() {
		return trWrappers;
	}

	public void setTrWrappers(List<TrWrapper> trWrappers) {
		this.trWrappers = trWrappers;
	}

	public boolean isDetailTable() {
		return isDetailTable;
	}

	public void setDetailTable(boolean isDetailTable) {
		this.isDetailTable = isDetailTable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
    
    /**
     * 获取当前类表格最大列数
     * @return
     */
    public int getMaxColNum() {
    	
    	// The starting value of 4 is a floor: rows that are 3 and 6 columns wide give 6, while
    	// rows that are all 2 wide still give 4.
    	int maxColNum = 4;
    	
    	for(TrWrapper trWrapper : trWrappers) {
    		Integer colNum = trWrapper.getColNum();
    		
    		if(colNum>maxColNum) {
    			maxColNum = colNum;
    		}
    	}
    	
    	return maxColNum;
    }
}
