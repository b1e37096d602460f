package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewopersService;

import javax.servlet.http.HttpServletRequest;

/**
 * Data action whose service is the view operations bean, found by name. The bean is fetched on
 * first use through getServiceImp and then reused from the field.
 */
public class ModelingAppViewopersDataAction  extends BaseAction {
	private IModelingAppViewopersService modelingAppViewopersService;
	/**
	 * The cast assumes the bean named modelingAppViewopersService implements
	 * IModelingAppViewopersService.
	 */
	public IModelingAppViewopersService getServiceImp(HttpServletRequest request) {
		if(modelingAppViewopersService == null){
			modelingAppViewopersService =(IModelingAppViewopersService)getBean("modelingAppViewopersService");
		}
		return modelingAppViewopersService;
	}
}
