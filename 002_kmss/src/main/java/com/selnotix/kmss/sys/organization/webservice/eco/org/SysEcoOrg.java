package com.selnotix.kmss.sys.organization.webservice.eco.org;

import java.util.List;

/**
 * An external (eco) element to create or change: type "org", "dept", "post" or "person", its
 * id (a new element when no element has it), name, parent and availability; a person's login
 * name, mobile number and posts.
 */
public class SysEcoOrg {

	private String id;

	private String type;

	private String name;

	private SysOrgObject parent;

	private Boolean isAvailable;

	private List<SysOrgObject> posts;

	private String loginName;

	private String mobileNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SysOrgObject getParent() {
		return parent;
	}

	public void setParent(SysOrgObject parent) {
		this.parent = parent;
	}

	public Boolean getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(Boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public List<SysOrgObject> getPosts() {
		return posts;
	}

	public void setPosts(List<SysOrgObject> posts) {
		this.posts = posts;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
}
