package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 借款支付预警 接口
 * 
 */
public interface IFsscLoanPayWarnService extends IExtendDataService {
}
