/*
 * Mutable bean describing one list-page filter entry: its option list, a JavaScript snippet for a
 * selection dialog, flags for the kind of input to render, and type and model name strings. Filter
 * implementations fill it in, and everything else reads it through the accessors.
 */
package com.selnotix.kmss.sys.property.filter;

import java.util.ArrayList;
import java.util.List;

/**
* 描述：列表页筛选项    
* 
*
*/
public class FilterItem {
	/**
	 * Starts as an empty list so addOption works right away; after setOptions(null), as the dept
	 * filter does, addOption would throw a NullPointerException.
	 */
	List<FilterOption> options = new ArrayList();

	public List<FilterOption> getOptions() {
		return options;
	}

	public void setOptions(List<FilterOption> options) {
		this.options = options;
	}

	public void addOption(FilterOption filterOption) {
		this.options.add(filterOption);
	}

	String dialogJsOption = null;

	public String getDialogJsOption() {
		return dialogJsOption;
	}

	public void setDialogJsOption(String dialogJsOption) {
		this.dialogJsOption = dialogJsOption;
	}

	/**
	 * Each flag defaults to false. They are boxed, so a setter can also store null, which callers
	 * unboxing the value would then have to handle.
	 */
	Boolean isDialog = false;
	Boolean isText = false;
	Boolean isRange = false;
	Boolean isTree = false;
	Boolean isOrg = false;
	Boolean isCalendar = false;

	String other = "";

	public Boolean getIsText() {
		return isText;
	}

	public void setIsText(Boolean isText) {
		this.isText = isText;
	}

	public Boolean getIsRange() {
		return isRange;
	}

	public void setIsRange(Boolean isRange) {
		this.isRange = isRange;
	}

	public Boolean getIsTree() {
		return isTree;
	}

	public void setIsTree(Boolean isTree) {
		this.isTree = isTree;
	}

	public Boolean getIsOrg() {
		return isOrg;
	}

	public void setIsOrg(Boolean isOrg) {
		this.isOrg = isOrg;
	}

	public Boolean getIsCalendar() {
		return isCalendar;
	}

	public void setIsCalendar(Boolean isCalendar) {
		this.isCalendar = isCalendar;
	}

	public Boolean getIsDialog() {
		return isDialog;
	}

	public void setIsDialog(Boolean isDialog) {
		this.isDialog = isDialog;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * These two public fields also have getters and setters; both start as null.
	 */
	public String type;

	public String modelName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

}
