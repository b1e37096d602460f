package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

/**
 * Order of the inherited roles of a modeling role, as for the system roles: roles without an
 * alias first, the rest by the pinyin of their name (empty names first).
 */
class SysModelingAuthRoleComparator implements Comparator<SysModelingAuthRole> {

	public static final Comparator<SysModelingAuthRole> INSTANCE = new SysModelingAuthRoleComparator();

	@Override
	public int compare(SysModelingAuthRole s1, SysModelingAuthRole s2) {
		boolean noAlias1 = StringUtil.isNull(s1.getFdAlias());
		boolean noAlias2 = StringUtil.isNull(s2.getFdAlias());
		if (noAlias1 != noAlias2) {
			return noAlias1 ? -1 : 1;
		}
		String name1 = s1.getFdName();
		String name2 = s2.getFdName();
		if (StringUtil.isNull(name1) || StringUtil.isNull(name2)) {
			return StringUtil.isNull(name1) ? (StringUtil.isNull(name2) ? 0 : -1) : 1;
		}
		return ChinesePinyinComparator.compare(name1, name2);
	}
}
