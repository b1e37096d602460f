/*
 * Declares no methods beyond those inherited from IBaseService.
 */
package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IFsscBudgetMainService extends IBaseService {
}
