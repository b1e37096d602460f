/*
 * Turns rule-engine rule sets into per-template check scripts, runs them concurrently, and copies
 * submitted form JSON back onto a form. checkProcess drives the flow: for each template it maps
 * rule parameters to form fields. genRule evaluates each field against the model and, when the
 * value's type fits according to paramTypeMatching, getDataRule rewrites the rule condition.
 * genExecRules then assembles one script per outcome key from those rewritten rules. Each
 * template's scripts go to a callable on a shared thread pool, all using the one RuleEngineParser
 * built per call, and results are gathered in submission order; getRuleSets and
 * copyValueFromJsonToForm are standalone helpers.
 */
package com.selnotix.kmss.sys.iassister.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterPmService;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.sys.rule.parser.RuleEngineParser;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.function.RuleExtendFunction;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleUtils {

	private static final Logger logger = LoggerFactory
			.getLogger(RuleUtils.class);

	/**
	 * Parameter placeholders in a rule condition are written as the name wrapped in these markers,
	 * e.g. $amount$; getDataRule swaps each for its mapped field expression.
	 */
	private static final String SCRIPT_VARFLAG_LEFT = "$";

	private static final String SCRIPT_VARFLAG_RIGHT = "$";

	/**
	 * The operators carry spaces so joined scripts stay whitespace-separated; their trimmed forms
	 * "&&" and "||" are what the token cleanup in setRulesByCheckOption recognises.
	 */
	private static final String OPTR_AND = " && ";

	private static final String OPTR_OR = " || ";

	/**
	 * Lists the available rule sets of one category for a picker. Optional params narrow the
	 * query: choosedRuleId excludes that rule set, and key becomes a %key% name match. Each result
	 * map carries the ID and name twice, under id/name and fdId/fdName.
	 */
	public static List getRuleSets(JSONObject params) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		HQLInfo hqlInfo = new HQLInfo();
		String where = "sysRuleSetDoc.sysRuleSetCate.fdId = :categoryId and sysRuleSetDoc.fdIsAvailable = :isAvailable";

		String categoryId = params.getString("categoryId");
		String choosedRuleId = params.getString("choosedRuleId");
		if (StringUtil.isNotNull(choosedRuleId)) {
			where += " and sysRuleSetDoc.fdId != :choosedRuleId";
			hqlInfo.setParameter("choosedRuleId", choosedRuleId);
		}
		String key = params.getString("key");
		if (StringUtil.isNotNull(key)) {
			where += " and sysRuleSetDoc.fdName like :keyword";
			hqlInfo.setParameter("keyword", "%" + key + "%");
		}

		hqlInfo.setWhereBlock(where);
		hqlInfo.setParameter("categoryId", categoryId);
		hqlInfo.setParameter("isAvailable", Boolean.TRUE);
		// A default all-check authorization parameter is applied only when none is set, so the
		// list passes through the usual permission filtering.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		List<SysRuleSetDoc> finds = (List<SysRuleSetDoc>) AssisterUtils
				.getService(ISysRuleSetDocService.class).findList(hqlInfo);
		for (SysRuleSetDoc rule : finds) {
			String ruleId = rule.getFdId();
			String ruleName = rule.getFdName();
			Map<String, Object> ruleNode = new HashMap<String, Object>();
			ruleNode.put("id", ruleId);
			ruleNode.put("name", ruleName);
			ruleNode.put("fdId", ruleId);
			ruleNode.put("fdName", ruleName);
			rtnList.add(ruleNode);
		}
		return rtnList;
	}

	public static String getParamTypeName(String pType) {
		return AssisterUtils.getEnumLabel("sys_rule_param_type", pType);
	}

	/**
	 * Maps a check option's ruleType to a join operator: "one" gives OR, and every other value,
	 * including null, gives AND.
	 */
	private static String getOptStr(String ruleType) {
		String opStr = "";
		if ("one".equals(ruleType)) {
			opStr = OPTR_OR;
		} else {
			opStr = OPTR_AND;
		}
		return opStr;
	}

	/**
	 * 根据校验规则配置（勾选规则或&&、||表达式）生成校验项规则
	 * 
	 * @param contentJson
	 *            校验规则配置内容
	 * @param newRuleMap
	 *            规则列表，key为规则ID，value为处理后的规则内容
	 * @param execSrcipt
	 *            需要返回的校验项规则
	 */
	private static void setRulesByCheckOption(JSONObject contentJson,
			Map<String, String> newRuleMap, StringBuilder execSrcipt) {
		JSONObject conditionJson = contentJson.getJSONObject("condition");
		String type = conditionJson.getString("type");
		// Two modes: "check" joins a picked list of rule IDs, while any other type takes a free
		// expression over rule IDs from config.content.
		if ("check".equals(type)) {
			JSONObject checkJson = conditionJson.getJSONObject("check");
			String ruleType = checkJson.getString("ruleType");
			JSONArray ruleIdArray = checkJson.getJSONArray("ruleIds");

			String opStr = getOptStr(ruleType);
			// The operator is placed between entries with a non-empty script. "one" joins the
			// entries with ||, and any other type joins them with
			// &&.
			if (!ruleIdArray.isEmpty()) {
				for (int m = 0; m < ruleIdArray.size(); m++) {
					Object ruleJson = ruleIdArray.get(m);
					String ruleId = ruleJson.toString();
					// An ID absent from newRuleMap yields null and is skipped just like a rule
					// whose rewritten script is empty.
					String curRule = newRuleMap.get(ruleId);
					if (StringUtil.isNotNull(curRule)) {
						if (execSrcipt.length() > 0) {
							execSrcipt.append(opStr);
						}
						execSrcipt.append(curRule);
					}
				}
			}

		} else {
			JSONObject configJson = conditionJson.getJSONObject("config");
			String ruleIdStr = configJson.getString("content");
			if (logger.isDebugEnabled()) {
				logger.debug("替换前规则：" + ruleIdStr);
			}
			if (StringUtil.isNotNull(ruleIdStr)) {
				List<String> emptyRuleIdList = new ArrayList<String>();
				// Each rule ID found as a substring of the expression is replaced by its script.
				// IDs whose script is empty cannot be substituted and are collected, so their
				// token and one neighbouring operator can be removed below.
				for (Map.Entry<String, String> item : newRuleMap.entrySet()) {
					String key = item.getKey();
					String value = item.getValue();
					if (ruleIdStr.contains(key)) {
						if (StringUtil.isNotNull(value)) {
							ruleIdStr = ruleIdStr.replace(key, value);
						} else {
							emptyRuleIdList.add(key);
						}
					}
				}

				// 解析内容如果包括解析失败的编号，则重新进行处理
				if (!ArrayUtil.isEmpty(emptyRuleIdList)) {
					// For each failed ID the expression is re-split on whitespace; the token
					// holding the ID loses it, and a bordering operator token is blanked, the
					// previous one if it is an operator, otherwise the following one. Example:
					// "x>1 && r2" with r2 failed splits to [x>1, &&, r2]; r2 is cleared and the &&
					// before it blanked, giving "x>1" plus trailing spaces.
					for (String emptyRuleId : emptyRuleIdList) {
						String[] ruleIdArr = ruleIdStr.split("\\s+");
						StringBuilder sb = new StringBuilder();
						if (ruleIdArr != null && ruleIdArr.length > 0) {
							for (int k = 0; k < ruleIdArr.length; k++) {
								String curStr = ruleIdArr[k];
								if (curStr.contains(emptyRuleId)) { // 如果片段包括失败的规则，则处理掉片段包含的内容，然后处理前后连接符

									if (k == 0) { // 第一个字符，替换掉即可
										ruleIdArr[0] = ruleIdArr[0].replace(emptyRuleId, "");
										if (ruleIdArr.length > 1) { // 多于一段，判断第二段是否是连接符，如果是替换掉
											String nextStr = ruleIdArr[1];
											if (OPTR_AND.trim().equals(nextStr)
													|| OPTR_OR.trim().equals(nextStr)) {
												ruleIdArr[1] = "";
											}
										}
									} else {
										ruleIdArr[k] = ruleIdArr[k].replace(emptyRuleId, "");
										String str = ruleIdArr[k - 1];
										if (OPTR_AND.trim().equals(str)
												|| OPTR_OR.trim().equals(str)) {
											ruleIdArr[k - 1] = "";
										} else {
											if (ruleIdArr.length > (k + 1)) {
												str = ruleIdArr[k + 1];
												if (OPTR_AND.trim().equals(str)
														|| OPTR_OR.trim().equals(str)) {
													ruleIdArr[k + 1] = "";
												}
											}
										}

									}

								}
							}
							// Tokens are rejoined with single spaces, leaving extra spaces where
							// tokens were blanked; the next failed ID is then processed on this
							// rebuilt string.
							for (String curStr : ruleIdArr) {
								sb.append(curStr);
								sb.append(" ");
							}
						}
						ruleIdStr = sb.toString();
					}
				}

				if (logger.isDebugEnabled()) {
					logger.debug("替换后规则：" + ruleIdStr);
				}
				execSrcipt.append(ruleIdStr);

			}
		}
	}

	/**
	 * Builds the outcome scripts for one check item from its checkConfig JSON. The keys error,
	 * success and warning each hold a condition config whose script comes from
	 * setRulesByCheckOption, and that config is also copied into retJson. The default key instead
	 * names one of the other outcomes: its config is copied under default, its name stored as
	 * defaultRule, and its script left empty. The caller's LinkedHashMap keeps the order error,
	 * success, warning, default.
	 */
	private static void genExecRules(Map<String, String> newRuleMap, SysIassisterItem checkItem,
			JSONObject retJson, Map<String, String> retScript) {

		String configInfo = checkItem.getCheckConfig();

		JSONObject configJson = JSONObject.parseObject(configInfo);
		String[] checkValueArr = new String[] { "error", "success", "warning", "default" };
		for (String key : checkValueArr) {
			if (!"default".equals(key)) {
				JSONObject keyJson = configJson.getJSONObject(key);
				StringBuilder execSrcipt = new StringBuilder();

				setRulesByCheckOption(keyJson, newRuleMap, execSrcipt);
				retScript.put(key, execSrcipt.toString());
				retJson.put(key, keyJson);
			} else {
				String defaultKey = configJson.getString(key);
				JSONObject keyJson = configJson.getJSONObject(defaultKey);
				retScript.put(key, "");// 默认返回空脚本
				retJson.put(key, keyJson);
				retJson.put("defaultRule", defaultKey);
			}
		}
	}

	/**
	 * Checks that an evaluated field value fits the rule parameter's declared type. Numeric types
	 * accept only Double or BigDecimal, so an Integer value fails; String also accepts any
	 * platform object (class under com.selnotix.kmss), whose display name getDataRule later
	 * substitutes; date types accept Date; every other type accepts only an organization element.
	 * A null value never matches.
	 */
	private static boolean paramTypeMatching(String checkParamType, Object formula) {
		if (formula == null) {
			return false;
		}
		if ("Double".equals(checkParamType) || "BigDecimal".equals(checkParamType)
				|| "BigDecimal_Money".equals(checkParamType)) {
			if (formula instanceof Double || formula instanceof BigDecimal) {
				return true;
			}
		} else if ("String".equals(checkParamType)) {
			if (formula instanceof String) {
				return true;
			} else {
				String valcls = formula.getClass().getName();
				if (valcls.startsWith("com.selnotix.kmss")) {
					return true;
				}
			}
		} else if ("Date".equals(checkParamType) || "Time".equals(checkParamType)
				|| "DateTime".equals(checkParamType)) {
			if (formula instanceof Date) {
				return true;
			}
		} else {
			if (formula instanceof SysOrgElement) {
				// 其他类型只接受组织架构对象
				return true;
			}
		}
		return false;
	}

	/**
	 * Rewrites one rule's condition for the current document. Each rule parameter with a mapping
	 * is evaluated against the model through the mapped field expression; only values passing
	 * paramTypeMatching are used, and mismatches are logged and left as placeholders. If no
	 * parameter matches, the result is an empty string, which setRulesByCheckOption treats as a
	 * failed rule.
	 */
	private static String genRule(SysRuleSetRule rule, Map<String, SysIassisterPm> mapping,
			IBaseModel model, ISysMetadataParser sysMetadataParser) {
		String oldRuleStr = rule.getFdDisCondition();
		String newRuleStr = "";
		boolean genNewRuleFlag = false;

		List<SysRuleSetParam> ruleParamList = rule.getSysRuleSetParams();

		Map<String, String> ruleParaMap = new HashMap<String, String>();
		Map<String, Object> formulaMap = new HashMap<String, Object>();

		for (SysRuleSetParam param : ruleParamList) {
			SysIassisterPm pm = mapping.get(param.getFdName());
			if (pm == null) {
				continue;
			}
			boolean matched = false;
			String checkParamType = pm.getParam().getFdType();
			Object formula = FormulaUtil.getValueByExpression(model, pm.getFieldId());
			if (logger.isDebugEnabled()) {
				logger.debug("公式内容：" + pm.getFieldId() + "，解析结果：" + formula);
			}
			// 类型匹配
			matched = paramTypeMatching(checkParamType, formula);
			if (matched) {
				genNewRuleFlag = true;
				ruleParaMap.put(param.getFdName(), pm.getFieldId());
				formulaMap.put(param.getFdName(), formula);
			} else {
				logger.error(
						"规则引擎参数" + param.getFdName() + "，与映射字段" + pm.getFieldName() + "类型不匹配");
			}
		}
		if (genNewRuleFlag) {
			newRuleStr = getDataRule(oldRuleStr, ruleParaMap, formulaMap, sysMetadataParser);
		}
		return newRuleStr;
	}

	/**
	 * Takes the same steps as the overload above, evaluating each mapped field against the model;
	 * checkProcess calls this one when form data JSON is supplied.
	 */
	private static String genRule(SysRuleSetRule rule, Map<String, SysIassisterPm> mapping,
			IBaseModel model, JSONArray formDataJson, ISysMetadataParser sysMetadataParser) {
		String oldRuleStr = rule.getFdDisCondition();
		String newRuleStr = "";
		boolean genNewRuleFlag = false;

		List<SysRuleSetParam> ruleParamList = rule.getSysRuleSetParams();

		Map<String, String> ruleParaMap = new HashMap<String, String>();
		Map<String, Object> formulaMap = new HashMap<String, Object>();

		for (SysRuleSetParam param : ruleParamList) {
			SysIassisterPm pm = mapping.get(param.getFdName());
			if (pm == null) {
				continue;
			}
			boolean matched = false;
			String checkParamType = pm.getParam().getFdType();
			Object formula = FormulaUtil.getValueByExpression(model, pm.getFieldId());
			if (logger.isDebugEnabled()) {
				logger.debug("公式内容：" + pm.getFieldId() + "，解析结果：" + formula);
			}
			// 类型匹配
			matched = paramTypeMatching(checkParamType, formula);
			if (matched) {
				genNewRuleFlag = true;
				ruleParaMap.put(param.getFdName(), pm.getFieldId());
				formulaMap.put(param.getFdName(), formula);
			} else {
				logger.error(
						"规则引擎参数" + param.getFdName() + "，与映射字段" + pm.getFieldName() + "类型不匹配");
			}
		}
		if (genNewRuleFlag) {
			newRuleStr = getDataRule(oldRuleStr, ruleParaMap, formulaMap, sysMetadataParser);
		}
		return newRuleStr;
	}

	/**
	 * Substitutes each matched $param$ placeholder with its field expression. When the value is a
	 * platform object other than an organization element, that expression is then replaced
	 * everywhere by the object's display name in quotes, taken from the dictionary display
	 * property or else fdName. Example: $dept$ mapped to field fdDept holding an object named
	 * Sales ends up as "Sales" in the rule.
	 */
	private static String getDataRule(String oldRule, Map<String, String> ruleParaMap,
			Map<String, Object> formulaMap, ISysMetadataParser sysMetadataParser) {
		String dataRule = oldRule;
		for (Map.Entry<String, String> item : ruleParaMap.entrySet()) {
			dataRule = dataRule.replace(SCRIPT_VARFLAG_LEFT + item.getKey() + SCRIPT_VARFLAG_RIGHT,
					item.getValue());

			Object formula = formulaMap.get(item.getKey());
			// formulaMap holds only values that passed paramTypeMatching, so formula is never null
			// here.
			String valcls = formula.getClass().getName();
			if (valcls.startsWith("com.selnotix.kmss") && !(formula instanceof SysOrgElement)) {
				try {
					String fdName = "";
					if (formula instanceof IBaseModel) {
						SysDictModel dictModel = sysMetadataParser
								.getDictModel((IBaseModel) formula);
						if (dictModel != null
								&& StringUtil.isNotNull(dictModel.getDisplayProperty())) {
							fdName = SysIassisterUtil.getProperty(dictModel.getDisplayProperty(),
									formula);
						} else {
							fdName = SysIassisterUtil.getProperty("fdName", formula);
						}
					} else {
						fdName = SysIassisterUtil.getProperty("fdName", formula);
					}

					dataRule = dataRule.replace(item.getValue(), "\"" + fdName + "\"");
				} catch (Exception e) {
					logger.error("获取对象属性错误,key=" + item.getKey() + ",formula=" + formula, e);
				}
			}
		}
		// Both replacements run after the parameter loop, turning the current-user function
		// placeholder into a UserUtil call and the submitter placeholder into the $docCreator$
		// variable.
		dataRule = dataRule.replace("$组织架构.当前用户$()", "UserUtil.getUser()");
		dataRule = dataRule.replace("%提交人%", "$docCreator$");
		return dataRule;
	}

	/**
	 * Evaluates every template's check item against the document and returns one result JSON per
	 * template whose callable finished in time. One RuleEngineParser, set up for Boolean results
	 * with the two extension function sets, is shared by all callables.
	 */
	public static JSONArray checkProcess(List<SysIassisterTemplate> templateList, IBaseModel model,
			JSONArray formDataJson, ISysMetadataParser sysMetadataParser) throws Exception {
		ISysIassisterPmService pmService = AssisterUtils.getService(ISysIassisterPmService.class);
		JSONArray retJson = new JSONArray();

		RuleContext ruleContext = new RuleContext(model);
		ruleContext.setReturnType("Boolean");
		RuleEngineParser ruleEngineParser = RuleEngineParser.getInstance(model, ruleContext);
		ruleEngineParser.addPropertiesFunc(RuleExtendFunction.class.getName());
		ruleEngineParser.addPropertiesFunc(LbpmFunction.class.getName());

		ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
		// The shared pool is started lazily on first use.
		if (!threadPoolManager.isStarted()) {
			threadPoolManager.start();
		}
		List<Future<JSONObject>> futureList = new ArrayList<Future<JSONObject>>();

		for (SysIassisterTemplate template : templateList) {
			List<SysIassisterPm> checkParamList = pmService
					.getCheckParamListByTemplate(template.getFdId());
			// Templates without check parameters produce no result entry.
			if (ArrayUtil.isEmpty(checkParamList)) {
				continue;
			}
			Map<String, SysIassisterPm> mapping = new HashMap<String, SysIassisterPm>();
			for (SysIassisterPm pm : checkParamList) {
				// Keyed by rule parameter name; if two mappings share a name, the later one wins.
				mapping.put(pm.getParam().getFdName(), pm);
			}

			SysIassisterItem checkItem = template.getCheckItem();
			List<SysRuleSetRule> ruleList = checkItem.getRule().getSysRuleSetRules();

			Map<String, String> newRuleMap = new HashMap<String, String>();// 规则ID，处理后规则
			for (SysRuleSetRule rule : ruleList) {
				String newRule = "";
				// Null form data chooses the model-only overload of genRule.
				if (formDataJson == null) {
					newRule = genRule(rule, mapping, model, sysMetadataParser);
				} else {
					newRule = genRule(rule, mapping, model, formDataJson, sysMetadataParser);
				}
				newRuleMap.put(rule.getFdId(), newRule);
			}

			JSONObject itemJson = new JSONObject();
			Map<String, String> itemScript = new LinkedHashMap<String, String>();
			genExecRules(newRuleMap, checkItem, itemJson, itemScript);

			// groups falls back to an empty array when the template has none, so every result
			// carries an array.
			itemJson.put("groups", JSONArray.parseArray(
					StringUtil.isNotNull(template.getGroups()) ? template.getGroups() : "[]"));
			itemJson.put("key", checkItem.getFdId());
			itemJson.put("templateId", template.getFdId());
			SysIassisterItemRuleCallable itemCallable = new SysIassisterItemRuleCallable(
					checkItem.getFdName(), itemJson, itemScript, ruleEngineParser);
			Future<JSONObject> retObj = threadPoolManager.submit(itemCallable);
			futureList.add(retObj);
		}
		// Results are collected in submission order. Each get waits at most 5 seconds from when it
		// is called; a timed-out or failed task is logged and omitted, so the array can be shorter
		// than the template list.
		for (Future<JSONObject> future : futureList) {
			try {
				JSONObject threadGetJson = future.get(5, TimeUnit.SECONDS);
				retJson.add(threadGetJson);
			} catch (Exception e) {
				logger.error(e.toString());
			}
		}
		return retJson;
	}

	/**
	 * Writes submitted name/value pairs onto the form, using dictModel to resolve each field's
	 * type. Extended field values go through the form's ExtendDataFormInfo when the form supports
	 * it; other names are set as bean properties.
	 */
	public static void copyValueFromJsonToForm(JSONArray formDataJson, IExtendForm form,
			SysDictModel dictModel) throws Exception {
		ExtendDataFormInfo extendDataFrm = null;
		if (form instanceof IExtendDataForm) {
			IExtendDataForm extendFrm = ((IExtendDataForm) form);
			extendDataFrm = extendFrm.getExtendDataFormInfo();
		}
		for (int k = 0; k < formDataJson.size(); k++) {
			JSONObject itemJson = formDataJson.getJSONObject(k);
			String fieldName = itemJson.getString("name");
			String fieldValue = itemJson.getString("value");
			// A dotted name such as detail.fd_col is split at the first dot; if the prefix is not
			// a known property the pair is skipped, and if it is a detail table the value fills
			// that table's column. A dotted name whose prefix is a plain property falls through to
			// the lookup by full name.
			if (fieldName.indexOf('.') > -1) {
				int index = fieldName.indexOf(".");
				String firstPropertyName = fieldName.substring(0, index);
				String subPropertyName = fieldName.substring(index + 1);
				SysDictCommonProperty commonProperty = dictModel.getPropertyMap()
						.get(firstPropertyName);
				if (commonProperty == null) {
					continue;
				}
				if (commonProperty instanceof SysDictExtendSubTableProperty) {// 明细表
					if (StringUtil.isNull(fieldValue)) {
						continue;
					}
					// Row values are separated by |; split drops trailing empty strings, so "a||"
					// yields one row and "|" yields none, which the length check skips.
					String[] columnArr = fieldValue.split("\\|");
					if (columnArr == null || columnArr.length == 0) {
						continue;
					}
					int rowLen = columnArr.length;
					Object tb = extendDataFrm.getFormData().get(firstPropertyName);
					if (tb == null) {
						// With no rows yet, one row map per value is created, e.g. "a|b|c" gives
						// three rows each holding only this column.
						List<Map> detailList = new ArrayList<Map>();
						for (int p = 0; p < rowLen; p++) {
							Map columnMap = new HashMap();
							columnMap.put(subPropertyName, columnArr[p]);
							detailList.add(columnMap);
						}
						extendDataFrm.getFormData().put(firstPropertyName, detailList);
					} else {
						// When rows already exist, values are written to them by index, and a
						// value past the last row gets a new row. Rows that are not maps are left
						// untouched.
						List detailList = (List) tb;
						for (int p = 0; p < rowLen; p++) {
							if (p >= detailList.size()) {
								detailList.add(new HashMap());
							}
							if (detailList.get(p) instanceof Map) {
								Map columnMap = (Map) detailList.get(p);
								columnMap.put(subPropertyName, columnArr[p]);
							}
						}
					}
					continue;
				}
			}

			SysDictCommonProperty property = dictModel.getPropertyMap().get(fieldName);

			if (property != null) {
				if (("Double".equalsIgnoreCase(property.getType())
						|| "BigDecimal".equalsIgnoreCase(property.getType()))
						&& StringUtil.isNotNull(fieldValue)) {
					// Thousands separators are stripped, so "1,234.50" becomes "1234.50".
					fieldValue = fieldValue.replace(",", "");
				} else if (property.getType().startsWith("com.selnotix.kmss")) {
					// Platform object properties are set through their ID property, so a field
					// named docCreator writes docCreatorId.
					fieldName += "Id";
					// For the creator, the form's existing creator ID is written whenever it or
					// the submitted value is non-empty; the current user's ID is used only when
					// both are empty.
					if ("docCreatorId".equals(fieldName)) {
						String docCreatorId = "";
						docCreatorId = SysIassisterUtil.getProperty(fieldName, form);
						if (!StringUtil.isNull(docCreatorId) || !StringUtil.isNull(fieldValue)) {
							fieldValue = docCreatorId;
						} else {
							fieldValue = UserUtil.getUser().getFdId();
						}
					}
				}
				try {
					// fd_ names on an extended form go to the extended data; everything else,
					// including fd_ names when the form has no extended info, is set as a simple
					// bean property. A failure is logged and the remaining fields still get set.
					if (fieldName.startsWith("fd_") && extendDataFrm != null) {
						extendDataFrm.setValue(fieldName, fieldValue);
					} else {
						PropertyUtils.setSimpleProperty(form, fieldName, fieldValue);
					}
				} catch (Exception e) {
					logger.error("属性名称" + fieldName + "，值" + fieldValue + "设置到表单错误", e);
				}

			}
		}

	}

}
