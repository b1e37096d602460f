/*
 * Serves web actions for a person's tab categories of links, some of which reference a system tab
 * category. Service beans are looked up lazily and cached in fields. list and all read the current
 * person's categories through two different service queries, and loadActionForm loads one category
 * plus any referenced system category into the form. dialog lists portal link groups, optionally
 * narrowed by type, and gives the page a URL back to select. select runs a paged database query
 * over portal link details and turns each result into a map row, resolving server-prefixed system
 * link ids to current URLs.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.person.forms.SysPersonMyTabCategoryForm;
import com.selnotix.kmss.sys.person.forms.SysPersonSysTabCategoryForm;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.model.SysPersonMyTabCategory;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonMyTabCategoryService;
import com.selnotix.kmss.sys.person.service.ISysPersonSysTabCategoryService;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.sys.portal.service.ISysPortalLinkService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class SysPersonMyTabCategoryAction extends BaseCategoryAction {
	private ISysPersonMyTabCategoryService sysPersonMyTabCategoryService;
	private ISysPortalLinkService sysPortalLinkService;
	private ISysPersonSysTabCategoryService sysPersonSysTabCategoryService;

	@Override
	protected ISysPersonMyTabCategoryService getServiceImp(
			HttpServletRequest request) {
		// The bean is resolved on first use only and then reused on this action instance.
		if (sysPersonMyTabCategoryService == null) {
			sysPersonMyTabCategoryService = (ISysPersonMyTabCategoryService) getBean("sysPersonMyTabCategoryService");
		}
		return sysPersonMyTabCategoryService;
	}

	protected ISysPortalLinkService getSysPortalLinkService() {
		if (sysPortalLinkService == null) {
			sysPortalLinkService = (ISysPortalLinkService) getBean("sysPortalLinkService");
		}
		return sysPortalLinkService;
	}

	private ISysPersonSysTabCategoryService getSysPersonSysTabCategoryService() {
		if (sysPersonSysTabCategoryService == null) {
			sysPersonSysTabCategoryService = (ISysPersonSysTabCategoryService) getBean("sysPersonSysTabCategoryService");
		}
		return sysPersonSysTabCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The type parameter is HTML-escaped before it is stored on the new form. An absent or
		// empty type leaves the form's own default in place.
		SysPersonMyTabCategoryForm tabForm = (SysPersonMyTabCategoryForm) super
				.createNewForm(mapping, form, request, response);
		String type = request.getParameter("type");
		if (StringUtil.isNotNull(type)) {
			tabForm.setFdType(StringEscapeUtils.escapeHtml(type));
		}
		return tabForm;
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// This uses the link-category query. The all action below uses the tab-category query
			// and also writes an operation log.
			List<SysPersonMyTabCategory> list = getServiceImp(request)
					.fetchPersonAllLinksCategories();
			request.setAttribute("list", list);
		} catch (Exception e) {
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

	public ActionForward all(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-all", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			List<SysPersonMyTabCategory> list = getServiceImp(request)
					.fetchPersonAllTabCategories();
			// 记录manage列表日志
			UserOperHelper.logFindAll(list, SysPersonMyTabCategory.class
					.getName());
			request.setAttribute("list", list);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-all", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("all", mapping, form, request, response);
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Cleared first so that values from a previous request do not leak into the loaded form.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		// Without fdId, or with an id that finds nothing, rtnForm stays null and NoRecordException
		// is thrown below.
		if (!StringUtil.isNull(id)) {
			SysPersonMyTabCategory model = (SysPersonMyTabCategory) getServiceImp(
					request).findByPrimaryKey(id, null, true);
			if (model != null) {
				if (model.isRefSys()) {
					SysPersonMyTabCategoryForm myNavForm = (SysPersonMyTabCategoryForm) form;
					// 加载系统栏目数据
					SysPersonSysTabCategory sys = (SysPersonSysTabCategory) getSysPersonSysTabCategoryService()
							.findByPrimaryKey(model.getFdSysCategoryId(), null,
									true);
					// A reference to a missing system category is reported as a missing record
					// instead of a partly loaded form.
					if (sys == null) {
						// 该系统导航不存在
						throw new NoRecordException();
					}
					// The system category goes onto the model, and its converted form onto the
					// personal form, before the personal model is converted.
					model.setSysNavCategory(sys);
					SysPersonSysTabCategoryForm sysForm = (SysPersonSysTabCategoryForm) getSysPersonSysTabCategoryService()
							.convertModelToForm(
									new SysPersonSysTabCategoryForm(), sys,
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
	 * 给统栏提供的接口
	 */
	public ActionForward dialog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String type = request.getParameter("type");
		HQLInfo hqlInfo = new HQLInfo();
		// Without a type the query has no where block, so every link group that passes the
		// authorization check is returned.
		if (StringUtil.isNotNull(type)) {
			hqlInfo.setWhereBlock("fdType = :type");
			hqlInfo.setParameter("type", type);
		}
		// Applies the default AllCheck authorization check when the query carries none.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}

		List<?> categories = getSysPortalLinkService().findValue(hqlInfo);
		request.setAttribute("categories", categories);
		// The same type is passed on to select, URL-encoded with the request's character encoding;
		// a null type becomes an empty value.
		request.setAttribute("selectUrl",
				"/sys/person/sys_person_mytab_category/"
						+ "sysPersonMyTabCategory.do?method=select&type="
						+ (type == null ? "" : URLEncoder.encode(type,
								request.getCharacterEncoding())));
		return mapping.findForward("dialog");
	}

	private void addLinkToAll(List<Map<String, String>> all, List<?> links)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		// Properties are read by name through PropertyUtils, so any bean with fdId, fdUrl, fdName,
		// fdIcon, fdImg and fdSysLink getters works. A missing getter raises NoSuchMethodException
		// to the caller.
		for (Object link : links) {
			Map<String, String> row = new HashMap<String, String>();

			String id = (String) PropertyUtils.getProperty(link, "fdId");
			String url = (String) PropertyUtils.getProperty(link, "fdUrl");
			row.put("name", (String) PropertyUtils.getProperty(link, "fdName"));
			row
					.put("url", (String) PropertyUtils.getProperty(link,
							"fdUrl"));
			row.put("icon", (String) PropertyUtils
					.getProperty(link, "fdIcon"));
			row.put("img", (String) PropertyUtils.getProperty(link,
					"fdImg"));
			// The id and url put here are overwritten after the system-link check below.
			row.put("id", (String) PropertyUtils.getProperty(link,
					"fdId"));
			// The defaults are the current server group, the link's own id and its stored url.
			String server = LinkInfo.getCurrentServerGroupKey();
			String sysLinkId = (String) PropertyUtils.getProperty(link,
					"fdSysLink");
			if (StringUtil.isNotNull(sysLinkId)
					&& sysLinkId.indexOf("://") > 0) {
				server = sysLinkId.substring(0, sysLinkId.indexOf("://"));
				id = sysLinkId
						.substring(sysLinkId.indexOf("://") + "://".length());
				// Only shortcut and hot link types are searched. When a match is found, its
				// current url replaces the stored one; otherwise the stored url stays.
				LinkInfo info = LinksHelp.findLinkByIdFromTypes(id, server,
						LinkType.SHORTCUT, LinkType.HOTLINK);
				if (info != null) {
					url = info.getUrl();
				}
				// The split id was needed only for the lookup; the row keeps the full
				// server-prefixed value as its id.
				id = sysLinkId;
			}

			row.put("id", id);
			row.put("url", url);
			row.put("server", server);

			all.add(row);
		}
	}

	/**
	 * select 查询快捷或者热门链接数据
	 */
	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-select", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String nav = request.getParameter("q.nav");
			String searchText = request.getParameter("q.key");
			String type = request.getParameter("type");
			if (StringUtil.isNotNull(searchText)) {
				searchText = URLDecoder.decode(searchText, "utf-8");
			}
			// The query starts from the request's paging settings and targets portal link detail
			// records by model name.
			HQLInfo hqlInfo = PageQuery.buidPageHQLInfo(request);
			hqlInfo.setModelName("com.selnotix.kmss.sys.portal.model.SysPortalLinkDetail");
			StringBuilder where = new StringBuilder();
			// Each filter appends an " and ..." fragment, so the optional nav, search and type
			// filters all combine with AND.
			if (StringUtil.isNotNull(nav)) {
				where.append(" and sysPortalLink.fdId = :nav");
				hqlInfo.setParameter("nav", nav);
			}
			if (StringUtil.isNotNull(searchText)) {
				where.append(" and (fdName like :name or fdUrl like :name)");
				// The text is wrapped in % so it matches anywhere in the name or the url.
				hqlInfo.setParameter("name", "%" + searchText + "%");
			}
			if (StringUtil.isNotNull(type)) {
				where.append(" and sysPortalLink.fdType = :type");
				hqlInfo.setParameter("type", type);
			}
			// The leading 1=1 absorbs the first " and". For example, nav plus type yields "1=1 and
			// sysPortalLink.fdId = :nav and sysPortalLink.fdType = :type". With no filters, no
			// where block is set at all.
			if (where.length() > 0) {
				where.insert(0, "1=1");
				hqlInfo.setWhereBlock(where.toString());
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Page page = getServiceImp(request).findPage(hqlInfo);
			// The rows replace the page's entity list, while its paging data stays as the query
			// returned it.
			addLinkToAll(list, page.getList());
			page.setList(list);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-select", false, getClass());
		// Unlike the other actions, the return page gets no added button here.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("select", mapping, form, request, response);
	}
}
