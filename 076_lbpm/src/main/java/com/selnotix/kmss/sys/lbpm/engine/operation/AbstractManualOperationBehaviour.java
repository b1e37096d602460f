/*
 * Base for operations that a person performs: before it computes the result, it records an
 * approval opinion (audit note). saveAuditNote builds an AuditNoteContext from the action name and
 * info that subclasses supply, plus the request JSON. It lets hooks adjust the context, applies
 * the visibility options, stamps the parent-opinion grouping id, and saves the note through the
 * audit-note access service. The other helpers read values from the parameter JSON, where null,
 * JSON null and the text "null" all count as null, and copy chosen flags into the execution's temp
 * parameters.
 */
package com.selnotix.kmss.sys.lbpm.engine.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Set;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractManualOperationBehaviour extends AbstractOperationBehaviour{
	
	private Logger logger = LoggerFactory.getLogger(AbstractManualOperationBehaviour.class);
	
	@Override
	public ExecuteResult prepareExecute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The note is saved first, so an exception while saving stops getExecuteResult from
		// running.
		saveAuditNote(context, parameters);
		return getExecuteResult(context, parameters);
	}

	/**
	 * Copies notifyOnFinish and notifyForFollow, each one only when its key is present in the
	 * JSON.
	 */
	protected void putNotifyOnFinishIntoTemp(TaskExecutionContext context, JSONObject parameterJson) {
		putBooleanParamIntoTemp(context, parameterJson, "notifyOnFinish");
		putNotifyForFollowIntoTemp(context, parameterJson);
	}

	protected void putNotifyForFollowIntoTemp(TaskExecutionContext context, JSONObject parameterJson) {
		putBooleanParamIntoTemp(context, parameterJson, "notifyForFollow");
	}

	protected void putNotifyTypeIntoTemp(TaskExecutionContext context, JSONObject parameterJson) {
		String key = "notifyType";
		if(parameterJson.containsKey(key)) {
			Object object = parameterJson.get(key);
			// Unlike the typed helpers, this uses toString, so a number such as 2 is stored as "2"
			// instead of failing a cast.
			String value = object == null || object instanceof JSONNull || "null".equals(object) ? null : object.toString();
			context.getExecuteParameters().getTempParameters().put(key, value);
		}
		putStringParamIntoTemp(context, parameterJson, "notifyLevel");
	}

	/**
	 * 保存审批意见
	 * @param context
	 * @param parameters
	 */
	protected void saveAuditNote(TaskExecutionContext context, OperationParameters parameters){
		// operationType is inherited from the base class and must be set before this runs.
		AuditNoteContext auditNoteContext = new AuditNoteContext(
				context,
				operationType.getType(),
				getActionNameForOpinion(context, parameters),
				getActionInfoForOpinion(context, parameters),
				getAuditNote(context, parameters.getParameterJson())
		);
		auditNoteContext.setOperationParameter(parameters.getParameterJson());
		//审批意见的处理人
		auditNoteContext.setHandler(UserUtil.getUser());
		//调整审批意见上下文
		adjustAuditNoteContext(context, parameters, auditNoteContext);
		//隐藏可见
		String privateOpinionIds = getParamStringValue(parameters, "privateOpinionIds");
		if(StringUtil.isNotNull(privateOpinionIds)) {
			auditNoteContext.setPrivateOpinionIds(privateOpinionIds);
		}
		//可见人员
		String noticeHandlerIds = getParamStringValue(parameters, "noticeHandlerIds");
		if(StringUtil.isNotNull(noticeHandlerIds)) {
			// The final reader set is the context's existing readers plus the readers resolved
			// here.
			Set<SysOrgElement> readers = auditNoteContext.getReaders();
			// Ids are separated by semicolons; empty segments and ids that resolve to no org
			// element are skipped, so "a;;b" looks up only a and b.
			for(String noticeHandlerId : noticeHandlerIds.split(";")) {
				if(StringUtil.isNotNull(noticeHandlerId)) {
					SysOrgElement readerOrgElement = context.getAccessManager().get(SysOrgElement.class, noticeHandlerId);
					if(readerOrgElement != null) {
						readers.add(readerOrgElement);
					}
				}
			}
			auditNoteContext.setReaders(readers);
		}
		//saveAuditNote前置处理
		postProcessBeforeSaveAuditNote(context, parameters, auditNoteContext);
		// The access service returns the saved note, and that note is passed to the after-save
		// hook.
		LbpmAuditNote auditNote = (LbpmAuditNote) context.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
		//saveAuditNote后置处理
		postProcessAfterSaveAuditNote(context, parameters, auditNote);
	}

	/**
	 * saveAuditNote前置处理方法
	 * @param context
	 * @param parameters
	 */
	protected void postProcessBeforeSaveAuditNote(TaskExecutionContext context, OperationParameters parameters, AuditNoteContext auditNote) {
		//处理分组信息
		doSaveGroupInfoBeforeSaveAuditNote(context, parameters, auditNote);
	}

	/**
	 * 保存分组信息
	 * @param context
	 * @param parameters
	 * @param auditNote
	 */
	protected void doSaveGroupInfoBeforeSaveAuditNote(TaskExecutionContext context, OperationParameters parameters, AuditNoteContext auditNote){
		//保存审批意见的分组信息
		//处理父审批意见ID
		TaskInstance task = context.getTask();
		if (task != null && context.getProcessParameters() != null) {
			// The parent opinion id is an instance parameter of this task; when it is absent, no
			// grouping info is written.
			String pAuditNodeId = context.getProcessParameters().getInstanceParamValue(task, "Parent_Task_AuditNoteId");
			if(StringUtil.isNotNull(pAuditNodeId)) {
				String extInfo = auditNote.getExtInfo();
				com.alibaba.fastjson.JSONObject extInfoJson = null;
				if(StringUtil.isNull(extInfo)) {
					extInfoJson = new com.alibaba.fastjson.JSONObject();
				} else if (extInfo.indexOf("{") != -1 && extInfo.indexOf("}") != -1) {
					try {
						extInfoJson = com.alibaba.fastjson.JSONObject.parseObject(extInfo);
					} catch (Exception e) {
						// Not JSON after all: left unchanged below.
					}
				}
				// When the existing extInfo cannot hold the id, the id is backed up as a process
				// instance parameter keyed "Parent_Task_AuditNoteId#" plus the task fdId, and
				// extInfo stays unchanged.
				if(extInfoJson == null) {
					context.getProcessParameters().addInstanceParamValue(
							context.getProcessInstance(),
							"Parent_Task_AuditNoteId#"
									+ task.getFdId(),
							pAuditNodeId);
					if(logger.isWarnEnabled()) {
						logger.warn("审批意见的附加信息不为空并且非json对象，设置父审批意见ID信息失败，影响审批意见的分组功能。"
								+ "父意见ID信息备份到了流程实例参数，可用于数据恢复，具体可查看AbstractManualOperationBehaviour.postProcessBeforeAdd方法");
					}
				}
				if(extInfoJson != null) {
					// Keeps any existing extInfo keys and overwrites only the parent id.
					extInfoJson.put("Parent_Task_AuditNoteId", pAuditNodeId);
					auditNote.setExtInfo(extInfoJson.toJSONString());
				}
			}
		}
	}

	/**
	 * saveAuditNote后置处理方法
	 * @param context
	 * @param parameters
	 */
	protected void postProcessAfterSaveAuditNote(TaskExecutionContext context, OperationParameters parameters, LbpmAuditNote auditNote) {
	}

	/**
	 * 保存审批意见之前调整上下文的方法
	 * @param context
	 * @param parameters
	 */
	protected void adjustAuditNoteContext(TaskExecutionContext context, OperationParameters parameters, AuditNoteContext auditNote) {
	}

	/**
	 * 审批意见上的操作名称
	 * @param context
	 * @param parameters
	 * @return
	 */
	protected abstract String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters);

	/**
	 * 审批意见上的操作信息
	 * @param context
	 * @param parameters
	 * @return
	 */
	protected abstract String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters);

	/**
	 * Reads from the parsed JSON, whereas the OperationParameters overload of getParamStringValue
	 * parses the raw parameter string.
	 */
	protected String getOperationName(OperationParameters parameters){
		return getParamStringValue(parameters.getParameterJson(), "operationName");
	}

	protected String getAuditNote(TaskExecutionContext context, String parameters){
		return getAuditNote(context, JSONObject.fromObject(parameters));
	}

	/**
	 * Subclasses may override this to derive the note another way; the String overload parses its
	 * input and delegates here.
	 */
	protected String getAuditNote(TaskExecutionContext context, JSONObject parameters) {
		return getParamStringValue(parameters, "auditNote");
	}

	protected String getParamStringValue(OperationParameters parameters, String key){
		return getParamStringValue(parameters.getParameter(), key);
	}

	protected String getParamStringValue(String parameters, String key){
		return getParamStringValue(JSONObject.fromObject(parameters), key);
	}

	protected String getParamStringValue(JSONObject parameters, String key){
		return getParamValue(parameters, key, String.class);
	}

	/**
	 * An absent key gives null, the same as an explicit null.
	 */
	protected <T> T getParamValue(JSONObject parameters, String key, Class<T> clasz){
		return parameters.containsKey(key) ? getJsonValue(parameters, key, clasz) : null;
	}

	protected void putStringParamIntoTemp(TaskExecutionContext context, JSONObject parameters, String key){
		putParamIntoTemp(context, parameters, key, String.class);
	}

	protected void putBooleanParamIntoTemp(TaskExecutionContext context, JSONObject parameters, String key){
		putParamIntoTemp(context, parameters, key, Boolean.class);
	}

	protected <T> void putParamIntoTemp(TaskExecutionContext context, JSONObject parameters, String key, Class<T> clasz){
		// An absent key leaves any earlier temp value in place; a key that is present with a null
		// value overwrites it with null.
		if(parameters.containsKey(key)) {
			context.getExecuteParameters().getTempParameters().put(key, getJsonValue(parameters, key, clasz));
		}
	}

	private <T> T getJsonValue(JSONObject parameters, String key, Class<T> clasz){
		Object object = parameters.get(key);
		// Class.cast throws ClassCastException when the stored value is not of the requested type.
		return object == null || object instanceof JSONNull || "null".equals(object) ? null : clasz.cast(object);
	}
	
}
