/*
 * Resolves the handlers of a handler-type node in a simulation, records their names in the node
 * test log, then returns the next node. Handlers come either from organization ids parsed by the
 * engine's org attribute service or from a handler formula run through the rule service with the
 * simulation's input parameters. An empty result only produces a message or a warning and does not
 * fail the test, whereas an exception does. Nodes that are not AbstractHandlerNode yield null.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.check;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpmservice.node.autobranchnode.ModelVarProviderExtend;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeCheckService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.LbpmSimulationContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程仿真节点处理人检查类
 *
 */
public class CheckNodeHandler extends AbstractSimulationNodeCheck implements ILbpmSimulationNodeCheckService {



	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	private final String HANDLERSELECTTYPE_ORG  = "org";

	private final String HANDLERSELECTTYPE_FORMULA  = "formula";

	@Override
	public NodeDefinition check(NodeDefinition nodeDefinition, LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog,
			LbpmSimulationContext lbpmSimulationContext) {
		NodeDefinition result = null;
		try {
			// The process service manager is fetched from the Spring context on each call and
			// supplies both the org parsing and rule services.
			ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
			IBaseModel mainModel = initIBaseModel(lbpmSimulationContext.getLbpmSimulationExample().getFdModelName(),lbpmSimulationContext.getExtendFilePath());
			List<SysOrgElement> list = null;
			if (nodeDefinition instanceof AbstractHandlerNode) {
				AbstractHandlerNode handlerNode = (AbstractHandlerNode) nodeDefinition;

				// A select type other than org or formula leaves list null, which is then treated
				// like an empty handler result.
				if (handlerNode.getHandlerSelectType().equals(HANDLERSELECTTYPE_ORG)) {
					// 传入args:HandlerSelectType,handlerIds
					OrgAttributeInfo attributeInfo = new OrgAttributeInfo(handlerNode.getHandlerSelectType(),
							handlerNode.getHandlerIds(), mainModel, lbpmSimulationContext.getIdentity());
					attributeInfo.setNodeId(handlerNode.getId());
					list = processServiceManager.getOrgAttributeParseService()
							.parseOrgAttributeInfo(attributeInfo);
				} else if (handlerNode.getHandlerSelectType().equals(HANDLERSELECTTYPE_FORMULA)) { // 处理人公式
					Map<String, Object> newParams = analyticParameter(lbpmSimulationContext.getLbpmSimulationExample());  // 解析入参； Json转为Map形式
					IRuleProvider ruleProvider = processServiceManager.getRuleService()
							.getRuleProvider(new NoExecutionEnvironment(mainModel));
					ruleProvider.addRuleParser(LbpmFunction.class.getName());
					// 执行公式，取得处理人
					RuleFact fact = new RuleFact(mainModel);
					// 设置公式接口参数
					fact.setReturnType(SysOrgElement.class.getName() + "[]");
					// The formula receives two parameters: simulation input values wrapped in
					// ModelVarProviderExtend, and the main model built from the simulation's model
					// name and extend file path.
					fact.addParameter(new ModelVarProviderExtend(newParams));
					fact.addParameter(mainModel);
					fact.setModelName(lbpmSimulationContext.getLbpmSimulationExample().getFdModelName());
					// 设置公式表达式
					fact.setScript(handlerNode.getHandlerIds());
					list = (List<SysOrgElement>) ruleProvider.executeRules(fact);
				}
				if (list != null && list.size() > 0) {
					// Names are joined with commas, e.g. elements named A and B give "A,B"; the
					// same string fills both handler name fields.
					StringBuffer handlers = new StringBuffer();
					for (SysOrgElement sysOrgElement : list) {
						if (!handlers.toString().isEmpty()) {
							handlers.append(",");
						}
						handlers.append(sysOrgElement.getFdName());
					}
					lbpmSimulationNodeTestLog.setFdHandlerName(handlers.toString());
					lbpmSimulationNodeTestLog.setFdHandlerNames(handlers.toString());
				} else {
					// Nodes set to skip when handlers are empty get only an informational message.
					if(((AbstractHandlerNode) nodeDefinition).isIgnoreOnHandlerEmpty()){
						lbpmSimulationNodeTestLog.setFdLogMessage("\u5904\u7406\u4eba\u4e3a\u7a7a\u65f6\u81ea\u52a8\u8df3\u8fc7");
					}else{
						// Only the warn flag is set here; approval status stays as it was, so the
						// chain keeps running.
						lbpmSimulationNodeTestLog.setFdIsWarn(1); // 警告提示,但可以运行流程
						lbpmSimulationNodeTestLog.setFdLogMessage("\u8282\u70b9\u5904\u7406\u4eba\u89e3\u6790\u4e3a\u7a7a");
					}
				}
				// 获取下个节点
				result = getNextNode(nodeDefinition, 0);
			}
		} catch (Exception e) {
			// Any failure before the next node is fetched leaves result null, so an exception
			// anywhere in handler resolution stops the chain at this node.
			lbpmSimulationNodeTestLog.setFdApprovalStatus(false);// 测试不通过
			lbpmSimulationNodeTestLog.setFdLogMessage("\u8fdb\u884c\u8282\u70b9\u5904\u7406\u4eba\u68c0\u67e5\u65f6\u51fa\u73b0\u5f02\u5e38");
			logger.warn("节点处理人检查出现异常", e);
		}
		return result;
	}


}
