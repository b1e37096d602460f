package com.selnotix.kmss.fssc.budgeting.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 预算编制审批日志
 */
public interface IFsscBudgetingApprovalLogService extends IBaseService {
}
