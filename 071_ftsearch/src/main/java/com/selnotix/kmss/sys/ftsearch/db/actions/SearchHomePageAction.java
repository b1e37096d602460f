/*
 * Gathers the data for the full-text search pages and chooses which page to show. homePage sets
 * request attributes with the local module list (unless the notLocalSearch setting is "true"), the
 * search builder's field list, other-system groupings, model groups and the request host. It then
 * looks up a view among plugin extensions at the viewResult point by viewType. Errors while
 * gathering data become return-page messages instead of aborting, and a view is still chosen.
 * searchPage and advancedSearchPage only forward, and every service is fetched from the bean
 * container on first use and then cached in a field.
 */
package com.selnotix.kmss.sys.ftsearch.db.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchChineseLegendService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchHotwordService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchModelgroupService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchMultisystemService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchWordService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @ Description: 搜索引首页面Action
 */
public class SearchHomePageAction extends BaseAction {

	private SearchBuilder searchBuilder;

	/**
	 * The request argument is not used; the bean is looked up once and then kept in searchBuilder.
	 */
	protected SearchBuilder getServiceImp(HttpServletRequest request) {
		if (searchBuilder == null) {
			searchBuilder = (SearchBuilder) getBean("searchBuilder");
		}
		return searchBuilder;
	}

	/**
	 * Protected, so subclasses can reach it, but it stays null until the getter below has run
	 * once.
	 */
	protected ISysFtsearchConfigService sysFtsearchConfigService;

	public ISysFtsearchConfigService getSysFtsearchConfigService(
			HttpServletRequest request) {
		if (sysFtsearchConfigService == null) {
			sysFtsearchConfigService = (ISysFtsearchConfigService) getBean("sysFtsearchConfigService");
		}
		return sysFtsearchConfigService;
	}

	protected ISysFtsearchChineseLegendService sysFtsearchChineseLegendService;

	public ISysFtsearchChineseLegendService getSysFtsearchChineseLegendService() {
		if (sysFtsearchChineseLegendService == null) {
			sysFtsearchChineseLegendService = (ISysFtsearchChineseLegendService) getBean(
					"sysFtsearchChineseLegendService");
		}
		return sysFtsearchChineseLegendService;
	}

	protected ISysFtsearchHotwordService sysFtsearchHotwordService;

	public ISysFtsearchHotwordService getSysFtsearchHotwordService() {
		if (sysFtsearchHotwordService == null) {
			sysFtsearchHotwordService = (ISysFtsearchHotwordService) getBean(
					"sysFtsearchHotwordService");
		}
		return sysFtsearchHotwordService;
	}

	protected ISysFtsearchWordService sysFtsearchWordService;

	public ISysFtsearchWordService getSysFtsearchWordService() {
		if (sysFtsearchWordService == null) {
			sysFtsearchWordService = (ISysFtsearchWordService) getBean(
					"sysFtsearchWordService");
		}
		return sysFtsearchWordService;
	}

	protected ISysFtsearchMultisystemService sysFtsearchMultisystemService;

	public ISysFtsearchMultisystemService getSysFtsearchMultisystemService() {
		if (sysFtsearchMultisystemService == null) {
			sysFtsearchMultisystemService = (ISysFtsearchMultisystemService) getBean(
					"sysFtsearchMultisystemService");
		}
		return sysFtsearchMultisystemService;
	}

	protected ISysFtsearchModelgroupService sysFtsearchModelgroupService;

	public ISysFtsearchModelgroupService getSysFtsearchModelgroupService() {
		if (sysFtsearchModelgroupService == null) {
			sysFtsearchModelgroupService = (ISysFtsearchModelgroupService) getBean(
					"sysFtsearchModelgroupService");
		}
		return sysFtsearchModelgroupService;
	}

	/**
	 * 跳转到普通搜索页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward searchPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("searchPage");
	}

	/**
	 * 跳转到高级搜索页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward advancedSearchPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return mapping.findForward("advancedSearchPage");
	}

	/**
	 * 跳转到搜索首页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward homePage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		KmssMessages messages = new KmssMessages();
		// Read before the try block so that view selection below still has it if data gathering
		// fails.
		String viewType = request.getParameter("forwordType");
		try {
			String modelName = request.getParameter("modelName");
			// Only the exact value "true" skips the local module list; the flag itself is exposed
			// to the page in every case.
			String notLocalFlag = ResourceUtil
					.getKmssConfigString("kmss.ftsearch.notLocalSearch");
			request.setAttribute("notLocalFlag", notLocalFlag);
			if (!"true".equals(notLocalFlag)) {
				List entriesDesign = new ArrayList();
				entriesDesign = getSysFtsearchConfigService(request)
						.getListSearch(modelName, request);
				request.setAttribute("entriesDesign", entriesDesign);
				// Set alongside the list so the page gets the count as a separate attribute.
				int entriesDesignCount = entriesDesign.size();
				request.setAttribute("entriesDesignCount", entriesDesignCount);
			}
			request.setAttribute("fieldList", getServiceImp(request)
					.getFieldList(request.getParameter("searchFields")));
			// A failure in the other-system configuration is only logged, so the page still
			// renders without those three attributes.
			try {
				// outModel is passed as null, so each entry's flag comes from the record when
				// modelName is empty and is false when modelName is given.
				Map map = this.getOtherSystemInfo(null, modelName);
				List otherSysDesign = (List) map.get("multisysList");
				List sysNameDesign = (List) map.get("sysNameList");
				String outSysModel = (String) map.get("multisSysModel");
				request.setAttribute("otherSysDesign", otherSysDesign);
				request.setAttribute("sysNameList", sysNameDesign);
				request.setAttribute("multisSysModel", outSysModel);
			} catch (Exception e) {
				log.error("外系统配置错误:", e);
			}
			// An HQLInfo with no conditions loads every model group. The attributes are set only
			// when at least one group exists.
			List modelGroupList = this.getSysFtsearchModelgroupService()
					.findList(new HQLInfo());
			if (modelGroupList != null && modelGroupList.size() > 0) {
				request.setAttribute("modelGroupList", modelGroupList);
				request.setAttribute("modelGroupChecked", request
						.getParameter("modelGroupChecked"));
			}
			Map mapSet = new HashMap();
			// The Host header of the incoming request is passed to the page inside mapSet.
			mapSet.put("host", request.getHeader("host"));
			request.setAttribute("mapSet", mapSet);
		} catch (Exception e) {
			messages.addError(e);
		}

		// Errors are saved into the return page, but execution continues so that a view is still
		// selected below.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
		}
		String point = "com.selnotix.kmss.sys.ftsearch.viewResult";
		String range = "*";
		IExtension[] extensions = Plugin.getExtensions(point, range);
		if (extensions != null && extensions.length > 0) {
			IExtension extension = null;
			// With no forwordType parameter, the extension whose viewType is "homePage" is used.
			if (StringUtil.isNotNull(viewType)) {
				extension = Plugin.getExtension(extensions, "viewType",
						viewType);
			} else {
				extension = Plugin.getExtension(extensions, "viewType",
						"homePage");
			}
			String forward = null;
			if (extension != null) {
				forward = (String) Plugin.getParamValue(extension, "viewPage");
			}
			// When the matched extension gives a viewPage, the request is forwarded there and null
			// is returned because the response is handled. Otherwise the default searchPage
			// forward is used.
			if (StringUtil.isNotNull(forward)) {
				request.getRequestDispatcher(forward).forward(request,
						response);
				return null;
			} else {
				return mapping.findForward("searchPage");
			}

		}

		// Also reached when no extensions are registered at the point.
		return mapping.findForward("searchPage");
	}

	@SuppressWarnings("unchecked")
	private Map getOtherSystemInfo(String outModel, String modelName)
			throws Exception {
		Map map = new HashMap();
		List multisysList = new ArrayList();
		String multisSysModel = "";
		int count = 0;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdSystemName");
		// The always-true condition exists only to carry the group by, which collapses records to
		// distinct names, so each row is a String (cast below).
		hqlInfo.setWhereBlock("1=1 group by fdSystemName");
		List sysList = this.getSysFtsearchMultisystemService().findList(hqlInfo);
		if (sysList != null && sysList.size() > 0) {
			List list = this.getSysFtsearchMultisystemService()
					.findList("", "fdSystemName");
			for (int i = 0; i < sysList.size(); i++) {
				String flagSysName = (String) sysList.get(i);
				List sysModelList = new ArrayList();
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					SysFtsearchMultisystem sysFtsearchMultisystem = (SysFtsearchMultisystem) iterator
							.next();
					String systemName = sysFtsearchMultisystem.getFdSystemName();
					if (systemName.equals(flagSysName)) {
						String[] models = sysFtsearchMultisystem
								.getFdSystemModel().split("%");
						Map mapSearch = new HashMap();
						mapSearch.put("system", systemName);
						mapSearch.put("title", models[0]);
						mapSearch.put("modelName", sysFtsearchMultisystem
								.getFdSystemIndexdb() + "@" + models[1]);
						mapSearch.put("indexDb",
								sysFtsearchMultisystem.getFdSystemIndexdb());
						// When both arguments are empty the record's own select flag is used. A
						// given modelName forces false, and any other combination leaves no "flag"
						// key.
						if (StringUtil.isNull(modelName)
								&& StringUtil.isNull(outModel)) {
							mapSearch.put("flag",
									sysFtsearchMultisystem.getFdSelectFlag());
						} else if (StringUtil.isNotNull(modelName)
								&& StringUtil.isNull(outModel)) {
							mapSearch.put("flag", false);
						}
						sysModelList.add(mapSearch);
						count++;
					}
				}
				multisysList.add(sysModelList);
			}
		}
		map.put("multisysList", multisysList);
		map.put("sysNameList", sysList);
		// Always the empty string here, regardless of the inputs.
		map.put("multisSysModel", "");

		return map;
	}
}
