/*
 * Builds a search body from must, filter and must_not clauses, a sort and paging through
 * SearchSourceBuilders, parses the JSON back with fastjson and checks each part of the
 * Elasticsearch query.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class SearchSourceBuildersTest {

	@Test
	public void clausesAndPagingMakeTheSearchBody() {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		builders.must(ElasticQueryBuilders.matchPhrase("fdSubject", "daily job"));
		builders.filter(ElasticQueryBuilders.term("fdSuccess", 1));
		builders.filter(ElasticQueryBuilders.rangeGte("fdStartTime", 100L));
		builders.mustNot(ElasticQueryBuilders.exists("fdDesc"));
		builders.sort("fdStartTime", SearchSourceBuilders.SortOrder.DESC);
		// The assertion below expects "from" to be 40, which matches reading 3 as a one-based page
		// number: (3 − 1) × 20 = 40.
		builders.from(3).size(20);

		JSONObject body = JSONObject.parseObject(builders.build());
		assertEquals(40, body.getIntValue("from"));
		assertEquals(20, body.getIntValue("size"));
		JSONObject bool = body.getJSONObject("query").getJSONObject("bool");
		assertEquals("daily job", bool.getJSONArray("must").getJSONObject(0)
				.getJSONObject("match_phrase").getString("fdSubject"));
		assertEquals(1, bool.getJSONArray("filter").getJSONObject(0)
				.getJSONObject("term").getIntValue("fdSuccess"));
		// Filters keep the order they were added in, so the term clause is at index 0 and the
		// range clause at index 1.
		JSONObject range = bool.getJSONArray("filter").getJSONObject(1)
				.getJSONObject("range").getJSONObject("fdStartTime");
		assertEquals(100L, range.getLongValue("gte"));
		// A range built with rangeGte carries only its lower bound, and no "lte" key is written.
		assertEquals(false, range.containsKey("lte"));
		assertEquals("fdDesc", bool.getJSONArray("must_not").getJSONObject(0)
				.getJSONObject("exists").getString("field"));
		assertEquals("desc", body.getJSONArray("sort").getJSONObject(0)
				.getJSONObject("fdStartTime").getString("order"));
	}
}
