/*
 * A Hibernate getter that reads a mapped property by name from a BaseModel's dynamic map, not from
 * a Java field or method. For that reason getMember, getMethodName and getMethod all return null,
 * and getForInsert simply delegates to get.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import com.selnotix.kmss.common.model.BaseModel;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.property.access.spi.Getter;

/**
 * Reads a dynamic property from the model's dynamic map, the counterpart of DynamicPropSetter.
 */
public class DynamicPropGetter implements Getter {

	String propertyName = null;

	public DynamicPropGetter(String propertyName) {
		this.propertyName = propertyName;
	}

	public Object get(Object owner) {
		// Any owner that is not a BaseModel yields null.
		if (owner instanceof BaseModel) {
			return ((BaseModel) owner).getDynamicMap().get(propertyName);
		}
		return null;
	}

	public Object getForInsert(Object owner, Map mergeMap,
			SharedSessionContractImplementor session) {
		return get(owner);
	}

	public Class getReturnType() {
		// Declares String no matter what type of value is stored in the map.
		return String.class;
	}

	public Member getMember() {
		return null;
	}

	public String getMethodName() {
		return null;
	}

	public Method getMethod() {
		return null;
	}
}
