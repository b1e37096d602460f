/*
 * Declares a single web method that receives supplier data as a JSON string and returns a string
 * reply.
 */
package com.selnotix.kmss.fssc.base.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public interface IFsscBaseSupplierWebserviceService extends ISysWebservice {

	@WebMethod
	public String outsideBaseSupplier(String jsonData) throws Exception;
}
