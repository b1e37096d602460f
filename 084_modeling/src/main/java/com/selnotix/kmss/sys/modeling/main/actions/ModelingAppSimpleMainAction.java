package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;

import javax.servlet.http.HttpServletRequest;

/**
 * The records of a form that runs without a flow (modelingAppSimpleMain.do): add, save, view,
 * edit, update, delete and deleteall of ExtendAction, through modelingAppSimpleMainService.
 */
public class ModelingAppSimpleMainAction extends ExtendAction {

	private IModelingAppSimpleMainService modelingAppSimpleMainService;

	@Override
	protected IModelingAppSimpleMainService getServiceImp(HttpServletRequest request) {
		if (modelingAppSimpleMainService == null) {
			modelingAppSimpleMainService = (IModelingAppSimpleMainService) getBean("modelingAppSimpleMainService");
		}
		return modelingAppSimpleMainService;
	}
}
