package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;

import java.util.List;

/**
 * 公司
 */
public interface IFsscBaseCompanyService extends IFsscBaseBusinessService {
	/**
	 * 预算币种查询
	 * 
	 * @throws Exception
	 */
	public List<FsscBaseCompany> findByFdBudgetCurrency(FsscBaseCurrency currency)
			throws Exception;

	/**
	 * 记账币种查询
	 * 
	 * @throws Exception
	 */
	public List<FsscBaseCompany> findByFdAccountCurrency(FsscBaseCurrency currency)
			throws Exception;

	/**
	 * 所属集团查询
	 * 
	 * @param group
	 * 
	 * @throws Exception
	 */
	public List<FsscBaseCompany> findByFdGroup(FsscBaseCompanyGroup group)
			throws Exception;

	/**
	 * @Description:根据公司编号获取公司信息对象
	 */
	public FsscBaseCompany getFsscBaseCompanyByCode(String fdCompanyCode)
			throws Exception;

	/**
	 * @Description:根据用户ID查找公司
	 * @param personId
	 * @return
	 */
	public List<FsscBaseCompany> findCompanyByUserId(String personId) throws Exception;

}
