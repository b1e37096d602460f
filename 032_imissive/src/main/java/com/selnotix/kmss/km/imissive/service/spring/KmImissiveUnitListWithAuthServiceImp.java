/*
 * Serves the same unit-picker rows as the plain list service, but limits what non-admin users see
 * to units they may use for distribution or report. With parentId "all" it returns available
 * categories as [id + "_cate", name]. Otherwise admins get every available unit, optionally in one
 * category, while other users get rows from getUnitByType that are merged and de-duplicated by id
 * through containsUnit. Unit rows are [id, name, categoryName_unitName] on both paths, and a final
 * fdKeyWord substring filter on the name applies to every result.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.model.KmImissiveUnit;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 加载单位列表 根据父节点加载单位列表 所有单位列表
 * 
 * 
 */
public class KmImissiveUnitListWithAuthServiceImp implements IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private static Log logger = LogFactory
			.getLog(KmImissiveUnitListWithAuthServiceImp.class);

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		// 单位类型：distribute 分发，report 签报，all 两者
		String type = xmlContext.getParameter("type");
		List kmImissiveUnits = new ArrayList();
		// Category rows are the same for every user; the permission check applies only to unit
		// rows.
		if ("all".equals(parentId)) {
			// 顶级节点 加载所有单位分类
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
			String orderBy = "kmImissiveUnitCategory.fdOrder asc";
			hqlInfo.setOrderBy(orderBy);
			hqlInfo.setWhereBlock(whereBlock);
			kmImissiveUnits = ((IKmImissiveUnitCategoryService) SpringBeanUtil
					.getBean("kmImissiveUnitCategoryService")).findList(hqlInfo);
			for (int i = 0; i < kmImissiveUnits.size(); i++) {
				KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits
						.get(i);
				Object[] object = new Object[2];
				object[0] = kmImissiveUnitCategory.getFdId() + "_cate";
				object[1] = kmImissiveUnitCategory.getFdName();
				rtnList.add(object);
			}
		} else {
			// 加载对应分类下的所有单位
			if (UserUtil.getKMSSUser().isAdmin()) {
				HQLInfo hqlInfo = new HQLInfo();
				
				if (StringUtil.isNotNull(parentId)) {
					hqlInfo.setWhereBlock("1=1 and kmImissiveUnit.fdCategory.fdId=:parentId and kmImissiveUnit.fdIsAvailable=1");
					hqlInfo.setParameter("parentId", parentId);
				} else {
					hqlInfo.setWhereBlock("1=1 and  kmImissiveUnit.fdIsAvailable=1");
				}
				String orderBy = "kmImissiveUnit.fdOrder asc";
				hqlInfo.setOrderBy(orderBy);
				kmImissiveUnits = kmImissiveUnitService
						.findList(hqlInfo);
				for (int j = 0; j < kmImissiveUnits.size(); j++) {
					KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits
							.get(j);
					Object[] object = new Object[3];
					object[0] = kmImissiveUnit.getFdId();
					object[1] = kmImissiveUnit.getFdName();
					object[2] = kmImissiveUnit.getFdCategory().getFdName()
							+ "_" + kmImissiveUnit.getFdName();
					rtnList.add(object);
				}
			} else {
				// 管理员和普通用户区分
				// 普通用户：按分发/签报权限加载可用单位
				if ("all".equals(type)) {
					kmImissiveUnits.addAll(getUnitByType("distribute", parentId));
					kmImissiveUnits.addAll(getUnitByType("report", parentId));
				} else {
					// Any other type, including null, goes straight to getUnitByType, which
					// returns an empty list when the value is neither "distribute" nor "report".
					kmImissiveUnits.addAll(getUnitByType(type, parentId));
				}
				// The reader join can also return one row per matching reader, so a unit with two
				// matching readers arrives twice; only the first occurrence of each id is kept, in
				// query order.
				for (int j = 0; j < kmImissiveUnits.size(); j++) {
					Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(j);
					if(!containsUnit(rtnList, kmImissiveUnit[0])){
						// The query row is [id, name, categoryName]; index 2 is rewritten in place
						// to "categoryName_unitName" so it matches the admin branch, e.g.
						// "Finance" and "Audit" become "Finance_Audit". This happens only for kept
						// rows, so each row is rewritten at most once.
						kmImissiveUnit[2] = kmImissiveUnit[2]+"_"+kmImissiveUnit[1];
						rtnList.add(kmImissiveUnit);
					}
				}
			}
		}
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		if (StringUtil.isNotNull(fdKeyWord)) {
			List rtnSearchList = new ArrayList();
			for (int k = 0; k < rtnList.size(); k++) {
				Object[] temp = (Object[]) rtnList.get(k);
				if (temp[1].toString().indexOf(fdKeyWord) > -1) {
					rtnSearchList.add(temp);
				}
			}
			return rtnSearchList;
		}
		return rtnList;
	}

	// 按单位ID判断是否已加入列表
	private boolean containsUnit(List unitList, Object unitId) {
		// Linear scan over rows already added, so de-duplication costs quadratic time in the
		// number of rows.
		for (int i = 0; i < unitList.size(); i++) {
			Object[] unit = (Object[]) unitList.get(i);
			// Entries with a null id never match, so the caller never treats a row as a duplicate
			// of a null-id entry.
			if (unit[0] != null && unit[0].equals(unitId)) {
				return true;
			}
		}
		// Returns false on an empty list, so the first row is always added.
		return false;
	}
	
	/**
	 * Runs one HQL query on the unit service's Hibernate session and returns raw rows of [id,
	 * name, categoryName]. Units qualify when they are available and either have a reader of the
	 * matching kind (distribute or report) among the current user's auth org ids, or carry the
	 * matching open flag set to 1. A non-empty cateId restricts the rows to that category.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List getUnitByType(String type, String cateId)throws Exception{
		List rtnList =new ArrayList();
		// This initial value is never executed; if type matches neither branch the method returns
		// the empty list created above.
		String hql ="1=2";
		// A left join is used so that units with no readers can still pass through the flag
		// condition; an inner join would drop them even when the flag is 1.
		if("distribute".equals(type)){
			if(StringUtil.isNotNull(cateId)){
				hql ="select "
						+ "kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName"
						+ " from com.selnotix.kmss.km.imissive.model.KmImissiveUnit kmImissiveUnit "
						+ " left join kmImissiveUnit.authReadersDistribute readers"
						+ " where kmImissiveUnit.fdCategory.fdId=:parentId and "
						+ "((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=1 )"
						+ " and kmImissiveUnit.fdIsAvailable=1 order by kmImissiveUnit.fdOrder asc";
				
				Query query = kmImissiveUnitService
						.getBaseDao().getHibernateSession().createQuery(hql);
				query.setParameter("parentId", cateId);
				// The org id list comes from the current user's auth info, so the same call
				// returns different units for different users.
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}else{
				hql ="select "
						+ "kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName"
						+ " from com.selnotix.kmss.km.imissive.model.KmImissiveUnit kmImissiveUnit "
						+ " left join kmImissiveUnit.authReadersDistribute readers"
						+ " where 1=1 and "
						+ "((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=1 )"
						+ " and kmImissiveUnit.fdIsAvailable=1 order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService
						.getBaseDao().getHibernateSession().createQuery(hql);
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}
		}
		
		// This is a separate if rather than else-if, but the two type values are exclusive, so at
		// most one query runs per call.
		if("report".equals(type)){
			if(StringUtil.isNotNull(cateId)){
				hql ="select "
						+ "kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName"
						+ " from com.selnotix.kmss.km.imissive.model.KmImissiveUnit kmImissiveUnit "
						+ " left join kmImissiveUnit.authReadersReport readers"
						+ " where kmImissiveUnit.fdCategory.fdId=:parentId and "
						+ "(readers.fdId in (:orgIds) or kmImissiveUnit.authReportFlag=1 )"
						+ " and kmImissiveUnit.fdIsAvailable=1 order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService
						.getBaseDao().getHibernateSession().createQuery(hql);
				query.setParameter("parentId", cateId);
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}else{
				hql ="select "
						+ "kmImissiveUnit.fdId,kmImissiveUnit.fdName,kmImissiveUnit.fdCategory.fdName"
						+ " from com.selnotix.kmss.km.imissive.model.KmImissiveUnit kmImissiveUnit "
						+ " left join kmImissiveUnit.authReadersReport readers"
						+ " where 1=1 and "
						+ "(readers.fdId in (:orgIds) or kmImissiveUnit.authReportFlag=1 )"
						+ " and kmImissiveUnit.fdIsAvailable=1 order by kmImissiveUnit.fdOrder asc";
				Query query = kmImissiveUnitService
						.getBaseDao().getHibernateSession().createQuery(hql);
				query.setParameterList("orgIds",
						UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				rtnList = query.list();
			}
		}
		
		// Rows come back in fdOrder order and may repeat one unit once per matching reader; the
		// caller removes the repeats.
		return rtnList;
		
	}

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

}
