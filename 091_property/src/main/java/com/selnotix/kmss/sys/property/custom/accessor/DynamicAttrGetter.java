/*
 * Reads one extra attribute for Hibernate out of the owning model's custom property map, using the
 * property name given at construction as the key. The reflected getCustomPropList method is looked
 * up once. It only serves as the reported member and method name; the value itself is fetched
 * through BaseModel.getCustomPropList().
 */
package com.selnotix.kmss.sys.property.custom.accessor;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.CustomPropList;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.property.access.spi.Getter;
import org.springframework.util.ReflectionUtils;

/**
 * 自定义扩展字段的读取: 值取自模型的自定义属性表(customPropList), 键为属性名
 */
public class DynamicAttrGetter implements Getter {

	private static final long serialVersionUID = 1L;

	String propertyName = null;

	Class<?> type;

	Method method;

	public DynamicAttrGetter(Class<?> containerJavaType, String propertyName) {
		this.type = containerJavaType;
		this.propertyName = propertyName;
		// findMethod returns null when the container type has no such no-argument method, and
		// getMethodName then falls back to the property name.
		this.method = ReflectionUtils.findMethod(type, "getCustomPropList");
	}

	@Override
	public Object get(Object owner) {
		if (owner instanceof BaseModel) {
			CustomPropList list = ((BaseModel) owner).getCustomPropList();
			// Yields null when the model has no custom list or the key is absent; owners that are
			// not a BaseModel also give null.
			return list == null ? null : list.getCustomPropMap().get(propertyName);
		}
		return null;
	}

	@Override
	public Object getForInsert(Object owner, Map mergeMap,
			SharedSessionContractImplementor session) {
		return get(owner);
	}

	@Override
	public Class getReturnType() {
		// Object, because values in the custom map carry no fixed type.
		return Object.class;
	}

	@Override
	public Member getMember() {
		return method;
	}

	@Override
	public String getMethodName() {
		if (method != null) {
			return method.getName();
		}
		return propertyName;
	}

	@Override
	public Method getMethod() {
		return method;
	}
}
