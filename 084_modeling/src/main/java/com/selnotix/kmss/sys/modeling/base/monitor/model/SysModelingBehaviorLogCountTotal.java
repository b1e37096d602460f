/*
 * Holds one count record: a point in time kept as both a Date and a Long, a creation time, and a
 * Long count named fdStartCount. Unlike the other totals it has no name, id or timing fields.
 * getToFormPropertyMap builds, once per class, the shared mapping that gives both Date fields a
 * datetime converter.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.monitor.form.SysModelingBehaviorLogCountTotalForm;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingBehaviorLogCountTotal extends BaseModel{
	
	private static final Logger logger = LoggerFactory.getLogger(SysModelingBehaviorLogCountTotal.class);

	/**
	 * 记录时间点
	 */
	private Date fdPointTime;

	/**
	 * 创建时间
	 */
	private Date docCreateTime = new Date();

	/**
	 * 记录时间点
	 */
	private Long fdPointTimeStamp;

	/**
	 * 调用次数
	 */
	private Long fdStartCount;

	/**
	 * Shared by every instance and filled only on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Date getFdPointTime() {
		return fdPointTime;
	}

	public void setFdPointTime(Date fdPointTime) {
		this.fdPointTime = fdPointTime;
	}

	/**
	 * docCreateTime starts as the moment the object was constructed, so it is non-null unless the
	 * setter is later given null.
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Independent Long copy of the point in time; setting fdPointTime does not update it.
	 */
	public Long getFdPointTimeStamp() {
		return fdPointTimeStamp;
	}

	public void setFdPointTimeStamp(Long fdPointTimeStamp) {
		this.fdPointTimeStamp = fdPointTimeStamp;
	}

	public Long getFdStartCount() {
		return fdStartCount;
	}

	public void setFdStartCount(Long fdStartCount) {
		this.fdStartCount = fdStartCount;
	}
	
	@Override
    public Class<SysModelingBehaviorLogCountTotalForm> getFormClass() {
	    return SysModelingBehaviorLogCountTotalForm.class;
	}
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Cached after the first build, so every later call returns the same map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries are copied before the two date converters, which therefore replace
			// any base entry under the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdPointTime", new ModelConvertor_Common(
					"fdPointTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}
}
