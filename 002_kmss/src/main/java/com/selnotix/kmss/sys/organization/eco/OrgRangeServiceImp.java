package com.selnotix.kmss.sys.organization.eco;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;

/**
 * With the eco organisation on, an external person sees only the external org he belongs to
 * (the topmost external element above him), or only himself when he stands under none; everyone
 * else sees the whole organisation.
 */
public class OrgRangeServiceImp implements IOrgRangeService {

	@Override
	public AuthOrgRange getAuthOrgRange(KMSSUser user) {
		AuthOrgRange range = new AuthOrgRange();
		SysOrgPerson person = user.getPerson();
		if (!SysOrgEcoUtil.IS_ENABLED_ECO || !SysOrgEcoUtil.isExternal(person)) {
			return range;
		}
		SysOrgElement top = null;
		for (SysOrgElement parent = person.getFdParent(); parent != null; parent = parent
				.getFdParent()) {
			if (SysOrgEcoUtil.isExternal(parent)) {
				top = parent;
			}
		}
		if (top == null) {
			range.setSelf(true);
		} else {
			range.getAuthRanges().add(new SysOrgShowRange(top.getFdHierarchyId()));
		}
		return range;
	}
}
