/*
 * Adds two ledger queries to the extend-data service: a per-document JSON money summary and a
 * list-to-map conversion.
 */
package com.selnotix.kmss.fssc.fee.service;

import com.selnotix.kmss.fssc.fee.model.FsscFeeLedger;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface IFsscFeeLedgerService extends IExtendDataService {
	/**
	 * 根据单据查询台账金额
	 * 
	 * @param docId
	 * @return
	 */
	public JSONObject getLedgerMoney(String docId) throws Exception;

	
	
	/**
	 * Returns a string-keyed map of string-to-string maps built from the given ledger records.
	 */
	public Map<String,Map<String,String>> processListData(List<FsscFeeLedger> ledgerList) throws Exception;

}
