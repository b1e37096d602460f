/*
 * Plain record of one logged service request: start and end times, the target bean and method,
 * request and response bodies and headers, the original URI, client and server IPs, user, outcome
 * code, error text, duration and request type. It only stores what callers set; no field is
 * derived from another, and every field starts as null.
 */
package com.selnotix.kmss.sys.log.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnotix.kmss.sys.log.common.model.BaseDoc;

import java.util.Date;

public class SysLogSystem extends BaseDoc {
	private static final long serialVersionUID = 1L;

	/**
	 * 请求开始时间
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Date fdStartTime;

	/**
	 * 请求完成时间
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Date fdEndTime;

	/**
	 * 任务名称
	 */
	private String fdSubject;
	
	/**
	 * Spring bean名
	 */
	private String fdServiceBean;
	
	/**
	 * 接口名称
	 */
	private String fdServiceMethod;
	
	/**
	 * 请求参数
	 */
	private String fdRequestMsg;
	
	/**
	 * 响应参数
	 */
	private String fdResponseMsg;
	
	/**
	 * 是否请求成功
	 */
	private Integer fdSuccess;
	
	/**
	 * 客户端用户
	 */
	private String fdUserName;

	/**
	 * 请求客户端IP
	 */
	private String fdClientIp;
	
	/**
	 * 服务端IP
	 */
	private String fdServiceIp;
	
	/**
	 * 错误信息
	 */
	private String fdDesc;
	
	/**
	 * 耗时
	 */
	private Long fdTaskDuration;
	
	/**
	 * 请求类型
	 */
	private Integer fdType;

	/**
	 * 原始请求url带参数
	 */
	private String fdOriginUri;

	/**
	 * 请求头
	 */
	private String fdRequestHeader;

	/**
	 * 响应头
	 */
	private String fdResponseHeader;

	/**
	 * fastjson writes this and fdEndTime with the pattern on the field, in whole seconds, so
	 * sub-second precision is lost in JSON output.
	 */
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

	/**
	 * Outcome is an Integer code rather than a boolean and is null until set; this class defines
	 * no values for it.
	 */
	public Integer getFdSuccess() {
		return fdSuccess;
	}

	public void setFdSuccess(Integer fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	public String getFdClientIp() {
		return fdClientIp;
	}

	public void setFdClientIp(String fdClientIp) {
		this.fdClientIp = fdClientIp;
	}

	public String getFdServiceIp() {
		return fdServiceIp;
	}

	public void setFdServiceIp(String fdServiceIp) {
		this.fdServiceIp = fdServiceIp;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * Duration is stored as given; nothing here computes it from fdStartTime and fdEndTime, so the
	 * three can disagree if they are set separately.
	 */
	public Long getFdTaskDuration() {
		return fdTaskDuration;
	}

	public void setFdTaskDuration(Long fdTaskDuration) {
		this.fdTaskDuration = fdTaskDuration;
	}

	/**
	 * Request type is an integer code with no mapping in this class, and may be null.
	 */
	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdServiceMethod() {
		return fdServiceMethod;
	}

	public void setFdServiceMethod(String fdServiceMethod) {
		this.fdServiceMethod = fdServiceMethod;
	}

	/**
	 * Request and response bodies, like the headers, are kept as single strings with no length
	 * limit applied here.
	 */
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

	public String getFdResponseHeader() {
		return fdResponseHeader;
	}

	public void setFdResponseHeader(String fdResponseHeader) {
		this.fdResponseHeader = fdResponseHeader;
	}

	public String getFdRequestHeader() {
		return fdRequestHeader;
	}

	public void setFdRequestHeader(String fdRequestHeader) {
		this.fdRequestHeader = fdRequestHeader;
	}

	/**
	 * Keeps the URI with its query parameters as one string, separate from fdServiceBean and
	 * fdServiceMethod.
	 */
	public String getFdOriginUri() {
		return fdOriginUri;
	}

	public void setFdOriginUri(String fdOriginUri) {
		this.fdOriginUri = fdOriginUri;
	}
}
