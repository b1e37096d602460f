package com.selnotix.kmss.sys.ftsearch.lucene;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.util.Version;

/**
 * The analyzer the Lucene index is written and searched with: Chinese, Japanese and Korean text in
 * overlapping two-character terms, other text in words.
 */
public class AnalyzerFactory {

	public static Analyzer getAnalyzer(LksConfig lc) {
		return new CJKAnalyzer(Version.LUCENE_36);
	}
}
