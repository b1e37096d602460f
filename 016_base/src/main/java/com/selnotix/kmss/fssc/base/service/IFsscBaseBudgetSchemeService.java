package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;

/**
 * 预算方案 服务类
 */
public interface IFsscBaseBudgetSchemeService extends
		IFsscBaseBusinessService {

	/**
	 * 根据编号查询实体对象，唯一
	 */
	public FsscBaseBudgetScheme findBudgetSchemeByCode(String code)
			throws Exception;
}
