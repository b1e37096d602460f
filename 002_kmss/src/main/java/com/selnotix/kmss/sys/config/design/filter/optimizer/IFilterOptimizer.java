package com.selnotix.kmss.sys.config.design.filter.optimizer;

import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.List;

/**
 * 过滤器优化器
 */
public interface IFilterOptimizer {

	/**
	 * 优化过滤器
	 */
	void optimise(String type, List<SysCfgFilter> filterList,
			SysDictModel sysDictModel);
}
