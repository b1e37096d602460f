/*
 * Supplies tree data for a fragment set picker through IXMLDataBean. getDataList dispatches on the
 * request's "type": "cate" lists the child categories of selectId as value/text maps, and "func"
 * lists the fragment sets under that category's hierarchy as id/name maps. The "func" path drops a
 * set when the scope of its latest history is set but does not contain fdMainModelName. The three
 * services are looked up from Spring by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetCategoryService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetScopeService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class SysFormFragmentSetControlTreeBean implements IXMLDataBean{


	/**
	 * These stay null until their getter first runs; code inside the class reaches them only
	 * through the getters.
	 */
	protected ISysFormFragmentSetService sysFormFragmentSetService;
	protected ISysFormFragmentSetCategoryService sysFormFragmentSetCategoryService;
	protected ISysFormFragmentSetScopeService sysFormFragmentSetScopeService;

	public ISysFormFragmentSetService getSysFormFragmentSetService() {
		if (sysFormFragmentSetService == null) {
			sysFormFragmentSetService = (ISysFormFragmentSetService) SpringBeanUtil
					.getBean("xFormFragmentSetService");
		}
		return sysFormFragmentSetService;
	}

	public ISysFormFragmentSetCategoryService getSysFormFragmentSetCategoryService() {
		if (sysFormFragmentSetCategoryService == null) {
			sysFormFragmentSetCategoryService = (ISysFormFragmentSetCategoryService) SpringBeanUtil
					.getBean("xFormFragmentSetCategoryService");
		}
		return sysFormFragmentSetCategoryService;
	}

	public ISysFormFragmentSetScopeService getSysFormFragmentSetScopeService() {
		if (sysFormFragmentSetScopeService == null) {
			sysFormFragmentSetScopeService = (ISysFormFragmentSetScopeService) SpringBeanUtil
					.getBean("sysFragmentSetScopeService");
		}
		return sysFormFragmentSetScopeService;
	}


	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// A missing or unrecognised type returns this empty list.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(1);
		String type = requestInfo.getParameter("type");
		if ("cate".equals(type)) {
			rtnList = this.executeCate(requestInfo);
		} else if ("func".equals(type)) {
			String modelName = "com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet";
			rtnList = this.executeFunc(requestInfo, modelName);
		} else if ("search".equals(type)) {
			rtnList = this.executeSearch(requestInfo);
		}
		return rtnList;
	}

	private List<Map<String, String>> executeSearch(RequestContext requestInfo) {
		return null;
	}

	private List<Map<String, String>> executeCate(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String selectId = requestInfo.getParameter("selectId");
		List cateVos = this.getCateInfo(selectId);
		if (cateVos != null) {
			for (Object obj : cateVos) {
				SysFormFragmentSetCategory cate = (SysFormFragmentSetCategory) obj;
				Map<String, String> rtnMap = new HashMap<String, String>();
				// The picker reads "value" as the category ID and "text" as its label.
				rtnMap.put("value", cate.getFdId());
				rtnMap.put("text", cate.getFdName());
				rtnList.add(rtnMap);
			}
		} else {
			return rtnList;
		}
		return rtnList;
	}

	private List<Map<String, String>> executeFunc(
			RequestContext requestInfo, String modelName) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

		String selectId = requestInfo.getParameter("selectId");
		String fdMainModelName = requestInfo.getParameter("fdMainModelName");

		// getFuncDataList returns an empty list when selectId is blank, so no sets are listed
		// without a chosen category.
		List funcVos = this.getFuncDataList(selectId, modelName);
		if (funcVos != null) {
			for (Object obj : funcVos) {
				Map<String, String> rtnMap = new HashMap<String, String>();
				SysFormFragmentSet sysFormFragmentSet = (SysFormFragmentSet) obj;

				List<SysFormFragmentSetHistory> hbmHistries = sysFormFragmentSet.getHbmHistries();
				if (!ArrayUtil.isEmpty(hbmHistries)) {
					// The scope check uses only the history that EditionManager.getLastHistory
					// picks; sets with no histories, or with no scope on that history, are always
					// listed.
					SysFormFragmentSetHistory lastHistory = (SysFormFragmentSetHistory) EditionManager.getLastHistory(hbmHistries);
					if (lastHistory != null) {
						Map<String, String> idAndName = this.getSysFormFragmentSetScopeService().findScopeIdAndName(lastHistory.getFdId());
						String scopes = idAndName.get("fdScopeId");
						// 有适用范围且不包含当前主模块时跳过
						if (StringUtil.isNotNull(scopes)) {
							// Substring test: with scopes "a.B;a.C", a fdMainModelName of "a.B" is
							// kept and "a.D" is skipped; fdMainModelName must be supplied whenever
							// a scope exists, because indexOf(null) throws.
							if (scopes.indexOf(fdMainModelName) < 0) {
								continue;
							}
						}
					}
				}
				rtnMap.put("id", sysFormFragmentSet.getFdId());
				rtnMap.put("name", sysFormFragmentSet.getFdName());
				rtnList.add(rtnMap);
			}
		} else {
			return rtnList;
		}
		return rtnList;
	}


	/**
	 * Builds detached category objects holding only fdId and fdName, taken from a two-column
	 * projection rather than full entities.
	 */
	public List getCateInfo(String selectId) throws Exception {

		List cateList = new ArrayList<>();

		StringBuffer hql = new StringBuffer();
		String modelName = "com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory";
		String tableName = ModelUtil.getModelTableName(modelName);
		// The where clause below names the alias sysFormFragmentSetCategory, so the query only
		// parses while getModelTableName yields that same alias.
		hql.append("select "+tableName+".fdId,"+tableName+".fdName from "+modelName+" "+tableName+" where ");
		// A blank selectId gives the root categories, those without a parent; otherwise only the
		// direct children of selectId.
		if(StringUtil.isNull(selectId)) {
				hql.append(" sysFormFragmentSetCategory.hbmParent is null ");
		}else{
				hql.append(" sysFormFragmentSetCategory.hbmParent.fdId=:hbmParentFdId ");
		}
		Query query = getSysFormFragmentSetCategoryService().getBaseDao().getHibernateSession().createQuery(hql.toString());
		// The parameter is bound only in the child case, since the root query has no placeholder.
		if(StringUtil.isNotNull(selectId)) {
			query.setParameter("hbmParentFdId", selectId);
		}
		List result = query.list();
		for (int i = 0; i < result.size(); i++) {
			SysFormFragmentSetCategory sysCate=new SysFormFragmentSetCategory();
			// Each result row is an Object[] of {fdId, fdName}, in the order of the select list.
			sysCate.setFdId((String)((Object[])result.get(i))[0]);
			sysCate.setFdName((String)((Object[])result.get(i))[1]);
			cateList.add(sysCate);
			}
		return cateList;
	}

	/**
	 * Finds the fragment sets whose category's fdHierarchyId contains cateId anywhere, which takes
	 * in the category and every category whose path holds it; for cateId "c1", a hierarchy value
	 * "x/c1/c2/" matches.
	 */
	public List<IBaseModel> getFuncDataList(String cateId, String modelName) throws Exception {
		List<IBaseModel> resList;
		HQLInfo hqlFunc = new HQLInfo();
		hqlFunc.setModelName(modelName);
		String tableName = hqlFunc.getModelTable();
		if(StringUtil.isNotNull(cateId)){
			hqlFunc.setWhereBlock(
					tableName+".docCategory.fdId in (select sysFormFragmentSetCategory.fdId "
							+ "from com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory sysFormFragmentSetCategory "
							+ "where sysFormFragmentSetCategory.fdHierarchyId like :fdHierarchyId )");
			hqlFunc.setParameter("fdHierarchyId", "%"+cateId+"%");
			// Sorted by fdOrder, then by fdId descending among equal orders.
			hqlFunc.setOrderBy(
					tableName+".fdOrder," + tableName + ".fdId desc");
			resList = this.getSysFormFragmentSetService().findList(hqlFunc);
		}else{
			resList = new ArrayList<IBaseModel>();
		}
		return resList;
	}
}
