/*
 * Supplies option lists that subclasses build in acquireResult. At tag end the list goes to the
 * nearest enclosing IDataSource tag through setOptions. When requestKey is set, it goes into a
 * request attribute under that key instead. Lists are memoised per request in a HashMap stored
 * under the "dataSourceCache" attribute and keyed by getSourceKey. The base key is null, which
 * turns caching off unless a subclass supplies one.
 */
package com.selnotix.kmss.web.taglib.xform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public abstract class AbstractDataSourceTag extends AbstractDataBoundFormElementTag {

	private final static String SOURCE_CACHE_KEY = "dataSourceCache";

	private boolean hasCache = true;

	protected String requestKey = null;

	public int doEndTag() throws JspException {
		if (requestKey == null) {
			// With no requestKey an IDataSource ancestor is required; without one the tag fails
			// here with a JspException.
			Tag parent = findAncestorWithClass(this, IDataSource.class);
			if (parent == null) {
				throw new JspException("Can't find Tag with options");
			}
			IDataSource sourceParent = (IDataSource) parent;

			sourceParent.setOptions(acquireSources());
		} else {
			pageContext.getRequest().setAttribute(requestKey, acquireSources());
		}

		release();
		return EVAL_PAGE;
	}

	private List<DataSourceType> acquireSources() throws JspException {
		String key = getSourceKey();
		if (hasCache && key != null) {
			Map<String, List<DataSourceType>> cache = getCacheMap();
			List<DataSourceType> sourceList = cache.get(key);
			if (sourceList == null) {
				sourceList = acquireResult();
				// A null result is stored too, but cache.get then returns null again, so it is
				// rebuilt on the next lookup.
				cache.put(key, sourceList);
			}
			return sourceList;
		}
		return acquireResult();
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<DataSourceType>> getCacheMap() {
		Map<String, List<DataSourceType>> cache = (Map<String, List<DataSourceType>>) pageContext
				.getRequest().getAttribute(SOURCE_CACHE_KEY);
		if (cache == null) {
			cache = new HashMap<String, List<DataSourceType>>();
			pageContext.getRequest().setAttribute(SOURCE_CACHE_KEY, cache);
		}
		return cache;
	}

	protected String getSourceKey() {
		return null;
	}

	protected String getSafeKey(String obj) {
		if (obj == null) {
			return "";
		}
		return obj;
	}

	protected abstract List<DataSourceType> acquireResult() throws JspException;

	public void setHasCache(boolean hasCache) {
		this.hasCache = hasCache;
	}

	public void setRequestKey(String key) {
		this.requestKey = key;
	}

	public void release (){
		super.release();
		this.hasCache = false;
		this.requestKey = null;
	}

}
