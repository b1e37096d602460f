/*
 * Binds BaseAction's generic request handling to the ledger detail service: getServiceImp fetches
 * the fsscLedgerDetailService bean on its first call and returns the cached one after that.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerDetailService;

import javax.servlet.http.HttpServletRequest;

public class FsscLedgerDetailDataAction extends BaseAction {
	private IFsscLedgerDetailService fsscLedgerDetailService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
        if (fsscLedgerDetailService == null) {
            fsscLedgerDetailService = (IFsscLedgerDetailService) getBean(
                    "fsscLedgerDetailService");
        }
        return fsscLedgerDetailService;
	}
}
