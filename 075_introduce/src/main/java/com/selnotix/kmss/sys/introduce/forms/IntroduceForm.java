/*
 * Form that holds display values for the introduce feature (a count, a show flag and a new-version
 * flag) and has no backing model class. reset restores the same defaults the fields start with:
 * null, null and "true".
 */
package com.selnotix.kmss.sys.introduce.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class IntroduceForm extends BaseCoreInnerForm {
	private String fdIntroduceCount = null;
	
	private String fdIsShow = null;

	private String fdIsNewVersion = "true";

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIsShow = null;
		fdIsNewVersion = "true";
		fdIntroduceCount = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// 没有对应的主模型
		return null;
	}

	public String getFdIsNewVersion() {
		return fdIsNewVersion;
	}

	public void setFdIsNewVersion(String fdIsNewVersion) {
		this.fdIsNewVersion = fdIsNewVersion;
	}

	public String getFdIsShow() {
		return fdIsShow;
	}

	public void setFdIsShow(String fdIsShow) {
		this.fdIsShow = fdIsShow;
	}

	public String getFdIntroduceCount() {
		return fdIntroduceCount;
	}

	public void setFdIntroduceCount(String fdIntroduceCount) {
		this.fdIntroduceCount = fdIntroduceCount;
	}
}
