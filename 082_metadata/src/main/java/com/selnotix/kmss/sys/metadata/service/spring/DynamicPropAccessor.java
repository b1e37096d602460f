/*
 * Hibernate property access strategy: buildPropertyAccess returns a new accessor bound to one
 * property name, pairing a DynamicPropGetter and a DynamicPropSetter for that name. An instance
 * made with the no-argument constructor keeps a null getter and setter.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import org.hibernate.property.access.spi.Getter;
import org.hibernate.property.access.spi.PropertyAccess;
import org.hibernate.property.access.spi.PropertyAccessStrategy;
import org.hibernate.property.access.spi.Setter;

public class DynamicPropAccessor implements PropertyAccess, PropertyAccessStrategy
{
	private DynamicPropGetter getter;
	private DynamicPropSetter setter;

	public DynamicPropAccessor() {
		super();
	}
	
	public DynamicPropAccessor(String propertyName){
		getter = new DynamicPropGetter(propertyName);
		setter = new DynamicPropSetter(propertyName);
	}


	public PropertyAccessStrategy getPropertyAccessStrategy() {
		return null;
	}


	public Getter getGetter() {
		return getter;
	}


	public Setter getSetter() {
		return setter;
	}


	public PropertyAccess buildPropertyAccess(Class containerJavaType,
			String propertyName) {
		return new DynamicPropAccessor(propertyName);
	}

}
