/*
 * Serves audit note type lookups as JSON and adjusts the list-page query for audit note types.
 * Each lookup handler takes the service, runs one query, writes the JSON text as UTF-8 directly to
 * the response writer, then flushes and closes it. The handlers return nothing, so no forward
 * follows. The list query is left to the superclass first and is then extended with request-driven
 * conditions for LbpmAuditNoteType.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteType;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteTypeService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmAuditNoteTypeAction extends ExtendAction {

	protected ILbpmAuditNoteTypeService lbpmAuditNoteTypeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmAuditNoteTypeService == null) {
			// The bean is looked up on the first call and reused afterwards.
			lbpmAuditNoteTypeService = (ILbpmAuditNoteTypeService) getBean("lbpmAuditNoteTypeService");
		}
		return lbpmAuditNoteTypeService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Adds query conditions taken from the request to the HQL that the superclass has already
		// prepared.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, LbpmAuditNoteType.class);
	}

	public void getAuditNodeType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The cast is needed because getServiceImp is declared to return IBaseService.
		ILbpmAuditNoteTypeService lbpmSettingTypeService = (ILbpmAuditNoteTypeService) getServiceImp(request);
		JSONArray jsonArray = lbpmSettingTypeService.queryAuditNodeType();
		// This must be set before getWriter is called, otherwise the writer would not encode in
		// UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArray.toJSONString());
		response.getWriter().flush();
		// Closing the writer commits the response, so nothing else can be written after this.
		response.getWriter().close();

	}

	public void getSettingInfoAndAuditNodeType(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ILbpmAuditNoteTypeService lbpmSettingTypeService = (ILbpmAuditNoteTypeService) getServiceImp(request);
		// This endpoint returns one JSON object, whereas the other lookups return arrays.
		JSONObject resObj = lbpmSettingTypeService
				.querySettingInfoAndAuditNodeType();
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(resObj.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();

	}

	public void getAllAuditNodeType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ILbpmAuditNoteTypeService lbpmSettingTypeService = (ILbpmAuditNoteTypeService) getServiceImp(request);
		JSONArray jsonArray = lbpmSettingTypeService.queryAllAuditNodeType();
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArray.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();

	}

	public void queryAllAuditNoteTypeByName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Both parameters are passed on unchanged and may be null if absent from the request.
		String keyName = request.getParameter("keyName");
		String valueName = request.getParameter("valueName");
		ILbpmAuditNoteTypeService lbpmSettingTypeService = (ILbpmAuditNoteTypeService) getServiceImp(request);
		JSONArray jsonArray = lbpmSettingTypeService.queryAllAuditNodeType(
				keyName, valueName);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArray.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();

	}

	public void getNodeTypeTextByVal(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String value = request.getParameter("value");
		ILbpmAuditNoteTypeService lbpmSettingTypeService = (ILbpmAuditNoteTypeService) getServiceImp(request);
		String text = lbpmSettingTypeService.getNodeTypeTextByVal(value);

		JSONObject json = new JSONObject();
		// With fastjson's default settings, a null text leaves the "text" key out of the output.
		json.put("text", text);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();

	}
}
