/*
 * Collects one dictionary model's configured filters, grouped by type key and merged with those of
 * every model it extends, then lets the registered optimizers rewrite each list. getNativeFilter
 * copies the model's own lists from SysConfigs, recurses up the extend chain and sorts each list
 * by expression. getFilter then runs each optimizer over each list in place, in registration
 * order.
 */
package com.selnotix.kmss.sys.config.design.filter;

import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.design.filter.optimizer.AuthFieldFilterOptimizer;
import com.selnotix.kmss.sys.config.design.filter.optimizer.FlagFieldFilterOptimizer;
import com.selnotix.kmss.sys.config.design.filter.optimizer.IFilterOptimizer;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SysCfgFilterLoader {

	/**
	 * Filled once by the static block and shared by all calls; the order of additions is the order
	 * in which optimizers run on each list.
	 */
	private static final List<IFilterOptimizer> filterOptimizers = new ArrayList<IFilterOptimizer>();

	static {
		// 注册过滤器优化器
		filterOptimizers.add(new FlagFieldFilterOptimizer());
		filterOptimizers.add(new AuthFieldFilterOptimizer());
	}

	/**
	 * Returns null when the model and its ancestors have no filters; otherwise each list is
	 * changed in place by every optimizer, with its map key passed as the type.
	 */
	public static Map<String, List<SysCfgFilter>> getFilter(
			SysDictModel sysDictModel) {
		Map<String, List<SysCfgFilter>> filterMap = getNativeFilter(sysDictModel);
		if (filterMap != null) {
			Iterator<String> iterator = filterMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				List<SysCfgFilter> value = filterMap.get(key);
				// 过滤器优化
				for (IFilterOptimizer filterOptimizer : filterOptimizers) {
					filterOptimizer.optimise(key, value, sysDictModel);
				}
				filterMap.put(key, value);
			}
			return filterMap;
		}
		return filterMap;
	}

	public static Map<String, List<SysCfgFilter>> getNativeFilter(
			SysDictModel sysDictModel) {
		// Lists are copied before anything is added, so merging and optimizing never change the
		// lists held by SysConfigs.
		Map<String, List<SysCfgFilter>> rtnFilter = new HashMap<String, List<SysCfgFilter>>();
		Map<String, List<SysCfgFilter>> thisFilter = (Map) SysConfigs.getInstance()
				.getAuthfieldFilter().get(
						sysDictModel.getModelName());
		if (thisFilter != null) {
			Iterator<String> iterator = thisFilter.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				rtnFilter.put(key,
						new ArrayList<SysCfgFilter>(thisFilter.get(key)));
			}
		}
		// Recursion walks the whole extend chain, and a parent model missing from the data
		// dictionary stops the load with IllegalArgumentException.
		if (sysDictModel.getExtendClass() != null) {
			SysDictModel extendModel = SysDataDict.getInstance().getModel(
					sysDictModel.getExtendClass());
			if(extendModel==null){
				throw new IllegalArgumentException("数据字典 ["+sysDictModel.getExtendClass()+"] 没有找到");
			}
			Map<String, List<SysCfgFilter>> extendFilters = getNativeFilter(
					extendModel
					);
			if (extendFilters != null) {
				Iterator<String> iterator = extendFilters.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					List<SysCfgFilter> value = null;
					if (rtnFilter.containsKey(key)) {
						value = rtnFilter.get(key);
					} else {
						value = new ArrayList<SysCfgFilter>();
						rtnFilter.put(key, value);
					}
					// Parent filters are deduplicated by filter name, the text before the first
					// parenthesis, so a child filter hides any parent filter of the same name
					// whatever its parameters: with child authFieldFilter(a) and parent
					// authFieldFilter(b), only the child's is kept.
					Set<String> expressions = new HashSet<String>();
					for (SysCfgFilter _filter : value) {
						String temp = _filter.getExpression();
						expressions.add(temp.contains("(") ? temp.split("\\(")[0]
								: temp);
					}
					List<SysCfgFilter> extendValue = extendFilters.get(key);
					for (SysCfgFilter sysCfgFilter : extendValue) {
						if (!value.contains(sysCfgFilter)) {
							String temp = sysCfgFilter.getExpression();
							temp = temp.contains("(") ? temp.split("\\(")[0]
									: temp;
							if (!expressions.contains(temp)) {
								expressions.add(temp);
								value.add(sysCfgFilter);
							}
						}
					}
				}
			}
		}
		// Null rather than an empty map means no filters; getFilter and the recursive call both
		// check for it.
		if (rtnFilter.isEmpty()) {
			return null;
		}
		Iterator<String> iterator = rtnFilter.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Case-insensitive order by full expression, applied after merging, so own and
			// inherited filters end up interleaved.
			Collections.sort(rtnFilter.get(key), new Comparator<SysCfgFilter>() {
				@Override
				public int compare(SysCfgFilter o1, SysCfgFilter o2) {
					return o1.getExpression().compareToIgnoreCase(
							o2.getExpression());
				}
			});
		}
		return rtnFilter;
	}
}
