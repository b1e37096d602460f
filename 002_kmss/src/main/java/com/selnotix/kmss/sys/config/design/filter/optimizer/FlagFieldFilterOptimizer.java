/*
 * Acts only on the SYS_READER list. In one pass it records whether an authFieldFilter names
 * authAllReaders.fdId and which flagFieldFilter sets authReaderFlag to 1 or true. Afterwards it
 * either deletes that flag filter or swaps in a copy without authReaderFlag. SysCfgFilterLoader
 * runs this before AuthFieldFilterOptimizer, so a deleted flag filter no longer blocks the
 * inner-join rewrite.
 */
package com.selnotix.kmss.sys.config.design.filter.optimizer;

import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterUtil;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 权限字段标志位过滤器优化器。阅读者过滤器中已存在 authAllReaders.fdId
 * 权限字段过滤器时，移除多余的 authReaderFlag 标志位过滤条件。
 */
public class FlagFieldFilterOptimizer implements IFilterOptimizer {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void optimise(String type, List<SysCfgFilter> filterList,
			SysDictModel sysDictModel) {
		if ("SYS_READER".equals(type) && filterList != null) {
			boolean hasAuthField = false;
			boolean hasFlagField = false;
			SysCfgFilter flagFieldFilter = null;
			SysCfgFilter replaceSysCfgFilter = null;
			int index = -1;
			for (int i = 0; i < filterList.size(); i++) {
				SysCfgFilter sysCfgFilter = filterList.get(i);
				String filterName = SysCfgFilterUtil
						.getFilterName(sysCfgFilter.getExpression());

				if ("authFieldFilter".equals(filterName)) {
					// 参数集合
					Map<String, String[]> parameterMap = SysCfgFilterUtil
							.getParameterMap(sysCfgFilter.getExpression());
					// 字段
					String[] fields = SysCfgFilterUtil.getParameterValues(
							parameterMap, "field");
					// The fields come from the first 'field' value split on ';', so
					// authAllReaders.fdId may be any one of several listed fields.
					for (String field : fields) {
						if ("authAllReaders.fdId".equals(field)) {
							hasAuthField = true;
							break;
						}
					}
				} else if ("flagFieldFilter".equals(filterName)) {
					// 参数集合
					Map<String, String[]> parameterMap = SysCfgFilterUtil
							.getParameterMap(sysCfgFilter.getExpression());
					// 字段
					String[] fields = SysCfgFilterUtil.getParameterValues(
							parameterMap, "field");
					for (String field : fields) {
						if ("authReaderFlag".equals(field)) {
							String value = SysCfgFilterUtil
									.getParameterValue(parameterMap, "value");
							// Only the values 1 and true count; a flag filter with authReaderFlag
							// set to anything else is kept as it is.
							if ("1".equals(value) || "true".equals(value)) {
								hasFlagField = true;
								flagFieldFilter = sysCfgFilter;
								// When authReaderFlag is the only field, the whole filter can go.
								// Otherwise only that field is stripped, from a copy: field text
								// a;authReaderFlag becomes a, and authReaderFlag;a becomes a,
								// because the regex also removes the adjoining ';'.
								if (fields.length != 1) {
									replaceSysCfgFilter = new SysCfgFilter();
									replaceSysCfgFilter
											.setType(sysCfgFilter.getType());
									replaceSysCfgFilter.setExpression(sysCfgFilter.getExpression()
											.replaceFirst(
													"(\\s*authReaderFlag\\s*;?\\s*)|(\\s*;?\\s*authReaderFlag\\s*)",
													""));
									index = i;
								}
								// Ends only the field loop; the outer scan goes on, so a later
								// matching flag filter replaces flagFieldFilter.
								break;
							}
						}
					}
				}
			}

			// Nothing changes unless both an authAllReaders.fdId field filter and an active
			// authReaderFlag filter were found in this list.
			if (hasAuthField && hasFlagField && flagFieldFilter != null) {
				if (replaceSysCfgFilter == null) {
					// 删除用于设置标志位的过滤器
					filterList.remove(flagFieldFilter);
					if (logger.isDebugEnabled()) {
						logger.debug("执行过滤器优化：[" + sysDictModel.getModelName()
								+ "]过滤器 '" + type + "' "
								+ flagFieldFilter.getExpression() + "被删除");
					}
				} else if (index != -1) {
					filterList.set(index, replaceSysCfgFilter);
					if (logger.isDebugEnabled()) {
						logger.debug("执行过滤器优化：[" + sysDictModel.getModelName()
								+ "]过滤器 '" + type + "' "
								+ flagFieldFilter.getExpression() + "被替换成"
								+ replaceSysCfgFilter.getExpression());
					}
				}
			}
		}
	}

}
