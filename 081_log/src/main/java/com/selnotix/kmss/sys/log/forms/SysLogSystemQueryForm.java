package com.selnotix.kmss.sys.log.forms;

import java.util.Date;

/**
 * 系统日志查询 Form: the system log fields plus the creation time range searched.
 */
public class SysLogSystemQueryForm extends SysLogSystemForm {

	private static final long serialVersionUID = 1L;

	private Date createTimeBegin;

	private Date createTimeEnd;

	public Date getCreateTimeBegin() {
		return createTimeBegin;
	}

	public void setCreateTimeBegin(Date createTimeBegin) {
		this.createTimeBegin = createTimeBegin;
	}

	public Date getCreateTimeEnd() {
		return createTimeEnd;
	}

	public void setCreateTimeEnd(Date createTimeEnd) {
		this.createTimeEnd = createTimeEnd;
	}
}
