/*
 * Chooses the rule provider for a workflow environment from plugin extensions, each of which pairs
 * an adapter with a class-name range. The extensions are loaded once in afterPropertiesSet.
 * getRuleProvider matches the model's class name against each range and falls back to a new
 * FormulaRuleProvider when none matches.
 */
package com.selnotix.kmss.sys.lbpmext.rules;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProviderManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.Environment;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.InitializingBean;

public class RuleProviderManager  implements
		IRuleProviderManager, InitializingBean {

	private Collection<RuleExtend> ruleExtends = new ArrayList<RuleExtend>();

	@Override
	public IRuleProvider getRuleProvider(Environment environment) {
		RuleExtend ruleExtend = getRuleExtend(environment.getModel());
		if (ruleExtend == null) {
			return new FormulaRuleProvider(environment);
		}
		return ruleExtend.adapter.createRuleProvider(environment);
	}

	/**
	 * An exact range match returns at once. Among prefix matches, a later one replaces the current
	 * pick when the two ranges are prefix-related but unequal: for model "com.a.B", ranges "com.a"
	 * then "com" end on "com". The first "all" range is used only when no prefix match exists.
	 */
	private RuleExtend getRuleExtend(IBaseModel model) {
		RuleExtend find = null;
		RuleExtend defaultRule = null;
		String providerKey = model.getClass().getName();
		for (RuleExtend ruleExtend : ruleExtends) {
			int compare = ruleExtend.compareRange(providerKey);
			if (compare == 0) {
				return ruleExtend;
			}
			if (compare == 1) {
				if (find == null || ruleExtend.compareRange(find.range) == 1) {
					find = ruleExtend;
				}
			} else if (compare == 2) {
				if (defaultRule == null) {
					defaultRule = ruleExtend;
				}
			}
		}
		if (find != null) {
			return find;
		} else if (defaultRule != null) {
			return defaultRule;
		}
		return null;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.lbpmext.rules","*", "adapter");
		for (IExtension extension : extensions) {
			ruleExtends.add(new RuleExtend(extension));
		}
	}

	private class RuleExtend {
		private RuleProviderAdapter adapter;
		private String range;

		private RuleExtend(IExtension extension) {
			this.adapter = (RuleProviderAdapter) Plugin.getParamValue(
					extension, "adapter");
			this.range = getRange(extension);
		}

		private String getRange(IExtension extension) {
			String rangeToUse = (String) Plugin.getParamValue(extension,
					"range");
			return StringUtil.isNotNull(rangeToUse) ? rangeToUse : "";
		}

		/**
		 * Returns 0 for an equal range, 2 for "all", 1 when either string is a prefix of the
		 * other, and -1 otherwise. An empty range is a prefix of every class name, so an extension
		 * without a range matches any model as 1 and outranks "all".
		 */
		public int compareRange(String reference) {
			if (reference.equals(this.range)) {
				return 0;
			}
			if ("all".equals(this.range)) {
				return 2;
			}
			if (this.range.startsWith(reference)) {
				return 1;
			}
			if (reference.startsWith(this.range)) {
				return 1;
			}
			return -1;
		}
	}
}
