/*
 * Extends the result manager with views of results grouped first by LevelType and then by a string
 * key, plus one accessor for each of the four levels.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.List;
import java.util.Map;

public interface ICheckResultDetailManager extends ICheckResultManager {
    Map<LevelType, Map<String, List<CheckResult>>> getCheckResultDetail();

    Map<String, List<CheckResult>> getErrorCheckResultDetail();

    Map<String, List<CheckResult>> getWarnCheckResultDetail();

    Map<String, List<CheckResult>> getSuggestCheckResultDetail();

    Map<String, List<CheckResult>> getInfoCheckResultDetail();
}
