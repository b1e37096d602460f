/*
 * Holds the read-log panel state embedded in a document's form: whether the panel shows and the
 * read count as text. The core read-log service sets both, along with the model id and name, while
 * converting a document to its form.
 */
package com.selnotix.kmss.sys.readlog.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.readlog.model.SysReadLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 阅读实体信息
 */
public class ReadLogForm extends BaseCoreInnerForm {

	private String fdIsShow;// 是否显示阅读信息

	private String fdReadCount = "0";// 阅读次数

	@Override
	public Class getModelClass() {
		return SysReadLog.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only the show flag is cleared, so fdReadCount keeps its last value, which starts at "0".
		this.fdIsShow = null;
		super.reset(mapping, request);
	}

	public String getFdReadCount() {
		return fdReadCount;
	}

	public void setFdReadCount(String fdReadCount) {
		this.fdReadCount = fdReadCount;
	}

	public String getFdIsShow() {
		return fdIsShow;
	}

	public void setFdIsShow(String fdIsShow) {
		this.fdIsShow = fdIsShow;
	}
}
