/*
 * Stock ledger service declaring reads over material stock entries. It returns a raw Map built
 * from a list of stock records, counts keyed by String, a money summary and match results as
 * json-lib objects, and a list of Strings.
 */
package com.selnotix.kmss.fssc.ledger.service;

import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 物资库存台账
 */
public interface IFsscLedgerMaterialStockService extends IExtendDataService {

    Map getStockData(List<FsscLedgerMaterialStock> ledgerMaterialStocks)throws Exception;

    Map<String, Integer> getStockInfo(JSONObject matchParam) throws Exception;

    JSONObject getStockMoneyInfo(JSONObject matchParam) throws Exception;

	JSONArray matchMaterialStock(JSONObject jsonObject) throws Exception;
	public List<String> getHaveStock() throws Exception;
}
