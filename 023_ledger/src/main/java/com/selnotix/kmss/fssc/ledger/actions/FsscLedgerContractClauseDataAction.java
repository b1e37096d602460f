/*
 * Binds BaseAction's generic request handling to the contract clause service: getServiceImp
 * fetches the fsscLedgerContractClauseService bean on its first call and returns the cached one
 * after that.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractClauseService;

import javax.servlet.http.HttpServletRequest;

public class FsscLedgerContractClauseDataAction extends BaseAction {
	private IFsscLedgerContractClauseService fsscLedgerContractClauseService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLedgerContractClauseService == null) {
			fsscLedgerContractClauseService = (IFsscLedgerContractClauseService) getBean("fsscLedgerContractClauseService");
		}
		return fsscLedgerContractClauseService;
	}
}
