/*
 * Serves the link-picking dialog and the paged lists it selects from. dialog supplies three fixed
 * categories (home, shortcut, hotlink) unless the request type is "home" or "zone". shortcutSelect
 * and hotlinkSelect both use doLoadAllLinks, which gathers configured module home pages and/or
 * SHORTCUT and HOTLINK registry links according to "q.nav". homeSelect lists only HOME_NAV links.
 * Every list is narrowed by the "q.key" search text and then passed to PageQuery.findPage with the
 * request; any exception, including a non-GET request, is collected and leads to the "failure"
 * view.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.sys.person.util.SelectPredicate;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 个人中心链接选择Action控制器
 * 
 */
public class SysPersonLinkAction extends BaseAction {

	/**
	 * The type test ignores case; for "home" or "zone" no "categories" attribute is set and the
	 * view gets only the forward.
	 */
	public ActionForward dialog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String type = request.getParameter("type");
		if (!"home".equalsIgnoreCase(type) && !"zone".equalsIgnoreCase(type)) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> home = new HashMap<String, String>();
			home.put("fdId", "home");
			home.put("fdName", ResourceUtil.getString(
					"sys-person:link.category.home"));
			list.add(home);

			Map<String, String> shortcut = new HashMap<String, String>();
			shortcut.put("fdId", "shortcut");
			shortcut.put("fdName", ResourceUtil.getString(
					"sys-person:link.category.shortcut"));
			list.add(shortcut);

			Map<String, String> hotlink = new HashMap<String, String>();
			hotlink.put("fdId", "hotlink");
			hotlink.put("fdName", ResourceUtil.getString(
					"sys-person:link.category.hotlink"));
			list.add(hotlink);

			request.setAttribute("categories", list);
		}
		return mapping.findForward("dialog");
	}

	/**
	 * 取首页数据
	 */
	@SuppressWarnings("unchecked")
	private void loadHomeIndex(List<Object> all) {
		// Turns each configured home page into a link map with the same keys (id, name, url,
		// server, img) that the list views read.
		Iterator entries = SysConfigs.getInstance().getHomePages().entrySet()
				.iterator();
		Map.Entry entry;
		SysCfgHomePage hp;
		while (entries.hasNext()) {
			entry = (Map.Entry) entries.next();
			hp = (SysCfgHomePage) entry.getValue();
			// Home pages without a URL are skipped, as are those left with no display name below.
			if (StringUtil.isNull(hp.getUrl())) {
				continue;
			}
			// The name comes from the resolved message key, otherwise from the plain configured
			// name.
			String moduleName = hp.getMessageKey();
			if (StringUtil.isNotNull(moduleName)) {
				moduleName = ResourceUtil.getString(moduleName);
			} else if (StringUtil.isNotNull(hp.getName())) {
				moduleName = hp.getName();
			}
			if (StringUtil.isNull(moduleName)) {
				continue;
			}
			Map<String, String> link = new HashMap<String, String>();
			link.put("id", hp.getMessageKey() + ".index");
			link.put("name", moduleName);
			// Example: prefix "km/doc" becomes "/km/doc.index", while "km/doc?x=1" becomes
			// "/km/doc?x=1", because a query string cannot take the ".index" suffix.
			String url = hp.getUrlPrefix();
			if (url.indexOf("?") == -1) {
				url = "/" + url + ".index";
			} else {
				url = "/" + url + "";
			}
			link.put("url", url);
			link.put("server", LinkInfo.getCurrentServerGroupKey());
			link.put("img", "");
			all.add(link);
		}
	}

	/**
	 * Returns the list unchanged when "q.key" is missing or empty; otherwise it URL-decodes the
	 * key as UTF-8 and keeps what SelectPredicate selects from the list.
	 */
	private List<Object> searchText(List<Object> all, HttpServletRequest request)
			throws UnsupportedEncodingException {
		String searchText = request.getParameter("q.key");
		if (StringUtil.isNotNull(searchText)) {
			searchText = URLDecoder
					.decode(searchText, "utf-8");
			all = new SelectPredicate(searchText).from(all);
		}
		return all;
	}

	/**
	 * 加载所有链接并分页
	 * 
	 * @param request
	 * @throws Exception
	 * @throws UnexpectedRequestException
	 */
	@SuppressWarnings("unchecked")
	private void doLoadAllLinks(HttpServletRequest request) throws Exception {
		// 只接受GET请求
		if ("GET".equals(request.getMethod())) {
			List<Object> all = new ArrayList<Object>();
			// "home", "shortcut" and "hotlink" each load one source; any other non-empty value
			// leaves the list empty.
			String nav = request.getParameter("q.nav");
			if (StringUtil.isNotNull(nav)) {
				if ("home".equals(nav)) {
					loadHomeIndex(all);
				} else if ("shortcut".equals(nav)) {
					all.addAll(LinksHelp
							.findByType(LinkType.SHORTCUT));
				} else if ("hotlink".equals(nav)) {
					all.addAll(LinksHelp
							.findByType(LinkType.HOTLINK));
				}
			} else {
				// With no "q.nav", all three sources are combined in the order: home pages,
				// shortcuts, hot links.
				loadHomeIndex(all);
				all.addAll(LinksHelp
						.findByType(LinkType.SHORTCUT));
				all.addAll(LinksHelp
						.findByType(LinkType.HOTLINK));
			}
			all = searchText(all, request);
			PageQuery.findPage(request, all);
		} else {
			throw new UnexpectedRequestException();
		}
	}

	/**
	 * 自定义快捷方式
	 */
	public ActionForward shortcutSelect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same flow as hotlinkSelect: load, record any error, save the return page, then forward
		// to "failure" or "select".
		TimeCounter.logCurrentTime("Action-dialog", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			doLoadAllLinks(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("select");
	}

	public ActionForward hotlinkSelect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-dialog", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			doLoadAllLinks(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("select");
	}

	public ActionForward homeSelect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-dialog", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// 只接受GET请求
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// Unlike doLoadAllLinks, this list holds only HOME_NAV registry links, but it is
			// searched and paged the same way.
			List<Object> all = new ArrayList<Object>();
			all.addAll(
					LinksHelp.findByType(LinkType.HOME_NAV));
			all = searchText(all, request);
			PageQuery.findPage(request, all);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("select");
	}

}
