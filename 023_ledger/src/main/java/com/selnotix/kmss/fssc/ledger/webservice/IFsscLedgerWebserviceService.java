/*
 * Declares a web service contract for material stock operations, each taking one string payload
 * and returning a string.
 */
package com.selnotix.kmss.fssc.ledger.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

@WebService
public interface IFsscLedgerWebserviceService extends ISysWebservice {

	String matchMaterialStock(String data);

	String addMaterialStock(String data);

	String deleteMaterialStock(String data);

	String updateMaterialStock(String data);

	String getMaterialStock(String data);
	
}
