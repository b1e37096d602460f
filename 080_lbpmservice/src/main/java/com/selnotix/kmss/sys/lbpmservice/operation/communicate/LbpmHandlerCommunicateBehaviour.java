/*
 * Implements the handler "communicate" operation on a manual workflow node, where the current
 * handler asks other people for input. checkData validates the chosen people against an optional
 * scope. execute builds a CommunicateTask from the request, drops this workitem's entry from its
 * parent's communicateAuditNoteInfos, then runs the task, fires an event and updates follow info.
 * saveAuditNote writes the opinion record, makes the chosen people readers, and stores the new
 * note id in the parameters' temp data, which execute copies into the context's temp parameters.
 * getOperationInfo, checkOperationInfo and the static getCommunicateCustomName helpers decide
 * whether the operation is offered and under which (optionally localized) name.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.OrgTemporaryStore;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.node.communicate.CommunicateAuditNoteToken;
import com.selnotix.kmss.sys.lbpmservice.node.communicate.CommunicateTask;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class LbpmHandlerCommunicateBehaviour extends AbstractManualOperationBehaviour {
	private static final Logger logger = LoggerFactory.getLogger(LbpmHandlerCommunicateBehaviour.class);
	/**
	 * Injected through setOrgTemporaryStore; read only by includedCommucateScope, on the path
	 * where a custom multi-communicate scope has to be checked.
	 */
	private OrgTemporaryStore orgTemporaryStore;

	/**
	 * Returns the shared empty result; execute ends by calling this, so a subclass can override it
	 * to return something else.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
        return ExecuteResult.EMPTYRESULT;
    }
    
	/**
	 * Rejects the operation when the ids resolve to no one ("沟通人员信息为空": communicate people are
	 * empty) or when someone falls outside a custom scope ("已选择人员超出范围": selection out of range).
	 */
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		List toOtherHandlers = getCommunicateHandlers(operParam);
		if (toOtherHandlers.isEmpty()) {
			throw new OperationCheckFailureExcepiton("沟通人员信息为空");
		}
		if (!this.includedCommucateScope(checkParam, toOtherHandlers)){
			throw new OperationCheckFailureExcepiton("已选择人员超出范围");
		}
	}

	/**
	 * Resolves the toOtherHandlerIds parameter string into org elements through the org resolver
	 * service. execute, adjustAuditNoteContext and both opinion-text builders call it again, so
	 * the ids are resolved once per call.
	 */
	private List<SysOrgElement> getCommunicateHandlers(OperationParameters operParam) {
		List handlerIds = processServiceManager.getOrgResolverService().getOrgs(getParamStringValue(operParam, "toOtherHandlerIds"));
		return handlerIds;
	}

	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
    	// The raw parameter string is parsed once here and reused for the multi-communicate flag,
    	// the scope ids and the hidden-note helper.
    	JSONObject param=JSONObject.fromObject(parameters.getParameter());
    	
    	// 将“沟通后通知审批人”存入临时参数
    	this.putNotifyOnFinishIntoTemp(context, param);
    	
    	CommunicateTask task= createCommunicateTask(context);
    	
        List orgList = getCommunicateHandlers(parameters);
        task.setOrg(orgList);
        
        //处理人沟通“是否支持多次沟通”参数
        Boolean isCommOpt=this.getParamValue(param, "isMutiCommunicate",Boolean.class);
        // A missing flag is stored as the string "false", so the task always carries a value.
        task.setFdIsCommOpt(isCommOpt == null ? "false" : isCommOpt.toString());
		String selectRangeIds=this.getParamStringValue(param, "communicateScopeHandlerIds");
		// The select range is only set when scope ids were supplied; otherwise the task keeps its
		// default.
		if (StringUtil.isNotNull(selectRangeIds)){
			List selectRange = context.getServiceManager().getOrgResolverService().getOrgs(selectRangeIds);
			task.setSelectRanges(selectRange);
		}

		// The returned token is discarded here; adjustAuditNoteContext calls the same helper and
		// uses the token as the note's private group.
		this.checkAndMarkHiddenAuditNote(context, parameters, param);
		//保存操作名称到临时参数中
		context.getExecuteParameters().getTempParameters().put("oprName", getOperationName(parameters));
		// saveAuditNote writes lbpmAuditNoteId into this temp data JSON; when it is present it is
		// copied into the context's temp parameters.
		String tempData = parameters.getTempData();
		if(StringUtil.isNotNull(tempData)) {
			JSONObject json = JSONObject.fromObject(tempData);
			context.getExecuteParameters().getTempParameters().put("lbpmAuditNoteId", json.get("lbpmAuditNoteId"));
		}
		// 在父事项的沟通审批意见信息中移除与当前事项匹配的一条
		LbpmWorkitem currWorkitem = context.getWorkitem();
		// The label lets break A leave the whole block after the first match, so only one parent
		// entry is removed even if several entries name this workitem.
		A: if (currWorkitem.getFdParent() != null) {
			try {
				// 获取父事项上的沟通审批意见信息
				List<String> values = context
						.getProcessParameters()
						.getInstanceParamValues(currWorkitem.getFdParent(),
								"communicateAuditNoteInfos");
				// 查找包含当前事项的信息
				for (String value : values) {
					// Entries come in two shapes: one names a communicateTaskId, and the workitem
					// ids are those process parameters keyed communicateTaskId whose value equals
					// it. The other lists communicateWorkitemIds directly.
					List workitemIds = null;
					JSONObject json = JSONObject.fromObject(value);
					if (json.containsKey("communicateTaskId")) {
						List<String> keys = new ArrayList<>();
						keys.add("communicateTaskId");
						Map<String, Object> parameterAsMap = new HashMap<>();
						parameterAsMap.put("processId", context.getProcessInstance().getFdId());
						parameterAsMap.put("fdKeys", keys);
						// Loads every communicateTaskId parameter of this process; the query
						// repeats for each entry that carries a communicateTaskId.
						List<LbpmProcessParameter> params = context.getAccessManager().find(
								"LbpmProcessParameter.findByProcessIdAndFdkeys", parameterAsMap);
						workitemIds = new ArrayList<>();
						String communicateTaskId = json.get("communicateTaskId").toString();
						for (LbpmProcessParameter parameter : params) {
							// A parameter whose value is the same task id as the entry (e.g. both
							// "T1") was written for one of that task's workitems, so its task id
							// joins the list.
							if (parameter.getFdValue().equals(communicateTaskId)) {
								workitemIds.add(parameter.getFdTaskId());
							}
						}
					} else if (json.containsKey("communicateWorkitemIds")) {
						workitemIds = (List) json.get("communicateWorkitemIds");
					}
					// Entries with neither key, or whose list resolves empty, are skipped.
					if (!ArrayUtil.isEmpty(workitemIds)) {
						if (workitemIds.contains(currWorkitem.getFdId())) {
							// 移除匹配的信息
							context.getProcessParameters().removeInstanceParam(currWorkitem.getFdParent(),
									"communicateAuditNoteInfos", value);
							break A;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	// The task is executed first, then the event is fired and follow info is updated for the
    	// same context.
    	context.execute(task);
    	context.fire(new LbpmHandlerCommunicateEvent(parameters));
		context.getServiceManager().getLbpmFollowService().
			updateFollowInfo(context);
        return getExecuteResult(context, parameters);
    }

	@Override
	protected void saveAuditNote(TaskExecutionContext context, OperationParameters parameters) {
		AuditNoteContext noteContext = new AuditNoteContext(context,
				this.operationType.getType(),
				getActionNameForOpinion(context, parameters),
				getActionInfoForOpinion(context, parameters),
				this.getAuditNote(context, parameters.getParameterJson()));
		noteContext.setOperationParameter(parameters.getParameterJson());
		
		noteContext.setHandler(UserUtil.getUser());
		
        adjustAuditNoteContext(context, parameters, noteContext);
		String privateOpinionIds=this.getParamStringValue(parameters, "privateOpinionIds");
		if(StringUtil.isNotNull(privateOpinionIds)) {
			noteContext.setPrivateOpinionIds(privateOpinionIds);
		}
		// Ids are split on ";". Empty pieces and ids that load no org element are skipped, so
		// "a;;b" adds at most a and b.
		String noticeHandlerIds=this.getParamStringValue(parameters, "noticeHandlerIds");
		if(StringUtil.isNotNull(noticeHandlerIds)) {
			Set<SysOrgElement> readers=noteContext.getReaders();
			for(String noticeHandlerId : noticeHandlerIds.split(";")) {
				if(StringUtil.isNotNull(noticeHandlerId)) {
					SysOrgElement sysOrgElement=context.getAccessManager().get(
							SysOrgElement.class, noticeHandlerId);
					if(sysOrgElement!=null) {
						readers.add(sysOrgElement);
					}
				}
			}
			noteContext.setReaders(readers);
		}
        // The access service persists the note and returns it; a null return skips all linking
        // below.
        LbpmAuditNote lbpmAuditNote=(LbpmAuditNote) context.getServiceManager()
        		.getLbpmAuditNoteAccessService().add(noteContext);
		//记录审批意见ID，并关联到同一时刻发起沟通的审批意见
		if (lbpmAuditNote != null) {
			// Existing temp data is parsed and extended rather than replaced, so other keys
			// survive; execute later reads lbpmAuditNoteId from it.
			String tempData=parameters.getTempData();
			JSONObject json  = null;
			if(StringUtil.isNotNull(tempData)) {
				json= JSONObject.fromObject(tempData);
			}else {
				json = new JSONObject();
			}
			json.put("lbpmAuditNoteId",lbpmAuditNote.getFdId());
			parameters.setTempData(json.toString());
			// For a workitem that has a parent, the parent's follow_lbpmAuditNoteId notes are
			// scanned for one created within 1000 ms of this workitem's start. For example, a note
			// created at 5000 ms and a start at 5800 ms differ by 800, so they are linked.
			if(context.getWorkitem().getFdParent()!=null) {
				//发送沟通
				List<String> nodeIds=context.getProcessParameters()
						.getInstanceParamValues(context.getWorkitem().getFdParent(), 
								"follow_lbpmAuditNoteId");
				for(String nodeId:nodeIds) {
					LbpmAuditNote note= context.getAccessManager().
						get(LbpmAuditNote.class, nodeId,true);
					long time1=note.getFdCreateTime().getTime();
					long time2=context.getWorkitem().getFdStartDate().getTime();
					if(Math.abs(time2-time1)>1000) {
						//允许误差1s
						continue;
					}
					JSONObject extInfo=null;
					if(StringUtil.isNotNull(lbpmAuditNote.getFdExtInfo())) {
						extInfo=JSONObject.fromObject(lbpmAuditNote.getFdExtInfo());
					}else {
						extInfo=new JSONObject();
					}
					// accumulate adds the key if absent; if communicateParentId already exists,
					// net.sf.json turns its value into an array.
					extInfo.accumulate("communicateParentId",nodeId);
					lbpmAuditNote.setFdExtInfo(extInfo.toString());
					context.getAccessManager().update(lbpmAuditNote);

					// Only the first note inside the time window is linked.
					break;
				}
			}
		}
	}

	@Override
    protected void adjustAuditNoteContext(TaskExecutionContext context,
			OperationParameters parameters, AuditNoteContext noteContext) {
    	JSONObject param=JSONObject.fromObject(parameters.getParameter());
		String token=this.checkAndMarkHiddenAuditNote(context, parameters, param);
		if (token != null) {
			noteContext.setPrivateGroup(token);
		}

        List orgList = getCommunicateHandlers(parameters);
		noteContext.getReaders().addAll(orgList);
	}

    // 检查当前操作是否需要隐藏处理人审批意见并返回对应的token， 如果token为null 表示不需要隐藏审批意见
	private String checkAndMarkHiddenAuditNote(TaskExecutionContext context,
			OperationParameters parameters, JSONObject param) {
		return CommunicateAuditNoteToken.createHiddenAuditNoteToken(context, parameters, param);
	}

	/**
	 * Creates an unsaved task bound to the current node, process and workitem (as parent), with
	 * the current user as the one who started communicating and status "20".
	 */
	private CommunicateTask createCommunicateTask(TaskExecutionContext context) {
    	CommunicateTask task = new CommunicateTask();
    	task.setFdActivityType("communicateTask");
    	task.setFdNode(context.getNodeInstance());
    	task.setFdParent(context.getWorkitem());
    	task.setFdProcess(context.getProcessInstance());
    	task.setFdStatus("20");
    	task.setFdCommOrg(UserUtil.getUser());
		return task;
	}

    /**
     * Returns a fixed template: the part before %% carries placeholders, and the part after lists
     * the ';'-separated resource keys that fill them.
     */
    protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-communicate:lbpmProcess.processor.identity.process;sys-lbpmservice-operation-communicate:lbpmOperations.fdOperType.processor.communicate";
	}
    protected String getActionInfoForOpinion(TaskExecutionContext context,
    		OperationParameters parameters) {
    	// With multi-language support on, the info carries ids and the operation as JSON so they
    	// can be rendered per language; otherwise display names are embedded directly.
    	if(NodeInstanceUtils.isLangSuportEnabled()) {
    		return getActionInfoForOpinion4Lang( context,
		    		parameters);
    	}else {
	    	// Names are joined with ";". The text is cut to 1500 characters plus "...", so a
	    	// 1600-character list keeps its first 1500 characters.
	    	StringBuilder toOtherHandlerNames = new StringBuilder();
	    	for(SysOrgElement org : getCommunicateHandlers(parameters)) {
	    		if (toOtherHandlerNames.length() > 0) {
	    			toOtherHandlerNames.append(";");
	    		}
	    		toOtherHandlerNames.append(org.getFdName());
	    	}
	    	String n = toOtherHandlerNames.toString();
	    	if(n.length() > 1500){
	    		n = n.substring(0, 1500) + "...";
	    	}
	    	return "sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.communicate%%" 
	    				+ getOperationName(parameters) + "##" + n ;
    	}
    }
	
	/**
	 * Builds "key%%opr JSON##org JSON". The length check runs before each append, so the id string
	 * can exceed 1500 characters by one id. Once it passes 1500, "ext":"..." is added and the loop
	 * stops; e.g. at 1510 characters the next id is not appended.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
    		OperationParameters parameters) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		StringBuilder toOtherHandlerIds = new StringBuilder();
		for(SysOrgElement org : getCommunicateHandlers(parameters)) {
			if(toOtherHandlerIds.length() > 1500){
				json.accumulate("ext", "...");
				break;
			}
			if (toOtherHandlerIds.length() > 0) {
				toOtherHandlerIds.append(";");
			}
			toOtherHandlerIds.append(org.getFdId());
		}
		json.accumulate("value", toOtherHandlerIds.toString());
		// Describes the operation by its type and current name so the opinion text can show it.
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		opr.accumulate("def", this.getOperationName(parameters));
    	return "sys-lbpmservice-operation-communicate:lbpmNode.opInfo.handler.communicate%%" 
    			+ opr.toString() + "##" + json.toString() ;
	}
    
    @Override
    public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
    	// The inherited info is kept, and its name is replaced only when a custom communicate name
    	// resolves to non-null.
    	OperationInfo operationInfo = super.getOperationInfo(checkParam);
		if (operationInfo != null) {
			String extName=getCommunicateCustomName(checkParam);
			if(extName!=null) {
				operationInfo.setName(extName);
			}
		}
    	return operationInfo;
    }

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {

		if (checkParam.getExecution().isSuspended()) {
			return false;
		}
		
		if ("communicateWorkitem".equals(
				checkParam.getTask().getFdActivityType())) {
			Execution execution = checkParam.getExecution().getFdParent();
			if(execution == null) {
				return false;
			}
			
			String isCommOpt = checkParam.getProcessParameters().getInstanceParamValue(checkParam.getProcess(),
							"isCommOpt" + execution.getFdTaskId());

			if(isCommOpt != null && Boolean.valueOf(isCommOpt)) {
				return true;
			}
			
			return false;
		}
		
		if("51".equals(checkParam.getTask().getFdStatus())){
			return false;
		}
		
		// The cast to Object only lets getClass be called; isAssignableFrom accepts
		// ManualNodeDefinition and any subclass.
		return ManualNodeDefinition.class.isAssignableFrom(((Object) checkParam.getNodeDefinition()).getClass());
	}

	/**
	 * 判断是否在沟通方式为“自定义”多次沟通下，当前处理处理人的沟通人员是否在 多次沟通的范围内;
	 */
	private boolean includedCommucateScope(OperationCheckerParameters checkParam, List<SysOrgElement> communicateHandlers) {
		TaskInstance task = checkParam.getTask();
		if (!"communicateWorkitem".equals(task.getFdActivityType())) {
			return true;
		}
		
		Execution commTaskExecution = checkParam.getExecution().getFdParent();
		if(!"communicateTask".equals(commTaskExecution.getFdActivityType())) {
			return true;
		}
		String communicateTaskId=commTaskExecution.getFdTaskId();

		String isCommOpt = checkParam.getProcessParameters().getInstanceParamValue(
				checkParam.getProcess(), 
				"isCommOpt" + communicateTaskId);
		// Boolean.parseBoolean ignores case, so "TRUE" enables the scope check and any other text
		// skips it.
		if(isCommOpt == null || !Boolean.valueOf(Boolean.parseBoolean(isCommOpt))) {
			return true;
		}
		
		// The scope list is kept against the parent workitem under "selectTempOrgScope" plus the
		// communicate task id.
		LbpmWorkitem parent = ((LbpmWorkitem) task).getFdParent();
		String orgType = "selectTempOrgScope" + communicateTaskId;
		List<SysOrgElement> elementsOnScope = orgTemporaryStore.findTempOrgElements(orgType, parent);
		if (CollectionUtils.isEmpty(elementsOnScope)) {
			return true;
		}

		// Every chosen person must match by id: with scope {A, B}, choosing {A, C} fails on C.
		for (SysOrgElement qs: communicateHandlers) {
			if (!findOrgElement(qs, elementsOnScope)) {
				return false;
			}
		}
		
		return true;
	}
	

	/**
	 * Matches on fdId rather than object identity, so separately loaded elements for the same org
	 * compare equal.
	 */
	private boolean findOrgElement(SysOrgElement target, List<SysOrgElement> scopes) {
		for (SysOrgElement scope : scopes) {
			if (scope.getFdId().equals(target.getFdId())) {
				return true;
			}
		}
		return false;
	}


	public void setOrgTemporaryStore(OrgTemporaryStore orgTemporaryStore) {
		this.orgTemporaryStore = orgTemporaryStore;
	}

	/**
	 * Returns def unchanged unless multi-language is enabled and the node is an
	 * AbstractManualNode. It then gathers translations from the node's langs JSON and from the
	 * referenced operations definition, and returns the user-language text of every matching
	 * entry.
	 */
	private static String getLangName(NodeDefinition nodeDefinition,String type,String def) throws Exception {
		// 参数判断，如果是多语言环境没有开启直接返回原结果
		if (!NodeInstanceUtils.isLangSuportEnabled()) {
			return def;
		}
		if(nodeDefinition instanceof AbstractManualNode) {
			JSONObject json = new JSONObject();
			AbstractManualNode anode = (AbstractManualNode)nodeDefinition;
			if(StringUtil.isNotNull(anode.getLangs())){
				json = JSONObject.fromObject(anode.getLangs());
			}
			if(StringUtil.isNotNull(anode.getOperationsDefinition().getRefId())){
				IXMLDataBean bean = (IXMLDataBean) SpringBeanUtil.getBean("getOperationsByDefinitionService");
				RequestContext rc = new RequestContext();
				rc.setParameter("fdId", anode.getOperationsDefinition().getRefId());
				List list = bean.getDataList(rc);
				if(!list.isEmpty()){
					@SuppressWarnings("unchecked")
					Map<String,String> operation = (Map<String, String>) list.get(0);
					JSONObject ojs = new JSONObject();
					if(StringUtil.isNotNull(operation.get("operation"))){
						JSONArray allOprs = JSONArray.fromObject(operation.get("operation"));
						for(int i=0;i<allOprs.size();i++){
							JSONObject opr = allOprs.getJSONObject(i);
							if(opr.containsKey("langs") && StringUtil.isNotNull(opr.getString("langs"))){
								// Each operation with translations is stored under "type-name",
								// e.g. "handler_communicate-Ask".
								ojs.put(opr.getString("type")+"-"+opr.getString("name"), opr.getString("langs"));
							}
						}
						// This replaces any nodeOpr that came from the node's own langs, but only
						// when the referenced definition has an operation list.
						json.put("nodeOpr", ojs);
					}
				}
			}
			
			String oprType = type;
			String currOprName = def;
			JSONObject nodeOpr = json.optJSONObject("nodeOpr");
			if (nodeOpr == null) {
				return def;
			}
			StringBuffer sb = new StringBuffer();
			for(Object obj : nodeOpr.keySet()) {
				String key = (String) obj;
				// The type is matched as a substring of the key, and a translation is appended
				// only when one of its entries has value equal to def. Several matching keys
				// therefore concatenate their texts.
				if(key.indexOf(oprType)!=-1) {
					String langs = nodeOpr.getString(key);
					if(StringUtil.isNotNull(langs)) {
						JSONArray ja = JSONArray.fromObject(langs);
						for(int i=0;i<ja.size();i++) {
							JSONObject jo = ja.getJSONObject(i);
							if(currOprName.equals(jo.getString("value"))) {
								sb.append(NodeInstanceUtils.getValueByUserLang(langs, currOprName));
								break;
							}
						}
					}
				}
			}
			// When nothing matched, the caller gets def back unchanged.
			if(sb.length()==0) {
				return def;
			}else {
				return sb.toString();
			}
		}
		return def;
	}
    /**
     * Looks up the workitem's communicateTaskId parameter, then the process-level parameter keyed
     * by that id, whose JSON may hold oprName. The first handler_communicate operation of the node
     * supplies the name. A stored oprName is passed as the default to getLangName, so with
     * languages off the result is the oprName itself. Returns null for non-manual nodes or when no
     * such operation exists.
     */
    public static String getCommunicateCustomName(NodeDefinition nodeDefinition,LbpmWorkitem workitem) {
    	String oprName = null;
    	if ("communicateWorkitem".equals(
				workitem.getFdActivityType())) {
    		if(workitem.getFdParent() != null) {
    			AccessManager accessManager =(AccessManager) SpringBeanUtil.getBean("accessManager");
    			Map<String, Object> params = new HashMap<>();
    			params.put("processId", workitem.getFdProcess().getFdId());
    			params.put("taskId", workitem.getFdId());
    			params.put("taskType", workitem.getFdActivityType());
    			params.put("fdKeys", "communicateTaskId");
    			LbpmProcessParameter parameter = (LbpmProcessParameter) accessManager.findFirst("LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskTypeAndFdkeys", params);
    			if(parameter != null) {
    				String communicateTaskId = parameter.getFdValue();
    				if(StringUtil.isNotNull(communicateTaskId)) {
    					// The same map is reused: processId stays, while taskId, taskType and
    					// fdKeys are overwritten for the process-level lookup.
    					params.put("taskId", workitem.getFdProcess().getFdId());
    	    			params.put("taskType", "processInstance");
    	    			params.put("fdKeys", communicateTaskId);
    	    			parameter = (LbpmProcessParameter) accessManager.findFirst("LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskTypeAndFdkeys", params);
    	    			if(parameter != null) {
    	    				String communicateTaskParam = parameter.getFdValue();
    	    				JSONObject taskParams = JSONObject.fromObject(communicateTaskParam);
    	    				if(taskParams.has("oprName")) {
    	    					oprName = taskParams.getString("oprName");
    	    				}
    	    			}
    				}
    			}
    		}
		}
    	if(nodeDefinition!=null && nodeDefinition instanceof ManualNodeDefinition) {
    		//累加沟通的自定义名称(自定义操作名称)
			ManualNodeDefinition manualNodeDefinition=(ManualNodeDefinition) nodeDefinition;
			String extName=null;
			ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService) SpringBeanUtil.getBean("lbpmOperMainService");
			for( OperationDefinition operationDefinition: lbpmOperMainService.getRefOperationsDefinition(
					manualNodeDefinition.getOperationsDefinition()).getHandlerOperations()) {
				if(!"handler_communicate".equals(operationDefinition.getType())) {
					continue;
				}
				extName=operationDefinition.getName();
				try {
					String langName = getLangName(nodeDefinition,"handler_communicate",StringUtil.isNotNull(oprName)?oprName:extName);
					if (StringUtil.isNotNull(langName)) {
						extName = langName;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Only the first handler_communicate operation is considered; a failed translation
				// keeps its plain name.
				break;
			}
			return extName;
    	}
    	return null;
    }
    /**
     * Same resolution as the workitem variant, but reads both parameters through the checker's
     * process parameters and only when the execution has a parent.
     */
    public static String getCommunicateCustomName(OperationCheckerParameters checkParam) {
    	String oprName = null;
    	if ("communicateWorkitem".equals(
				checkParam.getTask().getFdActivityType())) {
			Execution execution = checkParam.getExecution().getFdParent();
			if(execution != null) {
				String communicateTaskId = checkParam.getProcessParameters().getInstanceParamValue(checkParam.getTask(), "communicateTaskId");
				if(StringUtil.isNotNull(communicateTaskId)) {
					String communicateTaskParam = checkParam.getProcessParameters().getInstanceParamValue(checkParam.getProcess(), communicateTaskId);
					JSONObject taskParams = JSONObject.fromObject(communicateTaskParam);
					if(taskParams.has("oprName")) {
						oprName = taskParams.getString("oprName");
					}
				}
			}
		}
    	NodeDefinition nodeDefinition=checkParam.getNodeDefinition();
    	if(nodeDefinition!=null && nodeDefinition instanceof ManualNodeDefinition) {
    		//累加沟通的自定义名称(自定义操作名称)
			ManualNodeDefinition manualNodeDefinition=(ManualNodeDefinition) nodeDefinition;
			String extName=null;
			ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService) SpringBeanUtil.getBean("lbpmOperMainService");
			for( OperationDefinition operationDefinition: lbpmOperMainService.getRefOperationsDefinition(
					manualNodeDefinition.getOperationsDefinition()).getHandlerOperations()) {
				if(!"handler_communicate".equals(operationDefinition.getType())) {
					continue;
				}
				extName=operationDefinition.getName();
				try {
					String langName = getLangName(nodeDefinition,"handler_communicate",StringUtil.isNotNull(oprName)?oprName:extName);
					if (StringUtil.isNotNull(langName)) {
						extName = langName;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			return extName;
    	}
    	return null;
    }

}
