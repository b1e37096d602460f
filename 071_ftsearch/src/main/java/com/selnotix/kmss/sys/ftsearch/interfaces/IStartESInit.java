package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * 拼音词库索引操作接口,用于启动时初始化es索引结构
 * 
 */
public interface IStartESInit {

	/**
	 * 初始化ES索引结构
	 * 
	 */
	public void initIndexStruct(boolean isLog);

}
