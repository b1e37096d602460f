/*
 * Opens a person's settings page by choosing one configured settings link from the request and
 * forwarding or redirecting to its target. processLinkNav loads every link, picks one from the
 * setting or fdId parameters with a default and a named fallback, and stores both the full set and
 * the chosen link as request attributes. index calls it for GET requests, records the access in
 * the user operation log and turns the link into a forward or redirect. Errors and a missing link
 * end at the failure or index views.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.person.model.SysPersonCfgLink;
import com.selnotix.kmss.sys.person.model.SysPersonCfgLinkAll;
import com.selnotix.kmss.sys.person.service.ISysPersonCfgLinkService;
import com.selnotix.kmss.sys.portal.util.PortalUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysPersonSettingAction extends BaseAction {
	
	/**
	 * These are the request attribute names under which processLinkNav stores the chosen link and
	 * the full link set.
	 */
	public static final String SYS_PERSON_SETTING_LINK = "SYS_PERSON_SETTING_LINK";

	public static final String SYS_PERSON_SETTING_ALL = "SYS_PERSON_SETTING_ALL";

	private ISysPersonCfgLinkService sysPersonCfgLinkService;

	/**
	 * Looks the service bean up on first use and keeps it in the field for later calls.
	 */
	private ISysPersonCfgLinkService getSysPersonCfgLinkService() {
		if (sysPersonCfgLinkService == null) {
			sysPersonCfgLinkService = (ISysPersonCfgLinkService) getBean(
					"sysPersonCfgLinkService");
		}
		return sysPersonCfgLinkService;
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return index(mapping,form,request,response);
	}
	
	/**
	 * Same as the two-argument form, with the service fetched from the Spring context.
	 */
	public static SysPersonCfgLink processLinkNav(HttpServletRequest request)
			throws Exception {
		return processLinkNav(request,(ISysPersonCfgLinkService) SpringBeanUtil
				.getBean("sysPersonCfgLinkService"));
	}
	
	public static SysPersonCfgLink processLinkNav(HttpServletRequest request,
			ISysPersonCfgLinkService service) throws Exception {
		// A null service is replaced by the sysPersonCfgLinkService bean, so callers may pass
		// null.
		if(service == null) {
			service = (ISysPersonCfgLinkService) SpringBeanUtil
					.getBean("sysPersonCfgLinkService");
		}
		SysPersonCfgLinkAll all = service.getAllLinkModel();
		request.setAttribute(SYS_PERSON_SETTING_ALL,
				all);

		String setting = request.getParameter("setting");
		String fdId = request.getParameter("fdId");

		SysPersonCfgLink link = null;
		// With neither parameter, the default link is used. When both are given, setting wins over
		// fdId.
		if (StringUtil.isNull(setting) && StringUtil.isNull(fdId)) {
			link =	all.findDefaultLink(); 
		} else {
			if (StringUtil.isNotNull(setting)) {
				link = all.findLinkBySetting(setting);
			} else if (StringUtil.isNotNull(fdId)) {
				link = all.findLinkByFdId(fdId);
			}
		}
		
		// An unmatched or absent link falls back to the kk5_person_photo_link setting. The
		// attribute is set in both branches, and the fallback may itself be null.
		if(link !=null){
			request.setAttribute(SYS_PERSON_SETTING_LINK, link); 
		}else{
			// 未找到时默认使用kk5_person_photo_link
			link=all.findLinkBySetting("kk5_person_photo_link");
			request.setAttribute(SYS_PERSON_SETTING_LINK, link); 
		}

		return link;
	}
	
	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-index", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only GET is accepted. Any other method throws, is collected as an error and ends at
			// the failure forward.
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}

			SysPersonCfgLink link = processLinkNav(request,getSysPersonCfgLinkService());

			request.setAttribute("page_scene", "list");
			if (link != null) {
				// The log name prefers the link's own fdName and falls back to its link info name.
				// It stays empty if neither exists.
				String name = "";
				if (StringUtil.isNotNull(link.getFdName())){
					name = link.getFdName();
				}else if(link.getLinkInfo()!=null) {
					name = link.getLinkInfo().getName();
				}
				UserOperHelper.setEventType(name);
				UserOperContentHelper.putFind(link.getFdId(), name, SysPersonCfgLink.class.getName());
				UserOperHelper.setModelNameAndModelDesc(SysPersonCfgLink.class.getName(), ResourceUtil.getString("sys-person:person.setting"));
				String url = null;
				// Links whose fdLinkId contains kk5_person_photo_link use their link info url as
				// is. Other links get a forward url completed by PortalUtil.formatUrl.
				if(StringUtil.isNotNull(link.getFdLinkId()) && link.getFdLinkId().indexOf("kk5_person_photo_link") >= 0){
					url = link.getLinkInfo().getUrl();
				}else{
					url = link.getForwardUrl(request.getContextPath(),request);
					url = PortalUtil.formatUrl(request, url); // 补全链接地址
				}
				// Absolute http or https urls become a browser redirect. Anything else is
				// forwarded inside the application.
				if(url.startsWith("http://") || url.startsWith("https://")){
					return new ActionRedirect(url);
				}
				return new ActionForward(url);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// Reached only after an error or when no link was found. Without errors, the index forward
		// is used.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-index", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("index");
		}
	}
}
