package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemBudget;

import java.util.List;

/**
 * 费用类型与预算科目对照
 */
public interface IFsscBaseItemBudgetService extends IFsscBaseBusinessService {

	/**
	 * 所属公司查询
	 */
	List<FsscBaseItemBudget> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;

	/**
	 * 预算方案查询
	 */
	List<FsscBaseItemBudget> findByFdCategory(FsscBaseBudgetScheme fdCategory) throws Exception;

	/**
	 * 费用类型查询
	 */
	List<FsscBaseItemBudget> findByFdItems(FsscBaseExpenseItem fdItems) throws Exception;
}
