package com.selnotix.kmss.sys.lbpm.engine.integrate.org;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * LBPM组织解析器
 * 
 */
public interface ILbpmOrgResolverService {

	/**
	 * Separator between the ids in the string passed to getOrgs, e.g. "id1;id2".
	 */
	public static final String ORG_STRS_SPLIT = ";";

	/**
	 * 获取对应的组织结构角色
	 * 
	 * @param fdParameter
	 *            组织Id
	 * @return
	 */
	public SysOrgElement getOrg(String fdParameter);

	/**
	 * 获取对应的组织结构角色IDs
	 * 
	 * @param fdParameters
	 *            组织Id
	 * @return
	 */
	public List<SysOrgElement> getOrgs(String fdParameters);
	
	/**
	 * Returns a single name string for all the given organization ids.
	 */
	public String getOrgName(List<String> orgIds);
}
