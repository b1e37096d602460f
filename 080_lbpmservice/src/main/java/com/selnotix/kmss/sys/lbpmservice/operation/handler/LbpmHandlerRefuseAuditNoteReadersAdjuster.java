package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpmext.authorize.service.spring.AuthorizeResultsEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 驳回后，调整审批记录的rtReaders阅读信息。
 * 当有新的处理人时，添加新的处理人到阅读者
 */
public class LbpmHandlerRefuseAuditNoteReadersAdjuster implements IEventListener {
	
	/**
	 * The instance parameter key is the fact node id plus this suffix, and its values are the
	 * audit note ids to adjust.
	 */
	public static final String AUDIT_NOTE_ID_SUFFIX = "#auditNoteIdForRefuse";
	
	/**
	 * 处批记录服务
	 */
	private ILbpmAuditNoteService lbpmAuditNoteService;
	
	/**
	 * Reacts to three events on the node. Entering a task adds the new expecter as a reader,
	 * authorization changes add the affected people, and a task end removes the stored ids.
	 */
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		String nodeId = execution.getNodeInstance().getFdFactNodeId();
		String key = nodeId + AUDIT_NOTE_ID_SUFFIX;
		List<String> auditNoteIds = execution.getProcessParameters().getInstanceParamValues(execution.getProcessInstance(), key);
		// Nothing is stored for this node, so there is nothing to adjust.
		if(auditNoteIds.isEmpty()){//没有驳回记录时，无需处理
			return;
		}
		if((Object)execution.getEvent() instanceof EnterTaskEvent){//处理人任务生成时
			for (String auditNoteId : auditNoteIds) {
				LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) lbpmAuditNoteService.findByPrimaryKey(auditNoteId, null, true);
				if(lbpmAuditNote != null){
					// Updates only when addRtReader reports a change, so an existing reader causes
					// no write.
					if(lbpmAuditNote.addRtReader(execution.getWorkitem().getFdExpecter().getFdId())){//添加处批阅读者
						lbpmAuditNoteService.update(lbpmAuditNote);
					}
				}
			}
		}else if((Object)execution.getEvent() instanceof AuthorizeResultsEvent){//当有权限调整时
			AuthorizeResultsEvent authorizeResultsEvent = (AuthorizeResultsEvent)(Object)execution.getEvent();
			Set<String> readerIds = getHandler(authorizeResultsEvent.getAuthorizeResult());
			// Authorization results that yield no people leave the notes untouched.
			if(readerIds.isEmpty()){
				return;
			}
			for (String auditNoteId : auditNoteIds) {
				LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) lbpmAuditNoteService.findByPrimaryKey(auditNoteId, null, true);
				if(lbpmAuditNote != null){
					boolean isAdd = false;
					for (String readerId : readerIds) {
						if(lbpmAuditNote.addRtReader(readerId)){
							isAdd = true;
						}
					}
					// At most one update per note, and only when at least one reader was new.
					if(isAdd){
						lbpmAuditNoteService.update(lbpmAuditNote);
					}
				}
			}
		}else if (execution.getEvent() instanceof EndedTaskEvent) {
			// 任务结束时，清理流程变量
			execution.getProcessParameters().removeInstanceParam(execution.getProcessInstance(), key);
		}
	}
	
	/**
	 * Reader and handler results add the expecter, every authorizer and the authorized person, and
	 * reader results also add the authorized readers. Proxy results add only the authorized
	 * person. Other types are ignored, and a null list gives an empty set.
	 */
	private Set<String> getHandler(List<AuthorizeResult> results) {
		Set<String> handlerIds = new HashSet<String>();
		if (results == null) {
			return handlerIds;
		}
		for (AuthorizeResult result : results) {
			if ("reader".equals(result.getType())
					|| "handler".equals(result.getType())) {
				if (result.getExpecter() != null) {
					handlerIds.add(result.getExpecter().getFdId());
				}
				for (AuthorizeRelation rtlation : result.getAuthorizers()) {
					handlerIds.add(rtlation.getFdAuthorizer().getFdId());
					if ("reader".equals(result.getType())) {
						if (rtlation.getFdAuthorizedPerson() != null) {
							handlerIds.add(rtlation.getFdAuthorizedPerson().getFdId());
						}
						for (SysOrgElement reader : rtlation.getFdAuthorizedReaders()) {
							handlerIds.add(reader.getFdId());
						}
					} else {
						handlerIds.add(rtlation.getFdAuthorizedPerson().getFdId());
					}
				}
			} else if ("proxy".equals(result.getType())) {
				for (AuthorizeRelation rtlation : result.getAuthorizers()) {
					handlerIds.add(rtlation.getFdAuthorizedPerson().getFdId());
				}
			}
		}
		return handlerIds;
	}
	
	
	public void setLbpmAuditNoteService(ILbpmAuditNoteService lbpmAuditNoteService) {
		this.lbpmAuditNoteService = lbpmAuditNoteService;
	}

}
