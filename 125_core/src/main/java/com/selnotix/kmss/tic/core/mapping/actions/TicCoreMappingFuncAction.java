/*
 * Web action for operator records that binds the generic handling of its base action to the
 * ticCoreMappingFuncService bean.
 */
package com.selnotix.kmss.tic.core.mapping.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.mapping.service.ITicCoreMappingFuncService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 算子 - 门面action
 */
public class TicCoreMappingFuncAction extends ExtendAction {

	protected ITicCoreMappingFuncService ticCoreMappingFuncService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up by bean name on the first request and cached for later calls.
		if (ticCoreMappingFuncService == null) {
			ticCoreMappingFuncService = (ITicCoreMappingFuncService) getBean(
					"ticCoreMappingFuncService");

		}
		return ticCoreMappingFuncService;
	}

	public ActionForward refresh(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Returns no forward, so the action itself selects no view.
		return null;
	}
}
