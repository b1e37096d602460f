/*
 * Runs the primary-key check as a modeling schema checker by handing the whole checker context to
 * a general ISchemaChecker. That checker comes from the database adapter when one is registered,
 * and otherwise a DefaultPrimaryKeyChecker is used.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.DefaultPrimaryKeyChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.IModelingSchemaChecker;

import java.util.Map;

import org.hibernate.dialect.Dialect;

/**
 * 检测主键信息
 *
 */
public class ModelingPrimaryKeyChecker implements IModelingSchemaChecker {

    @Override
    public void check(ICheckerContext schemaContext, Map checkTableMap) throws Exception {
        Dialect dialect = schemaContext.getDialect();
        ISchemaChecker checker = getPrimaryKeyCheker(dialect);
        if (checker != null) {
            checker.check(schemaContext);
        }
    }

    private ISchemaChecker getPrimaryKeyCheker(Dialect dialect) {
        ISchemaChecker checker = null;
        Object primaryKeyChecker;
        // The adapter's checker is returned as an Object and cast to ISchemaChecker.
        if (HibernateContext.getDataBaseAdapter() != null) {
            primaryKeyChecker = HibernateContext.getDataBaseAdapter()
                    .getPrimaryKeyChecker();
        } else {
            primaryKeyChecker = new DefaultPrimaryKeyChecker();
        }
        checker = (ISchemaChecker) primaryKeyChecker;
        return checker;
    }
}
