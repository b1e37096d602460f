/*
 * Blocks pass-type operations while required handler nodes still lack handlers. checkData resolves
 * the operation type and, for a pass type, runs checkMustModifyHandlerNode on the current manual
 * node. That method gathers the listed must-modify nodes that have no handlers and drops those
 * given handlers by an additions_modifyNodeAttribute addition in the same request. It throws
 * OperationCheckFailureExcepiton for any that remain and lie on the path the injected
 * ThroughNodeCalculator predicts. checkOperate and checkUser accept everything and execute does
 * nothing.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.system;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.AdditionOperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractAdditionOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.ThroughNodeCalculator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 验证流程完整性<br>
 * 必须修改处理人的节点没有设置处理人时校验不通过<br>
 */
public class ValidateProcessAdditionOperationBehaviour
		extends AbstractAdditionOperationBehaviour {

	private static final Logger logger = LoggerFactory
			.getLogger(ValidateProcessAdditionOperationBehaviour.class);

	/**
	 * Injected through setThroughNodeCalculator; calculateThroughNodeIds dereferences it, so it
	 * must be set before a check reaches the path calculation.
	 */
	private ThroughNodeCalculator throughNodeCalculator;

	public void checkData(OperationCheckerParameters checkParam,
			AdditionOperationParameters operParam)
			throws OperationCheckFailureExcepiton {

		OperationParameters operationParameters = (OperationParameters) operParam
				.getParameter();
		String operationType = operationParameters.getOperationType();

		OperationType type = OperationTypeManager.getInstance()
				.getType(operationType, checkParam.getProcess().getFdModelName());

		// Operation types that are not pass types skip validation entirely.
		if (type.isPassType()) {
			NodeDefinition currentNode = checkParam.getNodeDefinition();
			// 验证必须修改处理人的节点
			checkMustModifyHandlerNode(currentNode, operationParameters,
					checkParam);
		}
	}

	private void checkMustModifyHandlerNode(NodeDefinition currentNode,
			OperationParameters operationParameters,
			OperationCheckerParameters checkParam) {
		// Only AbstractManualNode nodes carry a must-modify list; other nodes, and an empty list,
		// pass.
		if (!(currentNode instanceof AbstractManualNode)) {
			return;
		}
		AbstractManualNode abstractManualNode = (AbstractManualNode) currentNode;
		if (StringUtil.isNull(abstractManualNode.getMustModifyHandlerNodeIds())) {
			return;
		}
		// 读取当前节点的lastApprovalHandler参数
		String lastApprovalHandler = checkParam.getProcessParameters()
				.getInstanceParamValue(
						checkParam.getTask().getFdNode(),
						"lastApprovalHandler");
		// The check runs when lastApprovalHandler is unset or "true"; any other value, such as
		// "false", lets the operation through.
		if (StringUtil.isNull(lastApprovalHandler)
				|| "true".equals(lastApprovalHandler)) {
			// 获取到必须修改处理人节点，判断是否已经设置了处理人
			List<String> checkMustModifyHandlerNodeIds = new ArrayList<String>();
			ProcessDefinition processDefinition = abstractManualNode
					.getProcessDefinition();
			// Node ids are separated by semicolons, e.g. "N3;N5"; ids that are not found or are
			// not manual nodes are skipped.
			String[] mustModifyHandlerNodeIdArray = abstractManualNode
					.getMustModifyHandlerNodeIds()
					.split(";");
			for (String mustModifyHandlerNodeId : mustModifyHandlerNodeIdArray) {
				NodeDefinition nodeDefinition = processDefinition
						.findActivity(mustModifyHandlerNodeId);
				if (nodeDefinition == null
						|| !(nodeDefinition instanceof ManualNodeDefinition)) {
					continue;
				}
				ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
				// Only nodes whose definition has no handler ids remain candidates; a node that
				// already has handlers defined passes.
				if (StringUtil.isNull(manualNodeDefinition.getHandlerIds())) {
					checkMustModifyHandlerNodeIds
							.add(manualNodeDefinition.getId());
				}
			}

			if (checkMustModifyHandlerNodeIds.isEmpty()) {
				return;
			}

			// 获取到提交或者暂存中对处理人节点的维护
			String params = null;
			// The first additions_modifyNodeAttribute addition is used, and any later ones are
			// ignored.
			for (AdditionOperationParameters additionOperationParameters : operationParameters
					.getAdditionOperations()) {
				if ("additions_modifyNodeAttribute"
						.equals(additionOperationParameters.getOperationType())) {
					params = (String) additionOperationParameters
							.getParameter();
					break;
				}
			}

			if (params != null) {
				// Nodes given handlers in this same submission are removed; e.g. candidates [N3,
				// N5] minus modified [N3] leaves [N5].
				checkMustModifyHandlerNodeIds
						.removeAll(getModifyNodeIds(params));
				if (checkMustModifyHandlerNodeIds.isEmpty()) {
					return;
				}
			}

			// 这些节点是否在拟定流程路径中，如果在的话看看是否被维护了处理人
			Collection<String> ids = calculateThroughNodeIds(currentNode,
					operationParameters, checkParam);

			// A remaining candidate fails only if it lies on the calculated path, so handler-less
			// nodes off the predicted route are tolerated.
			List<String> resultsIds = new ArrayList<String>();
			for (String checkMustModifyHandlerNodeId : checkMustModifyHandlerNodeIds) {
				if (ids.contains(checkMustModifyHandlerNodeId)) {
					resultsIds.add(checkMustModifyHandlerNodeId);
				}
			}
			if (!resultsIds.isEmpty()) {
				throw new OperationCheckFailureExcepiton(getNodeNames(resultsIds,
						processDefinition) + "为必须修改处理人节点");
			}
		}
	}

	private List<String> getModifyNodeIds(String params) {
		List<String> modifyNodeIds = new ArrayList<String>();
		// 非JSON格式时按XML解析
		if (!StringUtil.isNotNull(params) || !params.trim().startsWith("{")) {
			// Empty text, or text not starting with "{", is parsed as XML; each child of the nodes
			// element with a non-empty handlerIds attribute counts as modified.
			Document document = XMLUtils.parse(params);
			Node nodes = XMLUtils.findDirectNamedChild(document
					.getFirstChild(), "nodes");
			for (Node node : XMLUtils.childrenIterable(nodes)) {
				String id = XMLUtils.getAttrValue(node, "id");
				String hanlderId = XMLUtils.getAttrValue(node, "handlerIds");
				if (StringUtil.isNotNull(hanlderId)) {
					modifyNodeIds.add(id);
				}
			}
			return modifyNodeIds;
		}
		// In JSON form, every top-level key counts as a modified node id whatever its value; e.g.
		// {"N3":{},"N5":{}} gives [N3, N5].
		JSONObject obj = JSONObject.fromObject(params);
		Iterator<?> iterator = obj.keySet().iterator();

		while (iterator.hasNext()) {
			String activityId = (String) iterator.next();
			// An "xml" key switches to parsing its value as XML and returns that result,
			// discarding any ids collected from keys seen earlier.
			if ("xml".equals(activityId)) {
				String xml = (String) obj.get("xml");
				return getModifyNodeIds(xml);
			}
			modifyNodeIds.add(activityId);
		}
		return modifyNodeIds;
	}

	private String getNodeNames(List<String> ids,
			ProcessDefinition processDefinition) {
		// Joins the found nodes as id.name separated by spaces, e.g. "N3.Review N5.Sign"; ids
		// without a definition are skipped.
		StringBuffer sb = new StringBuffer();
		for (String id : ids) {
			NodeDefinition nodeDefinition = processDefinition
					.findActivity(id);
			if (nodeDefinition != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(nodeDefinition.getId() + "."
						+ nodeDefinition.getName());
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private Collection<String> calculateThroughNodeIds(NodeDefinition currentNode,
			OperationParameters operationParameters,
			OperationCheckerParameters checkParam) {
		// Collects branch decisions keyed by branch node id, with the chosen next node as the
		// value, and passes them to the calculator with the process id.
		Map<String, String> decidedMaps = new HashMap<String, String>();
		if (StringUtil.isNotNull(operationParameters.getParameter())) {
			JSONObject params = null;
			try {
				params = JSONObject.fromObject(operationParameters.getParameter());
			} catch (JSONException e) {
				// A parameter that is not a JSON object is logged at debug level and treated as
				// carrying no decisions.
				params = null;
				logger.debug("", e);
			}
			if (params != null && params.containsKey("futureNodeId")) {
				String futureNodeId = params.getString("futureNodeId");
				// futureNodeId is recorded against the first outgoing destination that is a manual
				// branch; later outgoing lines are not examined.
				List<LineTransition> lines = currentNode.getOutgoingTransitions();
				if (lines != null) {
					for (LineTransition line : lines) {
						NodeDefinition desc = line.getDestination();
						if (desc != null && isManualBranch(desc, checkParam.getProcess().getFdModelName())) {
							decidedMaps.put(desc.getId(), futureNodeId);
							break;
						}
					}
				}
			}
			if (params != null && params.containsKey("draftDecidedFactIds")) {
				String draftDecidedFactIds = params.getString("draftDecidedFactIds");
				if (StringUtil.isNotNull(draftDecidedFactIds)) {
					// Each entry is an object with NodeName and NextRoute; when a node name
					// repeats, the later entry wins, and it also overrides a futureNodeId decision
					// for the same node.
					JSONArray paramArray = JSONArray.fromObject(draftDecidedFactIds);
					if (paramArray != null) {
						for (int i = 0, length = paramArray.size(); i < length; i++) {
							JSONObject json = (JSONObject) paramArray.get(i);
							decidedMaps.put(json.getString("NodeName"), json.getString("NextRoute"));
						}
					}
				}
			}
		}
		// Even without any parameter, the calculator is called with an empty decision map.
		return throughNodeCalculator.calculate(checkParam.getProcess().getFdId(), null, decidedMaps);
	}

	private boolean isManualBranch(NodeDefinition nodeDefinition,
			String modelName) {
		NodeType nodeType = NodeTypeManager.getInstance()
				.getType(nodeDefinition.getType(), modelName);
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();

		// A manual branch must be a branch handler node that is not automatic, concurrent or a
		// subprocess; if any one of these flags fails, the method returns false.
		if (!nodeDesc.isBranch() || !nodeDesc.isHandler()
				|| nodeDesc.isAutomaticRun() || nodeDesc.isConcurrent()
				|| nodeDesc.isSubProcess()) {
			return false;
		}

		return true;
	}

	/**
	 * Operation and user checks accept every caller; the rule lives entirely in checkData.
	 */
	public boolean checkOperate(OperationCheckerParameters checkParam) {
		return true;
	}

	public boolean checkUser(OperationCheckerParameters checkParam) {
		return true;
	}

	public void execute(TaskExecutionContext context,
			AdditionOperationParameters parameters) throws Exception {
	}

	public void setThroughNodeCalculator(
			ThroughNodeCalculator throughNodeCalculator) {
		this.throughNodeCalculator = throughNodeCalculator;
	}
}
