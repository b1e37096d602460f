/*
 * Binds BaseAction's generic request handling to the contract service: getServiceImp fetches the
 * fsscLedgerContractService bean on its first call and returns the cached one after that.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractService;

import javax.servlet.http.HttpServletRequest;

public class FsscLedgerContractDataAction extends BaseAction {
	private IFsscLedgerContractService fsscLedgerContractService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLedgerContractService == null) {
			fsscLedgerContractService = (IFsscLedgerContractService) getBean("fsscLedgerContractService");
		}
		return fsscLedgerContractService;
	}
}
