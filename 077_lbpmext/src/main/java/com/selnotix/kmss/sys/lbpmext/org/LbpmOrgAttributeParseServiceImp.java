/*
 * Resolves the approvers of a workflow node from an OrgAttributeInfo by its select type: a formula
 * run through the rule provider, an org matrix whose condition scripts are evaluated first, the
 * separate rule engine, or a plain list of element IDs. The list overloads gather candidate
 * elements by these strategies and, when a base org element is present, pass them through
 * lbpmOrgParseService.parseSysOrgRole before returning. The matrix-by-auth methods instead return
 * a map keyed by matrix relation. The matrix paths read the node's findLevelOnHandlerEmpty flag
 * from the loaded process definition. Both injected services must be set through the setters
 * before any call.
 */
package com.selnotix.kmss.sys.lbpmext.org;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.FormulaRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProviderManager;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.autobranchnode.ModelVarProviderExtend;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineCaller;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineRuleProvider;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless apart from the two injected services, so one instance can serve every node resolution;
 * each call builds its own rule provider and fact.
 */
public class LbpmOrgAttributeParseServiceImp implements ILbpmOrgAttributeParseService {
    private static final Log logger = LogFactory.getLog(LbpmOrgAttributeParseServiceImp.class);
    /**
     * Used both to look up elements by ID and to resolve matrix and role configurations into
     * elements.
     */
    private ILbpmOrgParseService  lbpmOrgParseService;
    /**
     * Supplies a rule provider per call, bound to the main model through a NoExecutionEnvironment.
     */
    private IRuleProviderManager ruleService;

    /**
     * Variant used when extra input parameters exist; they only reach the formula path, while the
     * matrix, rule and ID-list paths behave as in the overload without them.
     */
    @SuppressWarnings("unchecked")
    public List<SysOrgElement> parseOrgAttributeInfo(OrgAttributeInfo orgAttributeInfo, Map<String, Object> newParams) throws Exception {
        // Stays null if no branch runs, for example when the select type is not "formula" and
        // handlerIds is null or blank.
        List<SysOrgElement> rtnVal = null;

        // For a formula the handlerIds string is the formula text itself, so this branch runs
        // without the non-null check the other types need.
        if ("formula".equals(orgAttributeInfo.getSelectType())) {
            try {
                rtnVal = getSysOrgElementsByRule(
                        orgAttributeInfo.getModel(),
                        orgAttributeInfo.getHandlerIds(),newParams);
            } catch (Exception e) {
                logger.error("公式获取审批人出错：", e);
                // The formula text travels with the exception, so callers see which expression
                // failed; the cause is kept as well.
                throw new FormulaRuntimeException(
                        orgAttributeInfo.getHandlerIds(), e);
            }
        } else if (StringUtil.isNotNull(orgAttributeInfo.getHandlerIds())) {
            // For a matrix, handlerIds holds the matrix configuration JSON, not element IDs.
            if("matrix".equals(orgAttributeInfo.getSelectType())) {
                boolean findLevelOnHandlerEmpty = false;
                // The process service is looked up by bean name on each call rather than injected.
                ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                        .getBean("lbpmProcessExecuteServiceTarget");
                // The process instance is loaded by the main model's fdId; a model with no process
                // leaves the flag false.
                ProcessInstanceInfo processInstanceInfo = processExecuteService.load(orgAttributeInfo.getModel().getFdId());
                if (processInstanceInfo != null) {
                    ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo()
                            .getDefinition();
                    NodeDefinition nodeDefinition = processDefinition.findActivity(orgAttributeInfo.getNodeId());
                    // Only handler nodes carry the findLevelOnHandlerEmpty setting; a missing node
                    // or any other node type keeps the default false.
                    if (nodeDefinition != null && nodeDefinition instanceof AbstractHandlerNode) {
                        AbstractHandlerNode node = (AbstractHandlerNode) nodeDefinition;
                        findLevelOnHandlerEmpty = node.isFindLevelOnHandlerEmpty();
                    }
                }
                rtnVal = getSysOrgElementsByOrgMatrix(orgAttributeInfo.getModel(),
                        orgAttributeInfo.getHandlerIds(), findLevelOnHandlerEmpty);
            }else if("rule".equals(orgAttributeInfo.getSelectType())){
                // The node ID is passed so the rule engine can see which node is being resolved.
                rtnVal = getSysOrgElementsByRuleEngine(orgAttributeInfo.getNodeId(),orgAttributeInfo.getModel(),orgAttributeInfo.getHandlerIds());
            } else {
                // IDs may be separated by commas or semicolons with optional spaces; " a , b;c "
                // trims to "a , b;c" and splits to ["a", "b", "c"].
                String[] handlerIds = orgAttributeInfo.getHandlerIds().trim().split("\\s*[,;]\\s*");
                rtnVal = lbpmOrgParseService.findByPrimaryKeys(handlerIds);
            }
        }

        // Role-style elements are resolved against the base element only when there is something
        // to resolve; a null or empty result skips this call.
        if (orgAttributeInfo.getBaseOrgElement() != null
                && !ArrayUtil.isEmpty(rtnVal)) {
            rtnVal = lbpmOrgParseService
                    .parseSysOrgRole(rtnVal,
                            orgAttributeInfo.getBaseOrgElement());
        }
        // Callers never receive null; the empty list returned here comes from
        // Collections.emptyList and cannot be added to.
        if (rtnVal == null) {
            return Collections.<SysOrgElement> emptyList();
        }
        return rtnVal;
    }

    /**
     * Interface entry point without extra parameters; the formula is evaluated with only the main
     * model available.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<SysOrgElement> parseOrgAttributeInfo(
            OrgAttributeInfo orgAttributeInfo) throws Exception {
        List<SysOrgElement> rtnVal = null;

        // Dispatch mirrors the newParams overload; only the formula call differs.
        if ("formula".equals(orgAttributeInfo.getSelectType())) {
            try {
                rtnVal = getSysOrgElementsByRule(
                        orgAttributeInfo.getModel(),
                        orgAttributeInfo.getHandlerIds());
            } catch (Exception e) {
                logger.error("公式获取审批人出错：", e);
                throw new FormulaRuntimeException(
                        orgAttributeInfo.getHandlerIds(), e);
            }
        } else if (StringUtil.isNotNull(orgAttributeInfo.getHandlerIds())) {
            if("matrix".equals(orgAttributeInfo.getSelectType())) {
                boolean findLevelOnHandlerEmpty = false;
                ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                        .getBean("lbpmProcessExecuteServiceTarget");
                ProcessInstanceInfo processInstanceInfo = processExecuteService.load(orgAttributeInfo.getModel().getFdId());
                if (processInstanceInfo != null) {
                    ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo()
                            .getDefinition();
                    NodeDefinition nodeDefinition = processDefinition.findActivity(orgAttributeInfo.getNodeId());
                    if (nodeDefinition != null && nodeDefinition instanceof AbstractHandlerNode) {
                        AbstractHandlerNode node = (AbstractHandlerNode) nodeDefinition;
                        findLevelOnHandlerEmpty = node.isFindLevelOnHandlerEmpty();
                    }
                }
                rtnVal = getSysOrgElementsByOrgMatrix(orgAttributeInfo.getModel(),
                        orgAttributeInfo.getHandlerIds(), findLevelOnHandlerEmpty);
            }else if("rule".equals(orgAttributeInfo.getSelectType())){
                rtnVal = getSysOrgElementsByRuleEngine(orgAttributeInfo.getNodeId(),orgAttributeInfo.getModel(),orgAttributeInfo.getHandlerIds());
            } else {
                String[] handlerIds = orgAttributeInfo.getHandlerIds().trim().split("\\s*[,;]\\s*");
                rtnVal = lbpmOrgParseService.findByPrimaryKeys(handlerIds);
            }
        }

        if (orgAttributeInfo.getBaseOrgElement() != null
                && !ArrayUtil.isEmpty(rtnVal)) {
            rtnVal = lbpmOrgParseService
                    .parseSysOrgRole(rtnVal,
                            orgAttributeInfo.getBaseOrgElement());
        }
        if (rtnVal == null) {
            return Collections.<SysOrgElement> emptyList();
        }
        return rtnVal;
    }

    /**
     * Returns null unless the select type is "matrix" and handlerIds is non-blank, so callers must
     * check for null rather than an empty map.
     */
    @SuppressWarnings("unchecked")
    @Override
	public Map<SysOrgMatrixRelation, List<SysOrgElement>> parseMatrixOrgAttributeInfoByAuth(OrgAttributeInfo orgAttributeInfo)
            throws Exception {

        // Unlike the list methods, no formula, rule or ID-list fallback exists here.
        if (StringUtil.isNotNull(orgAttributeInfo.getHandlerIds()) && "matrix".equals(orgAttributeInfo.getSelectType())) {
            boolean findLevelOnHandlerEmpty = false;
            ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                    .getBean("lbpmProcessExecuteServiceTarget");
            ProcessInstanceInfo processInstanceInfo = processExecuteService.load(orgAttributeInfo.getModel().getFdId());
            if (processInstanceInfo != null) {
                ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo()
                        .getDefinition();
                NodeDefinition nodeDefinition = processDefinition.findActivity(orgAttributeInfo.getNodeId());
                if (nodeDefinition != null && nodeDefinition instanceof AbstractHandlerNode) {
                    AbstractHandlerNode node = (AbstractHandlerNode) nodeDefinition;
                    findLevelOnHandlerEmpty = node.isFindLevelOnHandlerEmpty();
                }
            }
            // The flag is handed on so it can be written into the configuration JSON instead of
            // choosing a parse method.
            return getSysOrgElementsByOrgMatrixAuth(orgAttributeInfo.getModel(), orgAttributeInfo.getHandlerIds(),findLevelOnHandlerEmpty);
        }
        return null;
    }

    /**
     * Same flow as the interface method, but the condition scripts of the matrix can also read the
     * given parameters.
     */
    @SuppressWarnings("unchecked")
    public Map<SysOrgMatrixRelation, List<SysOrgElement>> parseMatrixOrgAttributeInfoByAuth(OrgAttributeInfo orgAttributeInfo, Map<String, Object> newParams)
            throws Exception {

        if (StringUtil.isNotNull(orgAttributeInfo.getHandlerIds()) && "matrix".equals(orgAttributeInfo.getSelectType())) {
            boolean findLevelOnHandlerEmpty = false;
            ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                    .getBean("lbpmProcessExecuteServiceTarget");
            ProcessInstanceInfo processInstanceInfo = processExecuteService.load(orgAttributeInfo.getModel().getFdId());
            if (processInstanceInfo != null) {
                ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo()
                        .getDefinition();
                NodeDefinition nodeDefinition = processDefinition.findActivity(orgAttributeInfo.getNodeId());
                if (nodeDefinition != null && nodeDefinition instanceof AbstractHandlerNode) {
                    AbstractHandlerNode node = (AbstractHandlerNode) nodeDefinition;
                    findLevelOnHandlerEmpty = node.isFindLevelOnHandlerEmpty();
                }
            }
            // Passes newParams on so each condition script is evaluated with them.
            return getSysOrgElementsByOrgMatrixAuth(orgAttributeInfo.getModel(), orgAttributeInfo.getHandlerIds(),findLevelOnHandlerEmpty, newParams);
        }
        return null;
    }
    /**
     * Runs a formula against the main model and returns the element list the provider produces.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private List<SysOrgElement> getSysOrgElementsByRule(IBaseModel mainModel,
            String formula) {
        // The NoExecutionEnvironment wraps the main model so the formula can be evaluated outside
        // a running process execution.
        IRuleProvider ruleProvider = ruleService
                .getRuleProvider(new NoExecutionEnvironment(mainModel));
        // Registering the workflow function parser lets formulas call node-related functions.
        ruleProvider.addRuleParser(LbpmFunction.class.getName()); // 加入审批流节点解析器
        // The fact is built on the main model, so field references in the formula resolve against
        // it.
        RuleFact fact = new RuleFact(mainModel);
        fact.setScript(formula);
        // The return type is given as an array class name, here
        // "com.selnotix.kmss.sys.organization.model.SysOrgElement[]", yet the result is cast to a
        // List.
        fact.setReturnType(SysOrgElement.class.getName() + "[]");
        // Any exception from evaluation propagates to parseOrgAttributeInfo, which logs it and
        // wraps it in FormulaRuntimeException.
        return (List) ruleProvider.executeRules(fact);

    }

    /**
     * 添加新入参的获取审批人机制
     * @param mainModel
     * @param formula
     * @param newParams
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private List<SysOrgElement> getSysOrgElementsByRule(IBaseModel mainModel,
                                                        String formula, Map<String, Object> newParams) {
        // Builds the same provider and parser as the two-argument overload; the difference is the
        // extra parameters added below.
        IRuleProvider ruleProvider = ruleService.getRuleProvider(new NoExecutionEnvironment(mainModel));
        ruleProvider.addRuleParser(LbpmFunction.class.getName()); // 加入审批流节点解析器
        RuleFact fact = new RuleFact(mainModel);
        fact.setScript(formula);
        // Requests an element array as the result type, as in the two-argument overload.
        fact.setReturnType(SysOrgElement.class.getName() + "[]");
        // 将入参装进去
        fact.addParameter(new ModelVarProviderExtend(newParams));
        //将model也装进去
        fact.addParameter(mainModel);
        // The model class name is set explicitly so the fact knows which model type it is
        // evaluating against.
        fact.setModelName(ModelUtil.getModelClassName(mainModel));
        return (List) ruleProvider.executeRules(fact);
    }

    /**
     * Uses the separate rule engine rather than ruleService; the configured rule script is in
     * formula.
     */
    @SuppressWarnings("unchecked")
    private List<SysOrgElement> getSysOrgElementsByRuleEngine(String nodeId,IBaseModel mainModel,
                                                              String formula) {
        // The provider comes from the RuleEngineCaller singleton and is created per call for the
        // main model.
        RuleEngineRuleProvider ruleEngineRuleProvider = RuleEngineCaller.getInstance().createRuleProvider(mainModel);
        ruleEngineRuleProvider.addRuleParser(LbpmFunction.class.getName()); // 加入审批流节点解析器
        RuleContext ruleContext = new RuleContext(mainModel);
        ruleContext.setScript(formula);
        ruleContext.setReturnType(SysOrgElement.class.getName() + "[]");
        // The node ID is put in the context data under the key "nodeId" for the rule script to
        // read.
        ruleContext.putData("nodeId",nodeId);
        return (List) ruleEngineRuleProvider.executeRules(ruleContext);
    }

	/**
	 * Turns a matrix configuration into elements: each condition's value script is evaluated to a
	 * concrete string, display-only keys are dropped, and the resulting JSON is parsed by
	 * lbpmOrgParseService.
	 */
	private List<SysOrgElement> getSysOrgElementsByOrgMatrix(IBaseModel mainModel, String config,boolean findLevelOnHandlerEmpty) {
        // Every empty JSON string "" in the raw config becomes a string of two spaces before
        // parsing, so {"a":""} is read as {"a":"  "}; the auth variants parse the config without
        // this step.
        JSONObject configJSON = JSONObject.fromObject(config.replaceAll("\\\"\"","\\\"  \""));
        JSONArray conditionals = configJSON.getJSONArray("conditionals");

        // 用规则引擎先获取出各个条件的值
        IRuleProvider ruleProvider = ruleService.getRuleProvider(new NoExecutionEnvironment(mainModel));
        ruleProvider.addRuleParser(LbpmFunction.class.getName()); // 加入审批流节点解析器
        RuleFact fact = new RuleFact(mainModel);
        // A missing "conditionals" array makes getJSONArray throw, so the config must contain one,
        // even if empty.
        for (int i = 0; i < conditionals.size(); i++) {
            JSONObject conditional = conditionals.getJSONObject(i);
            String conditionalValue = "";
            String valueScript = conditional.getString("value");
            // One fact is reused for all conditions; only its script changes on each pass.
            fact.setScript(valueScript);
            // Each condition's "value" holds a script, and its result replaces the script in the
            // JSON below.
            Object valueObj = ruleProvider.executeRules(fact);
            // A null result leaves the value as the empty string.
            if (valueObj != null) { 
                conditionalValue = valueObj.toString();
                if (valueObj instanceof IBaseModel) {
                    IBaseModel valueModel = (IBaseModel) valueObj;
                    // For a model result the condition's "type" decides the value: "fdId" gives
                    // its ID, "fdName" its display property, and any other type keeps toString.
                    if("fdId".equals(conditional.getString("type"))) {
                        conditionalValue = valueModel.getFdId();
                    }else if("fdName".equals(conditional.getString("type"))) {
                        // 如果是实体对象， 根据数据字典的类型获取对应的值
                        SysDictModel dictModel = SysDataDict.getInstance()
                                .getModel(ModelUtil.getModelClassName(valueModel));
                        // The display property is read only when the data dictionary knows the
                        // model class and names a non-blank property.
                        if (dictModel != null && dictModel.getDisplayProperty() != null && StringUtil.isNotNull(dictModel.getDisplayProperty())) {
                            try {
                                // The property value is cast to String, so a non-String display
                                // property fails here and lands in the catch below.
                                conditionalValue = (String) PropertyUtils.getSimpleProperty(valueModel, dictModel.getDisplayProperty());
                            } catch (Exception e) {
                                // On failure the error is logged and the value stays at the
                                // toString result set above.
                                logger.error("根据数据字典的DisplayProperty获取model对应的字段时出错", e);
                            }
                        }
                    }
                }
            }
            // Overwriting "value" in place means the parse service sees computed values, not
            // scripts; "text" is removed since it is not needed for parsing.
            conditional.put("value", conditionalValue);
            conditional.remove("text");
        }
        // The top-level text keys are dropped so only data used for matching reaches the parse
        // service.
        configJSON.remove("idText");
        configJSON.remove("resultsText");
        // When the node asks to search by level if no handler is found, the level-aware parser is
        // used instead of the plain one.
        if(findLevelOnHandlerEmpty) {
            return lbpmOrgParseService.parseSysOrgMatrixByLevel(configJSON);
        }
		return lbpmOrgParseService.parseSysOrgMatrix(configJSON);
    }

	/**
	 * Evaluates condition scripts exactly as getSysOrgElementsByOrgMatrix does, but returns the
	 * elements grouped by matrix relation.
	 */
	private Map<SysOrgMatrixRelation, List<SysOrgElement>> getSysOrgElementsByOrgMatrixAuth(
            IBaseModel mainModel, String config, boolean findLevelOnHandlerEmpty) {
        // The config is parsed as given, with no empty-string substitution.
        JSONObject configJSON = JSONObject.fromObject(config);
        JSONArray conditionals = configJSON.getJSONArray("conditionals");

        // 用规则引擎先获取出各个条件的值
        IRuleProvider ruleProvider = ruleService.getRuleProvider(new NoExecutionEnvironment(mainModel));
        ruleProvider.addRuleParser(LbpmFunction.class.getName()); // 加入审批流节点解析器
        RuleFact fact = new RuleFact(mainModel);
        for (int i = 0; i < conditionals.size(); i++) {
            JSONObject conditional = conditionals.getJSONObject(i);
            String conditionalValue = "";
            String valueScript = conditional.getString("value");
            fact.setScript(valueScript);
            Object valueObj = ruleProvider.executeRules(fact);
            if (valueObj != null) {
                conditionalValue = valueObj.toString();
                if (valueObj instanceof IBaseModel) {
                    IBaseModel valueModel = (IBaseModel) valueObj;
                    if("fdId".equals(conditional.getString("type"))) {
                        conditionalValue = valueModel.getFdId();
                    }else if("fdName".equals(conditional.getString("type"))) {
                        // 如果是实体对象， 根据数据字典的类型获取对应的值
                        SysDictModel dictModel = SysDataDict.getInstance()
                                .getModel(ModelUtil.getModelClassName(valueModel));
                        if (dictModel != null && dictModel.getDisplayProperty() != null && StringUtil.isNotNull(dictModel.getDisplayProperty())) {
                            try {
                                conditionalValue = (String) PropertyUtils.getSimpleProperty(valueModel, dictModel.getDisplayProperty());
                            } catch (Exception e) {
                                logger.error("根据数据字典的DisplayProperty获取model对应的字段时出错", e);
                            }
                        }
                    }
                }
            }
            conditional.put("value", conditionalValue);
            conditional.remove("text");
        }
        configJSON.remove("idText");
        configJSON.remove("resultsText");
        // The level flag goes into the JSON, so one parse method covers both cases.
        configJSON.put("findLevelOnHandlerEmpty", findLevelOnHandlerEmpty);
        // The returned map comes straight from the parse service.
        return lbpmOrgParseService.parseSysOrgMatrixByAuth(configJSON);
    }

    /**
     * 加入了入参
     * @param mainModel
     * @param config
     * @param findLevelOnHandlerEmpty
     * @param newParams
     * @return
     */
    private Map<SysOrgMatrixRelation, List<SysOrgElement>> getSysOrgElementsByOrgMatrixAuth(
                   IBaseModel mainModel, String config, boolean findLevelOnHandlerEmpty,
                   Map<String, Object> newParams) {
        // Same evaluation as the overload above, with the given parameters added to the fact
        // before each condition script runs.
        JSONObject configJSON = JSONObject.fromObject(config);
       JSONArray conditionals = configJSON.getJSONArray("conditionals");

       // 用规则引擎先获取出各个条件的值
       IRuleProvider ruleProvider = ruleService.getRuleProvider(new NoExecutionEnvironment(mainModel));
       ruleProvider.addRuleParser(LbpmFunction.class.getName()); // 加入审批流节点解析器
       RuleFact fact = new RuleFact(mainModel);
       for (int i = 0; i < conditionals.size(); i++) {
           JSONObject conditional = conditionals.getJSONObject(i);
           String conditionalValue = "";
           String valueScript = conditional.getString("value");
           fact.setScript(valueScript);
           // Because the fact is shared across iterations, this call runs again before every
           // condition evaluation.
           fact.addParameter(new ModelVarProviderExtend(newParams));
           Object valueObj = ruleProvider.executeRules(fact);
           if (valueObj != null) {
               conditionalValue = valueObj.toString();
               if (valueObj instanceof IBaseModel) {
                   IBaseModel valueModel = (IBaseModel) valueObj;
                   if("fdId".equals(conditional.getString("type"))) {
                       conditionalValue = valueModel.getFdId();
                   }else if("fdName".equals(conditional.getString("type"))) {
                       // 如果是实体对象， 根据数据字典的类型获取对应的值
                       SysDictModel dictModel = SysDataDict.getInstance()
                               .getModel(ModelUtil.getModelClassName(valueModel));
                       if (dictModel != null && dictModel.getDisplayProperty() != null && StringUtil.isNotNull(dictModel.getDisplayProperty())) {
                           try {
                               conditionalValue = (String) PropertyUtils.getSimpleProperty(valueModel, dictModel.getDisplayProperty());
                           } catch (Exception e) {
                               logger.error("根据数据字典的DisplayProperty获取model对应的字段时出错", e);
                           }
                       }
                   }
               }
           }
           conditional.put("value", conditionalValue);
           conditional.remove("text");
       }
       configJSON.remove("idText");
       configJSON.remove("resultsText");
       // As in the overload without parameters, the flag is carried inside the JSON for
       // parseSysOrgMatrixByAuth.
       configJSON.put("findLevelOnHandlerEmpty", findLevelOnHandlerEmpty);
       return lbpmOrgParseService.parseSysOrgMatrixByAuth(configJSON);
   }

    /**
     * Injection point for the org parse service; every resolution path except the formula and
     * rule-engine ones depends on it.
     */
    public void setLbpmOrgParseService(ILbpmOrgParseService orgParseService) {
        this.lbpmOrgParseService = orgParseService;
    }

    /**
     * Injection point for the rule provider manager used by the formula and matrix paths.
     */
    public void setRuleService(IRuleProviderManager ruleService) {
        this.ruleService = ruleService;
    }

}
