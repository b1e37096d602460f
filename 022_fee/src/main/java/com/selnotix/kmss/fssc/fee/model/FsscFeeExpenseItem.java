/*
 * Holds one expense-item setting of a fee template: the company it applies to, a budget flag, and
 * the base expense items it covers. Every member is a plain getter or setter, and the class names
 * no form class for conversion.
 */
package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import java.util.ArrayList;
import java.util.List;

/**
 * FsscFeeExpenseItem
 */
public class FsscFeeExpenseItem extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	private Boolean fdIsNeedBudget;

	/**
	 * Starts as an empty ArrayList, so a new instance can take items without a null check. The
	 * setter replaces the list object itself and can set it to null.
	 */
	private List<FsscBaseExpenseItem> fdItemList = new ArrayList<FsscBaseExpenseItem>();

	private FsscFeeTemplate fdTemplate;

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public Boolean getFdIsNeedBudget() {
		return fdIsNeedBudget;
	}

	public void setFdIsNeedBudget(Boolean fdIsNeedBudget) {
		this.fdIsNeedBudget = fdIsNeedBudget;
	}

	public List<FsscBaseExpenseItem> getFdItemList() {
		return fdItemList;
	}

	public void setFdItemList(List<FsscBaseExpenseItem> fdItemList) {
		this.fdItemList = fdItemList;
	}

	public FsscFeeTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(FsscFeeTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
