/*
 * Carries out the reply step of a workflow communication: the person asked to communicate replies,
 * and the bookkeeping tied to the original request is updated. execute first stamps the current
 * user as handler. It then removes the matching entry from the parent item's
 * communicateAuditNoteInfos list, refreshes follow-up info and fires a reply event when the result
 * status matches. saveAuditNote builds the opinion record through adjustAuditNoteContext and the
 * opinion-text helpers, each of which finds the original communicator through getCommunicater. It
 * then links the new note to the parent's note created within one second of this item's start.
 * checkOperationInfo decides when the reply is offered at all.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.node.communicate.CommunicateAuditNoteToken;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * Manual operation for answering a communication request; the audit-note hooks it overrides are
 * called from the inherited operation flow, while execute does the state changes itself.
 */
public class LbpmHandlerReturnCommunicateBehaviour extends AbstractManualOperationBehaviour{

	/**
	 * Returns one fixed constant whatever the inputs, so the status test in execute always takes
	 * the same branch for a given constant.
	 */
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext execution, OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * Accepts any parameters without throwing.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext execution, OperationParameters parameters)
			throws Exception {
		
		LbpmWorkitem workitem = execution.getWorkitem();
		// The handler is overwritten with whoever is running the reply and saved at once, before
		// the parent bookkeeping below runs.
		workitem.setFdHandler(UserUtil.getUser());
		execution.getAccessManager().update(workitem);
		
		
		if(workitem.getFdParent()!=null){
			//从父级实例的communicateAuditNoteInfos中移除与当前工作项对应的第一条记录
			try{
				// Each value is a JSON string describing one communication; it identifies its
				// target items either through a communicateTaskId or through an explicit
				// communicateWorkitemIds list.
				List<String> receiver = execution.getProcessParameters().getInstanceParamValues(workitem.getFdParent(), "communicateAuditNoteInfos");
				
				for(String receiverVal:receiver){
					JSONObject json = JSONObject.fromObject(receiverVal);
					List<String> tasks = null;
					if(json.containsKey("communicateTaskId")){
						//通过沟通任务Id查找对应的工作项
						List<String> keys = new ArrayList<String>();
						keys.add("communicateTaskId");
						Map<String,Object> paramInfo = new HashMap<String, Object>();
						paramInfo.put("processId", execution.getProcessInstance().getFdId());
						paramInfo.put("fdKeys", keys);
						// Loads every communicateTaskId parameter of this process; the query runs
						// again for each entry that carries that key.
						List<LbpmProcessParameter> params = execution.getAccessManager().find("LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
						tasks = new ArrayList<String>();
						String communicateTaskId = json.get("communicateTaskId").toString();
						for(LbpmProcessParameter param:params){
							// A parameter whose value equals the entry's task id belongs to that
							// communication, so its task id is one of the items that communication
							// created.
							if(param.getFdValue().equals(communicateTaskId)){//获取任务Id的数据就是需要的
								tasks.add(param.getFdTaskId());
							}
						}
						
					}else if(json.containsKey("communicateWorkitemIds")){
						tasks = (List<String>)json.get("communicateWorkitemIds");
					}
						
					
					// Only the first entry whose item list contains this work item is removed;
					// later entries for the same item stay in place.
					if(!ArrayUtil.isEmpty(tasks) && tasks.contains(workitem.getFdId())){
						execution.getProcessParameters().removeInstanceParam(workitem.getFdParent(), "communicateAuditNoteInfos", receiverVal);
						break;
					}
				}	
			}catch(Exception e){
				// The failure is printed and rethrown, so the whole reply fails rather than
				// leaving a half-updated parent.
				e.printStackTrace();
				throw e;
				
			}
		}
		
		//通用通知参数需要放入临时变量中
		if(StringUtil.isNotNull(parameters.getParameter())){
			JSONObject json = parameters.getParameterJson();
			
			putNotifyOnFinishIntoTemp(execution, json);
			
			putNotifyTypeIntoTemp(execution, json);
		}
		//更新跟踪信息
		execution.getServiceManager().getLbpmFollowService().updateFollowInfo(execution);
		ExecuteResult result = this.getExecuteResult(execution, parameters);
		// The event fires only for status "30"; since getExecuteResult returns a fixed constant,
		// this depends solely on that constant's status.
		if("30".equals(result.getStatus())){
			execution.fire(new LbpmHandlerReturnCommunicateEvent(parameters));
		}
		return result;
	}

	@Override
	protected void saveAuditNote(TaskExecutionContext execution, OperationParameters parameters) {
		// The audit-note context gets the operation type, a fixed action-name pattern, action info
		// naming the communicator, and the note text from the parameter JSON.
		AuditNoteContext context = new AuditNoteContext(execution, operationType.getType(),
				this.getActionNameForOpinion(execution, parameters),
				this.getActionInfoForOpinion(execution, parameters),
				this.getAuditNote(execution, parameters.getParameterJson()));
		context.setOperationParameter(parameters.getParameterJson());
		context.setHandler(UserUtil.getUser());
		
		// Runs before the private-opinion and notice settings, so the communicator and
		// hidden-token group are already in the context when readers are added below.
		adjustAuditNoteContext(execution, parameters, context);
		
		// 私有意见人员
		String privateOpinionIds = this.getParamStringValue(parameters, "privateOpinionIds");
		if (StringUtil.isNotNull(privateOpinionIds)) {
			context.setPrivateOpinionIds(privateOpinionIds);
		}
		
		// 意见通知人
		String noticeHandlerIds = this.getParamStringValue(parameters, "noticeHandlerIds");
		if (StringUtil.isNotNull(noticeHandlerIds)) {
			Set<SysOrgElement> readers = context.getReaders();
			// Ids are separated by ";"; empty segments and ids that resolve to no org element are
			// skipped, and the rest join the existing readers.
			String[] noticeHandlersIdArr = noticeHandlerIds.split(";");
			for (String noticeHandlerId : noticeHandlersIdArr) {
				if (StringUtil.isNotNull(noticeHandlerId)) {
					SysOrgElement sysOrgElement = 
							execution.getAccessManager().get(SysOrgElement.class, noticeHandlerId);
					if (sysOrgElement != null) {
						readers.add(sysOrgElement);
					}
				}
			}
			context.setReaders(readers);
		}
		
		LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) execution.getServiceManager().getLbpmAuditNoteAccessService().add(context);
		if (lbpmAuditNote != null) {
			if (execution.getWorkitem().getFdParent() != null) {
				// The parent's follow_lbpmAuditNoteId values are ids of audit notes; each is
				// loaded and compared with this work item.
				List<String> nodeIds = execution.getProcessParameters().getInstanceParamValues(execution.getWorkitem().getFdParent(), "follow_lbpmAuditNoteId");
				for (String nodeId : nodeIds) {
					LbpmAuditNote note = execution.getAccessManager().get(LbpmAuditNote.class, nodeId, true);
					long time1 = note.getFdCreateTime().getTime();
					long time2 = execution.getWorkitem().getFdStartDate().getTime();
					// A parent note counts as the one that started this communication if it was
					// created within 1000 ms of this item's start, e.g. note at 10000 ms and start
					// at 10800 ms gives 800 and matches, while a start at 11200 ms gives 1200 and
					// does not.
					if (Math.abs(time2 - time1) <= 1000) {
						JSONObject extInfo = null;
						if (StringUtil.isNotNull(lbpmAuditNote.getFdExtInfo())) {
							extInfo = JSONObject.fromObject(lbpmAuditNote.getFdExtInfo());
						} else {
							extInfo = new JSONObject();
						}
						// accumulate turns the value into an array if communicateParentId already
						// exists in the stored ext info. The loop stops at the first matching
						// note.
						extInfo.accumulate("communicateParentId", nodeId);
						lbpmAuditNote.setFdExtInfo(extInfo.toString());
						execution.getAccessManager().update(lbpmAuditNote);
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext execution, OperationParameters parameters,
			AuditNoteContext context) {
		// A non-null token puts the note in a private group, limiting who sees it alongside the
		// readers set below.
		String token = CommunicateAuditNoteToken.getHiddenAuditNoteToken(execution.getWorkitem(), execution.getExecuteParameters());
		if(token != null) {
			context.setPrivateGroup(token);
		}
		//沟通发起人加入可阅读者
		SysOrgElement handler = getCommunicater(execution);
		// getCommunicater throws when no communication task is found, so building any note for
		// this operation fails in that case.
		context.getReaders().add(handler);
	}

	protected String getActionNameForOpinion(TaskExecutionContext execution, OperationParameters parameters) {
		// Fixed pattern independent of the arguments: two placeholders, then after "%%" two
		// resource keys separated by ";".
		return "{0}-{1}%%sys-lbpmservice-operation-communicate:lbpmProcess.processor.identity.process;sys-lbpmservice-operation-communicate:lbpmOperations.fdOperType.processor.rtncommunicate";
	}
	

	
	protected String getActionInfoForOpinion(TaskExecutionContext execution, OperationParameters parameters) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			// With language support on, the communicator is passed as an org id in JSON instead of
			// a plain name.
			return this.getActionInfoForOpinion4Lang(execution, parameters);
		} else {
			//组成"sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.returncommunicate%%沟通人名称"这样的格式
			return "sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.returncommunicate%%" + getCommunicater(execution).getFdName();
		}
	}
	
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext execution, OperationParameters parameters) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		SysOrgElement handler = getCommunicater(execution);
		// Produces e.g. key%%{"type":"org","value":"<org id>"}, one org reference per call.
		json.accumulate("value", handler.getFdId());
		return "sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.returncommunicate%%" + json.toString();
	}
	
	/**
	 * 获取沟通人
	 * @param execution
	 * @return
	 */
	private SysOrgElement getCommunicater(TaskExecutionContext execution) {
		// Two lookups are chained: the work item's communicateTaskId parameter gives a key, and
		// the process instance parameter under that key holds the communication task data.
		ProcessParameters params = execution.getProcessParameters();
		String communicateTaskId = params.getInstanceParamValue(
				execution.getWorkitem(), "communicateTaskId");
		if (communicateTaskId != null) {
			String commTask = params.getInstanceParamValue(
					execution.getProcessInstance(), communicateTaskId);
			if (commTask != null) {
				// fdCommOrgId is read out of the task data and names a temporary org record whose
				// org is the communicator.
				String tempOrgId = this.getParamStringValue(commTask,
						"fdCommOrgId");
				if (tempOrgId != null) {
					LbpmTempOrg tempOrg = execution.getAccessManager()
							.get(LbpmTempOrg.class, tempOrgId);
					return tempOrg.getFdOrg();
				}
			}
		}
		// Reached whenever any lookup above yields null; the message includes the current user's
		// name.
		throw new WorkflowRuntimeException("没找到沟通任务，"+UserUtil.getUser().getFdName()+"在执行回复沟通时");
	}
	
	@Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
		// A custom communication name, when one is configured, is appended to the inherited
		// operation name.
		OperationInfo operationInfo = super.getOperationInfo(checkParam);
		if (operationInfo != null) {
			String extName = LbpmHandlerCommunicateBehaviour.getCommunicateCustomName(checkParam);
			if (extName != null) {
				operationInfo.setName(operationInfo.getName() + extName);
			}
		}
		return operationInfo;
	}
	
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// Offered only while the execution is not suspended, the task is a communicateWorkitem and
		// its status is "20"; every other case returns false.
		TaskInstance task = checkParam.getTask();
		//只有被沟通人才能执行回复
		if(!checkParam.getExecution().isSuspended()
				&& "communicateWorkitem".equals(task.getFdActivityType())
				&& "20".equals(task.getFdStatus())) {
			return true;
		}
		return false;
	}

}
