/*
 * Web service contract for adding and updating modeling app model records from parameter forms,
 * each call returning a string.
 */
package com.selnotix.kmss.sys.modeling.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

@WebService
public interface IModelingAppModelWSService extends ISysWebservice {

    public String addModel(ModelingAppModelParameterAddForm form)
            throws Exception;

    public String updateModel(ModelingAppModelParameterForm form)
            throws Exception;

}
