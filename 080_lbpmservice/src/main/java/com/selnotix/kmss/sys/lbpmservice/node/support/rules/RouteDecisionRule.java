/*
 * Works out, for each automatic decision node of a running process, which outgoing lines would be
 * taken given the form values sent by the caller. calculateFutureNode loads the instance, gets or
 * builds its main document, and lets plugin-registered fillers copy the values into it. It then
 * sets up one rule provider and one RuleFact that are reused for every node. For each node,
 * outgoing lines are sorted by priority and their conditions are evaluated either by the process's
 * rule provider or by the rule engine. Evaluation stops at the first match unless the node is a
 * split node, and the targets of each node are joined with semicolons.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support.rules;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONValidator;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.autobranchnode.ModelVarProviderExtend;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineCaller;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineRuleProvider;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class RouteDecisionRule {
	
	private static final Logger logger = LoggerFactory.getLogger(RouteDecisionRule.class);
	
	/**
	 * Extension point whose "decision" extensions supply the ModelDataFiller instances applied in
	 * fillupDataToModel.
	 */
	private static final String MODEL_FILLER = "com.selnotix.kmss.sys.lbpmservice.node.support.rules.routeDecision";

	private ProcessExecuteService processExecuteService;

	private ProcessServiceManager processServiceManager;

	//返回的数据：自动决策节点 与其对应的下一节点
	
//	List<Map<String, String>>
//	[
//	  {
//		  "nodeId":"自动决策节点0",
//		  "targetNodeId":"后续节点0;后续节点1;...;后续节点n"
//	  },
//	  {
//		  "nodeId":"自动决策节点1",
//		  "targetNodeId":"后续节点0;后续节点1;...;后续节点n"
//	  },
//	  ...,
//	  {
//		  "nodeId":"自动决策节点n",
//		  "targetNodeId":"后续节点0;后续节点1;...;后续节点n"
//	  }
//	]
	public List<Map<String, String>> calculateFutureNode(String processId, String[] decisionNodeIds, String modelName, String extendFilePath,Map<String, Object> params) {
		// 流程实例ID
		ProcessInstanceInfo processInfo = this.processExecuteService.load(processId);

		//主文档
		IBaseModel mainModel = this.getMainModel(processInfo.getProcessInstance(),modelName,extendFilePath);

		//数据填充
		mainModel = this.fillupDataToModel(mainModel, params);

		//通过流程类型设置规则执行环境类型
		IRuleProvider ruleProvider = this.processServiceManager.getRuleService().getRuleProvider(
						new NoExecutionEnvironment(mainModel));
		// LbpmFunction is added as a parser on this provider before any condition runs through it.
		ruleProvider.addRuleParser(LbpmFunction.class.getName());

		//通过流程实例和文档实例构建脚本上下文
		RuleFact fact = new RuleFact(mainModel);
		// The same fact is shared by every node in the loop below; calculateFutureNodeOnNode
		// overwrites its script for each condition, while these parameters (the request values and
		// the document) stay fixed.
		fact.addParameter(new ModelVarProviderExtend(params));
		fact.addParameter(mainModel);
		fact.setModelName(modelName);
		// Conditions are evaluated as Boolean, and the results are cast straight to Boolean
		// further down.
		fact.setReturnType("Boolean");
		List<Map<String, String>> nodes = new ArrayList<Map<String,String>>();//节点列表
		ProcessDefinitionInfo processDefinitionInfo = processInfo.getProcessDefinitionInfo();
		
		//优先用此值判断
		String nodeFilter = (String) params.get("nodeFilter");
		// Each node is computed on its own: an exception for one node, such as an unknown ID, is
		// logged at info level and that node is left out. Nodes with no matching line are also
		// left out, so the result can have fewer entries than the requested IDs.
		for(String nodeId:decisionNodeIds) {
			try {
				
				List<String> targets = this.calculateFutureNodeOnNode(processDefinitionInfo.getNodeInfo(nodeId).getDefinition(), ruleProvider, fact,nodeFilter);
				if(!CollectionUtils.isEmpty(targets)){
					Map<String,String> route = new HashMap<String, String>(2);
					route.put("nodeId", nodeId);
					// For example, targets [N3, N5] are stored as "N3;N5".
					route.put("targetNodeId", this.listToString(targets));
					nodes.add(route);
				}
			} catch (Exception ex) {
				logger.info("计算节点"+ nodeId + "的路由时出现异常", ex);
			}
		}

		return nodes;
	}

	/**
	 * Applies every registered filler in turn, and each filler receives the model returned by the
	 * previous one, so a filler may return a different model object. With no extensions, the model
	 * comes back unchanged.
	 */
	private IBaseModel fillupDataToModel(IBaseModel mainModel,Map<String, Object> params){
		IExtension[] extensions = Plugin.getExtensions(
				MODEL_FILLER, "*", "decision");
		for(IExtension extension:extensions){
			ModelDataFiller filler = (ModelDataFiller) Plugin.getParamValue(extension, "modelFiller");
			mainModel = filler.fillupDataToModel(mainModel, params);
		}
		return mainModel;
	}

	/**
	 * Returns the end node IDs of the lines this node would follow. For a split node, these are
	 * all lines whose condition holds or that have no condition; for any other node, it is only
	 * the first such line in priority order.
	 */
	private List<String> calculateFutureNodeOnNode(NodeDefinition nodeDefinition, IRuleProvider ruleProvider,
			RuleFact fact, String nodeFilter) {
		List<String> targets = new ArrayList<String>();

        //判断是否有多目标转出（并发转出)
        boolean isMultiTarget = (nodeDefinition instanceof SplitNode  );

		List<LineTransition> lineTransitions = nodeDefinition.getOutgoingTransitions();
		
		//按优先级从小到大排序
		Collections.sort(lineTransitions, new Comparator<LineTransition>(){
			@Override
			public int compare(LineTransition o1, LineTransition o2) {
				// Ascending order, so lower priority values are evaluated first; for example,
				// priorities 3, 1, 2 are tried as 1, 2, 3.
				return o1.getPriority() - o2.getPriority();
			}});
		
		for (LineTransition lineTransition : lineTransitions) {
			// A line without a condition is always taken. On a non-split node it ends the search,
			// so lines sorted after it are never evaluated.
			if (lineTransition.getCondition() == null) {
				targets.add(lineTransition.getEndNodeId());
				if (isMultiTarget) {  //多目标的时候继续计算路由，否则跳出
					continue;
				} else {
					break;
				}
			}

			//计算路由
			Boolean value = null;
			//当nodeFilter为true或者不为true,但路由条件为公式(即不是规则)时，用流程的规则提供者计算路由
			if(nodeFilter!=null && ("true".equals(nodeFilter) || !this.isRule(lineTransition.getCondition()))) {
				// This path is reached when nodeFilter is "true", or when nodeFilter is set and
				// the condition is not rule JSON. For example, nodeFilter "false" with a plain
				// formula still comes here, while a null nodeFilter always sends the condition to
				// the rule engine.
				fact.setScript(lineTransition.getCondition());
				value = (Boolean)ruleProvider //
						.executeRules(fact);
			}else {
				//否则用规则引擎计算路由
				value = executeRule(fact,lineTransition.getCondition());
				if(value==null) {//避免出现空值逻辑异常
					value = new Boolean(false);
				}
			}
			
			// Only a true result takes the line; otherwise the next line by priority is tried.
			if (value != null && value) {
				targets.add(lineTransition.getEndNodeId());
				if (isMultiTarget) {
					continue;   //多目标的时候继续计算路由
				} else {
					break; //多选一为符合条件时跳出循环
				}
			}

		}

		return targets;
	}
	
	/**
	 * 判断是否是规则
	 * @param formula
	 * @return
	 */
	private Boolean isRule(String formula) {
		// A condition counts as a rule only when it is valid JSON whose object has "type" equal to
		// "rule"; blank text or text that fails validation returns false.
		JSONValidator validator = null;
		try {
			if(StringUtil.isNull(formula)){
				return false;
			}
			validator = JSONValidator.from(formula);
			if(validator.validate() ) {
				JSONObject formulaJson = JSONObject.fromObject(formula);
				if(formulaJson.containsKey("type") && "rule".equals(formulaJson.getString("type"))) {
					return true;
				}
			}
		}catch(JSONException e) {
			if(logger.isInfoEnabled()) {
				logger.info("校验失败，不是规则内容");
			}
		}finally {
			// Closes the validator whenever one was created, and a failure to close is only
			// logged.
			if(validator!=null) {
				try {
					validator.close();
				}catch(IOException e) {
					logger.warn("validator关闭异常", e);
				}
			}
		}
		return false;
	}
	
	/**
	 * 计算路由
	 * 
	 * @param fact
	 * @param formula
	 * @return true/false
	 */
	private Boolean executeRule(RuleFact fact,String formula) {
		// Builds a fresh rule-engine provider and context from the fact's main model and
		// parameters, so the script set on the shared fact is not altered here.
		Boolean result = null;
		RuleContext ruleContext = new RuleContext(fact.getMainModel());
			
		ruleContext.setScript(formula);
		ruleContext.setReturnType("Boolean");
		
		//设置脚本上下文
		Collection<Object> paramters = fact.getParameters();
		for (Object object : paramters) {
			ruleContext.addParameter(object);
		}
		
		//设置脚本环境的提供者
		RuleEngineRuleProvider ruleEngineRuleProvider = RuleEngineCaller.getInstance().createRuleProvider(fact.getMainModel());
		// The same LbpmFunction parser is registered here as on the process provider.
		ruleEngineRuleProvider.addRuleParser(LbpmFunction.class.getName());
		//执行规则
		result = (Boolean) ruleEngineRuleProvider.executeRules(ruleContext);
		return result;
	}

	/**
	 * Prefers the stored document. Only when none is found does it create an empty instance of
	 * modelName, or of the instance's own model class if modelName is null.
	 */
	private IBaseModel getMainModel(ProcessInstance process, String modelName, String extendFilePath) {
		IBaseModel mainModel = this.processServiceManager.getMainModelPerstenceService().findByPrimaryKey(
							process.getFdModelId(), process.getFdModelName(),true);
		if(mainModel==null){
			if(modelName==null){
				modelName = process.getFdModelName();
			}
			try {
				Class<?> modelClass = ClassUtils.forName(modelName);
				// A class that is not an IBaseModel, or that cannot be loaded or instantiated,
				// surfaces as a RuntimeException that wraps the cause.
				if (!IBaseModel.class.isAssignableFrom(modelClass)) {
					throw new IllegalArgumentException("主model类型不正确: " + modelName);
				}
				mainModel = (IBaseModel) modelClass.newInstance();
			} catch (Exception ex) {
				throw new RuntimeException("生成主model类出错: " + modelName, ex);
			} 
			// A newly created extendable model takes the caller's extendFilePath. Creator and
			// create time are set to the current user and the current time only if they are still
			// null.
			if(mainModel instanceof IExtendDataModel){
				IExtendDataModel model = (IExtendDataModel) mainModel;
				model.setExtendFilePath(extendFilePath);
			}
			if(mainModel instanceof IBaseCreateInfoModel){
				IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
				if(model.getDocCreator()==null){
					model.setDocCreator(UserUtil.getUser());
				}
				if(model.getDocCreateTime()==null){
					model.setDocCreateTime(new Date());
				}
			}
		}
		return mainModel;
	}
	
	/**
	 * Prefixes each value with ";" and then drops the first character, so [A, B] builds ";A;B" and
	 * returns "A;B". It is only called with non-empty lists, since an empty list would make
	 * substring(1) throw.
	 */
	private String listToString(List<String> values) {
		StringBuffer buff = new StringBuffer();
		for(String value:values) {
			buff.append(";").append(value);
		}
		return buff.toString().substring(1);
	}

	/**
	 * Both services are injected through these setters and must be set before calculateFutureNode
	 * is called.
	 */
	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

}
