package com.selnotix.kmss.sys.modeling.base.maintenance.schema;

import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;

import java.util.Map;

/**
 * Instantiated by reflection with newInstance(), so implementations need a public no-argument
 * constructor.
 */
public interface IModelingSchemaChecker {

    /**
     * 执行数据库检测
     *
     * @param context 数据库检测上下文
     * @throws Exception 检测异常
     */
    public void check(ICheckerContext context, Map checkTablesMap) throws Exception;
}
