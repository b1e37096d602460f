package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 请款明细
 */
public interface IFsscBasePaymentDetailService extends IExtendDataService {

}
