package com.selnotix.kmss.sys.organization.webservice.eco.org;

/**
 * A reference to an org element by id, with its name.
 */
public class SysOrgObject {

	private String id;

	private String name;

	public SysOrgObject() {
	}

	public SysOrgObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
