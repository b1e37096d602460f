/*
 * A DM dialect that registers kmss_sql in the same way as KmssDm8Dialect but builds its own
 * identifier helper. The helper keeps Hibernate from folding identifiers to a single case.
 * Construction registers the function and then seeds the HQL support map, while
 * buildIdentifierHelper is called later with live JDBC metadata.
 */
package com.selnotix.kmss.db.dm.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.DmDialect;
import org.hibernate.engine.jdbc.env.spi.AnsiSqlKeywords;
import org.hibernate.engine.jdbc.env.spi.IdentifierCaseStrategy;
import org.hibernate.engine.jdbc.env.spi.IdentifierHelper;
import org.hibernate.engine.jdbc.env.spi.IdentifierHelperBuilder;
import org.hibernate.type.StandardBasicTypes;

public class KmssDm8DialectMixed extends DmDialect implements KmssDialect {
    private static final Log logger = LogFactory.getLog(KmssDm8DialectMixed.class);

    public KmssDm8DialectMixed() {
        super();
        try {
            // Errors here are only logged, so the dialect stays usable without kmss_sql.
            registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this, "kmss_sql", StandardBasicTypes.STRING, new Class[]{String.class}));
        } catch (Exception e) {
            logger.error("注册自定义函数过程中出现异常", e);
        }

        // Called after registration so that the support map reflects kmss_sql whenever it was
        // added.
        HQLFunction.initSupportMap(getFunctions());
    }

    @Override
    public String kmss_sql(String sql) {
        return KmssDialect.super.kmss_sql(sql);
    }

    /**
     * Reserved words are gathered from three sources, the JDBC metadata, SQL:2003 and this
     * dialect, so that a name on any of the lists is treated as reserved. Casing from the metadata
     * is applied first, and both case strategies are then set to MIXED. Because build() runs last,
     * those two settings override whatever casing the metadata suggested.
     */
    public IdentifierHelper buildIdentifierHelper(IdentifierHelperBuilder builder, DatabaseMetaData dbMetaData) throws SQLException {

        //1、按照数据库大小写创建。参考org.hibernate.dialect.Dialect
        builder.applyIdentifierCasing( dbMetaData );

        //2、数据库元数据报告的关键字
        builder.applyReservedWords( dbMetaData );

        //3、SQL:2003 的 ANSI 关键字
        builder.applyReservedWords( AnsiSqlKeywords.INSTANCE.sql2003() );

        //4、方言的关键字
        builder.applyReservedWords( super.getKeywords() );

        //5、名称限定符（目录/模式）支持
        builder.setNameQualifierSupport(getNameQualifierSupport());

        //6、带引号标识符的情况
        builder.setQuotedCaseStrategy(IdentifierCaseStrategy.MIXED);
        //7、未被引号的标识符的情况
        builder.setUnquotedCaseStrategy(IdentifierCaseStrategy.MIXED);
        // 8、最后构建
        return builder.build();
    }

}
