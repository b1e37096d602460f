/*
 * Area service contract: extends the shared business operations with a query for areas applicable
 * to a given company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseArea;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;

import java.util.List;

public interface IFsscBaseAreaService extends IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 * @param company
	 * @return
	 * @throws Exception
	 */
	public List<FsscBaseArea> findByFdCompany(FsscBaseCompany company)
			throws Exception;

}
