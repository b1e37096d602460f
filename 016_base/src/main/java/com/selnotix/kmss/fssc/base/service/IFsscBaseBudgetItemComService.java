package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;

import java.util.List;

/**
 * 预算项目（公司）服务类接口
 * */
public interface IFsscBaseBudgetItemComService extends
		IFsscBaseBusinessService {

	/**
	 * 明细预算项目
	 * */
	public List<FsscBaseBudgetItemCom> findByDocParent(
			FsscBaseBudgetItemCom docParent) throws Exception;

	/**
	 * 适用公司查询
	 * */
	public List<FsscBaseBudgetItemCom> findByFdCompany(FsscBaseCompany company)
			throws Exception;
}
