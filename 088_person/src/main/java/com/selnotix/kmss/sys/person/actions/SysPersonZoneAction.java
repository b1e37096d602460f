/*
 * Serves a person's zone. view works out a homepage path and redirects to it. img resolves a
 * head-image URL. home loads the person to display and sets request attributes for the zone page.
 * info returns person details as "lui-source". personHead and personInfo only forward to portlet
 * views. A request with no method parameter is dispatched to home, and a "forward" request
 * parameter can replace the forward name each method asks for.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysPersonZoneAction extends BaseAction {

	private ISysOrgCoreService sysOrgCoreService;

	protected ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean(
					"sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected String getMethodName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			String parameter) throws Exception {
		// A missing method parameter means "home"; any other value is resolved through the
		// mapping's lookup names.
		String keyName = request.getParameter(parameter);
		if (keyName == null) {
			return "home";
		}
		return getLookupMapName(request, keyName, mapping);
	}

	protected ActionForward getActionForward(String defaultForward,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String para = request.getParameter("forward");
		// A non-blank "forward" parameter replaces the requested forward name, except that the
		// value "failure" is ignored. On the failure path a non-blank forward parameter other than
		// "failure" therefore still takes precedence.
		if (StringUtil.isNull(para) || "failure".equals(para)) {
			para = defaultForward;
		}
		return mapping.findForward(para);
	}

	/**
	 * 处理URL是相对路径的问题
	 */
	protected String processPath(String path, HttpServletRequest request) {
		// A null path is returned unchanged, so callers can still tell that no path was resolved.
		if (path == null) {
			return path;
		}
		// 是否为全路径格式
		boolean hasSchema = PersonInfoServiceGetter.isFullPath(path);
		// A relative path gets a leading slash, so "sys/person/a.jsp" becomes "/sys/person/a.jsp".
		// A path that PersonInfoServiceGetter counts as a full path is left unchanged.
		if (!hasSchema) {
			path = path.startsWith("/") ? path : "/" + path;
		}
		return path;
	}


	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String path = null;
		String id = request.getParameter("fdId");
		try {
			// Without fdId the zone of the logged-in user is shown.
			if (StringUtil.isNull(id)) {
				id = UserUtil.getUser().getFdId();
			}
			PersonInfoService info = PersonInfoServiceGetter
					.getPersonInfoService();
			// When no PersonInfoService is available, the default is this action's own zone URL,
			// which is then handled by home.
			if (info != null) {
				path = info.getHomepage(id);
			} else {
				// 默认处理
				path = "/sys/person/zone.do?userid=" + id;
			}
			path = processPath(path, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			// A null path can only come from the service's getHomepage. The mapping's "view"
			// forward is then used instead of a redirect.
			if (path == null) {
				return getActionForward("view", mapping, form, request,
						response);
			} else {
				ActionRedirect redirect = new ActionRedirect(path);
				return redirect;
			}
		}
	}

	public ActionForward img(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-img", true, getClass());
		KmssMessages messages = new KmssMessages();
		String path = null;
		String id = request.getParameter("fdId");
		try {
			String size = request.getParameter("size");
			// id and size are passed as received, even when null.
			path = PersonInfoServiceGetter.getPersonHeadimageUrl(id, size);
			path = processPath(path, request);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-img", false, getClass());
		// A null image path counts as a failure even though no exception was recorded.
		if (messages.hasError() || path == null) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		// Paths beginning with "/" are forwarded within the application. Any other path, such as a
		// full URL, is built with the flag set to true.
		if (path.startsWith("/")) {
			return new ActionForward(path);
		} else {
			return new ActionForward(path, true);
		}
	}

	public ActionForward home(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-home", true, getClass());
		KmssMessages messages = new KmssMessages();
		String path = null;
		// The id parameter is read but has no effect; the zone URL below ends with "&id=" for the
		// page to fill in.
		request.getParameter("id"); // id不做处理
		String username = request.getParameter("username");
		String userid = request.getParameter("userid");
		SysOrgPerson user = null;
		try {
			// userid takes precedence over username. When both are blank, the
			// IllegalArgumentException thrown here is caught below and reported as a failure.
			if (StringUtil.isNull(userid)) {
				if (StringUtil.isNull(username)) {
					throw new IllegalArgumentException("paramenter username "
							+ "and userid is null!");
				}
				user = getSysOrgCoreService()
						.findByLoginName(username);
			} else {
				user = (SysOrgPerson) getSysOrgCoreService()
						.findByPrimaryKey(userid,
								SysOrgPerson.class, true);
			}
			// 是自己还是他人
			boolean self = UserUtil.getUser().getFdId()
					.equals(user.getFdId());
			// "my" when viewing one's own zone and "ta" for someone else's. The same key and the
			// same person are stored under two attribute names each.
			String taKey = self ? "my" : "ta";
			request.setAttribute("zone_TA", taKey);
			request.setAttribute("TA", taKey);
			request.setAttribute("zone_url", "/sys/person/zone.do?userid="
					+ user.getFdId() + "&id=");
			request.setAttribute("user", user);
			request.setAttribute("zone_user", user);

			request.setAttribute("page_scene", "list");
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-home", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		if (path == null) {
			// path is never assigned in this method, so a successful call always forwards to
			// "zone".
			return mapping.findForward("zone");
		} else {
			return new ActionForward(path);
		}
	}

	public ActionForward info(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-info", true, getClass());
		KmssMessages messages = new KmssMessages();
		String info = "";
		String id = request.getParameter("fdId");
		try {
			// Like view, a missing fdId falls back to the current user.
			if (StringUtil.isNull(id)) {
				id = UserUtil.getUser().getFdId();
			}
			PersonInfoService infoService = PersonInfoServiceGetter
					.getPersonInfoService();
			// There is no default here: if no PersonInfoService is available, this call throws and
			// the request ends on the failure page.
			info = infoService.getPersonInfo(id);
			request.setAttribute("lui-source", info);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-info", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}
	/**
	 * 复合信息配置里面的人员画像
	 */
    public ActionForward personHead(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The forward ignores all request parameters; the portlet view does its own work.
        return mapping.findForward("personHeadPortlet");
    }
	/**
	 * 复合信息配置里面的人员信息
	 */
    public ActionForward personInfo(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Like personHead, this only selects the portlet view.
        return mapping.findForward("personInfoPortlet");
    }


}
