package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * 拼音词库索引操作接口
 * 
 */
public interface IPinyinLegendESIndex {
	
	/**
	 * 创建es索引库
	 * 
	 * @throws Exception
	 */
	public void createMapping() throws Exception;

	/** 将词典文件中的词条写入索引 */
	public void writeToIndex() throws Exception;

	/**
	 * 记录词语索引
	 * 
	 * @param words
	 *            词语
	 * @param updateTime
	 *            更新时间
	 * @throws Exception
	 */
	void logIndex(String words, long updateTime) throws Exception;
}
