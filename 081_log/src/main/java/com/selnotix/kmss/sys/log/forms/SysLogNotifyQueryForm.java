package com.selnotix.kmss.sys.log.forms;

import java.util.Date;

/**
 * 通知日志查询 Form: the notify log fields plus the creation time range searched.
 */
public class SysLogNotifyQueryForm extends SysLogNotifyForm {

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
