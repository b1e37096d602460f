/*
 * Eager singleton that assembles personal-center menu entries grouped by KMS subtype. The private
 * constructor builds a fixed list of eight knowledge-operation menu definitions and indexes them
 * by key. getResultOfSubTypeMenu gathers the menu configs registered under "kms", "learn" and
 * "kms-all" and keeps those whose keys are configured for the requested subtype. For "kms-all" it
 * also applies order overrides. For knowledge-operation and "kms-all" it then appends built-in
 * definitions that are neither already listed nor deployed. The module configuration bean comes
 * from Spring on first use, not during construction.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.kms.common.model.KmsCommonHandleSysProfileConfig;
import com.selnotix.kmss.kms.common.model.KmsCommonSysProfile;
import com.selnotix.kmss.sys.config.design.SysCfgProfileConfig;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 个人中心相关
 * 
 * @ClassName KmsCommonSysProfileHandle
 */
public class KmsCommonSysProfileHandle {

	/**
	 * Built during class initialisation, so the built-in menus exist before getInstance returns.
	 * The constructor does not touch Spring.
	 */
	private static KmsCommonSysProfileHandle instance = new KmsCommonSysProfileHandle();

	private KmsCommonSysProfileHandle() {
		initKnowledgeOperationMenus();
	}

	public static KmsCommonSysProfileHandle getInstance() {
		return instance;
	}

	public static final String MENU_KMS_ALL = "kms-all"; // 不区分个人中心的菜单分类

	public static final String MENU_KMS_KNOWLEDGE_ASSET = "kms-knowledge-asset"; // 知识资产

	public static final String MENU_KMS_TRAIN_LEARN = "kms-train-learn"; // 培训学习

	public static final String MENU_KMS_KNOWLEDGE_OPERATION = "kms-knowledge-operation"; // 知识运营

	public static final String MENU_KMS_INTELLIGENCE_SERVICE = "kms-intelligence-service"; // 智能知识服务

	/**
	 * The eight built-in knowledge-operation menus, added in a fixed order. Each has a URL prefix
	 * that is used to test whether its module is deployed.
	 */
	private List<KmsCommonSysProfile> kmsKnowledgeOperationMenus; // 需要单独补充的菜单

	/**
	 * Built-in menus keyed by menu key. Keys are all distinct, so this holds eight entries, and it
	 * is what getResultOfSubTypeMenu scans.
	 */
	private Map<String, KmsCommonSysProfile> kmsKnowledgeOperationMenuKeyMap = new HashMap<String, KmsCommonSysProfile>();

	/**
	 * All built-ins share the subtype "kms-knowledge-operation", so each put overwrites the
	 * previous one and the map ends with one entry, the last one added (kms/log).
	 */
	private Map<String, KmsCommonSysProfile> kmsKnowledgeOperationMenuSubTypeMap = new HashMap<String, KmsCommonSysProfile>();

	private KmsCommonHandleSysProfileConfig kmsCommonHandleSysProfileConfig; // 个人中心模块配置类

	/**
	 * Resolved from Spring on first call and cached in the field. Later calls reuse it.
	 */
	public KmsCommonHandleSysProfileConfig getKmsCommonHandleSysProfileConfig() {
		if (kmsCommonHandleSysProfileConfig == null) {
			kmsCommonHandleSysProfileConfig = (KmsCommonHandleSysProfileConfig) SpringBeanUtil
					.getBean("kmsCommonHandleSysProfileConfig");
		}
		return kmsCommonHandleSysProfileConfig;
	}

	/**
	 * The null guard makes a second call a no-op, so the lists and maps are filled once.
	 */
	private void initKnowledgeOperationMenus() {
		if (kmsKnowledgeOperationMenus == null) {
			kmsKnowledgeOperationMenus = new ArrayList<>();

			KmsCommonSysProfile kmsEvaluate = new KmsCommonSysProfile();
			kmsEvaluate.setKey("kms/evaluate");
			kmsEvaluate.setUrlPrefix("/kms/evaluate");
			kmsEvaluate.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.evaluate.messageKey}");
			kmsEvaluate.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.evaluate.description}");
			kmsEvaluate.setType("kms");
			kmsEvaluate.setIcon("kms_evaluate");
			kmsEvaluate.setOrder(17);
			kmsEvaluate.setSubType("kms-knowledge-operation");
			kmsEvaluate.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/evaluate/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsEvaluate);

			KmsCommonSysProfile kmsIntegral = new KmsCommonSysProfile();
			kmsIntegral.setKey("kms/integral");
			kmsIntegral.setUrlPrefix("/kms/integral");
			kmsIntegral.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.integral.messageKey}");
			kmsIntegral.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.integral.description}");
			kmsIntegral.setType("kms");
			kmsIntegral.setIcon("kms_integral");
			kmsIntegral.setOrder(19);
			kmsIntegral.setSubType("kms-knowledge-operation");
			kmsIntegral.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/integral/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsIntegral);

			KmsCommonSysProfile kmsImall = new KmsCommonSysProfile();
			kmsImall.setKey("kms/imall");
			kmsImall.setUrlPrefix("/kms/imall");
			kmsImall.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.imall.messageKey}");
			kmsImall.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.imall.description}");
			kmsImall.setType("kms");
			kmsImall.setIcon("kms_imall");
			kmsImall.setOrder(21);
			kmsImall.setSubType("kms-knowledge-operation");
			kmsImall.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/imall/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsImall);

			KmsCommonSysProfile kmsKmatch = new KmsCommonSysProfile();
			kmsKmatch.setKey("kms/kmatch");
			kmsKmatch.setUrlPrefix("/kms/kmatch");
			kmsKmatch.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.kmatch.messageKey}");
			kmsKmatch.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.kmatch.description}");
			kmsKmatch.setType("kms");
			kmsKmatch.setIcon("km_comminfo");
			kmsKmatch.setOrder(100);
			kmsKmatch.setSubType("kms-knowledge-operation");
			kmsKmatch.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/kmatch/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsKmatch);

			KmsCommonSysProfile kmsCowriting = new KmsCommonSysProfile();
			kmsCowriting.setKey("kms/cowriting");
			kmsCowriting.setUrlPrefix("/kms/cowriting");
			kmsCowriting.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.cowriting.messageKey}");
			kmsCowriting.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.cowriting.description}");
			kmsCowriting.setType("kms");
			kmsCowriting.setIcon("sys_news");
			kmsCowriting.setOrder(100);
			kmsCowriting.setSubType("kms-knowledge-operation");
			kmsCowriting.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/cowriting/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsCowriting);

			KmsCommonSysProfile snsGroup = new KmsCommonSysProfile();
			snsGroup.setKey("sns/community");
			snsGroup.setUrlPrefix("/sns/community");
			snsGroup.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.sns.community.messageKey}");
			snsGroup.setDescription(
					"{kms-common:kms.common.sys.profile.module.sns.community.description}");
			// This entry alone uses type "kms-all" instead of "kms", and it alone sets a home page
			// URL.
			snsGroup.setType(MENU_KMS_ALL);
			snsGroup.setIcon("sns_group");
			snsGroup.setOrder(100);
			snsGroup.setHomePageUrl("/sns/group.index");
			snsGroup.setSubType("kms-knowledge-operation");
			snsGroup.setUrl("/sys/profile/moduleindex.jsp?nav=/sns/community/tree.jsp");
			kmsKnowledgeOperationMenus.add(snsGroup);

			KmsCommonSysProfile kmsMedal = new KmsCommonSysProfile();
			kmsMedal.setKey("kms/medal");
			kmsMedal.setUrlPrefix("/kms/medal");
			kmsMedal.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.medal.messageKey}");
			kmsMedal.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.medal.description}");
			kmsMedal.setType("kms");
			kmsMedal.setIcon("kms_medal");
			kmsMedal.setOrder(25);
			kmsMedal.setSubType("kms-knowledge-operation");
			kmsMedal.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/medal/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsMedal);

			KmsCommonSysProfile kmsLog = new KmsCommonSysProfile();
			kmsLog.setKey("kms/log");
			kmsLog.setMessageKey(
					"{kms-common:kms.common.sys.profile.module.kms.log.messageKey}");
			kmsLog.setDescription(
					"{kms-common:kms.common.sys.profile.module.kms.log.description}");
			kmsLog.setType("kms");
			kmsLog.setIcon("kms_log");
			kmsLog.setOrder(23);
			kmsLog.setUrlPrefix("/kms/log");
			kmsLog.setSubType("kms-knowledge-operation");
			kmsLog.setUrl("/sys/profile/moduleindex.jsp?nav=/kms/log/tree.jsp");
			kmsKnowledgeOperationMenus.add(kmsLog);

			for (KmsCommonSysProfile profile : kmsKnowledgeOperationMenus) {
				kmsKnowledgeOperationMenuKeyMap.put(profile.getKey(), profile);
				kmsKnowledgeOperationMenuSubTypeMap.put(profile.getSubType(),
						profile);
			}
		}

	}

	/**
	 * Maps a subtype to the module keys configured for it. Returns null for "kms-all" or any
	 * unknown value, and a null argument throws NullPointerException because it is a String
	 * switch.
	 */
	private String[] getSubTypeModules(String type) {
		String[] results = null;
		switch (type) {
		case MENU_KMS_KNOWLEDGE_ASSET:
			results = getKmsCommonHandleSysProfileConfig()
					.getKmsKnowledgeAssetModules();
			break;
		case MENU_KMS_TRAIN_LEARN:
			results = getKmsCommonHandleSysProfileConfig()
					.getKmsTrainLearnModules();
			break;
		case MENU_KMS_KNOWLEDGE_OPERATION:
			results = getKmsCommonHandleSysProfileConfig()
					.getKmsKnowledgeOperationModules();
			break;
		case MENU_KMS_INTELLIGENCE_SERVICE:
			results = getKmsCommonHandleSysProfileConfig()
					.getKmsIntelligenceServiceModules();
			break;
		default:
			break;
		}
		return results;
	}

	/**
	 * Returns the configs whose key is configured for the subtype, or all of them for "kms-all".
	 * For knowledge-operation and "kms-all" it then appends built-in menus whose module is not
	 * deployed. Results are in the order kms, learn, kms-all, then the built-ins in hash-map
	 * order.
	 */
	public List getResultOfSubTypeMenu(String needSubType) {
		List<SysCfgProfileConfig> kmsConfigList = ProfileMenuUtil
				.getMenus("kms");
		List<SysCfgProfileConfig> learnConfigList = ProfileMenuUtil
				.getMenus("learn");
		List<SysCfgProfileConfig> kmsAllConfigList = ProfileMenuUtil
				.getMenus("kms-all");
		List<SysCfgProfileConfig> profileConfigs = new ArrayList<>();
		// Configs are concatenated in the order kms, learn, kms-all, and that order carries into
		// the result.
		profileConfigs.addAll(kmsConfigList);
		profileConfigs.addAll(learnConfigList);
		profileConfigs.addAll(kmsAllConfigList);
		List operationMenus = new ArrayList<>();
		StringBuilder existKeysBuilder = new StringBuilder();
		List moduleList = null;
		// When null, moduleList stays null, and only "kms-all" can then select configs.
		String[] modules = getSubTypeModules(needSubType);
		if (modules != null) {
			moduleList = Arrays.asList(modules);
		}
		for (SysCfgProfileConfig profileConfig : profileConfigs) {
			String key = profileConfig.getKey();
			// "kms-all" selects every config; other subtypes select only listed keys.
			if (MENU_KMS_ALL.equals(needSubType)
					|| (moduleList != null && moduleList.contains(key))) {
				operationMenus.add(profileConfig);
				// Keys are joined as ";key1;key2". The later check matches whole keys between the
				// separators.
				existKeysBuilder.append(";" + profileConfig.getKey());
			}
			// Order overrides from the config bean's menu order map apply only for "kms-all". They
			// are set on the config objects themselves.
			if (MENU_KMS_ALL.equals(needSubType)) {
				Integer order = getKmsCommonHandleSysProfileConfig()
						.getMenuOrderMap().get(key);
				if (order != null) {
					profileConfig.setOrder(order);
				}
			}
		}
		// Built-in fallbacks are added only for knowledge-operation or "kms-all", since
		// checkIsShowAllNoExistModules returns true.
		if (checkIsShowAllNoExistModules()
				&& ((MENU_KMS_KNOWLEDGE_OPERATION.equals(needSubType))
						|| (MENU_KMS_ALL.equals(needSubType)))) {
            for (Map.Entry<String, KmsCommonSysProfile> entry : kmsKnowledgeOperationMenuKeyMap
                    .entrySet()) {
				String key = entry.getKey();
				// A trailing ";" is appended so every key is enclosed by separators. For example,
				// ";kms/log;kms/medal;" contains ";kms/log;" and skips that built-in, but a key
				// "kms/lo" would need ";kms/lo;" and is not matched.
				if (!(existKeysBuilder.toString() + ";").contains(";" + key + ";")
						&& !checkModuleIsExist(entry.getValue())) {
					// The home page URL is cleared on the singleton's own object, so snsGroup
					// keeps an empty home page for all later calls.
					entry.getValue().setHomePageUrl(StringUtils.EMPTY);
					operationMenus.add(entry.getValue());
				}
			}
		}
		return operationMenus;
	}

	/**
	 * 是否在菜单中显示未部署的模块
	 * 
	 * @return
	 */
	public boolean checkIsShowAllNoExistModules() {
		// Returns true unconditionally, so undeployed built-in modules are always offered.
		return true;
	}

	/**
	 * 检查模块是否安装
	 * 
	 * @param kmsCommonSysProfile
	 * @return
	 */
	public boolean checkModuleIsExist(KmsCommonSysProfile kmsCommonSysProfile) {
		// A blank prefix counts as not installed. Otherwise ProfileMenuUtil decides from the
		// prefix.
		String urlPrefix = kmsCommonSysProfile.getUrlPrefix();
		boolean isModuleExist = false;
		if (StringUtils.isNotBlank(urlPrefix)) {
			isModuleExist = ProfileMenuUtil.moduleExist(urlPrefix);
		}
		return isModuleExist;
	}

	/**
	 * 检查模块配置权限页面
	 * 
	 * @param kmsCommonSysProfile
	 * @return
	 */
	public boolean checkMenuItem(KmsCommonSysProfile kmsCommonSysProfile) {
		// The answer is whatever ProfileMenuUtil.checkUrl returns for the menu's URL.
		if (ProfileMenuUtil.checkUrl(kmsCommonSysProfile.getUrl())) {
			return true;
		}
		return false;
	}

	public boolean checkMenuSubTypeExist(String subType) {
		// Runs the full menu assembly for the subtype, including the ProfileMenuUtil lookups, just
		// to test for a non-empty result.
		if (getResultOfSubTypeMenu(subType).size() > 0) {
			return true;
		}
		return false;
	}

}
