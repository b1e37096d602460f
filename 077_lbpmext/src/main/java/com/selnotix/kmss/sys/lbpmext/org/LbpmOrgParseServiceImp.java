/*
 * Adapts the organization core service and the matrix service for the workflow engine. Most
 * methods make one delegated call and turn any exception it throws into an
 * OrgParseRuntimeException that carries a fixed message and the cause. The matrix methods add
 * merging and level logic on top of the matrix service's grouped calculation. When the requested
 * matrix columns yield nobody, the level-based methods climb to the column whose order is one
 * above the highest requested one. They do this by rewriting the "results" entry of the caller's
 * JSON object and recalculating until someone is found or no higher column exists. Both services
 * are injected through setters and must be set before any call.
 */
package com.selnotix.kmss.sys.lbpmext.org;

import com.selnotix.kmss.sys.lbpm.engine.exception.OrgParseRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrix;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgMatrixService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 组织架构解析实现类
 *
 */
public class LbpmOrgParseServiceImp implements ILbpmOrgParseService {

	/**
	 * Core organization service used by every non-matrix method here; set through the setter
	 * below.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Matrix service, used for the grouped calculation and to load a matrix definition by its id.
	 */
	private ISysOrgMatrixService sysOrgMatrixService;

	public void setSysOrgMatrixService(ISysOrgMatrixService sysOrgMatrixService) {
		this.sysOrgMatrixService = sysOrgMatrixService;
	}

	@Override
	public List<SysOrgPerson> expandToPerson(List<SysOrgElement> orgList) {
		try {
			return sysOrgCoreService.expandToPerson(orgList);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("将机构/部门/岗位/个人/群组解析成个人，出现异常！", e);
		}
	}

	public List<String> expandToPersonIds(List<SysOrgElement> orgList) {
		try {
			return sysOrgCoreService.expandToPersonIds(orgList);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("将机构/部门/岗位/个人/群组解析成个人ID，出现异常！", e);
		}
	}

	public List<SysOrgElement> findAllChildren(SysOrgElement element,
			int orgType) {
		try {
			return sysOrgCoreService.findAllChildren(element, orgType);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("查找某个机构/部门下的所有子成员，不对岗位进行解析，出现异常！", e);
		}
	}

	public List<?> findAllChildrenColumn(SysOrgElement element, int orgType,
			String columnName) {
		try {
			return sysOrgCoreService.findAllChildrenItem(element, orgType, columnName);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("查找某个机构/部门下的所有子成员属性，不对岗位进行解析，出现异常！", e);
		}
	}

	public SysOrgElement findByPrimaryKey(String orgId) {
		try {
			return sysOrgCoreService.findByPrimaryKey(orgId);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("根据主键查找记录出现异常！", e);
		}
	}

	public <T extends SysOrgElement> T findByPrimaryKey(String orgId,
			Class<T> classObj, boolean noLazy) {
		try {
			return (T) sysOrgCoreService.findByPrimaryKey(orgId, classObj, noLazy);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("根据主键查找记录出现异常！", e);
		}
	}

	@Override
	public List<SysOrgElement> findByPrimaryKeys(String[] ids) {
		try {
			return sysOrgCoreService.findByPrimaryKeys(ids);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("根据主键数组查找记录列表出现异常！", e);
		}
	}

	public List<SysOrgElement> findDirectChildren(String deptId, int rtnType) {
		try {
			return sysOrgCoreService.findDirectChildren(deptId, rtnType);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("查找某个机构/部门下的直级子成员出现异常！", e);
		}
	}

	public List<?> findDirectChildrenColumns(String deptId, int rtnType,
			String columns) {
		try {
			return sysOrgCoreService.findDirectChildrenItem(deptId, rtnType, columns);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("查找某个机构/部门下的直级子成员属性，不对岗位进行解析，出现异常！", e);
		}
	}

	@Override
	public SysOrgElement format(SysOrgElement element) {
		try {
			return sysOrgCoreService.format(element);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("格式化组织架构元素出现异常！", e);
		}
	}

	public List<SysOrgElement> parseSysOrgRole(SysOrgElement originElement,
			SysOrgElement baseElement) {
		try {
			return sysOrgCoreService.parseSysOrgRole(originElement, baseElement);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("解释组织架构中的角色信息出现异常！", e);
		}
	}

	@Override
	public List<SysOrgElement> parseSysOrgRole(
			List<SysOrgElement> originElementList, SysOrgElement baseElement) {
		try {
			return sysOrgCoreService.parseSysOrgRole(originElementList, baseElement);
		} catch (Exception e) {
			throw new OrgParseRuntimeException("解释组织架构中的角色信息出现异常！", e);
		}
	}

	/**
	 * Reads the configured admin login name and returns null when it is blank or when the lookup
	 * throws, so callers get null instead of an exception.
	 */
	public SysOrgPerson getAdminPerson() {
		String adminName = ResourceUtil.getKmssConfigString(
                "kmss.admin.loginName");
		try {
			if (!StringUtil.isNotNull(adminName)) {
				return null;
			}
			return sysOrgCoreService.findByLoginName(adminName);
		} catch (Exception ex) {
			return null;
		}
	}

	public List<SysOrgElement> parseSysOrgMatrix(String matrixJsonStr) {
		// JSONObject.fromObject runs outside any try block, so malformed input fails with the JSON
		// library's own exception rather than OrgParseRuntimeException.
		return parseSysOrgMatrix(JSONObject.fromObject(matrixJsonStr));
	}

	/**
	 * 解析矩阵组织，合并各个结果分组中的对象并去重，重复对象保留在最后出现的位置
	 */
	@Override
	public List<SysOrgElement> parseSysOrgMatrix(
			JSONObject matrixJsonObject) {
		try {
			// One list per requested result column; the elements of all lists are merged in order
			// into a single list.
			List<List<SysOrgElement>> matrixCalculationByGroup = sysOrgMatrixService.matrixCalculationByGroup(matrixJsonObject);
			List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
			for (List<SysOrgElement> list : matrixCalculationByGroup) {
				for (SysOrgElement element : list) {
					// Removing before re-adding moves a duplicate to its last position: groups [A,
					// B] and [A] give [B, A]. contains and remove rely on the element's equals.
					if (rtnList.contains(element)) {
						rtnList.remove(element);
					}
					rtnList.add(element);
				}
			}
			return rtnList;
		} catch (Exception e) {
			throw new OrgParseRuntimeException("解释矩阵组织信息时出现异常！", e);
		}
	}

	/**
	 * 根据矩阵组织获取结果，如果为空则按照级别向上查找
	 */
	@Override
	public List<SysOrgElement> parseSysOrgMatrixByLevel(JSONObject matrixJsonObject) {
		try {
			// The requested columns are tried first as given; only an empty result starts the
			// upward search.
			List<SysOrgElement> rtnList = parseSysOrgMatrix(matrixJsonObject);
			if (!ArrayUtil.isEmpty(rtnList)) {
				return rtnList;
			}
			String id = matrixJsonObject.getString("id");
			// The matrix definition supplies each result column's order, which getNextResultId
			// uses to pick the next level.
			SysOrgMatrix matrix = (SysOrgMatrix) sysOrgMatrixService.findByPrimaryKey(id);
			List<SysOrgMatrixRelation> relationResults = matrix.getFdRelationResults();
			// Each pass replaces the "results" entry of the caller's JSON object with the single
			// next column id, so the following pass climbs from that column, and the caller's
			// object stays changed after return. The loop stops at the first non-empty result or
			// when no column has the next order, and in that case the empty list is returned.
			while (ArrayUtil.isEmpty(rtnList)) {
				String results = matrixJsonObject.getString("results");
				// Spaces are stripped and ids may be separated by ';' or ',', so "a; b,c" gives
				// [a, b, c].
				List<String> resultIds = Arrays
						.asList(results.replaceAll(" ", "")
								.split("[;,]"));
				String nextResultId = getNextResultId(resultIds, relationResults);
				if (!StringUtil.isNotNull(nextResultId)) {
					break;
				}
				matrixJsonObject.put("results", nextResultId);
				rtnList = parseSysOrgMatrix(matrixJsonObject);
			}
			return rtnList;
		} catch (Exception e) {
			throw new OrgParseRuntimeException("解释矩阵组织信息时出现异常！", e);
		}
	}

	/**
	 * 根据矩阵组织获取对应的结果
	 *
	 * @param matrixJsonObject 矩阵对象（参数中的results可为多个值）
	 */
	@Override
	public Map<SysOrgMatrixRelation, List<SysOrgElement>> parseSysOrgMatrixByAuth(JSONObject matrixJsonObject) {
		try {
			boolean isEmpty = true;
			// Optional flag for an upward search when every group is empty. It is removed before
			// the calculation, so the object passed to the matrix service no longer carries it.
			boolean findLevelOnHandlerEmpty = false;
			if (matrixJsonObject.containsKey("findLevelOnHandlerEmpty")) {
				findLevelOnHandlerEmpty = matrixJsonObject.getBoolean("findLevelOnHandlerEmpty");
				matrixJsonObject.remove("findLevelOnHandlerEmpty");
			}
			List<List<SysOrgElement>> matrixCalculationByGroup = sysOrgMatrixService.matrixCalculationByGroup(matrixJsonObject);
			// Group i is paired with resultIds[i], so this relies on the service returning one
			// group per id, in the order of the ids.
			String results = matrixJsonObject.getString("results");
			String[] resultIds = results.replaceAll(" ", "")
					.split("[;,]");
			String id = matrixJsonObject.getString("id");
			SysOrgMatrix matrix = (SysOrgMatrix) sysOrgMatrixService.findByPrimaryKey(id);
			List<SysOrgMatrixRelation> relationResults = matrix.getFdRelationResults();
			Map<String, SysOrgMatrixRelation> relationMap = new HashMap<>();
			for (SysOrgMatrixRelation relation : relationResults) {
				relationMap.put(relation.getFdId(), relation);
			}
			// LinkedHashMap keeps the entries in result-column order. Columns whose group is empty
			// still get an entry holding their empty list.
			Map<SysOrgMatrixRelation, List<SysOrgElement>> rtnMap = new LinkedHashMap<>();
			for (int i = 0; i < matrixCalculationByGroup.size(); i++) {
				if (!ArrayUtil.isEmpty(matrixCalculationByGroup.get(i))) {
					isEmpty = false;
				}
				rtnMap.put(relationMap.get(resultIds[i]), matrixCalculationByGroup.get(i));
			}
			// Runs only when the flag is set and all groups were empty, using the same loop as
			// parseSysOrgMatrixByLevel. One entry is added for the column that finally produced
			// people. If no higher column exists, resultId ends as "" and nothing is added,
			// leaving only the empty per-column entries.
			if (findLevelOnHandlerEmpty && isEmpty) {
				List<SysOrgElement> rtnList = new ArrayList<>();
				String resultId = "";
				while (ArrayUtil.isEmpty(rtnList)) {
					List<String> resultIds2 = Arrays
							.asList(matrixJsonObject.getString("results").replaceAll(" ", "")
									.split("[;,]"));
					resultId = getNextResultId(resultIds2, relationResults);
					if (!StringUtil.isNotNull(resultId)) {
						break;
					}
					matrixJsonObject.put("results", resultId);
					rtnList = parseSysOrgMatrix(matrixJsonObject);
				}
				if (StringUtil.isNotNull(resultId)) {
					rtnMap.put(relationMap.get(resultId), rtnList);
				}
			}
			return rtnMap;
		} catch (Exception e) {
			throw new OrgParseRuntimeException("解释矩阵组织信息时出现异常！", e);
		}
	}

	/**
	 * Returns the id of the relation whose order is one more than the highest order among
	 * resultIds, or "" when no relation has that order. Example: ids with orders 2 and 5 give the
	 * id with order 6. If several relations share that order, the first one met in HashMap
	 * iteration is returned.
	 */
	private String getNextResultId(List<String> resultIds, List<SysOrgMatrixRelation> relationResults) {
		Map<String, Integer> orderMap = new HashMap<>();
		for (SysOrgMatrixRelation relation : relationResults) {
			orderMap.put(relation.getFdId(), relation.getFdOrder());
		}
		Integer order = null;
		for (String resultId : resultIds) {
			if (order == null) {
				order = orderMap.get(resultId);
			} else {
				if (order < orderMap.get(resultId)) {
					order = orderMap.get(resultId);
				}
			}
		}
		for (String key : orderMap.keySet()) {
			if (orderMap.get(key)
					.equals(order + 1)) {
				return key;
			}
		}
		return "";
	}
}
