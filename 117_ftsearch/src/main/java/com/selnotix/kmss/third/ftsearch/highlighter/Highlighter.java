package com.selnotix.kmss.third.ftsearch.highlighter;

import org.apache.lucene.analysis.Analyzer;

/**
 * Produces a text fragment in which the words of qs are highlighted.
 */
public interface Highlighter {

	/**
	 * 生成查询关键字高亮显示的文本片段
	 * @param analyzer
	 * @param text
	 * @param qs
	 * @return
	 */
	public String highlight(Analyzer analyzer, String text, String qs) throws Exception;
}
