/*
 * Base for follow rule handlers: getFollowConfig fetches the cached person configs for the rule
 * type a subclass names in filterRuleType, and subclasses implement handle to choose which of them
 * match a document.
 */
package com.selnotix.kmss.sys.follow.execute.rule;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.follow.cache.SysFollowRuleCache;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 抽象规则处理类，主要作用过滤规则类型范围
 */
public abstract class AbstractRuleDistribute implements IRuleDistribute {
	private Log logger = LogFactory.getLog(AbstractRuleDistribute.class);

	@Override
	public List<SysFollowPersonConfig> getFollowConfig() {
		return SysFollowRuleCache.getConfigs(filterRuleType());
	}
	
	@Override
	public abstract List<SysFollowPersonConfig> handle(BaseModel model);

	protected abstract String filterRuleType();



}
