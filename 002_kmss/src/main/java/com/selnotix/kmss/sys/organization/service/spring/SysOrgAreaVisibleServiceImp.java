/*
 * Builds the list of identities the current user may act with: the person himself first, then each
 * available post of his whose ancestors meet the orgs of his current auth area. The user comes
 * from UserUtil and is read again through the core service, and the area through the auth area
 * service. Both services are set by setters and must be injected before the call.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgAreaVisibleService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With the org isolated per auth area, a user acts in his current area as himself or through
 * the posts he holds inside that area (under one of the area's orgs; an area with no orgs holds
 * them all). A post is named "post(parent)".
 */
public class SysOrgAreaVisibleServiceImp implements ISysOrgAreaVisibleService {

	private ISysOrgCoreService sysOrgCoreService;

	private ISysAuthAreaService sysAuthAreaService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	@Override
	public List<Map<String, String>> getOrgProcessByArea(
			RequestContext requestContext) throws Exception {
		KMSSUser user = UserUtil.getKMSSUser();
		// format returns the person as a SysOrgPerson of the current session, so his posts can be
		// read below.
		SysOrgPerson person = (SysOrgPerson) sysOrgCoreService
				.format(user.getPerson());
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// The person is always the first entry, under his bare name.
		rtnList.add(entry(person.getFdId(), person.getFdName()));
		// Stays empty when the user has no current area or the area lists no orgs; an empty list
		// lets every post through the test below.
		List<SysOrgElement> areaOrgs = Collections.emptyList();
		if (StringUtil.isNotNull(user.getAuthAreaId())) {
			SysAuthArea area = (SysAuthArea) sysAuthAreaService
					.findByPrimaryKey(user.getAuthAreaId(), null, true);
			if (area != null && area.getAuthAreaOrg() != null) {
				areaOrgs = area.getAuthAreaOrg();
			}
		}
		for (Object obj : person.getFdPosts()) {
			SysOrgElement post = (SysOrgElement) obj;
			// A null availability counts as available; only an explicit false skips the post.
			if (Boolean.FALSE.equals(post.getFdIsAvailable())) {
				continue;
			}
			// A post passes when at least one of the elements getAllParent(false) gives for it is
			// among the area's orgs. Example: a post in dept D of org O, with area orgs [O], is
			// added as "post(D)".
			if (areaOrgs.isEmpty() || !Collections.disjoint(post.getAllParent(false),
					areaOrgs)) {
				// A post without a parent is listed under its bare name.
				SysOrgElement parent = post.getFdParent();
				rtnList.add(entry(post.getFdId(), post.getFdName()
						+ (parent == null ? "" : "(" + parent.getFdName() + ")")));
			}
		}
		return rtnList;
	}

	/**
	 * Each entry is a new map holding only id and name.
	 */
	private static Map<String, String> entry(String id, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", name);
		return map;
	}
}
