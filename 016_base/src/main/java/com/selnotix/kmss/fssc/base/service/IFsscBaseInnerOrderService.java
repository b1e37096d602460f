/*
 * Inner order service contract: adds to the shared business operations a query for orders of a
 * given company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseInnerOrder;

import java.util.List;

public interface IFsscBaseInnerOrderService extends IFsscBaseBusinessService {

	/**
	 * 所属公司查询
	 */
	public List<FsscBaseInnerOrder> findByFdCompany(FsscBaseCompany company)
			throws Exception;
}
