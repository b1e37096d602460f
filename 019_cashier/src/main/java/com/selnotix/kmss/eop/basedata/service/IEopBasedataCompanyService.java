package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;

import java.util.List;

/**
 * 基础数据：公司
 */
public interface IEopBasedataCompanyService extends IBaseService {

	/**
	 * 按编码查找启用的公司，没有时为null
	 */
	EopBasedataCompany getEopBasedataCompanyByCode(String fdCompanyCode) throws Exception;

	/**
	 * 人员所在组织对应的启用公司
	 */
	List<EopBasedataCompany> findCompanyByUserId(String fdPersonId) throws Exception;
}
