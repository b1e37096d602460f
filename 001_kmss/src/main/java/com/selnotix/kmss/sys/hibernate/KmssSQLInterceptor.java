/*
 * Passes every SQL statement through the current KmssDialect, which must be set in
 * HibernateContext, before handing it to the parent interceptor.
 */
package com.selnotix.kmss.sys.hibernate;

import com.selnotix.kmss.framework.hibernate.KmssEntityInterceptor;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

public class KmssSQLInterceptor extends KmssEntityInterceptor {


    @Override
    public String onPrepareStatement(String sql) {
        KmssDialect kmssDialect = HibernateContext.getKmssDialect();
        sql = kmssDialect.onPrepareStatement(sql);
        return super.onPrepareStatement(sql);
    }
}
