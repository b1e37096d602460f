/*
 * Serves the tag ranking and tag cloud pages. Handlers that load data fetch lists from the tag,
 * top-log, category or year-log services, store them on the request under fixed attribute names,
 * record the read through UserOperHelper.logFindAll, and forward to a view named after the method.
 * searchTop gathers the latest tags, three findTop rankings and the per-category rankings in one
 * request, while each searchListUp* handler fetches just one of those lists with the same
 * arguments. The other searchList* handlers and searchHead only forward. Services are fetched
 * lazily by bean name and cached in fields that all handlers share.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.model.SysTagTopLog;
import com.selnotix.kmss.sys.tag.model.SysTagYearLog;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.service.ISysTagTopLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagYearLogService;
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

public class SysTagTopLogAction extends ExtendAction {
	/**
	 * These service references start null and are filled on first use by the matching getter
	 * below, so handlers reach them through the getters rather than these fields.
	 */
	protected ISysTagTopLogService sysTagTopLogService;

	protected ISysTagTagsService sysTagTagsService;

	protected ISysTagCategoryService sysTagCategoryService;
	
	protected ISysTagYearLogService sysTagYearLogService;

	public ActionForward searchTop(ActionMapping mapping, ActionForm form,
								   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The model name is read once and reused for all four logFindAll calls in this handler.
		String logModelName = getServiceImp(request).getModelName();
		/* Top 运行 排名 */
		List<SysTagTags> latestTagList = getSysTagTagsService()
				.findLatestTags(10);
		// The attribute names must match what the searchTop view reads; the searchListUp* handlers
		// reuse the same names for their fragments.
		request.setAttribute("topFirstList", latestTagList);
		UserOperHelper.logFindAll(latestTagList,logModelName);
		// Selectors 1, 2 and 3 fill the second, third and fourth lists. searchListUpSecond, Third
		// and Fourth make identical calls, so a refreshed fragment shows the same data as its
		// block here.
		List<SysTagTopLog> topSecondList = getServiceImp(request).findTop(
				new Integer("1"), 10);
		request.setAttribute("topSecondList", topSecondList);
		UserOperHelper.logFindAll(topSecondList,logModelName);
		List<SysTagTopLog> topThirdList = getServiceImp(request).findTop(
				new Integer("2"), 10);
		request.setAttribute("topThirdList", topThirdList);
		UserOperHelper.logFindAll(topThirdList,logModelName);
		List<SysTagTopLog> topFourthList = getServiceImp(request).findTop(
				new Integer("3"), 10);
		request.setAttribute("topFourthList", topFourthList);
		UserOperHelper.logFindAll(topFourthList,logModelName);
		/* 分类 排名 */
		Map<SysTagCategory, List<SysTagTopLog>> categoryMap = getServiceImp(
				request).findTopByCategory();
		request.setAttribute("categoryMap", categoryMap);
		// Categories come back sorted by fdOrder ascending, and this sort decides the order of
		// categoryList.
		List<SysTagCategory> categoryList_ = getSysTagCategoryService()
				.findList(null, "sysTagCategory.fdOrder asc");
		// Each entry is a single-entry map holding one category and its ranking, so the list keeps
		// fdOrder order, which categoryMap's Map type does not guarantee.
		List<Map<SysTagCategory, List<SysTagTopLog>>> categoryList = new ArrayList<Map<SysTagCategory, List<SysTagTopLog>>>();
		Iterator<SysTagCategory> itera = categoryList_.iterator();
		while (itera.hasNext()) {
			SysTagCategory sysTagCategory = itera.next();
			// Categories with no entry in categoryMap are skipped. The lookup matches through
			// SysTagCategory's equals and hashCode, so a category that is equal but a different
			// instance still matches only if those methods compare by value.
			if (categoryMap.containsKey(sysTagCategory)) {
				Map<SysTagCategory, List<SysTagTopLog>> map = new HashMap<SysTagCategory, List<SysTagTopLog>>();
				map.put(sysTagCategory, categoryMap.get(sysTagCategory));
				categoryList.add(map);
			}
		}
		request.setAttribute("categoryList", categoryList);
		// The ordered wrapper list is logged, not categoryMap itself.
		UserOperHelper.logFindAll(categoryList,logModelName);
		return mapping.findForward("searchTop");
	}

	/**
	 * This handler and the following forward-only ones set no request attributes; each only
	 * forwards to the view of the same name.
	 */
	public ActionForward searchList(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("searchList");
	}

	public ActionForward searchHead(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("searchHead");
	}

	public ActionForward searchListUp(ActionMapping mapping, ActionForm form,
									  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("searchListUp");
	}

	public ActionForward searchListDown(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("searchListDown");
	}

	public ActionForward searchListDownFirst(ActionMapping mapping,
											 ActionForm form, HttpServletRequest request,
											 HttpServletResponse response) throws Exception {
		return mapping.findForward("searchListDownFirst");
	}

	public ActionForward searchListDownSecond(ActionMapping mapping,
											  ActionForm form, HttpServletRequest request,
											  HttpServletResponse response) throws Exception {
		return mapping.findForward("searchListDownSecond");
	}

	public ActionForward searchListDownThird(ActionMapping mapping,
											 ActionForm form, HttpServletRequest request,
											 HttpServletResponse response) throws Exception {
		return mapping.findForward("searchListDownThird");
	}

	public ActionForward searchListDownFourth(ActionMapping mapping,
											  ActionForm form, HttpServletRequest request,
											  HttpServletResponse response) throws Exception {
		return mapping.findForward("searchListDownFourth");
	}

	public ActionForward searchListUpFirst(ActionMapping mapping,
										   ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) throws Exception {
		List<SysTagTags> latestTagList = getSysTagTagsService()
				.findLatestTags(10);
		request.setAttribute("topFirstList", latestTagList);
		// The read is logged under the top-log service's model name, even though the tags come
		// from the tags service.
		UserOperHelper.logFindAll(latestTagList,getServiceImp(request).getModelName());
		return mapping.findForward("searchListUpFirst");
	}

	public ActionForward searchListUpSecond(ActionMapping mapping,
											ActionForm form, HttpServletRequest request,
											HttpServletResponse response) throws Exception {
		List<SysTagTopLog> topList = getServiceImp(request).findTop(
				new Integer("1"), 10);
		request.setAttribute("topSecondList", topList);
		UserOperHelper.logFindAll(topList,getServiceImp(request).getModelName());
		return mapping.findForward("searchListUpSecond");
	}

	public ActionForward searchListUpThird(ActionMapping mapping,
										   ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) throws Exception {
		List<SysTagTopLog> topList = getServiceImp(request).findTop(
				new Integer("2"), 10);
		request.setAttribute("topThirdList", topList);
		UserOperHelper.logFindAll(topList,getServiceImp(request).getModelName());
		return mapping.findForward("searchListUpThird");
	}

	public ActionForward searchListUpFourth(ActionMapping mapping,
											ActionForm form, HttpServletRequest request,
											HttpServletResponse response) throws Exception {
		List<SysTagTopLog> topList = getServiceImp(request).findTop(
				new Integer("3"), 10);
		request.setAttribute("topFourthList", topList);
		UserOperHelper.logFindAll(topList,getServiceImp(request).getModelName());
		return mapping.findForward("searchListUpFourth");
	}

	public ActionForward searchCloud(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// All categories are loaded in id order, which decides which ones land in the first eight.
		List listCategory = getSysTagCategoryService().findList("",
				"sysTagCategory.id");
		List listCategoryShow = new ArrayList();
		List listCategoryShowMore = new ArrayList();
		// The list is split after eight entries. With 11 categories, listCategoryShow holds
		// indexes 0–7 (8 items) and listCategoryShowMore holds 8–10 (3 items). With 8 or fewer,
		// every category goes to listCategoryShow and the "more" list stays the empty ArrayList.
		if (listCategory != null && listCategory.size() > 8) {
			// subList returns views backed by listCategory, not copies.
			listCategoryShow = listCategory.subList(0, 8);
			listCategoryShowMore = listCategory.subList(8, listCategory.size());
		} else {
			listCategoryShow = listCategory;
		}
		request.setAttribute("listCategoryShow", listCategoryShow);
		request.setAttribute("listCategoryShowMore", listCategoryShowMore);
		// categorySize is the full count before the split.
		request.setAttribute("categorySize", listCategory.size());
		UserOperHelper.logFindAll(listCategoryShow,getServiceImp(request).getModelName());
		UserOperHelper.logFindAll(listCategoryShowMore,getServiceImp(request).getModelName());
		return mapping.findForward("searchCloud");
	}
	

	/**
	 * The method returns void and writes the response body itself, so no view is forwarded to.
	 */
	public void searchFlash(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		String categoryId = request.getParameter("categoryId");
        List<SysTagYearLog> yearLogList = new ArrayList<SysTagYearLog>();
		// A non-empty categoryId parameter narrows the year-log query to that category; otherwise
		// all categories are queried. Both calls pass 30.
		if(StringUtil.isNotNull(categoryId)){
			yearLogList = getSysTagYearLogService().findYearByCategory(categoryId,30);
		}else{
			yearLogList = getSysTagYearLogService().findYearByAllCategory(30);
		}
        String xml = "";
        xml +="<tags>";
        xml +="<circle y='0'>";
        xml +="<tag label='测试'/>";
        xml +="<tag label='测试'/>";
        xml +="<tag label='测试'/>";
        xml +="</circle>";
        xml +="<circle y='100'>";
        xml +="<tag label='测试'/>";
        xml +="<tag label='测试'/>";
        xml +="<tag label='测试'/>";
        xml +="</circle>";
        xml +="<circle y='-100'>";
        xml +="<tag label='测试'/>";
        xml +="</circle>";
        xml +="<circle y='-150'>";
        xml +="<tag label='测试'/>";
        xml +="<tag label='测试'/>";
        xml +="</circle>";
        xml +="<circle y='150'>";
        xml +="<tag label='测试'/>";
        xml +="</circle>";
        xml +="</tags>";
        // The header is set before getWriter so the declared gb2312 charset can apply to the
        // writer.
        response.setHeader("Content-type", "text/html; charset=gb2312");
		response.getWriter().print(xml);
	}
	
	/**
	 * The return type is narrowed to ISysTagTopLogService, so handlers can call findTop and
	 * findTopByCategory without a cast. The request argument is not used.
	 */
	@Override
	protected ISysTagTopLogService getServiceImp(HttpServletRequest request) {
		if (sysTagTopLogService == null) {
			sysTagTopLogService = (ISysTagTopLogService) getBean("sysTagTopLogService");
		}
		return sysTagTopLogService;
	}

	/**
	 * Looks up the bean on the first call and caches it, so later calls return the same instance.
	 */
	public ISysTagTagsService getSysTagTagsService() {
		if (sysTagTagsService == null) {
			sysTagTagsService = (ISysTagTagsService) getBean("sysTagTagsService");
		}
		return sysTagTagsService;
	}

	public ISysTagCategoryService getSysTagCategoryService() {
		if (sysTagCategoryService == null) {
			sysTagCategoryService = (ISysTagCategoryService) getBean("sysTagCategoryService");
		}
		return sysTagCategoryService;
	}

	public ISysTagYearLogService getSysTagYearLogService() {
		if (sysTagYearLogService == null) {
			sysTagYearLogService = (ISysTagYearLogService) getBean("sysTagYearLogService");
		}
		return sysTagYearLogService;
	}




}
