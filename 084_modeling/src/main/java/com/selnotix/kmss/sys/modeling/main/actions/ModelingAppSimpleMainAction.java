package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;

import javax.servlet.http.HttpServletRequest;

/**
 * The records of a form that runs without a flow (modelingAppSimpleMain.do): add, save, view,
 * edit, update, delete and deleteall of ExtendAction, through modelingAppSimpleMainOprService, which
 * runs the operations set for the form on add (type 1), update (4) and delete (5).
 */
public class ModelingAppSimpleMainAction extends ExtendAction {

	private IModelingAppSimpleMainService modelingAppSimpleMainService;

	@Override
	protected IModelingAppSimpleMainService getServiceImp(HttpServletRequest request) {
		if (modelingAppSimpleMainService == null) {
			modelingAppSimpleMainService = (IModelingAppSimpleMainService) getBean("modelingAppSimpleMainOprService");
		}
		return modelingAppSimpleMainService;
	}
}
