package com.selnotix.kmss.sys.portal.util;


/**
 * The portal page a user is shown: portal and page ids and names, whether it is a quick portal, the
 * page type ("1" portal page, "2" a url to redirect to), the url and the logo.
 */
public class SysPortalInfo {

	private String portalId;

	private String portalName;

	private String portalPageId;

	private String portalPageName;

	private String portalIsQuick = "false";

	private String pageType = "1";

	private String pageUrl;

	private String logo;

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getPortalName() {
		return portalName;
	}

	public void setPortalName(String portalName) {
		this.portalName = portalName;
	}

	public String getPortalPageId() {
		return portalPageId;
	}

	public void setPortalPageId(String portalPageId) {
		this.portalPageId = portalPageId;
	}

	public String getPortalPageName() {
		return portalPageName;
	}

	public void setPortalPageName(String portalPageName) {
		this.portalPageName = portalPageName;
	}

	public String getPortalIsQuick() {
		return portalIsQuick;
	}

	public void setPortalIsQuick(String portalIsQuick) {
		this.portalIsQuick = portalIsQuick;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
