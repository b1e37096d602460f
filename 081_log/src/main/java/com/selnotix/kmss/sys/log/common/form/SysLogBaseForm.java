package com.selnotix.kmss.sys.log.common.form;

import com.selnotix.kmss.sys.log.util.LogConstant;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the log forms handed to the log services and writers: the log id, its creation time,
 * the format version of the log line, the paging of a search, and the kind of log.
 */
public abstract class SysLogBaseForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdId;

	private Date fdCreateTime;

	/**
	 * Format version of the log; a parsed log line keeps the version it was written in.
	 */
	private String fdVersion = LogConstant.VERSION;

	/**
	 * 1-based page number of a search
	 */
	private Integer pageNo;

	private Integer pageSize;

	/**
	 * The kind of log, which chooses its converter and index.
	 */
	public abstract LogConstant.LogType getFdLogType();

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
}
