/*
 * Cost type service adding one query to the shared business operations: cost types for a given
 * company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostType;

import java.util.List;

/**
 * 成本类型
 */

public interface IFsscBaseCostTypeService extends IFsscBaseBusinessService {

	public List<FsscBaseCostType> findByFdCompany(FsscBaseCompany company)
			throws Exception;
}
