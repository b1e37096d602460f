package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseStandardScheme;

import java.util.List;

/**
 * 报销标准方案服务类
 */
public interface IFsscBaseStandardSchemeService extends
		IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 */
	public List<FsscBaseStandardScheme> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * 适用费用类别查询
	 */
	public List<FsscBaseStandardScheme> findByFdItems(FsscBaseExpenseItem item)
			throws Exception;
}
