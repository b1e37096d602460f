package com.selnotix.kmss.sys.ui.xml.model;

import com.selnotix.kmss.sys.ui.util.ForSystemType;

import java.util.List;

/**
 * A portlet of the portal: its id and name, the module it belongs to, its data source (fdSource,
 * a source id), its title bar buttons and the settings it asks for.
 */
public class SysUiPortlet {
	private String fdId;
	private String fdName;
	private String fdModule;
	private String fdSource;
	private String fdDescription;
	private String fdAttribute;
	private Boolean fdAnonymous;
	private List<SysUiOperation> fdOperations;
	private List<SysUiVar> fdVars;
	private ForSystemType fdForSystem = ForSystemType.ekp;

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

	public String getFdSource() {
		return fdSource;
	}

	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdAttribute() {
		return fdAttribute;
	}

	public void setFdAttribute(String fdAttribute) {
		this.fdAttribute = fdAttribute;
	}

	/** whether the portlet may be shown to users not logged in */
	public Boolean getFdAnonymous() {
		return fdAnonymous;
	}

	public void setFdAnonymous(Boolean fdAnonymous) {
		this.fdAnonymous = fdAnonymous;
	}

	public List<SysUiOperation> getFdOperations() {
		return fdOperations;
	}

	public void setFdOperations(List<SysUiOperation> fdOperations) {
		this.fdOperations = fdOperations;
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
