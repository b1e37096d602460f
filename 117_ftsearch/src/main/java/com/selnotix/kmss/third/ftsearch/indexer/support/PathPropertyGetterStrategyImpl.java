/*
 * Expands a delimited path property into its cumulative prefixes and returns them as a String
 * array. Any failure gives null, including a null value or an unset delimiter.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class PathPropertyGetterStrategyImpl implements PropertyGetterStrategy {

	private String delimiter;
	
	public Object getter(Object bean, String name) {
		List<String> paths = new ArrayList<String>();
		try {
			String value = (String) PropertyUtils.getProperty(bean, name);
			// The first character is dropped before splitting, so the value is expected to begin
			// with the delimiter. Note that split treats the delimiter as a regular expression.
			String[] temp = value.substring(1).split(delimiter);
			for (int i = 0; i < temp.length; i++) {
				if (i == 0)
					paths.add(delimiter+temp[i]);
				else {
					// Each prefix builds on the previous one. With "/a/b/c" and "/", the parts a,
					// b and c give "/a", then "/a/b", then "/a/b/c".
					String t = paths.get(i - 1).substring(paths.get(i - 1).indexOf(delimiter));
					paths.add(t + delimiter + temp[i]);
				}
			}
			return paths.toArray(new String[0]);
		} catch (Exception e) {
			return null;
		}
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
}
