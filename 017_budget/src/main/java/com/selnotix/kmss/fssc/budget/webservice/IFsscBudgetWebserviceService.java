/*
 * Declares a JAX-WS web service contract whose budget operations each take one JSON string and
 * return a string.
 */
package com.selnotix.kmss.fssc.budget.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

@WebService
public interface IFsscBudgetWebserviceService extends ISysWebservice{
	
	public String matchBudget(String jsonData);
	
	public String addBudgetExecute(String jsonData);
	
	public String deleteBudgetExecue(String jsonData);

	public String updateBudgetExecue(String jsonData);
	
	public String matchBudgetExecue(String jsonData);

	public String addBudgetData(String jsonData);
}
