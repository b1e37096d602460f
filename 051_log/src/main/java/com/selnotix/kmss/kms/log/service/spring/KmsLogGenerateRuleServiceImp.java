/*
 * Keeps the stored log generation rules in step with the rules that plugins declare, switches
 * rules on or off by id, and reads and writes the hand-made extend rules, which are the ones with
 * fdDataSource "0". updateRules matches stored and plugin rules by class name plus operate method.
 * It enables or adds the matches and disables stored rules that no plugin declares, leaving extend
 * rules as they are, then flushes the session, reloads the rule cache when anything changed and
 * reinitialises the system config. updateExtendRule and buildExtendInfo are inverse views of the
 * extend rules, grouped per module key. Changes go to the user operation log whenever
 * UserOperHelper allows it.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendForm;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendItemForm;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogGenerateRuleService;
import com.selnotix.kmss.kms.log.service.IKmsLogSysConfigService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class KmsLogGenerateRuleServiceImp extends BaseServiceImp implements
		IKmsLogGenerateRuleService {
	Log logger = LogFactory
			.getLog(KmsLogGenerateRuleServiceImp.class);

	/**
	 * Fields captured by putAdd when a rule is added.
	 */
	private static final String[] fieldNames = { "fdId", "fdStatus",
			"fdClassName", "fdOperateMethod", "fdDataSource", "fdExtendModuleName",
			"fdExtendOperateName" };

	/**
	 * Injected through the setter; updateRules calls it at its end.
	 */
	protected IKmsLogSysConfigService kmsLogSysConfigService = null;

	public IKmsLogSysConfigService getKmsLogSysConfigService() {
		return kmsLogSysConfigService;
	}

	public void setKmsLogSysConfigService(
			IKmsLogSysConfigService kmsLogSysConfigService) {
		this.kmsLogSysConfigService = kmsLogSysConfigService;
	}

	@Override
	public void updateRules() throws Exception {
		boolean updateFlag = false;
		// Every stored rule; matched rules are removed from this list, so what remains after the
		// loop has no plugin counterpart.
		List<KmsLogGenerateRule> oldRules = findList("", "");
		Map<String, KmsLogGenerateRule> newRules = PluginUtil.getAllLogRule();
		// When plugins declare no rules, nothing is changed and neither the cache nor the config
		// is reloaded.
		if (!newRules.isEmpty()) {
			for (KmsLogGenerateRule newRule : newRules.values()) {
				boolean flag = false;
				boolean sameFlag;
				for (KmsLogGenerateRule oldRule : oldRules) {
					sameFlag = ruleEquals(newRule, oldRule);
					if (sameFlag) {
						// Only a disabled match is written, so rules that are already enabled
						// leave updateFlag untouched.
						if (!oldRule.getFdStatus()) {
							updateFlag = true;
							oldRule.setFdStatus(true);
							this.update(oldRule);
							if (UserOperHelper.allowLogOper(
									"KmsLogConfig_LatestUpdate",
									KmsLogGenerateRule.class.getName())) {
								UserOperContentHelper.putUpdate(oldRule);
							}
						}
						// Removing from the list being iterated is followed at once by break, so
						// the for-each never takes another step on the changed list.
						oldRules.remove(oldRule);
						flag = true;
						break;
					}
				}
				// No stored rule matched, so the plugin rule is inserted as enabled.
				if (!flag) {
					updateFlag = true;
					newRule.setFdStatus(true);
					this.add(newRule);
					if (UserOperHelper.allowLogOper("KmsLogConfig_LatestUpdate",
							KmsLogGenerateRule.class.getName())) {
						UserOperContentHelper.putAdd(newRule, fieldNames);
					}

				}
			}
			for (KmsLogGenerateRule oldRule : oldRules) {
				// Extend rules are skipped. Example: stored A, B (source "0") and C, with plugins
				// declaring A and D, gives A enabled if it was off, D added, B left alone and C
				// disabled.
				if (StringUtil.isNotNull(oldRule.getFdDataSource())
						&& ("0").equals(oldRule.getFdDataSource())) {
					continue;
				}
				updateFlag = true;
				oldRule.setFdStatus(false);
				this.update(oldRule);
				if (UserOperHelper.allowLogOper("KmsLogConfig_LatestUpdate",
						KmsLogGenerateRule.class.getName())) {
					UserOperContentHelper.putUpdate(oldRule);
				}
			}
			// Flush writes the pending updates before clear detaches the entities, so the cache
			// reload that follows reads the new states.
			this.getBaseDao().getHibernateSession().flush();
			this.getBaseDao().getHibernateSession().clear();

			if (updateFlag) {
				KmsLogTypeRulesCache.reloadLogTypeRules(true);
			}

			this.kmsLogSysConfigService.initLogSysConfig();
		}
	}

	private boolean ruleEquals(KmsLogGenerateRule rule1,
			KmsLogGenerateRule rule2) {
		// Rules are the same when both class name and operate method are equal; rule1 must have
		// both set.
		if ((rule1.getFdClassName().equals(rule2.getFdClassName()))
				&& (rule1.getFdOperateMethod().equals(
				rule2.getFdOperateMethod()))) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void updateRulesStatus(String[] logTypes) {
		// The first query enables the given ids and the second disables every other rule. Example:
		// ["a","b"] gives a and b true and all others false.
		String hql = "update KmsLogGenerateRule set fdStatus=:fdStatus where fdId in (:fdId)";
		String hql1 = "update KmsLogGenerateRule set fdStatus=:fdStatus where fdId not in (:fdId)";
		Query query;
		// With an empty array every rule is disabled by an unfiltered update, without building an
		// empty in-list.
		if (logTypes.length > 0) {
			query = this.getBaseDao().getHibernateSession().createQuery(hql);
			query.setParameterList("fdId", logTypes);
			query.setParameter("fdStatus", true);
			query.executeUpdate();

			query = this.getBaseDao().getHibernateSession().createQuery(hql1);
			query.setParameterList("fdId", logTypes);
		} else {
			query = this.getBaseDao().getHibernateSession().createQuery(
					"update KmsLogGenerateRule set fdStatus=:fdStatus");
		}
		query.setParameter("fdStatus", false);
		query.executeUpdate();
		if (UserOperHelper.allowLogOper("Service_Update",
				KmsLogGenerateRule.class.getName())) {
			// Only the enabled ids are recorded one by one.
			for (String fdId : logTypes) {
				UserOperContentHelper.putUpdate(fdId);
			}
		}

		// The cache is reloaded after every call, changed or not.
		KmsLogTypeRulesCache.reloadLogTypeRules(true);
	}

	@Override
	public void updateExtendRule(List<KmsLogExtendForm> list) throws Exception {

		// All extend rules are deleted first, so the submitted forms fully replace them; an item
		// left out of the list is gone after saving.
		String sql = "delete from kms_log_generate_rule where fd_data_source=:fdSource";

		this.getBaseDao().getHibernateSession().createSQLQuery(sql).setParameter(
				"fdSource", "0")
				.executeUpdate();

		for (KmsLogExtendForm kmsLogExtendForm : list) {
			List<KmsLogExtendItemForm> itemList = kmsLogExtendForm.getItemList();
			for (KmsLogExtendItemForm kmsLogExtendItemForm : itemList) {
				// Items without both an operate name and a value are skipped, and so are dropped
				// by the delete above.
				if (StringUtil.isNotNull(kmsLogExtendItemForm.getFdOperateName())
						&& StringUtil
								.isNotNull(kmsLogExtendItemForm.getFdOperateValue())) {
					KmsLogGenerateRule kmsLogGenerateRule = new KmsLogGenerateRule();
					// Reusing the item's id keeps a rule's id the same across saves.
					if (StringUtil.isNotNull(kmsLogExtendItemForm.getFdId())) {
						kmsLogGenerateRule
								.setFdId(kmsLogExtendItemForm.getFdId());
					}
					kmsLogGenerateRule.setFdDataSource("0");
					kmsLogGenerateRule.setFdExtendModuleName(kmsLogExtendForm
							.getFdModuleName());
					// The module key is stored as the class name, which buildExtendInfo groups by.
					kmsLogGenerateRule
							.setFdClassName(kmsLogExtendForm.getFdModuleKey());
					kmsLogGenerateRule.setFdType(6);
					kmsLogGenerateRule
							.setFdExtendOperateName(kmsLogExtendItemForm
									.getFdOperateName());
					kmsLogGenerateRule
							.setFdOperateMethod(kmsLogExtendItemForm
									.getFdOperateValue());
					// isSelected "1" enables the rule; any other value, null included, disables
					// it.
					if ("1".equals(kmsLogExtendItemForm.getIsSelected())) {
						kmsLogGenerateRule.setFdStatus(true);
					} else {
						kmsLogGenerateRule.setFdStatus(false);
					}
					if (UserOperHelper.allowLogOper("KmsLogExtendMain_Save",
							KmsLogGenerateRule.class.getName())) {
						UserOperContentHelper.putAdd(kmsLogGenerateRule,
								fieldNames);
					}
					this.add(kmsLogGenerateRule);
				}

			}
		}
	}

	@Override
	public List<KmsLogExtendForm> buildExtendInfo() throws Exception {
		List<KmsLogExtendForm> rtnList = new ArrayList<KmsLogExtendForm>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"kmsLogGenerateRule.fdDataSource is not null and kmsLogGenerateRule.fdDataSource=:fdDataSource");
		hqlInfo.setParameter("fdDataSource", "0");
		hqlInfo.setOrderBy("kmsLogGenerateRule.fdId ASC");
		List<KmsLogGenerateRule> list = this.findList(hqlInfo);
		UserOperHelper.logFindAll(list, KmsLogGenerateRule.class.getName());
		if (list.size() > 0) {
			// Keeps modules in the order their first rule appears.
			Map<String, KmsLogExtendForm> keyMaps = new LinkedHashMap<String, KmsLogExtendForm>();

			for (KmsLogGenerateRule kmsLogGenerateRule : list) {
				// The first rule of a class creates its form, so the module name is taken from
				// that rule.
				if (keyMaps.get(kmsLogGenerateRule.getFdClassName()) == null) {
					KmsLogExtendForm kmsLogExtendForm = new KmsLogExtendForm();
					kmsLogExtendForm.setFdModuleKey(kmsLogGenerateRule.getFdClassName());
					kmsLogExtendForm.setFdModuleName(kmsLogGenerateRule.getFdExtendModuleName());
					keyMaps.put(kmsLogGenerateRule.getFdClassName(), kmsLogExtendForm);
				}
				KmsLogExtendForm kmsLogExtendForm = keyMaps.get(kmsLogGenerateRule.getFdClassName());
				// Relies on a new form giving a non-null list that items can be appended to.
				List<KmsLogExtendItemForm> itemList = kmsLogExtendForm.getItemList();
				KmsLogExtendItemForm kmsLogExtendItemForm = new KmsLogExtendItemForm();
				kmsLogExtendItemForm.setFdId(kmsLogGenerateRule.getFdId());
				kmsLogExtendItemForm.setFdOperateName(kmsLogGenerateRule.getFdExtendOperateName());
				kmsLogExtendItemForm.setFdOperateValue(kmsLogGenerateRule.getFdOperateMethod());
				// Status maps back to "1"/"0", the same encoding updateExtendRule reads.
				kmsLogExtendItemForm.setIsSelected(kmsLogGenerateRule.getFdStatus() ? "1" : "0");
				itemList.add(kmsLogExtendItemForm);
				kmsLogExtendForm.setItemList(itemList);
			}
			rtnList = new ArrayList<KmsLogExtendForm>(keyMaps.values());
			return rtnList;
		}
		// An empty list when no extend rules are stored.
		return rtnList;

	}

}
