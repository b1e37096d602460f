/*
 * Declares two calls: reading a contract's clauses as JSON, and updating them by contract id with
 * a Double amount.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONArray;

public interface IFsscCommonLedgerContractClauseService {
	
	public JSONArray getLedgerContractClause(String contractId) throws Exception;
	
	public void updateLedgerContractClause(String contractId,Double amount) throws Exception;

}
