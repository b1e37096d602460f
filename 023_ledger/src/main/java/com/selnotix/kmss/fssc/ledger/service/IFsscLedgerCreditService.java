/*
 * Exposes only the operations inherited from IExtendDataService.
 */
package com.selnotix.kmss.fssc.ledger.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscLedgerCreditService extends IExtendDataService {

}
