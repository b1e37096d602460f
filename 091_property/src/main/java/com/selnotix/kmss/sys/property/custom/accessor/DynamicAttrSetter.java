/*
 * Hibernate setter for a custom extension field. Instead of writing a Java property, set stores
 * the value in the model's custom property map under the property name. The constructor looks up a
 * customPropList field and a setCustomPropList(CustomPropList) method on the container class by
 * reflection. The method found this way feeds getMethod and getMethodName.
 */
package com.selnotix.kmss.sys.property.custom.accessor;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.CustomPropList;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.property.access.spi.Setter;
import org.springframework.util.ReflectionUtils;

public class DynamicAttrSetter implements Setter {

	private static final long serialVersionUID = 1L;

	String propertyName = null;

	Class<?> type;

	Method method;

	Field field;

	public DynamicAttrSetter(Class<?> containerJavaType, String propertyName) {
		this.type = containerJavaType;
		this.propertyName = propertyName;
		// ReflectionUtils.findField and findMethod return null when neither the class nor its
		// superclasses have a match, so field and method may be null.
		this.field = ReflectionUtils.findField(type, "customPropList");
		this.method = ReflectionUtils.findMethod(type, "setCustomPropList",
				new Class[] { CustomPropList.class });
	}

	public Method getMethod() {
		return method;
	}

	public String getMethodName() {
		// Falls back to the property name when no setCustomPropList method was found.
		if (method != null) {
			return method.getName();
		}
		return propertyName;
	}

	@Override
	public void set(Object model, Object value,
			SessionFactoryImplementor session) throws HibernateException {
		if (model == null) {
			return;
		}
		// Models that are not a BaseModel are skipped silently. For a BaseModel, the value
		// replaces any earlier map entry for propertyName.
		if (model instanceof BaseModel) {
			BaseModel _model = (BaseModel) model;
			_model.getCustomPropList().getCustomPropMap().put(propertyName,
					value);
		}
	}
}
