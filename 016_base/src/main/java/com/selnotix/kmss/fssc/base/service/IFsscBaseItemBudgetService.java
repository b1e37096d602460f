package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IFsscBaseItemBudgetService extends IBaseService {
}
