/*
 * Adapts an authenticated user to UserInfo, reading the person id and authorized organization ids
 * on every call without caching them.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;

import java.util.List;

public class UserInfoImp implements UserInfo {
	private KMSSUser user;
	
	public UserInfoImp(KMSSUser user) {
		this.user = user;
	}
	
	@Override
	public String getId() {
		return user.getPerson().getFdId();
	}

	@Override
	public List<String> getOrgIds() {
		return user.getUserAuthInfo().getAuthOrgIds();
	}

}
