package com.selnotix.kmss.sys.restservice.client.model;

/**
 * Credentials of a REST site; type names the scheme, e.g. "BASIC".
 */
public class CommonAuthInfo {

	private String name;

	private String password;

	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
