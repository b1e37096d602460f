/*
 * Supplies Spring-managed current sessions whose lookup key is the restartable session-factory
 * proxy rather than the factory passed to the constructor.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Field;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.orm.hibernate5.SpringSessionContext;
import org.springframework.util.ReflectionUtils;

public class KmssSpringSessionContext extends SpringSessionContext {
	
	private KmssSessionFactoryProxy  kmssSessionFactoryProxy;


	public KmssSpringSessionContext(SessionFactoryImplementor sessionFactory
		) {
		super(sessionFactory);
	}

	@Override
	public Session currentSession() throws HibernateException {
		
		if(null==kmssSessionFactoryProxy) {
			// On first use, fetches the "sessionFactory" bean and casts it to the proxy, which
			// fails if the bean is another type. It then writes the bean by reflection into the
			// superclass's private sessionFactory field, which findField locates by walking up
			// from this class. Later calls skip this step.
			this.kmssSessionFactoryProxy = (KmssSessionFactoryProxy) SpringBeanUtil.getApplicationContext().getBean("sessionFactory");
			Field field = ReflectionUtils.findField(getClass(), "sessionFactory");
			field.setAccessible(true);
			ReflectionUtils.setField(field, this, this.kmssSessionFactoryProxy);
		}
		return super.currentSession();
	}
	

}
