/*
 * Wraps a caller-built value under the bool key, giving {"bool": value}, and passes a null name to
 * QueryBuilder.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import com.alibaba.fastjson.JSONObject;

public class BoolQueryBuilder extends QueryBuilder {

	public BoolQueryBuilder(Object value) {
		super(null, value);
	}

	@Override
	public String getQueryName() {
		return "bool";
	}
	@Override
	public JSONObject getJson() {
		JSONObject r = new JSONObject();
		r.put(getQueryName(), getValue());
		return r;
	}
}
