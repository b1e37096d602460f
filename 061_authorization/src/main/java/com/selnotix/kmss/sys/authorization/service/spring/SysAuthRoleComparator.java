/*
 * Orders roles so that, when at least one has a non-blank alias, a role with a blank alias comes
 * first; otherwise blank names come first and the rest compare by pinyin.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

/*
 * 角色别名为空, 排在最前面
 * 其余按角色名称的拼音排序
 */
class SysAuthRoleComparator implements Comparator<SysAuthRole> {
	
	@Override
	public int compare(SysAuthRole s1, SysAuthRole s2) {
		// 为空值的角色排在最前面
		if (!StringUtil.isNull(s1.getFdAlias())
				|| !StringUtil.isNull(s2.getFdAlias())) {
			if (StringUtil.isNull(s1.getFdAlias())) {
				return -1; // 说明 s1 应该排在前面
			}
			if (StringUtil.isNull(s2.getFdAlias())) {
				return 1; // 说明 s2 应该排在前面
			}
		}
		// 角色名称按拼音排序
		String str1 = s1.getFdName();
		String str2 = s2.getFdName();
		// Same reference, or both names blank, compares as equal.
		if (str1 == str2 || (StringUtil.isNull(str1) && StringUtil.isNull(str2))) {
			return 0;
		}
		if (StringUtil.isNull(str1)) {
			return -1;
		}
		if (StringUtil.isNull(str2)) {
			return 1;
		}

		return ChinesePinyinComparator.compare(str1, str2);
	}

	/**
	 * The class holds no state, so one shared instance serves every sort.
	 */
	public static final Comparator<SysAuthRole> INSTANCE = new SysAuthRoleComparator();
}
