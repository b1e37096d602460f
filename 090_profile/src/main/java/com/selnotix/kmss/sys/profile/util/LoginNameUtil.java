/*
 * Returns true only for a user who has admin authority and whose login name is not "admin" in any
 * letter case.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.util.UserUtil;

/**
 * 工具类
 */
public class LoginNameUtil {
	public static boolean isAdmin(){
		String loginName = UserUtil.getUser().getFdLoginName();
		boolean nameFlag = loginName.equalsIgnoreCase("admin");
		boolean authFlag = UserUtil.getKMSSUser().isAdmin();
		if (!nameFlag && authFlag) {
			return true;
		}
		return false;
	}
}
