/*
 * Runs native SQL through the current Hibernate session of the injected SessionFactory. Row
 * results are turned into maps keyed by column alias.
 */
package com.selnotix.kmss.third.ftsearch.resource.support.db.loader.support;

import com.selnotix.kmss.third.ftsearch.resource.support.db.loader.Loader;

import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.Transformers;

public class LoaderTableHibernateImpl implements Loader {

    private SessionFactory sf;

    @Override
    public Map<String, Object> loadForObject(String res) {
        // getCurrentSession needs a session bound to the current context, such as an open
        // transaction, and sf must be set before any call.
        Session s = sf.getCurrentSession();
        Query q = s.createSQLQuery(res)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        // uniqueResult returns null when no row matches and throws when the query returns more
        // than one row.
        return (Map<String, Object>) q.uniqueResult();
    }

    @Override
    public List<Map<String, Object>> loadForList(String res) {
        Session s = sf.getCurrentSession();
        Query q = s.createSQLQuery(res)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        return q.list();
    }
    
    @Override
    public Long getMaxId(String res) {
        Session s = sf.getCurrentSession();
        Query q = s.createSQLQuery(res);
        Object obj = q.uniqueResult();
        // Any numeric column type is accepted; for example, a BigInteger 42 becomes 42L, while no
        // row or a SQL null gives null.
        return obj==null?null:((Number)obj).longValue();
    }

    public SessionFactory getSf() {
        return sf;
    }

    public void setSf(SessionFactory sf) {
        this.sf = sf;
    }



}
