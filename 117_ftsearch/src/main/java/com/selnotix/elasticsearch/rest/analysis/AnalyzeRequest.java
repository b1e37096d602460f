/*
 * Holds an optional analyzer name and a text, and turns them into the JSON body map for an analyze
 * call.
 */
package com.selnotix.elasticsearch.rest.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text to split into terms with a named analyzer.
 */
public class AnalyzeRequest {

	private String analyzer;

	private String text;

	public void setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Without an analyzer the key is left out, so the server's default analyzer applies; a
		// null text is sent as an empty string.
		if (analyzer != null) {
			m.put("analyzer", analyzer);
		}
		m.put("text", text == null ? "" : text);
		return m;
	}
}
