package com.selnotix.kmss.sys.lbpmext.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

import net.sf.json.JSONArray;

@WebService
public interface IModelRestInfoService extends ISysWebservice {

	/**
	 * Lists each model from the flow definitions with its table and subject column.
	 */
	public JSONArray getModelInfo(ModelInfoParam modelInfoParam)
			throws Exception;

}
