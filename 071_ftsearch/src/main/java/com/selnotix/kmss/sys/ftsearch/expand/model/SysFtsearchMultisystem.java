/*
 * Describes one system entry with a name, a model, an index database, two URLs and a selection
 * flag. Every value passes through plain accessors. The class links to its form through
 * getFormClass and through a property map that is built lazily and shared across all instances.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchMultisystemForm;

@SuppressWarnings("serial")
public class SysFtsearchMultisystem extends BaseModel {

	protected String fdModelUrl;

	protected String fdUrl;

	protected String fdSystemName;

	protected String fdSystemModel;

	protected String fdSystemIndexdb;

	/**
	 * Boxed, so an unset flag reads as null rather than false, and callers that test it must
	 * handle null.
	 */
	protected Boolean fdSelectFlag;

	public String getFdModelUrl() {
		return this.fdModelUrl;
	}

	public void setFdModelUrl(String fdModelUrl) {
		this.fdModelUrl = fdModelUrl;
	}

	public String getFdUrl() {
		return this.fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdSystemName() {
		return this.fdSystemName;
	}

	public void setFdSystemName(String fdSystemName) {
		this.fdSystemName = fdSystemName;
	}

	public String getFdSystemModel() {
		return this.fdSystemModel;
	}

	public void setFdSystemModel(String fdSystemModel) {
		this.fdSystemModel = fdSystemModel;
	}

	public String getFdSystemIndexdb() {
		return this.fdSystemIndexdb;
	}

	public void setFdSystemIndexdb(String fdSystemIndexdb) {
		this.fdSystemIndexdb = fdSystemIndexdb;
	}

	public Boolean getFdSelectFlag() {
		return this.fdSelectFlag;
	}

	public void setFdSelectFlag(Boolean fdSelectFlag) {
		this.fdSelectFlag = fdSelectFlag;
	}

	public Class getFormClass() {
		return SysFtsearchMultisystemForm.class;
	}

	/**
	 * Filled on the first getToFormPropertyMap call with the parent map's entries only, then
	 * reused by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
		  toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
