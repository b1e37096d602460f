/*
 * Holds one aggregated timing record for a behavior: its name and id, total and average time in
 * milliseconds, a call count, a creation time, and a point in time kept both as a Date and as a
 * Long. Every field is a plain get/set pair with no checks, so any value may be null until it is
 * set. getFormClass and getToFormPropertyMap tell the inherited model code which form class pairs
 * with this model and how its properties are converted.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.monitor.form.SysModelingBehaviorLogConsumeThreeMonthTotalForm;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingBehaviorLogConsumeThreeMonthTotal extends BaseModel{
	
	private static final Logger logger = LoggerFactory.getLogger(SysModelingBehaviorLogConsumeThreeMonthTotal.class);
	/**
	 * 行为函数名
	 */
	private String fdName;

	/**
	 * 行为id
	 */
	private String fdBehaviorId;

	/**
	 * 耗时总毫秒数
	 */
	private Long fdTotalTime;

	/**
	 * 平均耗时毫秒数
	 */
	private Long fdAverageTime;

	/**
	 * 记录时间点
	 */
	private Date fdPointTime;

	/**
	 * 记录时间点
	 */
	private Long fdPointTimeStamp;

	/**
	 * 调用次数
	 */
	private Long fdCount;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	/**
	 * Mapping shared by all instances of this class; it stays null until the first call to
	 * getToFormPropertyMap fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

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

	public Long getFdTotalTime() {
		return fdTotalTime;
	}

	public void setFdTotalTime(Long fdTotalTime) {
		this.fdTotalTime = fdTotalTime;
	}

	/**
	 * Returned as stored, because nothing here derives it from fdTotalTime and fdCount; whoever
	 * fills the record must keep the three consistent.
	 */
	public Long getFdAverageTime() {
		return fdAverageTime;
	}

	public void setFdAverageTime(Long fdAverageTime) {
		this.fdAverageTime = fdAverageTime;
	}

	public Date getFdPointTime() {
		return fdPointTime;
	}

	public void setFdPointTime(Date fdPointTime) {
		this.fdPointTime = fdPointTime;
	}

	/**
	 * A second copy of the point in time, held as a Long; no code here keeps it in step with
	 * fdPointTime, so both must be set.
	 */
	public Long getFdPointTimeStamp() {
		return fdPointTimeStamp;
	}

	public void setFdPointTimeStamp(Long fdPointTimeStamp) {
		this.fdPointTimeStamp = fdPointTimeStamp;
	}

	public Long getFdCount() {
		return fdCount;
	}

	public void setFdCount(Long fdCount) {
		this.fdCount = fdCount;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	
	@Override
    public Class<SysModelingBehaviorLogConsumeThreeMonthTotalForm> getFormClass() {
	    return SysModelingBehaviorLogConsumeThreeMonthTotalForm.class;
	}
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled once and then reused, so changes made to the returned map are seen by
		// every later caller.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries go in first, so the two date entries put below replace any base
			// entry that has the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both Date fields get a converter set to the datetime type instead of the inherited
			// handling.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdPointTime", new ModelConvertor_Common(
					"fdPointTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}
}
