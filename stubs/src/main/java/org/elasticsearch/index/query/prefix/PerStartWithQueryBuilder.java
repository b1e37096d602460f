/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * The query is written with Elasticsearch's own span queries, so a plain cluster runs it.
 */
package org.elasticsearch.index.query.prefix;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.BaseQueryBuilder;

/**
 * Matches a field whose text starts with the given words, in order: the first of them may stand at
 * most maxOffset words after the start. The words are split as the standard analyzer splits them.
 */
public class PerStartWithQueryBuilder extends BaseQueryBuilder {

	private String field;
	private String text;
	private int maxOffset;

	public PerStartWithQueryBuilder field(String field) {
		this.field = field;
		return this;
	}

	public PerStartWithQueryBuilder text(String text) {
		this.text = text;
		return this;
	}

	public PerStartWithQueryBuilder maxOffset(int maxOffset) {
		this.maxOffset = maxOffset;
		return this;
	}

	@Override
	protected void doXContent(XContentBuilder builder, Params params) throws IOException {
		List<String> words = words(text);
		builder.startObject("span_first").startObject("match").startObject("span_near");
		builder.startArray("clauses");
		for (String word : words) {
			builder.startObject().startObject("span_term").field(field, word).endObject().endObject();
		}
		builder.endArray();
		builder.field("slop", 0).field("in_order", true).endObject().endObject();
		builder.field("end", maxOffset + words.size()).endObject();
	}

	static List<String> words(String text) throws IOException {
		List<String> words = new ArrayList<String>();
		TokenStream tokens = new StandardAnalyzer(Version.LUCENE_36).tokenStream(null,
				new StringReader(text == null ? "" : text));
		CharTermAttribute term = tokens.addAttribute(CharTermAttribute.class);
		tokens.reset();
		while (tokens.incrementToken()) {
			words.add(term.toString());
		}
		tokens.end();
		tokens.close();
		if (words.isEmpty()) {
			words.add(text == null ? "" : text);
		}
		return words;
	}
}
