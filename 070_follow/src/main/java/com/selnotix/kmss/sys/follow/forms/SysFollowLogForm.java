/*
 * Form bean for one logged follow action: module name, action, document id and creation time, all
 * held as strings and mapped to SysFollowLog.
 */
package com.selnotix.kmss.sys.follow.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.follow.model.SysFollowLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form for one logged action on a document.
 */
public class SysFollowLogForm extends ExtendForm {

	/**
	 * 所在模块
	 */
	protected String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 操作的行为
	 */
	protected String fdAction = null;

	public String getFdAction() {
		return fdAction;
	}

	public void setFdAction(String fdAction) {
		this.fdAction = fdAction;
	}

	/**
	 * 文档创建时间
	 */
	protected String docCreateTime = null;

	/**
	 * The creation time is kept as text here, as it is on the form side.
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 文档ID
	 */
	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All four fields are cleared before the base reset, so values from an earlier request are
		// not left in a reused form.
		fdModelName = null;
		fdAction = null;
		docCreateTime = null;
		fdModelId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysFollowLog.class;
	}
}
