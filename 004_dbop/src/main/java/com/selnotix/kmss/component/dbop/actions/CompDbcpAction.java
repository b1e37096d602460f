/*
 * Struts-style controller for data source records. It tests a connection from the edit form,
 * rejects saves and updates whose name is taken by another record, renders all records as an HTML
 * select fragment, and narrows list queries by request criteria. Each entry point reaches the data
 * source service through getServiceImp, which fetches the compDbcpService bean on first use and
 * keeps it in a field. Save and update run the name check first; when it fails they return to the
 * edit page with an error message instead of calling the parent.
 */
package com.selnotix.kmss.component.dbop.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.dbop.forms.CompDbcpForm;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionMessage;
import com.selnotix.kmss.web.action.ActionMessages;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompDbcpAction extends ExtendAction {
	protected ICompDbcpService compDbcpService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Resolved the first time it is needed and cached for later requests handled by this
		// action instance.
		if (compDbcpService == null)
			compDbcpService = (ICompDbcpService) getBean("compDbcpService");
		return compDbcpService;
	}

	public ActionForward test(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (UserOperHelper.allowLogOper("testConnection", compDbcpService
				.getModelName())) {
			UserOperHelper.setEventType(ResourceUtil
					.getString("component-dbop:compDbcp.button.test"));
			// The password in the operation log parameters is replaced by a mask before the test
			// runs.
			UserOperHelper.getParam().put("fdPassword", "********");
		}
		// Success and failure both end on the edit forward. A failed test puts the localized
		// failure text, followed by the exception message, into the request errors instead of
		// rethrowing.
		try {
			((ICompDbcpService) getServiceImp(request))
					.testConnection((IExtendForm) form);
			ActionMessages message = new ActionMessages();
			message.add("success", new ActionMessage(
					ResourceUtil.getString("component-dbop:compDbcp.connection.success",
							request.getLocale()), false));
			saveMessages(request, message);
			if (UserOperHelper.allowLogOper("testConnection", compDbcpService
					.getModelName())) {
				UserOperHelper.setOperSuccess(true);
			}
		} catch (Exception e) {
			ActionMessages message = new ActionMessages();
			message.add("failure",
					new ActionMessage(ResourceUtil.getString("component-dbop:compDbcp.connection.failure",
							request.getLocale())
							+ e.getMessage(), false));
			saveErrors(request, message);
			if (UserOperHelper.allowLogOper("testConnection", compDbcpService
					.getModelName())) {
				UserOperHelper.setOperSuccess(false);
				UserOperHelper.logErrorMessage(StringUtil.getStackTrace(e));
			}
		}
		// Echoes the method_GET request parameter back as a request attribute for the edit page.
		request.setAttribute("method_GET", request.getParameter("method_GET"));
		return mapping.findForward("edit");
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		if (checkRDBNameUnique(form, request)) {
			return getActionForward("edit", mapping, form, request, response);
		}

		return super.update(mapping, form, request, response);
	}

	/**
	 * Returns true, after saving an error message, only when another record already holds the
	 * form's name. For example, a stored record named A with id 1 blocks a form named A with id 2.
	 * A form with id 1 is editing that same record and passes.
	 */
	private boolean checkRDBNameUnique(ActionForm form,
			HttpServletRequest request) throws Exception {
		CompDbcpForm compDbcpForm = (CompDbcpForm) form;
		ICompDbcpService service = ((ICompDbcpService) getServiceImp(request));
		CompDbcp compDbcp = (CompDbcp) service.getCompDbcpByName(compDbcpForm
				.getFdName());
		if (compDbcp != null) {
			if (compDbcp.getFdId().equals(compDbcpForm.getFdId()))
				return false;
			ActionMessages message = new ActionMessages();
			message.add("failure", new ActionMessage(
					ResourceUtil.getString("component-dbop:compDbcp.fdUsername.unique",
							request.getLocale()), false));
			saveErrors(request, message);
			return true;
		}
		return false;
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (checkRDBNameUnique(form, request)) {
			return getActionForward("edit", mapping, form, request, response);
		}
		return super.save(mapping, form, request, response);
	}

	/**
	 * 获取Dbcp的下拉列表
	 * 
	 * @param request
	 * @return
	 */
	public ActionForward getDbcpSelectTag(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		StringBuffer sb = new StringBuffer();
		// A suffix parameter of 2 yields the field name dbcpName_2; an absent or empty suffix
		// yields plain dbcpName.
		String suffix = request.getParameter("suffix");
		if (StringUtil.isNull(suffix)) {
			suffix = "";
		} else {
			suffix = "_" + suffix;
		}
		try {
			List list = ((ICompDbcpService) getServiceImp(request))
					.findList(null, null);
			sb.append("<select name='dbcpName" + escapeHtml(suffix) + "'>");
			sb.append("<option value=''>"
					+ ResourceUtil.getString("page.firstOption",
							request.getLocale()) + "</option>");
			// Every record from findList(null, null) becomes one option, with its id as the value
			// and its name as the text, both HTML-escaped.
			for (Iterator<Map> iter = list.iterator(); iter.hasNext();) {
				CompDbcp dbcp = (CompDbcp) iter.next();
				sb.append("<option value='" + escapeHtml(dbcp.getFdId()) + "'>"
						+ escapeHtml(dbcp.getFdName()) + "</option>");
			}
			sb.append("</select>");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The markup is written straight to the response as UTF-8 bytes, and null is returned so
		// that no forward is rendered.
		response(response, sb.toString());
		return null;
	}

	/**
	 * Replaces the five HTML-special characters with entities so that values can sit inside
	 * attribute quotes and element text. For example, a'<b becomes a&#39;&lt;b, and null becomes
	 * an empty string.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private void response(HttpServletResponse response, String message)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		response.getOutputStream().write(message.getBytes("UTF-8"));
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String where = hqlInfo.getWhereBlock();
		// An empty where block becomes 1=1, so the block is never empty when CriteriaUtil builds
		// the request's criteria onto it.
		if (StringUtil.isNull(where))
			where = " 1=1 ";
		hqlInfo.setWhereBlock(where);
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, CompDbcp.class);
	}
}
