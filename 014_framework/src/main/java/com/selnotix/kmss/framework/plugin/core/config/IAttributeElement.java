/*
 * Read access to an element's name and its string attributes, looked up by attribute name.
 */
package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 属性元素
 */
public interface IAttributeElement {

	public String getName();

	public String getAttribute(String attribute);

	public String[] getAttributeNames();

}
