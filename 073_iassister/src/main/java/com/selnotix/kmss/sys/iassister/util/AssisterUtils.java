/*
 * Looks up Spring service beans and fills in data for the intelligent-assistant module. Services
 * and enumeration labels are cached in static concurrent maps, so every caller in the JVM shares
 * them and each is resolved at most once per key. Rule set documents and their forms become JSON
 * with "params" and "rules" arrays. getAssisterItems queries items through the item service and
 * attaches that JSON to each result. Template and template-group lookups match a model by its id
 * and class name.
 */
package com.selnotix.kmss.sys.iassister.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.iassister.model.ISysIassisterTemplateModel;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterItemService;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTemplateService;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTgroupService;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetDocForm;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetParamForm;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetRuleForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AssisterUtils {

	/**
	 * Cache of bean name to bean, shared by all callers and never cleared.
	 */
	private static Map<String, Object> serviceMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Returns the bean for the first given name, or for a name derived from the class when none is
	 * given, and caches it under that name. Later calls with the same name return the cached
	 * instance without asking Spring again.
	 */
	public static <S> S getService(Class<S> serviceClz, String... beanNames) {
		S rtn = null;
		String beanName = "";
		// Only the first name is used; any further names are ignored.
		if (beanNames != null && beanNames.length > 0) {
			beanName = beanNames[0];
		} else {
			beanName = resolveBeanName(serviceClz);
		}

		if (serviceMap.containsKey(beanName)) {
			rtn = (S) serviceMap.get(beanName);
		} else {
			rtn = (S) SpringBeanUtil.getBean(beanName);
			// ConcurrentHashMap rejects null values, so a lookup that returns null would throw
			// here instead of being cached.
			serviceMap.put(beanName, rtn);
		}

		return rtn;
	}

	/**
	 * For an interface it drops the first character and lowercases the second, so "IFooService"
	 * becomes "fooService". For a class it lowercases the first character and drops the last
	 * three, so "FooServiceImp" becomes "fooService".
	 */
	private static <S> String resolveBeanName(Class<S> serviceClz) {
		String rtnName = "";
		String clzName = serviceClz.getSimpleName();
		if (serviceClz.isInterface()) {
			rtnName = new StringBuilder().append(clzName.charAt(1))
					.toString().toLowerCase()
					+ clzName.substring(2);
		} else {
			rtnName = new StringBuilder().append(clzName.charAt(0))
					.toString().toLowerCase()
					+ clzName.substring(1, clzName.length() - 3);
		}
		return rtnName;
	}

	/**
	 * Cache of enumeration type to a JSON map from value to localized label.
	 */
	private static Map<String, JSONObject> enumsLabelMap = new ConcurrentHashMap<String, JSONObject>();

	/**
	 * Returns the localized label of one value of an enumeration type. Any exception is swallowed
	 * and yields "", while a value missing from a known type yields null from getString.
	 */
	public static String getEnumLabel(String enumType, String enumValue) {
		String rtnLabel = "";
		try {
			JSONObject enumLabel = enumsLabelMap.get(enumType);
			if(enumLabel == null) {
				enumLabel =  findEnumLabel(enumType);
				// Put runs only after the lookup succeeds, so a type that fails is looked up again
				// on the next call.
				enumsLabelMap.put(enumType, enumLabel);
			}

			rtnLabel = enumLabel.getString(enumValue);
		} catch (Exception e) {
		}
		return rtnLabel;
	}

	/**
	 * Builds value-to-label pairs in list order, resolving each label key in its bundle. A type
	 * the lookup does not find fails here, and getEnumLabel catches that failure.
	 */
	private static JSONObject findEnumLabel(String enumType) throws Exception {
		JSONObject rtn = new JSONObject();
		Type type = EnumerationTypeUtil.newInstance().getColumnEnums()
				.findType(enumType);
		int len = type.getValueLabels().size();
		for (int j = 0; j < len; j++) {
			ValueLabel vl = (ValueLabel) type.getValueLabels().get(j);
			rtn.fluentPut(vl.getValue(),
					ResourceUtil.getString(vl.getLabelKey(), vl.getBundle()));
		}
		return rtn;
	}

	/**
	 * 根据规则属性收集规则信息
	 * 
	 * @param ruleSet
	 * @return
	 */
	public static JSONObject getRuleInfoByRule(SysRuleSetDoc ruleSet) {
		JSONObject ruleInfo = new JSONObject();

		JSONArray params = new JSONArray();
		JSONArray rules = new JSONArray();
		ruleInfo.fluentPut("params", params).fluentPut("rules", rules);

		// Each param entry carries its id as "key", its name as "label", its raw type and a
		// readable type name.
		for (SysRuleSetParam item : ruleSet.getSysRuleSetParams()) {
			params.add(new JSONObject().fluentPut("key", item.getFdId())
					.fluentPut("label", item.getFdName())
					.fluentPut("type", item.getFdType())
					.fluentPut("typeLabel", RuleUtils.getParamTypeName(item.getFdType())));
		}

		for (SysRuleSetRule item : ruleSet.getSysRuleSetRules()) {
			rules.add(new JSONObject().fluentPut("key", item.getFdId())
					.fluentPut("label", item.getFdName())
					.fluentPut("content", item.getFdDisCondition()));
		}

		return ruleInfo;
	}
	
	/**
	 * 根据规则form收集规则信息
	 * 
	 * @param ruleSetForm
	 * @return
	 */
	public static JSONObject getRuleInfoByRuleForm(SysRuleSetDocForm ruleSetForm) {
		JSONObject ruleInfo = new JSONObject();

		JSONArray params = new JSONArray();
		JSONArray rules = new JSONArray();
		ruleInfo.fluentPut("params", params).fluentPut("rules", rules);

		List<SysRuleSetParamForm> paramForms = ruleSetForm.getSysRuleSetParams();
		List<SysRuleSetRuleForm> ruleForms = ruleSetForm.getSysRuleSetRules();
		
		// Unlike getRuleInfoByRule, the param entries here have no raw "type" field, only
		// "typeLabel".
		for (SysRuleSetParamForm item : paramForms) {
			params.add(new JSONObject().fluentPut("key", item.getFdId())
					.fluentPut("label", item.getFdName())
					.fluentPut("typeLabel", RuleUtils.getParamTypeName(item.getFdType())));
		}

		for (SysRuleSetRuleForm item : ruleForms) {
			rules.add(new JSONObject().fluentPut("key", item.getFdId())
					.fluentPut("label", item.getFdName())
					.fluentPut("content", item.getFdDisCondition()));
		}

		return ruleInfo;
	}

	/**
	 * Finds the items of the category in params, excluding ids already chosen and filtering by
	 * name when a keyword is given. Each match becomes a map that carries the rule info of its
	 * rule set.
	 */
	public static List getAssisterItems(JSONObject params) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		HQLInfo hqlInfo = new HQLInfo();
		String where = "sysIassisterItem.docCategory.fdId = :categoryId";
		String categoryId = params.getString("categoryId");
		String choosedItemIds = params.getString("choosedItemIds");
		if (StringUtil.isNotNull(choosedItemIds)) {
			// Ids are separated by semicolons, so "a;b" excludes the items "a" and "b".
			String[] ciIds = choosedItemIds.split(";");
			where += " and sysIassisterItem.fdId not in (:ciids)";
			hqlInfo.setParameter("ciids", Arrays.asList(ciIds));
		}
		String key = params.getString("key");
		if (StringUtil.isNotNull(key)) {
			where += " and sysIassisterItem.fdName like :keyword";
			// The keyword is wrapped in wildcards, so "abc" matches any name containing "abc".
			hqlInfo.setParameter("keyword", new StringBuilder("%").append(key)
					.append("%").toString());
		}
		hqlInfo.setWhereBlock(where);
		hqlInfo.setParameter("categoryId", categoryId);

		// 权限处理
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			// Sets the default access check only when none is set yet, so the result is limited to
			// what the current user may see.
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		List<SysIassisterItem> finds = getService(ISysIassisterItemService.class)
				.findList(hqlInfo);
		for (SysIassisterItem item : finds) {
			String itemId = item.getFdId();
			String itemName = item.getFdName();

			// 生成一个规则节点对应的规则信息节点
			Map<String, Object> ruleNode = new HashMap<String, Object>();
			// Id and name are stored under two pairs of keys, "id"/"name" and "fdId"/"fdName".
			ruleNode.put("id", itemId);
			ruleNode.put("name", itemName);
			ruleNode.put("fdId", itemId);
			ruleNode.put("fdName", itemName);
			ruleNode.put("ruleInfo", getRuleInfoByRule(item.getRule()));
			rtnList.add(ruleNode);
		}
		return rtnList;
	}

	/**
	 * Returns every template bound to the model, matched by its id and its class name.
	 */
	public static List<SysIassisterTemplate> getCheckTemplatesByModel(
			ISysIassisterTemplateModel templateModel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", templateModel.getFdId());
		hqlInfo.setParameter("modelName",
				ModelUtil.getModelClassName(templateModel));
		return getService(ISysIassisterTemplateService.class).findList(hqlInfo);
	}

	public static SysIassisterTgroup getCheckGroupByModel(
			ISysIassisterTemplateModel templateModel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", templateModel.getFdId());
		hqlInfo.setParameter("modelName",
				ModelUtil.getModelClassName(templateModel));
		List<SysIassisterTgroup> finds = getService(
				ISysIassisterTgroupService.class).findList(hqlInfo);
		// An empty result gives null; with several matches only the first is returned.
		return finds.size() > 0 ? finds.get(0) : null;
	}
}
