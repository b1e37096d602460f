/*
 * Reads a translated property for Hibernate from the model's dynamic map instead of a Java field,
 * using the property name given to the constructor as the key; the owner must be an IBaseModel.
 */
package com.selnotix.kmss.sys.language.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.property.access.spi.Getter;

/**
 * 多语言属性的Hibernate取值器：值保存在模型的动态属性（dynamicMap）中，键为属性名（如fdNameUS）
 */
public class SysLangPropCommonGetter implements Getter {

	private static final long serialVersionUID = -2236915392452315281L;

	private final String propertyName;

	public SysLangPropCommonGetter(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public Object get(Object owner) {
		return ((IBaseModel) owner).getDynamicMap().get(propertyName);
	}

	@Override
	public Object getForInsert(Object owner, Map mergeMap,
			SharedSessionContractImplementor session) {
		// An insert reads the same value as a normal read; the merge map and the session are not
		// used.
		return get(owner);
	}

	@Override
	public Class getReturnType() {
		return String.class;
	}

	@Override
	public Member getMember() {
		// No reflective member or method backs the value, so this method and the two below return
		// null.
		return null;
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
