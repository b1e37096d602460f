/*
 * Manages assign items attached to a workflow document. A holder completes an item and may pass it
 * on, or a handler's pass operation may start new items. doAssign closes the current item and its
 * to-do. For each given assignee it saves a child item in status 20, sends a to-do through
 * sendNotifyToDo and grants read rights on the main document, and it always ends with an audit
 * note from createAuditNote. onApplicationEvent deletes items when a process is deleted and
 * rewrites the action info of pass notes. When a flow finishes or is discarded, it turns running
 * items to status 00 and removes their to-dos.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.HandlerPassOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmAssignForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAssign;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAssignService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 分发服务类
 * 
 */
public class LbpmAssignServiceImp extends BaseServiceImp implements ILbpmAssignService, ApplicationListener, IEventListener {
    private static final Logger logger = LoggerFactory.getLogger(LbpmAssignServiceImp.class);

	/**
	 * Collaborators injected through the setters below; none is null-checked, so each must be
	 * wired before the methods that use it run.
	 */
	private AccessManager accessManager;
	private ISysOrgElementService sysOrgElementService;
	private ILbpmNotifyService lbpmNotifyService;
	private IMainModelPerstenceService mainModelPerstenceService;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setLbpmNotifyService(ILbpmNotifyService lbpmNotifyService) {
		this.lbpmNotifyService = lbpmNotifyService;
	}

	public void setMainModelPerstenceService(IMainModelPerstenceService mainModelPerstenceService) {
	    this.mainModelPerstenceService = mainModelPerstenceService;
	}
	
	@Override
	public void deleteByProcessId(String processId) {
	    // Assign items keep the main document's id in fdModelId, and doAssign loads the process by
	    // that same id, so the process id works as the model id for this statement.
	    accessManager.execute("LbpmAssign.deleteByModelId", new Object[] { processId });
	}

	@Override
	public void doAssign(LbpmAssignForm form) throws Exception {
		// The item the current user is handling; its model id and name locate both the main
		// document and the process, which share that id.
		LbpmAssign assignItem = (LbpmAssign) this.findByPrimaryKey(form.getFdAssignItemId());
		
		IBaseModel mainModel = getBaseDao().findByPrimaryKey(assignItem.getFdModelId(), assignItem.getFdModelName(), true);
		LbpmProcess process = (LbpmProcess) getBaseDao().findByPrimaryKey(assignItem.getFdModelId(), LbpmProcess.class.getName(),
				false);
		
		// 【分发项】状态更新为已完成
		assignItem.setFdStatus("30");
		// Status 30 marks the item done; the handler is the current user, while fdAssignee is kept
		// and becomes the assigner of any children created below.
		assignItem.setFdHandler(UserUtil.getUser());
		assignItem.setFdFinishDate(new Date());
		// The parent is persisted first so the children saved below can reference it through
		// fdParent.
		accessManager.update(assignItem);

		// 【分发项-待办】状态更新为已处理
		lbpmNotifyService.setTodoDone(mainModel, assignItem.getFdId(), null);

		// 【分发项】创建
		List<LbpmAssign> newAssignItems = new ArrayList<>();
		// Stays empty when no assignee ids are given, which skips child creation and the
		// read-right grant and makes createAuditNote record a reply instead of a forward.
		List<SysOrgElement> assignees = new ArrayList<SysOrgElement>();
		String toAssigneeIds = form.getToAssigneeIds();
		if (StringUtil.isNotNull(toAssigneeIds)) {
		    // Ids are separated by semicolons, so "a;b" asks for two elements, and each element
		    // found becomes one child item.
		    assignees = sysOrgElementService.findByPrimaryKeys(toAssigneeIds.split(";"));
			for (SysOrgElement assinee : assignees) {
				LbpmAssign newAssign = new LbpmAssign();
				newAssign.setFdAssignee(assinee);
				// The assigner of a child is the parent's assignee, not the current handler, so
				// each hop records who was originally asked.
				newAssign.setFdAssigner(assignItem.getFdAssignee());
				newAssign.setFdStartDate(new Date());
				// Status 20 is the running state that the finish/discard branch of
				// onApplicationEvent and getAssignJsonData query for.
				newAssign.setFdStatus("20");
				newAssign.setFdParent(assignItem);
				newAssign.setFdModelId(assignItem.getFdModelId());
				newAssign.setFdModelName(assignItem.getFdModelName());
				newAssign.setFdFactNodeId(assignItem.getFdFactNodeId());
				newAssign.setFdFactNodeName(assignItem.getFdFactNodeName());
				newAssign.setFdNodeLangs(assignItem.getFdNodeLangs());
				// The same can-assign flag from the form applies to every child of this hand-off.
				newAssign.setFdIsCanAssign(form.getFdIsCanAssign());
				
				newAssignItems.add(newAssign);
			}
			
			// All children are saved before any to-do is sent, so each has an id to use as the
			// to-do's parameter1.
			for (LbpmAssign newAssignItem : newAssignItems) {
				accessManager.save(newAssignItem);
			}
			
			sendNotifyToDo(assignItem, newAssignItems, process);
			
			// 添加主文档可阅读者
			mainModelPerstenceService.addMainModelReadRight(mainModel, assignees);
		}

		// Runs whether or not assignees were given; an empty newAssignItems list turns the note
		// into a plain reply.
		createAuditNote(form.getFdAssignOpinion(), form.getFdAuditNoteFrom(), toAssigneeIds, assignItem, newAssignItems, process);
	}

	/**
	 * Builds and saves the audit note for the handled item, copying node details from it and
	 * timing the work from the item's start date to now. With an empty newAssignItems it writes a
	 * reply action name. Otherwise the action info carries a JSON object of type org whose value
	 * is the raw semicolon-separated id string. Also used after the current user has been set as
	 * handler, since fdHandler is copied from the item.
	 */
	public LbpmAuditNote createAuditNote(String assignOpinion, String auditNoteFrom, String toAssigneeIds, LbpmAssign assignItem,
			List<LbpmAssign> newAssignItems, LbpmProcess process) {
		LbpmAuditNote note = new LbpmAuditNote();
		note.setFdFactNodeId(assignItem.getFdFactNodeId());
		note.setFdCreateTime(new Date());
		note.setFdNodeId(assignItem.getFdNodeId());
		note.setFdFactNodeName(assignItem.getFdFactNodeName());
		note.setFdLangs(assignItem.getFdNodeLangs());
		note.setFdProcess(process);
		note.setFdExpecter(assignItem.getFdAssignee());
		note.setFdWorkitemId(assignItem.getFdId());
		Date now = new Date();
		// Wall-clock milliseconds; a start at 10:00:00 and now at 10:05:00 gives 300000, and a
		// start date later than now is clamped to 0.
		long duration = now.getTime() - assignItem.getFdStartDate().getTime();
		note.setFdCostTime(duration < 0 ? 0 : duration);
		// Looked up from the Spring context on each call rather than injected; it returns the
		// working time the current user spent between the two instants.
		ILbpmTimeCountService lbpmTimeCountService = (ILbpmTimeCountService) SpringBeanUtil
				.getBean("lbpmTimeCountService");
		Long workTime = lbpmTimeCountService.getManHour(UserUtil.getUser(), assignItem.getFdStartDate().getTime(),
				now.getTime());
		note.setFdWorkTime(workTime < 0 ? 0 : workTime);
		if (newAssignItems.isEmpty()) {
			note.setFdActionKey("replyAssign");
			note.setFdActionInfo("sys-lbpmservice-support:lbpmAssign.fdOperType.replyAssign");
			note.setFdActionName(
					"{0}-{1}%%sys-lbpmservice-support:lbpmAssign.fdAssignee;sys-lbpmservice-support:lbpmAssign.fdOperType.replyAssign");
		} else {
			note.setFdActionKey("replyAssign");
			JSONObject json = new JSONObject();
			json.accumulate("type", "org");
			// For ids "a;b" this produces {"type":"org","value":"a;b"}, which is appended after
			// the "%%" separator.
			json.accumulate("value", toAssigneeIds);
			note.setFdActionInfo("sys-lbpmservice-support:lbpmAssign.fdOperType.processor.assign%%" + json.toString());
			note.setFdActionName(
					"{0}-{1}%%sys-lbpmservice-support:lbpmAssign.fdAssigner;sys-lbpmservice-support:lbpmAssign.fdOperType.assign");
		}
		note.setFdHandler(assignItem.getFdHandler());
		// A blank source leaves the note's own default in place.
		if (StringUtil.isNotNull(auditNoteFrom)) {
			note.setFdAuditNoteFrom(auditNoteFrom);
		}
		if (StringUtil.isNotNull(assignOpinion)) {
			// Turns the XML character references for carriage return and line feed back into real
			// line breaks, so "ok&#xD;&#xA;done" becomes "ok", CR, LF, "done".
			assignOpinion = assignOpinion.replaceAll("&#xD;", "\r");
			assignOpinion = assignOpinion.replaceAll("&#xA;", "\n");
		}
		note.setFdAuditNote(assignOpinion);
		note.addRtReader("1183b0b84ee4f581bba001c47a78b39d");
		note.setGroupInfo(null);
		accessManager.save(note);
		
		return note;
	}
	
	/**
	 * Sends one to-do per child item, each aimed only at that child's assignee, using the default
	 * notify type from LbpmSettingDefault and a level of "3". The message key names the child's
	 * assigner through a NotifyTextHolder that carries the assigner's name in each language.
	 */
	public void sendNotifyToDo(LbpmAssign assignItem, List<LbpmAssign> newAssignItems, LbpmProcess process) throws Exception {	    
        for (LbpmAssign item : newAssignItems) {
    		// 【分发项-待办】创建
            List<SysOrgElement> target = new ArrayList<SysOrgElement>();
            target.add(item.getFdAssignee());
            NotifyContext notifyContext = new NotifyContext(target, new LbpmSettingDefault().getDefaultNotifyType(), 1,
                    process, String.valueOf(3));
            NotifyMessageKey messageKey = new NotifyMessageKey();
	    	messageKey.setMsgKey("sys-lbpmservice-support:lbpmAssign.notify.assign");
	    	messageKey.addReplaceParameter("handler",
	    			new NotifyTextHolder(item.getFdAssigner().getFdName(), LbpmLangUtil.getOrgNameLangJsonArray(item.getFdAssigner()), "$org.fdName$",
	    					item.getFdAssigner()));
	    	// The item id ties the to-do to its item; doAssign's setTodoDone and the
	    	// finish/discard branch's remove both pass this same id to close it later.
	    	notifyContext.setParameter1(item.getFdId());
            notifyContext.setNotifyMessageKey(messageKey);
            lbpmNotifyService.send(notifyContext);
        }

	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// A null event is ignored; every branch below relies on the event source.
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		// 流程删除时删除分发项
		if (event instanceof Event_BeforeProcessDelete) {
			// The source of a before-delete event is the process being removed, and its items go
			// with it.
			LbpmProcess process = (LbpmProcess) obj;
			deleteByProcessId(process.getFdId());
		} else if (event instanceof LbpmBeforeCreateAuditNoteEvent) {
		    LbpmBeforeCreateAuditNoteEvent noteEvent = (LbpmBeforeCreateAuditNoteEvent) event;

		    // Only pass notes are touched. If the operation parameters name assignees, the action
		    // info is rewritten to show a pass with assignment, using the same JSON shape that
		    // createAuditNote builds.
		    if("handler_pass".equals(noteEvent.getAuditNote().getFdActionKey())){
	            JSONObject operParam = noteEvent.getAuditNoteContext().getOperationParameter();
	            if(operParam.has("assignParam")){
	                // fromObject accepts the nested value whether it is stored as a JSON string or
	                // as an object.
	                JSONObject assignParam = JSONObject.fromObject(operParam.get("assignParam"));
	                String toAssigneeIds = assignParam.getString("toAssigneeIds");
	                if (StringUtil.isNotNull(toAssigneeIds)) {
	                    LbpmAuditNote note = noteEvent.getAuditNote();
	                    JSONObject json = new JSONObject();
	                    json.accumulate("type", "org");
	                    json.accumulate("value", toAssigneeIds);
	                    note.setFdActionInfo("sys-lbpmservice-support:lbpmOperations.fdOperType.processor.pass.withAssign%%" + json.toString());
	                }
	            }
    		}
		} else if (event instanceof Event_SysFlowFinish || event instanceof Event_SysFlowDiscard) {// 流程结束或废弃时，遍历所有正在运行中的分发项，更新为废弃
			// The source here is the main document, and the query selects its items still in
			// running status 20.
			IBaseModel mainModel = (IBaseModel) obj;
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" lbpmAssign.fdStatus =:status and lbpmAssign.fdModelId =:modelId");
			hqlInfo.setParameter("status", "20");
			hqlInfo.setParameter("modelId", mainModel.getFdId());
			try {
                List<LbpmAssign> assignItems = this.findList(hqlInfo);
                if (!assignItems.isEmpty()) {
                    // Each running item is set to 00 and its to-do removed, so assignees are left
                    // with no open task on an ended flow.
                    for (LbpmAssign item : assignItems) {
                        item.setFdStatus("00");
                        accessManager.save(item);
                        lbpmNotifyService.remove(mainModel, item.getFdId(), null);
                    }
                }
            } catch (Exception e) {
                // The error is logged and not rethrown, so a failure here does not stop the finish
                // or discard of the flow.
                logger.error("流程结束时废弃分发项时出错", e);
            }
		}
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		// The cast requires this listener to be registered only for handler pass operations; any
		// other event type fails here.
		HandlerPassOperationEvent event = (HandlerPassOperationEvent) execution.getEvent();

		// Does nothing unless the operation parameter holds an assignParam with a non-empty
		// toAssigneeIds.
		if (StringUtil.isNotNull(event.getParameter())) {
			JSONObject operParam = JSONObject.fromObject(event.getParameter());
			if (operParam.has("assignParam")) {
				JSONObject assignParam = JSONObject.fromObject(operParam.get("assignParam"));
				String toAssigneeIds = assignParam.getString("toAssigneeIds");
				if (StringUtil.isNotNull(toAssigneeIds)) {
					List<LbpmAssign> newAssignItems = new ArrayList<>();
					List<SysOrgElement> assignees = sysOrgElementService.findByPrimaryKeys(toAssigneeIds.split(";"));
					for (SysOrgElement assinee : assignees) {
						LbpmAssign newAssign = new LbpmAssign();
						newAssign.setFdAssignee(assinee);
						// Unlike doAssign's children, these items have no parent. Their assigner
						// is the work item's expected handler, and the node id, model name and
						// notify settings come from the running execution.
						newAssign.setFdAssigner(execution.getWorkitem().getFdExpecter());
						newAssign.setFdCreator(UserUtil.getUser());
						newAssign.setFdStartDate(new Date());
						newAssign.setFdStatus("20");
						newAssign.setFdModelId(execution.getMainModel().getFdId());
						newAssign.setFdModelName(execution.getProcessInstance().getFdModelName());
						newAssign.setFdFactNodeId(execution.getNodeInstance().getFdFactNodeId());
						newAssign.setFdFactNodeName(execution.getNodeInstance().getFdFactNodeName());
						newAssign.setFdNodeLangs(execution.getNodeInstance().getFdLangs());
						newAssign.setFdNodeId(execution.getNodeInstance().getFdId());
						// Read from assignParam, so one flag covers every item made by this pass.
						newAssign.setFdIsCanAssign(assignParam.getBoolean("canMultiAssign"));

						newAssignItems.add(newAssign);

						// Saved inside the loop, so every item has an id before the notify loop
						// below uses it as parameter1.
						accessManager.save(newAssign);
					}

					for (LbpmAssign item : newAssignItems) {
						// 【分发项-待办】创建
						List<SysOrgElement> target = new ArrayList<>();
						target.add(item.getFdAssignee());
						NotifyContext notifyContext = new NotifyContext(target, execution.getNotifyType(), 1,
								execution.getProcessInstance(), execution.getNotifyLevel());
                        NotifyMessageKey messageKey = new NotifyMessageKey();
				    	messageKey.setMsgKey("sys-lbpmservice-support:lbpmAssign.notify.assign");
				    	messageKey.addReplaceParameter("handler",
				    			new NotifyTextHolder(item.getFdAssigner().getFdName(), LbpmLangUtil.getOrgNameLangJsonArray(item.getFdAssigner()), "$org.fdName$",
				    					item.getFdAssigner()));
				    	notifyContext.setParameter1(item.getFdId());
                        notifyContext.setNotifyMessageKey(messageKey);
						// Sent through the execution's service manager rather than the injected
						// notify service, with the notify type and level taken from the execution.
						execution.getServiceManager().getNotifyService().send(notifyContext);
					}
					
					// Assignees are added as readers of the main document so they can open what
					// they were sent.
					execution.getServiceManager().getMainModelPerstenceService().
							addMainModelReadRight(execution.getMainModel(), assignees);
				}
			}
		}
	}

	/**
	 * Lists running items on the given document that are assigned to the current user, as a JSON
	 * array with one object per item holding id, assignerId and isCanAssign. A user with no
	 * matching item gets an empty array.
	 */
	public JSON getAssignJsonData(String processId) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAssign");
		String whereBlock = " fdStatus =:status and fdModelId=:modelId and fdAssignee.fdId in (:assigneeIds)";// 根据状态、文档id查询
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("status", "20");
		hqlInfo.setParameter("modelId", processId);
		// Matches any of the org ids in the user's auth info, not only the user's own id.
		hqlInfo.setParameter("assigneeIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		List<LbpmAssign> assignItems = this.findList(hqlInfo);
		for (LbpmAssign assign : assignItems) {
			Map<String, String> row = new HashMap<>();
			row.put("id", assign.getFdId());
			row.put("assignerId", assign.getFdAssigner().getFdId());
			row.put("isCanAssign", assign.getFdIsCanAssign().toString());
			list.add(row);
		}
		return JSONArray.fromObject(list);
	}
}
