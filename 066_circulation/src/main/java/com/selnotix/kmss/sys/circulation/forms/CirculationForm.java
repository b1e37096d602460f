/*
 * Web form bound to SysCirculationMain that carries a circulation count, a display flag and a
 * new-version reminder flag, all as strings.
 */
package com.selnotix.kmss.sys.circulation.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 传阅
 * 
 */
@SuppressWarnings("serial")
public class CirculationForm extends BaseCoreInnerForm {

	@Override
	public Class getModelClass() {
		return SysCirculationMain.class;
	}
	/**
	 * 传阅次数
	 */
	private String fdCirculationCount=null;
	
	private String fdIsShow=null;

	/**
	 * 是否新版本传阅提醒标记，默认新版本
	 */
	private String fdIsNewVersion = "true";

	/**
	 * Puts fdIsShow back to null and fdIsNewVersion back to its initial "true" before the base
	 * reset, so a reused form does not carry these flags over. fdCirculationCount is left as it
	 * was.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIsShow=null;
		fdIsNewVersion = "true";
		super.reset(mapping, request);
	}

	public String getFdIsShow() {
		return fdIsShow;
	}

	public void setFdIsShow(String fdIsShow) {
		this.fdIsShow = fdIsShow;
	}

    public String getFdIsNewVersion() {
        return fdIsNewVersion;
    }

    public void setFdIsNewVersion(String fdIsNewVersion) {
        this.fdIsNewVersion = fdIsNewVersion;
    }

	public String getFdCirculationCount() {
		return fdCirculationCount;
	}

	public void setFdCirculationCount(String fdCirculationCount) {
		this.fdCirculationCount = fdCirculationCount;
	}
}
