/*
 * Builds the lists of units and unit categories that the current user may choose from when
 * distributing to or reporting to other units. Category lists go through HQLInfo and the category
 * service's findList. Unit lists either combine the same-level, subordinate and superior results
 * of findByUnitLevel, or run hand-written HQL on the unit service's Hibernate session. The
 * permission queries match the current user's auth org ids against a unit's distribute or report
 * readers, or accept units whose matching flag is 1. Services are fetched by bean name through
 * SpringBeanUtil on each use, so the class keeps no state besides its logger.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据权限获取外单位单据数据
 */
public class KmImissiveUnitBaseAuthDataBeanService{
	
	/**
	 * Looks the unit service up by bean name on every call instead of holding a reference, so
	 * nothing has to be injected before use.
	 */
	public IKmImissiveUnitService getKmImissiveUnitService () {
		return (IKmImissiveUnitService) SpringBeanUtil.getBean("kmImissiveUnitService");
	}
	
	private static Logger logger = LoggerFactory.getLogger(KmImissiveUnitBaseAuthDataBeanService.class);
	
	/**
	 * 获取外部单位类别列表
	 * 
	 * @throws Exception
	 */
	public List getUnitCategoryBase(String fdParentId, String type,Boolean isSearch) throws Exception {
		//用于存放外单位类别
		List categoryList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		// 查询条件语句部分
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
		String orderBy = "kmImissiveUnitCategory.fdOrder asc";

		// A tree node id may carry a "_cate" suffix, and everything from its first occurrence on
		// is cut, so "abc_cate" becomes "abc".
		if (StringUtil.isNotNull(fdParentId) && fdParentId.indexOf("_cate") > -1) {
			fdParentId = fdParentId.substring(0, fdParentId.indexOf("_cate"));
		}
		// 切换分类
		if (!StringUtil.isNull(fdParentId)&&!"all".equals(fdParentId)) {
			// A real parent id other than "all" limits results to that category's direct children.
			// Otherwise, a non-search call keeps only root categories, and a search adds no parent
			// condition, so available categories from every level come back; all cases are sorted
			// by fdOrder ascending.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else if(!isSearch){
			// 全部分类
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent is null");
		}
		
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		// 获取所有类别
		categoryList = ((IKmImissiveUnitCategoryService) SpringBeanUtil.getBean("kmImissiveUnitCategoryService")).findList(hqlInfo);
		return categoryList;
	}
	
	/**
	 * 根据用户范围和权限获取同级别单位、下级单位和上级单位等列表
	 * @param kmImissiveUnit
	 * @param type
	 */
	public List getOuterUnitBase(String type, KmImissiveUnit kmImissiveUnit) throws Exception {
		// Result order follows the checks below: for "allUnit" the given unit itself comes first,
		// then same-level units, then subordinate units, then superior units. A type that matches
		// none of the checks returns an empty list.
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
		//当前单位
		if("allUnit".equals(type)){
			kmImissiveUnits.add(kmImissiveUnit);
		}
		// "distribute" collects the same-level ("0") and subordinate ("-1") units, "report"
		// collects only the superior ("1") units, and "all" or "allUnit" collect both groups.
		if("distribute".equals(type) || "all".equals(type) || "allUnit".equals(type)){
			//同级别机构
			List<KmImissiveUnit> equalUnitList = getKmImissiveUnitService().findByUnitLevel(kmImissiveUnit, "0", 2);
			if (!equalUnitList.isEmpty() && equalUnitList.size()>0)
				ArrayUtil.concatTwoList(equalUnitList, kmImissiveUnits);
			//下级机构
			List<KmImissiveUnit> subordinateUnitList = getKmImissiveUnitService().findByUnitLevel(kmImissiveUnit, "-1", 2);
			if (!subordinateUnitList.isEmpty() && subordinateUnitList.size()>0)
				ArrayUtil.concatTwoList(subordinateUnitList, kmImissiveUnits);
		}
		if("report".equals(type) || "all".equals(type) || "allUnit".equals(type)){
			//上级单位
			List<KmImissiveUnit> superiorUnitList = getKmImissiveUnitService().findByUnitLevel(kmImissiveUnit, "1", 2);
			if (!superiorUnitList.isEmpty() && superiorUnitList.size()>0)
				ArrayUtil.concatTwoList(superiorUnitList, kmImissiveUnits);
		}
		return kmImissiveUnits;
	}
	
	/**
	 * 根据用户范围和分发权限、汇报权限进行筛选
	 * @param cateId 类别ID，为空时不按类别筛选
	 * @param fdKeyWord 查询关键字
	 * @param type distribute 仅分发 report 仅呈报
	 * @throws Exception
	 */
	public List getUnitByType(String type,String cateId,String fdKeyWord) throws Exception {
		// Same "_cate" suffix trimming as for categories, so a tree node id can be passed directly
		// as cateId.
		if(StringUtil.isNotNull(cateId) && cateId.indexOf("_cate")>-1){
			cateId=cateId.substring(0,cateId.indexOf("_cate"));
		}
		List rtnList = new ArrayList();	
		// Used only when type is "distribute" or "report"; for any other type no query runs and
		// the empty list is returned.
		String hql="1=2";
		if("distribute".equals(type)){
			if(StringUtil.isNotNull(cateId)){
				// Each row is an Object[] of unit id, unit name and category name. A unit
				// qualifies when it is available and either one of the user's auth org ids is
				// among its distribute readers or its authDistributeFlag is 1.
				hql="select kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
					+" where kmImissiveUnit.fdCategory.fdId=:parentId and (kmImissiveUnit.fdId in (select u.fdId from com.selnotix.kmss.sys.unit.model.KmImissiveUnit u join u.authReadersDistribute readers where readers.fdId in (:orgIds))"
					+" or kmImissiveUnit.authDistributeFlag=1 ) and kmImissiveUnit.fdIsAvailable=1 ";
				if(StringUtil.isNotNull(fdKeyWord)){
					hql+=" and kmImissiveUnit.fdName like:fdKeyWord";
				}
				hql+=" order by kmImissiveUnit.fdOrder asc";
				Query query = getKmImissiveUnitService().getBaseDao().getHibernateSession().createQuery(hql);
				query.setParameter("parentId", cateId);
				if(StringUtil.isNotNull(fdKeyWord)){
					// The keyword is wrapped in % on both sides, so "tax" matches any unit name
					// containing "tax".
					query.setParameter("fdKeyWord", "%"+fdKeyWord+"%");
				}
				// The current user's auth org ids are bound as a list for the IN clause of the
				// readers subquery.
				query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}else{ //默认分类没分类，也没有父分类，加载不用分类的，每一级都独立
				// Without a category filter, the left join keeps units that have no category and
				// gives null as their category name.
				hql="select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
					+" left join kmImissiveUnit.fdCategory category"
					+" where 1=1 and (kmImissiveUnit.fdId in (select u.fdId from com.selnotix.kmss.sys.unit.model.KmImissiveUnit u join u.authReadersDistribute readers where readers.fdId in (:orgIds))"
					+" or kmImissiveUnit.authDistributeFlag=1 ) and kmImissiveUnit.fdIsAvailable=1 ";
				if(StringUtil.isNotNull(fdKeyWord)){
					hql+=" and kmImissiveUnit.fdName like:fdKeyWord";
				}
				hql+=" order by kmImissiveUnit.fdOrder asc";
				Query query = getKmImissiveUnitService().getBaseDao().getHibernateSession().createQuery(hql);
				if(StringUtil.isNotNull(fdKeyWord)){
					query.setParameter("fdKeyWord", "%"+fdKeyWord+"%");
				}
				query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}
		}
		if("report".equals(type)){
			if(StringUtil.isNotNull(cateId)){
				// Same query shape as the distribute branch, but permission comes from the report
				// readers and authReportFlag instead.
				hql="select kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
					+" where kmImissiveUnit.fdCategory.fdId=:parentId and (kmImissiveUnit.fdId in (select u.fdId from com.selnotix.kmss.sys.unit.model.KmImissiveUnit u join u.authReadersReport readers where readers.fdId in (:orgIds))"
					+" or kmImissiveUnit.authReportFlag=1 ) and kmImissiveUnit.fdIsAvailable=1 ";
				if(StringUtil.isNotNull(fdKeyWord)){
					hql+=" and kmImissiveUnit.fdName like:fdKeyWord";
				}
				hql+=" order by kmImissiveUnit.fdOrder asc";
				Query query = getKmImissiveUnitService().getBaseDao().getHibernateSession().createQuery(hql);
				if(StringUtil.isNotNull(fdKeyWord)){
					query.setParameter("fdKeyWord", "%"+fdKeyWord+"%");
				}
				query.setParameter("parentId", cateId);
				query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}else{ //默认分类没分类，也没有父分类，加载不用分类的，每一级都独立
				hql="select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
					+" left join kmImissiveUnit.fdCategory category"
					+" where 1=1 and (kmImissiveUnit.fdId in (select u.fdId from com.selnotix.kmss.sys.unit.model.KmImissiveUnit u join u.authReadersReport readers where readers.fdId in (:orgIds))"
					+" or kmImissiveUnit.authReportFlag=1 ) and kmImissiveUnit.fdIsAvailable=1 ";
				if(StringUtil.isNotNull(fdKeyWord)){
					hql+=" and kmImissiveUnit.fdName like:fdKeyWord";
				}
				hql+=" order by kmImissiveUnit.fdOrder asc";
				Query query = getKmImissiveUnitService().getBaseDao().getHibernateSession().createQuery(hql);
				if(StringUtil.isNotNull(fdKeyWord)){
					query.setParameter("fdKeyWord", "%"+fdKeyWord+"%");
				}
				query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}
		}
		
		return rtnList;
	}
}
