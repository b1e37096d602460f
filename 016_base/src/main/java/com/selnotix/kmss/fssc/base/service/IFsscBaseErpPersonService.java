/*
 * ERP person service contract: on top of shared business operations, lists records by company and
 * fetches the one for a given person id.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseErpPerson;

import java.util.List;

public interface IFsscBaseErpPersonService extends IFsscBaseBusinessService {

	/**
	 * 通过公司查询列表
	 * */
	public List<FsscBaseErpPerson> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * @Description:通过人员id获取人员对象
	 * @param personId
	 * @return
	 */
	public FsscBaseErpPerson getFsscBaseErpPersonByFdPersonId(String personId) throws Exception;
}
