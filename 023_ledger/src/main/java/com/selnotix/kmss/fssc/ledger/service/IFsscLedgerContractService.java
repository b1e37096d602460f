/*
 * Declares the contract ledger service on top of IExtendDataService. It offers queries by supplier
 * and by currency, a template download, import from a form that yields FsscBaseImportMessage
 * entries, and an export written to the HTTP response. It also has string-keyed lookups of a
 * contract, a person, an organization element and a currency. Every method may throw a checked
 * Exception.
 */
package com.selnotix.kmss.fssc.ledger.service;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerContractForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * 合同台账 服务类
 */
public interface IFsscLedgerContractService extends IExtendDataService {


	/**
	 * Returns a list of contracts for the given supplier entity; the currency query below follows
	 * the same shape.
	 */
	public List<FsscLedgerContract> findByFdSupplier(FsscBaseSupplier fdSupplier) throws Exception ;
	
	public List<FsscLedgerContract> findByFdCurrency(FsscBaseCurrency fdCurrency) throws Exception ;
	
	/**
     * 下载模板
     * 
     * @param response
     * @throws Exception
     */
    public void downloadTemp(HttpServletResponse response) throws Exception;
    
    /**
     * 导入
     * @param mainForm
     * @throws Exception
     */
    public List<FsscBaseImportMessage> saveImport(FsscLedgerContractForm mainForm)
    		throws Exception;
    
    /**
     * 导出
     * @param response
     * @throws Exception
     */
    public void exportLedgerContract(HttpServletResponse response)
    		throws Exception;

	/**
	 * This and the three methods below each return a single entity for a string key, rather than a
	 * list like the queries above.
	 */
	public FsscLedgerContract findContractByCode(String fdContractCode) throws Exception ;
	public SysOrgPerson getPersonByCode(String fdJobNumber) throws Exception ;
	public SysOrgElement getElementByFdNo(String fdMemo) throws Exception;
	public FsscBaseCurrency findCurrencyBySign(String fdSign) throws Exception;
}
