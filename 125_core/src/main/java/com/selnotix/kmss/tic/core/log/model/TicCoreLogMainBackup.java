/*
 * Model of one backed-up call record: type, url, error flag, function and pool name, start and end
 * time, input and output parameters, and messages. It has only plain getters and setters and no
 * logic.
 */
package com.selnotix.kmss.tic.core.log.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 同步日志备份表: the calls of functions copied out of the main log (TicCoreLogMainDaoImp.backup).
 */
public class TicCoreLogMainBackup extends BaseModel {

	/**
	 * fdType is the only Integer field; the others are text or dates.
	 */
	private Integer fdType;

	private String fdUrl;

	/**
	 * fdIsErr is text. In the main log's field of the same name, TicMiddlewareService writes "0"
	 * for a successful call and "1" for a failed one.
	 */
	private String fdIsErr;

	private String funcName;

	private String fdPoolName;

	/**
	 * No duration field is held here. A duration is the difference of the two dates: for example,
	 * 10:00:00.000 to 10:00:01.500 is 1500 ms.
	 */
	private Date fdStartTime;

	private Date fdEndTime;

	private String fdImportPar;

	private String fdExportPar;

	private String fdMessages;

	/** The backup is listed only; it has no form. */
	@Override
	public Class getFormClass() {
		return null;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdIsErr() {
		return fdIsErr;
	}

	public void setFdIsErr(String fdIsErr) {
		this.fdIsErr = fdIsErr;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFdPoolName() {
		return fdPoolName;
	}

	public void setFdPoolName(String fdPoolName) {
		this.fdPoolName = fdPoolName;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdImportPar() {
		return fdImportPar;
	}

	public void setFdImportPar(String fdImportPar) {
		this.fdImportPar = fdImportPar;
	}

	public String getFdExportPar() {
		return fdExportPar;
	}

	public void setFdExportPar(String fdExportPar) {
		this.fdExportPar = fdExportPar;
	}

	public String getFdMessages() {
		return fdMessages;
	}

	public void setFdMessages(String fdMessages) {
		this.fdMessages = fdMessages;
	}
}
