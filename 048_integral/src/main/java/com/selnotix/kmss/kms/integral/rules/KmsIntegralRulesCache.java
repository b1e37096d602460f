/*
 * Keeps an in-memory map of enabled integral rules, filled lazily on the first lookup. reloadRules
 * builds a complete new map: it reads the rules with fdStatus=1, expands each category rule over
 * its category and the matching subcategories, and gives each comma-separated model name its own
 * key. The new map then replaces the old one in a single assignment. getIntegralRule tries the
 * category-specific key first and falls back to the key without a category. A reload can be
 * broadcast to other cluster nodes, where KmsLogMessageReceiver invokes the no-argument
 * reloadRules.
 */
package com.selnotix.kmss.kms.integral.rules;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsIntegralRulesCache {
	private static Log logger = LogFactory
			.getLog(KmsIntegralRulesCache.class);

	/**
	 * 积分规则列表
	 */
	private static volatile Map<String, KmsIntegralRule> ruleMap = null;
	/**
	 * This is the monitor for both the lazy load and explicit reloads, so two maps are never built
	 * at the same time.
	 */
	private static String sync = "";

	/**
	 * Sent in cluster messages. The receiver passes it to Class.forName, so it has to resolve to
	 * this class.
	 */
	private static String beanName = ModelUtil.getModelClassName(new KmsIntegralRulesCache());

	/**
	 * 根据模块名、方法名、分类id查询积分规则，找不到分类规则时使用默认规则
	 * 
	 * @param modelName
	 *            模块名
	 * @param operate
	 *            方法名
	 * @param targetId
	 *            分类id
	 * @return 
	 */
	public static KmsIntegralRule getIntegralRule(String modelName,
			String operate, String targetId) {
		// An empty model name or operate returns null straight away and does not trigger a load.
		if (StringUtil.isNull(modelName) || StringUtil.isNull(operate)) {
			return null;
		}
		// Double-checked loading works here because ruleMap is volatile and is assigned only after
		// the new map is fully built.
		if (ruleMap == null) {
			synchronized (sync) {
				if (ruleMap == null) {
					reloadRules();
				}
			}
		}
		// The model name, operate and category id are joined with "_" through
		// StringUtil.linkString, exactly as buildRule joins them when storing.
		String key = getRuleKey(modelName, operate, targetId);
		KmsIntegralRule rule = ruleMap.get(key);
		// Falls back to the key built with a null category, which is the key that rules without a
		// category are stored under, so a category match always wins over the default.
		if (rule == null) {
			// 使用默认规则
			key = getRuleKey(modelName, operate, null);
			rule = ruleMap.get(key);
		} else {
			if (targetId != null) {
				rule = ruleMap.get(key);
			}
		}
		return rule;
	}

	/**
	 * Returns the current map object. A later reload assigns a new map, so a caller holding this
	 * reference keeps the old contents.
	 */
	public static Map<String, KmsIntegralRule> getAllIntegralRule() {
		if (ruleMap == null) {
			synchronized (sync) {
				if (ruleMap == null) {
					reloadRules();
				}
			}
		}
		return ruleMap;
	}

	/**
	 * 重新加载积分规则
	 * 
	 * @param isClusterMessage
	 */
	public static void reloadRules(boolean isClusterMessage) {
		// Readers that don't take the lock keep using the old map until the new one is assigned
		// below.
		synchronized (sync) {
			Map<String, KmsIntegralRule> newMap = new HashMap<String, KmsIntegralRule>();
			try {
				List<KmsIntegralRule> list = findValidRules();
				for (KmsIntegralRule rule : list) {
					// Rules without a model name are skipped because buildRule splits that name.
					if (rule.getFdModelName() == null) {
						continue;
					}
					// A rule on category X produces one entry for each id whose hierarchy id
					// contains X's id.
					if (rule.getFdCategory() != null) {
						String categoryId = rule.getFdCategory().getFdId();
						List<String> childCategoryIds = findChildCategoryIds(categoryId);
						for (String id : childCategoryIds) {
							buildRule(newMap, rule, id);
						}
					} else {
						buildRule(newMap, rule, null);
					}
				}
				// The new map is published in one assignment, so readers never see a half-built
				// map.
				ruleMap = newMap;
				// The no-argument reloadRules passes false. The receiving node calls that version,
				// so a broadcast reload does not broadcast again.
				if (isClusterMessage) {
					sendToOther("reloadRules");
				}
			} catch (Exception e) {
				logger.error("重新加载积分规则错误,请检查");
				e.printStackTrace();
				// On failure the entries built so far are still installed. This makes ruleMap
				// non-null, so later lookups don't retry the load.
				ruleMap = newMap;
			}
		}
	}

	private static void buildRule(Map<String, KmsIntegralRule> ruleMap,
			KmsIntegralRule rule, String id) {
		/* 模块名称可以包含多个模块 */
		String[] names = rule.getFdModelName().split(",");
		// Each comma-separated piece, spaces included, becomes its own key for the same rule. When
		// two rules produce the same key, the later one in the list overwrites the earlier.
		for (String modelName : names) {
			ruleMap.put(getRuleKey(modelName, rule.getFdOperateName(), id),
					rule);
		}
	}

	private static String getRuleKey(String modelName, String operate,
			String categroyId) {
		String key = StringUtil.linkString(modelName, "_", operate);
		return StringUtil.linkString(key, "_", categroyId);
	}

	/**
	 * 重新加载积分规则
	 */
	public static void reloadRules() {
		reloadRules(false);
	}

	/**
	 * 获取有效的规则列表
	 * 
	 * @return
	 * @throws Exception
	 */
	private static List<KmsIntegralRule> findValidRules() throws Exception {
		List<KmsIntegralRule> list = null;
		HQLInfo hqlInfo = new HQLInfo();
		// Only rules with fdStatus=1 are loaded. The service is looked up by Spring bean name, so
		// that bean must exist.
		hqlInfo.setWhereBlock("kmsIntegralRule.fdStatus=1");
		IBaseService bean = (IBaseService) SpringBeanUtil.getBean("kmsIntegralRuleService");
		list = bean.findList(hqlInfo);
		return list;
	}

	/**
	 * 找到子分类的id值
	 * 
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static List<String> findChildCategoryIds(String parentId)
			throws Exception {
		/* 找到分类id值，需要包括自己和下级分类 */
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsIntegralCategory.fdId");
		hqlInfo.setWhereBlock("kmsIntegralCategory.fdHierarchyId like :parentId");
		// Wildcards on both sides match any category whose hierarchy id contains parentId anywhere
		// in it.
		hqlInfo.setParameter("parentId", "%" + parentId + "%");
		IBaseService bean = (IBaseService) SpringBeanUtil.getBean("kmsIntegralCategoryService");
		return bean.findList(hqlInfo);
	}

	/**
	 * 广播消息
	 * 
	 * @param methodName
	 * @throws Exception
	 */
	private static void sendToOther(String methodName) throws Exception {
		// Wraps this class name and the method name in a KmsIntegralCacheMessage. Any exception
		// goes up to the catch in reloadRules.
		MessageCenter mc = MessageCenter.getInstance();
		mc.sendToOther(new KmsIntegralCacheMessage(beanName, methodName));
	}

}
