package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewtabService;

import javax.servlet.http.HttpServletRequest;

/**
 * Data action whose service is the view tab bean, found by name on first use and cached. The
 * return type is widened to IBaseService.
 */
public class ModelingAppViewtabDataAction  extends BaseAction {
	private IModelingAppViewtabService modelingAppViewtabService;
	
	/**
	 * Later calls return the cached bean without another lookup.
	 */
	public IBaseService getServiceImp(HttpServletRequest request) {
		if(modelingAppViewtabService == null){
			modelingAppViewtabService =(IModelingAppViewtabService)getBean("modelingAppViewtabService");
		}
		return modelingAppViewtabService;
	}


}
