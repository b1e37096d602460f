/*
 * Marker service for cashier rule details, adding nothing to the extend-data service.
 */
package com.selnotix.kmss.fssc.cashier.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscCashierRuleDetailService extends IExtendDataService{

}
