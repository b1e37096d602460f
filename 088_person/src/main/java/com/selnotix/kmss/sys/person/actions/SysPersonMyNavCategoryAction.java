/*
 * Serves web actions for a person's navigation categories, some of which reference a system
 * navigation category. Service beans are looked up lazily and cached in fields, so every action
 * reaches them through the getters. list and listMyNav read the current person's categories, and
 * listMyNav flattens the enabled ones, with their own and their referenced system links, into JSON
 * for scripts. dialog lists active system categories and hands the page a URL back to select,
 * which gathers their links into rows, filters them by search text and pages them in memory.
 * Errors in list, select and listMyNav are collected and routed to the failure forward.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.person.forms.SysPersonMyNavCategoryForm;
import com.selnotix.kmss.sys.person.forms.SysPersonSysNavCategoryForm;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.model.BaseNavCategory;
import com.selnotix.kmss.sys.person.model.BaseNavLink;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavCategory;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavLink;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavLink;
import com.selnotix.kmss.sys.person.service.ISysPersonMyNavCategoryService;
import com.selnotix.kmss.sys.person.service.ISysPersonSysNavCategoryService;
import com.selnotix.kmss.sys.person.util.SelectPredicate;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPersonMyNavCategoryAction extends BaseCategoryAction {
	/**
	 * Null until getServiceImp first resolves it; reused for later calls on the same action
	 * instance.
	 */
	private ISysPersonMyNavCategoryService sysPersonMyNavCategoryService;

	private ISysPersonSysNavCategoryService sysPersonSysNavCategoryService;

	@Override
	protected ISysPersonMyNavCategoryService getServiceImp(
			HttpServletRequest request) {
		// The bean is resolved on first use only, so later requests skip the lookup.
		if (sysPersonMyNavCategoryService == null) {
			sysPersonMyNavCategoryService = (ISysPersonMyNavCategoryService) getBean("sysPersonMyNavCategoryService");
		}
		return sysPersonMyNavCategoryService;
	}

	protected ISysPersonSysNavCategoryService getSysPersonSysNavCategoryService() {
		if (sysPersonSysNavCategoryService == null) {
			sysPersonSysNavCategoryService = (ISysPersonSysNavCategoryService) getBean("sysPersonSysNavCategoryService");
		}
		return sysPersonSysNavCategoryService;
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// This opens a timing pair. The closing call below still runs after an error, because the
		// catch keeps the exception instead of rethrowing it.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			List<SysPersonMyNavCategory> myNavs = getServiceImp(request)
					.fetchPersonAllNav();

			// 记录manage列表日志
			UserOperHelper.logFindAll(myNavs, SysPersonMyNavCategory.class
					.getName());
			request.setAttribute("myNavs", myNavs);
		} catch (Exception e) {
			// A failure in the service or in the log call is stored rather than thrown, so the
			// timing end and the failure page still run.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Cleared first so that values left from an earlier request do not survive into the form
		// filled below.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		// When fdId is missing, or no record matches it, rtnForm stays null and the method ends in
		// NoRecordException.
		if (!StringUtil.isNull(id)) {
			SysPersonMyNavCategory model = (SysPersonMyNavCategory) getServiceImp(
					request).findByPrimaryKey(id, null, true);
			if (model != null) {
				// A category that references a system category also needs the system data loaded,
				// so the page can show both sides.
				if (model.isRefSys()) {
					SysPersonMyNavCategoryForm myNavForm = (SysPersonMyNavCategoryForm) form;
					// 加载系统栏目数据
					SysPersonSysNavCategory sys = (SysPersonSysNavCategory) getSysPersonSysNavCategoryService()
							.findByPrimaryKey(model.getFdSysCategoryId(), null,
									true);
					// A reference to a system category that no longer exists is reported like a
					// missing record.
					if (sys == null) {
						// 该系统导航不存在
						throw new NoRecordException();
					}
					// The system category is set on the model, and its converted form on the
					// personal form, before the personal model itself is converted below.
					model.setSysNavCategory(sys);
					SysPersonSysNavCategoryForm sysForm = (SysPersonSysNavCategoryForm) getSysPersonSysNavCategoryService()
							.convertModelToForm(
									new SysPersonSysNavCategoryForm(), sys,
									new RequestContext(request));
					myNavForm.setSysNavCategoryForm(sysForm);
				}
				rtnForm = getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model,
						new RequestContext(request));
				// Logged only when a record was found and converted.
				UserOperHelper.logFind(model);
			}
		}
		if (rtnForm == null)
			throw new NoRecordException();
		// The form is stored under the name returned by getFormName for the page to read.
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * 显示在页面配置的portlet中
	 */
	public ActionForward portlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("portlet");
	}

	/**
	 * 给通栏提供的接口
	 */
	public ActionForward dialog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Only categories with a status above 1 are offered, in their configured order.
		hqlInfo.setWhereBlock("fdStatus > 1");
		hqlInfo.setOrderBy("fdOrder");
		// Applies the default AllCheck authorization check when the query carries none.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		List<SysPersonSysNavCategory> cates = getSysPersonSysNavCategoryService().findValue(
				hqlInfo);
		request.setAttribute("categories", cates);
		// The dialog page fetches link rows for a chosen category through this URL.
		request.setAttribute("selectUrl",
				"/sys/person/sys_person_mynav_category/sysPersonMyNavCategory.do?method=select");
		return mapping.findForward("dialog");
	}

	// 把一个个人常用中，或者系统常用中所有的链接值加入过来
	private void addLinkToAll(List<Map<String, String>> all,
			BaseNavCategory<?> cate) {
		// Each link becomes one row with name, url, icon, img, id and server keys, which is the
		// shape select filters and pages.
		for (Iterator iterator = cate.getFdLinks().iterator(); iterator
				.hasNext();) {
			BaseNavLink<?> link = (BaseNavLink<?>) iterator.next();
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", link.getFdName());
			row.put("url", link.getFdUrl());
			row.put("icon", link.getFdIcon());
			row.put("img", link.getFdImg());
			String id = link.getFdId();
			// By default the link counts as belonging to the current server group and keeps its
			// own id.
			String server = LinkInfo.getCurrentServerGroupKey();
			if (StringUtil.isNotNull(link.getFdSysLink())) {
				String xid = link.getFdSysLink();
				int xpos = xid.indexOf("://");
				if (xpos > 0) {
					server = xid.substring(0, xid.indexOf("://"));
					id = xid.substring(xpos + "://".length());
				}
			}
			row.put("id", id);
			row.put("server", server);
			all.add(row);
		}
	}

	/**
	 * 给通栏提供的接口
	 */
	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-select", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// q.nav selects one system category by id. q.key is free search text, URL-decoded as
			// UTF-8 before it is matched.
			String nav = request.getParameter("q.nav");
			String searchText = request.getParameter("q.key");
			if (StringUtil.isNotNull(searchText)) {
				searchText = URLDecoder.decode(searchText, "utf-8");
			}
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();

			// With no category chosen, links from all system categories with a status above 1 are
			// merged in fdOrder order.
			if (StringUtil.isNull(nav)) {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdStatus > 1");
				hqlInfo.setOrderBy("fdOrder");
				List<SysPersonSysNavCategory> cates = getSysPersonSysNavCategoryService().findList(
						hqlInfo);
				for (SysPersonSysNavCategory cate : cates) {
					addLinkToAll(all, cate);
				}
			} else {
				// If this lookup yields nothing, the path throws; the catch below turns that into
				// the failure page.
				SysPersonSysNavCategory cate = (SysPersonSysNavCategory) getSysPersonSysNavCategoryService()
						.findByPrimaryKey(nav);
				addLinkToAll(all, cate);
			}

			// Filtering runs in memory on the assembled rows, after every link has been loaded.
			all = new SelectPredicate(searchText).from(all);

			// The page is cut from the filtered in-memory list together with the request, not by a
			// database query.
			request.setAttribute("queryPage", PageQuery.findPage(request, all));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-select", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("select", mapping, form, request, response);
	}

	/**
	 * 给js远程调用提供的接口
	 */
	public ActionForward listMyNav(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listMyNav", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONArray array = new JSONArray();
		try {
			List<SysPersonMyNavCategory> myNavs = getServiceImp(request)
					.fetchPersonAllNav();

			// Decided once before the loop; when true, each category added to the result is
			// recorded in the operation log.
			Boolean allow = UserOperHelper.allowLogOper("listMyNav", getServiceImp(request).getModelName());

			for (SysPersonMyNavCategory nav : myNavs) {
				// 启用状态的类别
				if (nav.getFdStatus() == 2) {
					JSONObject json = new JSONObject();
					JSONArray links = new JSONArray();
					// The short name is used when it is set; otherwise the full name is used.
					json
							.put(
									"fdName",
									StringUtil.isNotNull(nav
											.getFdShortName()) ? nav
											.getFdShortName() : nav.getFdName());
					json.put("fdId", nav.getFdId());

					List<SysPersonMyNavLink> linkLists = nav.getFdLinks();
					SysPersonSysNavCategory sysNavs = nav.getSysNavCategory();

					// In fdLinks, the category's own links come first and the linked system
					// category's links follow.
					if (linkLists != null && !linkLists.isEmpty()) {
						for (SysPersonMyNavLink navLink : linkLists) {
							JSONObject record = new JSONObject();
							record.put("fdName", navLink.getFdName());
							record.put("url", navLink.getFdUrl());
							record.put("fdTarget", navLink.getFdTarget());
							// A missing icon or image becomes an empty string for the category's
							// own links; the system links below pass their values through
							// unchanged.
							record
									.put("icon", StringUtil
											.isNotNull(navLink.getFdIcon()) ? navLink
											.getFdIcon()
											: "");
							record
									.put("img", StringUtil
											.isNotNull(navLink.getFdImg()) ? navLink
											.getFdImg()
											: "");
							links.add(record);
						}
					}

					// Skipped when no system category is attached to this category.
					if (sysNavs != null) {
						List<SysPersonSysNavLink> sysNavLinkLists = sysNavs
								.getFdLinks();
						if (sysNavLinkLists != null
								&& !sysNavLinkLists.isEmpty()) {
							for (SysPersonSysNavLink sysNav : sysNavLinkLists) {
								JSONObject record = new JSONObject();
								record.put("fdName", sysNav.getFdName());
								record.put("url", sysNav.getFdUrl());
								record.put("fdTarget", sysNav.getFdTarget());
								record.put("icon", sysNav.getFdIcon());
								record.put("img", sysNav.getFdImg());
								links.add(record);
							}
						}
					}
					// A category that ends up with no links at all is left out of the result and
					// is not logged.
					if (!links.isEmpty()) {
						json.put("fdLinks", links);
						if (allow) {
							UserOperContentHelper.putFind(json.getString("fdId"), json.getString("fdName"), SysPersonMyNavCategory.class.getName());
						}
						array.add(json);
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// Set outside the try, so even after an error the page receives the categories built
		// before the failure.
		request.setAttribute("myNavs", array);
		TimeCounter.logCurrentTime("Action-listMyNav", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listMyNav", mapping, form, request, response);
	}
}
