/*
 * Serves Hibernate as both the property access strategy and the property access it builds:
 * buildPropertyAccess makes a new instance for each property name, and that instance hands out the
 * named-property getter and setter created in its constructor.
 */
package com.selnotix.kmss.sys.language.interfaces;

import org.hibernate.property.access.spi.Getter;
import org.hibernate.property.access.spi.PropertyAccess;
import org.hibernate.property.access.spi.PropertyAccessStrategy;
import org.hibernate.property.access.spi.Setter;

public class SysLangPropCommonAccessor implements PropertyAccess, PropertyAccessStrategy{
    
    private SysLangPropCommonGetter getter;
    private SysLangPropCommonSetter setter;
    
    /**
     * An instance made this way has null getter and setter, so it is only useful as the strategy
     * that builds working instances.
     */
    public SysLangPropCommonAccessor() {
    }
    
    public SysLangPropCommonAccessor(String propertyName) {
        getter = new SysLangPropCommonGetter(propertyName);
        setter = new SysLangPropCommonSetter(propertyName);
    }

    @Override
    public PropertyAccessStrategy getPropertyAccessStrategy() {
        return this;
    }

    @Override
    public Getter getGetter() {
        return getter;
    }

    @Override
    public Setter getSetter() {
        return setter;
    }

    @Override
    public PropertyAccess buildPropertyAccess(Class containerJavaType,
            String propertyName) {
       return new SysLangPropCommonAccessor(propertyName);
    }

}
