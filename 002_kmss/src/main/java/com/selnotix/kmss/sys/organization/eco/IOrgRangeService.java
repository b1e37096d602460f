package com.selnotix.kmss.sys.organization.eco;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;

public interface IOrgRangeService {

	/**
	 * The part of the organisation the user may see.
	 */
	public AuthOrgRange getAuthOrgRange(KMSSUser user);
}
