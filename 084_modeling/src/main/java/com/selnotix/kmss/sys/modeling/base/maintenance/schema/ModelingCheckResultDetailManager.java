/*
 * Collects database check results into four maps, one per severity level, each keyed by module
 * name, and hands out read-only views of them. addCheckResult first fills in a missing priority
 * from the shared ModelingSchemaTools, which sets its priority once per checker during a run. It
 * then routes the result to the map for its level. The map getters return live read-only views, so
 * later additions show through them. getCheckResultList returns a copy taken at call time.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.schema;

import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckResultDetailManager;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测结果细化管理器
 *
 */
public class ModelingCheckResultDetailManager implements ICheckResultDetailManager {

    private final static Logger logger = LoggerFactory.getLogger(ModelingCheckResultDetailManager.class);

    private ModelingSchemaTools schemaTools;

    public ModelingCheckResultDetailManager(ModelingSchemaTools schemaTools) {
        this.schemaTools = schemaTools;
        // The maps are created here, so addCheckResult and the getters never meet a null map.
        error = new HashMap<>();
        warn = new HashMap<>();
        suggest = new HashMap<>();
        info = new HashMap<>();
    }

    // 错误
    private Map<String, List<CheckResult>> error = null;
    // 警告
    private Map<String, List<CheckResult>> warn = null;
    // 建议
    private Map<String, List<CheckResult>> suggest = null;
    // 信息
    private Map<String, List<CheckResult>> info = null;

    @Override
    public void addCheckResult(CheckResult checkResult) {
        // The default is read when the result is added, so it is the priority of whichever checker
        // ModelingSchemaTools set last, or 0 if none has run yet.
        setDefaultPriority(checkResult);
        // A level that matches none of the four types is only logged, and that result is not
        // stored anywhere.
        if (LevelType.ERROR.equals(checkResult.getFdLevelType()))
            distribute(error, checkResult);
        else if (LevelType.WARN.equals(checkResult.getFdLevelType()))
            distribute(warn, checkResult);
        else if (LevelType.SUGGEST.equals(checkResult.getFdLevelType()))
            distribute(suggest, checkResult);
        else if (LevelType.INFO.equals(checkResult.getFdLevelType()))
            distribute(info, checkResult);
        else
            logger.error(new StringBuilder("不支持的级别类型:").append(checkResult != null ? checkResult.toString() : checkResult).toString());
    }

    private void setDefaultPriority(CheckResult checkResult) {
        if (checkResult.getFdPriority() == null) {
            checkResult.setFdPriority(schemaTools.getPriority());
        }
    }

    /**
     * Results keep their arrival order within each module's list; a null module name is a valid
     * HashMap key, so all such results share one bucket.
     */
    private void distribute(Map<String, List<CheckResult>> res, CheckResult checkResult) {
        if (res.containsKey(checkResult.getFdModuleName())) {
            List<CheckResult> checkResults = res.get(checkResult.getFdModuleName());
            checkResults.add(checkResult);
        } else {
            List<CheckResult> checkResults = new java.util.ArrayList<>();
            checkResults.add(checkResult);
            res.put(checkResult.getFdModuleName(), checkResults);
        }
    }

    /**
     * The LinkedHashMap keeps the order ERROR, WARN, SUGGEST, INFO for callers that iterate it.
     */
    public Map<LevelType, Map<String, List<CheckResult>>> getCheckResultDetail() {
        Map<LevelType, Map<String, List<CheckResult>>> map = new LinkedHashMap<>(4);
        map.put(LevelType.ERROR, getErrorCheckResultDetail());
        map.put(LevelType.WARN, getWarnCheckResultDetail());
        map.put(LevelType.SUGGEST, getSuggestCheckResultDetail());
        map.put(LevelType.INFO, getInfoCheckResultDetail());
        return Collections.unmodifiableMap(map);
    }

    @Override
    public Map<String, List<CheckResult>> getErrorCheckResultDetail() {
        return Collections.unmodifiableMap(error);
    }

    @Override
    public Map<String, List<CheckResult>> getWarnCheckResultDetail() {
        return Collections.unmodifiableMap(warn);
    }

    @Override
    public Map<String, List<CheckResult>> getSuggestCheckResultDetail() {
        return Collections.unmodifiableMap(suggest);
    }

    @Override
    public Map<String, List<CheckResult>> getInfoCheckResultDetail() {
        return Collections.unmodifiableMap(info);
    }

    /**
     * Results are flattened in severity order; within one level, module order follows HashMap
     * iteration and is not fixed.
     */
    public List<CheckResult> getCheckResultList() {
        List<CheckResult> checkResultList = new ArrayList<>();
        merge(checkResultList, error);
        merge(checkResultList, warn);
        merge(checkResultList, suggest);
        merge(checkResultList, info);
        return Collections.unmodifiableList(checkResultList);
    }

    private void merge(List<CheckResult> checkResultList, Map<String, List<CheckResult>> res) {
        Iterator<List<CheckResult>> errorIterator = res.values().iterator();
        while (errorIterator.hasNext())
            checkResultList.addAll(errorIterator.next());
    }
}
