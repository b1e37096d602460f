package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;

import java.util.List;

/**
 * 费用预算项目（老）
 * */
public interface IFsscBaseBudgetItemService extends IFsscBaseBusinessService {

	/**
	 * 明细预算项目
	 * */
	public List<FsscBaseBudgetItem> findByDocParent(FsscBaseBudgetItem docParent)
			throws Exception;

	/**
	 * 适用公司查询
	 * 
	 */
	public List<FsscBaseBudgetItem> findByFdCompanyList(FsscBaseCompany company)
			throws Exception;

	/**
	 * @Description:项目职位限新增
	 * @param id
	 * @param name
	 */
	public void addByPost(String id, String name) throws Exception;

}
