/*
 * Adds a bulk saveOrUpdate to Spring's HibernateTemplate and runs it inside one native-session
 * callback.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.Collection;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class HibernateTemplateWrapper extends HibernateTemplate {

    public HibernateTemplateWrapper(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
    /**
     * Saves or updates each element in iteration order within a single session. An empty
     * collection does nothing, and the callback returns null because no result is needed.
     */
    public void saveOrUpdateAll(final Collection<?> entities) throws DataAccessException {
        super.<Object>executeWithNativeSession(new HibernateCallback<Object>() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException {
                // This check runs before any save. A session the template will not write through,
                // such as one in manual flush mode, therefore fails without touching any entity.
                checkWriteOperationAllowed(session);
                for (Object entity : entities) {
                    session.saveOrUpdate(entity);
                }
                return null;
            }
        });
    }
}
