/*
 * Hibernate property getter for a data source password. For a CompDbcp owner it returns
 * getFdPasswordOri(), and for any other owner it returns null. Inserts take the same path, and the
 * property has no Java field or method behind it.
 */
package com.selnotix.kmss.component.dbop.accessor;

import com.selnotix.kmss.component.dbop.model.CompDbcp;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.property.access.spi.Getter;

/**
 * 数据源密码属性的读取（保存的是加密后的密码）
 */
public class PasswordGetter implements Getter {

	private static final long serialVersionUID = 1L;

	@Override
	public Object get(Object owner) {
		if (owner instanceof CompDbcp) {
			// Reads fdPasswordOri rather than fdPassword; per the class comment, this is the
			// encrypted value that gets saved.
			return ((CompDbcp) owner).getFdPasswordOri();
		}
		return null;
	}

	@Override
	public Object getForInsert(Object owner, Map mergeMap, SharedSessionContractImplementor session) {
		// Inserts read the same value as other reads; mergeMap and session are not used.
		return get(owner);
	}

	@Override
	public Class getReturnType() {
		return String.class;
	}

	@Override
	public Member getMember() {
		// No field or method backs this getter, so the member and method lookups all return null.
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
