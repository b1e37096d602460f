/*
 * Casts the bean to a Lucene Document and returns the first stored value of the named field. Null
 * is returned when the field is absent or the bean is not a Document.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

import org.apache.lucene.document.Document;

public class DocumentPropertyGetterStrategyImpl implements
		PropertyGetterStrategy {

	public Object getter(Object bean, String name) {
		try {
			Document document = (Document) bean;
			return document.get(name);
		} catch (Exception e) {
			return null;
		}
	}
}
