/*
 * Builds options from an object whose class name is given as a tag attribute. setClassName creates
 * it with a no-argument constructor and hands it the current request when it implements
 * ICustomizeDataSourceWithRequest. acquireResult then turns its option map into value/name pairs,
 * and the source key is derived from the implementing class name alone.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * 自定义数据获取
 */
public class CustomizeDataSourceTag extends AbstractDataSourceTag {

	protected ICustomizeDataSource bean = null;

	@SuppressWarnings("unchecked")
	@Override
	protected List<DataSourceType> acquireResult() throws JspException {
		// With no bean, because the class name was blank or the class implements neither
		// interface, the result is null rather than an empty list.
		if (bean == null) {
			return null;
		}
		List<DataSourceType> result = new ArrayList<DataSourceType>();

		String defaultValue = bean.getDefaultValue();
		String value = null;
		Map<String, String> options = bean.getOptions();
		Iterator<Map.Entry<String, String>> it = options.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			value = entry.getValue();
			DataSourceType dsType = new DataSourceType();
			dsType.setName(value);
			dsType.setValue(entry.getKey());
			// The default flag compares the map value, which is the display text, against
			// getDefaultValue, not the key; options come out in the map's iteration order.
			dsType.setIsDefault(value.equals(defaultValue));
			result.add(dsType);
		}

		return result;
	}


	/**
	 * @param className 类名
	 */
	public void setClassName(String className) {
		if (StringUtil.isNull(className)) {
			return;
		}
		Object sourceBean = null;
		try {
			// Any failure to load or instantiate the class is raised with its cause.
			sourceBean = ClassUtils.forName(className).newInstance();
		} catch (Exception ex) {
			throw new IllegalArgumentException("Cannot load or instantiate class: "
					+ className, ex);
		}
		// The request-aware check comes first because that interface extends ICustomizeDataSource,
		// and an object implementing neither leaves bean unchanged. pageContext is already set
		// here because JSP containers call setPageContext before the attribute setters.
		if (sourceBean instanceof ICustomizeDataSourceWithRequest) {
			ICustomizeDataSourceWithRequest beanToUse = (ICustomizeDataSourceWithRequest) sourceBean;
			beanToUse.setRequest(pageContext.getRequest());
			this.bean = beanToUse;
		} else if (sourceBean instanceof ICustomizeDataSource) {
			this.bean = (ICustomizeDataSource) sourceBean;
		}
	}

	@Override
	protected String getSourceKey() {
		return new StringBuilder("customize:").append(bean.getClass().getName())
				.toString();
	}

	@Override
	public void release() {
		super.release();
		bean = null;
	}
}
