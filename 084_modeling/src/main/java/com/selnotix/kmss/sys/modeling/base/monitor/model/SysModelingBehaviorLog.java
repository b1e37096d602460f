/*
 * Models one behavior execution record: which behavior ran, under which model and application,
 * with its status, message, consume time and its commit, start, end and suspend times. Each time
 * is kept as a Long millisecond timestamp. Each matching Date getter derives its value from that
 * Long on every call rather than reading its own Date field. The model-to-form map copies the
 * inherited mappings, formats the creation time and the five derived Dates as datetime, and copies
 * the creator's name and id into docCreatorName and docCreatorId.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.monitor.form.SysModelingBehaviorLogForm;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 行为记录表
 */
public class SysModelingBehaviorLog extends BaseCreateInfoModel {

	private static final Logger logger = LoggerFactory.getLogger(SysModelingBehaviorLog.class);

	/**
	 * Names SysModelingBehaviorLogForm as the form class this model converts to.
	 */
	@Override
	public Class<SysModelingBehaviorLogForm> getFormClass() {
		return SysModelingBehaviorLogForm.class;
	}

	/**
	 * Static and built lazily, so one map serves every instance once the first
	 * getToFormPropertyMap call fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	private String fdModelId;
	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public String getFdApplicationName() {
		return fdApplicationName;
	}

	public void setFdApplicationName(String fdApplicationName) {
		this.fdApplicationName = fdApplicationName;
	}

	/**
	 *  行为动作名称
	 **/
	private String fdName;
	/**
	 *  行为动作ID
	 **/
	private String fdBehaviorId;

	/**
	 * 行为运行类型
	 **/
	private String fdBehaviorRunType;
	/**
	 * 历史数据消耗时间/毫秒
	 **/
	private Long fdConsumeTime;
	/**
	 * 执行状态
	 **/
	private Integer fdStatus;
	/**
	 * 异常消息
	 **/
	private String fdMessage;

	/**
	 * (执行的)提交时间,历史数据时间
	 **/
	private Long fdCommitTime;
	/**
	 * (执行的)开始时间,历史数据时间
	 **/
	private Long fdStartTime;
	/**
	 * (执行的)结束时间,历史数据时间
	 **/
	private Long fdEndTime;
	/**
	 * (执行的)提交时间,历史数据时间
	 **/
	private Date fdCommitTimeDate;
	/**
	 * (执行的)开始时间,历史数据时间
	 **/
	private Date fdStartTimeDate;
	/**
	 * (执行的)结束时间,历史数据时间
	 **/
	private Date fdEndTimeDate;

	/**
	 * (挂起时开始时间)
	 **/
	private Long fdSuspendStartTime;
	/**
	 * (挂起时结束时间)
	 **/
	private Long fdSuspendEndTime;
	/**
	 * (挂起时开始时间)
	 **/
	private Date fdSuspendStartTimeDate;
	/**
	 * (挂起时结束时间)
	 **/
	private Date fdSuspendEndTimeDate;

	private String fdModelName;

	private String fdApplicationId;

	private String fdApplicationName;


	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdBehaviorId() {
		return fdBehaviorId;
	}

	public void setFdBehaviorId(String fdBehaviorId) {
		this.fdBehaviorId = fdBehaviorId;
	}

	public String getFdBehaviorRunType() {
		return fdBehaviorRunType;
	}

	public void setFdBehaviorRunType(String fdBehaviorRunType) {
		this.fdBehaviorRunType = fdBehaviorRunType;
	}

	public Long getFdConsumeTime() {
		return fdConsumeTime;
	}

	public void setFdConsumeTime(Long fdConsumeTime) {
		this.fdConsumeTime = fdConsumeTime;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}


	/**
	 * Calls readLazyField with the field name and the current value instead of returning the field
	 * directly, so the message is read through the inherited lazy-field mechanism.
	 */
	public String getFdMessage() {
		return (String) readLazyField("fdMessage", this.fdMessage);
	}

	/**
	 * Stores whatever writeLazyField returns for the old and new message, not the argument itself.
	 */
	public void setFdMessage(String fdMessage) {
		this.fdMessage = (String) writeLazyField("fdMessage", this.fdMessage
				, fdMessage);
	}

	public Long getFdCommitTime() {
		return fdCommitTime;
	}

	public void setFdCommitTime(Long fdCommitTime) {
		this.fdCommitTime = fdCommitTime;
	}

	public Long getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Long fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Long getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Long fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * Returns null when fdCommitTime is null; otherwise it wraps the millisecond value, so an
	 * fdCommitTime of 1000 yields a Date one second after the epoch. A new Date is built on each
	 * call.
	 */
	public Date getFdCommitTimeDate() {
		if (fdCommitTime != null) {
			return new Date(fdCommitTime);
		}
		return null;
	}

	public void setFdCommitTimeDate(Date fdCommitTimeDate) {
		this.fdCommitTimeDate = fdCommitTimeDate;
	}

	/**
	 * Derived from fdStartTime alone, with null passed through when that timestamp is unset.
	 */
	public Date getFdStartTimeDate() {
		if (fdStartTime != null) {
			return new Date(fdStartTime);
		}
		return null;
	}

	public void setFdStartTimeDate(Date fdStartTimeDate) {
		this.fdStartTimeDate = fdStartTimeDate;
	}

	/**
	 * Derived from fdEndTime in the same way, and null when no end time has been recorded.
	 */
	public Date getFdEndTimeDate() {
		if (fdEndTime != null) {
			return new Date(fdEndTime);
		}
		return null;
	}

	public void setFdEndTimeDate(Date fdEndTimeDate) {
		this.fdEndTimeDate = fdEndTimeDate;
	}

	public Long getFdSuspendStartTime() {
		return fdSuspendStartTime;
	}

	public void setFdSuspendStartTime(Long fdSuspendStartTime) {
		this.fdSuspendStartTime = fdSuspendStartTime;
	}

	public Long getFdSuspendEndTime() {
		return fdSuspendEndTime;
	}

	public void setFdSuspendEndTime(Long fdSuspendEndTime) {
		this.fdSuspendEndTime = fdSuspendEndTime;
	}

	/**
	 * Built from fdSuspendStartTime, or null when that timestamp is absent.
	 */
	public Date getFdSuspendStartTimeDate() {
		if (fdSuspendStartTime != null) {
			return new Date(fdSuspendStartTime);
		}
		return null;
	}

	public void setFdSuspendStartTimeDate(Date fdSuspendStartTimeDate) {
		this.fdSuspendStartTimeDate = fdSuspendStartTimeDate;
	}

	/**
	 * Built from fdSuspendEndTime, or null when that timestamp is absent.
	 */
	public Date getFdSuspendEndTimeDate() {
		if (fdSuspendEndTime != null) {
			return new Date(fdSuspendEndTime);
		}
		return null;
	}

	public void setFdSuspendEndTimeDate(Date fdSuspendEndTimeDate) {
		this.fdSuspendEndTimeDate = fdSuspendEndTimeDate;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call fills the shared map, copying the parent's entries before the local keys
		// are added.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The Date keys here and below are read through the derived getters above, so their
			// formatted values follow the Long timestamps.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdStartTimeDate", new ModelConvertor_Common("fdStartTimeDate").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdEndTimeDate", new ModelConvertor_Common("fdEndTimeDate").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdSuspendStartTimeDate", new ModelConvertor_Common("fdSuspendStartTimeDate").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdSuspendEndTimeDate", new ModelConvertor_Common("fdSuspendEndTimeDate").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdCommitTimeDate", new ModelConvertor_Common("fdCommitTimeDate").setDateTimeType("datetime"));
			// Copies the creator's name and id from the nested docCreator onto flat form
			// properties.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
		}
		return toFormPropertyMap;
	}
}
