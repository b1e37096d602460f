/*
 * Builds the option list for a mobile unit search, where each entry is a map with text and value,
 * and category entries also carry a nodeType. getDataList reads type, fdUnitId, fdNature,
 * fdKeyWord, parentId and showCate from the request. Administrators, and any caller asking for
 * allUnit, get a direct query over available units; everyone else gets rows from the inherited
 * getUnitByType helper, with duplicate ids removed. When showCate is true, categories from
 * getUnitCategory, which queries through findUnitCategory, come before the units. Units that
 * getOuterUnit finds for fdUnitId are appended last in every branch.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitMobileSearchDataBeanService
		extends KmImissiveUnitBaseAuthDataBeanService implements IXMLDataBean {

	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveUnitMobileSearchDataBeanService.class);

	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	/**
	 * The category service is looked up in the Spring context on the first call and cached in the
	 * field, so later calls reuse that instance.
	 */
	public IKmImissiveUnitCategoryService getKmImissiveUnitCategoryService() {
		if (kmImissiveUnitCategoryService == null) {
			kmImissiveUnitCategoryService = (IKmImissiveUnitCategoryService) SpringBeanUtil
					.getBean("kmImissiveUnitCategoryService");
		}
		return kmImissiveUnitCategoryService;
	}

	// 获取机构分类列表
	private List getUnitCategory(String fdParentId, String type, Boolean isSearch, String fdKeyWord)
			throws Exception {
		// Turns the available categories into nodes whose value gets a _cate suffix, so id abc
		// becomes abc_cate; findUnitCategory strips that suffix again when such a value comes back
		// as parentId.
		List rtnList = new ArrayList();
		// 获取所有可用的分类
		List kmImissiveUnits = findUnitCategory(fdParentId, type, isSearch, fdKeyWord);
		for (int i = 0; i < kmImissiveUnits.size(); i++) {
			KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits
					.get(i);
			// The query already filters with like, but this in-memory check is a case-sensitive
			// substring test, and an empty keyword keeps every row.
			if (StringUtil.isNull(fdKeyWord) || kmImissiveUnitCategory.getFdName().indexOf(fdKeyWord) > -1) {
				HashMap node = new HashMap();
				node.put("text", kmImissiveUnitCategory.getFdName());
				node.put("value", kmImissiveUnitCategory.getFdId() + "_cate");
				// Report searches mark categories NOSHOW, and every other type marks them
				// CATEGORY.
				node.put("nodeType", "report".equals(type) ? "NOSHOW" : "CATEGORY");
				rtnList.add(node);
			}
		}
		return rtnList;
	}

	/**
	 * Builds HQL over available categories, ordered by fdOrder ascending, and runs it on the
	 * category service; which conditions are added depends on whether a parent and a keyword are
	 * given.
	 */
	private List findUnitCategory(String fdParentId, String type, Boolean isSearch, String fdKeyWord)
			throws Exception {
		List categoryList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		String orderBy = "kmImissiveUnitCategory.fdOrder asc";
		// A value like abc_cate is cut back to abc, so a category node's value can be passed back
		// as the parent id.
		if (StringUtil.isNotNull(fdParentId) && fdParentId.indexOf("_cate") > -1) {
			fdParentId = fdParentId.substring(0, fdParentId.indexOf("_cate"));
		}
		// An empty parent or the literal all means no parent restriction.
		if (StringUtil.isNotNull(fdParentId) && !"all".equals(fdParentId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		}
		// With a keyword, matching categories at any depth are returned, limited to the parent if
		// one is set; without a keyword, a search with no parent sees only top-level categories.
		// isSearch is unboxed in the else branch, so it must not be null there.
		if (StringUtil.isNotNull(fdKeyWord)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.fdName like :fdKeyWord");
			hqlInfo.setParameter("fdKeyWord", "%" + fdKeyWord + "%");
		} else if (isSearch && (StringUtil.isNull(fdParentId) || "all".equals(fdParentId))) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent is null ");
		}

		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		categoryList = getKmImissiveUnitCategoryService().findList(hqlInfo);
		return categoryList;
	}

	/**
	 * Nodes are built only when fdUnitId loads a unit whose fdNature is 2, the nature the default
	 * query in getDataList leaves out; they come from the inherited getOuterUnitBase. In every
	 * other case the list is empty.
	 */
	private List getOuterUnit(String type, String fdUnitId) throws Exception {
		List rtnList = new ArrayList();
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getKmImissiveUnitService()
				.findByPrimaryKey(fdUnitId, null, true);
		if (kmImissiveUnit != null && 2 == kmImissiveUnit.getFdNature()) {
			List<KmImissiveUnit> kmImissiveUnits = getOuterUnitBase(type, kmImissiveUnit);
			if (kmImissiveUnits.size() > 0) {
				for (int i = 0; i < kmImissiveUnits.size(); i++) {
					KmImissiveUnit unit = kmImissiveUnits.get(i);
					HashMap node = new HashMap();
					node.put("text", unit.getFdName());
					node.put("value", unit.getFdId());
					rtnList.add(node);
				}
				return rtnList;
			}
		}
		return rtnList;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String type = xmlContext.getParameter("type");
		String fdUnitId = xmlContext.getParameter("fdUnitId");
		String fdNature = xmlContext.getParameter("fdNature");
	    String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		String parentId = xmlContext.getParameter("parentId");
		List kmImissiveUnits = new ArrayList();
		// Admins and allUnit callers query units directly, and they see categories only when
		// showCate is true and the type is not allUnit.
		if (UserUtil.getKMSSUser().isAdmin() || "allUnit".equals(type)) {
			if ("true".equals(xmlContext.getParameter("showCate"))&&!"allUnit".equals(type)) {
				rtnList.addAll(getUnitCategory(parentId, type, true, fdKeyWord));
			}
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "1=1 and  kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
			hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
			if (StringUtil.isNotNull(fdKeyWord)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmImissiveUnit.fdName like :fdKeyWord");
				hqlInfo.setParameter("fdKeyWord", "%" + fdKeyWord + "%");
			}
			// fdNature must be numeric, or parseInt throws NumberFormatException; when fdNature is
			// absent, units of nature 2 are excluded.
			if (StringUtil.isNotNull(fdNature)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmImissiveUnit.fdNature = :fdNature");
				hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
			}else{
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmImissiveUnit.fdNature != 2");//过滤掉外部机构
			}
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setOrderBy("kmImissiveUnit.fdOrder asc");
			kmImissiveUnits = getKmImissiveUnitService().findList(hqlInfo);
			for (int j = 0; j < kmImissiveUnits.size(); j++) {
				KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(j);
				HashMap node = new HashMap();
				node.put("text", kmImissiveUnit.getFdName());
				node.put("value", kmImissiveUnit.getFdId());
				rtnList.add(node);
			}
		}else{
			// Other users see categories whenever showCate is true, whatever the type.
			if ("true".equals(xmlContext.getParameter("showCate"))) {
				rtnList.addAll(getUnitCategory(parentId, type, true, fdKeyWord));
			}
			// all merges the distribute and report results; each row is an array read with the id
			// first and the name second.
			if ("all".equals(type)) {
				kmImissiveUnits.addAll(getUnitByType("distribute", "", fdKeyWord));
				kmImissiveUnits.addAll(getUnitByType("report", "", fdKeyWord));
			} else {
				kmImissiveUnits.addAll(getUnitByType(type, "", fdKeyWord));
			}
			List unitIds = new ArrayList();
			for (int j = 0; j < kmImissiveUnits.size(); j++) {
				Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(j);
				HashMap node = new HashMap();
				node.put("text", kmImissiveUnit[1]);
				node.put("value", kmImissiveUnit[0]);
				// Each unit is added once: unitIds drops a second row with the same id, such as a
				// unit returned for both distribute and report, and contains skips a node equal to
				// one already in the list.
				if (!rtnList.contains(node) && !unitIds.contains(kmImissiveUnit[0])) {
					rtnList.add(node);
					unitIds.add(kmImissiveUnit[0]);
				}
			}
		}
		
		// 加载外部机构
		List outerUnitList = getOuterUnit(type, fdUnitId);
		for (int k = 0; k < outerUnitList.size(); k++) {
			HashMap node = (HashMap) outerUnitList.get(k);
			// Outer units are filtered by keyword in memory with a case-sensitive substring test
			// and appended after all other nodes.
			if (StringUtil.isNull(fdKeyWord) || ((String)node.get("text")).indexOf(fdKeyWord)>-1 ) {
				rtnList.add(node);
			}
		}
		return rtnList;
	}
}
