/*
 * Rewrites a filter list to use the inner-join form of the auth field filter when that filter is
 * the only real condition in it. One pass over the list records the single authFieldFilter and its
 * position. The first of these stops the scan and leaves the list unchanged: any filter other than
 * authFieldFilter or roleFilter, a second authFieldFilter, a role_0 parameter, or more than one
 * field. No type check is made, so every list passed in is examined.
 */
package com.selnotix.kmss.sys.config.design.filter.optimizer;

import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterUtil;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthFieldFilterOptimizer implements IFilterOptimizer {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void optimise(String type, List<SysCfgFilter> filterList,
			SysDictModel model) {
		if (filterList == null) {
			return;
		}
		// 是否内关联查询
		boolean innerJoin = true;
		// 参数过滤器
		SysCfgFilter authFieldFilter = null;
		int index = -1;
		for (int i = 0; i < filterList.size(); i++) {
			SysCfgFilter sysCfgFilter = filterList.get(i);
			String filterName = SysCfgFilterUtil.getFilterName(sysCfgFilter
					.getExpression());
			if ("authFieldFilter".equals(filterName)) {
				// 参数集合
				Map<String, String[]> parameterMap = SysCfgFilterUtil
						.getParameterMap(sysCfgFilter.getExpression());
				// 角色
				String role = SysCfgFilterUtil.getParameterValue(parameterMap,
						"role_0");
				// Whether role_0 is present is decided by StringUtil.isNotNull; a filter with no
				// field parameter still qualifies, since it yields an empty array.
				if (StringUtil.isNotNull(role)) {
					innerJoin = false;
					break;
				}
				// 字段
				String[] fileds = SysCfgFilterUtil.getParameterValues(
						parameterMap, "field");
				if (fileds.length > 1) {
					innerJoin = false;
					break;
				}

				if (authFieldFilter != null) {
					// 发现另一个参数过滤器
					innerJoin = false;
					break;
				}
				authFieldFilter = sysCfgFilter;
				index = i;
			} else if ("flagFieldFilter".equals(filterName)) {
				// 发现存在标志位
				innerJoin = false;
				break;
			} else if (!"roleFilter".equals(filterName)) {
				// 既不是权限字段过滤器，也不是角色过滤器
				innerJoin = false;
				break;
			}
		}

		// 设置内关联过滤器
		if (innerJoin && authFieldFilter != null && index != -1) {
			SysCfgFilter sysCfgFilter = new SysCfgFilter();
			sysCfgFilter.setType(authFieldFilter.getType());
			sysCfgFilter.setExpression(authFieldFilter.getExpression()
					.replaceFirst("authFieldFilter", "authFieldInnerJoinFilter"));
			filterList.set(index, sysCfgFilter);
			if (logger.isDebugEnabled()) {
				logger.debug("执行过滤器优化：[" + model.getModelName() + "] 过滤器 '"
						+ authFieldFilter.getType() + "' "
						+ authFieldFilter.getExpression() + "被替换成"
						+ sysCfgFilter.getExpression());
			}
		}
	}

}
