/*
 * Orders area info by hierarchy-id length so that the deepest areas come first.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;

import java.util.Comparator;

/**
 * 场所排序，层级编号长度越长，排得越前面
 */
class AreaInfoComparator implements Comparator<SysAuthAreaInfo> {

	@Override
	public int compare(SysAuthAreaInfo s1, SysAuthAreaInfo s2) {
		String id1 = s1.getAreaHierarchyId();
		String id2 = s2.getAreaHierarchyId();
		// Lengths 12 and 8 give 8 - 12 = -4, so the longer id sorts first; ids of equal length
		// tie.
		return id2.length() - id1.length();
	}

	public final static Comparator<SysAuthAreaInfo> INSTANCE = new AreaInfoComparator();
}
