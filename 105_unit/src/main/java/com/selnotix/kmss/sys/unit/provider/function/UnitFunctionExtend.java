/*
 * Static formula helpers that take one unit or a collection of units and return the people held on
 * each KmImissiveUnit for one role, such as secretaries, the unit leader or one kind of liaison.
 * All seven public methods follow the same path. OtherFunction.toList normalises the argument, and
 * an empty list returns a new empty list. Entries that are null or not KmImissiveUnit are skipped,
 * and each remaining unit's elements go through expandToPerson. The merged list is then
 * de-duplicated with ArrayUtil.unique and sorted twice with ListSortUtil. The org core service is
 * fetched lazily from Spring into a static field shared by every call.
 */
package com.selnotix.kmss.sys.unit.provider.function;

import com.selnotix.kmss.sys.formula.provider.function.OtherFunction;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ListSortUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class UnitFunctionExtend {

	private static ISysOrgCoreService sysOrgCoreService = null;

	/**
	 * Looks the bean up by name only while the static field is still null; later calls reuse the
	 * cached reference.
	 */
	private static ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	/**
	 * 获取单位秘书
	 * @param units 单位
	 */
	public static List getSecretaryByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		// Empty input returns a fresh list before the org service is touched.
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			// Null entries and objects of any other type add nothing, so an input holding only
			// such objects returns an empty list.
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}
			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;

			// Results from every unit are appended to one list, so a person listed under two units
			// appears twice until ArrayUtil.unique runs.
			rtnList.addAll(getSysOrgCoreService().expandToPerson(baseUnit.getFdSecretary()));
		}

		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			// The fdOrder sort runs last and so sets the final order. The earlier fdName pass only
			// decides ties if ListSortUtil keeps equal elements in their current order.
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}

		return rtnList;
	}

	/**
	 * 获取单位领导
	 * @param units 单位
	 */
	public static List getUnitLeaderByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}
			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;
			// The leader is a single element rather than a list. A null leader is skipped, and a
			// present one is wrapped in a one-item list so that expandToPerson can be reused.
			if (baseUnit.getFdUnitLeader() != null) {
				List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
				targets.add(baseUnit.getFdUnitLeader());
				rtnList.addAll(getSysOrgCoreService().expandToPerson(targets));
			}

		}
		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}
		return rtnList;
	}

	/**
	 * 获取会议联络人
	 * @param units 单位
	 */
	public static List getMeetingLiaisonByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		if (list.isEmpty()) {
			return new ArrayList<>();
		}

		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}

			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;

			// Reads fdMeetingLiaison; otherwise the same as getSecretaryByUnit, including
			// duplicate removal and both sorts.
			rtnList.addAll(getSysOrgCoreService().expandToPerson(baseUnit.getFdMeetingLiaison()));
		}

		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}

		return rtnList;
	}

	/**
	 * 获取督察联络人
	 * @param units 单位
	 */
	public static List getSuperViseLiaisonByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}

			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;

			// Same flow, reading fdSuperViseLiaison from each unit.
			rtnList.addAll(getSysOrgCoreService().expandToPerson(baseUnit.getFdSuperViseLiaison()));
		}

		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}

		return rtnList;
	}

	/**
	 * 获取提案联络人
	 * @param units 单位
	 */
	public static List getProposalLiaisonByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}

			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;

			// Same flow, reading fdProposalLiaison from each unit.
			rtnList.addAll(getSysOrgCoreService().expandToPerson(baseUnit.getFdProposalLiaison()));
		}

		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}

		return rtnList;
	}

	/**
	 * 获取意见建议联络人
	 * @param units 单位
	 */
	public static List getAdviseLiaisonByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}

			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;

			// Same flow, reading fdAdviseLiaison from each unit.
			rtnList.addAll(getSysOrgCoreService().expandToPerson(baseUnit.getFdAdviseLiaison()));
		}

		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}

		return rtnList;
	}

	/**
	 * 获取机构分管领导
	 * @param units 单位
	 */
	public static List getBrunchLeaderByUnit(Object units) throws Exception {

		List<Object> list = OtherFunction.toList(units);
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		for (int i = 0; i < list.size(); i++) {
			Object unit = list.get(i);
			if (unit == null || !(unit instanceof KmImissiveUnit)) {
				continue;
			}

			KmImissiveUnit baseUnit = (KmImissiveUnit) unit;

			// Same flow, reading fdBrunchLeader; the list returned is the ArrayList created in
			// this call.
			rtnList.addAll(getSysOrgCoreService().expandToPerson(baseUnit.getFdBrunchLeader()));
		}

		// 去除重复以及排序
		ArrayUtil.unique(rtnList);

		if (!list.isEmpty()) {
			ListSortUtil.sort(rtnList, "fdName", false);
			ListSortUtil.sort(rtnList, "fdOrder", false);
		}

		return rtnList;
	}

}
