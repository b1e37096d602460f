/*
 * Service contract for budget detail records, adding nothing to the extended data service.
 */
package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscBudgetDetailService extends IExtendDataService {
	
}
