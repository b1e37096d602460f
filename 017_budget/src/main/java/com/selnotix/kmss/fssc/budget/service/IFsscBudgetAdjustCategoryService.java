/*
 * Service contract for budget adjust categories, adding to the extended data service a lookup of a
 * parent's child categories.
 */
package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustCategory;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IFsscBudgetAdjustCategoryService extends IExtendDataService {

	List<FsscBudgetAdjustCategory> findByFdParent(FsscBudgetAdjustCategory fdParent) throws Exception;
	
}
