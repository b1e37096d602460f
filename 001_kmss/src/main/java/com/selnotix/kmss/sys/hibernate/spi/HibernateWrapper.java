/*
 * Static helpers over Hibernate and Spring: session access from a DAO support object, flush-mode
 * changes on the current session, thin query shortcuts for HibernateTemplate and JdbcTemplate, and
 * lookups in the built mapping metadata. Every mapping lookup reads the package-level metadata
 * field, so that field has to be assigned before any of them is called.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.lang.Nullable;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class HibernateWrapper {
    /**
     * Shared, static built metadata. While it is null, getMetadata and getMapping return null and
     * the other mapping lookups below throw NullPointerException.
     */
    static MetadataImplementor metadata;
    private static final Logger logger = LoggerFactory.getLogger(HibernateWrapper.class);

    public static MetadataImplementor getMetadata() {
        return metadata;
    }
    /**
     * getCurrentSession needs a session already bound to the current context, for example by a
     * Spring transaction. openSession below returns a new session that the caller must close.
     */
    public static Session getSession(HibernateDaoSupport hibernateSupport) {
        return hibernateSupport.getSessionFactory().getCurrentSession();
    }

    public static Session openSession(HibernateDaoSupport hibernateSupport) {
        return hibernateSupport.getSessionFactory().openSession();
    }
    public static void closeConnectionProvider(ConnectionProvider connectionProvider) {
        try {
            if (connectionProvider != null) {
                // Takes one connection from the provider and hands it straight back. A null
                // provider is skipped, and a SQLException is logged rather than thrown.
                connectionProvider.closeConnection(connectionProvider.getConnection());
            }
        } catch (SQLException e) {
            logger.error("数据库关闭错误!", e);
        }
    }

    /**
     * Switches the current session to MANUAL, so nothing is flushed until flush() is called
     * explicitly.
     */
    public static void setFlushMode(HibernateTemplate hibernateTemplate){
        hibernateTemplate.getSessionFactory().getCurrentSession()
                .setHibernateFlushMode(FlushMode.MANUAL);
    }

    public static void setFlushMode(HibernateTemplate hibernateTemplate, FlushMode flushMode){
        hibernateTemplate.getSessionFactory().getCurrentSession()
                .setHibernateFlushMode(flushMode);
    }

    /**
     * The cast is unchecked: T is whatever the caller expects, and a mismatch only fails where an
     * element is used.
     */
    public static <T>List<T> find(HibernateTemplate hibernateTemplate,String hql, @Nullable Object... values) throws DataAccessException {
        return (List<T>) hibernateTemplate.find(hql, values);
    }
    public static Integer queryForInt(JdbcTemplate jdbcTemplate, String sql) {
        return jdbcTemplate.queryForObject(sql,Integer.class);
    }
    public static Iterator getClassMappings(){
        return metadata.getEntityBindings().iterator();
    }
    /**
     * Linear scan comparing exact entity names; returns the first match, or null when none
     * matches.
     */
    public static PersistentClass getClassMapping(String entityName){
        Iterator<PersistentClass> classMappings = metadata.getEntityBindings().iterator();
        while (classMappings.hasNext()){
            PersistentClass persistent=classMappings.next();
            if(persistent.getEntityName().equals(entityName)) {
                return persistent;
            }
        }
        return null;
    }
    public static Collection getCollectionMapping(String role){
        return metadata.getCollectionBinding(role);
    }
    public static Iterator getTableMappings(){
        return metadata.collectTableMappings().iterator();
    }
    public static Mapping getMapping(){
        return getMetadata();
    }
    /**
     * A SQL NULL result becomes 0, whereas the single-argument overload above returns the Integer
     * unchanged, null included.
     */
    public static Integer queryForInt(JdbcTemplate jdbcTemplate,String sql, Object... args){
        Number number = (Number) jdbcTemplate.queryForObject(sql,args,Integer.class);
        return number != null ? number.intValue() : 0;
    }

    /**
     * Same null-to-0 rule as queryForInt, widened to long.
     */
    public static long queryForLong(JdbcTemplate jdbcTemplate,String sql){
        Number number = (Number) jdbcTemplate.queryForObject(sql, Long.class);
        return number != null ? number.longValue() : 0;
    }
}
