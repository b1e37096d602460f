/*
 * Expense item service contract. Beyond the shared business operations it declares four list
 * queries: child items of a parent, items for a company, and items tied to a given company budget
 * item or company accounting subject.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;

import java.util.List;

public interface IFsscBaseExpenseItemService extends IFsscBaseBusinessService {

	/**
	 * 明细报销项目查询
	 * */
	public List<FsscBaseExpenseItem> findByDocParent(
			FsscBaseExpenseItem docParent) throws Exception;

	/**
	 * 适用公司查询
	 * */
	public List<FsscBaseExpenseItem> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * 预算项目查询
	 * */
	public List<FsscBaseExpenseItem> findByFdBudgetItems(
			FsscBaseBudgetItemCom budgetItem) throws Exception;

	/**
	 * 会计科目查询
	 * */
	public List<FsscBaseExpenseItem> findByFdAccounts(
			FsscBaseAccountsCom accounts) throws Exception;

}
