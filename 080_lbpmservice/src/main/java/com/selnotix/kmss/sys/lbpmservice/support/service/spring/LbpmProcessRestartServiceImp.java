/*
 * Restarts a finished or stopped top-level process instance in place. It deletes the instance's
 * runtime node-handler definitions and reloads its stored definition. It returns audit notes to
 * runtime form, resets the process and main document to status 10, and starts the virtual machine
 * again. After the start it writes a restart log and a trace note and notifies the creator through
 * the first work item. When a manual node other than N2 is requested, it then issues an
 * admin_jump. The class also lists restart logs and the distinct manual nodes, reachable from N2,
 * that appear in the instance's history.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.StartParameters;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.StandardInstanceProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.pvm.service.VirtualMachineService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessRestartLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessRestartService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmProcessRestartServiceImp implements ILbpmProcessRestartService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public void setLbpmNotifyService(ILbpmNotifyService lbpmNotifyService) {
		this.lbpmNotifyService = lbpmNotifyService;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessDefinitionService(
			InternalProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	public void setVirtualMachineService(
			VirtualMachineService virtualMachineService) {
		this.virtualMachineService = virtualMachineService;
	}
	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	/**
	 * Collaborators are injected through the setters above; restart uses all five of them, so each
	 * must be set before it runs.
	 */
	private AccessManager accessManager;
	private InternalProcessDefinitionService processDefinitionService;
	private VirtualMachineService virtualMachineService;
	private ILbpmNotifyService lbpmNotifyService;
	private ProcessExecuteService processExecuteService;

	/**
	 * fdId is used both as the LbpmProcess id and as the main document id, so the two must share
	 * one id. A child process (fdParent set) or a process already at status 10 is left untouched
	 * and the call returns silently.
	 */
	@Override
	public void restart(String fdId,String restartNodeId) throws Exception {
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				fdId, true);
		if(process.getFdParent()!=null){
			return;
		}
		if("10".equals(process.getFdStatus())){
			return;
		}

		if (UserOperHelper.allowLogOper("restartProcess", LbpmProcess.class
				.getName())) {
			UserOperContentHelper.putFind(process);
		}
		IBaseModel mainModel = null;
		// The main document's class is resolved from the process's fdModelName and then loaded
		// with the same fdId.
		Class clazz = ClassUtils.forName(process.getFdModelName());
		mainModel = accessManager.get(clazz, fdId, true);
		// 删除流程的运行时节点处理人定义
		List<LbpmRtNodeHandlersDefine> list = accessManager.find(
				"LbpmRtNodeHandlersDefine.findAllByProcessId",
				new Object[] { mainModel.getFdId() });
		// Each runtime handler definition is deleted one at a time, before the new start, so the
		// restarted run does not pick up handlers chosen during the previous run.
		for(LbpmRtNodeHandlersDefine lbpmRtNodeHandlersDefine:list){
			accessManager.delete(lbpmRtNodeHandlersDefine);
		}
		StandardInstanceProcessDefinitionLoader loader = new StandardInstanceProcessDefinitionLoader(
				accessManager, process);
		// The definition is loaded from the instance before restoreData runs, because restoreData
		// resolves each audit note's fact node id against it.
		ProcessDefinition def = loader.load();
		// 恢复审批记录
		restoreData(process,def);
		StartParameters startParameters = new StartParameters(
				ModelUtil.getModelClassName(mainModel), mainModel.getFdId(),
				process.getFdKey());
		// External main models are passed on through the temp parameters under "externalModel";
		// the same map is later given to the execution parameters.
		if (mainModel instanceof ExternalModel) {
			startParameters.getTempParameters().put("externalModel", mainModel);
		}
		((IDocStatusModel) mainModel).setDocStatus("10");
		// The line above casts the main document to IDocStatusModel, so restart requires the model
		// to implement it. buildInstance re-reads the process by the main model id and returns the
		// saved instance at status 10, which replaces the local reference.
		// processDefinitionService is then told the process has started.
		process = buildInstance(def, startParameters, true);
		processDefinitionService.onProcessStarted(process);
		// 启动流程
		ExecutionParameters exeParams = new ExecutionParameters(startParameters,
				process, accessManager);
		// The temp map is set explicitly so that values such as externalModel reach the virtual
		// machine start.
		exeParams.setTempParameters(startParameters.getTempParameters());
		virtualMachineService.start(def, exeParams);
		// 流程加载方式：2为重启
		process.setFdLoadType(new Integer(2));
		// 添加重启日志
		saveLog(process);
		// Work items are read after the virtual machine start, so they are those created by the
		// new run. Only the first one is handed to the notification context, and only the process
		// creator is a target.
		List<LbpmWorkitem> lbpmWorkitems = process.getFdWorkitems();
		if (lbpmWorkitems != null && lbpmWorkitems.size() > 0) {
			// 流程已重启，通知流程创建人
			List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
			notifyTargets.add(process.getFdCreator());
			String notifyType = new LbpmBaseInfo().getSystemNotifyType();
			String notifyLevel = "3";
			NotifyMessageKey notifyMessageKey =
					new NotifyMessageKey(
							"sys-lbpmservice:lbpmProcess.system.Restart.notify");
			NotifyContext notifyContext = new NotifyContext(mainModel,
					notifyTargets, notifyType, 1,
					lbpmWorkitems.get(0), notifyLevel);
			notifyContext.setNotifyMessageKey(notifyMessageKey);
			lbpmNotifyService.send(notifyContext);
		} else {
			this.logger.warn("流程重启待办发送失败！当前流程工作项为空。");
		}
		// Adding the document creator to all editors lets the creator edit the document again
		// after restart; the main model is then persisted.
		if (mainModel instanceof BaseAuthModel) {
			((BaseAuthModel) mainModel).getAuthAllEditors().add(
					((BaseAuthModel) mainModel).getDocCreator());
			accessManager.update(mainModel);
		}
		// 重启后跳转到指定的人工节点
	    NodeDefinition restartNode = def.findActivity(restartNodeId);
		if(StringUtil.isNotNull(restartNodeId) && !"N2".equals(restartNodeId)
				 && restartNode instanceof ManualNodeDefinition){
			// 备注，流程刚重启流程中只有一个新起的待办节点
			List<LbpmNode> nodes = process.getFdNodes();
			// The task to jump from is the first LbpmNode of the restarted process, which the note
			// above says is the only pending node.
			LbpmNode fdTask = null;
			if(fdTask == null){
				fdTask = nodes.get(0);
			}

			// 封装参数 jumpToNodeId   流程跳转node节点 notifyType 消息通知方式
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", "admin_jump");
			operationParam.put("activityType", fdTask.getFdNodeType());
			operationParam.put("taskId", fdTask.getFdId());
			JSONObject params = new JSONObject();
			params.put("notifyType", new LbpmBaseInfo().getDefaultNotifyType());
			params.put("jumpToNodeId", restartNodeId);
			operationParam.put("param", params);
			((IDocStatusModel) mainModel).setDocStatus("20");
			// The main document and the process move from status 10 to 20 before the jump is
			// executed.
			process.setFdStatus("20");
			process.setDocStatus("20");
			// 执行跳转操作
			doProcessExecute(
					process.getFdId(),
					process.getFdModelName(),
					operationParam);
		}
	}

	/**
	 * 恢复审批记录的节点信息及阅读者
	 * @param process
	 * @param def
	 * @throws Exception
	 */
	public void restoreData(LbpmProcess process,ProcessDefinition def) throws Exception{
		// Fact node ids are collected into a set, so repeats collapse. For example, notes on N3,
		// N4, N3 give {N3, N4}. A null or empty note list yields an empty set, and both helper
		// steps then do nothing.
		List<LbpmAuditNote> lbpmAuditNotes = accessManager.findValue("LbpmAuditNote.findAllByProcessId",
				new Object[]{process.getFdId()});
		Set<String> restoreNodeIds = new HashSet<String>();
		if (lbpmAuditNotes != null && lbpmAuditNotes.size() > 0) {
			for (LbpmAuditNote lbpmAuditNote : lbpmAuditNotes) {
				restoreNodeIds.add(lbpmAuditNote.getFdFactNodeId());
			}
		}
		restoreLbpmAuditNoteRtNode(process, def, restoreNodeIds);
		// 将审批记录原有的阅读者恢复到运行时阅读者中
		restoreLbpmAuditNoteRtReader(lbpmAuditNotes, process);
	}
	/**
	 * For every note, each stored reader's org id is copied into the runtime readers before the
	 * stored reader list is cleared. Reversing the order would lose the readers. Each note is then
	 * updated.
	 */
	private void restoreLbpmAuditNoteRtReader (List<LbpmAuditNote> lbpmAuditNotes,LbpmProcess process) throws Exception {
		if(!ArrayUtil.isEmpty(lbpmAuditNotes)){
			for(LbpmAuditNote lbpmAuditNote:lbpmAuditNotes){
				for(LbpmAuditNoteReader noteReader:lbpmAuditNote.getReaderList()){
					lbpmAuditNote.addRtReader(noteReader.getFdOrgId());
				}
				lbpmAuditNote.getReaderList().clear();
				accessManager.update(lbpmAuditNote);
			}
		}
	}

	/**
	 * Each collected node id is linked back through LbpmAuditNoteRtNodeListener, passing whatever
	 * def.findActivity returns for that id together with the id itself.
	 */
	private void restoreLbpmAuditNoteRtNode(LbpmProcess process,ProcessDefinition def,Set<String> restoreNodeIds ){
		if (restoreNodeIds != null && restoreNodeIds.size() > 0) {
			for (String nodeId : restoreNodeIds) {
				LbpmAuditNoteRtNodeListener.addAuditNoteRtNode(process,
						def.findActivity(nodeId), accessManager, nodeId);
			}
		}
	}
	/**
	 * Saves a restart log with flag 0 for the current user, then adds a trace note with action key
	 * _process_restart on node N3. The note takes its node name and language data from the newest
	 * note, by descending fdId, whose action key is '_pocess_end'. If no such note exists, those
	 * fields stay unset.
	 */
	private void saveLog(LbpmProcess process) {
		LbpmProcessRestartLog lbpmProcessRestartLog = new LbpmProcessRestartLog();
		lbpmProcessRestartLog.setFdProcessId(process.getFdId());
		lbpmProcessRestartLog.setDocCreator(UserUtil.getUser());
		lbpmProcessRestartLog.setDocCreateTime(new Date());
		lbpmProcessRestartLog.setFdRestartFlag(0);
		accessManager.save(lbpmProcessRestartLog);
		// 流程重启同步到轨迹
		LbpmAuditNote note = new LbpmAuditNote();
		note.setFdCreateTime(new Date());
		note.setFdFactNodeId("N3");
		LbpmAuditNote endNote = (LbpmAuditNote) accessManager.findFirst( "select note from LbpmAuditNote note where note.fdProcess.fdId=?"
								+ " and note.fdActionKey='_pocess_end' order by note.fdId desc",
				new Object[] { process.getFdId() });
		if (endNote != null) {
			note.setFdFactNodeName(endNote.getFdFactNodeName());
			note.setFdLangs(endNote.getFdLangs());
		}
		note.setFdProcess(process);
		note.setFdActionKey("_process_restart");
		note.setFdActionInfo("sys-lbpmservice-support:lbpmProcess.restartProcess");
		note.setFdActionName("sys-lbpmservice-support:lbpmProcess.restartProcess");
		note.setFdHandler(UserUtil.getUser());
		// 默认添加固定的阅读者
		note.addRtReader("1183b0b84ee4f581bba001c47a78b39d");
		note.setGroupInfo(null);
		accessManager.save(note);
	}

	/**
	 * Returns the instance's restart logs, newest first by creation time.
	 */
	@Override
	public List<LbpmProcessRestartLog> queryLogByProcessId(String processId) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT log FROM LbpmProcessRestartLog log "
				+ "WHERE log.fdProcessId=? "
				+ "order by log.docCreateTime DESC");
		return (List<LbpmProcessRestartLog>) (List) accessManager.find(
				sb.toString(), new Object[] { processId });
	}

	/**
	 * Reloads the process by the start parameters' model id and sets fdStatus and docStatus to 10.
	 * The parent fields are overwritten from the temp map, so keys absent from it set them to
	 * null. The instance is saved, and it is added to the parent's children only when a parent is
	 * present.
	 */
	private LbpmProcess buildInstance(ProcessDefinition definition,
			StartParameters params, boolean reload) {
		LbpmProcess process = accessManager.get(
				LbpmProcess.class, params.getModelId(), true);
		process.setFdStatus("10");
		process.setDocStatus("10");
		Map<String, Object> tempParameters = params.getTempParameters();
		if (tempParameters != null) {
			process.setFdParent((LbpmProcess) tempParameters.get("fdParent"));
			process.setFdParentNodeFdId((String) tempParameters
					.get("fdParentNodeFdId"));
			process.setFdParentNodeId((String) tempParameters
					.get("fdParentNodeId"));
		}
		accessManager.save(process);
		if (process.getFdParent() != null) {
			process.getFdParent().getFdChildren().add(process);
		}
		return process;
	}

	/**
	 * Returns an empty array for a child process. Otherwise it returns one {id, name} entry per
	 * distinct history node whose fact node id is a manual node reachable from N2, in the order
	 * the history query returns them. For example, history N3, N4, N3, N9, where N9 is
	 * unreachable, gives N3 and N4.
	 */
	@Override
	public JSONArray getHistoryNodesByProcessId(String processId)
			throws Exception {
		JSONArray array = new JSONArray();
		List<LbpmHistoryNode> nodes = accessManager.find(
				"LbpmHistoryNode.findByProcessId", new Object[] { processId });
		LbpmProcess process = accessManager.get(
				LbpmProcess.class, processId, true);
		if(process.getFdParent()!=null){
			return array;
		}
		StandardInstanceProcessDefinitionLoader loader = new StandardInstanceProcessDefinitionLoader(
				accessManager, process);
		ProcessDefinition definition = loader.load();
		Set<String> nodeIds = new HashSet<String>();
		Set<String> outNodeIds = new HashSet<String>();
		Set<String> allNodeIds = new HashSet<String>();
		// outNodeIds gathers the reachable manual nodes, while allNodeIds serves as the visited
		// set for the walk.
		getAllSplitOutNodes(definition.findActivity("N2"), outNodeIds, allNodeIds);
		for (LbpmHistoryNode node : nodes) {
			if (nodeIds.contains(node.getFdFactNodeId())) {
				continue;
			} else {
				if (outNodeIds.contains(node.getFdFactNodeId())) {
					JSONObject object = new JSONObject();
					object.put("id", node.getFdFactNodeId());
					object.put("name", node.getFdFactNodeName());
					array.add(object);
					nodeIds.add(node.getFdFactNodeId());
				}
			}
		}
		return array;
	}
	/**
	 * 从当前节点沿出线遍历，收集所有人工节点；遇到分支节点时转到其关联节点继续
	 * @param node
	 * @param outNodeIds
	 * @param allNodeIds
	 */
	private void getAllSplitOutNodes(NodeDefinition node,Set<String> outNodeIds,Set<String> allNodeIds){
		// Each node is marked visited before its outgoing lines are followed. Skipping
		// destinations already visited keeps loops in the definition from recursing forever.
		if (node instanceof ManualNodeDefinition) {
			outNodeIds.add(node.getId());
		}
		allNodeIds.add(node.getId());
		if (ArrayUtil.isEmpty(node.getOutgoingTransitions())) {
			return;
		}
		for (LineTransition line : node.getOutgoingTransitions()) {
			NodeDefinition next = line.getDestination();
			if (allNodeIds.contains(next.getId())) {
				continue;
			}
			// A split node is never recursed into directly. The walk continues at the node named
			// by its related node ids, looked up in the same definition.
			if (next instanceof SplitNode) {
				next = node.getProcessDefinition().findActivity(
						((SplitNode) next).getRelatedNodeIds());
			}
			getAllSplitOutNodes(next,  outNodeIds, allNodeIds);
		}
	}

	/**
	 * 流程审批操作
	 *
	 * @param operationParamJson
	 */
	private void doProcessExecute(
			String fdModelId,
			String fdModelName,
			JSONObject operationParamJson) throws Exception {
		// Maps the operation JSON onto OperationParameters. The nested param object is read back
		// through getString, so it is passed on as JSON text. The jump then runs through
		// systemExecute, keyed by model id and model name.
		OperationParameters operParameters = new OperationParameters(
				fdModelId, operationParamJson.getString("operationType"),
				operationParamJson.getString("activityType"), operationParamJson.getString("taskId"),
				operationParamJson.getString("param"));
		ExecuteParameters exeParameters = new ExecuteParameters(fdModelName,
				fdModelId);
		processExecuteService.systemExecute(operParameters, exeParameters);
	}
}
