/*
 * Builds organisation tree nodes limited to the hierarchy IDs from the mapping service. A request
 * asks for a single starting node (isFirst), searches by keyword inside the configured subtrees,
 * lists the top ancestors, or lists a parent's children. Elements become node maps through getObj,
 * and type 4 elements are replaced by their fdPersons members, each id once. The result is sorted
 * with higher nodeType first, then by order.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateMappingService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SysOrgElementTreeService implements IXMLDataBean {
	private ISysOrgElementService sysOrgElementService;
	private ISysSubordinateMappingService sysSubordinateMappingService;

	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setSysSubordinateMappingService(
			ISysSubordinateMappingService sysSubordinateMappingService) {
		this.sysSubordinateMappingService = sysSubordinateMappingService;
	}

	@Override
	public List getDataList(RequestContext request) throws Exception {
		List rtnMapList = new ArrayList();
		String parentId = request.getParameter("parentId");
		String type = request.getParameter("type");
		String key = request.getParameter("key");
		String isFirst = request.getParameter("isFirst");
		HQLInfo info;
		List<SysOrgElement> list;
		Map<String, Object> obj;
		List<String> orgHierarchyIds = sysSubordinateMappingService
				.getOrgHierarchyIds();
		// No configured hierarchies means nothing may be shown, so an empty list is returned
		// before any query.
		if (orgHierarchyIds == null || orgHierarchyIds.isEmpty()) {
			return rtnMapList;
		}
		if ("true".equals(isFirst)) {
			// 程序第一次进来，获得最上级的组织，以辅助用户后续操作
			info = new HQLInfo();
			info.setWhereBlock(
					"fdIsBusiness is true and fdIsAvailable is true and fdOrgType in (1, 2) and fdHierarchyId in (:fdHierarchyId)");
			info.setParameter("fdHierarchyId", orgHierarchyIds);
			// Longest hierarchy ID first puts the deepest configured org at the head, so
			// list.get(0) below picks it.
			info.setOrderBy("length(fdHierarchyId) desc, fdOrder, "
					+ SysLangUtil.getLangFieldName("fdName"));
			list = sysOrgElementService.findList(info);
			if (list == null || list.isEmpty()) {
				return rtnMapList;
			}
			if ("person".equals(type)) {
				// The for-each keeps walking the org list fetched above even though list is
				// reassigned inside. It stops at the first org with type 8 children, leaving list
				// holding them.
				for (SysOrgElement elem : list) {
					info = new HQLInfo();
					info.setWhereBlock(
							"fdIsBusiness is true and fdIsAvailable is true and fdOrgType = 8 and hbmParent.fdId = :parentId");
					info.setParameter("parentId", elem.getFdId());
					info.setOrderBy(
							"fdOrder, " + SysLangUtil.getLangFieldName("fdName"));
					list = sysOrgElementService.findList(info);
					if (list != null && !list.isEmpty()) {
						break;
					}
				}
				// When no org has type 8 children, nothing is returned.
				if (list == null || list.isEmpty()) {
					return rtnMapList;
				}
				obj = getObj(list.get(0), null, false);
			} else {
				obj = getObj(list.get(0), null, false);
			}
			rtnMapList.add(obj);
			return rtnMapList;
		}
		info = new HQLInfo();
		StringBuilder where = new StringBuilder();
		where.append("fdIsBusiness is true and fdIsAvailable is true ");
		// 类型处理
		if ("person".equals(type)) {
			where.append(" and fdOrgType in (1, 2, 4, 8) ");
		} else {
			where.append(" and fdOrgType in (1, 2) ");
		}
		// 关键字处理
		if (StringUtil.isNotNull(key)) {
			where.append(" and (lower(fdName) like :key");
			if ("person".equals(type)) {
				where.append(
						" or lower(fdLoginName) like :key or lower(fdNickName) like :key");
			}
			where.append(" or fdNamePinYin like :key")
					.append(" or fdNameSimplePinyin like :key");
			String fdName_lang = SysLangUtil.getLangFieldName("fdName");
			if (!"fdName".equals(fdName_lang)) {
				where.append(" or lower(").append(fdName_lang)
						.append(") like :key");
			}
			where.append(")");
			// Example: key "Li" becomes "%li%"; the pinyin columns are compared without lower().
			info.setParameter("key", "%" + key.toLowerCase() + "%");
			// 限制范围
			where.append(" and (");
			// Each configured ID becomes a prefix pattern, so with IDs A and B results must match
			// 'A%' or 'B%'.
			for (int i = 0; i < orgHierarchyIds.size(); i++) {
				String orgHierarchyId = orgHierarchyIds.get(i);
				if (i > 0) {
					where.append(" or ");
				}
				where.append("fdHierarchyId like '").append(orgHierarchyId)
						.append("%'");
			}
			where.append(")");
		} else if (StringUtil.isNull(parentId)) {
			// key为空，并且没有选择节点时，取所有定义记录的最上级组织
			Set<String> parentIds = new HashSet<String>();
			// Keeps the first non-empty segment of each hierarchy ID: "x12x34x" split on "x" gives
			// "", "12", "34", and 12 is kept.
			for (String orgHierarchyId : orgHierarchyIds) {
				String[] hierarchyIds = orgHierarchyId.split("x");
				for (String hierarchyId : hierarchyIds) {
					if (StringUtil.isNotNull(hierarchyId)) {
						parentIds.add(hierarchyId);
						break;
					}
				}
			}
			where.append(" and fdId in (:parentIds)");
			info.setParameter("parentIds", parentIds);
		} else {
			where.append(" and hbmParent.fdId = :parentId and (fdId in (:orgIds)");
			// A child qualifies if its id is a segment of some configured hierarchy ID, placing it
			// on the path down, or if it lies inside a configured subtree by prefix.
			for (String hierarchyId : orgHierarchyIds) {
				where.append(" or fdHierarchyId like '").append(hierarchyId)
						.append("%'");
			}
			where.append(")");
			info.setParameter("parentId", parentId);
			info.setParameter("orgIds", splitHierarchyId(orgHierarchyIds));
		}
		info.setWhereBlock(where.toString());
		// Sorting by fdOrgType descending reads type 8 elements before type 4 ones, so their ids
		// are already in personIds when type 4 members are expanded.
		info.setOrderBy("fdOrgType desc, fdOrder, "
				+ SysLangUtil.getLangFieldName("fdName"));
		list = sysOrgElementService.findList(info);
		List<String> personIds = new ArrayList<String>();
		for (SysOrgElement elem : list) {
			// Type 4 elements are not added themselves; each fdPersons member is added once,
			// skipping ids already present, and takes the type 4 element's order.
			if (elem.getFdOrgType() == 4) {
				List<SysOrgElement> persons = elem.getFdPersons();
				if (persons != null && !persons.isEmpty()) {
					for (SysOrgElement person : persons) {
						if (personIds.contains(person.getFdId())) {
							continue;
						}
						Map<String, Object> obj1 = getObj(person, personIds,
								true);
						obj1.put("order", elem.getFdOrder());
						rtnMapList.add(obj1);
					}
				}
				continue;
			}
			boolean isOver = false;
			// In dept mode a node is over when its hierarchy ID contains any configured ID;
			// otherwise only type 8 nodes are.
			if ("dept".equals(type)) {
				isOver = isMatch(orgHierarchyIds, elem.getFdHierarchyId());
			} else {
				if (elem.getFdOrgType() == 8) {
					isOver = true;
				}
			}
			rtnMapList.add(getObj(elem, personIds, isOver));
		}
		// 排序
		Collections.sort(rtnMapList,
				new Comparator<Map<String, Object>>() {

					@Override
					public int compare(Map<String, Object> m1,
							Map<String, Object> m2) {
						Integer i1 = m1.get("order") == null
								? Integer.MAX_VALUE : (Integer) m1.get("order");
						Integer i2 = m2.get("order") == null
								? Integer.MAX_VALUE : (Integer) m2.get("order");
						// Same nodeType compares by order ascending, with a missing order last;
						// different nodeTypes put the larger first, e.g. 8 before 2.
						if (m1.get("nodeType").equals(m2.get("nodeType"))) {
							if (i1.equals(i2)) {
								return 0;
							}
							return i1 > i2 ? 1 : -1;
						} else {
							return (Integer) m1.get("nodeType") > (Integer) m2
									.get("nodeType") ? -1 : 1;
						}
					}
				});
		return rtnMapList;
	}

	/**
	 * Builds one node map; an empty href entry is added only when isOver is false, and the id is
	 * recorded in personIds when a list is given so later duplicates are skipped.
	 */
	private Map<String, Object> getObj(SysOrgElement elem, List<String> personIds,
			boolean isOver) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", elem.getFdId());
		map.put("nodeType", elem.getFdOrgType());
		map.put("text", elem.getFdName());
		map.put("title", elem.getFdName());
		map.put("order", elem.getFdOrder());
		map.put("hierarchyId", elem.getFdHierarchyId());
		if (!isOver) {
			map.put("href", "");
		}
		if (personIds != null) {
			personIds.add(elem.getFdId());
		}
		return map;
	}

	private boolean isMatch(List<String> hierarchyIds, String hierarchyId) {
		for (String temp : hierarchyIds) {
			// Substring test, not a prefix test: the configured ID may appear anywhere in
			// hierarchyId.
			if (hierarchyId.contains(temp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects every non-empty segment of every hierarchy ID; "x1x2x" and "x1x3x" give {1, 2, 3}.
	 */
	private Set<String> splitHierarchyId(List<String> hierarchyIds) {
		Set<String> ids = new HashSet<String>();
		for (String hierarchyId : hierarchyIds) {
			for (String id : hierarchyId.split("x")) {
				if (StringUtil.isNotNull(id)) {
					ids.add(id);
				}
			}
		}
		return ids;
	}
}
