/*
 * Evaluates rule sets and formula scripts against a document model, returning plain values or
 * lists of organization elements. parse reads a JSON rule reference from the rule context and
 * finds the referenced quote info. It evaluates each rule's condition as a Boolean formula, after
 * mapping rule parameters to document fields, and then resolves the matched result as an org
 * matrix, a list of org ids or a formula. simulate does the same for a stored rule set doc,
 * without parameter mapping. Both paths end in parseValueScript, which rewrites $name$ and %name%
 * tokens into function code or bound variables and runs the script in a BeanShell interpreter.
 * Instances come only from the getInstance factories, which load the function providers for the
 * model name, and services are fetched lazily from Spring.
 */
package com.selnotix.kmss.sys.rule.parser;

import bsh.Interpreter;
import bsh.TargetError;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.formula.exception.FuncNotFoundException;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.FormulaPlugin;
import com.selnotix.kmss.sys.formula.parser.FunctionScript;
import com.selnotix.kmss.sys.formula.parser.IFormulaFuncProvider;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.formula.provider.ModelVarProvider;
import com.selnotix.kmss.sys.formula.provider.PropertiesFuncProvider;
import com.selnotix.kmss.sys.formula.provider.function.OtherFunction;
import com.selnotix.kmss.sys.lbpm.engine.exception.OrgParseRuntimeException;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgMatrixService;
import com.selnotix.kmss.sys.rule.model.SysRuleMapping;
import com.selnotix.kmss.sys.rule.model.SysRuleQuoteInfo;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.sys.rule.parser.context.IRuleContext;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.RuleModelVarProviderExtend;
import com.selnotix.kmss.sys.rule.parser.provider.RuleOtherVarProvider;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 公式解析器
 *
 */

public class RuleEngineParser {

	private static final Log logger = LogFactory.getLog(RuleEngineParser.class);

	/**
	 * A $name$ token followed by "(" is a function call, replaced by the provider's function
	 * script; any other $name$ token is a variable that the interpreter binds under the same name.
	 */
	private static final String SCRIPT_VARFLAG_LEFT = "$";
	private static final String SCRIPT_VARFLAG_RIGHT = "$";
	/**
	 * A %name% token is always a variable; the second pass rewrites it as $name$ and resolves it
	 * through a rule-specific provider.
	 */
	private static final String OTHER_SCRIPT_VARFLAG_LEFT = "%";
	private static final String OTHER_SCRIPT_VARFLAG_RIGHT = "%";
	
	/**
	 * 数据提供者，用来获取变量的值
	 */
	private IForumlaVarProvider varProvider;

	/**
	 * 公式要进行解释的数据
	 */
	private Object contextData = null;
	/**
	 * Set only by the factories; getDefaultValue in parse mode evaluates the default value on it,
	 * and the %name% pass hands it to RuleOtherVarProvider.
	 */
	private IRuleContext ruleContext;
	/**
	 * 模块名
	 */
	private String modelName;

	/**
	 * 主文档
	 */
	private IBaseModel mainModel;

	/** 公式函数提供者 */
	private List<IFormulaFuncProvider> funcProviderList = new ArrayList<IFormulaFuncProvider>();

	/**
	 * 当前运行过程数据
	 */
	private static ThreadLocal<Object> runningData = new ThreadLocal<Object>();
	/**
	 * Together with runningData, holds state for the evaluation running on the current thread: the
	 * context data and the BeanShell interpreter; both are set just before eval and removed in its
	 * finally block.
	 */
	private static ThreadLocal<Object> interpreterData = new ThreadLocal<Object>();

	/**
	 * Returns null unless called on the same thread while parseValueScript is evaluating, for
	 * example from a function invoked by the script.
	 */
	public static Object getRunningData() {
		return runningData.get();
	}

	public static Object getInterpreterData() {
		return interpreterData.get();
	}

	/**
	 * Uses the main model itself as context data, with a ModelVarProvider and the model's class
	 * name; this overload leaves the mainModel field null, so parse falls back to the main model
	 * held by the rule context.
	 */
	public static RuleEngineParser getInstance(final Object mainModel,
			IRuleContext ruleContext) {
		return RuleEngineParser.getInstance(mainModel, new ModelVarProvider(),
				ModelUtil.getModelClassName(mainModel), ruleContext);
	}

	private RuleEngineParser() {
	}

	/**
	 * modelName must be set before resetFuncProvider, because the function list is looked up by
	 * model name.
	 */
	public static RuleEngineParser getInstance(Object contextData,
			IForumlaVarProvider varProvider, IBaseModel mainModel,
			IRuleContext ruleContext) {
		RuleEngineParser ruleEngineParser = new RuleEngineParser();
		ruleEngineParser.contextData = contextData;
		ruleEngineParser.varProvider = varProvider;
		ruleEngineParser.modelName = ModelUtil.getModelClassName(mainModel);
		ruleEngineParser.mainModel = mainModel;
		ruleEngineParser.ruleContext = ruleContext;
		ruleEngineParser.resetFuncProvider();
		return ruleEngineParser;
	}

	/**
	 * Leaves mainModel unset; parse takes it from the rule context, while simulate and the matrix
	 * path use whatever mainModel holds.
	 */
	public static RuleEngineParser getInstance(Object contextData,
			IForumlaVarProvider varProvider, String modelName,
			IRuleContext ruleContext) {
		RuleEngineParser ruleEngineParser = new RuleEngineParser();
		ruleEngineParser.contextData = contextData;
		ruleEngineParser.varProvider = varProvider;
		ruleEngineParser.modelName = modelName;
		ruleEngineParser.ruleContext = ruleContext;
		ruleEngineParser.resetFuncProvider();
		return ruleEngineParser;
	}
	
	private ISysRuleTemplateService sysRuleTemplateService;
	
	/**
	 * Each service getter fetches its bean by name from Spring on first use and keeps it on this
	 * instance for later calls.
	 */
	private ISysRuleTemplateService getISysRuleTemplateService() {
		if (sysRuleTemplateService == null) {
				sysRuleTemplateService = (ISysRuleTemplateService) SpringBeanUtil.getBean("sysRuleTemplateService");
		}
		return sysRuleTemplateService;
	}

	private ISysMetadataParser sysMetadataParser;

	/**
	 * 获取SysMetadataParser类
	 * @return
	 */
	private ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	private ISysRuleSetDocService sysRuleSetDocService;
	
	private ISysRuleSetDocService getSysRuleSetDocService() {
		if (sysRuleSetDocService == null) {
			sysRuleSetDocService = (ISysRuleSetDocService) SpringBeanUtil.getBean("sysRuleSetDocService");
		}
		return sysRuleSetDocService;
	}

	private ISysOrgElementService sysOrgElementService;
	
	private ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	private ISysOrgMatrixService sysOrgMatrixService;
	
	private ISysOrgMatrixService getSysOrgMatrixService() {
		if (sysOrgMatrixService == null) {
			sysOrgMatrixService = (ISysOrgMatrixService) SpringBeanUtil.getBean("sysOrgMatrixService");
		}
		return sysOrgMatrixService;
	}
	
	/**
	 * Returns null when no main model can be found, when the script is not JSON, when its type is
	 * not "rule", or when no quote info has the requested id. Expected keys are type,
	 * sysRuleTemplateId and sysRuleQuoteInfoId, plus fdProcessId and quoteInfo for process-scoped
	 * rules.
	 */
	public Object parse(IRuleContext ruleContext) {
		Object result = null;
		if (mainModel == null && ruleContext.getMainModel() != null) {
			mainModel = ruleContext.getMainModel();
		}
		if (mainModel == null) {
			return result;
		}
		try {
			String script = ruleContext.getScript();
			// The fastjson validity check screens out plain formula text before net.sf.json parses
			// it.
			if (!JSONObject.isValid(script)) {
				return result;
			}
			net.sf.json.JSONObject sourceJson = net.sf.json.JSONObject.fromObject(script);
			if (sourceJson.containsKey("type") && sourceJson.getString("type").equals("rule")) {
				List<SysRuleQuoteInfo> sysRuleQuoteInfos = new ArrayList<SysRuleQuoteInfo>();
				String sysRuleTemplateId = sourceJson.getString("sysRuleTemplateId");
				String sysRuleQuoteInfoId = sourceJson.getString("sysRuleQuoteInfoId");
				// If fdProcessId is present, the quote infos are built from the quoteInfo string;
				// an empty quoteInfo leaves the list empty and the result null. Otherwise they
				// come from the template loaded by id.
				if (sourceJson.containsKey("fdProcessId")) {
					String quoteInfo = sourceJson.optString("quoteInfo");
					if (StringUtil.isNotNull(quoteInfo)) {
						sysRuleQuoteInfos = getISysRuleTemplateService().getSysRuleQuoteInfos4Process(quoteInfo);
					}
				} else {
					SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) getISysRuleTemplateService().findByPrimaryKey(sysRuleTemplateId);
					sysRuleQuoteInfos = sysRuleTemplate.getSysRuleQuoteInfos();	
				}
				SysRuleQuoteInfo sysRuleQuoteInfo = null;
				// A linear search by fdId keeps the first match.
				for (int i = 0; i < sysRuleQuoteInfos.size(); i++) {
					SysRuleQuoteInfo quoteInfoItem = sysRuleQuoteInfos.get(i);
					if (quoteInfoItem.getFdId().equals(sysRuleQuoteInfoId)) {
						sysRuleQuoteInfo = quoteInfoItem;
						break;
					}
				}
				if (sysRuleQuoteInfo != null) {
					String fdMode = sysRuleQuoteInfo.getFdMode();
					// fdMode "rule" binds one rule directly; any other mode takes every rule from
					// the linked rule set doc.
					if ("rule".equals(fdMode)) {
						// 单规则模式
						SysRuleSetRule sysRuleSetRule = sysRuleQuoteInfo.getSysRuleSetRule();
						List sysRuleMappings = getSysRuleMappings(sysRuleQuoteInfo);
						// getResult returns null when the condition is false or fails, and in that
						// case nothing further is evaluated.
						String fdResult = getResult(sysRuleSetRule, sysRuleMappings);
						String fdResultMode = sysRuleSetRule.getFdResultMode();
						if (StringUtil.isNotNull(fdResult)) {
							// The caller's context is reused, so the result script is evaluated
							// with the return type already set on that context.
							ruleContext.setScript(fdResult);
							try {
								// orgMatrix treats fdResult as a matrix JSON config, and formula
								// evaluates it as a script. For a fixed value, a return type
								// containing ORG_TYPE_ means a ';' list of ids, so "a;b" loads two
								// elements; any other fixed value is evaluated as a script.
								if ("orgMatrix".equals(fdResultMode)) {
									// 组织矩阵
									result = getSysOrgElementsByOrgMatrix(mainModel, fdResult);
								} else if ("formula".equals(fdResultMode)) {
									// 公式
									result = execute(ruleContext);
								} else {
									// 固定值
									String returnType = sysRuleSetRule.getReturnType();
									if (returnType.indexOf("ORG_TYPE_") != -1) {
										// 组织架构
										String[] ids = fdResult.split(";");
										result = getSysOrgElementService().findByPrimaryKeys(ids);
									} else {
										// 其它类型
										result = execute(ruleContext);
									}
								}
							} catch (Exception e) {
								// Any failure in resolving the result, including a missing return
								// type, yields null instead of ending parse.
								result = null;
							}
						}
					} else {
						// 多规则模式
						SysRuleSetDoc sysRuleSetDoc = sysRuleQuoteInfo.getSysRuleSetDoc();
						// With docMode "all", every non-null rule result is collected; with any
						// other mode, evaluation stops at the first non-null result.
						String docMode = sysRuleSetDoc.getFdMode();
						List sysRuleMappings = getSysRuleMappings(sysRuleQuoteInfo);
						List<SysRuleSetRule> sysRuleSetRules = sysRuleSetDoc.getSysRuleSetRules();
						// Sorting ascending by fdOrder makes the lowest-ordered matching rule win
						// in first-match mode.
						sortSysRuleSetRule(sysRuleSetRules);
						List results = new ArrayList();
						for (SysRuleSetRule sysRuleSetRule: sysRuleSetRules) {
							String fdResult = getResult(sysRuleSetRule, sysRuleMappings);
							String fdResultMode = sysRuleSetRule.getFdResultMode();
							if (StringUtil.isNotNull(fdResult)) {
								ruleContext.setScript(fdResult);
								try {
									if ("orgMatrix".equals(fdResultMode)) {
										// 组织矩阵
										result = getSysOrgElementsByOrgMatrix(mainModel, fdResult);
									} else if ("formula".equals(fdResultMode)) {
										// 公式
										result = execute(ruleContext);
									} else {
										// 固定值
										String returnType = sysRuleSetRule.getReturnType();
										if (returnType.indexOf("ORG_TYPE_") != -1) {
											// 组织架构
											String[] ids = fdResult.split(";");
											result = getSysOrgElementService().findByPrimaryKeys(ids);
										} else {
											// 其它类型
											result = execute(ruleContext);
										}
									}
								} catch (Exception e) {
									result = null;
								}
								if (result != null) {
									if (!"all".equals(docMode)) {
										// 匹配一项
										break;
									} else {
										// List results are flattened: if rule A gives [x, y] and
										// rule B gives z, the collected results are [x, y, z].
										if (result instanceof List) {
											results.addAll((List) result);
										} else {
											results.add(result);
										}
									}
								}
							}
						}
						// In "all" mode the collected list replaces the last single result only
						// when something was collected.
						if ("all".equals(docMode) && !results.isEmpty()) {
							result = results;
						}
						// Empty collections, maps and arrays count as no result, so the default
						// value can still apply.
						if ((result instanceof Collection && ((Collection) result).isEmpty()) || (result instanceof Map && ((Map) result).isEmpty()) || (result instanceof Object[] && ((Object[]) result).length == 0)) {
							result = null;
						}
						// The default value is tried only when the doc defines one;
						// getDefaultValue may still return null for new documents.
						if (result == null && StringUtil.isNotNull(sysRuleSetDoc.getDefaultVal())) {
							result = getDefaultValue(sysRuleSetDoc,"parse");
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors outside the per-rule catch, such as a template that cannot be found, are
			// logged, and whatever result held at that point is returned.
			if (logger.isErrorEnabled()) {
				logger.error("解析失败", e);
			}
		}
		return result;
	}

	/**
	 * script is the primary key of a SysRuleSetDoc. type is the return type applied to result
	 * formulas, and resultOption "2" collects all results while any other value stops at the first
	 * match. Conditions are evaluated as written, with no parameter mapping, against the mainModel
	 * field.
	 */
	public Object simulate(String script, String type, String resultOption) {
		Object result = null;
		try {
			SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) getSysRuleSetDocService().findByPrimaryKey(script);
			if (sysRuleSetDoc != null) {
				List<SysRuleSetRule> sysRuleSetRules = sysRuleSetDoc.getSysRuleSetRules();
				sortSysRuleSetRule(sysRuleSetRules);
				List results = new ArrayList();
				for (SysRuleSetRule sysRuleSetRule: sysRuleSetRules) {
					String fdCondition = sysRuleSetRule.getFdCondition();
					RuleContext ruleContext = new RuleContext(mainModel);
					ruleContext.setScript(fdCondition);
					ruleContext.setReturnType("Boolean");
					// A condition that fails to evaluate or does not yield a Boolean throws to the
					// outer catch, which logs the error and ends the whole simulation with the
					// result found so far.
					Boolean cdResult = (Boolean) execute(ruleContext);
					if (cdResult != null && cdResult) {
						String fdResult = sysRuleSetRule.getFdResult();
						String fdResultMode = sysRuleSetRule.getFdResultMode();
						ruleContext.setScript(fdResult);
						ruleContext.setReturnType(type);
						try {
							if ("orgMatrix".equals(fdResultMode)) {
								// Parameter ids in the matrix config are turned into $paramId$
								// tokens first, so the matrix conditions are evaluated as
								// parameter variables.
								fdResult = setOrgMatriConditionalVal(sysRuleSetRule);
								result = getSysOrgElementsByOrgMatrix(mainModel, fdResult);
							} else if ("formula".equals(fdResultMode)) {
								result = execute(ruleContext);
							} else {
								String returnType = sysRuleSetRule.getReturnType();	
								if (returnType.indexOf("ORG_TYPE_") != -1) {
									// 组织架构
									String[] ids = fdResult.split(";");
									result = getSysOrgElementService().findByPrimaryKeys(ids);
								} else if ("String".equals(returnType)) {
									result = fdResult;
								} else {
									result = execute(ruleContext);
								}
							}
						} catch (Exception e) {
							result = null;
						}
						if (result != null) {
							if (!"2".equals(resultOption)) {
								// 匹配一项
								break;
							} else {
								if (result instanceof List) {
									results.addAll((List) result);
								} else {
									results.add(result);
								}
							}
						}
					}
				}
				// The collect and empty-to-null rules are the same as in the multi-rule branch of
				// parse, with "2" in place of "all".
				if ("2".equals(resultOption) && !results.isEmpty()) {
					result = results;
				}
				if ((result instanceof Collection && ((Collection) result).isEmpty()) || (result instanceof Map && ((Map) result).isEmpty()) || (result instanceof Object[] && ((Object[]) result).length == 0)) {
					result = null;
				}
				if (result == null && StringUtil.isNotNull(sysRuleSetDoc.getDefaultVal())) {
					result = getDefaultValue(sysRuleSetDoc,"simulate");
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("模拟失败", e);
			}
		}
		return result;
	}
	
	/**
	 * type "simulate" builds a fresh context that carries the default value type. Any other type
	 * reuses this.ruleContext, whose script is overwritten with the default value while its return
	 * type is kept. When isNew is true, the result is null and no default is applied.
	 */
	private Object getDefaultValue(SysRuleSetDoc sysRuleSetDoc, String type)
			throws Exception {
		Object result = null;
		// 默认判断为旧数据
		boolean isNew = false;
		// 不为模拟直接取有无isNew值为true，标准数据没有该值默认为旧数据
		if (!"simulate".equals(type)) {
			if (ruleContext.getDatas().containsKey("isNew")
					&& ruleContext.getData("isNew") != null) {
				// The unboxing cast requires the isNew entry to be a Boolean.
				isNew = (boolean) ruleContext.getData("isNew");
			}
		}
		if (!isNew) {
			String defaultValType = sysRuleSetDoc.getDefaultValType();
			String defaultVal = sysRuleSetDoc.getDefaultVal();
			// Org-typed defaults are ';' separated ids, loaded in one lookup.
			if (StringUtil.isNotNull(defaultValType) && defaultValType.indexOf("ORG_TYPE_") != -1) {
				String[] ids = defaultVal.split(";");
				result = getSysOrgElementService().findByPrimaryKeys(ids);
			} else {
				
				if (!"simulate".equals(type)) {
					this.ruleContext.setScript(defaultVal);
					result = execute(this.ruleContext);
				} else {
					RuleContext ruleContext = new RuleContext(mainModel);
					ruleContext.setScript(defaultVal);
					ruleContext.setReturnType(defaultValType);
					result = execute(ruleContext);
				}
				 
			}
		}
		return result;
	}

	/**
	 * 设置参数映射
	 * @param sysRuleSetRule
	 * @return
	 */
	private String setOrgMatriConditionalVal(SysRuleSetRule sysRuleSetRule) {
		// Each conditional whose id equals a rule parameter's fdId gets value "$fdId$" and text
		// "$fdName$"; for example, parameter p1 named Dept gives "$p1$" and "$Dept$". Conditionals
		// without a matching id stay unchanged, and the updated config is returned as serialized
		// JSON.
		String fdResult = sysRuleSetRule.getFdResult();
		List<SysRuleSetParam> sysRuleSetParams = sysRuleSetRule.getSysRuleSetParams();
		net.sf.json.JSONObject configJSON = net.sf.json.JSONObject.fromObject(fdResult);
		JSONArray conditionals = configJSON.getJSONArray("conditionals");
		for (int i = 0; i < conditionals.size(); i++) {
			net.sf.json.JSONObject conditional = conditionals.getJSONObject(i);
			conditional.getString("value");
			conditional.getString("text");
			if (conditional.containsKey("id")) {
				for (SysRuleSetParam sysRuleSetParam : sysRuleSetParams) {
					if (conditional.getString("id").equals(sysRuleSetParam.getFdId())) {
						conditional.put("value", SCRIPT_VARFLAG_LEFT + sysRuleSetParam.getFdId() + SCRIPT_VARFLAG_RIGHT);
						conditional.put("text", SCRIPT_VARFLAG_LEFT + sysRuleSetParam.getFdName() + SCRIPT_VARFLAG_RIGHT);
						break;
					}
				}
			}
		}
		System.out.println(configJSON.toString());
		return configJSON.toString();
	}

	/**
	 * Sorts the rule set doc's own list in place, by ascending fdOrder.
	 */
	private void sortSysRuleSetRule(List<SysRuleSetRule> sysRuleSetRules) {
		Collections.sort(sysRuleSetRules, new Comparator<SysRuleSetRule>() {
			@Override
			public int compare(SysRuleSetRule o1, SysRuleSetRule o2) {
				if (o1.getFdOrder() < o2.getFdOrder()) {
					return -1;
				} else if (o1.getFdOrder() > o2.getFdOrder()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * Parameter ids in the condition are replaced by mapped field ids; for example, "$p1$ > 10"
	 * with p1 mapped to fdAmount becomes "$fdAmount$ > 10". The condition is then evaluated as a
	 * Boolean against mainModel in a fresh context. Only when it is true is the result text mapped
	 * by result mode and returned; any exception gives null.
	 */
	private String getResult(SysRuleSetRule sysRuleSetRule, List sysRuleMappings) {
		String fdResult = null;
		try {
			String fdCondition = sysRuleSetRule.getFdCondition();
			fdCondition = replaceParamToField(fdCondition, sysRuleMappings, null); //用户选择的参数替换为数据字典字段
			RuleContext ruleContext = new RuleContext(mainModel);
			ruleContext.setScript(fdCondition);
			ruleContext.setReturnType("Boolean");
			Boolean cdResult = (Boolean) execute(ruleContext);
			if (cdResult != null && cdResult) {
				fdResult = sysRuleSetRule.getFdResult();
				String fdResultMode = sysRuleSetRule.getFdResultMode();
				fdResult = replaceParamToField(fdResult, sysRuleMappings, fdResultMode);
			}
		} catch (Exception e) {
		}
		return fdResult;
	}

	/**
	 * Rules quoted through a template entry use the template's global mappings; otherwise the
	 * quote info's local mappings apply.
	 */
	private List getSysRuleMappings(SysRuleQuoteInfo sysRuleQuoteInfo) {
		List sysRuleMappings = new ArrayList();
		if (sysRuleQuoteInfo.getSysRuleTemplateEntry() != null) {
			// 应用模板
			sysRuleMappings = sysRuleQuoteInfo.getSysRuleTemplateEntry().getSysRuleGlobalMappings();
		} else {
			// 应用规则
			sysRuleMappings = sysRuleQuoteInfo.getSysRuleLocalMappings();
		}
		return sysRuleMappings;
	}

	/**
	 * A null or empty source is returned as it is. In orgMatrix mode the JSON is parsed again for
	 * each mapping, and conditionals with a matching id get value "$fieldId$" and text
	 * "$fieldName$". In every other mode, each occurrence of the parameter id in the text is
	 * replaced by the field id.
	 */
	private String replaceParamToField(String source, List sysRuleMappings, String mode) {
		if (StringUtil.isNull(source)) {
			return source;
		}
		for (int i = 0; i < sysRuleMappings.size(); i++) {
			SysRuleMapping sysRuleMapping = (SysRuleMapping) sysRuleMappings.get(i);
			SysRuleSetParam sysRuleSetParam = sysRuleMapping.getSysRuleSetParam();
			String fieldId = sysRuleMapping.getFdFieldId();
			String fieldName = sysRuleMapping.getFdFieldName();
			if ("orgMatrix".equals(mode)) {
				net.sf.json.JSONObject configJSON = net.sf.json.JSONObject.fromObject(source);
				JSONArray conditionals = configJSON.getJSONArray("conditionals");
				int index = 0;
				Iterator it = conditionals.iterator();
				while(it.hasNext()) {
					net.sf.json.JSONObject conditional = net.sf.json.JSONObject.fromObject(it.next());
					if (conditional.containsKey("id") && conditional.getString("id").equals(sysRuleSetParam.getFdId())) {
						conditional.put("value", SCRIPT_VARFLAG_LEFT + fieldId + SCRIPT_VARFLAG_RIGHT);
						conditional.put("text", SCRIPT_VARFLAG_LEFT + fieldName + SCRIPT_VARFLAG_RIGHT);
						// Writes the updated conditional back at its position, so the serialized
						// config includes the change.
						conditionals.set(index, conditional);
					}
					index++;
				}
				source = configJSON.toString();
			} else {
				if (source.indexOf(sysRuleSetParam.getFdId()) != -1) {
					source = source.replaceAll(sysRuleSetParam.getFdId(), fieldId);
				}
			}
		}
		return source;
	}

	/**
	 * Without a return type the raw script value is returned; with one, the value goes through the
	 * metadata parser's formatValue.
	 */
	private Object execute(IRuleContext ruleContext) throws Exception {
		Object value = null;
		try {
			if (StringUtil.isNull(ruleContext.getReturnType())) {
				value = parseValueScript(ruleContext.getScript());
			} else {
				value = parseValueScript(ruleContext.getScript(), ruleContext.getReturnType());
			}
		} catch (Exception e) {
			throw e;
		}
		return value;
	}

	/*
	 * mainModel：文档对象 config：json字符串
	 */
	private Object getSysOrgElementsByOrgMatrix(IBaseModel mainModel,
			String config) {
		Object result = null;
		try {
			net.sf.json.JSONObject configJSON = net.sf.json.JSONObject.fromObject(config);
			JSONArray conditionals = configJSON.getJSONArray("conditionals");
			for (int i = 0; i < conditionals.size(); i++) {
				net.sf.json.JSONObject conditional = conditionals.getJSONObject(i);
				String conditionalValue = "";
				String valueScript = conditional.getString("value");
				RuleContext ruleContext = new RuleContext(mainModel);
				ruleContext.setScript(valueScript);
				Object valueObj = execute(ruleContext);
				if (valueObj != null) {
					conditionalValue = valueObj.toString();
					if (valueObj instanceof IBaseModel) {
						IBaseModel valueModel = (IBaseModel) valueObj;
						// For "fdName", the display property named in the data dictionary is read;
						// if the dictionary has none, or the read fails, the toString value is
						// kept.
						if ("fdId".equals(conditional.getString("type"))) {
							conditionalValue = valueModel.getFdId();
						} else if ("fdName".equals(conditional.getString("type"))) {
							SysDictModel dictModel = SysDataDict.getInstance().getModel(
									ModelUtil.getModelClassName(valueModel));
							if (dictModel != null
									&& dictModel.getDisplayProperty() != null
									&& StringUtil.isNotNull(dictModel
											.getDisplayProperty())) {
								try {
									conditionalValue = (String) PropertyUtils
											.getSimpleProperty(valueModel,
													dictModel.getDisplayProperty());
								} catch (Exception e) {
									logger.error("根据数据字典的DisplayProperty获取model对应的字段时出错",e);
								}
							}
						}
					}
				}
				conditional.put("value", conditionalValue);
				conditional.remove("text");
			}
			// 删除界面显示值
			configJSON.remove("idText");
			configJSON.remove("resultsText");
			result = parseSysOrgMatrix(configJSON);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 解释组织类型
	 * 
	 * @param matrixJsonObject
	 *            json解析出来的矩阵结构
	 *
	 */
	public List<SysOrgElement> parseSysOrgMatrix(
			net.sf.json.JSONObject matrixJsonObject) {
		try {
			List<List<SysOrgElement>> matrixCalculationByGroup = this
					.getSysOrgMatrixService().matrixCalculationByGroup(
							matrixJsonObject);
			List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
			for (List<SysOrgElement> list : matrixCalculationByGroup) {
				for (SysOrgElement element : list) {
					if (rtnList.contains(element)) {
						rtnList.remove(element);
					}
					rtnList.add(element);
				}
			}
			return rtnList;
		} catch (Exception e) {
			throw new OrgParseRuntimeException("解释矩阵组织信息时出现异常！", e);
		}
	}

	/**
	 * 执行脚本
	 *
	 * @param script
	 *            公式
	 * @return 返回公式的结果
	 * @throws EvalException
	 *             执行过程产生的异常
	 */
	public Object parseValueScript(String script) throws EvalException {
		if (StringUtil.isNull(script)) {
			return null;
		}
		// A new interpreter per call keeps bindings from leaking between scripts.
		Interpreter interpreter = new Interpreter();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			if (loader != null) {
				interpreter.setClassLoader(loader);
			}
			StringBuffer importPart = new StringBuffer();
			// 导入公式函数所在包下面的所有java类
			importPart
					.append("import ")
					.append(OtherFunction.class.getPackage().getName())
					.append(".*;\r\n");
			String m_script = null;
			StringBuffer preparePart = new StringBuffer();
			// rightScript表示剩下的待转换的部分
			// leftScript表示已经转换过的部分
			StringBuffer leftScript = new StringBuffer();
			// 设置右边待转换部分的初值
			String rightScript = script.trim();
			Map<String, FunctionScript> funcScriptMap = new HashMap<String, FunctionScript>();
			for (int index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT); index > -1; index = rightScript
					.indexOf(SCRIPT_VARFLAG_LEFT)) {
				// 取第二个“$"的索引
				int nxtIndex = rightScript.indexOf(SCRIPT_VARFLAG_RIGHT,
						index + 1);
				if (nxtIndex == -1) {
					break;
				}
				// 取$...$之间的字符串，也就是变量名
				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				// 右边剩下的字符串
				rightScript = rightScript.substring(nxtIndex + 1);
				if (rightScript.length() > 0 && rightScript.charAt(0) == '(') {
					// 是带括号的字符串，那么表明是方法
					FunctionScript funcScript = funcScriptMap.get(varName);
					if (funcScript == null) {
						// Providers are asked in list order, and the first one that knows the name
						// wins.
						for (int i = 0; i < this.funcProviderList.size(); i++) {
							IFormulaFuncProvider funcProvider = funcProviderList
									.get(i);
							funcScript = funcProvider
									.getFunctionScript(varName);
							if (funcScript != null) {
								funcScriptMap.put(varName, funcScript);
								if (StringUtil.isNotNull(funcScript
										.getPrepareScript())) {
									preparePart.append(
											funcScript.getPrepareScript())
											.append("\r\n");
								}
								break;
							}
						}
					}
					// An unknown function name is caught below and rethrown wrapped in an
					// EvalException.
					if (funcScript == null) {
						throw new FuncNotFoundException(varName);
					}
					leftScript.append(funcScript.getFunctionScript());
				} else {
					// 不带括号 那么表明是个变量
					leftScript.append(SCRIPT_VARFLAG_LEFT).append(varName)
							.append(SCRIPT_VARFLAG_RIGHT);
					if (this.varProvider == null) {
						throw new VarNotFoundException(varName);
					}
					Object value = varProvider.getValue(contextData, varName);
					// Because $ is legal in Java identifiers, the token left in the script reads
					// this binding as a plain variable.
					interpreter.set(SCRIPT_VARFLAG_LEFT + varName
							+ SCRIPT_VARFLAG_RIGHT, value);
				}
			}
			// Order matters: the imports, then the prepare scripts, must come before the converted
			// code that calls into them.
			m_script = importPart.toString() + preparePart.toString()
					+ leftScript + rightScript;
			rightScript = m_script;
			leftScript = new StringBuffer();
			boolean isChange = false;
			// This pass covers the whole assembled script, prepare scripts included, and binds
			// each %name% as $name$.
			for (int index = rightScript.indexOf(OTHER_SCRIPT_VARFLAG_LEFT); index > -1; index = rightScript
					.indexOf(OTHER_SCRIPT_VARFLAG_LEFT)) {
				// 取第二个“%"的索引
				int nxtIndex = rightScript.indexOf(OTHER_SCRIPT_VARFLAG_RIGHT,
						index + 1);
				if (nxtIndex == -1) {
					break;
				}
				// 取%...%之间的字符串，也就是变量名
				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				// 右边剩下的字符串
				rightScript = rightScript.substring(nxtIndex + 1);
				// 不带括号 那么表明是个变量
				leftScript.append(SCRIPT_VARFLAG_LEFT).append(varName)
						.append(SCRIPT_VARFLAG_RIGHT);
				IForumlaVarProvider newVarProvider = varProvider;
				// For model context data, a RuleOtherVarProvider over this parser's rule context
				// replaces any provider that is not RuleModelVarProviderExtend.
				if (contextData instanceof IBaseModel && !(newVarProvider instanceof RuleModelVarProviderExtend)) {
					newVarProvider = new RuleOtherVarProvider(ruleContext);
				}
				if (newVarProvider instanceof RuleModelVarProviderExtend) {
					// RuleModelVarProviderExtend looks names up with dashes, so "a.b" is fetched
					// as "a-b" and bound back as "$a.b$" to match the script text.
					varName = varName.replace(".", "-");
				}
				Object value = newVarProvider.getValue(contextData, varName);
				if (newVarProvider instanceof RuleModelVarProviderExtend) {
					varName = varName.replace("-", ".");
				}
				interpreter.set(SCRIPT_VARFLAG_LEFT + varName
						+ SCRIPT_VARFLAG_RIGHT, value);
				isChange = true;
			}
			// Only when a pair was converted is the rebuilt text used; otherwise the first-pass
			// script stands.
			if (isChange) {
				m_script = leftScript + rightScript;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("执行公式：" + m_script);
			}
			// 在当前线程中记录运行数据
			runningData.set(contextData);
			interpreterData.set(interpreter);
			return interpreter.eval(m_script);
		} catch (TargetError targetError) {
			logger.warn("执行公式出错：" + script, targetError);
			throw new EvalException(targetError.getTarget());
		} catch (Exception e) {
			logger.warn("执行公式出错：" + script, e);
			throw new EvalException(e);
		} finally {
			runningData.remove();
			interpreterData.remove();
			// Detaches the context class loader once evaluation is over.
			if (loader != null) {
				interpreter.setClassLoader(null);
			}
		}
	}

	/**
	 * A non-empty type converts the raw value through the metadata parser, for example to the type
	 * named "Boolean".
	 */
	public Object parseValueScript(String script, String type) throws EvalException,
			KmssUnExpectTypeException {
		Object value = this.parseValueScript(script);
		if (StringUtil.isNotNull(type)) {
			value = getSysMetadataParser().formatValue(value, type);
		}
		return value;
	}
	
	/**
	 * The same as the two-argument form, with extra imports placed in the generated script.
	 */
	public Object parseValueScript(String script, String type, StringBuilder otherImport) throws EvalException, KmssUnExpectTypeException {
		Object value = this.parseValueScript(script, otherImport);
		if (StringUtil.isNotNull(type)) {
			value = getSysMetadataParser().formatValue(value, type);
		}
		return value;
	}
	
	/**
	 * 执行脚本
	 *
	 * @param script
	 *            公式
	 * @return 返回公式的结果
	 * @throws EvalException
	 *             执行过程产生的异常
	 */
	public Object parseValueScript(String script, StringBuilder otherImport)
			throws EvalException {
		if (StringUtil.isNull(script)) {
			return null;
		}
		Interpreter interpreter = new Interpreter();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			if (loader != null) {
				interpreter.setClassLoader(loader);
			}
			StringBuffer importPart = new StringBuffer();
			// 导入公式函数所在包下面的所有java类
			importPart
					.append("import ")
					.append(OtherFunction.class.getPackage().getName())
					.append(".*;\r\n");
			importPart.append(otherImport.toString());
			String m_script = null;
			StringBuffer preparePart = new StringBuffer();
			// rightScript表示剩下的待转换的部分
			// leftScript表示已经转换过的部分
			StringBuffer leftScript = new StringBuffer();
			// 设置右边待转换部分的初值
			String rightScript = script.trim();
			Map<String, FunctionScript> funcScriptMap = new HashMap<String, FunctionScript>();
			for (int index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT); index > -1; index = rightScript
					.indexOf(SCRIPT_VARFLAG_LEFT)) {
				// 取第二个“$"的索引
				int nxtIndex = rightScript.indexOf(SCRIPT_VARFLAG_RIGHT,
						index + 1);
				if (nxtIndex == -1) {
					break;
				}
				// 取$...$之间的字符串，也就是变量名
				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				// 右边剩下的字符串
				rightScript = rightScript.substring(nxtIndex + 1);
				if (rightScript.length() > 0 && rightScript.charAt(0) == '(') {
					// 是带括号的字符串，那么表明是方法
					FunctionScript funcScript = funcScriptMap.get(varName);
					if (funcScript == null) {
						for (int i = 0; i < this.funcProviderList.size(); i++) {
							IFormulaFuncProvider funcProvider = funcProviderList
									.get(i);
							funcScript = funcProvider
									.getFunctionScript(varName);
							if (funcScript != null) {
								funcScriptMap.put(varName, funcScript);
								if (StringUtil.isNotNull(funcScript
										.getPrepareScript())) {
									preparePart.append(
											funcScript.getPrepareScript())
											.append("\r\n");
								}
								break;
							}
						}
					}
					if (funcScript == null) {
						throw new FuncNotFoundException(varName);
					}
					leftScript.append(funcScript.getFunctionScript());
				} else {
					// 不带括号 那么表明是个变量
					leftScript.append(SCRIPT_VARFLAG_LEFT).append(varName)
							.append(SCRIPT_VARFLAG_RIGHT);
					if (this.varProvider == null) {
						throw new VarNotFoundException(varName);
					}
					Object value = varProvider.getValue(contextData, varName);
					interpreter.set(SCRIPT_VARFLAG_LEFT + varName
							+ SCRIPT_VARFLAG_RIGHT, value);
				}
			}
			

			m_script = importPart.toString() + preparePart.toString()
					+ leftScript + rightScript;
			rightScript = m_script;
			leftScript = new StringBuffer();
			boolean isChange = false;
			for (int index = rightScript.indexOf(OTHER_SCRIPT_VARFLAG_LEFT); index > -1; index = rightScript
					.indexOf(OTHER_SCRIPT_VARFLAG_LEFT)) {
				// 取第二个“%"的索引
				int nxtIndex = rightScript.indexOf(OTHER_SCRIPT_VARFLAG_RIGHT,
						index + 1);
				if (nxtIndex == -1) {
					break;
				}
				// 取%...%之间的字符串，也就是变量名
				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				// 右边剩下的字符串
				rightScript = rightScript.substring(nxtIndex + 1);
				// 不带括号 那么表明是个变量
				leftScript.append(SCRIPT_VARFLAG_LEFT).append(varName)
						.append(SCRIPT_VARFLAG_RIGHT);
				IForumlaVarProvider newVarProvider = varProvider;
				if (contextData instanceof IBaseModel && !(newVarProvider instanceof RuleModelVarProviderExtend)) {
					newVarProvider = new RuleOtherVarProvider(ruleContext);
				}
				if (newVarProvider instanceof RuleModelVarProviderExtend) {
					varName = varName.replace(".", "-");
				}
				Object value = newVarProvider.getValue(contextData, varName);
				if (newVarProvider instanceof RuleModelVarProviderExtend) {
					varName = varName.replace("-", ".");
				}
				interpreter.set(SCRIPT_VARFLAG_LEFT + varName
						+ SCRIPT_VARFLAG_RIGHT, value);
				isChange = true;
			}
			if (isChange) {
				m_script = leftScript + rightScript;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("执行公式：" + m_script);
			}
			// 在当前线程中记录运行数据
			runningData.set(contextData);
			interpreterData.set(interpreter);
			return interpreter.eval(m_script);
		} catch (TargetError targetError) {
			logger.warn("执行公式出错：" + script, targetError);
			throw new EvalException(targetError.getTarget());
		} catch (Exception e) {
			logger.warn("执行公式出错：" + script, e);
			throw new EvalException(e);
		} finally {
			runningData.remove();
			interpreterData.remove();
			if (loader != null) {
				interpreter.setClassLoader(null);
			}
		}
	}

	/**
	 * Appended providers come after those already loaded, so an earlier provider with the same
	 * function name takes precedence.
	 */
	public void addPropertiesFunc(String funcName) {
		this.funcProviderList.add(new PropertiesFuncProvider(funcName));
	}

	/**
	 * Clears every provider, including those added by addPropertiesFunc, and reloads the functions
	 * registered for the current modelName.
	 */
	public void resetFuncProvider() {
		this.funcProviderList.clear();
		List<String> funcList = FormulaPlugin
				.getFunctionList(this.modelName);
		for (String func : funcList) {
			this.addPropertiesFunc(func);
		}
	}

}
