/*
 * Maintains integral rules, each tied to a model name and an operation, and keeps them aligned
 * with the log generation rules held in KmsLogTypeRulesCache. A rule and a log rule match when
 * both fdModelName and the operation name are equal. Importing log rules creates or refreshes the
 * matching rules and disables the others, and findLogRules reports which log rules already have a
 * match. Every write path ends by reloading KmsIntegralRulesCache, so rule changes reach the
 * cache.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralRuleForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralValConfig;
import com.selnotix.kmss.kms.integral.rules.KmsIntegralRulesCache;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralRuleService;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 积分引擎规则控制类
 */
public class KmsIntegralRuleServiceImp extends BaseServiceImp implements
		IKmsIntegralRuleService {

	@Override
	public List<KmsIntegralRule> getAllRules() throws Exception {
		// Loads the rules with fdStatus=01; updateImportRules and findLogRules use this list as
		// the current rule set to match against log rules.
		return findList("fdStatus=01", "fdModuleKey");
	}

	/**
	 * Resolved once when the class loads; getModuleName shows it for log rules that carry no
	 * module key.
	 */
	private static final String commonModuleName = ResourceUtil.getString("kms-log:kmsLogType.module.common");
	/**
	 * 批量更新规则实现
	 */
	@Override
	public void updateRules(List<KmsIntegralRuleForm> rules,
			RequestContext requestContext) throws Exception {
		// Each form either updates its rule or, when it names a reference rule, creates a copy of
		// that rule; the cache is reloaded once after the whole batch.
		for (KmsIntegralRuleForm integralRule : rules) {
			// 操作方法为空,则不进行操作
			if (StringUtil.isNull(integralRule.getFdOperateName())) {
				continue;
			}
			// A non-empty attribute holds the id of an existing rule to copy; the form still
			// supplies the other values through convertFormToModel.
			if (StringUtil.isNotNull(integralRule.getAttribute())) {
				String copyId = integralRule.getAttribute();
				KmsIntegralRule newRule = new KmsIntegralRule();
				// modelForm转换成model
				convertFormToModel(integralRule, newRule, requestContext);
				// 从参照规则复制名称、模块和操作方法
				extendRule(copyId, newRule);
			} else {
				// Without a reference id, the form's own rule is updated in place.
				update(integralRule, requestContext);
			}
		}
		sendNotify();
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		// Reloads the rule cache after the base delete so a removed rule stops being used.
		sendNotify();
	}

	/**
	 * Overwrites name, model, operation and module key with the referenced rule's values, enables
	 * the rule, stamps the time and adds it as a new record.
	 */
	private void extendRule(String ruleId, KmsIntegralRule newRule)
			throws Exception {
		KmsIntegralRule copyModel = (KmsIntegralRule) findByPrimaryKey(ruleId);
		newRule.setFdName(copyModel.getFdName());
		newRule.setFdModelName(copyModel.getFdModelName());
		newRule.setFdOperateName(copyModel.getFdOperateName());
		newRule.setFdStatus(true);
		newRule.setFdUpdateTime(new Date());
		newRule.setFdModuleKey(copyModel.getFdModuleKey());
		add(newRule);

	}

	@Override
	public void updateImportRules(String importRuleId) throws Exception {
		Map<String, KmsLogGenerateRule> map = KmsLogTypeRulesCache.getAllLogType();
		Iterator<Map.Entry<String, KmsLogGenerateRule>> it = map.entrySet().iterator();
		List<KmsIntegralRule> oldRules = getAllRules();
		// The parameter is a ';'-separated list of log rule ids, for example "a;b" gives
		// ["a","b"]; only log rules in this list are imported.
		List<String> importRuleIds = new ArrayList<String>(Arrays.asList(importRuleId.split(";")));
		while (it.hasNext()) {
			KmsIntegralRule integralRule = null;
			Map.Entry<String, KmsLogGenerateRule> entry = it.next();
			KmsLogGenerateRule logRule = entry.getValue();
			// Log rules not picked for import are skipped, so their matching rules stay in
			// oldRules and are disabled below.
			if (!importRuleIds.contains(logRule.getFdId())) {
				continue;
			}
			List<KmsIntegralRule> removeList = new ArrayList<KmsIntegralRule>();
			// If several rules match, the last one is saved and every match is taken out of
			// oldRules.
			for (KmsIntegralRule rule : oldRules) {
				if (equals(rule, logRule)) {
					integralRule = rule;
					removeList.add(rule);
				}
			}
			oldRules.removeAll(removeList);
			saveRule(integralRule, logRule);
		}
		// 停用其余规则
		for (KmsIntegralRule rule : oldRules) {
			// Rules left in oldRules matched no imported log rule, so they are disabled rather
			// than deleted.
			rule.setFdStatus(false);
			update(rule);
		}
		sendNotify();
	}

	/**
	 * Copies name, model, module key, operation and status from the log rule; a null rule means
	 * none matched, so a new one is built.
	 */
	private void saveRule(KmsIntegralRule integralRule,
			KmsLogGenerateRule logRule) throws Exception {
		boolean isAdd = false;
		if (integralRule == null) {
			integralRule = new KmsIntegralRule();
			isAdd = true;
		}
		integralRule.setFdName(logRule.getFdName());
		integralRule.setFdModelName(logRule.getFdModelName());
		integralRule.setFdModuleKey(logRule.getFdModuleKey());
		integralRule.setFdUpdateTime(new Date());
		integralRule.setFdOperateName(logRule.getFdOperateMethod());
		integralRule.setFdStatus(logRule.getFdStatus());

		// Only newly created rules get default scores, so the scores on an existing rule survive a
		// re-import.
		if (isAdd) {
			setDefaultValue(integralRule);
		}

		update(integralRule);
	}

	/**
	 * Matching uses the model name and the operation only; module key and name play no part.
	 */
	private boolean equals(KmsIntegralRule rule1, KmsLogGenerateRule rule2) {
		if (rule1.getFdModelName().equals(rule2.getFdModelName())
				&& rule1.getFdOperateName().equals(rule2.getFdOperateMethod())) {
			return true;
		}
		return false;
	}

	protected void setDefaultValue(KmsIntegralRule integralRule)
			throws Exception {
		// A model name containing a comma is cleared, so the lookup key is built from the method
		// alone.
		String modelName = integralRule.getFdModelName();
		// 为了兼容之前粗粒度的规则
		if (modelName != null && modelName.indexOf(",") >= 0) {
			modelName = null;
		}
		String method = integralRule.getFdOperateName();
		// The config value is four comma-separated integers; when none is found "0,0,0,0" is used.
		String valStr = getKmsIntegralValConfig().getValue(
				StringUtil.linkString(method, "_", modelName));
		if (StringUtil.isNull(valStr)) {
			valStr = "0,0,0,0";
		}

		// Order is exp, riches, object riches, object exp: for "5,2,1,3" exp is 5, riches 2,
		// object riches 1 and object exp 3.
		String vals[] = valStr.split(",");
		integralRule.setFdExpValue(Integer.valueOf(vals[0]));
		integralRule.setFdRichesValue(Integer.valueOf(vals[1]));
		integralRule.setFdObjectRichesValue(Integer.valueOf(vals[2]));
		integralRule.setFdObjectExpValue(Integer.valueOf(vals[3]));
	}

	private KmsIntegralValConfig integralConfig = null;

	/**
	 * Created on first use and then reused by later calls on this instance.
	 */
	private KmsIntegralValConfig getKmsIntegralValConfig() throws Exception {
		if (integralConfig == null) {
			integralConfig = new KmsIntegralValConfig();
		}
		return integralConfig;
	}

	private void sendNotify() {
		KmsIntegralRulesCache.reloadRules(true);
	}

	/**
	 * Returns a JSON array with one object per cached log rule: id, translated text, module name
	 * and whether an existing rule matches it.
	 */
	@Override
	public String findLogRules() throws Exception {
		Map<String, KmsLogGenerateRule> map = KmsLogTypeRulesCache.getAllLogType();
		Iterator<Map.Entry<String, KmsLogGenerateRule>> it = map.entrySet().iterator();
		List<KmsIntegralRule> oldRules = getAllRules();
		JSONArray arrays = new JSONArray();
		while (it.hasNext()) {
			Map.Entry<String, KmsLogGenerateRule> entry = it.next();
			KmsLogGenerateRule logRule = entry.getValue();
			JSONObject rule = new JSONObject();
			rule.put("id", logRule.getFdId());
			rule.put("text", ResourceUtil.getString(logRule.getFdName()));
			rule.put("model", getModuleName(logRule.getFdModuleKey()));
			boolean isSelected = false;
			for (KmsIntegralRule oldRule : oldRules) {
				if (equals(oldRule, logRule)) {
					isSelected = true;
					// Removing the matched rule and breaking at once means each existing rule
					// marks at most one log rule as selected.
					oldRules.remove(oldRule);
					break;
				}
			}
			rule.put("isSelected", isSelected);
			arrays.add(rule);
		}
		return arrays.toString();
	}
	
	/**
	 * A module key is resolved to its translated module name; an empty key falls back to the
	 * common module name.
	 */
	private String getModuleName(String moduleKey) {
		String text = null;
		// 1) 日志来源是模块规则
		if (StringUtil.isNotNull(moduleKey)) {
			text = ResourceUtil.getString(PluginUtil.getModuleName(moduleKey));
		} else {
			// 2) 日志来源是通用规则
			text = commonModuleName;
		}
		return text;
	}
}
