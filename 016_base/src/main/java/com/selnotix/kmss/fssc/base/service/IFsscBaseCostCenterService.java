package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostType;

import java.util.List;

/**
 * 成本中心
 */
public interface IFsscBaseCostCenterService extends IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 * */
	public List<FsscBaseCostCenter> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * 成本类型查询
	 */
	public List<FsscBaseCostCenter> findByFdType(FsscBaseCostType costType)
			throws Exception;

	/**
	 * 明细成本中心
	 */
	public List<FsscBaseCostCenter> findByDocParent(
			FsscBaseCostCenter docParent) throws Exception;

	/**
	 * 通过编码获取成本中心
	 * @param code
	 * @param fdCompanyId
	 * @return
	 * @throws Exception
	 */
    public FsscBaseCostCenter getFsscBaseCostCenterByCode(String code, String fdCompanyId) throws Exception;

	/**
	 * @Description:根据用户ID和公司，查找调拨人的负责成本中心
	 * @param userId
	 * @param companyId
	 * @return
	 */
	public FsscBaseCostCenter findCostCenterByUserId(String userId, String companyId) throws Exception;
}
