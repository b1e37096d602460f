/*
 * Holds a document form's edition state as strings: the main and auxiliary version numbers, plus
 * the new-version and create-allowed flags. The core service fills and reads these flags as the
 * literal strings true and false. reset puts every field back to its default before the base reset
 * runs.
 */
package com.selnotix.kmss.sys.edition.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class SysEditionMainForm extends BaseCoreInnerForm {

	// 当前版本 :       主版本.辅版本   
	private String currentVersion = null;
	/**
	 * Built from the two parts on every call, not from the currentVersion field, so the defaults
	 * give 1.0.
	 */
	public String getCurrentVersion() {
		return mainVersion + "." + auxiVersion;
	}
	//主版本
	private String mainVersion = "1";

	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	//辅版本
	private String auxiVersion = "0";

	public String getAuxiVersion() {
		return auxiVersion;
	}

	public void setAuxiVersion(String docAuxiVersion) {
		this.auxiVersion = docAuxiVersion;
	}
	
	//是否是新版本的标志位
	private String isNewVersion = "false";

	public String getIsNewVersion() {
		return isNewVersion;
	}

	public void setIsNewVersion(String isNewVersion) {

		this.isNewVersion = isNewVersion;
	}

	//是否允许创建新版本
	private String enabledNewVersion = "false";
	public String getEnabledNewVersion() {
		return enabledNewVersion;
	}

	public void setEnabledNewVersion(String enabledNewVersion) {
		this.enabledNewVersion = enabledNewVersion;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// These defaults must match the field initializers, so that a reused form looks like a new
		// one.
		mainVersion = "1";
		auxiVersion = "0";
		isNewVersion = "false";
		enabledNewVersion = "false";
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return null;
	}
}
