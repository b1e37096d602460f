/*
 * Reads a collection property of a bean and returns the fdId values of its elements, separated by
 * spaces, for full-text indexing. A property that is not a collection, or any failure, is logged
 * at debug level and yields null.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;

import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * 针对集合属性的全文检索获取
 */
public class ListModelFullTextPropertyGetter implements
		PropertyGetterStrategy {

	private static Log log = LogFactory
			.getLog(ListModelFullTextPropertyGetter.class);

	public Object getter(Object bean, String name) {
		try {
			Object ovalue = PropertyUtils.getProperty(bean, name);
			// A null property makes getClass throw. The catch block then logs at debug level and
			// the method returns null.
			if (Collection.class.isAssignableFrom(ovalue.getClass())) {
				String[] values = StringUtils.joinProperty(
						(Collection) ovalue, "fdId", " ");
				// Spring's arrayToDelimitedString joins the array from joinProperty with single
				// spaces, so {"a1","b2"} gives "a1 b2".
				String value = org.springframework.util.StringUtils.arrayToDelimitedString(values,
						" ");
				return value;
			} else {
				log.debug("集合属性获取器不支持此属性：" + name + ";对象："
						+ bean.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.debug("集合属性获取器不支持此属性：" + name + ";对象："
					+ bean.toString() + " 错误：" + ex.getMessage());
		}
		return null;
	}
}
