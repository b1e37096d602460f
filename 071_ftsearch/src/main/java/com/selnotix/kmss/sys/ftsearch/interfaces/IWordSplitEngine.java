package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * 简单分词引擎
 * 
 * 
 */
public interface IWordSplitEngine {

	/**
	 * 准确判断两个字符串
	 * 
	 * @param word
	 *            检索词
	 * @param dicText
	 *            字典比对的词句
	 * @return
	 */
	public boolean canSplitCorrect(String word, String dicText) throws Exception;
}
