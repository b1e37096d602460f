package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 预算调剂明细业务接口
 */
public interface IFsscBudgetAdjustDetailService extends IExtendDataService {
	
}
