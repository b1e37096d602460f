/*
 * Builds a mobile unit picker tree whose top level is unit groups. A call with no parentId returns
 * the available groups (plus an optional "all" node), and parentId "all" lists the groups again
 * with a "_group" suffix on their values. A group id or suffixed value returns that group's units.
 * Admins and type "allUnit" see every available unit in the group. Other users see only units
 * whose distribute or report readers include one of their org ids, or whose matching flag is 1.
 * The group and unit services are fetched lazily from Spring and shared by all these paths.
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
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构移动端选择控件上做筛选（对当前人员有阅读权限的机构，并包装机构组的结构进行展示）
 *
 *
 */
public class SysUnitMobileAuthDataWithGroupBeanService implements IXMLDataBean {
	private static Logger logger = LoggerFactory
			.getLogger(SysUnitMobileAuthDataWithGroupBeanService.class);
	/**
	 * Looked up from Spring by bean name on the first getter call, so it should be read through
	 * the getter.
	 */
	@SuppressWarnings("unused")

	private ISysUnitGroupService sysUnitGroupService;
	@SuppressWarnings("unused")

	private IKmImissiveUnitService kmImissiveUnitService;

	public ISysUnitGroupService getSysUnitGroupService() {
		if (sysUnitGroupService == null) {
			sysUnitGroupService = (ISysUnitGroupService) SpringBeanUtil
					.getBean("sysUnitGroupService");
		}
		return sysUnitGroupService;
	}

	public IKmImissiveUnitService getKmImissiveUnitService() {
		if (kmImissiveUnitService == null) {
			kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
					.getBean("kmImissiveUnitService");
		}
		return kmImissiveUnitService;
	}

	@SuppressWarnings("rawtypes")

	private List getUnitGroup() throws Exception {
		// Values carry a "_group" suffix so that a later expansion request can be told apart.
		// getUnitByType and getDataList strip the suffix before looking up the group.
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysUnitGroup.fdIsAvailable=1";
		String orderBy = "sysUnitGroup.fdOrder asc";
		// The DEFAULT AllCheck parameter makes findList apply the framework's authorization check
		// to the group query.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		List kmImissiveUnits = getSysUnitGroupService().findList(hqlInfo);
		for (int i = 0; i < kmImissiveUnits.size(); i++) {
			SysUnitGroup sysUnitGroup = (SysUnitGroup) kmImissiveUnits.get(i);
			HashMap node = new HashMap();
			node.put("text", sysUnitGroup.getFdName());
			node.put("value", sysUnitGroup.getFdId() + "_group");
			rtnList.add(node);
		}
		return rtnList;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		// 查询类型
		String type = xmlContext.getParameter("type");
		String fdNature = xmlContext.getParameter("fdNature");
		String showAllGroup = xmlContext.getParameter("showAllGroup");
		List kmImissiveUnits = new ArrayList();// 机构单位
		// 获取所有机构组
		if (StringUtil.isNull(parentId)) {// 根态节，等同于客户端构建的根的分类
			// The "all" node has isAutoFetch "0", and expanding it comes back here with parentId
			// "all".
			if ("true".equals(showAllGroup)) {
				// 所有机构组
				HashMap root = new HashMap();
				root.put("text", "所有机构组");// 所有机构组
				root.put("value", "all");
				root.put("nodeType", "CATEGORY");
				root.put("isAutoFetch", "0");
				rtnList.add(root);
			}
			HQLInfo grouphqlInfo = new HQLInfo();
			String whereBlock = "sysUnitGroup.fdIsAvailable=1";
			grouphqlInfo.setWhereBlock(whereBlock);
			String orderBy = "sysUnitGroup.fdOrder";
			grouphqlInfo.setOrderBy(orderBy);
			grouphqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
			List<SysUnitGroup> sysUnitGroups = getSysUnitGroupService().findList(grouphqlInfo);
			for (SysUnitGroup sysUnitGroup : sysUnitGroups) {
				HashMap node = new HashMap();
				node.put("text", sysUnitGroup.getFdName());
				// Unlike getUnitGroup, these root nodes use the bare group id with no "_group"
				// suffix. The branch at the bottom handles both forms.
				node.put("value", sysUnitGroup.getFdId());
				node.put("nodeType", "CATEGORY");
				rtnList.add(node);
			}
			return rtnList;
		} else if ("all".equals(parentId)) {
			// In newSearch mode this branch adds nothing, so the result is empty.
			if (!"true".equals(xmlContext.getParameter("newSearch"))) {// 新搜索不需要再次查询子节点
				rtnList.addAll(getUnitGroup());
			}
		} else {
			// 管理员或者type是allUnit时不受权限限制
			if (UserUtil.getKMSSUser().isAdmin() || "allUnit".equals(type)) {
				HQLInfo hqlInfo = new HQLInfo();
				// 如果是选择单位组，同时选择单位组里面
				if (StringUtil.isNotNull(parentId)) {
					// The suffix is cut off, so "abc_group" becomes "abc", the same id as a root
					// node value.
					if (parentId.indexOf("_group") > -1) {
						parentId = parentId.substring(0,
								parentId.indexOf("_group"));
					}
					List<KmImissiveUnit> units = getUnitsByGroup(parentId);
					// When the group is missing, unavailable or has no available units, nothing is
					// added and the method falls through to return an empty list.
					if (!units.isEmpty()) {
						for (KmImissiveUnit kmImissiveUnit : units) {
							HashMap node = new HashMap();
							node.put("text", kmImissiveUnit.getFdName());
							node.put("value", kmImissiveUnit.getFdId());
							rtnList.add(node);
						}
						return rtnList;
					}
				} else {// 如果啥都没有，就传一个不存在的值用于截断
					String whereBlock = " 1 = 2 ";
					hqlInfo.setWhereBlock(whereBlock);
				}
			} else {
				// 分发/上报，通过阅读权限处理
				if ("all".equals(type)) {
					// For type "all" the distribute and report results are merged, and the same
					// unit can appear in both.
					kmImissiveUnits.addAll(getUnitByType("distribute",
							parentId, ""));
					kmImissiveUnits.addAll(getUnitByType("report",parentId, ""));
				} else {
					kmImissiveUnits
							.addAll(getUnitByType(type, parentId, ""));
				}
				List unitIds = new ArrayList();
				for (int j = 0; j < kmImissiveUnits.size(); j++) {
					// Each row is {unit fdId, unit fdName, category fdName}, as selected in
					// getUnitByType, and the category name is not used here.
					Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(j);
					HashMap node = new HashMap();
					node.put("text", kmImissiveUnit[1]);
					node.put("value", kmImissiveUnit[0]);
					//排重判断防止重复添加
					if(!rtnList.contains(node) && !unitIds.contains(kmImissiveUnit[0])){
					rtnList.add(node);
					   unitIds.add(kmImissiveUnit[0]);
					}
				}
				// A type other than "all", "distribute" or "report" gets an empty list from
				// getUnitByType.
				return rtnList;
			}
		}
		return rtnList;
	}

	/**
	 * 根据机构组id获取机构组
	 *
	 * @param fdGroupId
	 * @return
	 * @throws Exception
	 */
	private SysUnitGroup getGroupById(String fdGroupId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// A group that exists but has fdIsAvailable other than 1 is treated as missing, and the
		// method returns null.
		hqlInfo.setWhereBlock("sysUnitGroup.fdId = :pk and sysUnitGroup.fdIsAvailable=1");
		hqlInfo.setParameter("pk", fdGroupId);
		List<SysUnitGroup> sysUnitGroups = getSysUnitGroupService()
				.findList(hqlInfo);
		if (sysUnitGroups != null && !sysUnitGroups.isEmpty()) {
			return sysUnitGroups.get(0);
		} else {
			return null;
		}
	}

	private List<KmImissiveUnit> getUnitsByGroup(String fdGroupId)
			throws Exception {
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
		SysUnitGroup sysUnitGroup = getGroupById(fdGroupId);
		if (sysUnitGroup != null) {
			List<KmImissiveUnit> allUnits = sysUnitGroup.getKmImissiveUnits();
			for (KmImissiveUnit kmImissiveUnit : allUnits) {
				// Disabled units are dropped, so the picker only offers available members of the
				// group.
				if (kmImissiveUnit.getFdIsAvailable()) {
					kmImissiveUnits.add(kmImissiveUnit);
				}
			}
		}
		return kmImissiveUnits;
	}

	/**
	 * 获取组下的所有可用机构ID
	 *
	 * @return
	 * @throws Exception
	 */
	private List<String> getUnitIdsByGroup(String fdGroupId) throws Exception {
		List<String> unitIDs = new ArrayList<String>();
		List<KmImissiveUnit> kmImissiveUnits = getUnitsByGroup(fdGroupId);
		if (!kmImissiveUnits.isEmpty()) {
			for (KmImissiveUnit kmImissiveUnit : kmImissiveUnits) {
				unitIDs.add(kmImissiveUnit.getFdId());
			}
		}
		return unitIDs;
	}

	@SuppressWarnings({ "rawtypes", "unused" })

	private List getUnitByType(String type, String fdGroupId, String fdKeyWord)
			throws Exception {
		// Both "_cate" and "_group" suffixes are removed in that order. For example, "g1_group"
		// becomes "g1" before the member lookup.
		if (StringUtil.isNotNull(fdGroupId)
				&& fdGroupId.indexOf("_cate") > -1) {
			fdGroupId = fdGroupId.substring(0, fdGroupId.indexOf("_cate"));
		}
		if (StringUtil.isNotNull(fdGroupId)
				&& fdGroupId.indexOf("_group") > -1) {
			fdGroupId = fdGroupId.substring(0, fdGroupId.indexOf("_group"));
		}
		List rtnList = new ArrayList();
		// This placeholder is never run as a query. An empty group id, an empty group, or a type
		// other than distribute/report returns the empty list without querying.
		String hql = "1=2";
		if (StringUtil.isNotNull(fdGroupId)) {
			List<String> unitIDs = getUnitIdsByGroup(fdGroupId);
			if (!unitIDs.isEmpty()) {
				if ("distribute".equals(type)) {// 分发
					hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit  left join kmImissiveUnit.fdCategory category  left join kmImissiveUnit.authReadersDistribute readers";// 分发阅读人
					// A unit is visible when the user's org ids include one of its distribute
					// readers or when authDistributeFlag is 1. It also has to be available and in
					// the group.
					hql += " where  ((readers.fdId in (:orgIds)) or kmImissiveUnit.authDistributeFlag=1 ) ";
					hql += " and kmImissiveUnit.fdIsAvailable=1 ";
					hql += " and " + HQLUtil.buildLogicIN("kmImissiveUnit.fdId", unitIDs);
					if (StringUtil.isNotNull(fdKeyWord)) {// 输入关键字查询
						hql += " and kmImissiveUnit.fdName like:fdKeyWord";
					}
					hql += "order by kmImissiveUnit.fdOrder asc";
					// 参数设置
					Query query = getKmImissiveUnitService().getBaseDao()
							.getHibernateSession().createQuery(hql);
					if (StringUtil.isNotNull(fdKeyWord)) {// 输入关键字查询
						// The keyword is wrapped in % for a contains match. getDataList always
						// passes "", so this is skipped on its paths.
						query.setParameter("fdKeyWord", "%" + fdKeyWord + "%");
					}
					// The orgIds list comes from the current user's auth info, so the result
					// depends on who is logged in.
					query.setParameterList("orgIds",UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
					rtnList = query.list();
				}
				if ("report".equals(type)) {// 上报
					hql = "select kmImissiveUnit.fdId,kmImissiveUnit.fdName,category.fdName from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit  left join kmImissiveUnit.fdCategory category  left join kmImissiveUnit.authReadersReport readers"; // 上报阅读人
					// The report query has the same shape as the distribute one, but uses the
					// report readers and authReportFlag.
					hql += " where  (readers.fdId in (:orgIds) or kmImissiveUnit.authReportFlag=1 )";
					hql += " and kmImissiveUnit.fdIsAvailable=1 ";
					hql += " and " + HQLUtil.buildLogicIN("kmImissiveUnit.fdId", unitIDs);
					if (StringUtil.isNotNull(fdKeyWord)) {// 输入关键字查询
						hql += " and kmImissiveUnit.fdName like:fdKeyWord";
					}
					hql += "order by kmImissiveUnit.fdOrder asc";
					// 参数设置
					Query query = getKmImissiveUnitService().getBaseDao()
							.getHibernateSession().createQuery(hql);
					if (StringUtil.isNotNull(fdKeyWord)) {// 输入关键字查询
						query.setParameter("fdKeyWord", "%" + fdKeyWord + "%");
					}
					query.setParameterList("orgIds",UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
					rtnList = query.list();
				}
			}
		}
		return rtnList;
	}
}
