/*
 * Hibernate setter that writes a loaded value into a BaseModel's dynamic map under the bound
 * property name, not into a bean field. A null model is skipped, and a model that is not a
 * BaseModel is left unchanged.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import com.selnotix.kmss.common.model.BaseModel;

import java.lang.reflect.Method;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.property.access.spi.Setter;

public class DynamicPropSetter implements Setter
{
	String propertyName = null;
	
	public DynamicPropSetter(String propertyName) {
		this.propertyName = propertyName;
	}

	public Method getMethod() {
		return null;
	}


	public String getMethodName() {
		return null;
	}


	public void set(Object model, Object value,
			SessionFactoryImplementor sessionFactory) throws HibernateException {
		if(model == null)
			return;
		
		if(model instanceof BaseModel){
			BaseModel baseModel = (BaseModel)model;
			String argValue = null; 
			// Values are stored as their toString form, and null stays null: an Integer 5 is
			// stored as "5".
			if(value != null)
				argValue = value.toString();
			
			baseModel.getDynamicMap().put(propertyName, argValue);
		}
	}
}
