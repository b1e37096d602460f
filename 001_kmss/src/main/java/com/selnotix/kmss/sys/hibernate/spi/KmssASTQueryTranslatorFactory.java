/*
 * Plugs into Hibernate as the HQL query translator factory and rewrites each query before it is
 * translated. HQLConverTool first applies addPlaceholderNumber and then genSecondHql, and the
 * result goes to KmssQueryTranslatorImpl together with the query identifier as it was received.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.Map;

import org.hibernate.engine.query.spi.EntityGraphQueryHint;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.hql.spi.FilterTranslator;
import org.hibernate.hql.spi.QueryTranslator;
import org.hibernate.hql.spi.QueryTranslatorFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmssASTQueryTranslatorFactory implements QueryTranslatorFactory {

    private static final Logger log = LoggerFactory.getLogger(KmssASTQueryTranslatorFactory.class);
    /**
     * Shared instance: the factory holds no per-instance state, so one object can serve every
     * call.
     */
    public static final KmssASTQueryTranslatorFactory INSTANCE =
            new KmssASTQueryTranslatorFactory();

    @Override
    public QueryTranslator createQueryTranslator(
            String queryIdentifier,
            String queryString,
            Map filters,
            SessionFactoryImplementor factory,
            EntityGraphQueryHint entityGraphQueryHint) {
        HQLConverTool util = HQLConverTool.instance();
        // Captured before rewriting, so the translator also receives the identifier exactly as the
        // caller passed it.
        String originalHQL = queryIdentifier;
        // The identifier and the query text go through the same two steps in the same order, and
        // the debug line records the text between the two steps.
        queryIdentifier = util.addPlaceholderNumber(queryIdentifier);
        queryString = util.addPlaceholderNumber(queryString);
        log.debug("after add placeholder number hql: " + queryString);
        queryIdentifier = util.genSecondHql(queryIdentifier);
        queryString = util.genSecondHql(queryString);
        return new KmssQueryTranslatorImpl(originalHQL, queryIdentifier, queryString, filters,
                factory, entityGraphQueryHint);
    }

    @Override
    public FilterTranslator createFilterTranslator(
            String queryIdentifier,
            String queryString,
            Map filters,
            SessionFactoryImplementor factory) {
        HQLConverTool util = HQLConverTool.instance();
        String originalHQL = queryIdentifier;
        // Filters rewrite only the query text; queryIdentifier is passed on unchanged as both the
        // original and the current identifier.
        queryString = util.addPlaceholderNumber(queryString);
        log.debug("after add placeholder number hql: " + queryString);
        queryString = util.genSecondHql(queryString);
        return new KmssQueryTranslatorImpl(originalHQL, queryIdentifier, queryString, filters,
                factory);
    }

}
