package com.selnotix.kmss.sys.ftsearch.interfaces;

import java.util.List;

/**
 * 千里眼es索引操作接口
 * 
 */
public interface IPinyinLegendESSearch {

	/**
	 * 模糊查询
	 * 
	 * @param word
	 *            检索词
	 * @return
	 */
	public List<String> search(String word)throws Exception;

	/**
	 * 适配二代搜索,主要话判断中文拼音
	 * 
	 * @param word
	 *            检索词
	 * @return
	 */
	public boolean searchCh(String word )throws Exception;

	/**
	 * 拼写检验
	 * 
	 * @param modelName
	 *            模块名称
	 * @param word
	 *            检索词
	 * @param validationType
	 *            查询拼写 匹配哪一个字段
	 * @return
	 */
	public List<String> spellCheck(String modelName, String word,
			String validationType)throws Exception;
	
}
