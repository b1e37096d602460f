package com.selnotix.kmss.fssc.budgeting.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IFsscBudgetingApprovalLogService extends IBaseService {
}
