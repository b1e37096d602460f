/*
 * A mobile portlet's description, filled either by setters after the empty constructor or by the
 * six-argument constructor. Its buttons are MportletOperation objects and its settings are the
 * SysUiVar objects shared with the desktop portal. The MportalMportletUtil registry keys it by
 * fdId.
 */
package com.selnotix.kmss.sys.mportal.xml;

import com.selnotix.kmss.sys.ui.xml.model.SysUiVar;

import java.util.List;

/**
 * A portlet of the mobile portal: id, name, module, description, the script that draws it, its
 * thumbnail, the address of its "more" page, its buttons and the settings it asks for.
 */
public class SysMportalMportlet {
	private String fdId;
	private String fdName;
	private String fdModule;
	private String description;
	private String jsUrl;
	private String thumb;
	/**
	 * No constructor sets this field, so it stays null unless setFdModuleUrl is called.
	 */
	private String fdModuleUrl;
	/**
	 * Neither list gets a default here: both stay null until their setters run, so a reader must
	 * check for null before looping over them.
	 */
	private List<MportletOperation> fdOperations;
	private List<SysUiVar> fdVars;

	public SysMportalMportlet() {
	}

	/**
	 * Sets only the six plain fields. fdModuleUrl, fdOperations and fdVars stay null.
	 */
	public SysMportalMportlet(String fdId, String fdName, String fdModule, String description, String jsUrl,
			String thumb) {
		this.fdId = fdId;
		this.fdName = fdName;
		this.fdModule = fdModule;
		this.description = description;
		this.jsUrl = jsUrl;
		this.thumb = thumb;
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

	public String getFdModule() {
		return fdModule;
	}

	public void setFdModule(String fdModule) {
		this.fdModule = fdModule;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJsUrl() {
		return jsUrl;
	}

	public void setJsUrl(String jsUrl) {
		this.jsUrl = jsUrl;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFdModuleUrl() {
		return fdModuleUrl;
	}

	public void setFdModuleUrl(String fdModuleUrl) {
		this.fdModuleUrl = fdModuleUrl;
	}

	public List<MportletOperation> getFdOperations() {
		return fdOperations;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getFdOperations.
	 */
	public void setFdOperations(List<MportletOperation> fdOperations) {
		this.fdOperations = fdOperations;
	}

	public List<SysUiVar> getFdVars() {
		return fdVars;
	}

	public void setFdVars(List<SysUiVar> fdVars) {
		this.fdVars = fdVars;
	}
}
