/*
 * One stored read of a document: who read it, when, from which client address, whether the read
 * version was the latest, and whether it happened after publishing or during the process. Read
 * time defaults to construction time and the type defaults to publish. The core service sets all
 * of these before saving.
 */
package com.selnotix.kmss.sys.readlog.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.SysReadLogForm;

import java.util.Date;

/**
 * 阅读日志
 * 
 */
public class SysReadLog extends BaseCoreInnerModel {

	// 阅读时间
	protected Date fdReadTime = new Date();

	// 阅读人
	protected SysOrgElement fdReader = null;

	// 阅读IP
	private java.lang.String fdReaderClientIP = null;

	// 是否最新版本
	private Boolean fdIsNewVersion = null;

	/**
	 * 阅读日志类型-发布后阅读
	 */
	public static final int READ_LOG_TYPE_PUBLISH = 0;

	/**
	 * 阅读日志类型-流程中阅读
	 */
	public static final int READ_LOG_TYPE_PROCESS=1;

	/**
	 * 0 marks reads after publishing; the core service sets 1 on SysReadProcessLog entries for
	 * documents still in process.
	 */
	private Integer readType = READ_LOG_TYPE_PUBLISH;

	public Integer getReadType() {
		return readType;
	}

	public void setReadType(Integer readType) {
		this.readType = readType;
	}

	public java.lang.Boolean getFdIsNewVersion() {
		return fdIsNewVersion;
	}

	public void setFdIsNewVersion(java.lang.Boolean fdIsNewVersion) {
		this.fdIsNewVersion = fdIsNewVersion;
	}

	public java.lang.String getFdReaderClientIP() {
		return fdReaderClientIP;
	}

	public void setFdReaderClientIP(java.lang.String fdReaderClientIP) {
		this.fdReaderClientIP = fdReaderClientIP;
	}

	public Date getFdReadTime() {
		return fdReadTime;
	}

	public void setFdReadTime(Date fdReadTime) {
		this.fdReadTime = fdReadTime;
	}

	/**
	 * Pairs with SysReadLogForm, whose getModelClass points back here.
	 */
	public Class getFormClass() {
		return SysReadLogForm.class;
	}

	/**** 阅读者 *****/
	public SysOrgElement getFdReader() {
		return fdReader;
	}

	public void setFdReader(SysOrgElement fdReader) {
		this.fdReader = fdReader;
	}
}
