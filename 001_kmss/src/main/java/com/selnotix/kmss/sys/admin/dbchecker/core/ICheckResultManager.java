/*
 * Gathers check results as checkers add them and returns them as a list.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.List;

public interface ICheckResultManager {
    void addCheckResult(CheckResult checkResult);

    List<CheckResult> getCheckResultList();
}
