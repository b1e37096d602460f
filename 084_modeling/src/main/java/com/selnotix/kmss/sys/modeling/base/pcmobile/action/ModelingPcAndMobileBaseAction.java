package com.selnotix.kmss.sys.modeling.base.pcmobile.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Base of the actions of a view shared by PC and mobile (a pair of views edited as one). The
 * pair's PC and mobile settings are posted as JSON (pcViewCfg, mobileViewCfg); subclasses turn
 * them into the two view forms, and give the address of each view. toView opens the view that
 * suits the requesting device.
 */
public abstract class ModelingPcAndMobileBaseAction extends ExtendAction {

	@Override
	protected abstract IModelingPcAndMobileService getServiceImp(HttpServletRequest request);

	/**
	 * The module name the operation log records for this kind of pair.
	 */
	protected abstract String getModuleName();

	/**
	 * Builds the PC and mobile view forms of the pair from its posted settings.
	 */
	public abstract ModelingPcAndMobileForm updateChildModel(ActionForm form) throws Exception;

	/** address (without the context path) of the pair's mobile view */
	public abstract String getMobileActionUrl(ModelingPcAndMobile pcAndMobile);

	/** address (without the context path) of the pair's PC view */
	public abstract String getPCActionUrl(ModelingPcAndMobile pcAndMobile);

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelingOperLogThreadLocal.setShowModule(getModuleName());
		updateChildModel(form);
		return super.save(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelingOperLogThreadLocal.setShowModule(getModuleName());
		updateChildModel(form);
		return super.update(mapping, form, request, response);
	}

	/**
	 * Creates the pair with its two views from the name and readers of the form; the reply holds
	 * the new id.
	 */
	public ActionForward saveBaseInfoByAjax(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			ModelingOperLogThreadLocal.setShowModule(getModuleName());
			String fdId = getServiceImp(request).saveBaseInfoByAjax((ModelingPcAndMobileForm) form, request);
			json = ModelingRelationUtil.getAjaxReturn(200);
			json.put("fdId", fdId);
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
		}
		return writeJson(response, json);
	}

	/**
	 * Renames the pair (fdId, fdName), sets its readers (readerIds, ";" separated) and whether it
	 * is the default (fdIsDefault).
	 */
	public ActionForward updateBaseInfoByAjax(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			ModelingOperLogThreadLocal.setShowModule(getModuleName());
			String isDefault = request.getParameter("fdIsDefault");
			JSONObject rtn = getServiceImp(request).updateBaseInfoByAjax(request.getParameter("fdId"),
					request.getParameter("fdName"), request.getParameter("readerIds"),
					StringUtil.isNull(isDefault) ? null : Boolean.valueOf(isDefault));
			json = ModelingRelationUtil.getAjaxReturn(200);
			if (rtn != null) {
				json.put("data", rtn);
			}
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
		}
		return writeJson(response, json);
	}

	/**
	 * Redirects to the pair's (pamId) PC or mobile view, by the requesting device, passing on the
	 * other request parameters.
	 */
	public ActionForward toView(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String pamId = request.getParameter("pamId");
		ModelingPcAndMobile pcAndMobile = StringUtil.isNull(pamId) ? null
				: (ModelingPcAndMobile) getServiceImp(request).findByPrimaryKey(pamId, null, true);
		if (pcAndMobile == null) {
			throw new NoRecordException();
		}
		StringBuilder url = new StringBuilder(request.getContextPath()).append('/')
				.append(ModelingPcAndMobileUtil.judgePc(request) ? getPCActionUrl(pcAndMobile)
						: getMobileActionUrl(pcAndMobile));
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if ("method".equals(name) || "pamId".equals(name) || "auto".equals(name)) {
				continue;
			}
			for (String value : request.getParameterValues(name)) {
				url.append('&').append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		response.sendRedirect(url.toString());
		return null;
	}

	private ActionForward writeJson(HttpServletResponse response, JSONObject json) throws Exception {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().write(json.toString());
		return null;
	}
}
