/*
 * Keeps active log-generation rules in memory in two maps, one keyed by implementing class and
 * operation method, the other by model name and operation method. Readers load both maps on first
 * use with a double-checked lock on sync. reloadLogTypeRules rebuilds the maps from the rule
 * service, merged with plugin configuration, and then swaps the references. A reload can be
 * broadcast to other cluster nodes, whose KmsLogMessageReceiver calls the no-argument reload, so
 * the broadcast is not repeated.
 */
package com.selnotix.kmss.kms.log.cache;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogTypeRulesCache {

	private static Log logger = LogFactory.getLog(KmsLogTypeRulesCache.class);
	
	/**
	 * The key is fdClassName + '_' + fdOperateMethod. The field is volatile so a map published by
	 * a reload is visible to readers that skip the lock.
	 */
	private static volatile Map<String, KmsLogGenerateRule> ruleMap = null;

	/**
	 * The key is each comma-separated model name + '_' + fdOperateMethod, so one rule can sit
	 * under several keys.
	 */
	private static volatile Map<String, KmsLogGenerateRule> ruleMapModel = null;
	
	private static Object sync = new Object();

	/**
	 * Sent in cluster messages; the receiving node resolves it with ClassUtils.forName to find the
	 * reload method.
	 */
	private static String beanName = ModelUtil.getModelClassName(new KmsLogTypeRulesCache());
	
	/**
	 * 通过model查询日志类型
	 */
	public static KmsLogGenerateRule getLogTypeByModel(String modelName, String methodName) {
		// Example: modelName com.a.Doc with method add looks up the key com.a.Doc_add. A null or
		// empty argument returns null without loading anything.
		if (StringUtil.isNull(modelName) || StringUtil.isNull(methodName)) {
			return null;
		}
		if (ruleMapModel == null) {
			synchronized(sync) {
				if(ruleMapModel == null) {
					reloadLogTypeRules();
				}
			}
		}
		String key = modelName + "_" + methodName;
		return ruleMapModel.get(key);
	}


	/**
	 * 通过model查询日志业务
	 */
	public static void queryLogType(Map<String, String> data, String modelName, String methodName) {
		KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(modelName, methodName);
		String model = null;
		String method = null;
		// Both entries are put even when no rule matches, so the map then holds null for model and
		// method. Rules whose fdDataSource is '0' use their extended names as given, and the
		// others are localized through ResourceUtil.
		if (logType != null) {
			if("0".equals(logType.getFdDataSource())){
				model = logType.getFdExtendModuleName();
				method = logType.getFdExtendOperateName();
			}else{
				if(logType.getFdModuleKey()!=null){
					model = ResourceUtil.getString(PluginUtil.getModuleName(logType.getFdModuleKey()));
				}else{
					model = ResourceUtil.getString(PluginUtil.getModuleName(modelName));
				}
				method = ResourceUtil.getString(logType.getFdName());
			}
		}
		data.put("model", model);
		data.put("method", method);
	}
	
	/**
	 * 根据实现类的类名和执行方法查询日志类型
	 */
	public static KmsLogGenerateRule getLogType(String fdClassName, String methodName) {
		return getLogType(fdClassName, methodName, false);
	}
	
	/**
	 * 根据实现类的类名和执行方法查询日志类型
	 */
	public static KmsLogGenerateRule getLogType(String fdClassName, String methodName,boolean reloadFlag) {
		if (StringUtil.isNull(fdClassName) || StringUtil.isNull(methodName)) {
			return null;
		}
		// With reloadFlag true, every call rebuilds both maps under the lock before the lookup.
		if (ruleMap == null || reloadFlag) {
			synchronized(sync) {
				if(ruleMap == null || reloadFlag){
					reloadLogTypeRules();
				}
			}
		} 
		return ruleMap.get(fdClassName + "_" + methodName);
	}
	
	/**
	 * 查询所有日志类型（不含类型为8的规则）
	 */
	public static Map<String, KmsLogGenerateRule> getAllLogType() {
		if (ruleMap == null) {
			synchronized(sync) {
				if(ruleMap == null){
					reloadLogTypeRules();
				}
			}
		} 
		
		if (ruleMap !=null) {
			//重新封装，筛选掉类型为8的规则
			Map<String, KmsLogGenerateRule> newDataMap = new LinkedHashMap<String,KmsLogGenerateRule>();
			// The caller gets a fresh copy without the rules whose fdType is 8; the cached map is
			// left unchanged.
			for (String key : ruleMap.keySet()) {
				KmsLogGenerateRule rule = ruleMap.get(key);
				if (8 != rule.getFdType()) {
					newDataMap.put(key, rule);
				}
			}
			return newDataMap;
		} else {
			return ruleMap;
		}
	}	
	
	/**
	 * 重新加载日志规则
	 */
	public static void reloadLogTypeRules(boolean isClusterMessage) {
		synchronized(sync) {
			// Both maps are built as new instances and replace the old ones once filled.
			Map<String, KmsLogGenerateRule> newRuleMap = new HashMap<String, KmsLogGenerateRule>();
			Map<String, KmsLogGenerateRule> newRuleMapModel = new HashMap<String, KmsLogGenerateRule>();
			try {
				// If the query failed, findValidRules returns null and the loop throws. The catch
				// logs the error, and the finally still installs the maps, here empty, so lookups
				// return null until the next reload.
				List<KmsLogGenerateRule> list = findValidRules();
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					KmsLogGenerateRule rule = (KmsLogGenerateRule) iterator.next();
					// A later rule with the same key overwrites an earlier one. Example:
					// fdModelName 'A,B' with method save adds the keys A_save and B_save.
					newRuleMap.put(rule.getFdClassName() + "_" + rule.getFdOperateMethod(), rule);
					if (rule.getFdModelName() != null) {
						String[] ss = rule.getFdModelName().split(",");
						for (String modelName : ss) {
							newRuleMapModel.put(modelName + "_" + rule.getFdOperateMethod(), rule);
						}
					}
				}
				// The broadcast happens only after the maps were built without error.
				if(isClusterMessage){
					sendToOther("reloadLogTypeRules");
				}
			} catch (Exception e) {
				logger.error("重新加载日志类型错误,请检查");
				e.printStackTrace();
			} finally {
				ruleMapModel = newRuleMapModel;
				ruleMap = newRuleMap;
			}
		}
	}
	
	public static void reloadLogTypeRules() {
		reloadLogTypeRules(false);
	}

	/**
	 * 查询所有有效的日志规则
	 */
	@SuppressWarnings("unchecked")
	private static List<KmsLogGenerateRule> findValidRules() {
		// Returns only rules with fdStatus true and completes each one in place. Rules with
		// fdDataSource '0' take their name from fdExtendOperateName, their module key and model
		// name from fdClassName, type 6 and no service bean. Other rules copy fields from the
		// plugin configuration when PluginUtil has a matching rule. On an error it logs and
		// returns the list as far as it got, or null if the query itself failed.
		List<KmsLogGenerateRule> list = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsLogGenerateRule.fdStatus=:fdStatus");
		hqlInfo.setParameter("fdStatus", true);
		try {
			IBaseService bean = (IBaseService) SpringBeanUtil.getBean("kmsLogGenerateRuleService");
			list = bean.findList(hqlInfo);
			for (KmsLogGenerateRule rule : list) {
				if(StringUtil.isNotNull(rule.getFdDataSource()) && "0".equals(rule.getFdDataSource())){
					rule.setFdName(rule.getFdExtendOperateName());
					rule.setFdModuleKey(rule.getFdClassName());
					rule.setFdType(6);
					rule.setFdModelName(rule.getFdClassName());
					rule.setServicebean(null);
				}else{
					//将插件配置中的fdName,fdModelName,fdModuleKey,fdModelKey,fdType,servicebean信息补充到rule中
					KmsLogGenerateRule configRule = PluginUtil.getLogTypeRule(rule.getFdClassName(), rule.getFdOperateMethod());
					if (configRule != null) {
						rule.setFdName(configRule.getFdName());
						rule.setFdModelName(configRule.getFdModelName());
						rule.setFdModuleKey(configRule.getFdModuleKey());
						rule.setFdModelKey(configRule.getFdModelKey());
						rule.setFdType(configRule.getFdType());
						rule.setServicebean(configRule.getServicebean());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("查询KMS日志类型错误", e);
		}
		return list;
	}
	
	
	/**
	 * 发送缓存更新消息给其它集群节点
	 */
	private static void sendToOther(String methodName) throws Exception {
		// Other nodes receive beanName and methodName. There 'reloadLogTypeRules' resolves to the
		// no-argument overload, which reloads without broadcasting again.
		MessageCenter center = MessageCenter.getInstance();
		center.sendToOther(new KmsLogCacheMessage(beanName, methodName));
	}

	
}
