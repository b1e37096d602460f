package com.selnotix.kmss.sys.organization.webservice.eco;

import com.selnotix.kmss.sys.organization.webservice.eco.org.SysEcoOrg;

import java.util.List;

/**
 * The external elements to save, parents before their children.
 */
public class SysSynchroEcoContext {

	private List<SysEcoOrg> orgs;

	public List<SysEcoOrg> getOrgs() {
		return orgs;
	}

	public void setOrgs(List<SysEcoOrg> orgs) {
		this.orgs = orgs;
	}
}
