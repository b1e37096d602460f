/*
 * Serves two requests on the links between a simulation plan and its examples: deleting links and
 * listing a plan's examples. Each handler builds a JSON object whose type flag starts true and
 * turns false if the service throws. It adds data only when the needed parameters are non-empty,
 * stores the object as the lui-source request attribute and forwards to lui-source for rendering.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IListToJSONArray;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.ListToJSONArrayImp;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmSimulationPlanExampleAction extends ExtendAction {

	// 模拟计划范例服务
	protected ILbpmSimulationPlanExampleService iLbpmSimulationPlanExampleService;

	/**
	 * Narrows the return type to the plan-example service interface, so handlers call its methods
	 * without casting.
	 */
	@Override
	protected ILbpmSimulationPlanExampleService getServiceImp(
			HttpServletRequest request) {
		if (iLbpmSimulationPlanExampleService == null) {
			iLbpmSimulationPlanExampleService = (ILbpmSimulationPlanExampleService) getBean(
					"lbpmSimulationPlanExampleService");
		}
		return iLbpmSimulationPlanExampleService;
	}

	public ActionForward deleteRelationByPlanIdAndExampleId(
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		result.put("type", true);
		try {
			String planId = request.getParameter("planId");
			String exampleIds = request.getParameter("exampleIds");
			// Both parameters must be non-empty; otherwise type stays true and no data key is
			// written. exampleIds is semicolon-separated, so e1;e2 becomes the two ids e1 and e2.
			if (StringUtil.isNotNull(planId) && StringUtil
					.isNotNull(exampleIds)) {
				result.put("data", getServiceImp(request).deleteRelation(planId,
						exampleIds.split(";")));
			}
		} catch (Exception e) {
			// A failure reaches the caller only as type false, with no data key added.
			result.put("type", false);
			messages.addError(e);
		}
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	public ActionForward findRelationByPlanId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		result.put("type", true);
		try {
			String planId = request.getParameter("planId");
			if (StringUtil.isNotNull(planId)) {
				List<LbpmSimulationExample> list = getServiceImp(request).
						getExampleByPlanId(planId);
				// The example list is turned into a JSONArray under data; a missing planId leaves
				// data out while type stays true.
				IListToJSONArray listToJSONArray = new ListToJSONArrayImp();
				JSONArray jsonArray = listToJSONArray.convertListToJSONArray(list);
				result.put("data", jsonArray);
			}
		} catch (Exception e) {
			result.put("type", false);
			messages.addError(e);
		}
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
