/*
 * Records one call to an interface: its name, an Integer status, time consumed in milliseconds, a
 * result message, the caller IP, the app and model it concerns by id and name, and an end time
 * held as both a Date and a Long, with a Long creation counterpart. Creation time and creator are
 * inherited from BaseCreateInfoModel rather than declared here. getToFormPropertyMap builds one
 * shared mapping that gives the two dates datetime converters and flattens the creator's name and
 * id into plain form properties. Only the message accessors differ from plain get/set, routing
 * through the inherited lazy-field helpers.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.monitor.form.SysModelingInterfaceLogForm;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 建模接口日志登记表
 */
public class SysModelingInterfaceLog extends BaseCreateInfoModel {
	private static final Logger logger = LoggerFactory.getLogger(SysModelingInterfaceLog.class);

	/**
	 * 接口名
	 */
	private String fdName;

	/**
	 * 请求结果
	 */
	private Integer fdStatus;

	/**
	 * 耗时(毫秒)
	 */
	private Long fdConsumeTime;

	/**
	 * 结果原因
	 */
	private String fdMessage;

	/**
	 * 结束时间
	 */
	private Date fdEndTime;

	/**
	 * IP地址
	 */
	private String fdIp;

	/**
	 * 应用ID
	 */
	private String fdAppId;

	/**
	 * 应用名称
	 */
	private String fdAppName;

	/**
	 * 模板ID
	 */
	private String fdAppModelId;

	/**
	 * 模板名称
	 */
	private String fdAppModelName;

	/**
	 * 创建时间
	 */
	private Long fdCreateTimespan;

	/**
	 * 结束时间
	 */
	private Long fdEndTimespan;

	/**
	 * Static mapping shared by every instance; null until the first getToFormPropertyMap call
	 * fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<SysModelingInterfaceLogForm> getFormClass() {
		return SysModelingInterfaceLogForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and reused, so all later calls return the same map object.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base entries are copied first, so the entries put below override any inherited entry
			// with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// docCreateTime is inherited from the base class, yet gets a datetime converter here
			// next to fdEndTime.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdEndTime", new ModelConvertor_Common("fdEndTime").setDateTimeType("datetime"));
			// Maps the nested creator path to a flat form property, so the form receives the
			// creator's name and id under docCreatorName and docCreatorId.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
		}
		return toFormPropertyMap;
	}

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Returned as an Integer with no range check; any value the setter received, including null,
	 * comes back unchanged.
	 */
	public Integer getFdStatus() {
		return this.fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Long getFdConsumeTime() {
		return this.fdConsumeTime;
	}

	public void setFdConsumeTime(Long fdConsumeTime) {
		this.fdConsumeTime = fdConsumeTime;
	}

	/**
	 * Unlike the other getters, this reads through the inherited readLazyField helper keyed by
	 * fdMessage, passing the field's current value.
	 */
	public String getFdMessage() {
		return (String) readLazyField("fdMessage", this.fdMessage);
	}

	public void setFdMessage(String fdMessage) {
		// The field takes whatever writeLazyField returns for the old and new values rather than
		// the argument directly.
		this.fdMessage = (String) writeLazyField("fdMessage", this.fdMessage, fdMessage);
	}

	public Date getFdEndTime() {
		return this.fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdIp() {
		return this.fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdAppId() {
		return this.fdAppId;
	}

	public void setFdAppId(String fdAppId) {
		this.fdAppId = fdAppId;
	}

	public String getFdAppName() {
		return this.fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdAppModelId() {
		return this.fdAppModelId;
	}

	public void setFdAppModelId(String fdAppModelId) {
		this.fdAppModelId = fdAppModelId;
	}

	public String getFdAppModelName() {
		return this.fdAppModelName;
	}

	public void setFdAppModelName(String fdAppModelName) {
		this.fdAppModelName = fdAppModelName;
	}

	/**
	 * Long counterpart of the creation time; nothing here derives it from docCreateTime, so it
	 * must be set on its own.
	 */
	public Long getFdCreateTimespan() {
		return this.fdCreateTimespan;
	}

	public void setFdCreateTimespan(Long fdCreateTimespan) {
		this.fdCreateTimespan = fdCreateTimespan;
	}

	/**
	 * Kept apart from fdEndTime, so setting the Date leaves this Long unchanged and both must be
	 * written.
	 */
	public Long getFdEndTimespan() {
		return this.fdEndTimespan;
	}

	public void setFdEndTimespan(Long fdEndTimespan) {
		this.fdEndTimespan = fdEndTimespan;
	}
}
