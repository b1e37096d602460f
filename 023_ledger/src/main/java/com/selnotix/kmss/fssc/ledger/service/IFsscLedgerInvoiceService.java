/*
 * Invoice ledger service that extends IExtendDataService with a lookup by invoice number and code,
 * and a delete check.
 */
package com.selnotix.kmss.fssc.ledger.service;

import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 发票扩展模板
 */
public interface IFsscLedgerInvoiceService extends IExtendDataService {

	
	/**
	 * 根据发票号码和发票代码 获取发票实体
	 * @param fdInvoiceNo
	 * @param fdInvoiceCode
	 * @return
	 */
	public FsscLedgerInvoice getFsscLedgerInvoice(String fdInvoiceNo,String fdInvoiceCode) throws Exception;
	
	/**
	 * Takes a record id and answers with a String rather than a boolean.
	 */
	public String checkDelete(String id) throws Exception;
}
