/*
 * Web service contract returning a JSON array that describes models. The JsonTextAdapter
 * annotation on the method governs how the JSONArray result is marshalled.
 */
package com.selnotix.kmss.sys.lbpmext.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;
import com.selnotix.kmss.sys.webservice2.util.JsonTextAdapter;

import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.sf.json.JSONArray;

@WebService
public interface IModelRestInfoService extends ISysWebservice {

	@XmlJavaTypeAdapter(JsonTextAdapter.class)
	public JSONArray getModelInfo(ModelInfoParam modelInfoParam)
			throws Exception;

}
