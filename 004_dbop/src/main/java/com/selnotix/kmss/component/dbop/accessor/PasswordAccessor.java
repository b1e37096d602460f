/*
 * Hibernate property-access strategy for a data source password. The same object acts as both the
 * strategy and the access, and hands out a PasswordGetter and a PasswordSetter.
 * buildPropertyAccess ignores the class and property name and returns a new instance each time.
 */
package com.selnotix.kmss.component.dbop.accessor;

import org.hibernate.property.access.spi.Getter;
import org.hibernate.property.access.spi.PropertyAccess;
import org.hibernate.property.access.spi.PropertyAccessStrategy;
import org.hibernate.property.access.spi.Setter;

/**
 * 数据源密码属性的访问策略
 */
public class PasswordAccessor implements PropertyAccess, PropertyAccessStrategy {

	private PasswordGetter getter = new PasswordGetter();

	private PasswordSetter setter = new PasswordSetter();

	@Override
	public PropertyAccessStrategy getPropertyAccessStrategy(){
		return this;
	}

	@Override
	public Getter getGetter(){
		return getter;
	}

	@Override
	public Setter getSetter(){
		return setter;
	}

	@Override
	public PropertyAccess buildPropertyAccess( Class containerJavaType, String propertyName){
		return new PasswordAccessor();
	}

}
