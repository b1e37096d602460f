package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * ES索引中字段操作接口
 * 
 */
public interface IUpdateESIndex {
	/***
	 * 更新文档读取次数
	 * 
	 */
	public void updateDocReadCount(String docKey,long count) throws Exception;

	/**
	 * 当前ES是否可用
	 * 
	 * @return
	 */
	public boolean isReady();
}
