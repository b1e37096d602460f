/*
 * Persistent record of how one plugin is shown: message key, name, action URL, type, show flag and
 * form name, tied to its web form class for conversion.
 */
package com.selnotix.kmss.km.keydata.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.keydata.base.forms.KmKeydataPluginShowForm;

public class KmKeydataPluginShow extends BaseModel{
	
	private String fdMessageKey;

	private String fdName;

	private String fdActionUrl;

	private String fdType;
	
	/**
	 * 是否显示
	 */
	private boolean fdIsShow;
	
	public String getFdMessageKey() {
		return fdMessageKey;
	}

	public void setFdMessageKey(String fdMessageKey) {
		this.fdMessageKey = fdMessageKey;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdActionUrl() {
		return fdActionUrl;
	}

	public void setFdActionUrl(String fdActionUrl) {
		this.fdActionUrl = fdActionUrl;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * Pairs this model with its form class when the framework converts between them.
	 */
	@Override
	public Class getFormClass() {
		return KmKeydataPluginShowForm.class;
	}

	public void setFdIsShow(boolean fdIsShow) {
		this.fdIsShow = fdIsShow;
	}

	public boolean isFdIsShow() {
		return fdIsShow;
	}

	/**
	 * The form declares no matching field; the service interface can look records up by this
	 * value.
	 */
	private String fdFormName;

	public void setFdFormName(String fdFormName) {
		this.fdFormName = fdFormName;
	}

	public String getFdFormName() {
		return fdFormName;
	}

	

}
