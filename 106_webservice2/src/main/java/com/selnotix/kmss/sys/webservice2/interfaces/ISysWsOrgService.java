package com.selnotix.kmss.sys.webservice2.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * Finds organisation elements named in web service parameters (bean "sysWsOrgService"). An
 * element is named by a JSON object with one of the keys Id, PersonNo, DeptNo, OrgNo, PostNo,
 * GroupNo, LoginName or Keyword, e.g. {"LoginName":"admin"}; a list by a JSON array of such
 * objects.
 */
public interface ISysWsOrgService {

	/** The element named by the JSON object, or null when none matches. */
	public SysOrgElement findSysOrgElement(String json) throws Exception;

	/** The elements named by the JSON array (or single object); names without a match are skipped. */
	public List<SysOrgElement> findSysOrgList(String json) throws Exception;
}
