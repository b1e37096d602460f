/*
 * Wraps one table cell: its owning row, its control and label wrappers, a JSON style object, and
 * position data. Start indices are parsed from comma-separated index strings, keeping only the
 * first number. End indices are not read from their fields but computed from the start index and
 * the span strings. TrWrapper.getColNum uses these start and end values to total a row's width.
 */
package com.selnotix.kmss.sys.xform.impt.wrapper;

import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 表格中列包装类
 */
public class TdWrapper {
	// 所属的TrWrapper
	private TrWrapper owner;
	// TdWrapper下的ControlWrapper集合
	private List<ControlWrapper> controlWrappers = new ArrayList<ControlWrapper>();
	/**
	 * Only this list, not controlWrappers, decides isContainLabel, getCanApplyControlWrapper and
	 * getLabel.
	 */
	private List<ControlWrapper> labelWrappers = new ArrayList<ControlWrapper>();

	// 是否是包含标签
	public boolean isContainLabel() {

		if (labelWrappers.size() > 0) {
			return true;
		}

		return false;
	}

	// 获取展示的控件
	public ControlWrapper getCanApplyControlWrapper() {

		// Returns the first label wrapper, or null when the cell has no labels.
		if (isContainLabel()) {
			return labelWrappers.get(0);
		}

		return null;
	}

	public List<ControlWrapper> getControlWrappers() {
		return controlWrappers;
	}

	public List<ControlWrapper> getLabelWrappers() {
		return labelWrappers;
	}

	private JSONObject styleObj = new JSONObject();

	public JSONObject getStyleObj() {
		return styleObj;
	}

	public void setStyleObj(JSONObject styleObj) {
		this.styleObj = styleObj;
	}

	public TrWrapper getOwner() {
		return owner;
	}

	public void setOwner(TrWrapper owner) {
		this.owner = owner;
	}


	private String name;
	
	// 标签
	private String label;
	// 值
	private String value;

	//值控件的开始单元格序号
	private Integer colStartIndex;
	//值控件的最后单元格序号
	private Integer colEndIndex;
	//值控件的最后行序号
	private Integer rowEndIndex;
	//值控件的第一个行序号
	private Integer rowStartIndex;
	
 

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	// 取第一个标签控件的文本
	public String getLabel() {
		// The label field set by setLabel is never read here; the text comes from the first label
		// wrapper, or is "" when there are none.
		if(ArrayUtil.isEmpty(this.labelWrappers)) {
			return "";
		}
		 ControlWrapper controlWrapper = this.labelWrappers.get(0);
		 return controlWrapper.getText() ;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	

	public Integer getColStartIndex() {
		return colStartIndex;
	}

	// 取逗号分隔序号中的第一个
	public void setColStartIndex(String colIndex) {
		// For example, "3,4,5" stores 3. Null or empty input leaves the previous value, and a
		// non-numeric first part throws NumberFormatException.
		if (StringUtil.isNotNull(colIndex)) {
			String colStartIndex = colIndex.split(",")[0];
			int parseInt = Integer.parseInt(colStartIndex);
			this.colStartIndex = parseInt;
		}
	}

	public Integer getColEndIndex() {
		// For example, start 3 with colSpan "2" gives 4, and without colSpan the end equals the
		// start. This needs setColStartIndex first, because unboxing a null start throws.
		if (StringUtil.isNotNull(colSpan)) {
			int parseInt = Integer.parseInt(colSpan);
			return colStartIndex + parseInt - 1;
		}
		return colStartIndex;
	}

	public void setColEndIndex(Integer colEndIndex) {
		this.colEndIndex = colEndIndex;
	}

	public Integer getRowEndIndex() {
		// For example, start 5 with rowSpan "3" gives 7, and without rowSpan the end equals the
		// start. A null start throws when unboxed.
		if(StringUtil.isNotNull(rowSpan) ) {
			int parseInt = Integer.parseInt(rowSpan);
			return rowStartIndex + parseInt - 1;
		}
		return rowStartIndex;
	}

	public void setRowEndIndex(Integer rowEndIndex) {
		this.rowEndIndex = rowEndIndex;
	}

	public Integer getRowStartIndex() {
		return rowStartIndex;
	}

	// 取逗号分隔序号中的第一个
	public void setRowStartIndex(String rowIndex) {
		// Keeps only the first index of a list such as "2,3"; null or empty input changes nothing.
		if (StringUtil.isNotNull(rowIndex)) {

			String rowStartIndex = rowIndex.split(",")[0];
			int parseInt = Integer.parseInt(rowStartIndex);
			this.rowStartIndex = parseInt;
		}
	}

	private String colSpan;
	
	public String getColSpan() {
		return colSpan;
	}

	public void setColSpan(String colSpan) {
		this.colSpan = colSpan;
	}

	public String getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(String rowSpan) {
		this.rowSpan = rowSpan;
	}

	private String rowSpan;

	
}
