package com.selnotix.kmss.sys.xform.service;

/**
 * 缓存管理
 */
public interface ICacheMannager {
	/**
	 * 清除缓存
	 */
	public void clear();
}
