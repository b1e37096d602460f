/*
 * A plain record of one status change: the task it belongs to, the converter key, the new status,
 * when it happened and a text about it. No field has a default, so the writer sets each one, the
 * time included.
 */
package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * One status change of a conversion task (sys_file_convert_log).
 */
public class SysFileConvertLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdQueueId;

	private String fdConvertKey;

	private Integer fdConvertStatus;

	/**
	 * Not filled in automatically, unlike the fdCreateTime of a queue task.
	 */
	private Date fdStatusTime;

	/**
	 * Free text, such as a failure turned into text by ExceptionUtil.getExceptionString.
	 */
	private String fdStatusInfo;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdQueueId() {
		return fdQueueId;
	}

	public void setFdQueueId(String fdQueueId) {
		this.fdQueueId = fdQueueId;
	}

	public String getFdConvertKey() {
		return fdConvertKey;
	}

	public void setFdConvertKey(String fdConvertKey) {
		this.fdConvertKey = fdConvertKey;
	}

	public Integer getFdConvertStatus() {
		return fdConvertStatus;
	}

	public void setFdConvertStatus(Integer fdConvertStatus) {
		this.fdConvertStatus = fdConvertStatus;
	}

	public Date getFdStatusTime() {
		return fdStatusTime;
	}

	public void setFdStatusTime(Date fdStatusTime) {
		this.fdStatusTime = fdStatusTime;
	}

	public String getFdStatusInfo() {
		return fdStatusInfo;
	}

	public void setFdStatusInfo(String fdStatusInfo) {
		this.fdStatusInfo = fdStatusInfo;
	}
}
