/*
 * Builds the option lists for a unit selection box. getDataList reads the request parameters and
 * takes one of two routes: for admins, or when type is allUnit, it queries available units
 * directly; otherwise it asks getUnitByType for the units the user may distribute or report to,
 * based on reader permissions. Units come back as Object[] rows holding an id, a name and an
 * optional "category_unit" label, and getOuterUnit adds related units when the starting unit has
 * fdNature 2. A keyword filters rows by name, may add categories from getUnitCategory, and appends
 * matching groups from getUnitGroupByKeyWord as maps. Category ids carry a "_cate" suffix, which
 * the querying methods strip, and group ids carry a "_group" suffix.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 单位选择框实现类
 *
 */
public class KmImissiveUnitListWithAuthServiceImp implements IXMLDataBean {

	/**
	 * Set through setKmImissiveUnitService. Used for direct unit lookups and for the Hibernate
	 * session that runs the hand-written HQL in getUnitByType.
	 */
	private IKmImissiveUnitService kmImissiveUnitService;
	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveUnitListWithAuthServiceImp.class);

	/**
	 * Lists available categories ordered by fdOrder. A parent such as "c1_cate" is cut to "c1" and
	 * limits the result to that category's children. With no parent, or with "all", browsing
	 * (isSearch false) returns only top-level categories, while searching returns every available
	 * category. Mobile callers get maps with text, value and nodeType; other callers get Object[]
	 * {id + "_cate", name}, the same row shape the keyword filter in getDataList reads.
	 */
	private List getUnitCategory(Boolean mobile, String fdParentId, String type,
			Boolean isSearch) throws Exception {
		List rtnList = new ArrayList();
		List kmImissiveUnits = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		String orderBy = "kmImissiveUnitCategory.fdOrder asc";
		if (StringUtil.isNotNull(fdParentId) && fdParentId.indexOf("_cate") > -1) {
			fdParentId = fdParentId.substring(0, fdParentId.indexOf("_cate"));
		}
		if (!StringUtil.isNull(fdParentId) && !"all".equals(fdParentId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else if (!isSearch) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent is null");
		}
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		kmImissiveUnits = ((IKmImissiveUnitCategoryService) SpringBeanUtil
				.getBean("kmImissiveUnitCategoryService")).findList(hqlInfo);
		for (int i = 0; i < kmImissiveUnits.size(); i++) {
			KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits
					.get(i);
			if (mobile) {
				HashMap node = new HashMap();
				node.put("text", kmImissiveUnitCategory.getFdName());
				node.put("value", kmImissiveUnitCategory.getFdId() + "_cate");
				node.put("nodeType", "report".equals(type) ? "NOSHOW" : "TEMPLATE");
				rtnList.add(node);
			} else {
				Object[] object = new Object[2];
				object[0] = kmImissiveUnitCategory.getFdId() + "_cate";
				object[1] = kmImissiveUnitCategory.getFdName();
				rtnList.add(object);
			}
		}
		return rtnList;
	}
	/**
	 * Returns Object[] {id, name} rows of units linked to unit fdUnitId. It does so only when that
	 * unit exists and its fdNature is 2; otherwise the list is empty. For distribute or all it
	 * gathers the findByUnitLevel results for levels "0" and "-1", and for report or all it adds
	 * level "1", so type all collects all three.
	 */
	private List getOuterUnit(String type, String fdUnitId) throws Exception {
		List rtnList = new ArrayList();
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
        KmImissiveUnit kmImissiveUnit= (KmImissiveUnit) kmImissiveUnitService.findByPrimaryKey(fdUnitId,null,true);
        if(kmImissiveUnit!=null&&2==kmImissiveUnit.getFdNature().intValue()) {
        	if("distribute".equals(type)||"all".equals(type)){
        	List<KmImissiveUnit>  equalUnitList= kmImissiveUnitService.findByUnitLevel(kmImissiveUnit,"0",2);
        	if(!equalUnitList.isEmpty()&&equalUnitList.size()>0){
        		ArrayUtil.concatTwoList(equalUnitList, kmImissiveUnits);
        	}
        	List<KmImissiveUnit>  subordinateUnitList= kmImissiveUnitService.findByUnitLevel(kmImissiveUnit,"-1",2);
        	if(!subordinateUnitList.isEmpty()&&subordinateUnitList.size()>0){
        		ArrayUtil.concatTwoList(subordinateUnitList, kmImissiveUnits);
        	}
        	}
        	if("report".equals(type)||"all".equals(type)){
        	List<KmImissiveUnit>  superiorUnitList= kmImissiveUnitService.findByUnitLevel(kmImissiveUnit,"1",2);
        	if(!superiorUnitList.isEmpty()&&superiorUnitList.size()>0){
        		ArrayUtil.concatTwoList(superiorUnitList, kmImissiveUnits);
        	}
        	}

        // The rows are read back from kmImissiveUnits, which the concatTwoList calls above are
        // relied on to fill.
        if(kmImissiveUnits.size()>0){
        for (int i = 0; i < kmImissiveUnits.size(); i++) {
			KmImissiveUnit unit=kmImissiveUnits.get(i);
					Object[] object = new Object[2];
					object[0] = unit.getFdId();
					object[1] = unit.getFdName();
					rtnList.add(object);
				}

        return rtnList;

        }
        }
        return rtnList;
	}


	/**
	 * Entry point, driven by the request parameters parentId, type, fdUnitId, fdNature, newSearch,
	 * showCate and fdKeyWord. A parentId of "all" skips every unit query, so only the keyword
	 * branch can return anything, namely categories and groups. mobile is fixed at false, so the
	 * report-and-mobile half of the category condition below never holds.
	 */
	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		String type = xmlContext.getParameter("type");
		String fdUnitId = xmlContext.getParameter("fdUnitId");
		String fdNature = xmlContext.getParameter("fdNature");
		boolean mobile = false;
		if (!"all".equals(parentId)) {
		      List kmImissiveUnits = new ArrayList();

			// Admins, and any caller asking for allUnit, get a query with no reader permission
			// filter, unlike the getUnitByType route.
			if (UserUtil.getKMSSUser().isAdmin()
					|| "allUnit".equals(type)) {
				// 管理员或选全部单位，直接查询包括无分类下的所有单位
				HQLInfo hqlInfo = new HQLInfo();
				if (StringUtil.isNotNull(parentId)) {
					if (parentId.indexOf("_cate") > -1) {
						parentId = parentId.substring(0, parentId.indexOf("_cate"));
					}
					// When fdNature is present it must be numeric, because Integer.parseInt throws
					// NumberFormatException otherwise. Inside a category no nature is excluded by
					// default, unlike in the branch without a parent.
					String whereBlock = "1=1 and kmImissiveUnit.fdCategory.fdId=:parentId and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
					hqlInfo.setParameter("parentId", parentId);
					hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
					if (StringUtil.isNotNull(fdNature)) {
						whereBlock = StringUtil.linkString(whereBlock, " and ",
								"kmImissiveUnit.fdNature = :fdNature");
						hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
					}
					hqlInfo.setWhereBlock(whereBlock);
				} else {
					String whereBlock = "1=1 and "
							+ " kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
					hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
					//外单位不查询
					if (StringUtil.isNotNull(fdNature)) {
						whereBlock = StringUtil.linkString(whereBlock, " and ",
								"kmImissiveUnit.fdNature = :fdNature");
						hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
					} else {
						// Without an explicit nature, the flat list drops units of nature 2, the
						// same nature getOuterUnit requires of its starting unit.
						whereBlock = StringUtil.linkString(whereBlock, " and ",
								"kmImissiveUnit.fdNature != 2");
					}
					hqlInfo.setWhereBlock(whereBlock);
				}
				hqlInfo.setOrderBy(" kmImissiveUnit.fdOrder asc");
				kmImissiveUnits = kmImissiveUnitService
						.findList(hqlInfo);


				for (int j = 0; j < kmImissiveUnits.size(); j++) {
					KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits
							.get(j);
					// A unit with a category gets a third element "category_unit"; for example,
					// category Gov and unit Finance give "Gov_Finance". Uncategorized units stay
					// two-element rows.
					if (kmImissiveUnit.getFdCategory() != null) {
						Object[] object = new Object[3];
						object[0] = kmImissiveUnit.getFdId();
						object[1] = kmImissiveUnit.getFdName();
						object[2] = kmImissiveUnit.getFdCategory().getFdName() + "_"
								+ kmImissiveUnit.getFdName();
						rtnList.add(object);
					}else{
						Object[] object = new Object[2];
						object[0] = kmImissiveUnit.getFdId();
						object[1] = kmImissiveUnit.getFdName();
						rtnList.add(object);
					}

				}
				// Outer units are appended only at top level, never inside a category, and they
				// are not deduplicated against the rows above.
				if(StringUtil.isNull(parentId)){
					rtnList.addAll(getOuterUnit(type, fdUnitId));
				}
			} else {
				// type all combines both permission kinds. A unit readable under both appears
				// twice here, and the dedupe loop below removes the repeat.
				if ("all".equals(type)) {
					kmImissiveUnits.addAll(getUnitByType("distribute", parentId,fdNature));
					kmImissiveUnits.addAll(getUnitByType("report", parentId,fdNature));

				} else {
					kmImissiveUnits.addAll(getUnitByType(type, parentId,fdNature));
					// With newSearch true, outer units are fetched here, before the dedupe,
					// whatever parentId is. The top-level append further down is then skipped for
					// types other than all, so these units are not added twice.
					if("true".equals(xmlContext.getParameter("newSearch"))) {
					kmImissiveUnits.addAll(getOuterUnit(type, fdUnitId));
					}

				}
				// The left join in getUnitByType yields one row per matching reader, so the same
				// unit can occur several times, and unitIds keeps only the first row for each id.
				// rtnList.contains compares arrays by reference, so the id check is what removes
				// the duplicates.
				List unitIds = new ArrayList();
				for (int j = 0; j < kmImissiveUnits.size(); j++) {
					Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(j);
					if (!rtnList.contains(kmImissiveUnit)&&!unitIds.contains(kmImissiveUnit[0])) {
						// The third element is rewritten in place from the category name to
						// "category_unit" (Gov and Finance give "Gov_Finance"), matching the admin
						// path's label. Rows without a category keep null there.
						if (kmImissiveUnit.length > 2 && kmImissiveUnit[2] != null) {
							kmImissiveUnit[2] = kmImissiveUnit[2] + "_"
									+ kmImissiveUnit[1];
						}
						rtnList.add(kmImissiveUnit);
						unitIds.add(kmImissiveUnit[0]);

					}
				}
				// Top-level requests get outer units appended here, unless those were already
				// fetched above for a newSearch with a type other than all.
				if(StringUtil.isNull(parentId) && ("all".equals(type) || !"true".equals(xmlContext.getParameter("newSearch")))){
					rtnList.addAll(getOuterUnit(type, fdUnitId));
				}
			}
		}
		// 根据关键字搜索单位、部门分类
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// The keyword filters whatever was collected above. Only rows whose name at index 1
		// contains the keyword are kept, and the match is case-sensitive, since it uses indexOf.
		if (fdKeyWord != null && fdKeyWord.length() != 0) {
			// When showCate is true and the type is not report, categories are added as search
			// candidates. getUnitCategory runs in search mode, so it returns the categories under
			// parentId, or every available category when no parent is given or parentId is "all".
			if (("true".equals(xmlContext.getParameter("showCate")) && !"report".equals(type)) ||
					("report".equals(type) && mobile)) {
				rtnList.addAll(getUnitCategory(mobile, parentId, type, true));
			}
			List rtnSearchList = new ArrayList();
			for (int k = 0; k < rtnList.size(); k++) {
				Object[] temp = (Object[]) rtnList.get(k);
				if (StringUtil.isNotNull(fdKeyWord) && temp[1].toString().indexOf(fdKeyWord) > -1) {
					// newSearch callers get maps with id, name and, when a third element exists,
					// parentName. Other callers get the raw Object[] rows.
					if("true".equals(xmlContext.getParameter("newSearch"))) {
						 Map entry =new HashMap();
						 entry.put("id", temp[0].toString());
						 entry.put("name", temp[1].toString());
						 if(temp.length>2&&temp[2] !=null) {
							 entry.put("parentName", temp[2].toString());
						 }
						rtnSearchList.add(entry);
					}else {
						rtnSearchList.add(temp);
					}
				}
			}
			// Matching groups are always appended as maps, even for callers without newSearch, so
			// their results mix arrays and maps.
			rtnSearchList.addAll(getUnitGroupByKeyWord(fdKeyWord));
			return rtnSearchList;
		}
		return rtnList;
	}

	// 通过关键字，返回相应的群组
	private List getUnitGroupByKeyWord(String fdKeyWord) throws Exception {

		// Finds available groups whose name contains the keyword through a like pattern; for
		// example, "Fin" becomes "%Fin%". The select block makes each row an Object[] {id, name},
		// and each id gets a "_group" suffix, so group "g1" is returned as "g1_group".
		List rtnList = new ArrayList();
		List groupList = new ArrayList();
		ISysUnitGroupService sysUnitGroupService = (ISysUnitGroupService) SpringBeanUtil
				.getBean("sysUnitGroupService");
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysUnitGroup.fdIsAvailable=:fdIsAvailable and sysUnitGroup.fdName like :fdKeyWord";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setSelectBlock("sysUnitGroup.fdId,sysUnitGroup.fdName");
		hqlInfo.setParameter("fdKeyWord", "%" + fdKeyWord + "%");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		groupList = sysUnitGroupService.findList(hqlInfo);
		for (int i = 0; i < groupList.size(); i++) {
			Object[] group = (Object[]) groupList.get(i);
			Map entry =new HashMap();
			 entry.put("id", group[0].toString() + "_group");
			 entry.put("name", group[1].toString());
			rtnList.add(entry);
		}

		return rtnList;
	}

	/**
	 * Runs hand-written HQL that returns Object[] {id, name, category name} rows of available
	 * units, for type distribute or type report. A unit qualifies when one of its distribute or
	 * report readers is among the current user's auth org ids, or when its matching flag is true.
	 * Any other type returns an empty list. A cateId of "c1_cate" is cut to "c1" and limits the
	 * results to that category.
	 */
	private List getUnitByType(String type, String cateId, String fdNature)
			throws Exception {
		if (StringUtil.isNotNull(cateId) && cateId.indexOf("_cate") > -1) {
			cateId = cateId.substring(0, cateId.indexOf("_cate"));
		}
		List rtnList = new ArrayList();
		// Placeholder only. Both typed branches replace this string, and for other types no query
		// is run.
		String hql = "1=2";
		if ("distribute".equals(type)) {
			if (StringUtil.isNotNull(cateId)) {
				// Naming kmImissiveUnit.fdCategory.fdName directly only returns units that have a
				// category, which matches this branch because it filters on the category id.
				hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+
						" left join kmImissiveUnit.authReadersDistribute readers where kmImissiveUnit.fdCategory.fdId=:parentId and ((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=:authDistributeFlag ) and kmImissiveUnit.fdIsAvailable=:fdIsAvailable ";
				if (StringUtil.isNotNull(fdNature)) {
					hql = StringUtil.linkString(hql, " and ",
							"kmImissiveUnit.fdNature = :fdNature");
				}
				hql += " order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);
				query.setParameter("parentId", cateId);
				query.setParameter("authDistributeFlag", Boolean.TRUE);
				query.setParameter("fdIsAvailable", Boolean.TRUE);
				if (StringUtil.isNotNull(fdNature)) {
					query.setParameter("fdNature", fdNature);
				}
				// setParameterList expands the user's auth org ids into the in clause.
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			} else {
				// Without a category, the explicit left join keeps uncategorized units, whose
				// third element is then null.
				hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+
						" left join kmImissiveUnit.fdCategory category left join kmImissiveUnit.authReadersDistribute readers where 1=1 and ((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=:authDistributeFlag ) and kmImissiveUnit.fdIsAvailable=:fdIsAvailable ";
				if (StringUtil.isNotNull(fdNature)) {
					hql = StringUtil.linkString(hql, " and ",
							"kmImissiveUnit.fdNature = :fdNature");
				}
				hql += " order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);

				query.setParameter("authDistributeFlag", Boolean.TRUE);
				query.setParameter("fdIsAvailable", Boolean.TRUE);
				if (StringUtil.isNotNull(fdNature)) {
					query.setParameter("fdNature", fdNature);
				}
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}
		}
		if ("report".equals(type)) {
			if (StringUtil.isNotNull(cateId)) {
				// Same shape as the distribute query, but checked against authReadersReport and
				// authReportFlag instead.
				hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+
						" left join kmImissiveUnit.authReadersReport readers where kmImissiveUnit.fdCategory.fdId=:parentId and (readers.fdId in (:orgIds) or kmImissiveUnit.authReportFlag=:authReportFlag ) and kmImissiveUnit.fdIsAvailable=:fdIsAvailable ";
				if (StringUtil.isNotNull(fdNature)) {
					hql = StringUtil.linkString(hql, " and ",
							"kmImissiveUnit.fdNature = :fdNature");
				}
				hql += " order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);

				query.setParameter("parentId", cateId);
				query.setParameter("authReportFlag", Boolean.TRUE);
				query.setParameter("fdIsAvailable", Boolean.TRUE);
				if (StringUtil.isNotNull(fdNature)) {
					query.setParameter("fdNature", fdNature);
				}
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();

			} else {
				hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+
						" left join kmImissiveUnit.fdCategory category left join kmImissiveUnit.authReadersReport readers where 1=1 and (readers.fdId in (:orgIds) or kmImissiveUnit.authReportFlag=:authReportFlag ) and kmImissiveUnit.fdIsAvailable=:fdIsAvailable ";
				if (StringUtil.isNotNull(fdNature)) {
					hql = StringUtil.linkString(hql, " and ",
							"kmImissiveUnit.fdNature = :fdNature");
				}
				hql += " order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);
				query.setParameter("authReportFlag", Boolean.TRUE);
				query.setParameter("fdIsAvailable", Boolean.TRUE);
				if (StringUtil.isNotNull(fdNature)) {
					query.setParameter("fdNature", fdNature);
				}
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}
		}
		return rtnList;
	}

	/**
	 * Setter for the unit service. It must be called before getDataList, because getOuterUnit, the
	 * admin query and getUnitByType all dereference the field.
	 */
	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}
}
