package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavLink;
import com.selnotix.kmss.sys.person.service.ISysPersonMyNavCategoryService;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.sys.portal.util.PortalUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 个人中心首页Action控制器
 * 
 */
public class SysPersonHomeAction extends BaseAction {
	
	/**
	 * Request attribute key under which the matched navigation link is handed to the forwarded
	 * page.
	 */
	public static final String SYS_PERSON_HOME_LINK = "SYS_PERSON_HOME_LINK";

	private ISysPersonMyNavCategoryService sysPersonMyNavCategoryService;

	/**
	 * Looks the service bean up on first use and keeps it in the field for later calls on this
	 * action instance.
	 */
	private ISysPersonMyNavCategoryService getSysPersonMyNavCategoryService() {
		if (sysPersonMyNavCategoryService == null) {
			sysPersonMyNavCategoryService = (ISysPersonMyNavCategoryService) getBean(
					"sysPersonMyNavCategoryService");
		}
		return sysPersonMyNavCategoryService;
	}

	/**
	 * A URL that starts with "/" counts as a path inside this application; a null or empty URL
	 * counts as external.
	 */
	private boolean isSysUrl(SysPersonMyNavLink link) {
		if(StringUtil.isNotNull(link.getFdUrl())){
			return link.getFdUrl().startsWith("/");
		}

		return false;
	}
	
	/**
	 * Sends the default dispatch to index, so a request with no method name still gets the home
	 * page.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		return index(mapping, form, request, response);
	}

	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-index", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// 只接受GET请求
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String nav = request.getParameter("nav");
			String xlink = request.getParameter("link");
			request.setAttribute("page_scene", "list");
			request.setAttribute("home_navs",
					getSysPersonMyNavCategoryService().findPersonAllNav());
			// "nav" takes precedence: when it is present, "link" is ignored.
			if (StringUtil.isNotNull(nav)) {
				SysPersonMyNavLink link = this
						.getSysPersonMyNavCategoryService()
						.findPersonNavLink(nav);
				// An unknown nav id leaves link null and falls through to the plain "index" view.
				if (link != null) {
					// Internal paths without the redirect flag are forwarded within the server, so
					// the page sees SYS_PERSON_HOME_LINK; every other link is sent to the browser
					// as a redirect.
					if (isSysUrl(link) && link != null
							&& !link.getFdIsRedirect()) { // 门户内部链接打开
						request.setAttribute(SYS_PERSON_HOME_LINK, link);
						return new ActionForward(link.getForwardUrl(
								request.getContextPath(), request));
					} else {
						return new ActionRedirect(
								PortalUtil.formatUrl(request, link.getFdUrl()));
					}
				}
			} else if (StringUtil.isNotNull(xlink)) {
				String xid = xlink;
				String server = LinkInfo.getCurrentServerGroupKey();
				if (xlink.indexOf("://") > 0) {
					server = xlink.substring(0, xlink.indexOf("://"));
					xid = xlink.substring(xlink.indexOf("://") + "://".length());
				}
				LinkInfo linkInfo = LinksHelp.findLinkById(xid, server,
						LinkType.HOME_NAV);
				if (linkInfo != null) {
					SysPersonMyNavLink link = this
							.getSysPersonMyNavCategoryService()
							.findPersonNavLinkByUrl(linkInfo);
					if(link != null ) {
						request.setAttribute(SYS_PERSON_HOME_LINK, link);
					}
					// Only the URL's own scheme is tested, so an absolute link is always
					// redirected even when it also matches a saved personal link.
					if (linkInfo.getUrl().startsWith("http://")
							|| linkInfo.getUrl().startsWith("https://")) {
						return new ActionRedirect(linkInfo.getUrl());
					} else {
						// 站内
						if(link == null) {
							// 个人中心中已经去掉
							String url = linkInfo.getUrl();
							// With no server the URL is forwarded as given; with one, it is
							// prefixed with that server's base URL and wrapped for the iframe
							// page.
							if (linkInfo.getServer() != null) {
								url = LinkInfo.getServerUrlByKey(linkInfo
										.getServer())
										+ url;
								// Example: a URL ending "/a.jsp?x=1" becomes
								// "/a.jsp?x=1&iframe=true&LUIID=mainIframe", while "/a.jsp" gets
								// "?" instead of "&".
								url += url.indexOf("?") > -1 ? "&" : "?";
								url += "iframe=true&LUIID=mainIframe";
							    url = PortalUtil.formatUrl(request, url);
								// The full URL is encoded as UTF-8 so that its own "?" and "&"
								// stay inside the single "url" parameter of the wrapper page.
								url = "/sys/person/home_iframe.jsp?url="+URLEncoder.encode(url, "UTF-8");
							}
							return new ActionForward(url);
						} else {
							return new ActionForward(link.getForwardUrl(
									request.getContextPath(), request));
						}
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// Saved on both paths so that the "failure" view can show the collected messages.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-index", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("index");
	}

}
