package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.actions.RequestContext;

import java.util.List;
import java.util.Map;

public interface ISysOrgAreaVisibleService {

	/**
	 * The identities the current user may act with in his current auth area, as maps of id and
	 * name: himself, then his posts that lie in the area.
	 */
	public List<Map<String, String>> getOrgProcessByArea(
			RequestContext requestContext) throws Exception;
}
