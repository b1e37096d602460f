package com.selnotix.elasticsearch.rest.source;

import java.util.List;

/**
 * The source fields a search returns.
 */
public class FetchSource {

	private List<String> includes;

	public List<String> getIncludes() {
		return includes;
	}

	public void setIncludes(List<String> includes) {
		this.includes = includes;
	}
}
