/*
 * Reads the named property of a bean as a category object and returns that object's fdHierarchyId
 * as a string. Null is returned when either lookup yields null or throws, and the exceptions are
 * printed rather than rethrown.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

import org.apache.commons.beanutils.PropertyUtils;

public class CategoryPathPropertyGetter implements PropertyGetterStrategy{

	public Object getter(Object bean, String name) {
		Object categoryObj = null;
		Object path = null;
		try{
			categoryObj = PropertyUtils.getProperty(bean, name);
		}catch(Exception e1){
			e1.printStackTrace();
		}
		if(categoryObj != null){
			try{
				path = PropertyUtils.getProperty(categoryObj, "fdHierarchyId");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return path!=null?path.toString():null;
	}
}
