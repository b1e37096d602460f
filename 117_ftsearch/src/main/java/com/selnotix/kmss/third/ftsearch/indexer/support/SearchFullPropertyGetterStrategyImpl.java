/*
 * Combines the bean's docSubject and docContent into one full-text value, ignoring the name passed
 * in. Lookup or cast failures give null.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

import org.apache.commons.beanutils.PropertyUtils;

public class SearchFullPropertyGetterStrategyImpl implements PropertyGetterStrategy {

	public SearchFullPropertyGetterStrategyImpl() {
	}

	public Object getter(Object bean, String name) {
		try {
			String content = (String) PropertyUtils.getProperty(bean, "docContent");
			String subject = (String) PropertyUtils.getProperty(bean, "docSubject");
			// The subject comes first, followed by a space and the content. A null part is
			// rendered as "null", so subject "Plan" with null content gives "Plan null".
			return new StringBuilder(String.valueOf(subject)).append(" ").append(content).toString();
		} catch (Exception e) {
			return null;
		}
	}

}
