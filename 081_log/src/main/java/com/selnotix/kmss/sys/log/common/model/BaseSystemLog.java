/*
 * Holds the system log of one request as plain properties with no logic between them. An id is
 * generated when the object is built, so every instance has one before any setter runs. The others
 * map is created with the object, so getOthers never returns null and callers can put extra values
 * straight into it.
 */
package com.selnotix.kmss.sys.log.common.model;

import com.selnotix.kmss.util.IDGenerator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The system log of one request, filled on the request's thread (see SystemLogHelper) and then
 * copied into the system log form and into the model of the service that handled the request.
 * Extra values of that service go into others.
 */
public class BaseSystemLog implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized logs readable after compatible changes to
	 * this class; changing it makes Java reject those older copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Generated when the log is created, so the saved log can be found by it.
	 */
	private String fdId = IDGenerator.generateID();

	/**
	 * Start and end are separate fields; nothing here checks that the end follows the start, and
	 * neither is filled in automatically.
	 */
	private Date fdStartTime;

	private Date fdEndTime;

	private String fdSubject;

	private String fdServiceBean;

	private String fdRequestMsg;

	private String fdResponseMsg;

	/**
	 * Boxed, so null means the outcome was never set, which is distinct from any numeric value.
	 */
	private Integer fdSuccess;

	private String fdUserName;

	private String fdClientIp;

	private String fdDesc;

	/**
	 * Set by the caller; this class does not derive it from fdStartTime and fdEndTime, so all
	 * three can disagree.
	 */
	private Long fdTaskDuration;

	private Integer fdType;

	private String fdOriginUri;

	private String fdRequestHeader;

	private String fdResponseHeader;

	/**
	 * Mutable and handed out as is by getOthers, so a change made through that getter is seen by
	 * every later reader of this log.
	 */
	private Map<String, Object> others = new HashMap<String, Object>();

	public String getFdId() {
		return fdId;
	}

	/**
	 * Replaces the id generated at construction; a log saved under the old id can no longer be
	 * found by this object's id.
	 */
	public void setFdId(String fdId) {
		this.fdId = fdId;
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

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdServiceBean() {
		return fdServiceBean;
	}

	public void setFdServiceBean(String fdServiceBean) {
		this.fdServiceBean = fdServiceBean;
	}

	public String getFdRequestMsg() {
		return fdRequestMsg;
	}

	public void setFdRequestMsg(String fdRequestMsg) {
		this.fdRequestMsg = fdRequestMsg;
	}

	public String getFdResponseMsg() {
		return fdResponseMsg;
	}

	public void setFdResponseMsg(String fdResponseMsg) {
		this.fdResponseMsg = fdResponseMsg;
	}

	public Integer getFdSuccess() {
		return fdSuccess;
	}

	public void setFdSuccess(Integer fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdClientIp() {
		return fdClientIp;
	}

	public void setFdClientIp(String fdClientIp) {
		this.fdClientIp = fdClientIp;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public Long getFdTaskDuration() {
		return fdTaskDuration;
	}

	public void setFdTaskDuration(Long fdTaskDuration) {
		this.fdTaskDuration = fdTaskDuration;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public String getFdOriginUri() {
		return fdOriginUri;
	}

	public void setFdOriginUri(String fdOriginUri) {
		this.fdOriginUri = fdOriginUri;
	}

	public String getFdRequestHeader() {
		return fdRequestHeader;
	}

	public void setFdRequestHeader(String fdRequestHeader) {
		this.fdRequestHeader = fdRequestHeader;
	}

	public String getFdResponseHeader() {
		return fdResponseHeader;
	}

	public void setFdResponseHeader(String fdResponseHeader) {
		this.fdResponseHeader = fdResponseHeader;
	}

	/**
	 * Extra values of the handling service, by name.
	 */
	public Map<String, Object> getOthers() {
		return others;
	}

	/**
	 * Returns null both for a name never stored and for one stored with null, so the two cases
	 * cannot be told apart here.
	 */
	public Object getOthersVal(String name) {
		return others.get(name);
	}
}
