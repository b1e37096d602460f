/*
 * Builds the option list for a unit picker as rows of `Object[]` (id, name and, when present, a
 * search name), with three sources chosen by request parameters. If `parentId` is "all", the rows
 * are the available unit groups. If the user is an admin or `type` is "allUnit", the rows are all
 * available units, limited to one group's members when a group is given. Otherwise the rows are
 * the units the current user's organisations are authorised for, found through reader joins in
 * hand-written HQL and deduplicated by id. Units outside any group can be appended, and a final
 * keyword pass can narrow the rows and reshape them into maps.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

public class SysUnitListWithAuthByGroupService implements IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	private ISysUnitGroupService sysUnitGroupService;

	public void setSysUnitGroupService(
			ISysUnitGroupService sysUnitGroupService) {
		this.sysUnitGroupService = sysUnitGroupService;
	}

	/**
	 * Returns one row per available group under the default authorization check, ordered by
	 * `fdOrder`.
	 */
	private java.util.List getUnitGroup() throws Exception {
		List rtnList = new ArrayList();
		List kmImissiveUnits;
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysUnitGroup.fdIsAvailable=:fdIsAvailable";
		String orderBy = "sysUnitGroup.fdOrder asc";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setCheckParam(
				SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		kmImissiveUnits = sysUnitGroupService.findList(hqlInfo);
		for (int i = 0; i < kmImissiveUnits.size(); i++) {

			SysUnitGroup sysUnitGroup = (SysUnitGroup) kmImissiveUnits.get(i);
			Object[] object = new Object[2];
			// The suffix marks the row as a group, e.g. group id "g7" becomes "g7_group".
			object[0] = sysUnitGroup.getFdId() + "_group";
			object[1] = sysUnitGroup.getFdName();
			rtnList.add(object);
		}
		return rtnList;
	}

	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		List kmImissiveUnits=new ArrayList();
		String parentId = xmlContext.getParameter("parentId");// 组id
		String type = xmlContext.getParameter("type"); // 权限类别 distribute/report
		String fdUnitId = xmlContext.getParameter("fdUnitId"); //机构id
		String fdNature = xmlContext.getParameter("fdNature"); //机构性质
		if (!"all".equals(parentId)) {
			/**
			 * 管理员或查询全部机构
			 */
			if (UserUtil.getKMSSUser().isAdmin() || "allUnit".equals(type)) {
				HQLInfo hqlInfo = new HQLInfo();
				if (StringUtil.isNotNull(parentId)) {
					// A category-style value is cut at "_cate", e.g. "g7_cate" becomes "g7",
					// before it is used as a group primary key.
					if (parentId.indexOf("_cate") > -1) {
						parentId = parentId.substring(0, parentId.indexOf("_cate"));
					}
					SysUnitGroup sysUnitGroup = (SysUnitGroup) sysUnitGroupService.findByPrimaryKey(parentId);
					List<KmImissiveUnit> kmImissiveUnitList=sysUnitGroup.getKmImissiveUnits() ;
					List<String> fdUnitIds=new ArrayList<String>();
					for(KmImissiveUnit kmImissiveUnit : kmImissiveUnitList) {
						fdUnitIds.add(kmImissiveUnit.getFdId()) ;
					}
					// Restricts the units to the selected group's members that are still
					// available, e.g. members u1 and u2 give an IN over those two ids.
					String whereBlock = "1=1 and "+HQLUtil.buildLogicIN(" kmImissiveUnit.fdId ", fdUnitIds) +" and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
					hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
					if(StringUtil.isNotNull(fdNature)) {
						whereBlock=StringUtil.linkString(whereBlock," and ","kmImissiveUnit.fdNature = :fdNature");
						// `fdNature` must be numeric here, otherwise `Integer.parseInt` throws
						// `NumberFormatException`.
						hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
					}
					hqlInfo.setWhereBlock(whereBlock);
				}
				else {
					String whereBlock = "1=1 and  kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
					hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
					if(StringUtil.isNotNull(fdNature)) {
						whereBlock=StringUtil.linkString(whereBlock," and ","kmImissiveUnit.fdNature = :fdNature");
						hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
					} else {
						// With no group and no nature given, units of nature 2 are left out of
						// this listing.
						whereBlock=StringUtil.linkString(whereBlock," and ","kmImissiveUnit.fdNature != 2");
					}
					hqlInfo.setWhereBlock(whereBlock);
				}
				hqlInfo.setOrderBy(" kmImissiveUnit.fdOrder asc");
				kmImissiveUnits = kmImissiveUnitService.findList(hqlInfo);
				for (int i = 0; i < kmImissiveUnits.size(); i++) {
					KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(i);
					// Units with a category get a third element "categoryName_unitName", e.g.
					// category "City" and unit "Office" give "City_Office", so a keyword can match
					// either part.
					if (kmImissiveUnit.getFdCategory() != null) {
						Object[] object = new Object[3];
						object[0] = kmImissiveUnit.getFdId();
						object[1] = kmImissiveUnit.getFdName();
						object[2] = kmImissiveUnit.getFdCategory().getFdName()+"_"+kmImissiveUnit.getFdName();
						rtnList.add(object);
					}
					else{
						Object[] object = new Object[2];
						object[0] = kmImissiveUnit.getFdId();
						object[1] = kmImissiveUnit.getFdName();
						rtnList.add(object);
					}
				}
				// Outer units are added only when no group was selected.
				if(StringUtil.isNull(parentId)) {
					rtnList.addAll(getOuterUnit(type, parentId, fdUnitId));   //组外
				}
			} else {
				/**
				 * 非管理员：按用户权限获取
				 */
				List unitIds = new ArrayList();
				// For "all" the distribute and report results are combined, so one unit can appear
				// twice until the id check below removes it.
				if ("all".equals(type)) {
					kmImissiveUnits.addAll(this.getUnitByType("distribute", parentId));
					kmImissiveUnits.addAll(this.getUnitByType("report", parentId));
				} else {
					kmImissiveUnits.addAll(this.getUnitByType(type, parentId));
					if("true".equals(xmlContext.getParameter("newSearch"))) {
						kmImissiveUnits.addAll(this.getOuterUnit(type, parentId, fdUnitId));
					}
				}
				// Records whether outer units were already merged above, so the check after the
				// loop does not add them a second time.
				boolean outerAdded = !"all".equals(type) && "true".equals(xmlContext.getParameter("newSearch"));

				for (int j = 0; j < kmImissiveUnits.size(); j++) {
					Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(j);
					// `rtnList.contains` compares arrays by identity, so duplicates are actually
					// caught by `unitIds`, which keeps the first row seen for each unit id.
					if (!rtnList.contains(kmImissiveUnit) && !unitIds.contains(kmImissiveUnit[0])) {
						// HQL rows are [id, name, categoryName], and the category name is null
						// when the left join finds no category. Outer-unit rows have only two
						// elements and skip this step.
						if (kmImissiveUnit.length > 2 && kmImissiveUnit[2] != null) {
							// 返回支持类别、机构名称同时搜索的格式
							kmImissiveUnit[2] = kmImissiveUnit[2] + "_" + kmImissiveUnit[1];
						}
						rtnList.add(kmImissiveUnit);
						unitIds.add(kmImissiveUnit[0]);
					}
				}
				// Outer units follow the authorised units only when no group was chosen and
				// newSearch did not already include them.
				if(StringUtil.isNull(parentId) && !outerAdded) {
					rtnList.addAll(getOuterUnit(type, parentId, fdUnitId));   //组外
				}
			}
		} else {
			rtnList.addAll(getUnitGroup());
		}
		// 统一关键字搜索过滤
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// Filtering happens only for a non-empty keyword and is a case-sensitive substring match
		// on the name element.
		if (fdKeyWord != null) {
			if (fdKeyWord.length() != 0) {
				List rtnSearchList = new ArrayList();
				for (int k = 0; k < rtnList.size(); k++) {
					Object[] temp = (Object[]) rtnList.get(k);
					if (StringUtil.isNotNull(fdKeyWord)) {
						if (temp[1].toString().indexOf(fdKeyWord) > -1) {
							// With newSearch, a matching row such as ["u1","Office","City_Office"]
							// becomes a map with id "u1", name "Office" and parentName
							// "City_Office". parentName is omitted when there is no third element
							// or it is null.
							if ("true".equals(xmlContext.getParameter("newSearch"))) {
								Map entry = new HashMap();
								entry.put("id", temp[0].toString());
								entry.put("name", temp[1].toString());
								if (temp.length > 2) {
									if (temp[2] != null) {
										entry.put("parentName", temp[2].toString());
									}
								}
								rtnSearchList.add(entry);
							} else {
								rtnSearchList.add(temp);
							}

						}
					}
				}
				return rtnSearchList;
			}
		}
		return rtnList;
	}

	/**
	 * Returns [id, name] rows only when `fdUnitId` resolves to a unit of nature 2, and an empty
	 * list in every other case. Level "0" and "-1" lookups are made for distribute or all, and
	 * level "1" for report or all, each scoped by `fdGroupId`.
	 */
	private List getOuterUnit(String type, String fdGroupId, String fdUnitId) throws Exception {
		List rtnList = new ArrayList();
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService.findByPrimaryKey(fdUnitId, null, true);
		//内部
		if (kmImissiveUnit != null && (2==kmImissiveUnit.getFdNature())) {
			// 收文
			if ("distribute".equals(type)
					|| "all".equals(type)) {
				List<KmImissiveUnit> equalUnitList = kmImissiveUnitService
						.findByUnitLevelGroup(kmImissiveUnit,
								"0",2,fdGroupId);
				if (!equalUnitList.isEmpty() && equalUnitList.size() > 0) {
					ArrayUtil.concatTwoList(equalUnitList, kmImissiveUnits);
				}
				List<KmImissiveUnit> subordinateUnitList = kmImissiveUnitService
						.findByUnitLevelGroup(kmImissiveUnit,
								"-1",2,fdGroupId);
				if (!subordinateUnitList.isEmpty()
						&& subordinateUnitList.size() > 0) {
					ArrayUtil.concatTwoList(subordinateUnitList,
							kmImissiveUnits);
				}

			}
			// 发文
			if ("report".equals(type)
					|| "all".equals(type)) {
				List<KmImissiveUnit> superiorUnitList = kmImissiveUnitService
						.findByUnitLevelGroup(kmImissiveUnit,"1",2,fdGroupId);
				if (!superiorUnitList.isEmpty() && superiorUnitList.size() > 0) {
					ArrayUtil.concatTwoList(superiorUnitList, kmImissiveUnits);
				}
			}
			// The related units gathered above become two-element rows, with no category element.
			if(kmImissiveUnits.size()>0) {
				for (int i = 0; i < kmImissiveUnits.size(); i++) {
					KmImissiveUnit unit = kmImissiveUnits.get(i);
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
	 * 按用户权限类型获取机构
	 * 
	 * @param type
	 * @param fdGroupId
	 * @return
	 * @throws Exception
	 */
	private List getUnitByType(String type, String fdGroupId) throws Exception {
		// Builds the HQL for distribute or report: a unit qualifies when one of its readers is
		// among the current user's authorised organisation ids or its matching flag is 1, and it
		// must be available. Any other type returns an empty list. Each row is [id, name,
		// categoryName].
		SysUnitGroup sysUnitGroup = null;
		List<String> unitIds = new ArrayList<String>();
		String inBlock="";
		if(StringUtil.isNotNull(fdGroupId)) {
			sysUnitGroup = (SysUnitGroup) sysUnitGroupService.findByPrimaryKey(fdGroupId);
		}
		if(sysUnitGroup != null) {
			List<KmImissiveUnit> kmImissiveUnits = sysUnitGroup.getKmImissiveUnits();
			if(!kmImissiveUnits.isEmpty()) {
				for(KmImissiveUnit kmImissiveUnit:kmImissiveUnits) {
					unitIds.add(kmImissiveUnit.getFdId()) ;
				}
			}
			// The membership IN clause is built only when the group id resolves to a group.
			// Without it, all permitted units are returned.
			inBlock=HQLUtil.buildLogicIN(" kmImissiveUnit.fdId ", unitIds);
		}
		List rtnList = new ArrayList();
		String hql = "1=2";
		if ("distribute".equals(type)) {
			hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit  left join kmImissiveUnit.fdCategory category  left join kmImissiveUnit.authReadersDistribute readers where 1=1 and ((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=1 ) and kmImissiveUnit.fdIsAvailable=1";
			if(StringUtil.isNotNull(inBlock)) {
				hql+= " and "+inBlock;
			}
			hql += " order by kmImissiveUnit.fdOrder asc";
			Query query = kmImissiveUnitService.getBaseDao().getHibernateSession().createQuery(hql);
			// The user's authorised organisation ids are bound as a list. Because the reader join
			// can yield one row per matching reader, callers deduplicate the results.
			query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
			rtnList = query.list();
		}
		if ("report".equals(type)) {
			hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit  left join kmImissiveUnit.fdCategory category  left join kmImissiveUnit.authReadersReport readers where 1=1 and (readers.fdId in (:orgIds) or kmImissiveUnit.authReportFlag=1 ) and kmImissiveUnit.fdIsAvailable=1";
			if(StringUtil.isNotNull(inBlock)) {
				hql+= " and "+inBlock;
			}
			hql += " order by kmImissiveUnit.fdOrder asc";
			Query query = kmImissiveUnitService.getBaseDao().getHibernateSession().createQuery(hql);
			query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
			rtnList = query.list();
		}
		return rtnList;
	}
}
