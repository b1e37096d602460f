/*
 * Keeps the singleton registry of approval operation types, with the lookups and execution steps
 * built on it. The plugin loader adds types, and bindRelation must then run to fill the node and
 * task lookup maps that getOperationsByNode and getHandlerOperationsByTask read. An operation is
 * first checked through validate or prepareExecute, then run through execute. Attached additional
 * operations are checked and run first. The main behaviour must pass user, availability and data
 * checks, temp parameters are stored, and an event matching the handler type is fired.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProxyNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.IllegalCallException;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationAccessDeniedException;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.AdminOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.BranchAdminOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.DrafterOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.HandlerOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.HistoryhandlerOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.OperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.SystemOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.support.pvm.ExecutionLocker;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.springframework.util.Assert;

/**
 * 操作类型管理<br>
 * 操作为处理人的操作，如撤销待办，转发待办，驳回，即非流程状态类的操作
 * 
 */
public class OperationTypeManager extends AbstractTypeManager<OperationType> implements
		OperationHandlerType {

	//单例模式
	private final static OperationTypeManager instance = new OperationTypeManager();

	public static OperationTypeManager getInstance() {
		return instance;
	}

	private OperationTypeManager() {
	}

	/**
	 * Filled only by bindRelation, with one inner map for each of admin, drafter, handler,
	 * historyhandler and branchadmin.
	 */
	private final Map<String, Map<String, List<OperationType>>> node2OperaMap = new HashMap<String, Map<String, List<OperationType>>>(); //<handlerType, Map<nodeType#modelName, OperationType>>
	/**
	 * Holds only operations whose handler type is handler.
	 */
	private final Map<String, List<OperationType>> task2OperaMap = new HashMap<String, List<OperationType>>(); // <taskTypeName#modelName, list>

	@Override
	protected String getTypeName() {
		return "操作类型";
	}
	
	@Override
	public void addType(OperationType type) {
		super.addType(type);
		// Gives the behaviour a back-reference to its type; the behaviour must be set before
		// adding, as it is dereferenced here.
		type.getBehaviour().setOperationType(type);
	}

	/**
	 * 配置好类型后，调用此方法
	 */
	public void bindRelation() {
		// Node maps are rebuilt on each call. task2OperaMap is reset.
		task2OperaMap.clear();
		// Fresh inner maps replace the old ones, so repeated calls do not accumulate duplicates.
		node2OperaMap.put("admin", new HashMap<String, List<OperationType>>());
		node2OperaMap.put("drafter", new HashMap<String, List<OperationType>>());
		node2OperaMap.put("handler", new HashMap<String, List<OperationType>>());
		node2OperaMap.put("historyhandler", new HashMap<String, List<OperationType>>());
		node2OperaMap.put("branchadmin", new HashMap<String, List<OperationType>>());
		// Iterated in ascending order, so each bound list keeps that order.
		Collection<OperationType> operList = getTypeList();
		Collection<NodeType> nodeList = NodeTypeManager.getInstance().getTypeList();
		Collection<TaskType> taskList = TaskTypeManager.getInstance().getTypeList();
		for(OperationType oper : operList){
			String handlerType = oper.getHandlerType();
			// Only executable behaviours are bound; addition behaviours and system operations
			// remain reachable through getType alone.
			if(!(oper.getBehaviour() instanceof IOperationBehaviour) || "system".equals(handlerType))
				continue;
			// 将操作与节点绑定，处理人操作且不显示的不绑定节点
			if(!"handler".equals(handlerType) || oper.getDisplay()){
				for(NodeType node : nodeList){
					// Proxy definitions are skipped because getOperationsByNode resolves a proxy
					// to its real type, which has its own entry.
					if(ProxyNodeDefinition.class.isAssignableFrom(node.getDefClass()))
						continue;
					if(node.getNodeDescType() == null)
						continue;
					if(oper.getBinder().bindNode(node)){
						putTypeToMap(oper, node.getType(), oper.getModelName(), node2OperaMap.get(handlerType));
					}
				}
			}
			// 将操作与任务绑定
			if("handler".equals(handlerType)){ //只有HANDLER类型的操作才会执行
				// Handler operations bind to tasks whether or not they are displayed.
				for(TaskType task : taskList){
					if(oper.getBinder().bindTask(task)){
						putTypeToMap(oper, task.getType(), oper.getModelName(), task2OperaMap);
					}
						
				}
			}
		}
	}

	/**
	 * 按 order 排序后的操作类型列表
	 * @return
	 */
	public Collection<OperationType> getTypeList() {
		List<OperationType> list = new ArrayList<OperationType>(super.getTypeList());
		Collections.sort(list, new Comparator<OperationType>(){
			@Override
			public int compare(OperationType o1, OperationType o2) {
				// Example: orders 30, 10, 20 come out as 10, 20, 30; equal orders keep their base
				// order because Collections.sort is stable.
				return o1.getOrder()-o2.getOrder();
			}
			
		});
		return list;
	}

	/**
	 * 按 typeName#modelName 为键值分组存放操作类型
	 */
	private void putTypeToMap(OperationType type, String typeName,
			String modelName, Map<String, List<OperationType>> map) {
		// Example: type "review" and model "com.x.Doc" give the key "review#com.x.Doc".
		String key = new StringBuilder(String.valueOf(typeName)).append("#").append(
				modelName).toString();
		List<OperationType> list = map.get(key);
		if (list == null) {
			list = new ArrayList<OperationType>();
			map.put(key, list);
		}
		list.add(type);
	}

	/**
	 * 获取某一个任务可为触发的操作列表，如：节点处理时，可转发可撤销待办
	 * 
	 * @param taskType
	 * @return
	 */
	public List<OperationType> getHandlerOperationsByTask(
			String taskType, String modelName) {
		return getTypeList(taskType, modelName, task2OperaMap);
	}

	/**
	 * 获取某节点对于处理类型的操作列表
	 * 
	 * @param node
	 * @param modelName
	 * @param handlerType
	 * @return
	 */
	public List<OperationType> getOperationsByNode(NodeDefinition node, String modelName, String handlerType) {
		String realType;
		// Proxies are looked up by the type they stand for, since bindRelation never binds proxy
		// definitions.
		if(node instanceof ProxyNodeDefinition) {
			realType = ((ProxyNodeDefinition)node).getRealType();
		} else {
			realType = node.getType();
		}
		return getOperationsByNode(realType, modelName, handlerType);
	}

	/**
	 * 获取某节点对于处理类型的操作列表
	 * 
	 * @param nodeType
	 * @param modelName
	 * @param handlerType
	 * @return
	 */
	public List<OperationType> getOperationsByNode(String nodeType, String modelName, String handlerType) {
		// handlerType must name a map that bindRelation created, such as handler or admin.
		return getTypeList(nodeType, modelName, node2OperaMap.get(handlerType));
	}

	private List<OperationType> getTypeList(String type, String modelName, Map<String, List<OperationType>> map) {
		Assert.notNull(type, "type参数不能为空");
		List<OperationType> result = new ArrayList<OperationType>();
		String allScope = new StringBuilder(type).append("#").append("*")
				.toString();
		// A null or empty model name matches only keys that are a prefix of type#*, in effect the
		// wildcard entries.
		String commonScope = StringUtil.isNull(modelName) ? allScope
				: new StringBuilder(type).append("#").append(modelName)
						.toString();
		for (Map.Entry<String, List<OperationType>> entry : map.entrySet()) {
			String key = entry.getKey();
			// Example: for type "review" and model "com.x.Doc", "review#com.x" matches as a prefix
			// and "review#*" as the wildcard, but "review#com.y" does not. Results follow HashMap
			// iteration, not order.
			if (commonScope.startsWith(key) || allScope.equals(key))
				result.addAll(entry.getValue());
		}
		return result;
	}

	/**
	 * 执行之前，准备一些变量，并返回准备执行的结果值
	 * 
	 * @param context
	 * @param operParam
	 * @return
	 */
	public ExecuteResult prepareExecute(TaskExecutionContext context,
			OperationParameters operParam) throws Exception {
		OperationCheckerParameters checkParam = new OperationCheckerParameters(context);
		// Additional operations are checked and executed before the main operation is checked at
		// all.
		additionExecute(context, operParam, checkParam);
		// When starting is refused, the lock keyed activityType#taskId (e.g. "review#t1") is
		// released and an empty result returned, without checking or preparing the main operation.
		if("false".equals(operParam.getCanStartProcess())){
			String key = operParam.getFdActivityType() + "#" + operParam.getFdTaskId();
			ExecutionLocker.getInstance().unLock(context.getExecution(), key, context.getAccessManager());
			return ExecuteResult.EMPTYRESULT;
		}
		return prepareExecute(context, operParam, checkParam);
	}

	/**
	 * 附加操作的执行
	 * @param context
	 * @param operParam
	 * @param checkParam
	 * @throws Exception
	 */
	private void additionExecute(TaskExecutionContext context,
			OperationParameters operParam,
			OperationCheckerParameters checkParam) throws Exception{
		List<AdditionOperationParameters> additionParams = operParam.getAdditionOperations();
		IAdditionOperationBehaviour behaviour;
		for(AdditionOperationParameters additionParam : additionParams){
			behaviour = additionCheck(additionParam, checkParam);
			behaviour.execute(context, additionParam);
		}
		// Clearing makes additional operations one-shot; reusing these parameters will not run
		// them again.
		additionParams.clear();
	}

	/**
	 * 附加操作的检查，适用于所有类型的操作参数检查<br>
	 * 一个操作可以触发多个附加操作
	 * @param operParam
	 * @param checkParam
	 */
	private IAdditionOperationBehaviour additionCheck(
			AdditionOperationParameters operParam,
			OperationCheckerParameters checkParam){
		String type = operParam.getOperationType();
		OperationType operationType = getType(type, checkParam.getProcess()
				.getFdModelName());
		IOperationChecker checker = operationType.getBehaviour();
		if (!(checker instanceof IAdditionOperationBehaviour))
			throw new IllegalCallException(type + "不是一个可执行的附加操作");
		IAdditionOperationBehaviour behaviour = (IAdditionOperationBehaviour) checker;
		// checkOperate runs only if checkUser passes, and checkData only if both pass; otherwise
		// access is denied.
		if (behaviour.checkUser(checkParam) && behaviour.checkOperate(checkParam)) {
			behaviour.checkData(checkParam, operParam);
		} else {
			throw new OperationAccessDeniedException(type);
		}
		return behaviour;
	}

	private ExecuteResult prepareExecute(TaskExecutionContext context,
			OperationParameters operParam, OperationCheckerParameters checkParam) throws Exception {
		// check throws on any failure, so a rejected operation stores no temp parameters.
		IOperationBehaviour behaviour = check(operParam, checkParam);
		OperationType operationType = getType(operParam.getOperationType(),
				checkParam.getProcess().getFdModelName());
		putIntoTemp(context, operParam, operationType);
		return behaviour.prepareExecute(context, operParam);
	}

	/**
	 * 操作执行的检查，适用于所有类型的操作参数检查
	 * @param operParam
	 * @param checkParam
	 */
	private IOperationBehaviour check(OperationParameters operParam, OperationCheckerParameters checkParam) {
		OperationType operationType = getType(operParam.getOperationType(), checkParam.getProcess().getFdModelName());
		IOperationChecker checker = operationType.getBehaviour();
		if(!(checker instanceof IOperationBehaviour))
			throw new IllegalCallException(operParam.getOperationType() + "不是一个可执行的操作");
		IOperationBehaviour behaviour = (IOperationBehaviour)checker;
		// A null operation info means the operation is not available here, and it is treated like
		// a failed user check.
		if(behaviour.checkUser(checkParam) && behaviour.getOperationInfo(checkParam)!=null){
			behaviour.checkData(checkParam, operParam);
		}else{
			throw new OperationAccessDeniedException(operParam.getOperationType());
		}
		return behaviour;
	}

	/**
	 * 操作验证，不执行操作
	 * @param operParam
	 * @param checkParam
	 */
	public void validate(OperationParameters operParam, OperationCheckerParameters checkParam){
		check(operParam,checkParam);
	}

	/**
	 * 附加操作验证，不执行操作
	 * @param operParam
	 * @param checkParam
	 */
	public void additionValidate(OperationParameters operParam, OperationCheckerParameters checkParam){
		List<AdditionOperationParameters> additionParams = operParam.getAdditionOperations();
		for(AdditionOperationParameters additionParam : additionParams){
			additionCheck(additionParam, checkParam);
		}
		// Validation also empties the list, so a later prepareExecute with the same parameters
		// finds no additional operations.
		additionParams.clear();
	}

	/**
	 * 流程操作
	 * @param context context.getExecution()可能为空
	 * @param operParam
	 * @return
	 * @throws Exception
	 */
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters operParam) throws Exception { //NOSONAR
		// The model name comes from the execute parameters here, and no user or data check runs on
		// this path.
		OperationType operationType = getType(operParam.getOperationType(),
				context.getExecuteParameters().getModelName());
		IOperationChecker behaviour = operationType.getBehaviour();
		ExecuteResult result;
		if(behaviour instanceof IOperationBehaviour){
			putIntoTemp(context, operParam, operationType);
			IOperationBehaviour optBehaviour = (IOperationBehaviour)behaviour;
			result = optBehaviour.execute(context, operParam);
			// The event fires only after execute returns; an exception from execute skips it.
			context.fire(lookupOperationTypeEvent(operationType, context, operParam, result));
		}else{
			throw new IllegalCallException(operParam.getOperationType() + "不是一个可执行的操作");
		}
		return result;
	}

	private void putIntoTemp(TaskExecutionContext context,
			OperationParameters operParam, OperationType operationType) {
		context.getExecuteParameters().putTempParameters(
				"previousHandlerId", UserUtil.getUser().getFdId());
		context.getExecuteParameters().putTempParameters(
				"previousOprType", operationType);
		if (StringUtil.isNotNull(operParam.getParameter())) {
			JSONObject json = null;
			try {
				// Malformed JSON is logged at debug level and treated as having no notifyType.
				json = JSONObject.fromObject(operParam.getParameter());
			} catch (JSONException e) {
				json = null;
				logger.debug("", e);
			}
			if (json != null && json.containsKey("notifyType")) {
				Object value = json.get("notifyType");
				// Java null, JSONNull and the text "null" all store null; any other value is
				// stored as its string form, e.g. 1 becomes "1".
				String notifyType = (value == null || value instanceof JSONNull
						|| "null".equals(value)? null
								: String.class.cast(value.toString()));
				context.getExecuteParameters().putTempParameters(
						"notifyType", notifyType);
			}
		}
		if (StringUtil.isNotNull(operParam.getTempData()))
			context.getExecuteParameters().putTempParameters(
					"tempdata", operParam.getTempData());
	}

	private OperationExecutionEvent lookupOperationTypeEvent(
			OperationType operationType, TaskExecutionContext context,
			OperationParameters operParam, ExecuteResult result) {
		// An unknown handler type throws here, after the behaviour has already executed.
		String type = operationType.getHandlerType();
		if ("handler".equals(type))
			return new HandlerOperationExecutionEvent(context, operParam, result);
		if ("admin".equals(type))
			return new AdminOperationExecutionEvent(context, operParam, result);
		if ("drafter".equals(type))
			return new DrafterOperationExecutionEvent(context, operParam, result);
		if ("historyhandler".equals(type))
			return new HistoryhandlerOperationExecutionEvent(context, operParam,
					result);
		if ("branchadmin".equals(type))
			return new BranchAdminOperationExecutionEvent(context, operParam,
					result);
		if ("system".equals(type))
			return new SystemOperationExecutionEvent(context, operParam, result);
		throw new UnsupportedOperationException("不支持操作类型 type : " + type);
	}

	/**
	 * 获取流程所有的操作 jsp
	 * 
	 * @return
	 */
	public String[] getAllOperationJs() {
		return getAllOperationJsp(true);
	}

	/**
	 * 获取流程所有的操作 jsp(或js)
	 * 
	 * @return
	 */
	public String[] getAllOperationJsp(Boolean returnJs) {
		List<String> reviewJsp = new ArrayList<String>();
		List<String> reviewJs = new ArrayList<String>();
		for (Object type : getTypeList().toArray()) {
			if (type instanceof OperationType
			        && StringUtil.isNotNull(((OperationType) type).getReviewJs())) {
				String origOperationJsp = ((OperationType) type).getReviewJs();
				if (!reviewJsp.contains(origOperationJsp)
				        && StringUtil.isNotNull(origOperationJsp)
				        && origOperationJsp.endsWith(".jsp")) {
					// Drops the first and last characters, e.g. "/sys/review.jsp" becomes
					// "sys/review.js".
					String operationJsp = origOperationJsp.substring(1,
					        origOperationJsp.length() - 1);
					String webPath = PluginConfigLocationsUtil
					        .getWebContentPath();
					String targetFile = webPath + "/" + operationJsp;
					File file = new File(targetFile);
					// A path is listed only if that .js file exists under the web content path.
					if (file.exists()) {
						reviewJs.add(operationJsp);
						reviewJsp.add(((OperationType) type).getReviewJs());
					}
				}
			}
		}
		// The two lists are parallel: entry i of reviewJs is the script path derived from entry i
		// of reviewJsp; returnJs must not be null.
		if (returnJs)
			return reviewJs.toArray(new String[reviewJs.size()]);
		return reviewJsp.toArray(new String[reviewJs.size()]);
	}

}
