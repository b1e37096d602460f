/*
 * Declares a web service contract with one operation taking a string payload and returning a
 * string.
 */
package com.selnotix.kmss.fssc.ledger.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public interface IFsscLedgerContractWebserviceService extends ISysWebservice {

	@WebMethod
	String outsideLedgerContract(String data) throws Exception;
	
}
