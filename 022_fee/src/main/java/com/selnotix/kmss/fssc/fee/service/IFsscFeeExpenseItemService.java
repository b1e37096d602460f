/*
 * Declares three lookups of fee expense-item records, keyed by a template, a company or one base
 * expense item, on top of the shared base business service contract.
 */
package com.selnotix.kmss.fssc.fee.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBusinessService;
import com.selnotix.kmss.fssc.fee.model.FsscFeeExpenseItem;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;

import java.util.List;

public interface IFsscFeeExpenseItemService extends IFsscBaseBusinessService {

	/**
	 * Lists the fee expense-item records for the given template; callers must handle the checked
	 * Exception it declares.
	 */
	public List<FsscFeeExpenseItem> findByFdTemplate(
			FsscFeeTemplate fsscFeeTemplate) throws Exception;

	/**
	 * 查询该模板下所有包含可以单据关联的公司的费用类型业务维度
	 * 
	 * @param baseCompany
	 * @return
	 */
	public List<FsscFeeExpenseItem> findByFdCompany(
			FsscBaseCompany baseCompany) throws Exception;

	/**
	 * 将费用申请单选择的费用类型 关联到该台账维度中
	 * 
	 * @param fsscBaseExpenseItems
	 * @return
	 */
	public List<FsscFeeExpenseItem> findByFdItemList(
			FsscBaseExpenseItem fsscBaseExpenseItems) throws Exception;

}
