package com.selnotix.kmss.sys.lbpmext.notify;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.NotifyRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.BaseNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyTodoProvider;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

/**
 * The convertor list starts empty and is filled in afterPropertiesSet, which must run before send;
 * otherwise getConvertor finds no match and throws. Collaborators come in through the setters. The
 * quartz service and the process execute service are instead looked up by bean name when first
 * needed.
 */
public class LbpmNotifyServiceImp implements ILbpmNotifyService, InitializingBean {
	private static final Log logger = LogFactory
			.getLog(LbpmNotifyServiceImp.class);

	/**
	 * Holds one entry per plugin extension, in registration order. getConvertor scans the whole
	 * list on every send.
	 */
	private Collection<ConvertorExtend> convertorExtends = new ArrayList<ConvertorExtend>();

	/**
	 * Loads the main document by model id and name. This happens when the context carries no
	 * document, and again when building the docSubject variable.
	 */
	private IMainModelPerstenceService mainModelPerstenceService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private ISysNotifyTodoService sysNotifyTodoService;

	private ProcessServiceManager processServiceManager;

	@Override
	public void send(NotifyContext notifyContext) {
		IBaseModel mainModel = notifyContext.getMainModel();
		ProcessInstance processInstance = notifyContext.getProcess();
		// When only the process is supplied, the document is loaded from the process's model id
		// and name. With neither, mainModel stays null and the ISysNotifyModel check below returns
		// early without sending.
		if (mainModel == null && processInstance != null) {
			mainModel = mainModelPerstenceService
					.findByPrimaryKey(processInstance.getFdModelId(),
							processInstance.getFdModelName(), true);
		}
		if (!isNotifyModel(mainModel, "不能执行发送通知！")) {
			return;
		}
		if (notifyContext.isPress()) {
			// 如果当前正在加签，那么不能发催办通知
			if (notifyContext.getTask() != null
					&& "51".equals(notifyContext.getTask().getFdStatus())) {
				if (logger.isDebugEnabled()) {
					logger.debug("加签中不发催办通知");
				}
				return;
			}
			remove(mainModel, notifyContext.getTask());// 先删除再发送
		}

		// The resolved model is written back so the convertor and the variable builders read the
		// same document.
		notifyContext.setMainModel(mainModel);
		ContextConvertor convertor = getConvertor(mainModel);
		// getConvertor throws ConvertorNotFoundException when no extension range covers the
		// model's class. That exception leaves send unwrapped, unlike failures of the final
		// sendNotify call.
		com.selnotix.kmss.sys.notify.interfaces.NotifyContext context = convertor.getContext(notifyContext);
		if (context == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("转换为消息机制能识别的消息上下文是空值，不能执行发送通知");
			}
			return;
		}
		
		// 流程自定义消息
		if (processInstance != null) {
			Object sourceNodeFactId = processInstance.getTempData().get("sourceNodeFactId");
			TaskInstance task = notifyContext.getTask();

			// A custom subject needs either a task or a sourceNodeFactId temp value. When both
			// exist, the temp value chooses the node in the lookup below.
			if (task != null || sourceNodeFactId != null) {
				try {
					// 查询当前节点并获取自定义消息配置
					ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
					ProcessInstanceInfo processInstanceInfo = processExecuteService
							.load(processInstance);
					ProcessDefinition processDefinition = processInstanceInfo
							.getProcessDefinitionInfo().getDefinition();
					NodeDefinition nodeDefinition = processDefinition
							.findActivity(
									sourceNodeFactId != null ? sourceNodeFactId.toString()
											: task.getFdNode().getFdFactNodeId());
					if (nodeDefinition != null) {
						for (ExtAttribute ext : nodeDefinition.getExtAttributes()) {
							// Only the first attribute named customNotify is read. The break after
							// it ends the scan whether or not its value held an entry for this
							// bundle.
							if (ext.getName().equals("customNotify")) {
								String value = ext.getValue();
								if (StringUtil.isNotNull(value)) {
									// The regex matches two adjacent double quotes, and the
									// replacement puts two spaces between them. An empty JSON
									// string value is therefore read as two spaces: {"a":""}
									// parses with a mapped to "  ".
									JSONObject json = JSONObject.fromObject(value.replaceAll("\\\"\"", "\\\"  \""));
									for (Object key : json.keySet()) {
										// The attribute JSON is keyed by notify bundle. Only the
										// entry whose key equals the converted context's bundle
										// becomes the self subject.
										if (context.getFdBundle()
												.equals(key)) {
											JSONObject subjectLangJson = buildSubjectLangJson(json.get(key),
													mainModel, processInstance, nodeDefinition, notifyContext);
											context.setSelfSubject(subjectLangJson);
											break;
										}
									}
								}
								break;
							}
						}
					}
				} catch (Exception e) {
					// Any failure while loading the definition or evaluating formulas is logged
					// here. The notice is still sent, without a self subject.
					e.printStackTrace();
					logger.error("公式解析自定义消息出错", e);
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("@@发送通知中.......");
		}
		try {
			// Every failure from the core service, checked or not, is rethrown as
			// NotifyRuntimeException, so callers handle one unchecked type.
			sysNotifyMainCoreService.sendNotify(
					(ISysNotifyModel) mainModel, context,
					getNotifyReplaceMap(notifyContext));
		} catch (Exception ex) {
			throw new NotifyRuntimeException("发送消息通知失败！", ex);
		}
	}

	/**
	 * Expects object to be a JSONObject mapping a language code to an object whose id holds a
	 * formula script. For each language with a non-empty id, %variables% are substituted for that
	 * language and the script runs as a String rule. The result is stored under the same language
	 * key. Languages whose evaluation throws are logged and left out. Example:
	 * {"en":{"id":"%nodeName%"}} on a node whose English name is N yields {"en": result of running
	 * "N"}.
	 */
	private JSONObject buildSubjectLangJson(final Object object,
											final IBaseModel mainModel,
											final ProcessInstance processInstance,
											final NodeDefinition nodeDefinition,
											final NotifyContext notifyContext) {
		if (object == null || mainModel == null) {
			return null;
		}
		JSONObject json = (JSONObject) object;
		JSONObject rtnJson = new JSONObject();
		IRuleProvider ruleProvider = null;
		// The rule provider evaluates against a NoExecutionEnvironment built on the main model,
		// with LbpmFunction added as a rule parser before any script runs.
		ruleProvider = processServiceManager.getRuleService().getRuleProvider(
				new NoExecutionEnvironment(
						mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		// One fact is shared by all languages. Only its script changes between executions, and the
		// return type stays String.
		RuleFact fact = new RuleFact(mainModel);
		fact.setReturnType("String");
		try {
			for (Object key : json.keySet()) {
				Object langValue = json.get(key);
				if (langValue != null) {
					JSONObject js = (JSONObject) langValue;
					if (js.has("id") && !js.get("id").toString().equals("")) { //id有初始化
						// 替换流程变量后执行公式
						try {
							Object replaceLbpmVars = replaceLbpmVars(js.get("id").toString(),
									key,
									processInstance, nodeDefinition, notifyContext);
							if (replaceLbpmVars == null) {
								continue;
							}
							fact.setScript(replaceLbpmVars.toString());
							Object result = ruleProvider.executeRules(fact);
							rtnJson.put(key, result);
						} catch (Exception e) {
							logger.error("公式解析自定义消息出错", e);
						}
					}
				}
			}
		} finally {
			// Removes the per-thread variable table that getLbpmVarMaps filled during this call.
			// The next send on the same thread then rebuilds variables for its own process, node
			// and current user instead of reusing stale ones.
			lbpmVarsMaps.remove();
		}
		return rtnJson;
	}

	/**
	 * Walks the variable table in insertion order and replaces each %key% with that variable's
	 * value for the requested language. If that is missing it falls back to the "default" entry,
	 * then to the system default language, and finally to an empty string. Example: for lang "en"
	 * and creator map {zh-cn: X, default: Y}, %creator% becomes Y. A placeholder with no matching
	 * variable stays in the text.
	 */
	private Object replaceLbpmVars(final Object object, final Object lang,
								   final ProcessInstance processInstance,
								   final NodeDefinition nodeDefinition,
								   final NotifyContext notifyContext) {
		String subject = null;
		if (object == null) {
			return object;
		}
		subject = object.toString();
		Map<String, Map<String, String>> varMaps = getLbpmVarMaps(processInstance, nodeDefinition, notifyContext);
		for (String key : varMaps.keySet()) {
			String value = varMaps.get(key).get(lang);
			if (value == null) {
				value = varMaps.get(key).get("default"); //自定义的获取兜底
			}
			if (value == null) {
				String officalLang = SysNotifyLangUtil.getDefaultLang();
				value = varMaps.get(key).get(officalLang); //当前配置环境的多语言
			}
			if (value != null) {
				subject = StringUtil.replace(subject, "%" + key + "%",
						value);
			} else {
				subject = StringUtil.replace(subject, "%" + key + "%",
						"");
			}
		}
		return subject;
	}

	/**
	 * Per-thread cache of variable name to language-to-value maps. It lives from the first
	 * getLbpmVarMaps call in a buildSubjectLangJson run until that run's finally block, so all
	 * languages in one run share a single build.
	 */
	private static final ThreadLocal<Map<String, Map<String, String>>> lbpmVarsMaps = new ThreadLocal<>();
	/**
	 * Builds the table once per thread. The context's replace fields go in first, then built-ins
	 * such as creator, creatorDept, creatorPost, identity, identityDept, docCreator, nodeName,
	 * docSubject and oprHandler. Built-ins override replace fields of the same name, while
	 * handler, oprName and auditNote are added only when absent, so the context can supply them.
	 * If building throws part way, the error is logged and the entries added so far are still
	 * cached and used.
	 */
	private Map<String, Map<String, String>> getLbpmVarMaps(ProcessInstance processInstance,
															NodeDefinition nodeDefinition,
															NotifyContext notifyContext) {
		if (lbpmVarsMaps.get() == null) {
			Map<String, Map<String, String>> lbpmVarsMap = new LinkedHashMap<>();
			//扩展变量
			NotifyReplace map = getNotifyReplaceMap(notifyContext);
			Map<String, Map<String, String>> replaceFieldMap = map.getReplaceFieldMap();
			lbpmVarsMap.putAll(replaceFieldMap);
			try {
				//流程变量
				String officalLang = SysNotifyLangUtil.getDefaultLang();

				//发起人
				SysOrgElement fdCreator = processInstance.getFdCreator();
				String creatorJson = LbpmLangUtil.getOrgNameLangJsonArray(fdCreator);
				Map<String, String> creatorMap = buildVarLangMap(JSONArray.fromObject(creatorJson));
				// Each org-based map comes from the element's language JSON, plus a "default"
				// entry holding the name in the system default language. A null element gives an
				// empty default.
				creatorMap.put("default", fdCreator == null ? "" : fdCreator.getFdName(officalLang)); //默认值的获取
				lbpmVarsMap.put("creator", creatorMap);

				//发起人部门
				SysOrgElement fdParent = fdCreator.getFdParent();
				String creatorDeptJson = LbpmLangUtil.getOrgNameLangJsonArray(fdParent);
				Map<String, String> creatorDeptMap = buildVarLangMap(JSONArray.fromObject(creatorDeptJson));
				creatorDeptMap.put("default", fdParent == null ? "" : fdParent.getFdName(officalLang));
				lbpmVarsMap.put("creatorDept", creatorDeptMap);

				//发起人岗位
				List<SysOrgElement> fdPosts = fdCreator.getFdPosts();
				String creatorPostJson = LbpmLangUtil.getOrgNamesLangJsonArray(fdPosts);
				Map<String, String> creatorPostMap = buildVarLangMap(JSONArray.fromObject(creatorPostJson));
				// Joins post names with commas and then drops the trailing comma, so posts A and B
				// give "A,B". With no posts the default stays empty.
				String postName = "";
				for (SysOrgElement org : fdPosts) {
					postName += org.getFdName(officalLang) + ",";
				}
				if (StringUtil.isNotNull(postName)) {
					postName = postName.substring(0, postName.length() - 1);
				}
				creatorPostMap.put("default", postName); //默认值的获取
				lbpmVarsMap.put("creatorPost", creatorPostMap);

				//人员身份
				SysOrgElement fdIdentity = processInstance.getFdIdentity();
				String identityJson = LbpmLangUtil.getOrgNameLangJsonArray(fdIdentity);
				Map<String, String> identityMap = buildVarLangMap(JSONArray.fromObject(identityJson));
				identityMap.put("default", fdIdentity == null ? "" : fdIdentity.getFdName(officalLang));
				lbpmVarsMap.put("identity", identityMap);

				//人员身份部门
				SysOrgElement fdIdentityParent = fdIdentity == null ? null : fdIdentity.getFdParent();
				String identityDeptJson = LbpmLangUtil.getOrgNameLangJsonArray(fdIdentityParent);
				Map<String, String> identityDeptMap = buildVarLangMap(JSONArray.fromObject(identityDeptJson));
				identityDeptMap.put("default", fdIdentityParent == null ? "" : fdIdentityParent.getFdName(officalLang));
				lbpmVarsMap.put("identityDept", identityDeptMap);

				//代发标识
				String docCreatorJson = LbpmLangUtil.getOrgNameLangJsonArray4Notify(fdCreator, fdIdentity);
				Map<String, String> docCreatorMap = buildVarLangMap(JSONArray.fromObject(docCreatorJson));
				// The docCreator default is the creator's name prefixed by a bracketed department.
				// The department is the identity's parent when an identity with a parent exists,
				// else the creator's parent, else it is omitted. Example: identity parent D and
				// creator C give "[D]C".
				if (fdIdentity != null && fdIdentityParent != null) {
					docCreatorMap.put("default", "[" + fdIdentityParent.getFdName(officalLang) + "]" + fdCreator.getFdName(officalLang));
				} else if (fdParent != null) {
					docCreatorMap.put("default", "[" + fdParent.getFdName(officalLang) + "]" + fdCreator.getFdName(officalLang));
				} else {
					docCreatorMap.put("default", fdCreator.getFdName(officalLang));
				}
				lbpmVarsMap.put("docCreator", docCreatorMap);

				//节点名称
				String nodeNameJson = LbpmLangUtil.getNodeNameLangJsonArray(nodeDefinition);
				Map<String, String> nodeNameMap = buildVarLangMap(JSONArray.fromObject(nodeNameJson));
				nodeNameMap.put("default", nodeDefinition.getName());
				lbpmVarsMap.put("nodeName", nodeNameMap);

				//文档标题
				String docSubject = LbpmTemplateUtil.getDocSubject(mainModelPerstenceService.findByPrimaryKey(processInstance.getFdModelId(),
						processInstance.getFdModelName(), true));
				// docSubject has only a default entry, so every language falls back to the same
				// title. The document is loaded again here rather than taken from the context.
				Map<String, String> docSubjectMap = new HashMap<>();
				docSubjectMap.put("default", docSubject);
				lbpmVarsMap.put("docSubject", docSubjectMap);

				//当前操作人
				SysOrgElement oprHandler = UserUtil.getUser();
				String oprHandlerJson = LbpmLangUtil.getOrgNameLangJsonArray(oprHandler);
				Map<String, String> oprHandlerMap = buildVarLangMap(JSONArray.fromObject(oprHandlerJson));
				oprHandlerMap.put("default", oprHandler == null ? "" : oprHandler.getFdName(officalLang));
				lbpmVarsMap.put("oprHandler", oprHandlerMap);

				//待办人员，非待办消息通知变量默认为空
				if (!lbpmVarsMap.containsKey("handler")) {
					// When the task is a work item, its expected handler fills the variable.
					// Otherwise handler maps to an empty map, which makes replaceLbpmVars
					// substitute an empty string.
					TaskInstance task = notifyContext.getTask();
					if (task != null && task instanceof LbpmWorkitem) {
						SysOrgElement handler = ((LbpmWorkitem)task).getFdExpecter();
						String handlerJson = LbpmLangUtil.getOrgNameLangJsonArray(handler);
						Map<String, String> handlerMap = buildVarLangMap(JSONArray.fromObject(handlerJson));
						handlerMap.put("default", handler == null ? "" : handler.getFdName(officalLang));
						lbpmVarsMap.put("handler", handlerMap);
					} else {
						lbpmVarsMap.put("handler", new HashMap<>());
					}
				}

				//操作名称，未提供时默认为空
				if (!lbpmVarsMap.containsKey("oprName")) {
					lbpmVarsMap.put("oprName", new HashMap<>());
				}
				//审批意见，未提供时默认为空
				if (!lbpmVarsMap.containsKey("auditNote")) {
					lbpmVarsMap.put("auditNote", new HashMap<>());
				}
			} catch (Exception e) {
				logger.error("构建流程变量出错", e);
			}
			lbpmVarsMaps.set(lbpmVarsMap);
		}
		return lbpmVarsMaps.get();
	}

	/**
	 * Turns [{lang:'en',value:'hello'}] into {en=hello}. Elements lacking lang or value are
	 * skipped, a later element with the same lang overwrites an earlier one, and an empty array
	 * gives an empty map.
	 */
	private Map<String, String> buildVarLangMap(JSONArray json) {
		Map<String, String> rtnMap = new HashMap<>();
		for (int i = 0; i < json.size(); i++) {
			JSONObject jObj = (JSONObject) json.get(i);
			if (jObj.has("lang") && jObj.has("value")) {
				rtnMap.put(jObj.get("lang").toString(), jObj.get("value").toString());
			}
		}
		return rtnMap;
	}

	/**
	 * Selects a convertor by the model's class name. An exact range match returns at once.
	 * Otherwise, ranges that are prefixes of the name are collected, and the first range equal to
	 * "all" is kept as a fallback. With neither, it throws ConvertorNotFoundException. An empty
	 * range counts as a prefix of every name, so it acts as the least specific candidate. Example:
	 * for class a.b.C with ranges "a" and "a.b", "a.b" is chosen.
	 */
	private ContextConvertor getConvertor(IBaseModel model) {
		List<ConvertorExtend> minConvertorExtends = new ArrayList<ConvertorExtend>();
		ConvertorExtend find = null;
		ConvertorExtend defaultRule = null;
		String providerKey = model.getClass().getName();
		for (ConvertorExtend convertorExtend : convertorExtends) {
			int compare = convertorExtend.compareRange(providerKey);
			if (compare == 0) {
				return convertorExtend.convertor;
			} else if (compare == -1) {
				minConvertorExtends.add(convertorExtend);
			} else if (compare == 2 && defaultRule == null) {
				defaultRule = convertorExtend;
			}
		}
		if (!minConvertorExtends.isEmpty()) {
			// Every candidate is a prefix of the same class name, so any two are nested. The
			// comparator places the one that extends the other first, so the longest, most
			// specific range ends up at index 0.
			Collections.sort(minConvertorExtends,
					new Comparator<ConvertorExtend>() {

						@Override
						public int compare(ConvertorExtend o1,
								ConvertorExtend o2) {
							if (o1.range.startsWith(o2.range)) {
								return -1;
							}
							if (o2.range.startsWith(o1.range)) {
								return 1;
							}
							return 0;
						}
					});
			find = minConvertorExtends.get(0);
		}
		if (find != null) {
			return find.convertor;
		} else if (defaultRule != null) {
			return defaultRule.convertor;
		}
		throw new ConvertorNotFoundException("范围[" + providerKey + "]的消息上下文转换器没找到");
	}

	/**
	 * Flattens the context's replace holders into key to replace-text pairs, dropping any
	 * per-language text.
	 */
	protected HashMap getReplaceMap(NotifyContext notifyContext) {
		HashMap replaceMap = new HashMap();
		for (Map.Entry<String, NotifyTextHolder> entry : notifyContext
				.getReplaceHolderMap().entrySet()) {
			replaceMap.put(entry.getKey(), entry.getValue().getReplaceText());
		}
		return replaceMap;
	}

	/*
	 * [{lang:'zh-cn',value:'你好'},{lang:'en',value:'hello'},{}]
	 */
	protected NotifyReplace getNotifyReplaceMap(
			NotifyContext notifyContext) {
		// For each replace holder, builds a field JSON of key to an array of {lang,value} objects.
		// The array starts with a "default" entry when the replace text is non-null, followed by
		// the holder's fdLangs entries if that string is a JSON array. Blank or "null" values in
		// those entries are filled from the replace text. Example: text T with fdLangs
		// [{lang:'en',value:''}] gives [{lang:default,value:T},{lang:en,value:T}].
		NotifyReplace notifyReplace = new NotifyReplace();
		for (Map.Entry<String, NotifyTextHolder> entry : notifyContext
				.getReplaceHolderMap().entrySet()) {
			JSONObject fieldJson = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject langObj = new JSONObject();
			if (entry.getValue().getReplaceText() != null) {
				langObj.put("lang", "default");
				langObj.put("value", entry.getValue().getReplaceText());
				array.add(langObj);
			}
			if (StringUtil.isNotNull(entry.getValue().getFdLangs())) {
				// The tokener reads only the first JSON value, to tell an array from other JSON.
				// The same string is then parsed again as an array, and non-array fdLangs are
				// ignored.
				Object json = new JSONTokener(
						entry.getValue().getFdLangs()).nextValue();
				if (json instanceof JSONArray) {
					JSONArray fdLangs = JSONArray
							.fromObject(entry.getValue().getFdLangs());
					if (fdLangs != null) {
						for (int i = 0; i < fdLangs.size(); i++) {
							JSONObject lang = fdLangs.getJSONObject(i);
							if (StringUtil.isNull(lang.getString("value"))
									|| "null".equals(lang.getString("value"))) {
								lang.put("value",
										entry.getValue().getReplaceText());
							}
							array.add(lang);
						}
					}
				}
			}
			fieldJson.put(entry.getKey(), array);
			notifyReplace.addReplaceFieldJson(fieldJson);
		}
		return notifyReplace;
	}

	public void clearTodoPersons(IBaseModel mainModel, TaskInstance task) {
		if (!isNotifyModel(mainModel, "不能执行移除某个待办中的未处理人！")) {
			return;
		}
		ISysNotifyTodoProvider todoProvider = sysNotifyMainCoreService
				.getTodoProvider();
		if (todoProvider != null) {
			String[] params = getNotifyParamtersByTask(task);
			try {
				todoProvider.clearTodoPersons((ISysNotifyModel) mainModel,
						params[0], params[1], params[2]);
			} catch (Exception ex) {
				throw new NotifyRuntimeException("移除待办失败！", ex);
			}
		}
	}

	public void remove(IBaseModel mainModel, TaskInstance task) {
		if (!isNotifyModel(mainModel, "不能执行删除整个待办！")) {
			return;
		}
		ISysNotifyTodoProvider todoProvider = sysNotifyMainCoreService
				.getTodoProvider();
		if (todoProvider != null) {
			String[] params = getNotifyParamtersByTask(task);
			try {
				todoProvider.remove((ISysNotifyModel) mainModel, params[0],
						params[1], params[2]);
			} catch (Exception ex) {
				throw new NotifyRuntimeException("删除整个待办失败！", ex);
			}
		}
	}

	@Override
	public void setPersonsDone(IBaseModel mainModel,
			List<SysOrgElement> notifyTargets, TaskInstance task) {
		if (!isNotifyModel(mainModel, "不能执行删除个人待办！")) {
			return;
		}
		ISysNotifyTodoProvider todoProvider = sysNotifyMainCoreService
				.getTodoProvider();
		if (todoProvider != null) {
			String[] params = getNotifyParamtersByTask(task);
			try {
				todoProvider.removePersons((ISysNotifyModel) mainModel,
						params[0], params[1], params[2], notifyTargets);
			} catch (Exception ex) {
				throw new NotifyRuntimeException("设置待办为已办失败！", ex);
			}
		}
	}

	public void setTodoDone(IBaseModel mainModel, TaskInstance task) {
		if (!isNotifyModel(mainModel, "不能执行将某个待办中所有人为已办！")) {
			return;
		}
		ISysNotifyTodoProvider todoProvider = sysNotifyMainCoreService
				.getTodoProvider();
		if (todoProvider != null) {
			String[] params = getNotifyParamtersByTask(task);
			try {
				// 将指定的待办置为已办
				todoProvider.moveTodoToDone((ISysNotifyModel) mainModel,
						params[0], params[1], params[2]);
				// 将主文档下当前人对应的重复待阅也置为已办
				List todos = sysNotifyTodoService.getCoreModels(mainModel,
						mainModel.getFdId());
				Iterator iter = todos.iterator();
				while (iter.hasNext()) {
					SysNotifyTodo todo = (SysNotifyTodo) iter.next();
					if (todo.getFdType().intValue() == 2
							&& todo.getHbmTodoTargets().contains(
									UserUtil.getUser())) {

						if (logger.isDebugEnabled()) {
							logger.debug("将"
									+ UserUtil.getUser()
											.getFdName()
									+ "重复的待阅至为处理掉");
							logger.debug("待阅标题为:" + todo.getFdSubject());
						}
						List persons = new ArrayList();
						persons.add(UserUtil.getUser());
						sysNotifyTodoService.setPersonsDone(todo, persons);
					}
				}

			} catch (Exception ex) {
				throw new NotifyRuntimeException("设置待办所有人为已办失败！", ex);
			}
		}

	}

	/**
	 * Behaves like the task-based setTodoDone, but the keys are passed in. The main model's id
	 * takes the first key position, where the task form uses the process instance id.
	 */
	public void setTodoDone(IBaseModel mainModel, String params1, String params2) {
		if (!isNotifyModel(mainModel, "不能执行将某个待办中所有人为已办！")) {
			return;
		}
		ISysNotifyTodoProvider todoProvider = sysNotifyMainCoreService
				.getTodoProvider();
		if (todoProvider != null) {
			try {
				// 将指定的待办置为已办
				todoProvider.moveTodoToDone((ISysNotifyModel) mainModel,
						mainModel.getFdId(), params1, params2);
				// 将主文档下当前人对应的重复待阅也置为已办
				List todos = sysNotifyTodoService.getCoreModels(mainModel,
						mainModel.getFdId());
				Iterator iter = todos.iterator();
				while (iter.hasNext()) {
					SysNotifyTodo todo = (SysNotifyTodo) iter.next();
					if (todo.getFdType().intValue() == 2
							&& todo.getHbmTodoTargets().contains(
									UserUtil.getUser())) {

						if (logger.isDebugEnabled()) {
							logger.debug("将"
									+ UserUtil.getUser()
											.getFdName()
									+ "重复的待阅至为处理掉");
							logger.debug("待阅标题为:" + todo.getFdSubject());
						}
						List persons = new ArrayList();
						persons.add(UserUtil.getUser());
						sysNotifyTodoService.setPersonsDone(todo, persons);
					}
				}

			} catch (Exception ex) {
				throw new NotifyRuntimeException("设置待办所有人为已办失败！", ex);
			}
		}

	}

	public void remove(IBaseModel mainModel, String param1, String param2) {
		if (!isNotifyModel(mainModel, "不能执行删除整个待办！")) {
			return;
		}
		ISysNotifyTodoProvider todoProvider = sysNotifyMainCoreService
				.getTodoProvider();
		if (todoProvider != null) {
			try {
				todoProvider.remove((ISysNotifyModel) mainModel,
						mainModel.getFdId(), param1, param2);
			} catch (Exception ex) {
				throw new NotifyRuntimeException("删除整个待办失败！", ex);
			}
		}

	}

	public List<String> setTodoResume(BaseNotifyContext baseNotifyContext) {
		IBaseModel mainModel = baseNotifyContext.getMainModel();
		if (!isNotifyModel(mainModel, "不能执行激活待办！")) {
			return Collections.emptyList();
		}
		String[] params = getNotifyParamtersByTask(baseNotifyContext
				.getInstance());
		Throwable t = null;
		List<?> results = null;
		try {
			results = sysNotifyTodoService.getCoreModels(
					(ISysNotifyModel) mainModel, params[0], params[1],
					params[2], 3);
			return updateTodoType(baseNotifyContext, results, 1);
		} catch (Exception ex) {
			t = ex;
			throw new NotifyRuntimeException("执行激活待办失败！", ex);
		} finally {
			if (t == null) {
				checkTodoTypeQuartz(results, 1);
			}
		}
	}
	
	public List<?> getTodoList(BaseNotifyContext baseNotifyContext) {
		IBaseModel mainModel = baseNotifyContext.getMainModel();
		if (!isNotifyModel(mainModel, "不能获取待办待办！")) {
			return Collections.emptyList();
		}
		String[] params = getNotifyParamtersByTask(baseNotifyContext
				.getInstance());
		try {
			return sysNotifyTodoService.getCoreModels(
					(ISysNotifyModel) mainModel, params[0], params[1],
					params[2], 3);
		} catch (Exception ex) {
			throw new NotifyRuntimeException("执行激活待办失败！", ex);
		} 
	}

	/**
	 * 获取主文档的所有待办
	 */
	@Override
	public List getTodoList(IBaseModel mainModel) {
		if (!isNotifyModel(mainModel, "不能获取待办！")) {
			return Collections.emptyList();
		}
		try {
			return sysNotifyTodoService.getCoreModels(mainModel, mainModel.getFdId());
		} catch (Exception ex) {
			throw new NotifyRuntimeException("获取待办失败！", ex);
		}
	}

	public List<String> setTodoSuspend(BaseNotifyContext baseNotifyContext) {
		IBaseModel mainModel = baseNotifyContext.getMainModel();
		if (!isNotifyModel(mainModel, "不能执行挂起待办！")) {
			return Collections.emptyList();
		}
		String[] params = getNotifyParamtersByTask(baseNotifyContext
				.getInstance());
		try {
			List<?> results = sysNotifyTodoService.getCoreModels(
					(ISysNotifyModel) mainModel, params[0], params[1],
					params[2], 1);
			return updateTodoType(baseNotifyContext, results, 3);
		} catch (Exception ex) {
			throw new NotifyRuntimeException("执行暂挂待办失败！", ex);
		}
	}
	
	/**
	 * 将待办的创建时间更新为当前时间
	 */
	public List<String> setTodoLastTime(BaseNotifyContext baseNotifyContext) {
		IBaseModel mainModel = baseNotifyContext.getMainModel();
		if (!isNotifyModel(mainModel, "不能执行激活待办！")) {
			return Collections.emptyList();
		}
		String[] params = getNotifyParamtersByTask(baseNotifyContext
				.getInstance());
		try {
			List<?> results = sysNotifyTodoService.getCoreModels(
					(ISysNotifyModel) mainModel, params[0], params[1],
					params[2], 3);
			return updateTodoCreateTime(baseNotifyContext,results);
		} catch (Exception ex) {
			throw new NotifyRuntimeException("执行激活待办失败！", ex);
		}
	}
	
	/**
	 * Ids are gathered in a HashSet, so the returned order is unspecified. A notify level that is
	 * not an integer makes parseInt throw, and callers wrap that in NotifyRuntimeException.
	 */
	private List<String> updateTodoCreateTime(BaseNotifyContext context,List<?> todoList) throws Exception {
		if (!CollectionUtils.isEmpty(todoList)){
			Set<String> results = new HashSet<>();
			for (Object notifyTodo : todoList) {
				SysNotifyTodo todo = (SysNotifyTodo)notifyTodo;
				todo.setFdCreateTime(new Date());
				if (context.getNotifyLevel() != null) {
					todo.setFdLevel(Integer.parseInt(context.getNotifyLevel()));
				}
				sysNotifyTodoService.updateTodo(todo);

				results.add(todo.getFdId());
			}
			return new ArrayList<>(results);
		}
		return Collections.emptyList();
	}

	/**
	 * 更新待办状态
	 */
	private List<String> updateTodoType(BaseNotifyContext context, List<?> todoList, int type) throws Exception {
		if (!CollectionUtils.isEmpty(todoList)) {
			Set<String> results = new HashSet<>();
			for (Object notifyTodo : todoList) {
				SysNotifyTodo todo = (SysNotifyTodo) notifyTodo;
				todo.setFdType(type);
				if (context.getNotifyLevel() != null) {
					todo.setFdLevel(Integer.parseInt(context.getNotifyLevel()));
				}
				sysNotifyTodoService.updateTodo(todo);

				results.add(todo.getFdId());
			}
			return new ArrayList<>(results);
		}
		return Collections.emptyList();
	}

	public void updateTodoByIds(List<String> fdIds, Integer oldType, Integer newType, String notifyLevel) {
		if (CollectionUtils.isEmpty(fdIds)) {
			return;
		}
		try {
			for (String fdId : fdIds) {
				SysNotifyTodo todo = (SysNotifyTodo)sysNotifyTodoService.findByPrimaryKey(fdId, null, true);
				if (todo != null) {
					if (todo.getFdType().intValue() == oldType.intValue()) {
						todo.setFdType(newType);
						if (notifyLevel != null) {
							todo.setFdLevel(Integer.parseInt(notifyLevel));
						}
						sysNotifyTodoService.updateTodo(todo);
					}
				}
			}
		} catch (Exception e) {
			throw new NotifyRuntimeException("执行修改待办类型失败！", e);
		}
	}

	private String[] getNotifyParamtersByTask(Instance task) {
		String[] values = new String[3];
		if (task instanceof ProcessInstance) {
			values[0] = ((ProcessInstance) task).getFdId();
			values[1] = null;
			values[2] = null;
		} else if (task instanceof TaskInstance) {
			TaskInstance taskInstance = (TaskInstance) task;
			values[0] = taskInstance.getFdProcessInstanceId();
			values[1] = taskInstance.getFdNode().getFdId();
			if (!taskInstance.getFdNode().getFdId()
					.equals(task.getFdId())) {
				values[2] = task.getFdId();
			}
		}
		return values;
	}

	/**
	 * Also returns false for null, since instanceof fails on null. The hint appears only in the
	 * debug log.
	 */
	private boolean isNotifyModel(IBaseModel mainModel, String debugHint) {
		if (!(mainModel instanceof ISysNotifyModel)) {
			if (logger.isDebugEnabled()) {
				logger.debug("@@主域模型"
						+ (mainModel != null ? mainModel.getClass().getName()
								: "")
						+ "没有实现通知接口ISysNotifyModel，" + debugHint);
			}
			return false;
		}
		return true;
	}

	/**
	 * Pairs a convertor with the class-name range it serves, both read from one plugin extension's
	 * parameters. A missing range becomes the empty string.
	 */
	private class ConvertorExtend {
		private ConvertorExtend(IExtension extension) {
			convertor = (ContextConvertor) Plugin.getParamValue(extension, "convertor");
			range = getRange(extension);
		}

		private ContextConvertor convertor;
		private String range;

		private String getRange(IExtension extension) {
			String rangeToUse = (String) Plugin.getParamValue(extension, "range");
			return StringUtil.isNotNull(rangeToUse) ? rangeToUse : "";
		}

		/**
		 * 返回0表示reference等于range，2表示范围为all，1表示range以reference开头，-1表示reference以range开头，其余返回-2。
		 */
		public int compareRange(String reference) {
			// The test order matters. Once range is "all" the prefix tests are never reached, so
			// such an entry can only serve as getConvertor's fallback.
			if (reference.equals(range)) {
				return 0;
			}
			if ("all".equals(range)) {
				return 2;
			}
			// A result of 1, where the range is longer than the class name, is ignored by
			// getConvertor.
			if (range.startsWith(reference)) {
				return 1;
			}
			if (reference.startsWith(this.range)) {
				return -1;
			}
			return -2;
		}
	}

	/**
	 * 创建定时任务，检查指定待办的状态是否达到预期状态
	 */
	private void checkTodoTypeQuartz(List<?> todoList, int expectType) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("开始生成【更新流程沟通结束待办状态】定时任务");
			}
			if (CollectionUtils.isEmpty(todoList)) {
				if (logger.isDebugEnabled()) {
					logger.debug("没有需要监督的待办数据，不生成定时任务");
				}
				return;
			}
			// Elements that are not SysNotifyTodo are skipped. A list with none of them still
			// schedules a job with an empty id array, which checkTodoType ends on its first pass.
			JSONArray todoIds = new JSONArray();
			for (Object notifyTodo : todoList) {
				if(notifyTodo instanceof  SysNotifyTodo) {
					SysNotifyTodo todo = (SysNotifyTodo) notifyTodo;
					todoIds.add(todo.getFdId());
				}
			}
			LbpmSettingDefault settingDefault = new LbpmSettingDefault();
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("checkTodoType");
			quartzContext.setQuartzJobService("lbpmNotifyService");
			quartzContext.setQuartzKey("checkTodoType");
			LbpmNotifyStatusQuartz lbpmNotifyStatusQuartz = new LbpmNotifyStatusQuartz();
			JSONObject parameter = new JSONObject();
			parameter.put("todoIds", todoIds);
			parameter.put("expectType", expectType);
			parameter.put("fdModelId", lbpmNotifyStatusQuartz.getFdId());
			parameter.put("quartzKey", quartzContext.getQuartzKey());
			quartzContext.setQuartzParameter(parameter.toString());
			quartzContext.setQuartzSubject("【LBPM扩展服务】更新流程沟通结束待办状态");
			quartzContext.setQuartzRequired(Boolean.TRUE);
			Calendar c = Calendar.getInstance();// 使用日历类
			c.setTime(new Date());// 当前时间加上默认设置的间隔秒数
			// The configured interval is in seconds and is added as milliseconds. The resulting
			// calendar is then handed to setQuartzCronExpression.
			c.add(Calendar.MILLISECOND, settingDefault.getCheckTodoTimeInterval() * 1000);
			quartzContext.setQuartzCronExpression(c);// 设置日历时间
			getSysQuartzCoreService().addScheduler(quartzContext, lbpmNotifyStatusQuartz);
			if (logger.isDebugEnabled()) {
				String timeStr = SysQuartzModelContext.getCronExpression(c);
				logger.debug("【更新流程沟通结束待办状态】定时任务生成完毕,执行时间：" + timeStr);
			}
		} catch (Exception ex) {
			logger.error("创建【更新流程沟通结束待办状态】定时任务出错{}", ex);
		}
	}

	/**
	 * 定时任务执行时，将关联待办的状态修改为预期状态
	 */
	public void checkTodoType(SysQuartzJobContext context) {
		if (logger.isDebugEnabled()) {
			logger.debug("执行定时任务【更新流程沟通结束待办状态】");
		}
		context.logMessage("执行定时任务【更新流程沟通结束待办状态】");
		try {
			JSONObject parameter = JSONObject.fromObject(context.getParameter());
			int expectType = parameter.getInt("expectType");
			JSONArray todoIds = parameter.getJSONArray("todoIds");
			if (CollectionUtils.isEmpty(todoIds)) {
				if (logger.isDebugEnabled()) {
					logger.debug("没有需要监督的待办数据" + parameter);
				}
				context.logMessage("没有需要监督的待办数据" + parameter);
				if (logger.isDebugEnabled()) {
					logger.debug("定时任务【更新流程沟通结束待办状态】执行完毕");
				}
				context.logMessage("定时任务【更新流程沟通结束待办状态】执行完毕");
				return;
			}
			List<String> ids = new ArrayList<>();
			for (int i = 0;i < todoIds.size(); i++){
				ids.add(todoIds.getString(i));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("查询指定需要处理的待办ID列表" +ids.toString());
			}
			context.logMessage("查询指定需要处理的待办ID列表" +ids.toString());
			// Ids that no longer exist are simply absent from the result. When none are found, no
			// further job is queued.
			List<SysNotifyTodo> sysNotifyTodos = sysNotifyTodoService.findList(ids);
			if (!CollectionUtils.isEmpty(sysNotifyTodos)) {
				int i = 0;
				for (SysNotifyTodo todo : sysNotifyTodos) {
					if(expectType == todo.getFdType().intValue()) {
						context.logMessage("待办[id=" +todo.getFdId()+"]状态与预期状态相符，不作处理");
						i++;
						continue;
					}
					todo.setFdType(expectType);
					sysNotifyTodoService.update(todo);
					if (logger.isDebugEnabled()) {
						logger.debug("待办[id=" +todo.getFdId()+"]状态修改为预期状态");
					}
					context.logMessage("待办[id=" +todo.getFdId()+"]状态修改为预期状态");
				}
				if(sysNotifyTodos.size() == i) {
					if (logger.isDebugEnabled()) {
						logger.debug("待办状态全部达到预期");
					}
					context.logMessage("待办状态全部达到预期" + parameter);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("需要开启一个定时任务继续监督{}" + parameter);
					}
					checkTodoTypeQuartz(sysNotifyTodos, expectType);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("指定的待办ID查找结果为空" + parameter);
				}
				context.logMessage("指定的待办ID查找结果为空" + parameter);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("定时任务【更新流程沟通结束待办状态】执行完毕");
			}
			context.logMessage("定时任务【更新流程沟通结束待办状态】执行完毕");

		} catch (Exception ex) {
			// Errors go to both the job log and the application log. No follow-up job is queued
			// after an error.
			context.logError("执行定时任务出错", ex);
			logger.error("执行【更新流程沟通结束待办状态】定时任务出错{}", ex);
		}
	}

	/**
	 * Adds one ConvertorExtend per extension of this package's notify extension point with a
	 * context element, in the order returned. An exception here fails the bean's initialisation,
	 * and send cannot work without these entries.
	 */
	public void afterPropertiesSet() throws Exception {

		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.lbpmext.notify", "*", "context");
		for (IExtension extension : extensions) {
			convertorExtends.add(new ConvertorExtend(extension));
		}
	}

	public void setMainModelPerstenceService(
			IMainModelPerstenceService mainModelPerstenceService) {
		this.mainModelPerstenceService = mainModelPerstenceService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	/**
	 * Not injected through a setter. It is filled lazily by getSysQuartzCoreService.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	/**
	 * Looks the quartz service up by bean name on the first call and reuses that reference
	 * afterwards.
	 */
	private ISysQuartzCoreService getSysQuartzCoreService() {
		if (sysQuartzCoreService == null) {
			sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");
		}
		return sysQuartzCoreService;
	}

}
