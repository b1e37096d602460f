/*
 * Persists location areas as tree nodes, stamping creator, times and a default sync type on the
 * way in, and marking whole hierarchy branches unavailable on update. findAllAreaInfo groups
 * available areas with the hierarchy IDs of their linked organisations. getAreaByIsolation builds
 * one OR-joined filter per given area, shaped by the two isolation flags in ISysAuthConstant, and
 * returns the visible available areas.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthAreaDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * 系统场所 DAO
 */
public class SysAuthAreaDaoImp extends BaseTreeDaoImp implements ISysAuthAreaDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysAuthArea sysAuthArea = (SysAuthArea) modelObj;
		// 设置创建者、创建时间
		if (sysAuthArea.getDocCreator() == null) {
			sysAuthArea.setDocCreator(UserUtil.getUser());
		}
		if (sysAuthArea.getDocCreateTime() == null) {
			sysAuthArea.setDocCreateTime(new Date());
		}

		// 未设置同步类型时取默认值
		if (null == sysAuthArea.getFdOasSyncType()) {
			sysAuthArea.setFdOasSyncType(Integer.parseInt("2"));
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysAuthArea sysAuthArea = (SysAuthArea) modelObj;
		// 设置最后修改者、最后修改时间
		sysAuthArea.setDocAlteror(UserUtil.getUser());
		sysAuthArea.setDocAlterTime(new Date());

		// 如果场所置为无效，子节点都要置为无效
		if (!sysAuthArea.getFdIsAvailable()) {
			// 更新子节点
			StringBuilder hqlStr = new StringBuilder("update ");
			hqlStr.append(getModelName());
			hqlStr.append(" set fdIsAvailable=:fdIsAvailable where fdHierarchyId like :fdHierarchyId");
			getHibernateSession().createQuery(hqlStr.toString())
					.setBoolean("fdIsAvailable", false)
					.setString("fdHierarchyId", sysAuthArea.getFdHierarchyId() + "%")
					.executeUpdate();
		}

		super.update(modelObj);
	}

	@Override
	public List<SysAuthAreaInfo> findAllAreaInfo() throws Exception {
		TimeCounter.logCurrentTime("Dao-findList", true, getClass());
		HQLInfo hqlInfo = new HQLInfo();
		// The left join keeps areas with no linked organisation; for them the second column is
		// null, and that null goes into the area's set.
		hqlInfo.setJoinBlock(
				" left join sysAuthArea.authAreaOrg authAreaOrg");
		hqlInfo.setSelectBlock(
				"sysAuthArea.fdHierarchyId, authAreaOrg.fdHierarchyId");
		hqlInfo.setWhereBlock(
				"sysAuthArea.fdIsAvailable = :available");
		hqlInfo.setParameter("available", true);

		List<SysAuthAreaInfo> areaInfoList = buildAreaInfo(findValue(hqlInfo));
		TimeCounter.logCurrentTime("Dao-findList", false, getClass());
		return areaInfoList;
	}

	/**
	 * Groups (area hierarchy ID, org hierarchy ID) rows into one entry per area: rows (A, o1), (A,
	 * o2), (B, null) give A with {o1, o2} and B with {null}. A row whose area ID is null or blank
	 * never matches an existing entry, so each such row becomes its own entry.
	 */
	private List<SysAuthAreaInfo> buildAreaInfo(List<String[]> values) {
		List<SysAuthAreaInfo> areaInfoList = new ArrayList<>();
		for (Object[] pair : values) {
			String areaHierarchyId = pair[0] == null ? null : pair[0].toString();
			String orgHierarchyId = pair[1] == null ? null : pair[1].toString();
			SysAuthAreaInfo areaInfo = get(areaInfoList, areaHierarchyId);
			if (areaInfo == null) {
				areaInfo = new SysAuthAreaInfo();
				areaInfo.setAreaHierarchyId(areaHierarchyId);
				Set<String> orgHierarchyIds = new HashSet<>();
				orgHierarchyIds.add(orgHierarchyId);
				areaInfo.setOrgHierarchyIds(orgHierarchyIds);
				areaInfoList.add(areaInfo);
			} else {
				Set<String> orgHierarchyIds = areaInfo.getOrgHierarchyIds();
				orgHierarchyIds.add(orgHierarchyId);
			}
		}
		Collections.sort(areaInfoList, AreaInfoComparator.INSTANCE);
		return areaInfoList;
	}

	/**
	 * Linear scan that returns the last entry whose area hierarchy ID equals the given one, or
	 * null; a null or blank ID always yields null.
	 */
	private SysAuthAreaInfo get(List<SysAuthAreaInfo> areaInfoList, String areaHierarchyId) {
		SysAuthAreaInfo rtnVal = null;
		for (SysAuthAreaInfo areaInfo : areaInfoList) {
			if (StringUtils.hasText(areaHierarchyId)
					&& areaHierarchyId.equals(areaInfo.getAreaHierarchyId())) {
				rtnVal = areaInfo;
			}
		}
		return rtnVal;
	}

	/**
	 * 根据场所信息按隔离规则查询可见的场所
	 */
	@Override
	public List<Object> getAreaByIsolation(List<Object[]> areaInfoList)
			throws Exception {
		return getAreaByIsolation(areaInfoList, "");
	}

	@Override
	public List<Object> getAreaByIsolation(List<Object[]> areaInfoList,
			String selectBlock) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysAuthArea.fdId");
		if (!StringUtil.isNull(selectBlock)) {
			hqlInfo.setSelectBlock(selectBlock);
		}

		hqlInfo.setDistinctType(1);
		hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable = :fdIsAvailable");
		hqlInfo.setParameter("fdIsAvailable", true);

		// Each area adds ' or <clause>', and substring(4) strips the leading ' or ' before the
		// group is ANDed onto the availability test. An empty list leaves the builder empty, and
		// substring(4) then throws StringIndexOutOfBoundsException.
		StringBuilder whereBlockBuilder = new StringBuilder();
		for (Object[] areaInfo : areaInfoList) {
			String whereBlock = buildWhereBlockByIsolation(hqlInfo, areaInfo);
			whereBlockBuilder.append(" or ").append(whereBlock);
		}
		hqlInfo.setWhereBlock(StringUtil.linkString(
				hqlInfo.getWhereBlock(), " and ", whereBlockBuilder.substring(4)));
		return findValue(hqlInfo);
	}

	private String buildWhereBlockByIsolation(HQLInfo hqlInfo,
			Object[] areaInfo) {
		Assert.notNull(areaInfo, "场所信息不能为空");
		Assert.notNull(areaInfo[0], "场所ID不能为空");
		Assert.notNull(areaInfo[1], "场所层级ID不能为空");

		String whereBlock = null;
		String areaId = areaInfo[0].toString();
		String areaHierarchyId = areaInfo[1].toString();
		// Parameter names carry the index so clauses for several areas can share one HQLInfo,
		// provided the index differs between calls.
		long index = HQLUtil.getFieldIndex();
		String hierarchyIdParam = "hierarchyId_" + index;
		String idsParam = "ids_" + index;
		String idParam = "id_" + index;

		// Both flags: hierarchy ID starts with this area's, or ID is in the getParentAreaIds list;
		// CHILD only: the prefix test; SUPER only: the ID list; neither: the area's own ID.
		if (ISysAuthConstant.ISOLATION_TYPE_CHILD
				&& ISysAuthConstant.ISOLATION_TYPE_SUPER) {
			whereBlock = "(sysAuthArea.fdHierarchyId like :" + hierarchyIdParam
					+ " or sysAuthArea.fdId in (:" + idsParam + "))";
			hqlInfo.setParameter(hierarchyIdParam,
					areaHierarchyId + "%");
			hqlInfo.setParameter(idsParam, getParentAreaIds(areaHierarchyId));
		} else if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
			whereBlock = "sysAuthArea.fdHierarchyId like :" + hierarchyIdParam;
			hqlInfo.setParameter(hierarchyIdParam,
					areaHierarchyId + "%");
		} else if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
			whereBlock = "sysAuthArea.fdId in (:" + idsParam + ")";
			hqlInfo.setParameter(idsParam, getParentAreaIds(areaHierarchyId));
		} else if (!ISysAuthConstant.ISOLATION_TYPE_CHILD
				&& !ISysAuthConstant.ISOLATION_TYPE_SUPER) {
			whereBlock = "sysAuthArea.fdId = :" + idParam;
			hqlInfo.setParameter(idParam, areaId);
		}
		return whereBlock;
	}

	private List<String> getParentAreaIds(String areaHierarchyId) {
		// Splits on 'x' and drops the first element: 'xaxbxc' splits into '', 'a', 'b', 'c' and
		// returns [a, b, c], so the last segment is included too.
		String[] areaIds = areaHierarchyId.split("x");
		String[] parentAreaIds = new String[areaIds.length - 1];
		System.arraycopy(areaIds, 1, parentAreaIds, 0, areaIds.length - 1);
		return Arrays.asList(parentAreaIds);
	}

}
