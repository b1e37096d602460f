/*
 * Collects check results into four maps, one per level, each grouping results by module name.
 * addCheckResult fills in a missing priority from SchemaTools and routes the result by its level.
 * The getters expose read-only views per level, as a level-ordered map, or as one flat list.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckResultDetailManager implements ICheckResultDetailManager {

	private static final Log logger = LogFactory.getLog(CheckResultDetailManager.class);

	private SchemaTools schemaTools;

	public CheckResultDetailManager(SchemaTools schemaTools) {
		this.schemaTools = schemaTools;
		error = new HashMap<String, List<CheckResult>>();
		warn = new HashMap<String, List<CheckResult>>();
		suggest = new HashMap<String, List<CheckResult>>();
		info = new HashMap<String, List<CheckResult>>();
	}

	private Map<String, List<CheckResult>> error = null;
	private Map<String, List<CheckResult>> warn = null;
	private Map<String, List<CheckResult>> suggest = null;
	private Map<String, List<CheckResult>> info = null;

	@Override
	public void addCheckResult(CheckResult checkResult) {
		// A priority already set by the checker is kept; only null is replaced.
		setDefaultPriority(checkResult);
		if (LevelType.ERROR.equals(checkResult.getFdLevelType())) {
			distribute(error, checkResult);
		} else if (LevelType.WARN.equals(checkResult.getFdLevelType())) {
			distribute(warn, checkResult);
		} else if (LevelType.SUGGEST.equals(checkResult.getFdLevelType())) {
			distribute(suggest, checkResult);
		} else if (LevelType.INFO.equals(checkResult.getFdLevelType())) {
			distribute(info, checkResult);
		} else {
			logger.error(new StringBuilder("不支持的级别类型:").append(checkResult).toString());
		}
	}

	private void setDefaultPriority(CheckResult checkResult) {
		if (checkResult.getFdPriority() == null)
			checkResult.setFdPriority(schemaTools.getPriority());
	}

	/**
	 * Appends to the module's list, creating the list on first use. The module name is used as the
	 * key as is, so a null name forms its own group.
	 */
	private void distribute(Map<String, List<CheckResult>> res, CheckResult checkResult) {
		if (res.containsKey(checkResult.getFdModuleName())) {
			List<CheckResult> checkResults = res.get(checkResult.getFdModuleName());
			checkResults.add(checkResult);
		} else {
			List<CheckResult> checkResults = new ArrayList<CheckResult>();
			checkResults.add(checkResult);
			res.put(checkResult.getFdModuleName(), checkResults);
		}
	}

	@Override
	public Map<LevelType, Map<String, List<CheckResult>>> getCheckResultDetail() {

		// 输出map保持插入顺序
		Map<LevelType, Map<String, List<CheckResult>>> map = new LinkedHashMap<LevelType, Map<String, List<CheckResult>>>(4);

		map.put(LevelType.ERROR, getErrorCheckResultDetail());
		map.put(LevelType.WARN, getWarnCheckResultDetail());
		map.put(LevelType.SUGGEST, getSuggestCheckResultDetail());
		map.put(LevelType.INFO, getInfoCheckResultDetail());

		return Collections.unmodifiableMap(map);
	}

	/**
	 * The view is read-only but live: later additions appear in it, and the inner lists themselves
	 * are not wrapped.
	 */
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
	 * Levels come in ERROR, WARN, SUGGEST, INFO order. Within a level, module order follows
	 * HashMap iteration and is not fixed, while each module's results keep their insertion order.
	 */
	@Override
	public List<CheckResult> getCheckResultList() {
		List<CheckResult> checkResultList = new ArrayList<CheckResult>();
		merge(checkResultList, error);
		merge(checkResultList, warn);
		merge(checkResultList, suggest);
		merge(checkResultList, info);
		return Collections.unmodifiableList(checkResultList);
	}

	private void merge(List<CheckResult> checkResultList, Map<String, List<CheckResult>> res) {
		for (Iterator<List<CheckResult>> errorIterator = res.values().iterator(); errorIterator.hasNext();) {
			checkResultList.addAll(errorIterator.next());
		}
	}
}
