/*
 * Drives relation search through full-text search beans. search builds a parameter map from the
 * request, runs it through SearchBuilder, and puts the results page, the display columns, a hint
 * text and a classification map into the request. sysFtsearchAdvanced loads the search
 * configuration lists and their counts for the advanced search form. staticPageSearch loads the
 * searchable modules sorted by pinyin of their titles. Both beans are fetched lazily on first use
 * and cached in fields.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.ftsearch.db.forms.SysFtearchBuilderForm;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.util.SysFtsearchUtil;
import com.selnotix.kmss.sys.relation.util.SysRelationUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysRelationSearchAction extends BaseAction {
	/**
	 * Config service bean, filled on the first getSysFtsearchConfigService call.
	 */
	protected ISysFtsearchConfigService sysFtsearchConfigService;
	
	/**
	 * Search builder bean, filled on the first getServiceImp call.
	 */
	private SearchBuilder searchBuilder;

	public ISysFtsearchConfigService getSysFtsearchConfigService(HttpServletRequest request) {
		if (sysFtsearchConfigService == null) {
			sysFtsearchConfigService = (ISysFtsearchConfigService) getBean("sysFtsearchConfigService");
		}
		return sysFtsearchConfigService;
	}
	
	protected SearchBuilder getServiceImp(HttpServletRequest request) {
		if (searchBuilder == null) {
			searchBuilder = (SearchBuilder)getBean("searchBuilder");
		}
		return searchBuilder;
	}

	public ActionForward search(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		KmssMessages messages = new KmssMessages();
		Page page = new Page();
		String forward = request.getParameter("forward");
		String bond = request.getParameter("bond");
		// Defaults: results go to the "result" forward, and terms are joined with "or" unless bond
		// says otherwise.
		if(StringUtil.isNull(forward)){
			forward = "result";
		}
		if(StringUtil.isNull(bond)){
			bond = "or";
		}
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			// Pages default to 10 rows; a non-numeric pageno or rowsize throws and ends on the
			// searchPage forward.
			int rowsize = 10;
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			Map parameters = new HashMap();
			String modelName = "";
			String dateFormat = ResourceUtil.getString("search.format", "sys-ftsearch-db");
			//设置参数
			String type = request.getParameter("type");
			// With no type, modelName comes straight from the request. With type "1" it is
			// resolved by SearchBuilder. Any other type leaves modelName empty and fills no
			// request parameters into the map.
			if(StringUtil.isNull(type)){
				//默认参数
				modelName = request.getParameter("modelName");
				SysFtsearchUtil.setParameters(parameters, new RequestContext(request), dateFormat);
				
			}else if("1".equals(type)){
					String ftHome = request.getParameter("ftHome");
					// Without ftHome, the model name is worked out from the form and the flag
					// parameter; with ftHome, from ftHome alone.
					if (StringUtil.isNull(ftHome)) {
						String flag = request.getParameter("flag");
						SysFtearchBuilderForm sysFtearchBuilderForm = (SysFtearchBuilderForm) form;
						modelName = this.getServiceImp(request).searchModelName(sysFtearchBuilderForm, flag);
					} else if (StringUtil.isNotNull(ftHome)) {
						modelName = this.getServiceImp(request).searchModelName(ftHome);
					}
					RequestContext requestContext = new RequestContext(request);
					// The resolved model name replaces the request's modelName inside this
					// context, so setParameters sees the resolved value.
					requestContext.setParameter("modelName", modelName);
					SysFtsearchUtil.setParameters(parameters, requestContext, dateFormat);
			}
			String entriesConfigName = getSysFtsearchConfigService(request).getListSearchConfigNull();
			request.setAttribute("entriesConfigName", entriesConfigName);
			// Paging and bond are put after setParameters, so they replace any same keys it may
			// have set.
			parameters.put("pageno", pageno + "");
			parameters.put("rowsize", rowsize + "");
			parameters.put("bond", bond);
			page = getServiceImp(request).search(parameters);
			//查询要显示的字段
			List titleList = getServiceImp(request).searchTitleList(modelName, type, new RequestContext(request));
			request.setAttribute("titleList", titleList);
			String titleListSize = "0";
			if(titleList != null){
				titleListSize = titleList.size() + "";
			}
			request.setAttribute("titleListSize", titleListSize);
			//结果分类的参数集合
			Map mapSet = new HashMap();
			// Query text, date format and Host header are passed to the page for classifying
			// results.
			mapSet.put("queryString", request.getParameter("queryString"));
			mapSet.put("format", dateFormat);
			String host = request.getHeader("host");
			mapSet.put("host", host);
			request.setAttribute("mapSet",mapSet);
			
			//设置提示
			request.setAttribute(
					"searchInfo",
					ResourceUtil.getString("search.search.info",
							"sys-ftsearch-db", request.getLocale(),
							new Object[] { page.getTotalrows() + "",
									page.getPageno() + "",
									page.getTotal() + "" }));
			//显示内容
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			// On error the user is sent to the searchPage forward, not to the requested forward.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("searchPage");
		} else {
			return mapping.findForward(forward);
		}
	}

	
	/**
	 * 高级搜索
	 */
	public ActionForward sysFtsearchAdvanced(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		KmssMessages messages = new KmssMessages();
		try {
			//根据参数，获取数据
			List entriesConfig = new ArrayList();
			// The empty list is replaced at once by the service result; the count stays "0" when
			// that result is null or empty.
			entriesConfig = getSysFtsearchConfigService(request).getListSearchConfigNull(new RequestContext(request));
			String entriesConfigCount = "0";
			if(entriesConfig != null &&!entriesConfig.isEmpty()){
				entriesConfigCount = entriesConfig.size() + "";
			}
			String entriesConfigName = getSysFtsearchConfigService(request).getListSearchConfigNull();
			//搜索范围
			List entriesDesign = new ArrayList();
			// Search range entries, counted the same way as the configuration entries.
			entriesDesign = getSysFtsearchConfigService(request).getListSearch(new RequestContext(request));
			String entriesDesignCount = "0";
			if(entriesDesign != null &&!entriesDesign.isEmpty()){
				entriesDesignCount = entriesDesign.size() + "";
			}
			//取值
			String queryString = request.getParameter("queryString");
			request.setAttribute("queryString", queryString);
			request.setAttribute("entriesConfig", entriesConfig);
			request.setAttribute("entriesDesign", entriesDesign);
			request.setAttribute("entriesConfigCount", entriesConfigCount);
			request.setAttribute("entriesDesignCount", entriesDesignCount);
			request.setAttribute("entriesConfigName", entriesConfigName);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("sysFtsearchAdvanced");
		}
	}	
	/**
	 * 高级搜索-使用说明
	 */
	public ActionForward advancedSearchPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only forwards to the usage page for advanced search, with no request handling.
		return mapping.findForward("advancedSearchPage");
	}
	
	/**
	 * 详细搜索
	 */
	public ActionForward staticPageSearch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			//当前模块
			String currModelName = request.getParameter("currModelName");
			List modelList = new ArrayList();
			modelList = getSysFtsearchConfigService(request).getListSearch(new RequestContext(request));
			//根据拼音首字母排序
			modelList = SysRelationUtil.sortByChina(modelList, "title");
			
			request.setAttribute("modelList", modelList);
			// The current module is passed back so the page can mark it.
			request.setAttribute("currModelName", currModelName);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("staticPageSearch");
		}
	}	
}
