/*
 * Puts the default approval mode from a new LbpmSettingDefault into the page attribute
 * lbpmApproveModel, and never renders its body.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 将默认审批模式放入页面属性 lbpmApproveModel 的标签
 * 
 */
public class LbpmApproveModellTag extends BodyTagSupport {
	private static final long serialVersionUID = 1L;

	protected String modelName = null;

	@Override
	public int doStartTag() {
		try {
			LbpmSettingDefault settingDefault = new LbpmSettingDefault();
			// A failure is only printed, and the attribute is then left unset.
			pageContext.setAttribute("lbpmApproveModel", settingDefault.getApproveModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	@Override
	public void release() {
		modelName = null;
		super.release();
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
