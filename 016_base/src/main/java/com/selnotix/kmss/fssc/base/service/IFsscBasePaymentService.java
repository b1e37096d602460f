package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 请款
 */
public interface IFsscBasePaymentService extends IExtendDataService {

}
