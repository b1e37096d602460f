/*
 * Plain holder for a document's boost value, kept as a string.
 */
package com.selnotix.kmss.sys.ftsearch.config;

/**
 * 全文检索文档属性
 */
public class LksDocumentProperty {
	private String boost;

	public void setBoost(String boost) {
		this.boost = boost;
	}

	public String getBoost() {
		return boost;
	}
}
