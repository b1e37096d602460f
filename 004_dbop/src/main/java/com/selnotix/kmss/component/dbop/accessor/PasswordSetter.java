/*
 * Writes the value Hibernate supplies for the password property into a CompDbcp model as a string.
 */
package com.selnotix.kmss.component.dbop.accessor;

import com.selnotix.kmss.component.dbop.model.CompDbcp;

import java.lang.reflect.Method;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.property.access.spi.Setter;

/**
 * 数据源密码属性的写入
 */

public class PasswordSetter implements Setter{

	private static final long serialVersionUID = 1L;

	@Override
	public Method getMethod(){
		return null;
	}

	@Override
	public String getMethodName(){
		return null;
	}

	@Override
	public void set( Object model,  Object value,  SessionFactoryImplementor sessionFactory) throws HibernateException{
		// A null model, or any model that is not a CompDbcp, is skipped without error. A null
		// value stores null, and any other value stores its toString().
		if(model == null){
			return;
		}else if(model instanceof CompDbcp){
			CompDbcp _model = (CompDbcp)model;
			_model.setFdPassword(value == null?null:value.toString());
		}
	}

}
