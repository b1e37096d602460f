package com.selnotix.kmss.sys.notify.interfaces;

/**
 * Names are stored as strings by toJson and parsed back with valueOf, so renaming a constant
 * breaks stored entries.
 */
public enum NotifyExtendContentValueMode {
	/**
	 * 值
	 */
	value,
	/**
	 * 消息key
	 */
	msgKey,
	/**
	 * model 模型对象
	 */
	model,
	/**
	 * 日期
	 */
	date,
	/**
	 * json
	 */
	json
}
