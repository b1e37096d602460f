/*
 * Payment method service contract built on the shared business operations. Queries come in two
 * styles: by entity (company, payable account) and by company id string, with the id-based ones
 * returning the company's methods as a list, a map, a count, or the unavailable subset.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBasePayWay;

import java.util.List;
import java.util.Map;

/**
 * 支付方式
 * */
public interface IFsscBasePayWayService extends IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 * */
	public List<FsscBasePayWay> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * 应付账款科目查询
	 * */
	public List<FsscBasePayWay> findByFdAccount(FsscBaseAccountsCom account)
			throws Exception;

	/**
	 * Returns a single record, the default for the given company, where the other company queries
	 * return lists or counts.
	 */
	public FsscBasePayWay getDefaultPayWay(FsscBaseCompany fdCompany)
			throws Exception;
	
	/**
	 * @Description:查询公司下支付方式
	 * @param fdCompanyId
	 */
	public List<FsscBasePayWay> getFsscBasePayWays(String fdCompanyId) throws Exception;
	
	/**
	 * @Description:查询公司下支付方式
	 * @param fdCompanyId
	 * @return currencyId#currencyName-fdAccountId#fdAccountName
	 */
	public Map<String, Object> getFsscBasePayWayMaps(String fdCompanyId)
			throws Exception;

	/**
	 * @Description:查询公司下支付方式数量
	 * @param fdCompanyId
	 * @return
	 * @throws Exception
	 */
	public Integer getFsscBasePayWaysCount(String fdCompanyId) throws Exception;
	
	/**
	 * @Description:获得该公司下不可用的支付方式
	 * @param companyId
	 * @return
	 * @throws Exception
	 */
	public List<FsscBasePayWay> getFsscNoAvailablePayWays(String companyId)
			throws Exception;
}
