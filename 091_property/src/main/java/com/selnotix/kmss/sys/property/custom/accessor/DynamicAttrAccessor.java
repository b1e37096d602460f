/*
 * Connects custom extension fields to Hibernate's property access SPI. One class acts as both the
 * strategy and the per-property access, so getPropertyAccessStrategy returns the instance itself.
 * buildPropertyAccess returns a new accessor whose getter and setter are bound to one container
 * class and property name.
 */
package com.selnotix.kmss.sys.property.custom.accessor;

import org.hibernate.property.access.spi.Getter;
import org.hibernate.property.access.spi.PropertyAccess;
import org.hibernate.property.access.spi.PropertyAccessStrategy;
import org.hibernate.property.access.spi.Setter;

/**
 * 自定义扩展字段访问器
 * 
 */
public class DynamicAttrAccessor implements PropertyAccess,
		PropertyAccessStrategy {

	private DynamicAttrGetter getter;

	private DynamicAttrSetter setter;

	/**
	 * Leaves getter and setter null, so getGetter and getSetter return null on an instance built
	 * this way.
	 */
	public DynamicAttrAccessor() {

	}

	public DynamicAttrAccessor(Class<?> containerJavaType, String propertyName) {
		this.getter = new DynamicAttrGetter(containerJavaType, propertyName);
		this.setter = new DynamicAttrSetter(containerJavaType, propertyName);
	}

	public PropertyAccessStrategy getPropertyAccessStrategy() {
		return this;
	}

	public Getter getGetter() {
		return getter;
	}

	public Setter getSetter() {
		return setter;
	}

	/**
	 * Each call returns a separate accessor, so getters and setters are never shared between
	 * properties.
	 */
	public PropertyAccess buildPropertyAccess(Class containerJavaType,
			String propertyName) {
		return new DynamicAttrAccessor(containerJavaType, propertyName);
	}

}
