/*
 * Form counterpart of SysReadLog, paired with it through getModelClass and the model's
 * getFormClass. It carries a read count, a reader-name count and a reader name list, all as
 * strings.
 */
package com.selnotix.kmss.sys.readlog.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.readlog.model.SysReadLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysReadLogForm extends ExtendForm {

	private String fdReadCount = null;

	private String fdReadNameCount = null;

	private String fdReaderNameList = null;

	/**
	 * Clears the count and the name list before the base reset; fdReadNameCount is not cleared and
	 * keeps its value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdReadCount = null;
		fdReaderNameList = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysReadLog.class;
	}

	public String getFdReadCount() {
		return fdReadCount;
	}

	public void setFdReadCount(String fdReadCount) {
		this.fdReadCount = fdReadCount;
	}

	public String getFdReaderNameList() {
		return fdReaderNameList;
	}
	
	public String getFdReadNameCount() {
		return fdReadNameCount;
	}

	public void setFdReadNameCount(String fdReadNameCount) {
		this.fdReadNameCount = fdReadNameCount;
	}
	
	public void setFdReaderNameList(String fdReaderNameList) {
		this.fdReaderNameList = fdReaderNameList;
	}

}
