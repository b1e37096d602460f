/*
 * Extends Hibernate's HQL query translator to keep an extra HQL string supplied by the caller,
 * apart from the query text the parent translates. The list method and both compile methods wrap
 * the parent call. On any exception they log that string together with the parent's query string
 * and SQL string, then rethrow the same exception, so callers see the same failure as without the
 * wrapper.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.QueryException;
import org.hibernate.engine.query.spi.EntityGraphQueryHint;
import org.hibernate.engine.spi.QueryParameters;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.hql.internal.ast.QueryTranslatorImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询翻译或执行出错时记录原始HQL、查询语句与SQL
 */
public class KmssQueryTranslatorImpl extends QueryTranslatorImpl {

    private static final Logger log = LoggerFactory.getLogger(KmssQueryTranslatorImpl.class);

    /**
     * Never passed to the parent, so it affects only log output and not translation.
     */
    private String originalHQL;

    /**
     * Variant that takes an entity graph hint; the remaining arguments go to the parent unchanged.
     */
    public KmssQueryTranslatorImpl(String originalHQL, String queryIdentifier, String query,
            Map enabledFilters, SessionFactoryImplementor factory,
            EntityGraphQueryHint entityGraphQueryHint) {
        super(queryIdentifier, query, enabledFilters, factory, entityGraphQueryHint);
        this.originalHQL = originalHQL;
    }

    /**
     * Variant without an entity graph hint; it otherwise matches the other constructor.
     */
    public KmssQueryTranslatorImpl(String originalHQL, String queryIdentifier, String queryString,
            Map filters, SessionFactoryImplementor factory) {
        super(queryIdentifier, queryString, filters, factory);
        this.originalHQL = originalHQL;
    }

    @Override
    public java.util.List list(SharedSessionContractImplementor session, QueryParameters queryParameters) throws HibernateException {
        List list = null;
        try {
            // Execution failures are caught here as well as compile failures, so errors raised
            // while running the SQL are logged too.
            list = super.list(session, queryParameters);
        } catch (Exception e) {
            log.error("OriginalHQLString:[{}] \n\r ,QueryString:[{}],\n\r SQLString:[{}]",
                    originalHQL, super.getQueryString(), super.getSQLString());
            // The try block throws only unchecked exceptions, so Java's precise rethrow lets this
            // method rethrow a caught Exception without declaring it.
            throw e;
        }
        return list;
    }

    @Override
    public void compile(Map replacements, boolean shallow) throws QueryException, MappingException {
        try {
            // Compile failures for a normal query are logged with the current query string and SQL
            // string, then rethrown.
            super.compile(replacements, shallow);
        } catch (Exception e) {
            log.error("OriginalHQLString:[{}] ,QueryString:[{}], SQLString:[{}]",
                    originalHQL, super.getQueryString(), super.getSQLString());
            throw e;
        }
    }

    @Override
    public void compile(String collectionRole, Map replacements, boolean shallow)
            throws QueryException, MappingException {
        try {
            // Compiling with a collection role goes through the same logging path as a plain
            // compile.
            super.compile(collectionRole, replacements, shallow);
        } catch (Exception e) {
            log.error("OriginalHQLString:[{}] ,QueryString:[{}], SQLString:[{}]",
                    originalHQL, super.getQueryString(), super.getSQLString());
            throw e;
        }
    }
}
