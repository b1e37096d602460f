/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * The query is written with Elasticsearch's own bool and span queries, so a plain cluster runs it.
 */
package org.elasticsearch.index.query.term;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.BaseQueryBuilder;

/**
 * Matches a field holding at least minSubSize consecutive words of the given space-separated text,
 * in their order, with at most maxGap other words between two of them.
 */
public class SubTermsQueryBuilder extends BaseQueryBuilder {

	private final String field;
	private String text;
	private int minSubSize = 1;
	private int maxGap;

	public SubTermsQueryBuilder(String field) {
		this.field = field;
	}

	public SubTermsQueryBuilder text(String text) {
		this.text = text;
		return this;
	}

	public SubTermsQueryBuilder minSubSize(int minSubSize) {
		this.minSubSize = minSubSize;
		return this;
	}

	public SubTermsQueryBuilder maxGap(int maxGap) {
		this.maxGap = maxGap;
		return this;
	}

	@Override
	protected void doXContent(XContentBuilder builder, Params params) throws IOException {
		List<String> words = new ArrayList<String>();
		for (String word : (text == null ? "" : text).trim().split("\\s+")) {
			if (word.length() > 0) {
				words.add(word.toLowerCase(Locale.ROOT));
			}
		}
		if (words.isEmpty()) {
			// no words: a term no text holds, so nothing matches
			builder.startObject("term").field(field, "").endObject();
			return;
		}
		int size = Math.min(Math.max(minSubSize, 1), words.size());
		builder.startObject("bool").startArray("should");
		for (int start = 0; start + size <= words.size(); start++) {
			builder.startObject().startObject("span_near").startArray("clauses");
			for (String word : words.subList(start, start + size)) {
				builder.startObject().startObject("span_term").field(field, word).endObject().endObject();
			}
			builder.endArray().field("slop", maxGap).field("in_order", true).endObject().endObject();
		}
		builder.endArray().endObject();
	}
}
