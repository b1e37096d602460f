/*
 * Writes a translated property for Hibernate into the model's dynamic map, under the property name
 * given to the constructor; it is the counterpart of SysLangPropCommonGetter.
 */
package com.selnotix.kmss.sys.language.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.lang.reflect.Method;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.property.access.spi.Setter;

/**
 * 多语言属性的Hibernate赋值器：把值放入模型的动态属性（dynamicMap），键为属性名（如fdNameUS）
 */
public class SysLangPropCommonSetter implements Setter {

	private static final long serialVersionUID = 6190331541364519728L;

	private final String propertyName;

	public SysLangPropCommonSetter(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public void set(Object target, Object value,
			SessionFactoryImplementor factory) {
		// A null removes the key instead of storing null. Any other value is stored as its
		// toString, so a number 5 is kept as "5".
		if (value == null) {
			((IBaseModel) target).getDynamicMap().remove(propertyName);
		} else {
			((IBaseModel) target).getDynamicMap().put(propertyName,
					value.toString());
		}
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public Method getMethod() {
		return null;
	}

}
