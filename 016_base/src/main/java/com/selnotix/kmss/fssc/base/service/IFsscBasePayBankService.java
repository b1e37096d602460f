/*
 * Pay bank service contract: shared business operations plus a list of pay banks applicable to a
 * company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBasePayBank;

import java.util.List;

public interface IFsscBasePayBankService extends IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 */
	public List<FsscBasePayBank> findByFdCompany(FsscBaseCompany company)
			throws Exception;
}
