/*
 * Records one half-year consume-time summary for a behavior: its name and id, the period's point
 * in time and a Long stamp of it, total and average milliseconds, a count, and when the row was
 * created. The class only stores these values, and its callers supply all of them. For the form
 * layer it names SysModelingBehaviorLogConsumeHalfYearTotalForm and supplies a shared, lazily
 * built map that formats docCreateTime and fdPointTime as datetime.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.monitor.form.SysModelingBehaviorLogConsumeHalfYearTotalForm;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 行为耗时半年统计表
 */
public class SysModelingBehaviorLogConsumeHalfYearTotal extends BaseModel {

	private static final Logger logger = LoggerFactory.getLogger(
			SysModelingBehaviorLogConsumeHalfYearTotal.class);

	/**
	 * Static, so the first call to getToFormPropertyMap builds it and every later instance reuses
	 * it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 *  行为动作名称
	 **/
	private String fdName;
	/**
	 *  行为动作ID
	 **/
	private String fdBehaviorId;

	/**
	 * 历史数据总消耗时间/毫秒
	 **/
	private Long fdTotalTime;
	/**
	 * 平均时间（毫秒）
	 **/
	private Long fdAverageTime;
	/**
	 *  时间点
	 **/
	private Date fdPointTime;

	/**
	 *  时间点时间戳
	 **/
	private Long fdPointTimeStamp;

	/**
	 *  数量
	 **/
	private Long fdCount;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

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

	/**
	 * Total milliseconds as stored: a total of 1200 over a count of 4 does not, by itself, set the
	 * average to 300.
	 */
	public Long getFdTotalTime() {
		return fdTotalTime;
	}

	public void setFdTotalTime(Long fdTotalTime) {
		this.fdTotalTime = fdTotalTime;
	}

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
	 * A separate Long that is neither read from nor written to fdPointTime, so callers set both.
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
	public Class<SysModelingBehaviorLogConsumeHalfYearTotalForm> getFormClass() {
		return SysModelingBehaviorLogConsumeHalfYearTotalForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Builds only while the field is still null, starting from the parent's mappings.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdPointTime", new ModelConvertor_Common("fdPointTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}
}
