package com.selnotix.kmss.km.imeeting.integrate.interfaces;

/**
 * A participant of a video meeting as handed to the provider: name and login name, with mobile
 * and email when known.
 */
public class CommonVideoMettingPerson {

	public CommonVideoMettingPerson(String name, String loginName) {
		this.name = name;
		this.loginName = loginName;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String loginName;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
