/*
 * One check pass, which reads from the context and reports its findings through it; it may throw
 * any exception.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

public interface ISchemaChecker {
    void check(ICheckerContext checkerContext) throws Exception;
}
