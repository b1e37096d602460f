/*
 * Hibernate dialect for DM that registers the kmss_sql HQL function and supplies a date formatting
 * expression.
 */
package com.selnotix.kmss.db.dm.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.DmDialect;
import org.hibernate.type.StandardBasicTypes;

public class KmssDm8Dialect extends DmDialect implements KmssDialect {
    private static final Log logger = LogFactory.getLog(KmssDm8Dialect.class);

    public KmssDm8Dialect() {
        super();
        try {
            // Registration failures are logged and not thrown, so the dialect is still built, only
            // without kmss_sql.
            registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this, "kmss_sql", StandardBasicTypes.STRING, new Class[]{String.class}));
        } catch (Exception e) {
            logger.error("注册自定义函数过程中出现异常", e);
        }

        // Runs after registration, so the support map includes kmss_sql whenever registering it
        // succeeded.
        HQLFunction.initSupportMap(getFunctions());
    }

    @Override
    public String kmss_sql(String sql) {
        return KmssDialect.super.kmss_sql(sql);
    }

    public String formatDate(String date) {
        // Example: formatDate("t.fdCreateTime") yields DATE_FORMAT(t.fdCreateTime, '%Y-%m-%d');
        // the argument is inserted unchanged.
        return "DATE_FORMAT(" + date + ", '%Y-%m-%d')";
    }
}
