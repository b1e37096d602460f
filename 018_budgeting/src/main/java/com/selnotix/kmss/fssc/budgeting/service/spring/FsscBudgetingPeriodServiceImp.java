package com.selnotix.kmss.fssc.budgeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.fssc.budgeting.service.IFsscBudgetingPeriodService;

/**
 * The budgeting periods, kept as records.
 */
public class FsscBudgetingPeriodServiceImp extends BaseServiceImp implements IFsscBudgetingPeriodService {
}
