package com.selnotix.kmss.sys.organization.util;

import com.selnotix.kmss.util.KmssPinyinUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class SysOrgUtil {

	/**
	 * The ids the current user acts with (himself, his posts, the orgs and depts above them and
	 * their groups).
	 */
	public static List<String> getPersonRelatedIds() {
		return new ArrayList<String>(UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds());
	}

	/**
	 * The whole pinyin of a name, without separators.
	 */
	public static String getFullPinyin(String name) {
		return KmssPinyinUtil.toPinyin(name, "", true);
	}
}
