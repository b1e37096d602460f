/*
 * Sorts role info by the resolved display name of fdName using a pinyin-aware comparison, placing
 * roles with empty names before all others.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.util.SysAuthUtils;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

/**
 * 角色中文名称排序（支持拼音排序）
 */
class RoleInfoComparator implements Comparator<SysAuthRoleInfo> {

	@Override
	public int compare(SysAuthRoleInfo s1, SysAuthRoleInfo s2) {
		// Names are resolved through SysAuthUtils.getResourceName before comparison, so the order
		// follows the resolved text and not the raw fdName.
		String str1 = SysAuthUtils.getResourceName(s1.getFdName());
		String str2 = SysAuthUtils.getResourceName(s2.getFdName());
		// An empty first name sorts first; two empty names are equal.
		if(StringUtil.isNull(str1)) {
			return StringUtil.isNull(str2) ? 0 : Integer.MIN_VALUE;
		}
		// A non-empty name sorts after an empty one, matching the branch above, so the order is
		// the same whichever argument is empty.
		if(StringUtil.isNull(str2)) {
			return Integer.MAX_VALUE;
		}
		return ChinesePinyinComparator.compare(str1, str2);
	}

	public final static Comparator<SysAuthRoleInfo> INSTANCE = new RoleInfoComparator();
}
