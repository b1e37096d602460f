/*
 * Declares contract ledger operations: paging, amount updates, a lookup of unpaid money, and
 * lookups of a contract or its name by code.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.sunbor.web.tag.Page;

import net.sf.json.JSONObject;

public interface IFsscCommonLedgerContractService {
	
	public void getLedgerContractPage(Page page, JSONObject json) throws Exception;
	
	public void updateLedgerContract(String contractId,Double amount) throws Exception;
	
	public void updateContract(String contractId,Double amount) throws Exception;
	
	/**
	 * Overload that takes all of its inputs in one JSONObject instead of an id and a Double
	 * amount.
	 */
	public void updateLedgerContract(JSONObject json) throws Exception;
	
	public JSONObject  getNopayMoney(JSONObject json) throws Exception;
	
	public String getFdContracNameByCode(String contractCode) throws Exception;
	

	public com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract findContractByCode(String fdContractCode) throws Exception;
}
