package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抢办行为实现类
 */
public class LbpmHandlerRobTodoBehaviour extends AbstractManualOperationBehaviour {
	private static final Logger logger = LoggerFactory
			.getLogger(LbpmHandlerRobTodoBehaviour.class);

	private static final String HAS_ROB_TODO_KEY = "hasRobTodo";

	private ProcessDefinitionService processDefinitionService;

	/**
	 * Performs no data checks, so any parameters pass this stage.
	 */
	@Override
    public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	@Override
    public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The list holds exactly one element, the current user, so the node instance identified by
		// its fact node id ends up with that user as its only handler.
		List<SysOrgElement> nodeHandlers = new ArrayList<>();
		nodeHandlers.add(UserUtil.getUser());
		processDefinitionService.replaceProcessInstanceNodeHandlers(
				context.getProcessInstance(),
				context.getNodeInstance().getFdFactNodeId(), nodeHandlers);
		// The event is fired only after the handler replacement has been made, and carries the
		// original parameters.
		context.fire(new LbpmHandlerRobTodoOperationEvent(parameters));
		return this.getExecuteResult(context, parameters);
	}

	@Override
    protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters){
  	   return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.process;"
  	   		+ "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.robTodo";
     }

 	@Override
    protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {

		// With language support enabled the JSON form is returned and the plain-name logic below
		// is skipped.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}

		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		}
		// Fallback resource key used when no operation name is configured.
		return "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.robTodo";
	}

	/**
	 * 意见中记录json，便于多语言的输出显示
	 * @param context
	 * @param parameters
	 * @return
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {
		// Builds {"type":"opr","value":<operation type>,"def":<operation name>}, which lets the
		// opinion be displayed in any language.
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = this.getOperationName(parameters);
		opr.accumulate("def", operationName);
		// The JSON is returned only when an operation name exists; otherwise it is discarded and
		// the bare resource key is returned, matching the non-language path.
		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		}
		return "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.robTodo";
	}

	public void setProcessDefinitionService(ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}
}
