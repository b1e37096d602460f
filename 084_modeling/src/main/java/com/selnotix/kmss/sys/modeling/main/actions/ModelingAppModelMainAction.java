package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;

import javax.servlet.http.HttpServletRequest;

/**
 * The records of a form that runs with a flow (modelingAppModelMain.do): add, save, view,
 * edit, update, delete and deleteall of ExtendAction, through modelingAppModelMainOprService, which
 * runs the operations set for the form on add (type 1), update (4) and delete (5).
 */
public class ModelingAppModelMainAction extends ExtendAction {

	private IModelingAppModelMainService modelingAppModelMainService;

	@Override
	protected IModelingAppModelMainService getServiceImp(HttpServletRequest request) {
		if (modelingAppModelMainService == null) {
			modelingAppModelMainService = (IModelingAppModelMainService) getBean("modelingAppModelMainOprService");
		}
		return modelingAppModelMainService;
	}
}
