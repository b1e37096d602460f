package com.selnotix.kmss.third.ftsearch.mapping;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Splits text into the terms an analyzer makes of it.
 */
public class AnalyzerUtils {

	/** The terms of the text, as the analyzer makes them for the field. */
	public static String[] dissect(Analyzer analyzer, String field, String text) {
		List<String> terms = new ArrayList<String>();
		try {
			TokenStream ts = analyzer.tokenStream(field, new StringReader(text == null ? "" : text));
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			ts.reset();
			while (ts.incrementToken()) {
				terms.add(term.toString());
			}
			ts.end();
			ts.close();
		} catch (IOException e) {
			// a string reader does not fail
			throw new IllegalStateException(e);
		}
		return terms.toArray(new String[terms.size()]);
	}

	/**
	 * One entry for each space-separated word of the text: the word's terms joined by spaces, so a
	 * word the analyzer splits gives "t1 t2". Words without terms are left out.
	 */
	public static String[] dissect2(Analyzer analyzer, String text) {
		List<String> words = new ArrayList<String>();
		for (String word : (text == null ? "" : text).trim().split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			String[] terms = dissect(analyzer, "field", word);
			if (terms.length > 0) {
				words.add(String.join(" ", terms));
			}
		}
		return words.toArray(new String[words.size()]);
	}
}
