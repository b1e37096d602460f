/*
 * Serves category lists to PDA clients. list runs only when the session carries the PDA flag. It
 * fetches the category tree, narrows it to the ids the authorization tree service returns (if
 * any), and stores it along with a parent list built by getParentList. pdaCategory pages through
 * records of the model named by templateClass, keeping those whose category's parent matches
 * parentId. The three named service beans are looked up on first use and cached on the action
 * instance.
 */
package com.selnotix.kmss.sys.category.pda;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PDA版分类列表展示
 */
public class PdaCategroyAction extends BaseAction {

	/**
	 * Filled on first use by its getter; the getters ignore their request argument.
	 */
	private IXMLDataBean authCategoryTreeService = null;

	public IXMLDataBean getPdaAuthCategoryTreeService(HttpServletRequest request) {
		if (authCategoryTreeService == null) {
			authCategoryTreeService = (IXMLDataBean) SpringBeanUtil
					.getBean("sysCategoryAuthTreeService");
		}
		return authCategoryTreeService;
	}

	private IXMLDataBean categoryTreeService = null;
	private IBaseService sysCategoryMainService;

	public IXMLDataBean getPdaCategoryTreeService(HttpServletRequest request) {
		if (categoryTreeService == null) {
			categoryTreeService = (IXMLDataBean) SpringBeanUtil
					.getBean("sysCategoryTreeService");
		}
		return categoryTreeService;
	}

	public IBaseService getMainService(HttpServletRequest request) {
		if (sysCategoryMainService == null) {
			sysCategoryMainService = (IBaseService) SpringBeanUtil
					.getBean("sysCategoryMainService");
		}
		return sysCategoryMainService;
	}

	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// PDA版的限制
		if (!access(request)) {
			return mapping.findForward("e404");
		}
		// An attribute set by an earlier action takes priority over the request parameter; the
		// chosen value is stored back as an attribute before forwarding.
		String fdCreateUrl = (String) request.getAttribute("fdCreateUrl");
		if (StringUtil.isNull(fdCreateUrl)) {
			fdCreateUrl = request.getParameter("fdCreateUrl");
		}
		RequestContext requestInfo = new RequestContext(request);
		// Both tree services receive this same requestInfo, so they see the same authType and
		// getTemplate values.
		requestInfo.setParameter("authType", "02");
		requestInfo.setParameter("getTemplate", "1");
		List dataList = getPdaCategoryTreeService(request).getDataList(
				requestInfo);
		// 是否存在权限分类
		List authIds = null;
		List authList = getPdaAuthCategoryTreeService(request).getDataList(
				requestInfo);
		// Only the first element is read, as an Object[] of category ids that is later matched
		// against each tree entry's "value".
		if (authList != null && !authList.isEmpty()) {
			Object[] authArr = (Object[]) authList.get(0);
			authIds = ArrayUtil.convertArrayToList(authArr);
		}
		if (authList != null) {
			authList.clear();
		}
		authList = null;
		List fianlList = new ArrayList();
		// If no ids come back (null list, empty list or empty array), the whole tree is shown
		// unfiltered.
		if (authIds != null && !authIds.isEmpty()) {
			for (int i = 0; i < dataList.size(); i++) {
				Map tmpMap = (Map) dataList.get(i);
				if (authIds.contains(tmpMap.get("value"))) {
					fianlList.add(tmpMap);
				}
			}
			// The ids are joined with ";", so ids a and b give "a;b".
			request.setAttribute("authCateIds", StringUtil.join(authIds, ";"));
			authIds.clear();
			authIds = null;
		} else {
			fianlList.addAll(dataList);
		}
		// Clearing is harmless to fianlList, which holds its own references to the same maps.
		dataList.clear();
		dataList = null;
		request.setAttribute("fdCreateUrl", fdCreateUrl);
		request.setAttribute("dataList", fianlList);
		request.setAttribute("parentList", getParentList(request, fianlList));
		return mapping.findForward("listCate");
	}

	/**
	 * With no categoryId, returns the given list unchanged and records its ids as topCateIds. With
	 * a categoryId, it loads that category's fdHierarchyId and then loads the category, its
	 * ancestors and the other top-level categories. From these it builds value/text maps and sets
	 * topCateIds as a request attribute in both cases.
	 */
	public List getParentList(HttpServletRequest request, List dataList)
			throws Exception {
		String categoryId = request.getParameter("categoryId");

		String topCateIds = "";
		List rtnArr = null;
		if (!StringUtil.isNotNull(categoryId)) {
			for (int i = 0; i < dataList.size(); i++) {
				Map data = (Map) dataList.get(i);
				topCateIds += ";" + data.get("value");
			}
			if (StringUtil.isNotNull(topCateIds)) {
				// Drops the leading separator: ids a and b build ";a;b", which becomes "a;b".
				topCateIds = topCateIds.substring(1);
			}
			rtnArr = dataList;
		} else {
			rtnArr = new ArrayList();
			// A categoryId must come with topCateIds, since split is called on it directly.
			topCateIds = request.getParameter("topCateIds");
			List topCats = ArrayUtil.convertArrayToList(topCateIds.split(";"));
			// 按分类路径顺序排列
			HQLInfo hql = new HQLInfo();
			hql.setSelectBlock("sysCategoryMain.fdHierarchyId");
			hql.setWhereBlock("sysCategoryMain.fdId=:categoryId");
			hql.setParameter("categoryId", categoryId);
			List tmpList = getMainService(request).findValue(hql);
			if (tmpList.size() > 0) {
				String hierarchy = (String) tmpList.get(0);
				// For a hierarchy such as "xAxBxC" this yields [C, B, A]: the category itself
				// first and its top-level ancestor last.
				List cateIds = getParentCateIds(hierarchy);
				String curTop = "";
				if (cateIds != null && cateIds.size() > 0) {
					curTop = (String) cateIds.get(cateIds.size() - 1);
					// The current top ancestor is taken out of topCats so it is not requested
					// twice when topCats is appended.
					topCats.remove(curTop);
				}
				// A blank hierarchy gives null, and then only the top-level ids are loaded.
				if (cateIds == null) {
					cateIds = topCats;
				} else {
					cateIds.addAll(topCats);
				}

				List parentList = getMainService(request)
						.findByPrimaryKeys(
								(String[]) cateIds.toArray(new String[cateIds
										.size()]));
				Map<String, String> tmpMap = new HashMap<String, String>();
				for (int i = 0; i < parentList.size(); i++) {
					tmpMap = new HashMap<String, String>();
					SysCategoryMain cateObj = (SysCategoryMain) parentList
							.get(i);
					tmpMap.put("value", cateObj.getFdId());
					// Top-level ids and the current top ancestor keep their plain name; every
					// other entry, including the selected category when it is not top-level, gets
					// the pda.cate.formal text in front.
					if (topCats.contains(cateObj.getFdId())
							|| curTop.equals(cateObj.getFdId())) {
						tmpMap.put("text", cateObj.getFdName());
					} else {
						tmpMap.put("text",
								ResourceUtil.getString(request,
										"pda.cate.formal", "sys-category-pda")
										+ cateObj.getFdName());
					}
					rtnArr.add(tmpMap);
				}
			}
		}
		request.setAttribute("topCateIds", topCateIds);
		return rtnArr;
	}

	private List getParentCateIds(String hierarchyStr) {
		if(StringUtil.isNotNull(hierarchyStr)){
			String[] rtnArr = hierarchyStr.substring(1).split("x");
			List rtnList = ArrayUtil.convertArrayToList(rtnArr);
			if(rtnList.size() > 0){
				Collections.reverse(rtnList);
			}
			return rtnList;
		}
		return null;
	}

	private boolean access(HttpServletRequest request) {
		// Access is granted only when the session attribute S_PADFlag equals "1"; otherwise list
		// forwards to e404.
		if ("1".equals((String) request.getSession().getAttribute(
				"S_PADFlag"))) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception, including a non-numeric pageno or rowsize, is caught and added to messages,
	 * so the method always forwards to pdaCategory, without queryPage when it fails.
	 */
	public ActionForward pdaCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listTemplate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			String modelName = request.getParameter("templateClass");
			// 排序字段只允许属性名，防止HQL注入
			if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
				orderby = null;
			}
			boolean isReserve = false;
			// For example orderby fdOrder with ordertype "DOWN" becomes "fdOrder desc"; a rejected
			// or empty orderby gets no suffix.
			if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}
			int pageno = 0;
			// Without parameters, the page number is 0 and the row size is the system default.
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0)
				pageno = Integer.parseInt(s_pageno);
			if (s_rowsize != null && s_rowsize.length() > 0)
				rowsize = Integer.parseInt(s_rowsize);
			if (isReserve && StringUtil.isNotNull(orderby))
				orderby += " desc";
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			changeFindPageHQLInfoForPda(request, hqlInfo, modelName);
			Page page = getServiceImp(modelName).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-listTemplate", false, this.getClass());
		return mapping.findForward("pdaCategory");
	}

	/**
	 * Adds a condition that docCategory's parent is parentId, or that it has no parent when
	 * parentId is absent. The model's table name from ModelUtil serves as the alias. A present but
	 * empty parentId still takes the first branch.
	 */
	private void changeFindPageHQLInfoForPda(HttpServletRequest request,
			HQLInfo hqlInfo, String modelName) throws Exception {

		String strPara = request.getParameter("parentId");

		String tableName = ModelUtil.getModelTableName(getServiceImp(modelName)
				.getModelName());
		String whereBlock = hqlInfo.getWhereBlock();

		// With no where block yet, "1=1 " lets the " and ..." clause always be appended.
		if (StringUtil.isNull(whereBlock))
			whereBlock = "1=1 ";
		if (strPara != null) {
			whereBlock += " and " + tableName
					+ ".docCategory.hbmParent.fdId= :fdId";
			hqlInfo.setParameter("fdId", strPara);
		} else {
			whereBlock += " and " + tableName
					+ ".docCategory.hbmParent is null";
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	/**
	 * Resolves the model name through the data dictionary to its service bean name and fetches
	 * that bean on every call, without caching.
	 */
	private IBaseService getServiceImp(String modelName) {
		SysDictModel templateModel = SysDataDict.getInstance()
				.getModel(modelName);
		return (IBaseService) SpringBeanUtil
				.getBean(templateModel.getServiceBean());
	}
}
