/*
 * A portal data source that a SysUiPortlet names by id in its fdSource field. fdBody holds its
 * code as a SysUiCode, either a script path in src or inline text in body. fdFormat is a single
 * display format and fdFormats an array of them. fdForSystem marks whether the source belongs to
 * this system's portal or to the cloud portal, the map in CloudPortalCache holding the cloud side.
 */
package com.selnotix.kmss.sys.ui.xml.model;

import com.selnotix.kmss.sys.ui.util.ForSystemType;

import java.util.List;

/**
 * A portal data source: where a portlet gets its data (fdBody) and how (fdType), the display
 * formats it can feed, and the settings it asks for.
 */
public class SysUiSource {
	private String fdId;
	private String fdName;
	private String fdFormat;
	private SysUiCode fdBody;
	private String fdType;
	private String fdAttribute;
	private String fdThumb;
	private String fdHelp;
	/**
	 * This array is stored and returned as the same reference, so a caller that changes its
	 * elements changes this source's formats.
	 */
	private String[] fdFormats;
	private String fdDescription;
	/**
	 * fdPortletId and fdVars are not constructor arguments and stay null until their setters are
	 * called.
	 */
	private String fdPortletId;
	private List<SysUiVar> fdVars;
	/**
	 * Defaults to ekp, so a source that never has setFdForSystem called counts as one for this
	 * system's portal.
	 */
	private ForSystemType fdForSystem = ForSystemType.ekp;

	public SysUiSource() {
	}

	/**
	 * Takes ten of the thirteen fields. fdPortletId and fdVars remain null, and fdForSystem keeps
	 * its ekp default.
	 */
	public SysUiSource(String fdId, String fdName, String fdFormat, SysUiCode fdBody, String fdType,
			String fdAttribute, String fdThumb, String fdHelp, String[] fdFormats, String fdDescription) {
		this.fdId = fdId;
		this.fdName = fdName;
		this.fdFormat = fdFormat;
		this.fdBody = fdBody;
		this.fdType = fdType;
		this.fdAttribute = fdAttribute;
		this.fdThumb = fdThumb;
		this.fdHelp = fdHelp;
		this.fdFormats = fdFormats;
		this.fdDescription = fdDescription;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdFormat() {
		return fdFormat;
	}

	public void setFdFormat(String fdFormat) {
		this.fdFormat = fdFormat;
	}

	public SysUiCode getFdBody() {
		return fdBody;
	}

	public void setFdBody(SysUiCode fdBody) {
		this.fdBody = fdBody;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdAttribute() {
		return fdAttribute;
	}

	public void setFdAttribute(String fdAttribute) {
		this.fdAttribute = fdAttribute;
	}

	public String getFdThumb() {
		return fdThumb;
	}

	public void setFdThumb(String fdThumb) {
		this.fdThumb = fdThumb;
	}

	public String getFdHelp() {
		return fdHelp;
	}

	public void setFdHelp(String fdHelp) {
		this.fdHelp = fdHelp;
	}

	public String[] getFdFormats() {
		return fdFormats;
	}

	public void setFdFormats(String[] fdFormats) {
		this.fdFormats = fdFormats;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdPortletId() {
		return fdPortletId;
	}

	public void setFdPortletId(String fdPortletId) {
		this.fdPortletId = fdPortletId;
	}

	public List<SysUiVar> getFdVars() {
		return fdVars;
	}

	public void setFdVars(List<SysUiVar> fdVars) {
		this.fdVars = fdVars;
	}

	public ForSystemType getFdForSystem() {
		return fdForSystem;
	}

	public void setFdForSystem(ForSystemType fdForSystem) {
		this.fdForSystem = fdForSystem;
	}
}
