/*
 * Service contract for item-account records. Its list queries find records by applicable company,
 * by expense item, or by the company accounting subject set as amortization or accrual subject.
 * Two code lookups return company accounting subjects rather than these records: one general, one
 * for accrual subjects; the shared business operations are inherited.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemAccount;

import java.util.List;

public interface IFsscBaseItemAccountService extends IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 * */
	public List<FsscBaseItemAccount> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * 费用类别查询
	 * */
	public List<FsscBaseItemAccount> findByFdExpenseItem(
			FsscBaseExpenseItem expenseItem) throws Exception;

	/**
	 * 摊销科目查询
	 * */
	public List<FsscBaseItemAccount> findByFdAmortize(FsscBaseAccountsCom accounts)throws Exception;

	/**
	 * 计提科目查询
	 * */
	public List<FsscBaseItemAccount> findByFdAccruals(FsscBaseAccountsCom accounts)throws Exception;

	/**
	 * @Description:根据编号获取科目信息对象
	 * @param code
	 * @return
	 */
	public FsscBaseAccountsCom getFsscBaseAccountsCom(String code) throws Exception;

	/**
	 * @Description:根据编号获取计提科目信息
	 * @param code
	 * @return
	 */
	public FsscBaseAccountsCom getFsscAccrualsAccounts(String code) throws Exception;

}
