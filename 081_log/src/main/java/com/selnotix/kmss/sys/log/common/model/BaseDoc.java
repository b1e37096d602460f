/*
 * Serializable log document carrying an id and a log type; the type field is public but marked so
 * fastjson leaves it out when serializing.
 */
package com.selnotix.kmss.sys.log.common.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnotix.kmss.sys.log.util.LogConstant;

import java.io.Serializable;

/**
 * 日志文档信息
 * 
 */
public class BaseDoc implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/**
	 * 文档id
	 */

	private String fdId;

	/**
	 * Excluded from fastjson output, so the log type travels only in memory and is not written
	 * into the serialized document.
	 */
	@JSONField(serialize=false)
	public LogConstant.LogType fdLogType;

	public LogConstant.LogType getFdLogType() {
		return fdLogType;
	}

	public void setFdLogType(LogConstant.LogType fdLogType) {
		this.fdLogType = fdLogType;
	}
}
