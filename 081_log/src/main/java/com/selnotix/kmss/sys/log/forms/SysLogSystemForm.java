/*
 * Records one system log entry on top of the shared log base form: a service call with its timing,
 * subject, bean and method, request and response messages and headers, outcome, user, and client
 * and server IPs. Unlike the login and online forms, times are Date, outcome and type are Integer,
 * and duration is Long. It reports SYSTEM as its log type and declares no reset of its own.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.util.LogConstant;

import java.util.Date;

public class SysLogSystemForm extends SysLogBaseForm {

	private static final long serialVersionUID = 1L;

	/**
	 * 开始时间
	 */
	private Date fdStartTime;

	/**
	 * 结束时间
	 */
	private Date fdEndTime;

	/**
	 * 主题
	 */
	private String fdSubject;

	/**
	 * 访问服务名称
	 */
	private String fdServiceBean;

	/**
	 * 访问服务方法
	 */
	private String fdServiceMethod;

	/**
	 * 请求参数
	 */
	private String fdRequestMsg;

	/**
	 * 响应信息
	 */
	private String fdResponseMsg;

	/**
	 * 是否成功
	 */
	private Integer fdSuccess;

	/**
	 * 操作人
	 */
	private String fdUserName;

	/**
	 * 客户端ip
	 */
	private String fdClientIp;

	/**
	 * 服务端ip
	 */
	private String fdServiceIp;

	/**
	 * 说明
	 */
	private String fdDesc;

	/**
	 * 任务持续时间
	 */
	private Long fdTaskDuration;

	/**
	 * 类型
	 */
	private Integer fdType;

	/**
	 * 
	 * 初始url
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
	 * Fixed to SYSTEM regardless of the field values, which is what distinguishes this entry from
	 * the notify form's NOTIFY.
	 */
	@Override
	public LogConstant.LogType getFdLogType() {
		return LogConstant.LogType.SYSTEM;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	/**
	 * Nothing here checks that the end time follows the start time. fdTaskDuration is set
	 * separately and is not derived from these two.
	 */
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

	public Integer getFdSuccess() {
		return fdSuccess;
	}

	/**
	 * A nullable Integer, so an entry can leave the outcome unset, and the form does not restrict
	 * which numbers are stored.
	 */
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

	public Long getFdTaskDuration() {
		return fdTaskDuration;
	}

	/**
	 * Taken as given: the form neither computes the duration nor fixes a unit for it.
	 */
	public void setFdTaskDuration(Long fdTaskDuration) {
		this.fdTaskDuration = fdTaskDuration;
	}

	public Integer getFdType() {
		return fdType;
	}

	/**
	 * A nullable Integer with no range check here.
	 */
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

	public String getFdRequestMsg() {
		return fdRequestMsg;
	}

	/**
	 * Request and response messages and headers are each held as a single string, with no length
	 * limit or parsing in this form.
	 */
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

	public String getFdOriginUri() {
		return fdOriginUri;
	}

	public void setFdOriginUri(String fdOriginUri) {
		this.fdOriginUri = fdOriginUri;
	}
}
