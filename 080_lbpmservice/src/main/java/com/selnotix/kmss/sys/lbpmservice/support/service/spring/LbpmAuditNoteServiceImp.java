/*
 * Creates, queries and formats workflow audit notes, the per-step approval records of a process
 * instance. add builds a note from an AuditNoteContext in one of three ways, depending on whether
 * there is a workitem, a runtime node or only a node definition. It then fills in handler, post,
 * department, execution branch and runtime reader rules, publishes a before-create event and saves
 * the note. The list queries load a process's notes, drop hidden kinds, and turn stored keys into
 * localized display text and cost-time strings. They also mask anonymous votes and set the
 * readable, edit, history and postscript flags. handleEvent turns runtime reader rows into
 * permanent reader rows, deleteByProcessId removes every note-related row when a process is about
 * to be deleted, and updateAuditNote and viewHistory keep an edit history with attachments.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ReadNoteRightDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.exception.AuditNoteRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.RobotNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.RecoverSubProcessNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteRtNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteRtReader;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmHistoryAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPostscript;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuthorizeHolderService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPrivilegeLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.sys.lbpmservice.util.JsonUtils;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;

/**
 * Acts both as a Spring ApplicationListener, which receives the process before-delete event, and
 * as an engine IEventListener, whose handleEvent settles reader rows. Collaborators arrive through
 * setters, and some are fetched lazily from SpringBeanUtil on first use.
 */
public class LbpmAuditNoteServiceImp extends BaseServiceImp
		implements ILbpmAuditNoteService, ILbpmAuditNoteAccessService,
		ApplicationListener, ApplicationEventPublisherAware, IEventListener {

	/**
	 * Used for process lookups, named queries, saves and per-row deletes; it is set through
	 * setAccessManager and must be present before any public method runs.
	 */
	private AccessManager accessManager;

	/**
	 * Loads process definitions and answers the admin, drafter and handler checks used by the
	 * display flags.
	 */
	private ProcessServiceManager processServiceManager;

	/**
	 * Read only by createAuditNoteByWorkitem to find the authorization relations of a workitem.
	 */
	private ILbpmAuthorizeHolderService lbpmAuthorizeHolderService;

	/**
	 * Spring calls this because the class implements ApplicationEventPublisherAware;
	 * fireEventCreateAuditNote dereferences the stored publisher, so add throws a
	 * NullPointerException if it was never set.
	 */
	public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
		this.publisher = applicationEventPublisher;
	}

	private ApplicationEventPublisher publisher;

	/**
	 * Filled on first use by getLbpmHistoryService or getLbpmHistoryAuditNoteService, which both
	 * assign this same field.
	 */
	private ILbpmHistoryAuditNoteService lbpmHistoryAuditNoteService;

	/**
	 * May be injected through setLbpmPrivilegeLogService; if it was not,
	 * getLbpmPrivilegeLogService looks it up from Spring the first time it is needed.
	 */
	private ILbpmPrivilegeLogService lbpmPrivilegeLogService;

	/**
	 * Only the org-element variant of setIsHidden uses it, to get the authorization org ids of an
	 * element other than the current user.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Filled lazily by getSysAttMainService; used by the attachment backup, history view and edit
	 * methods.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysAttUploadService sysAttUploadService;

	/**
	 * Builds the JSON stored in fdAllLangs, which format() later reads for "opr" entries. The JSON
	 * holds the node's own language data plus, under "nodeOpr", the language data of each
	 * operation keyed as "type-name". For parallel-branch notes it also takes the node name and
	 * langs from the incoming line.
	 */
	private void setAllLangs(LbpmAuditNote auditNote, AuditNoteContext auditNoteContext) throws Exception{
		// When multi-language support is off, the method returns at once, so fdAllLangs stays null
		// and the branch renaming below is skipped too.
		if(!MultiLangTextGroupTag.isLangSuportEnabled()) {
			return;
		}

		NodeDefinition node = auditNoteContext.getNodeDefinition();
		if(node instanceof AbstractManualNode) {
			JSONObject json = new JSONObject();
			// The node is looked up again in the process's loaded definition by id; the cast
			// assumes the reloaded activity is still an AbstractManualNode.
			AbstractManualNode anode = (AbstractManualNode) getRefreshNodeDefinition(auditNote.getFdProcess(),node);
			if(StringUtil.isNotNull(anode.getLangs())) {
				json = JSONObject.fromObject(anode.getLangs());
			}
			if(StringUtil.isNotNull(anode.getOperationsDefinition().getRefId())) {
				// The operations of a referenced operation definition come from the
				// "getOperationsByDefinitionService" bean; only the first row of its result is
				// read.
				IXMLDataBean bean = (IXMLDataBean)SpringBeanUtil.getBean("getOperationsByDefinitionService");
				RequestContext rc= new RequestContext();
				rc.setParameter("fdId", anode.getOperationsDefinition().getRefId());
				List<?> list = bean.getDataList(rc);
				if(!list.isEmpty()) {
					Map<String,String> operation = (Map<String, String>) list.get(0);
					JSONObject ojs = new JSONObject();
					if(StringUtil.isNotNull(operation.get("operation"))) {
						// The "operation" value is a JSON array of operation objects; operations
						// without a "langs" key are skipped.
						JSONArray allOprs = JSONArray.fromObject(operation.get("operation"));

						for (int i=0;i<allOprs.size();i++) {
							JSONObject opr = allOprs.getJSONObject(i);
							// 只收集带有langs属性的操作
							if(opr.containsKey("langs")) {
								// accumulate turns a repeated key into a JSON array, so two
								// operations that are both typed "handler_pass" and named "Agree"
								// store both langs values under "handler_pass-Agree".
								ojs.accumulate(
										opr.getString("type")+"-"+opr.getString("name"),
										opr.getString("langs"));
							}
						}
						json.put("nodeOpr",	ojs);
					}
				}
			}
			// fdAllLangs is written only here and only for AbstractManualNode definitions; for
			// other nodes format() falls back to each entry's "def" text.
			auditNote.setFdAllLangs(json.toString());
		}

		// 并行分支使用连线的名称及多语言
		if("_concurrent_branch".equals(auditNote.getFdActionKey())) {
			// The first incoming transition is the default; get(0) throws
			// IndexOutOfBoundsException if the node has no incoming transitions.
			LineTransition line = node.getIncomingTransitions().get(0);
			NodeDefinition incomingNodeDefinition = auditNoteContext.getContext().getIncomingNodeDefinition();
			if(incomingNodeDefinition != null){
				// When the context knows which node the flow came from, the transition whose start
				// node id equals that node's id is chosen; if none matches, the first transition
				// is kept.
				line = node.getIncomingTransitions().stream()
						.filter(_line -> incomingNodeDefinition.getId().equals(_line.getStartNodeId()))
						.findFirst()
						.orElse(line);
			}
			// The line's name and langs replace the node name and langs only when the line is
			// named; because this runs after add has set the name, this choice wins when language
			// support is on.
			if(StringUtil.isNotNull(line.getName())) {
				auditNote.setFdLangs(line.getLangs());
				auditNote.setFdFactNodeName(line.getName());
			}
		}
	}

	/**
	 * Returns the saved note, or null when there is no task instance and no node definition. The
	 * note is built by one of three factories, the context and operation parameters are copied
	 * onto it, reader rules are derived, language data is added, the before-create event is fired,
	 * and the note is saved, in that order. Any failure in the last four steps is wrapped in
	 * AuditNoteRuntimeException.
	 */
	@Override
	public Object add(AuditNoteContext auditNoteContext) {
		TaskInstance taskInstance = auditNoteContext.getTaskInstance();
		LbpmAuditNote auditNote = null;
		// No task instance means only a node definition is known; a LbpmWorkitem gives a workitem
		// record with timing and delegation data; a LbpmNode gives a runtime node record.
		if (taskInstance == null) {
			// 节点流经记录
			if (auditNoteContext.getNodeDefinition() != null) {
				auditNote = createAuditNoteByNodeDefinition(
						(LbpmProcess) auditNoteContext.getProcessInstance(),
						auditNoteContext.getNodeDefinition());
				// For definition-based and node-based records the context handler is also stored
				// as the expecter; workitem records take the expecter from the workitem instead.
				auditNote.setFdExpecter(auditNoteContext.getHandler());
			}
		} else if (taskInstance instanceof LbpmWorkitem) {
			// 工作项记录
			auditNote = this.createAuditNoteByWorkitem(auditNoteContext);
		} else if (taskInstance instanceof LbpmNode) {
			// 运行流经节点记录
			auditNote = this.createAuditNoteByNode((LbpmNode) taskInstance);
			auditNote.setFdExpecter(auditNoteContext.getHandler());
		}
		if (auditNote != null) {
			// The context's extInfo is copied first, because the notifyIsScript,
			// approveOpinionType and srcOprName steps merge their keys into this JSON text.
			if (StringUtil.isNotNull(auditNoteContext.getExtInfo())) {
				auditNote.setFdExtInfo(auditNoteContext.getExtInfo());
			}
			auditNote.setGroupInfo(auditNoteContext.getNodeDefinition());
			// With operation parameters present, handler order, note id, source and notify type
			// come from the parameter JSON; without them, handler order and notify type come
			// straight from the context.
			if (auditNoteContext.getOperationParameter() != null) {
				// 操作参数中指定的审批记录ID
				String fdId = JsonUtils
						.getParamStringValue(
								auditNoteContext.getOperationParameter(),
								"auditNoteFdId");
				if (StringUtil.isNotNull(fdId)) {
					// A non-empty auditNoteFdId parameter becomes the note's id, so a caller can
					// know the id before the note is saved.
					auditNote.setFdId(fdId);
				}

				if (auditNoteContext.getHandler() != null) {
					auditNote.setFdHandlerOrder(
							auditNoteContext.getHandler().getFdOrder());
				}
				String auditNoteFrom = JsonUtils
						.getParamStringValue(
								auditNoteContext.getOperationParameter(),
								"auditNoteFrom");
				if (StringUtil.isNotNull(auditNoteFrom)) {
					auditNote.setFdAuditNoteFrom(auditNoteFrom);
				}
				String notifyType = JsonUtils
						.getParamStringValue(
								auditNoteContext.getOperationParameter(),
								"notifyType");
				if (StringUtil.isNotNull(notifyType)) {
					if (notifyType.indexOf("{") != -1
							&& notifyType.indexOf("}") != -1) {
						net.sf.json.JSONObject o = net.sf.json.JSONObject.fromObject(notifyType);
						for (Iterator valueIter = o.values().iterator(); valueIter.hasNext();) {
							notifyType = (String) valueIter.next();
					    }
					}
					auditNote.setFdNotifyType(notifyType);
				}
				// The boolean is merged into fdExtInfo; existing extInfo text that lacks braces is
				// left as it is and the flag is dropped, while a null extInfo becomes a new object
				// holding only this key.
				if (auditNoteContext.getOperationParameter().containsKey("notifyIsScript")) {
					boolean notifyIsScript = JsonUtils.getParamBooleanValue(
						auditNoteContext.getOperationParameter(),
						"notifyIsScript");
					String fdExtInfo = auditNote.getFdExtInfo();
					if (fdExtInfo != null) {
						if (fdExtInfo.indexOf("{") != -1
								&& fdExtInfo.indexOf("}") != -1) {
							net.sf.json.JSONObject fdExtInfoJson = net.sf.json.JSONObject.fromObject(fdExtInfo);
							fdExtInfoJson.put("notifyIsScript", notifyIsScript);
							auditNote.setFdExtInfo(fdExtInfoJson.toString());
						}
					} else {
						net.sf.json.JSONObject fdExtInfoJson = new net.sf.json.JSONObject();
						fdExtInfoJson.put("notifyIsScript", notifyIsScript);
						auditNote.setFdExtInfo(fdExtInfoJson.toString());
					}

				}
				// Same merge rule as notifyIsScript, storing the approveOpinionType string under
				// its own key in fdExtInfo.
				if (auditNoteContext.getOperationParameter().containsKey("approveOpinionType")) {
					String approveOpinionType = JsonUtils.getParamStringValue(
						auditNoteContext.getOperationParameter(),
						"approveOpinionType");
					String fdExtInfo = auditNote.getFdExtInfo();
					if (fdExtInfo != null) {
						if (fdExtInfo.indexOf("{") != -1
								&& fdExtInfo.indexOf("}") != -1) {
							net.sf.json.JSONObject fdExtInfoJson = net.sf.json.JSONObject.fromObject(fdExtInfo);
							fdExtInfoJson.put("approveOpinionType", approveOpinionType);
							auditNote.setFdExtInfo(fdExtInfoJson.toString());
						}
					} else {
						net.sf.json.JSONObject fdExtInfoJson = new net.sf.json.JSONObject();
						fdExtInfoJson.put("approveOpinionType", approveOpinionType);
						auditNote.setFdExtInfo(fdExtInfoJson.toString());
					}

				}
			} else {
				// handlerOrder copies the handler's fdOrder when a handler is present; notify type
				// is taken even when it is null.
				if (auditNoteContext.getHandler() != null) {
					auditNote.setFdHandlerOrder(
							auditNoteContext.getHandler().getFdOrder());
				}
				auditNote.setFdNotifyType(auditNoteContext.getNotifyType());
			}
			// The stored execution id is that of the nearest branch execution found by
			// getBranchExecution, not of the leaf execution; the parent id is the branch found
			// above that branch's parent.
			Execution branchExecution = this
					.getBranchExecution(auditNoteContext.getExecution());
			auditNote.setFdExecutionId(branchExecution.getFdId());
			if (branchExecution.getFdParent() != null) {
				Execution parentBranchExecution = this
						.getBranchExecution(branchExecution.getFdParent());
				auditNote.setFdParentExecutionId(
						parentBranchExecution.getFdId());
			}
			// When shareReview is true, pass and refuse are saved under their shared-review keys,
			// so "handler_pass" becomes "share_handler_pass"; any other action key is kept as is.
			if (auditNoteContext.getOperationParameter() != null
					&& auditNoteContext.getOperationParameter()
							.has("shareReview")
					&& JsonUtils
							.getParamBooleanValue(
									auditNoteContext.getOperationParameter(),
									"shareReview")) {
				if ("handler_pass".equals(auditNoteContext.getActionKey())) {
					auditNote.setFdActionKey("share_handler_pass");
				} else if ("handler_refuse"
						.equals(auditNoteContext.getActionKey())) {
					auditNote.setFdActionKey("share_handler_refuse");
				} else {
					auditNote.setFdActionKey(auditNoteContext.getActionKey());
				}
			} else {
				auditNote.setFdActionKey(auditNoteContext.getActionKey());
			}
			auditNote.setFdActionName(auditNoteContext.getActionName());
			auditNote.setFdActionInfo(auditNoteContext.getActionInfo());
			auditNote.setFdHandler(auditNoteContext.getHandler());
			// Line breaks arrive escaped as XML character references; for example
			// "ok&#xD;&#xA;done" becomes "ok\r\ndone" before it is stored.
			String note = auditNoteContext.getAuditNote();
			if (StringUtil.isNotNull(note)) {
				// 还原被转义的回车换行符
				note = note.replaceAll("&#xD;", "\r");
				note = note.replaceAll("&#xA;", "\n");
			}

			auditNote.setFdAuditNote(note);
			String extNote = auditNoteContext.getExtNote();
			if (StringUtil.isNotNull(extNote)) {
				auditNote.setFdExtNote(extNote);
			}
			// Only a drafter submission records the chosen identity, resolved from the identityId
			// parameter through the org resolver; when there are no operation parameters,
			// getParamStringValue is given null.
			if ("drafter_submit".equals(auditNote.getFdActionKey())) {
				String fdIdentityId = JsonUtils.getParamStringValue(
						auditNoteContext.getOperationParameter(), "identityId");
				if (StringUtil.isNotNull(fdIdentityId)) {
					SysOrgElement fdIdentity = auditNoteContext.getContext()
							.getServiceManager().getOrgResolverService()
							.getOrg(fdIdentityId);
					auditNote.setFdIdentity(fdIdentity);
				}
			}
			// 设置批注对应当前组织的岗位
			String currPostName = "";
			// 设置当前发起人身份
			if ("drafter_submit".equals(auditNote.getFdActionKey())) {
				// Post choice for a submission: the process identity if the note has none and that
				// identity has org type 4; otherwise the note identity if it has org type 4;
				// otherwise all posts of the handler.
				List<SysOrgElement> posts = new ArrayList<>();
				if (auditNote.getFdIdentity() == null
						&& auditNote.getFdProcess().getFdIdentity() != null && auditNote.getFdProcess()
								.getFdIdentity().getFdOrgType().intValue() == 4) {
					posts.add(auditNote.getFdProcess().getFdIdentity());
				} else if (auditNote.getFdIdentity() != null && auditNote
						.getFdIdentity().getFdOrgType().intValue() == 4) {
					posts.add(auditNote.getFdIdentity());
				} else if (auditNote.getFdHandler() != null) {
					posts = auditNote.getFdHandler().getFdPosts();
				}
				// The post name is stored as a JSON array of language and value entries, the form
				// buildPosts parses later when it shows history posts.
				currPostName = LbpmLangUtil.getOrgNameLangWithDefaultJsonArray(posts);
			}else if (auditNote.getFdExpecter() != null && auditNote
					.getFdExpecter().getFdOrgType().intValue() == 4 && auditNote.getFdAccr() == null) {
				// When the expecter has org type 4 and no authorization relation was found, the
				// expected element itself is used as the post, not the handler's posts.
				List<SysOrgElement> posts = new ArrayList<>();
				posts.add(auditNote.getFdExpecter());
				// 设置为预期处理岗位，而不是被授权人的岗位
				currPostName = LbpmLangUtil.getOrgNameLangWithDefaultJsonArray(posts);
			} else if (auditNote.getFdHandler() != null) {
				// Fallback for every other case: all posts of the actual handler.
				List<SysOrgElement> posts = auditNote.getFdHandler()
						.getFdPosts();
				currPostName = LbpmLangUtil.getOrgNameLangWithDefaultJsonArray(posts);
			}
			// 设置批注对应当前组织的部门
			List<SysOrgElement> depts = new ArrayList<>();
			// The department follows the same test as the post: the expecter's parent when the
			// expecter has org type 4 and there is no accr, otherwise the handler's parent; with
			// neither, the list stays empty.
			if (auditNote.getFdExpecter() != null && auditNote.getFdExpecter()
					.getFdOrgType().intValue() == 4 && auditNote.getFdAccr() == null) {
				// 设置为预期处理岗位的部门，而不是被授权人的部门
				if (auditNote.getFdExpecter().getFdParent() != null) {
					depts.add(auditNote.getFdExpecter().getFdParent());
				}
			} else if (auditNote.getFdHandler() != null
					&& auditNote.getFdHandler().getFdParent() != null) {
				depts.add(auditNote.getFdHandler().getFdParent());
			}
			// An empty department list is still passed to the converter, so fdCurrDept always gets
			// its output.
			String currDeptName = LbpmLangUtil.getOrgNameLangWithDefaultJsonArray(depts);
			auditNote.setFdCurrPost(currPostName);
			auditNote.setFdCurrDept(currDeptName);
			if ("_concurrent_branch".equals(auditNote.getFdActionKey())) {
				// 并行分支使用连线名称作为节点名称
				LineTransition line = auditNoteContext.getNodeDefinition().getIncomingTransitions().get(0);
				// Only a named first incoming line renames the note; setAllLangs may later replace
				// this with the line that matches the incoming node.
				if(StringUtil.isNotNull(line.getName())) {
					auditNote.setFdFactNodeName(line.getName());
				}
			}
			// Reader rules must be computed before saving, and they need fdProcess already set on
			// the note, because the node definition is reloaded from it.
			createAuditNoteRtReader(auditNoteContext, auditNote);
			// Resolved before the try block so that a lookup failure is not wrapped in
			// AuditNoteRuntimeException.
			ILbpmPrivilegeLogService lbpmPrivilegeLogService = getLbpmPrivilegeLogService();
			// Listeners of the before-create event receive the note with language data set but not
			// yet saved, so changes they make are persisted by the add that follows.
			try {
				// 设置多语言种类
				this.setAllLangs(auditNote, auditNoteContext);
				// 触发批注创建事件
				this.fireEventCreateAuditNote(auditNoteContext, auditNote);
				// 添加批注
				add(auditNote);
				// 有操作类型的批注才可能记录特权日志
				if (StringUtil.isNotNull(auditNote.getFdActionKey())) {
					// 排除流程结束记录
					if (!"_pocess_end".equals(auditNote.getFdActionKey())) {
						// 仅记录管理员特权操作
						if (auditNote.getFdActionKey().startsWith("admin")) {
							// Only saved notes whose action key starts with "admin" and is not the
							// "_pocess_end" key produce a privilege log entry.
							lbpmPrivilegeLogService
									.savePrivilegeLog(auditNote);
						}
					}
				}
			} catch (Exception e) {
				// Wrapping covers language building, event listeners, the save and the privilege
				// log, so a failing listener also aborts note creation.
				throw new AuditNoteRuntimeException("新增流程日志出错！", e);
			}
		}
		// For task-based notes, the note id is recorded as an instance parameter of the task and
		// of its node, under "follow_Id_" plus the task id. The record is skipped when the action
		// info contains one of the three authorize keys; getFdActionInfo must be non-null here.
		if (taskInstance != null && StringUtil.isNotNull(auditNote.getFdActionKey())
				// 授权阅读、代理及代处理的操作不记录跟踪批注ID
				&& !auditNote.getFdActionInfo().contains("opInfo.authorize.read")
				&& !auditNote.getFdActionInfo().contains("lbpmNode.opInfo.authorize.proxy")
				&& !auditNote.getFdActionInfo().contains("lbpmNode.opInfo.authorize.handle")) {
			// Two parameters are written so the latest note can be found both from the task and
			// from the node that owns it.
			auditNoteContext.getContext().getProcessParameters()
					.addInstanceParamValue(taskInstance, "follow_lbpmAuditNoteId",
							auditNote.getFdId());
			auditNoteContext.getContext().getProcessParameters()
					.addInstanceParamValue(taskInstance.getFdNode(),
							"follow_Id_" + taskInstance.getFdId(),
							auditNote.getFdId());
		}
		return auditNote;
	}

	/**
	 * A note for a runtime node copies its fact node id, name and langs, and its node id and
	 * process; it has no workitem, expecter or cost time.
	 */
	private LbpmAuditNote createAuditNoteByNode(LbpmNode node) {
		LbpmAuditNote note = new LbpmAuditNote();
		note.setFdFactNodeId(node.getFdFactNodeId());
		note.setFdFactNodeName(node.getFdFactNodeName());
		note.setFdLangs(node.getFdLangs());
		note.setFdCreateTime(new Date());
		note.setFdNodeId(node.getFdId());
		note.setFdProcess(node.getFdProcess());
		return note;
	}

	/**
	 * A note built from a definition has no runtime node id; the langs are converted from the
	 * definition's form with NodeInstanceUtils.getLangs.
	 */
	private LbpmAuditNote createAuditNoteByNodeDefinition(LbpmProcess process,
			NodeDefinition node) {
		LbpmAuditNote note = new LbpmAuditNote();
		note.setFdFactNodeId(node.getId());
		note.setFdFactNodeName(node.getName());
		note.setFdLangs(NodeInstanceUtils.getLangs(node.getLangs()));
		note.setFdCreateTime(new Date());
		note.setFdProcess(process);
		return note;
	}

	/**
	 * 根据工作项生成工作项记录对象
	 *
	 * @param auditNoteContext
	 *            批注上下文
	 * @return 审批记录对象
	 */
	private LbpmAuditNote createAuditNoteByWorkitem(
			AuditNoteContext auditNoteContext) {
		// Builds a workitem note: node and process fields from the workitem, then authorization,
		// commission, addition-sign and cost-time data from the context.
		LbpmAuditNote note = new LbpmAuditNote();
		LbpmWorkitem workitem = (LbpmWorkitem) auditNoteContext
				.getTaskInstance();
		note.setFdFactNodeId(workitem.getFdNode().getFdFactNodeId());
		note.setFdFactNodeName(workitem.getFdNode().getFdFactNodeName());
		note.setFdLangs(workitem.getFdNode().getFdLangs());
		// now is the end point for cost-time math, while the create time is a separate Date, so
		// the two can differ by a few milliseconds.
		Date now = new Date();
		note.setFdCreateTime(new Date());
		note.setFdNodeId(workitem.getFdNode().getFdId());
		note.setFdWorkitemId(workitem.getFdId());
		note.setFdProcess(workitem.getFdProcess());
		note.setFdExpecter(workitem.getFdExpecter());
		// Only the first relation whose handler equals the context handler is used; it supplies
		// the authorizing element, loaded by id, and the handler type that buildHanlders later
		// checks for byaccr or byproxy.
		Collection<LbpmExpecterLog> authorizeRelations = lbpmAuthorizeHolderService
				.getAuthorizeRelations(workitem);
		if (!authorizeRelations.isEmpty()) {
			if (auditNoteContext.getHandler() != null) {
				for (Iterator iterator = authorizeRelations.iterator(); iterator
						.hasNext();) {
					LbpmExpecterLog log = (LbpmExpecterLog) iterator.next();
					if (auditNoteContext.getHandler().equals(log.getFdHandler())) {
						SysOrgElement auth = accessManager.get(SysOrgElement.class, log.getFdAuthId());
						note.setFdAccr(auth);
						note.setFdAccrType(log.getFdHandlerType());
						break;
					}
				}
			}
		}

		// Commission and addition-sign data apply only when the workitem's instance parameter is
		// exactly the string "true".
		if ("true".equals(auditNoteContext.getContext().getProcessParameters()
				.getInstanceParamValue(workitem, "isCommissionWorkitem"))) {
			List<SysOrgElement> commissioners = auditNoteContext.getContext()
					.getServiceManager().getOrgTemporaryStore()
					.findTempOrgElements("commissionerId", workitem);

			if (!commissioners.isEmpty()) {
				// Only the first temporary commissioner is stored, even if the store returns
				// several.
				note.setFdCommissioner(commissioners.get(0));

				String srcOprName = auditNoteContext.getContext()
						.getProcessParameters()
						.getInstanceParamValue(workitem, "srcOprName");
				if (StringUtil.isNotNull(srcOprName)) {
					JSONObject json = new JSONObject();
					json.accumulate("handler_commission", srcOprName);
					// The source operation name is saved as the JSON text {"handler_commission":
					// name} under srcOprName, which getOprName reads back by operation type.
					setExtInfo("srcOprName", json.toString(), note);
				}
			}
		}

		if ("true".equals(auditNoteContext.getContext().getProcessParameters()
				.getInstanceParamValue(workitem, "isAdditionSignWorkitem"))) {
			List<SysOrgElement> additionSigners = auditNoteContext.getContext()
					.getServiceManager().getOrgTemporaryStore()
					.findTempOrgElements("additionSignerId", workitem);

			if (!additionSigners.isEmpty()) {
				// Addition signing mirrors commissioning: it uses the first signer and stores
				// {"handler_additionSign": name} under srcOprName.
				note.setFdAdditionSigner(additionSigners.get(0));

				String srcOprName = auditNoteContext.getContext()
						.getProcessParameters()
						.getInstanceParamValue(workitem, "srcOprName");
				if (StringUtil.isNotNull(srcOprName)) {
					JSONObject json = new JSONObject();
					json.accumulate("handler_additionSign", srcOprName);
					setExtInfo("srcOprName", json.toString(), note);
				}
			}
		}

		// Cost and work-time figures are filled in only when an action key and a handler are both
		// present; otherwise they stay null and the display shows an empty cost string.
		if (StringUtil.isNotNull(auditNoteContext.getActionKey())
				&& auditNoteContext.getHandler() != null) {
			// Elapsed wall-clock time: a workitem started at 10:00:00 and finished at 10:05:30
			// gives 330000 ms; negative results are clamped to 0.
			long duration = now.getTime()
					- workitem.getFdStartDate().getTime();
			note.setFdCostTime(duration < 0 ? 0 : duration);
			ILbpmTimeCountService lbpmTimeCountService = (ILbpmTimeCountService) SpringBeanUtil
					.getBean("lbpmTimeCountService");
			// Working milliseconds and working days come from the "lbpmTimeCountService" bean for
			// the handler's calendar over the same interval, and negative results are clamped to
			// 0.
			Long workTime = lbpmTimeCountService.getManHour(
					auditNoteContext.getHandler(),
					workitem.getFdStartDate().getTime(), now.getTime());
			note.setFdWorkTime(workTime < 0 ? 0 : workTime);
			Integer workDay = lbpmTimeCountService.getWorkingDays(
					auditNoteContext.getHandler(),
					workitem.getFdStartDate().getTime(), now.getTime());
			note.setFdWorkDay(workDay < 0 ? 0 : workDay);
		}
		return note;
	}

	/**
	 * 返回执行分支，作用为当前执行节点已是执行分支，不需要继续递归
	 *
	 * @param execution
	 *            当前执行点
	 * @return 执行分支点
	 */
	private Execution getBranchExecution(Execution execution) {
		// Walks up the parent chain and stops at an execution that has no parent, whose parent is
		// in "concurrent" state, or whose parent's activity type ends in "SubFlowNode". For root,
		// concurrent parent, child and grandchild, the grandchild resolves to the child.
		if (execution.getFdParent() == null) {
			return execution;
		} else {
			if ("concurrent".equals(execution.getFdParent().getFdState())) {
				return execution;
			} else {
				if (StringUtil.isNotNull(
						execution.getFdParent().getFdActivityType())
						&& execution.getFdParent().getFdActivityType()
								.endsWith("SubFlowNode")) {
					return execution;
				}
				return getBranchExecution(execution.getFdParent());
			}
		}
	}

	private NodeDefinition getRefreshNodeDefinition(LbpmProcess process,
			NodeDefinition nodeDef) {
		// Returns the activity with the same id from the process's loaded definition, or whatever
		// findActivity gives when the id is absent.
		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(process);
		return processDefinition.findActivity(nodeDef.getId());
	}

	/**
	 * 创建审批记录运行时阅读人。
	 * 指定了私批组（非DEFAULT）时，处理人、上下文中的阅读人及私密意见指定的人可阅读；
	 * 否则按节点配置生成：汇聚、机器人、回收子流程节点所有人可阅读，
	 * 可配置阅读权限的节点按私密意见或可阅读配置生成阅读人，未配置时所有人可阅读。
	 *
	 * @param auditNoteContext
	 *            流程批注上下文
	 * @param auditNote
	 *            流程批注对象
	 */
	private void createAuditNoteRtReader(
			AuditNoteContext auditNoteContext, LbpmAuditNote auditNote) {
		/*
		 * 私批组批注
		 */
		if (!StringUtil.isNull(auditNoteContext.getPrivateGroup())
				&& !"DEFAULT".equals(auditNoteContext.getPrivateGroup())) {
			// 设置私批组
			auditNote.setFdPrivateGroup(auditNoteContext.getPrivateGroup());
			// 处理者默认可阅读
			if(auditNoteContext.getHandler() != null) {
				// The handler is added to the context's own readers collection, so later users of
				// the same context also see it there.
				auditNoteContext.getReaders().add(auditNoteContext.getHandler());
			}
			for (SysOrgElement reader : auditNoteContext.getReaders()) {
				// Each reader in the context becomes a runtime reader row of the note, tied to the
				// note's private group.
				auditNote.addRtReader(reader.getFdId());
			}
			// 设置私密意见的可阅读人
			if (StringUtil.isNotNull(auditNoteContext.getPrivateOpinionIds())) {
				// The ids are split on commas or semicolons with any surrounding spaces, so "a,
				// b;c" gives a, b and c; empty entries are skipped.
				String[] canReadOrgIds = auditNoteContext.getPrivateOpinionIds().split("\\s*[,;]\\s*");
				for (String canReadOrgId : canReadOrgIds) {
					if (StringUtil.isNull(canReadOrgId)) {
						continue;
					}
					auditNote.addRtReader(canReadOrgId);
				}
				net.sf.json.JSONObject extInfo = null;
				if (StringUtil.isNotNull(auditNote.getFdExtInfo())) {
					extInfo = net.sf.json.JSONObject
							.fromObject(auditNote.getFdExtInfo());
				} else {
					extInfo = new net.sf.json.JSONObject();
				}
				// accumulate means a second call on the same note would turn isPrivateOpinion into
				// an array, though this path sets it at most once per note.
				extInfo.accumulate("isPrivateOpinion", "true");
				auditNote.setFdExtInfo(extInfo.toString());
			}
			// Private-group notes stop here; the node configuration below is not consulted for
			// them.
			return;
		}
		/*
		 * 按节点配置生成阅读人
		 */
		NodeDefinition nodeDef = getRefreshNodeDefinition(auditNote.getFdProcess(), auditNoteContext.getNodeDefinition());
		// Join, robot and recover-subprocess nodes are opened to the fixed org id that
		// getCurrentAuthOrgIds appends for every user. Node definitions of any other type that are
		// not ReadNoteRightDefinition get no runtime reader at all.
		if (nodeDef instanceof JoinNode
				|| nodeDef instanceof RobotNode
				|| nodeDef instanceof RecoverSubProcessNode) {
			auditNote.addRtReader("1183b0b84ee4f581bba001c47a78b39d");
			return;
		} else if (nodeDef instanceof ReadNoteRightDefinition) {
			// A private opinion on a configurable node limits readers to the listed ids, the
			// handler and the context readers, and marks the note as a private opinion.
			if(StringUtil.isNotNull(auditNoteContext.getPrivateOpinionIds())) {
				// A set is used so that an id given both in the private list and in the context
				// readers yields only one row.
				Set<String> readerIds = new HashSet<>();
				String[] canReadOrgIds = auditNoteContext.getPrivateOpinionIds().split("\\s*[,;]\\s*");
				for (String canReadOrgId : canReadOrgIds) {
					if (StringUtil.isNull(canReadOrgId)) {
						continue;
					}
					readerIds.add(canReadOrgId);
				}
				// 处理者默认可阅读
				if(auditNoteContext.getHandler() != null) {
					auditNoteContext.getReaders().add(auditNoteContext.getHandler());
				}
				for (SysOrgElement reader : auditNoteContext.getReaders()) {
					readerIds.add(reader.getFdId());
				}
				for (String readerId : readerIds) {
					auditNote.addRtReader(readerId);
				}
				net.sf.json.JSONObject extInfo = null;
				if (StringUtil.isNotNull(auditNote.getFdExtInfo())) {
					extInfo = net.sf.json.JSONObject
							.fromObject(auditNote.getFdExtInfo());
				} else {
					extInfo = new net.sf.json.JSONObject();
				}
				extInfo.accumulate("isPrivateOpinion", "true");
				auditNote.setFdExtInfo(extInfo.toString());
				return;
			}
			// 获取所有能查看该节点的节点
			ReadNoteRightDefinition manualNodeDef = (ReadNoteRightDefinition) nodeDef;
			// The "other nodes" list is split into reader ids here, while the node-id list only
			// decides whether this branch applies; node-level viewing is handled later through the
			// runtime node table.
			String otherCanViewCurNodeNames = manualNodeDef.getOtherCanViewCurNodeIds();
			String nodeCanViewCurNodeIds = manualNodeDef.getNodeCanViewCurNodeIds();
			// With either list configured, only the listed ids, the handler and the context
			// readers may read; with neither, the fixed org id is used.
			if (StringUtil.isNotNull(otherCanViewCurNodeNames)
					|| StringUtil.isNotNull(nodeCanViewCurNodeIds)) {
				Set<String> readerIds = new HashSet<>();
				if (StringUtil.isNotNull(otherCanViewCurNodeNames)) {
					String[] canReadOrgIds = otherCanViewCurNodeNames.split("\\s*[,;]\\s*");
					for (String canReadOrgId : canReadOrgIds) {
						if (StringUtil.isNull(canReadOrgId)) {
							continue;
						}
						readerIds.add(canReadOrgId);
					}
				}
				// 处理者默认可阅读
				if(auditNoteContext.getHandler() != null) {
					auditNoteContext.getReaders().add(auditNoteContext.getHandler());
				}
				for (SysOrgElement reader : auditNoteContext.getReaders()) {
					readerIds.add(reader.getFdId());
				}
				for (String readerId : readerIds) {
					auditNote.addRtReader(readerId);
				}
			} else {
				// 未配置可阅读范围时所有人可阅读
				auditNote.addRtReader("1183b0b84ee4f581bba001c47a78b39d");
			}
		}
	}

	/**
	 * 触发在流程批注新增之前
	 *
	 * @param auditNoteContext
	 *            流程批注上下文
	 * @param auditNote
	 *            流程批注对象
	 */
	private void fireEventCreateAuditNote(
			AuditNoteContext auditNoteContext, LbpmAuditNote auditNote) {
		// Publishes LbpmBeforeCreateAuditNoteEvent carrying the unsaved note and its context; add
		// calls this just before saving.
		publisher.publishEvent(new LbpmBeforeCreateAuditNoteEvent(auditNote,auditNoteContext));
	}

	/**
	 * Returns only a note with a non-null action key, so a note id whose action key is null gives
	 * null; query errors are wrapped with the id in the message.
	 */
	@Override
	public LbpmAuditNote findByFdId(String fdId) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"lbpmAuditNote.fdId = :fdId and lbpmAuditNote.fdActionKey is not null");
		hqlInfo.setParameter("fdId", fdId);
		LbpmAuditNote lbpmAuditNote = null;
		try {
			lbpmAuditNote = (LbpmAuditNote) this.findFirstOne(hqlInfo);
		} catch (Exception e) {
			throw new AuditNoteRuntimeException(
					"根据审批意见ID：" + fdId + "查询审批记录出错！", e);
		}
		if (lbpmAuditNote != null) {
			return lbpmAuditNote;
		}
		return null;
	}

	/**
	 * Loads the notes shown on a document page and caches the result on the request under a key
	 * built from the process id and showPersonal. The per-note filters, display text and cost time
	 * run first; then vote masking, readable flags, edit and history icons and postscript icons
	 * are applied to the whole list.
	 */
	@Override
	public List<LbpmAuditNote> findByProcessId(String processId, String modelName,
			RequestContext requestContext) {

		String showPersonal = null;
		// Without an HTTP request nothing is cached and showPersonal stays null, so handler names
		// are rendered in plain form.
		HttpServletRequest request = requestContext.getRequest();
		if (request != null) {
			showPersonal = requestContext.getParameter("showPersonal");
			List<LbpmAuditNote> lbpmAuditNoteList = (List<LbpmAuditNote>) request
					.getAttribute("LbpmAuditNoteServiceImp.load." + processId
							+ "-" + showPersonal);
			if (lbpmAuditNoteList != null) {
				return lbpmAuditNoteList;
			}
		}
		HQLInfo hqlInfo = new HQLInfo();

		// 如果传入了自定义的批注id则需要查询指定的批注信息
		String fdAuditNoteId = requestContext.getParameter("fdAuditNoteId");
		// A fdAuditNoteId parameter narrows the query to that single note, with no action-key
		// filter and no ordering, and it also turns off the filtering loop below.
		if (StringUtil.isNotNull(fdAuditNoteId)) {
			hqlInfo.setWhereBlock("lbpmAuditNote.fdId = :fdAuditNoteId");
			hqlInfo.setParameter("fdAuditNoteId", fdAuditNoteId);
		} else {
			hqlInfo.setWhereBlock(
					"lbpmAuditNote.fdProcess.fdId = :processId and lbpmAuditNote.fdActionKey is not null ");
			hqlInfo.setParameter("processId", processId);
			hqlInfo.setOrderBy(
					"lbpmAuditNote.fdCreateTime,lbpmAuditNote.fdId");
		}

		List<LbpmAuditNote> noteList = null;
		try {
			noteList = findList(hqlInfo);
		} catch (Exception e) {
			throw new AuditNoteRuntimeException(
					"根据流程实例ID：" + processId + "查询审批记录出错！", e);
		}
		// The process is fetched by id for definition lookups and vote masking; a missing process
		// reaches loadProcessDefinition as null.
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);

		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(process);
		String showSendNodeInfo = "false";
		boolean isHiddenDayOfPassInfo = false;
		// showSendNodeInfo is read from the global setting; any value other than "false" keeps
		// "_process_send" notes.
		showSendNodeInfo = getLbpmSetting().getShowSendNodeInfo();
		// Overdue-jump notes are hidden only when the global setting makes this configurable and
		// the process definition turns it on; the same two-level rule applies to repeat-jump
		// notes.
		if ("true".equals(getLbpmSetting()
				.getIsHiddenDayOfPassInfoConfigurable())) {
			if (processDefinition != null
					&& processDefinition.isHiddenDayOfPassInfo()) {
				isHiddenDayOfPassInfo = processDefinition
						.isHiddenDayOfPassInfo();
			}
		}
		boolean isHiddenIdentityRepeatOfPassInfo = false;
		if ("true".equals(getLbpmSetting()
				.getIsHiddenIdentityRepeatOfPassInfo())) {
			if (processDefinition != null
					&& processDefinition.isHiddenIdentityRepeatOfPassInfo()) {
				isHiddenIdentityRepeatOfPassInfo = processDefinition
						.isHiddenIdentityRepeatOfPassInfo();
			}
		}
		Iterator<LbpmAuditNote> iter = noteList.iterator();
		while (iter.hasNext()) {
			LbpmAuditNote note = iter.next();
			// getActType sorts each note into no action, common, system, privileged or
			// privileged-without-text; several of these kinds are removed below.
			ActType actType = this.getActType(note, modelName);
			if(StringUtil.isNull(fdAuditNoteId)){
				// System operations are dropped except the timed "lbpmQuartzOperation" records,
				// and administrative actions are dropped when their note text is empty.
				if (
						// 系统的操作类型不记录
						(actType.equals(ActType.systemAct)
								&& !"lbpmQuartzOperation".equals(note
								.getFdActionKey()))
								// 特权的操作如果没有填写意见也不记录
								|| actType.equals(
								ActType.privilegerActWithOutAuditNote)
								|| actType.equals(ActType.noAct)
								// 并行分支不需要记录
								|| "_concurrent".equals(note.getFdActionKey())
								|| "history_handler_back".equals(note.getFdActionKey())
								// 不显示发送节点信息
								|| ("_process_send".equals(note.getFdActionKey()) && "false"
								.equals(showSendNodeInfo))
								// 隐藏超时跳转信息
								|| (isHiddenDayOfPassInfo
								&& (note.getFdActionName().endsWith("expiredjump")
								|| note.getFdActionName().endsWith("expiredjumpTransaction")))
								// 隐藏人员重复信息
								|| (isHiddenIdentityRepeatOfPassInfo && "repeat_jump".equals(note.getFdActionKey()))
								|| ("handler_robTodo".equals(note.getFdActionKey()))) {
					iter.remove();
					continue;
				}
			}
			// The lazy fields are read before setDisplayInfo evicts the note, since that may
			// detach it from the session.
			this.readAllLazyFields(note);
			if ("true".equals(showPersonal)) {
				this.setDisplayInfo(note, modelName, true);
			} else {
				this.setDisplayInfo(note, modelName, false);
			}
			// Cost-time text needs the process id because the process-end note shows the process
			// total and its efficiency.
			this.setCostTimeDisplayString(note, processId);
		}
		// 匿名投票
		this.setVoteInfo(noteList, process);
		// 设置可阅读标记
		setIsHidden(noteList, processId);
		// 设置流程批注可编辑的显示
		if (getLbpmSetting() != null
				&& "true".equals(getLbpmSetting().getIsModifyAuditNote())) {
			// Edit and history icons are computed only when the global setting allows notes to be
			// modified; history icons depend on the edit flags set just before.
			setIsShowModfiyIcon(noteList, processId);
			setIsShowHistoryIcon(noteList);
		}
		// 设置电子附言
		setLbpmPostscript(noteList, processId);
		// A null showPersonal is turned into "empty" when the cache key is written.
		if (showPersonal == null) {
			showPersonal = "empty";
		}
		// 缓存到request中，减少同一请求内的重复查询
		if (request != null) {
			// The cached list is the same object returned to the caller, so later changes by the
			// caller, such as removeProcessEndNote, also change the cached list.
			request.setAttribute("LbpmAuditNoteServiceImp.load." + processId
					+ "-" + showPersonal, noteList);
		}
		return noteList;
	}

	/**
	 * Same pipeline as findByProcessId but with no request cache and no single-note mode, it keeps
	 * "handler_robTodo" notes, and readable flags are computed for the given org element rather
	 * than the current user. Vote masking and the edit icons still use the current user.
	 */
	@Override
	public List<LbpmAuditNote> findByProcessIdAndOrgElement(String processId, String modelName, RequestContext requestContext,SysOrgElement sysOrgElement) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmAuditNote.fdProcess.fdId = :processId and lbpmAuditNote.fdActionKey is not null ");
		hqlInfo.setParameter("processId", processId);
		hqlInfo.setOrderBy("lbpmAuditNote.fdCreateTime,lbpmAuditNote.fdId");

		List<LbpmAuditNote> noteList = null;
		try {
			noteList = findList(hqlInfo);
		} catch (Exception e) {
			throw new AuditNoteRuntimeException(
					"根据流程实例ID：" + processId + "查询审批记录出错！", e);
		}
		// A missing process reaches loadProcessDefinition as null.
		LbpmProcess process = accessManager.get(LbpmProcess.class,processId, true);

		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(process);
		String showSendNodeInfo = "false";
		boolean isHiddenDayOfPassInfo = false;
		showSendNodeInfo = getLbpmSetting().getShowSendNodeInfo();
		if ("true".equals(getLbpmSetting()
				.getIsHiddenDayOfPassInfoConfigurable())) {
			if (processDefinition != null
					&& processDefinition.isHiddenDayOfPassInfo()) {
				isHiddenDayOfPassInfo = processDefinition
						.isHiddenDayOfPassInfo();
			}
		}
		boolean isHiddenIdentityRepeatOfPassInfo = false;
		if ("true".equals(getLbpmSetting()
				.getIsHiddenIdentityRepeatOfPassInfo())) {
			if (processDefinition != null
					&& processDefinition.isHiddenIdentityRepeatOfPassInfo()) {
				isHiddenIdentityRepeatOfPassInfo = processDefinition.isHiddenIdentityRepeatOfPassInfo();
			}
		}
		Iterator<LbpmAuditNote> iter = noteList.iterator();
		while (iter.hasNext()) {
			LbpmAuditNote note = iter.next();
			ActType actType = this.getActType(note, modelName);
			// The same removal rules as findByProcessId apply, except that robTodo notes are not
			// removed.
			if (
					// 系统的操作类型不记录
					(actType.equals(ActType.systemAct)
					&& !"lbpmQuartzOperation".equals(note
					.getFdActionKey()))
					// 特权的操作如果没有填写意见也不记录
					|| actType.equals(ActType.privilegerActWithOutAuditNote)
					|| actType.equals(ActType.noAct)
					// 并行分支不需要记录
					|| "_concurrent".equals(note.getFdActionKey())
					|| "history_handler_back".equals(note.getFdActionKey())
					// 不显示发送节点信息
					|| ("_process_send".equals(note.getFdActionKey()) && "false"
					.equals(showSendNodeInfo))
					// 隐藏超时跳转信息
					|| (isHiddenDayOfPassInfo
					&& (note.getFdActionName().endsWith("expiredjump")
					|| note.getFdActionName().endsWith("expiredjumpTransaction")))
					// 隐藏人员重复信息
					|| (isHiddenIdentityRepeatOfPassInfo
					&& "repeat_jump".equals(note.getFdActionKey()))) {
				iter.remove();
				continue;
			}
			this.readAllLazyFields(note);

			// showPersonal is read from the passed RequestContext, which findByModelId supplies as
			// a new, empty context.
			String showPersonal = requestContext.getParameter("showPersonal");
			if ("true".equals(showPersonal)) {
				this.setDisplayInfo(note, modelName, true);
			} else {
				this.setDisplayInfo(note, modelName, false);
			}
			this.setCostTimeDisplayString(note, processId);
		}
		// 匿名投票
		this.setVoteInfo(noteList, process);
		// 设置可阅读标记
		setIsHidden(noteList, processId, sysOrgElement);
		// 设置流程批注可编辑的显示
		if (getLbpmSetting() != null
				&& "true".equals(getLbpmSetting().getIsModifyAuditNote())) {
			setIsShowModfiyIcon(noteList, processId);
			setIsShowHistoryIcon(noteList);
		}
		// 设置电子附言
		setLbpmPostscript(noteList, processId);
		return noteList;
	}

	/**
	 * 按指定组织的阅读权限为可阅读的批注设置标记
	 *
	 * @param noteList
	 *            审批记录集合
	 * @param processId
	 * @param orgElement
	 */

	private void setIsHidden(List<LbpmAuditNote> noteList, String processId,SysOrgElement orgElement) throws Exception{
		// Sets fdIsHide to "2" on notes that the given element may read; the readable note ids are
		// found the same way as in the current-user variant, except that distribute and recover
		// notes are not flagged unconditionally.
		if (noteList == null || noteList.isEmpty()) {
			return;
		}
		LbpmProcess process = accessManager.get(LbpmProcess.class, processId,
				true);
		if (process == null) {
			return;
		}
		// 所有可阅读的流程批注id
		List<String> authNoteIds = new ArrayList<>();
		// 该组织直接可阅读的流程批注id
		List<String> authNoteIdsByOrg = new ArrayList<>();
		// The element's authorization org ids come from the org core service instead of the
		// logged-in user.
		List orgAuthOrgIds=sysOrgCoreService.getOrgsUserAuthInfo(orgElement).getAuthOrgIds();

		List<String> currentPostIds = new ArrayList<>();
		currentPostIds.addAll(orgAuthOrgIds);
		// The fixed org id is appended so that notes opened with that id match for every element.
		if (!currentPostIds.contains("1183b0b84ee4f581bba001c47a78b39d")) {
			currentPostIds.add("1183b0b84ee4f581bba001c47a78b39d");
		}
		// authOrgIds is the same list object as currentPostIds, used under another name.
		List<String> authOrgIds = currentPostIds;

		// 流程已结束、草稿或无执行中的分支时按批注阅读者表判断
		if ("30".equals(process.getFdStatus())
				|| "00".equals(process.getFdStatus())
				|| ("21".equals(process.getFdStatus())
						&& process.getFdExecutions().isEmpty())) {
			// In these states the answer comes from the permanent reader rows that handleEvent
			// writes.
			Map<String, Object> params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			authNoteIds = accessManager.findValue(
					"LbpmAuditNoteReader.findNoteIdByProcessIdAndOrgIds",
					params);
			// Both lists are the same, so private and normal notes follow one rule in this branch.
			authNoteIdsByOrg = authNoteIds;
		}
		else {
			// For a running process, the readable fact node ids are collected in steps: the marker
			// "ALL", nodes the element handled in the past, nodes where it has active workitems,
			// and nodes configured to view any of those.
			List<String> authFactIds = new ArrayList<>();
			authFactIds.add("ALL");
			Map<String, Object> params = new HashMap<>(3);
			params.put("processId", processId);
			params.put("handlerIds", authOrgIds);
			//找到该用户处理过的所有的节点ID
			List<String> factIds = accessManager.findValue("LbpmHistoryExpecterLog.findFactIdByProcessIdAndHandlerIds",
					params);

			// Historical handled nodes are appended without a duplicate check; later additions are
			// checked for duplicates with contains.
			authFactIds.addAll(factIds);
			//找到该用户存在的工作项处理节点ID
			params.put("isActive", true);
			List<String> currFactIds = accessManager.findValue(
					"LbpmExpecterLog.findFactIdByProcessIdAndActiveAndHandlerIds", params);
			for (String currFactId : currFactIds) {
				if(!authFactIds.contains(currFactId)) {
					authFactIds.add(currFactId);
				}
			}
			// The runtime node table widens the set: if node B is configured to view node A and
			// the element handled B, A is added.
			params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("canViewFactIds", authFactIds);
			List<String> canViewFactIds = accessManager.findValue(
					"LbpmAuditNoteRtNode.findByProcessIdAndCanViewFactIds", params);
			for (String canViewFactId : canViewFactIds) {
				if(!authFactIds.contains(canViewFactId)) {
					authFactIds.add(canViewFactId);
				}
			}
			// 查询有权限查看流程批注id(默认组)
			params = new HashMap<>(4);
			// Default-group notes are readable if one of their runtime readers is one of the
			// element's ids or one of the collected fact nodes.
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			params.put("factIds", authFactIds);
			params.put("privateGroup", "DEFAULT");
			authNoteIds = accessManager.findValue(
					"LbpmAuditNoteRtReader.findNoteIdByProcessIdAndOrgIdsOrFactIdsAndPrivateGroup",
					params);

			// 需要特殊处理包含组的批注
			params = new HashMap<>(2);
			// Notes in a non-default private group are found by native SQL and added to the
			// readable ids.
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			List<String> privateGroupAuthNoteIds =sqlList(params);
			for (String privateGroupAuthNoteId : privateGroupAuthNoteIds) {
				if(!authNoteIds.contains(privateGroupAuthNoteId)) {
					authNoteIds.add(privateGroupAuthNoteId);
				}
			}

			params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			// This list only matches readers by org id, with no fact-node widening, and it is what
			// private opinions are checked against.
			authNoteIdsByOrg = accessManager.findValue(
					"LbpmAuditNoteRtReader.findNoteIdByProcessIdAndOrgIdsAndPrivateGroup",
					params);
		}
		// Readable notes get fdIsHide "2"; unreadable ones keep their stored value.
		// Parallel-branch, process-end, timed-operation and restart notes are always flagged.
		for (LbpmAuditNote note : noteList) {
			if (note.isPrivateOpinion()) {
				if (authNoteIdsByOrg.contains(note.getFdId())
					|| "_concurrent_branch".equals(note.getFdActionKey())
					|| "_pocess_end".equals(note.getFdActionKey())
					|| "lbpmQuartzOperation".equals(note.getFdActionKey())
					|| "_process_restart".equals(note.getFdActionKey())) {
					note.setFdIsHide("2");
				}
			} else {
				if (authNoteIds.contains(note.getFdId())
					|| "_concurrent_branch".equals(note.getFdActionKey())
					|| "_pocess_end".equals(note.getFdActionKey())
					|| "lbpmQuartzOperation".equals(note.getFdActionKey())
					|| "_process_restart".equals(note.getFdActionKey())) {
					note.setFdIsHide("2");
				}
			}
		}
	}

	// 避免懒加载异常
	private void readAllLazyFields(LbpmAuditNote lbpmAuditNote) {
		// Reads each derived or lazy property while the session is still open, so the values are
		// loaded before setDisplayInfo evicts the note.
		if (lbpmAuditNote != null) {
			lbpmAuditNote.getFdCurrDept();
			lbpmAuditNote.getFdCurrPost();
			lbpmAuditNote.isPrivateOpinion();
			lbpmAuditNote.isDistributeNote();
			lbpmAuditNote.isRecoverNote();
		}
	}

	/**
	 * The process is fetched by using the model id as its primary key; an unknown id gives an
	 * empty list.
	 */
	@Override
	public List<LbpmAuditNote> findByModelId(String fdModelId,
                                             RequestContext requestContext) {
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				fdModelId, true);
		if (process == null) {
			return Collections.emptyList();
		}
		// 标记当前用户是否为流程管理员
		requestContext.setAttribute("isPrivileger", isAdmin(fdModelId));
		List<LbpmAuditNote> result = this.findByProcessId(process.getFdId(), process.getFdModelName(),
				requestContext);
		// 流程未结束时移除流程结束记录
		result = removeProcessEndNote(process, result);
		// The end-of-process note is removed while the process is not in status "30".
		return result;
	}
	@Override
	public List<LbpmAuditNote> findByModelId(String fdModelId, SysOrgElement sysOrgElement) throws Exception{
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				fdModelId, true);
		if (process == null) {
			return Collections.emptyList();
		}
		// A new RequestContext is passed, so showPersonal is always null on this path and handler
		// names are plain text.
		List<LbpmAuditNote> result = this.findByProcessIdAndOrgElement(process.getFdId(), process.getFdModelName(),new RequestContext(),sysOrgElement);
		result = removeProcessEndNote(process, result);
		return result;

	}
	// 流程未结束（状态不是30）时删除流程结束记录
	private List<LbpmAuditNote> removeProcessEndNote(LbpmProcess process,List<LbpmAuditNote> lbpmAuditNotes) {
		// The list is changed in place and returned; any status other than "30" removes every
		// "_pocess_end" note.
		if (!process.getFdStatus().equals("30")) {
			Iterator<LbpmAuditNote> iterator = lbpmAuditNotes.iterator();
			while (iterator.hasNext()) {
				LbpmAuditNote lbpmAuditNote = iterator.next();
				if ("_pocess_end".equals(lbpmAuditNote.getFdActionKey())) {
					iterator.remove();
				}
			}
			return lbpmAuditNotes;
		}
		return lbpmAuditNotes;
	}

	/**
	 * Flow-log listing: every note of the process, including those with a null action key, in
	 * creation order. Only display text and vote masking are applied; nothing is filtered and no
	 * readable flags are set.
	 */
	@Override
	public List<LbpmAuditNote> findFlowLogByProcessId(String processId, String modelName,
			RequestContext requestContext) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmAuditNote.fdProcess.fdId = :processId");
		hqlInfo.setParameter("processId", processId);
		hqlInfo.setOrderBy(
				"lbpmAuditNote.fdCreateTime,lbpmAuditNote.fdId");

		List<LbpmAuditNote> noteList = null;
		try {
			noteList = findList(hqlInfo);
		} catch (Exception e) {
			throw new AuditNoteRuntimeException(
					"根据流程实例ID：" + processId + "查询流程日志出错！", e);
		}

		Iterator<LbpmAuditNote> iter = noteList.iterator();
		while (iter.hasNext()) {
			LbpmAuditNote note = iter.next();
			// showPersonal is always false here, so person names are plain text without links.
			this.setDisplayInfo(note, modelName, false);
		}
		// 匿名投票
		this.setVoteInfoOfFlowLog(noteList, processId);
		return noteList;
	}

	@Override
	public List<LbpmAuditNote> findFlowLogByModelId(String fdModelId,
			RequestContext requestContext) {
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				fdModelId, true);
		if (process == null) {
			return Collections.emptyList();
		}
		// 标记当前用户是否为流程管理员
		requestContext.setAttribute("isPrivileger", isAdmin(fdModelId));
		// As in findByModelId, the model id is used as the process primary key, and the admin flag
		// is set on the request before loading.
		return this.findFlowLogByProcessId(process.getFdId(),
				process.getFdModelName(), requestContext);
	}

	@Override
	public com.sunbor.web.tag.Page findFlowLogByProcessId(String processId, String modelName,
			int pageNo, int rowSize, RequestContext requestContext) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageNo);
		hqlInfo.setRowSize(rowSize);
		hqlInfo.setWhereBlock("lbpmAuditNote.fdProcess.fdId = :processId");
		hqlInfo.setParameter("processId", processId);
		hqlInfo.setOrderBy(
				"lbpmAuditNote.fdCreateTime,lbpmAuditNote.fdId");

		try {
			// findPage here is this class's override, so each page's notes also get cost-time
			// strings and anonymous-vote masking.
			com.sunbor.web.tag.Page page = findPage(hqlInfo);
			List<LbpmAuditNote> noteList = page.getList();

			Iterator<LbpmAuditNote> iter = noteList.iterator();
			while (iter.hasNext()) {
				LbpmAuditNote note = iter.next();
				this.setDisplayInfo(note, modelName, false);
			}
			return page;
		} catch (Exception e) {
			throw new AuditNoteRuntimeException(
					"根据流程实例ID：" + processId + "查询流程日志出错！", e);
		}
	}

	@Override
	public boolean isAdmin(String processId) {
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);
		if ((process != null) && processServiceManager.getProcessInfoLoader()
				.isAdmin(process)) {
			return true;
		}
		return false;
	}

	/**
	 * Post-processes every page from the base query: display text, cost-time strings for flow
	 * logs, and vote masking.
	 */
	@Override
	public com.sunbor.web.tag.Page findPage(HQLInfo hqlInfo) throws Exception {
		com.sunbor.web.tag.Page page = super.findPage(hqlInfo);
		List<LbpmAuditNote> noteList = page.getList();
		// 第一条起草提交记录不显示耗时
		boolean first = false;
		Iterator<LbpmAuditNote> iter = noteList.iterator();
		while (iter.hasNext()) {
			LbpmAuditNote note = iter.next();
			this.setDisplayInfo(note, note.getFdProcess().getFdModelName(), false);
			// Only the first "drafter_submit" note skips its cost time. For notes [system, submit,
			// pass, submit], cost text is set on the first, third and fourth.
			if (!first) {
				if (StringUtil.isNotNull(note.getFdActionKey())
						&& "drafter_submit".equals(note.getFdActionKey())) {
					first = true;
				} else {
					this.setCostTimeDisplayStringForFlowLog(note);
				}
			} else {
				this.setCostTimeDisplayStringForFlowLog(note);
			}
		}
		// 匿名投票
		if (!noteList.isEmpty()) {
			// The process id for vote masking is taken from the first note, so a page is treated
			// as belonging to one process.
			String processId = noteList.get(0).getFdProcess().getFdId();
			this.setVoteInfoOfFlowLog(noteList, processId);
		}
		return page;
	}

	/**
	 * 按当前用户的阅读权限为可阅读的批注设置标记，
	 * 分发及回收记录始终标记
	 *
	 * @param noteList
	 * @param processId
	 */
	private void setIsHidden(List<LbpmAuditNote> noteList,
							 String processId) {
		// Current-user variant of the readable-flag calculation; it differs from the org-element
		// variant in that distribute and recover notes are always flagged as readable.
		if (noteList == null || noteList.isEmpty()) {
			return;
		}

		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);
		if (process == null) {
			return;
		}
		List<String> authNoteIds = new ArrayList<>();
		List<String> authNoteIdsByOrg = new ArrayList<>();
		// The current user's org ids, including the fixed org id appended by getCurrentAuthOrgIds.
		List<String> authOrgIds = this.getCurrentAuthOrgIds();

		// 流程已结束、草稿或无执行中的分支时按批注阅读者表判断
		if ("30".equals(process.getFdStatus())
				|| "00".equals(process.getFdStatus())
				|| ("21".equals(process.getFdStatus())
						&& process.getFdExecutions().isEmpty())) {
			Map<String, Object> params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			authNoteIds = accessManager.findValue(
					"LbpmAuditNoteReader.findNoteIdByProcessIdAndOrgIds", params);
			authNoteIdsByOrg = authNoteIds;
		} else {
			// Same fact-node widening as the org-element variant: "ALL", handled nodes, active
			// nodes, then nodes configured to view them.
			List<String> authFactIds = new ArrayList<>();
			authFactIds.add("ALL");
			Map<String, Object> params = new HashMap<>(3);
			params.put("processId", processId);
			params.put("handlerIds", authOrgIds);
			List<String> factIds = accessManager.findValue("LbpmHistoryExpecterLog.findFactIdByProcessIdAndHandlerIds",
					params);
			authFactIds.addAll(factIds);

			params.put("isActive", true);
			List<String> currFactIds = accessManager.findValue(
					"LbpmExpecterLog.findFactIdByProcessIdAndActiveAndHandlerIds", params);
			for (String currFactId : currFactIds) {
				if(!authFactIds.contains(currFactId)) {
					authFactIds.add(currFactId);
				}
			}

			params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("canViewFactIds", authFactIds);
			List<String> canViewFactIds = accessManager.findValue(
					"LbpmAuditNoteRtNode.findByProcessIdAndCanViewFactIds", params);
			for (String canViewFactId : canViewFactIds) {
				if(!authFactIds.contains(canViewFactId)) {
					authFactIds.add(canViewFactId);
				}
			}
			// 查询有权限查看流程批注id(默认组)
			params = new HashMap<>(4);
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			params.put("factIds", authFactIds);
			params.put("privateGroup", "DEFAULT");
			authNoteIds = accessManager.findValue(
					"LbpmAuditNoteRtReader.findNoteIdByProcessIdAndOrgIdsOrFactIdsAndPrivateGroup",
					params);

			// 需要特殊处理包含组的批注
			params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			List<String> privateGroupAuthNoteIds = sqlList(params);
			for (String privateGroupAuthNoteId : privateGroupAuthNoteIds) {
				if(!authNoteIds.contains(privateGroupAuthNoteId)) {
					authNoteIds.add(privateGroupAuthNoteId);
				}
			}

			params = new HashMap<>(2);
			params.put("processId", processId);
			params.put("orgIds", authOrgIds);
			authNoteIdsByOrg = accessManager.findValue(
					"LbpmAuditNoteRtReader.findNoteIdByProcessIdAndOrgIdsAndPrivateGroup",
					params);
		}
		for (LbpmAuditNote note : noteList) {
			if (note.isPrivateOpinion()) {
				if (authNoteIdsByOrg.contains(note.getFdId())
						|| "_concurrent_branch".equals(note.getFdActionKey())
						|| "_pocess_end".equals(note.getFdActionKey())
						|| "lbpmQuartzOperation".equals(note.getFdActionKey())
						|| "_process_restart".equals(note.getFdActionKey())) {
					note.setFdIsHide("2");
				}
			} else if(note.isDistributeNote() || note.isRecoverNote()){
				// Distribute and recover notes are flagged readable whatever their reader rows
				// say, unless they are private opinions, which are checked first.
				note.setFdIsHide("2");
			} else {
				if (authNoteIds.contains(note.getFdId())
						|| "_concurrent_branch".equals(note.getFdActionKey())
						|| "_pocess_end".equals(note.getFdActionKey())
						|| "lbpmQuartzOperation".equals(note.getFdActionKey())
						|| "_process_restart".equals(note.getFdActionKey())) {
					note.setFdIsHide("2");
				}
			}
		}

	}
	/**
	 * Returns the ids of notes in a non-default private group that have a runtime reader row in
	 * the same group whose org id is in params "orgIds", restricted to params "processId".
	 */
	private List<String> sqlList(Map<String, Object> params) {
		List<String> orgids =(List<String>) params.get("orgIds");

		StringBuffer buffer=new StringBuffer("select distinct notes.fd_id as fdId");
		buffer.append(" from lbpm_audit_note notes");
		buffer.append(" inner join lbpm_process lp");
		buffer.append(" on notes.fd_process_id=lp.fd_id");
		buffer.append(" left join lbpm_audit_note_rt_reader reader  on reader.fd_note_id = notes.fd_id");
		// The group equality test makes a reader row count only for the group of its own note.
		buffer.append(" where reader.fd_private_group<>'DEFAULT'");
		buffer.append(" and notes.fd_private_group = reader.fd_private_group");
		buffer.append(" and lp.fd_id = :processId");
		buffer.append(" and reader.fd_org_id in (:orgIds)");

		List<String> list=null;
		try {
			// Native SQL runs on the DAO's Hibernate session; "orgIds" is bound as a list for the
			// IN clause.
			list = this.getBaseDao().getHibernateSession().createNativeQuery(buffer.toString())
					.setParameter("processId", params.get("processId"))
					.setParameterList("orgIds", orgids)
					.list();
		} catch (Exception e) {
			// On failure the stack trace is printed and the method returns null.
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 匿名投票
	 *
	 * @param noteList
	 * @param process
	 */
	private void setVoteInfo(List<LbpmAuditNote> noteList,
							 LbpmProcess process) {
		// Applies only when the process definition enables anonymous voting; a null definition
		// leaves the list unchanged.
		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(process);
		if (processDefinition != null) {
			if (processDefinition.isAnonymousVote()) {
				List<String> authOrgIds = getCurrentAuthOrgIds();
				// voteAdminIds is a semicolon-separated list; if any of the user's org ids is
				// listed, the method returns and the user sees every vote.
				for (String voteAdminId : this.getLbpmSettingDefault()
						.getVoteAdminIds().split(";")) {
					if (authOrgIds.contains(voteAdminId)) {
						return;
					}
				}
				// Agree, disagree and abstain notes are removed unless the user is the note's
				// expecter, so each voter sees only their own vote.
				List<String> voteOperKeys = new ArrayList<>();
				voteOperKeys.add("handler_agree");
				voteOperKeys.add("handler_disagree");
				voteOperKeys.add("handler_abstain");
				Iterator<LbpmAuditNote> iter = noteList.iterator();
				while (iter.hasNext()) {
					LbpmAuditNote note = iter.next();
					if (voteOperKeys.contains(note.getFdActionKey())) {
						if (!authOrgIds.contains(note.getFdExpecter().getFdId())) {
							iter.remove();
						}
					}
					// The vote-start note's action info gets the localized anonymous-vote suffix
					// appended.
					if ("_vote_start".equals(note.getFdActionKey())) {
						note.setFdActionInfo(note.getFdActionInfo()
								+ getResourceString(
										"sys-lbpmservice-node-votenode:lbpmAuditNote.anonymous"));
					}
				}
			}
		}
	}

	/**
	 * 匿名投票-审批日志
	 *
	 * @param noteList
	 * @param processId
	 */
	public void setVoteInfoOfFlowLog(List<LbpmAuditNote> noteList,
			String processId) {
		// Flow-log version of vote masking: instead of removing other people's votes, it keeps
		// them and replaces their action info and name with the anonymous-vote text.
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);
		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(process);
		if (processDefinition != null) {
			if (processDefinition.isAnonymousVote()) {
				List<String> authOrgIds = getCurrentAuthOrgIds();
				// 投票管理员可以看到所有信息
				for (String voteAdminId : this.getLbpmSettingDefault()
						.getVoteAdminIds().split(";")) {
					if (authOrgIds.contains(voteAdminId)) {
						return;
					}
				}
				List<String> voteOperKeys = new ArrayList<>();
				voteOperKeys.add("handler_agree");
				voteOperKeys.add("handler_disagree");
				voteOperKeys.add("handler_abstain");
				// The replacement action name is the localized voter label, a hyphen, and the
				// anonymous-vote label.
				String voteActionName = getResourceString(
						"sys-lbpmservice-operation-vote:lbpmProcess.processor.identity.voter")
						+ "-" + getResourceString(
								"sys-lbpmservice-node-votenode:lbpmAuditNote.anonymousVote");
				String voteActionKey = getResourceString(
						"sys-lbpmservice-node-votenode:lbpmAuditNote.anonymousVote");
				Iterator<LbpmAuditNote> iter = noteList.iterator();
				while (iter.hasNext()) {
					LbpmAuditNote note = iter.next();
					if (voteOperKeys.contains(note.getFdActionKey())) {
						// Requires every vote note to have an expecter, since its id is read
						// without a null check.
						if (!authOrgIds.contains(note.getFdExpecter().getFdId())) {
							note.setFdActionInfo(voteActionKey);
							note.setFdActionName(voteActionName);
						}
					}
					if ("_vote_start".equals(note.getFdActionKey())) {
						note.setFdActionInfo(note.getFdActionInfo()
								+ getResourceString(
										"sys-lbpmservice-node-votenode:lbpmAuditNote.anonymous"));
					}
				}
			}
		}
	}

	/**
	 * 设置电子附言
	 *
	 * @param noteList
	 * @param processId
	 */
	private void setLbpmPostscript(List<LbpmAuditNote> noteList,
			String processId) {
		// Sets fdIsShowLbpmPostscriptIcon to "1" on notes the current user may attach a postscript
		// to; ended processes, status "30", get no icons.
		if (noteList == null || noteList.isEmpty()) {
			return;
		}

		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);
		if (process == null) {
			return;
		} else {
			if ("30".equals(process.getFdStatus())) {
				return;
			}
		}
		LbpmSetting lbpmSetting = this.getLbpmSetting();
		String lbpmPostscript = lbpmSetting.getLbpmPostscript();
		// The postscript feature is controlled by the global setting's lbpmPostscript value, and
		// only the exact string "true" enables it.
		if ("true".equals(lbpmPostscript)) {
			// The user counts as a handler if the loader says so for any workitem of the process;
			// the loop stops at the first match.
			boolean isHandler = false;
			List<LbpmWorkitem> fdWorkitems = process.getFdWorkitems();
			if (!ArrayUtil.isEmpty(fdWorkitems)) {
				for (LbpmWorkitem lbpmWoritem : fdWorkitems) {
					isHandler = this.processServiceManager
							.getProcessInfoLoader().isHandler(lbpmWoritem);
					if (isHandler) {
						break;
					}
				}
			}
			boolean isHistoryHandler = this.processServiceManager
					.getProcessInfoLoader().isHistoryHandler(process);
			// System-like notes (parallel branch, timed operation, process end, vote start and
			// vote end) never get the icon.
			List<String> forbidKeys = new ArrayList<>();
			forbidKeys.add("_concurrent_branch");
			forbidKeys.add("lbpmQuartzOperation");
			forbidKeys.add("_pocess_end");
			forbidKeys.add("_vote_start");
			forbidKeys.add("_vote_end");
			for (LbpmAuditNote note : noteList) {
				if (forbidKeys.contains(note.getFdActionKey())) {
					continue;
				}
				// 发起人可填写
				if (isDrafter(processId)) {
					// The drafter gets the icon on every non-forbidden note, including fact node
					// "N2"; isDrafter reloads the process for each note.
					note.setFdIsShowLbpmPostscriptIcon("1");
					continue;
				}
				// Notes on fact node "N2" get no icon through the handler rule.
				if ("N2".equals(note.getFdFactNodeId())) {
					continue;
				}
				if (isHandler || isHistoryHandler) {
					note.setFdIsShowLbpmPostscriptIcon("1");
				}
			}
		}
	}

	/**
	 * 该方法判断是否为流程发起人
	 *
	 * @param processId
	 *            流程实例Id
	 */
	public boolean isDrafter(String processId) {
		// True only when the process exists and the loader reports the current user as its
		// drafter.
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);
		if ((process != null) && processServiceManager.getProcessInfoLoader()
				.isDrafter(process)) {
			return true;
		}
		return false;
	}

	/**
	 * 设置流程批注可编辑
	 *
	 * @param noteList
	 * @param processId
	 */
	private void setIsShowModfiyIcon(List<LbpmAuditNote> noteList,
			String processId) {
		// Edit icons: "1" shows, "0" hides. Forbidden action kinds are always set to "0"; other
		// notes keep whatever value they had unless a rule below sets "1".
		if (noteList == null || noteList.isEmpty()) {
			return;
		}

		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId, true);
		if (process == null) {
			return;
		}

		// When editing after the end is disabled, a process in status "30" gets no edit icons at
		// all.
		LbpmSetting lbpmSetting = this.getLbpmSetting();
		// 如果不允许流程结束后编辑
		if ("false".equals(lbpmSetting.getIsCanModifyAfterEnd())
				&& "30".equals(process.getFdStatus())) {
			return;
		}
		String isCreatorModify = lbpmSetting.getIsCreatorModify();
		String isPrivilegerModify = lbpmSetting.getIsPrivilegerModify();
		List<String> authOrgIds = this.getCurrentAuthOrgIds();
		List<String> forbidKeys = new ArrayList<>();
		forbidKeys.add("_concurrent_branch");
		forbidKeys.add("lbpmQuartzOperation");
		forbidKeys.add("_pocess_end");
		forbidKeys.add("_vote_start");
		forbidKeys.add("_vote_end");
		// 如果允许管理员编辑
		if ("true".equals(isPrivilegerModify) && this.isAdmin(processId)) {
			// An admin with privileged editing enabled gets the edit icon on every non-forbidden
			// note.
			for (LbpmAuditNote note : noteList) {
				// 处理禁用的操作类型
				if (forbidKeys.contains(note.getFdActionKey())) {
					note.setFdIsShowModifyIcon("0");
					continue;
				}
				note.setFdIsShowModifyIcon("1");
			}
		}
		// 如果允许创建者编辑自己的批注
		if ("true".equals(isCreatorModify)) {
			// The creator rule only adds "1" on the user's own notes and never clears an icon set
			// by the admin rule, so both rules together give the union.
			for (LbpmAuditNote note : noteList) {
				// 处理禁用的操作类型
				if (forbidKeys.contains(note.getFdActionKey())) {
					note.setFdIsShowModifyIcon("0");
					continue;
				}
				SysOrgElement fdHandler = note.getFdHandler();
				if (fdHandler != null && authOrgIds.contains(fdHandler.getFdId())) {
					note.setFdIsShowModifyIcon("1");
				}
			}
		}
	}

	/**
	 * 设置查看流程批注历史按钮
	 *
	 * @param noteList
	 */
	public void setIsShowHistoryIcon(List<LbpmAuditNote> noteList) {
		if (noteList == null || noteList.isEmpty()) {
			return;
		}

		// One HQLInfo is reused, and its fdAuditNoteId parameter is replaced on each iteration, so
		// one query runs per editable note.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"lbpmHistoryAuditNote.fdAuditNoteId.fdId = :fdAuditNoteId ");
		for (LbpmAuditNote note : noteList) {
			String fdIsShowModifyIcon = note.getFdIsShowModifyIcon();
			ILbpmHistoryAuditNoteService lbpmHistoryAuditNoteService =
					this.getLbpmHistoryService();
			// The history button appears only on notes that already show the edit icon and have at
			// least one history record.
			if ("1".equals(fdIsShowModifyIcon)) {
				String fdAuditNoteId = note.getFdId();
				hqlInfo.setParameter("fdAuditNoteId", fdAuditNoteId);
				try {
					LbpmHistoryAuditNote historyAuditNote =
							(LbpmHistoryAuditNote) lbpmHistoryAuditNoteService
									.findFirstOne(hqlInfo);
					if (historyAuditNote != null) {
						note.setFdIsShowViewHistoryIcon("1");
					}
				} catch (Exception e) {
					throw new AuditNoteRuntimeException(
							"根据审批意见ID：" + fdAuditNoteId + "查询历史审批记录出错！",
							e);
				}
			}
		}
	}

	/**
	 * 获取当前登录者及岗位
	 *
	 * @return
	 */
	private List<String> getCurrentAuthOrgIds() {
		// Builds a copy of the logged-in user's authorization org ids and appends the fixed org id
		// once, so rows stored with that id match for every user without changing the user's own
		// list.
		List<String> currentPostIds = new ArrayList<>();
		currentPostIds.addAll(UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		if (!currentPostIds.contains("1183b0b84ee4f581bba001c47a78b39d")) {
			currentPostIds.add("1183b0b84ee4f581bba001c47a78b39d");
		}
		return currentPostIds;
	}

	/**
	 * 判断操作类型
	 *
	 * @param note
	 * @return
	 */
	private ActType getActType(LbpmAuditNote note, String modelName) {
		// A note with no action key is noAct; a key with no registered operation type for the
		// model is common. A system handler type gives systemAct, and an admin type gives
		// privilegerAct, or privilegerActWithOutAuditNote when the note text is empty.
		if (StringUtil.isNull(note.getFdActionKey())) {
			return ActType.noAct;
		}
		if (!OperationTypeManager.getInstance().isTypeDefined(
				note.getFdActionKey(), modelName)) {
			return ActType.common;
		}
		OperationType opertionType = OperationTypeManager.getInstance().getType(
				note.getFdActionKey(), modelName);
		if ("system".equals(opertionType.getHandlerType())) {
			return ActType.systemAct;
		}
		if ("admin".equals(opertionType.getHandlerType())) {
			if (StringUtil.isNull(note.getFdAuditNote())) {
				return ActType.privilegerActWithOutAuditNote;
			}
			return ActType.privilegerAct;
		}
		return ActType.common;
	}

	/**
	 * 根据不同操作主体创建不同显示内容
	 *
	 * @param note
	 * @param modelName
	 */
	private void setDisplayInfo(LbpmAuditNote note,
			String modelName, Boolean showPersonal) {
		// 设置操作主体名称
		setHandlerName(note, modelName, showPersonal);
		// 按语言环境转换显示文本
		note.setFdActionName(getActionName(note.getFdActionName()));
		// The stored action name, action info and extra note are replaced with localized display
		// text on the entity itself.
		note.setFdActionInfo(getActionInfo(note));
		note.setFdExtNote(getExtNote(note));
		// 并行分支不显示审批意见
		if ("_concurrent_branch".equals(note.getFdActionKey())) {
			note.setFdAuditNote("");
		}
		// The note is evicted after all its fields have been overwritten with display text; the
		// lazy reads in readAllLazyFields must happen before this point.
		accessManager.evict(note);
	}

	/**
	 * 设置操作主体名称
	 *
	 * @param note
	 * @param modelName
	 */
	private void setHandlerName(LbpmAuditNote note, String modelName, Boolean showPersonal) {
		// A note with no handler is shown under the localized "system" label for both the short
		// and the detailed name.
		SysOrgElement handler = note.getFdHandler();
		if (handler == null) {
			note.setHandlerName(ResourceUtil.getString(
					"lbpmProcess.processor.identity.system",
					"sys-lbpmservice-support"));
			note.setDetailHandlerName(note.getHandlerName());
			return;
		} else {
			// 操作人的名字使用语言环境
			String handlerName = buildHanlders(note, showPersonal);
			// 存储流程批注操作主体名称
			note.setHandlerName(handlerName.toString());
			// 存储流经历史详细主体名称
			note.setDetailHandlerName(handler.getFdParentsName());
		}
	}

	/**
	 * 构建操作人名称
	 *
	 * @param note
	 */
	private String buildHanlders(LbpmAuditNote note, Boolean showPersonal) {
		// The plain handler name is the default; authorization, identity, commission and
		// addition-sign data then wrap it in localized templates.
		String handlerName = note.getFdHandler().getFdName();
		SysOrgElement expecter = note.getFdExpecter();
		Boolean hiddenPost = false;
		// Posts are hidden only when the global setting allows it and the process definition asks
		// for it.
		if ("true".equals(getLbpmSetting().getIsHiddenPostInNoteConfigurable())) {
			ProcessDefinition processDefinition = processServiceManager
					.getProcessInfoLoader()
					.loadProcessDefinition(note.getFdProcess());
			if (processDefinition != null) {
				hiddenPost = processDefinition.isHiddenPostInNote();
			}
		}
		if (note.getFdAccr() != null
				&& StringUtil.isNotNull(note.getFdAccrType())) {
			// For byaccr and byproxy, the template gets the acting person and the post text built
			// from the expecter and the authorizing element; other accr types keep the plain name.
			if (ExpecterLogContext.HandlerType.byaccr.toString()
					.equals(note.getFdAccrType())) {
				handlerName = ResourceUtil.getString("lbpmAuditNote.list.authorize",
					"sys-lbpmservice-support", null,
					new String[] { getPersonInfo(note.getFdHandler(), showPersonal), buildPosts(expecter,
								note.getFdAccr(), showPersonal, hiddenPost, note) });
			} else if (ExpecterLogContext.HandlerType.byproxy.toString()
					.equals(note.getFdAccrType())) {
				handlerName = ResourceUtil.getString("lbpmAuditNote.list.byProxy",
					"sys-lbpmservice-support", null,
					new String[] { getPersonInfo(note.getFdHandler(), showPersonal), buildPosts(expecter,
									note.getFdAccr(), showPersonal, hiddenPost, note) });
			}
		} else if ("drafter_submit".equals(note.getFdActionKey())) {
			// Submissions show the note identity as the post, falling back to the process identity
			// when the note has none.
			if (note.getFdIdentity() == null) {
				handlerName = buildPosts(note.getFdProcess().getFdIdentity(),
									note.getFdHandler(), showPersonal, hiddenPost, note);
			} else {
				handlerName = buildPosts(note.getFdIdentity(), note.getFdHandler(),
						showPersonal, hiddenPost, note);
			}
		} else {
			handlerName = buildPosts(expecter, note.getFdHandler(),
					showPersonal, hiddenPost, note);
		}
		// A commissioner wraps the name again, either with the source operation name as "by" plus
		// operation, or with the generic commission template when that name is empty.
		if (note.getFdCommissioner() != null) {
			String oprName = "";
			oprName = getOprName(note, "handler_commission");
			if (StringUtil.isNotNull(oprName)) {
				handlerName = ResourceUtil.getString("lbpmAuditNote.list.by",
					"sys-lbpmservice-support", null,
					new String[] { handlerName, getPersonInfo(note.getFdCommissioner(), showPersonal), oprName });
			} else {
				handlerName = ResourceUtil.getString("lbpmAuditNote.list.byCommission",
					"sys-lbpmservice-support", null,
					new String[] { handlerName, getPersonInfo(note.getFdCommissioner(), showPersonal) });
			}
		}
		// Addition signing wraps in the same way as commission; if both are present, the
		// commission text is nested inside the addition-sign text.
		if (note.getFdAdditionSigner() != null) {
			String oprName = "";
			oprName = getOprName(note, "handler_additionSign");
			if (StringUtil.isNotNull(oprName)) {
				handlerName = ResourceUtil.getString("lbpmAuditNote.list.by",
					"sys-lbpmservice-support", null,
					new String[] { handlerName, getPersonInfo(note.getFdAdditionSigner(), showPersonal), oprName });
			} else {
				handlerName = ResourceUtil.getString("lbpmAuditNote.list.byAdditionSign",
					"sys-lbpmservice-support", null,
					new String[] { handlerName, getPersonInfo(note.getFdAdditionSigner(), showPersonal) });
			}
		}
		return handlerName;
	}

	/**
	 * 获取委托/加签的操作名
	 *
	 * @param note
	 * @param oprType
	 */
	private String getOprName(LbpmAuditNote note, String oprType) {
		// Gets the display name of a commission or addition-sign operation. It reads the name
		// saved in extInfo, localizes it through format() when fdAllLangs exists, and otherwise
		// falls back to the raw saved name.
		String oprName = "";
		String oprInfoName = "";
		if (StringUtil.isNotNull(note.getFdExtInfo())) {
			net.sf.json.JSONObject extInfo = net.sf.json.JSONObject
					.fromObject(note.getFdExtInfo());
			if (extInfo.has("srcOprName")) {
				String oprInfoStr = extInfo.getString("srcOprName");
				net.sf.json.JSONObject oprInfo = net.sf.json.JSONObject
						.fromObject(oprInfoStr);
				if (oprInfo.has(oprType)) {
					oprInfoName = oprInfo.getString(oprType);
				}
			}
		}
		// With language data, a JSON entry {"type":"opr","value":oprType,"def":savedName} is
		// passed to format(), which picks the matching operation's translation.
		if (StringUtil.isNotNull(note.getFdAllLangs())) {
			JSONObject opr = new JSONObject();
			opr.accumulate("type", "opr");
			opr.accumulate("value", oprType);
			opr.accumulate("def", oprInfoName);
			String value = opr.toString();
			oprName = format(note, value);
		}
		if (StringUtil.isNull(oprName) && StringUtil.isNotNull(note.getFdExtInfo())) {
			oprName = oprInfoName;
		}
		return oprName;
	}

	/**
	 * Public entry that localizes action info even when it is empty; getActionInfo adds the empty
	 * check.
	 */
	@Override
	public String getActionInfoByNote(LbpmAuditNote note) {
		return getActionInfo4Lang(note);
	}

	/**
	 * Adds a key to the extInfo JSON text; accumulate means that setting the same key twice stores
	 * both values as an array.
	 */
	private void setExtInfo(String key, String value, LbpmAuditNote note) {
		net.sf.json.JSONObject extInfo = null;
		if (StringUtil.isNotNull(note.getFdExtInfo())) {
			extInfo = net.sf.json.JSONObject
					.fromObject(note.getFdExtInfo());
		} else {
			extInfo = new net.sf.json.JSONObject();
		}
		extInfo.accumulate(key, value);
		note.setFdExtInfo(extInfo.toString());
	}

	/**
	 * Without showPersonal, the raw name is returned unescaped. With it, the name is XML-escaped,
	 * a disabled marker is added for unavailable elements, and elements of org type 8 become a
	 * person link.
	 */
	private String getPersonInfo(SysOrgElement org, boolean showPersonal) {
		if (!showPersonal) {
			return org.getFdName();
		}
		StringBuffer sb = new StringBuffer(
				StringUtil.XMLEscape(org.getFdName()));
		if (!org.getFdIsAvailable()) {
			sb.append("(");
			sb.append(ResourceUtil.getString("lbpmNode.nodeHandler.elementDisabled",
							"sys-lbpmservice"));
			sb.append(")");
		}
		if (showPersonal && org.getFdOrgType().intValue() == 8) {
			Map<String, String> tmpPerson = new HashMap<>(2);
			tmpPerson.put("fdId", org.getFdId());
			tmpPerson.put("fdName", sb.toString());
			String contextPath = "";
			HttpServletRequest request = Plugin.currentRequest();
			if (request != null) {
				contextPath = request.getContextPath();
			}
			// The context path comes from the current request if there is one; otherwise the
			// link's ajax-href starts at the root.
			return this.buildPersonTag(contextPath, tmpPerson, true).toString();
		}
		return sb.toString();
	}

	/**
	 * Returns a StringBuffer with an anchor whose ajax-href points at the zone info page for the
	 * person id, with an onmouseover hook calling parent.lbpm.person when that function exists.
	 */
	private Object buildPersonTag(String cxpath, Map<String, String> tmpPerson,
			boolean layer) {
		StringBuffer sb = new StringBuffer();
		sb.append("<a href=\"javascript:void(0) \"");
		if (layer) {
			sb.append("  ajax-href=\"" + cxpath
					+ "/sys/zone/resource/zoneInfo.jsp?fdId="
					+ tmpPerson.get("fdId") + "\"");
			sb.append(
					" onmouseover=\"if(parent.LUI && parent.lbpm && parent.lbpm.person)parent.lbpm.person(event,this,'historyInfoTableIframe');\"");
		}
		sb.append(">");
		sb.append(tmpPerson.get("fdName"));
		sb.append("</a>");
		return sb;
	}

	/**
	 * Renders "post(person)" when the expecter has org type 4 and posts are not hidden, and
	 * otherwise just the person. For example, a stored post "Sales/Manager,Ops/Lead" shows as
	 * "Manager" followed by the person in parentheses.
	 */
	private String buildPosts(SysOrgElement expecter, SysOrgElement handler,
			Boolean showPersonal, Boolean hiddenPost, LbpmAuditNote note) {
		StringBuffer accr = new StringBuffer();
		boolean post = false;
		if (expecter != null && expecter.getFdOrgType().intValue() == 4) {
			post = true;
			if (!hiddenPost) {
				String emptyPost = ResourceUtil.getString("LbpmAuditNote.org.empty.post", "sys-lbpmservice");
				String postNames = "";
				try {
                    // The post saved on the note is used only when the history dept-and-post
                    // setting is "true", the note has a saved post, and there was no
                    // authorization; otherwise the expecter's current name is used.
                    if ("true".equalsIgnoreCase(new LbpmSetting().getIsShowHistoryDeptAndPost())
                            && StringUtil.isNotNull(note.getFdCurrPost()) && note.getFdAccr() == null) {
                        JSONArray array = JSONArray.fromObject(note.getFdCurrPost());
                        // 按当前用户语言取记录时的岗位名称
						if (array.size() > 0) {
							// The entry whose "lang" matches the user's locale wins; the "default"
							// entry is remembered as a fallback; if neither is found, the name is
							// empty.
							boolean exists = false;
							String defaultName = "";
							for (int i = 0; i < array.size(); i++) {
								JSONObject json = array.getJSONObject(i);
								// Locale strings use underscores while stored tags may use
								// hyphens, so "zh-CN" is compared as "zh_CN".
								if (UserUtil.getKMSSUser().getLocale().toString().equals(json.get("lang").toString().replace("-", "_"))) {
									postNames = json.getString("value");
									exists = true;
									break;
								} else if ("default".equals(json.get("lang"))) {
									defaultName = json.getString("value");
								}
							}
							// 未匹配到用户语言时使用默认名称
							if (!exists) {
								postNames = defaultName;
							}
						} else {
							// An empty saved array shows the localized empty-post label.
							postNames = emptyPost;
						}
                        // 取第一个岗位名称
                        String[] postName = postNames.split(",")[0].split("/");
                        // 取出岗位全称最后一个名字, 即岗位名称
                        // 特殊字符/,通过编码加密存入,展示时,需要进行转译
						accr.append(postName[postName.length - 1].replaceAll("&frasl;", "/"));
                    } else {
						accr.append(expecter.getFdName());
					}
				} catch (Exception e) {
					// A parse failure is printed and leaves whatever post text was built so far,
					// and the opening parenthesis is still appended.
					e.printStackTrace();
				}
				accr.append("(");
			}
		}
		// The person part is always present; the closing parenthesis is added only when an opening
		// one was written.
		accr.append(this.getPersonInfo(handler, showPersonal));
		if (post && !hiddenPost) {
			accr.append(")");
		}
		return accr.toString();
	}

	/**
	 * 设置耗时显示字串
	 *
	 * @param note
	 */
	private void setCostTimeDisplayString(LbpmAuditNote note,
			String processId) {
		// Notes with no action key get no cost text at all; submission, communication and node
		// suspend or resume notes get an empty string.
		if (StringUtil.isNotNull(note.getFdActionKey())) {
			// 起草提交、沟通及节点暂停/恢复不显示耗时
			if ("drafter_submit".equals(note.getFdActionKey())
					|| "handler_communicate".equals(note.getFdActionKey())
					|| "handler_cancelCommunicate".equals(note.getFdActionKey())
					|| "handler_nodeResume".equals(note.getFdActionKey())
					|| "handler_nodeSuspend".equals(note.getFdActionKey())) {
				note.setFdCostTimeDisplayString("");
				return;
			}
			// In work-time mode, fdWorkTime null or -1 shows nothing; otherwise
			// formatTime4WorkTime renders it. Outside that mode the wall-clock fdCostTime is
			// rendered instead.
			if ("true".equals(this.getLbpmSetting().getIsWorkTime())) {
				if (note.getFdWorkTime() == null
						|| note.getFdWorkTime() == -1) {
					note.setFdCostTimeDisplayString("");
				} else {
					note.setFdCostTimeDisplayString(
							this.formatTime4WorkTime(note));
				}
			} else {
				if (note.getFdCostTime() != null) {
					note.setFdCostTimeDisplayString(
							this.formatTime(note.getFdCostTime()));
				} else {
					note.setFdCostTimeDisplayString("");
				}
			}
			// The process-end note shows the process total instead of its own cost, and adds
			// efficiency and a remark when efficiency is stored.
			if ("_pocess_end".equals(note.getFdActionKey())) {
				Long lTotalTime = this.getTotalTime(processId);
				// getTotalTime gives 0 for a missing value or a failure, which skips the total; a
				// stored 0 comes back as 1000 so that it shows as one second.
				if (lTotalTime != -1 && lTotalTime != 0) {
					String strTotalTime = ResourceUtil.getString("lbpmAuditNote.totalTime",
							"sys-lbpmservice-support") + this.formatTime(lTotalTime);
					String strEfficiency = this.getEfficiency(processId);
					if (strEfficiency != null) {
						strTotalTime += "，" + ResourceUtil.getString(
								"lbpmAuditNote.efficiency", "sys-lbpmservice-support",
								null, new String[] { strEfficiency });
						// The remark is chosen from the numeric efficiency percentage, using the
						// thresholds in getRemarks.
						note.setFdRemarks(this.getRemarks(Double
								.parseDouble(strEfficiency)));
					}
					note.setFdCostTimeDisplayString(strTotalTime);
				}
			}
		}
	}

	/**
	 *
	 * <p>
	 * 设置流程日志上显示的耗时
	 * </p>
	 *
	 * @param note
	 *            当前活动
	 */
	private void setCostTimeDisplayStringForFlowLog(LbpmAuditNote note) {
		// Flow-log variant: there are no exempt action kinds, but a note without an action key
		// always shows an empty cost string.
		if ("true".equals(this.getLbpmSetting().getIsWorkTime())) {
			if (note.getFdWorkTime() != null && note.getFdWorkTime() != -1
					&& StringUtil.isNotNull(note.getFdActionKey())) {
				note.setFdCostTimeDisplayString(this.formatTime4WorkTime(note));
			} else {
				note.setFdCostTimeDisplayString("");
			}
		} else {
			if (note.getFdCostTime() != null
					&& StringUtil.isNotNull(note.getFdActionKey())) {
				note.setFdCostTimeDisplayString(
						this.formatTime(note.getFdCostTime()));
			} else {
				note.setFdCostTimeDisplayString("");
			}
		}
	}

	/**
	 * Maps an efficiency percentage to a remark: up to 20 gives remark 1, up to 50 remark 2, up to
	 * 90 remark 3, above 90 remark 4. For example, 45.5 gives remark 2; NaN matches nothing and
	 * gives an empty string.
	 */
	public String getRemarks(double d) {
		String result = "";
		if (d <= 20) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_1",
					"sys-lbpmservice-support");
		} else if (d <= 50) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_2",
					"sys-lbpmservice-support");
		} else if (d <= 90) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_3",
					"sys-lbpmservice-support");
		} else if (d > 90) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_4",
					"sys-lbpmservice-support");
		}

		return result;
	}

	/**
	 * 此结果为百分比
	 *
	 * @param processId
	 * @return
	 */
	private String getEfficiency(String processId) {
		// Returns the process efficiency as a percentage string, or null when it is missing; query
		// errors become a RuntimeException.
		String result = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmProcess.fdEfficiency");
		hqlInfo.setModelName("LbpmProcess");
		hqlInfo.setWhereBlock("lbpmProcess.fdId=:fdId");
		hqlInfo.setParameter("fdId", processId);

		try {
			List<Double> resultList = this.findValue(hqlInfo);
			// 转为百分比，保留一位小数
			if (resultList != null && !resultList.isEmpty()
					&& resultList.get(0) != null) {
				// BigDecimal is built from the Double's string form, so a stored 0.4567 is
				// multiplied exactly to 45.67.
				BigDecimal bd = new BigDecimal(resultList.get(0).toString());
				double dEfficiency = bd.multiply(new BigDecimal("100"))
						.doubleValue();
				// "###.#" keeps at most one decimal and drops a trailing zero: 45.67 gives "45.7"
				// and 0.5 × 100 gives "50".
				DecimalFormat df = new DecimalFormat("###.#");
				result = df.format(dEfficiency) + "";
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the process's stored total cost in milliseconds, or 0 when it is missing or the
	 * query fails.
	 */
	private Long getTotalTime(String processId) {
		Long duration = 0L;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmProcess.fdCostTime");
		hqlInfo.setModelName("LbpmProcess");
		hqlInfo.setWhereBlock("lbpmProcess.fdId=:fdId");
		hqlInfo.setParameter("fdId", processId);
		try {
			List<Long> resultList = this.findValue(hqlInfo);
			if (resultList.isEmpty() || resultList.get(0) == null) {
				return duration;
			}
			duration = resultList.get(0);
			// A stored zero becomes 1000 ms, so the caller's non-zero test passes and the total
			// shows as one second.
			return ((duration == 0) ? 1000L : duration);
		} catch (Exception e) {
			return duration;
		}
	}

	/**
	 * 根据工作时间设置对应耗时显示字串
	 *
	 * @param note
	 */
	private String formatTime4WorkTime(LbpmAuditNote note) {
		// Without a usable working-day count, plain formatTime is applied to the work milliseconds
		// instead.
		Integer days = note.getFdWorkDay();
		if (days == null || days < 0) {
			return this.formatTime(note.getFdWorkTime());
		}
		Long ms = note.getFdWorkTime();
		Integer msPerSecond = 1000;
		Integer msPerMinute = msPerSecond * 60;
		Integer msPerHour = msPerMinute * 60;
		// Hours are not capped at 24 because days come from fdWorkDay: 3723000 ms gives 1 hour, 2
		// minutes and 3 seconds.
		Long hour = ms / msPerHour;
		Long minute = (ms - (hour * msPerHour)) / msPerMinute;
		Long second = (ms - (hour * msPerHour) - (minute * msPerMinute))
				/ msPerSecond;

		StringBuffer sb = new StringBuffer();

		// Durations from 0 to 999 ms show as one second rather than nothing.
		if (ms < 1000 && ms >= 0) {
			second += 1;// 避免出现0秒
		}
		if (second > 0) {
			sb.append(second
					+ ResourceUtil.getString("FlowChartObject.Lang.Node.second",
							"sys-lbpmservice"));
		}
		if (minute > 0) {
			sb.insert(0, minute + ResourceUtil.getString(
							"FlowChartObject.Lang.Node.minute", "sys-lbpmservice"));
		}
		if (hour > 0) {
			sb.insert(0, hour + ResourceUtil.getString(
					"FlowChartObject.Lang.Node.hour", "sys-lbpmservice"));
		}
		if (second > 0 || minute > 0 || hour > 0) {
			sb.insert(0, ResourceUtil
					.getString("FlowChartObject.Lang.Node.common",
							"sys-lbpmservice"));
		}


		// A count of one working day is shown as 0, so same-day work reads as zero days; 2 stays
		// 2.
		if (days == 1) {
			days = 0;
		}
		// The span label, the day count and a full-width comma go in front, so the output reads
		// span, days, comma, then the common label and the hours, minutes and seconds.
		sb.insert(0,
				ResourceUtil.getString("FlowChartObject.Lang.Node.span",
						"sys-lbpmservice") + days
						+ ResourceUtil.getString(
								"FlowChartObject.Lang.Node.day",
								"sys-lbpmservice")
						+ "，");
		return sb.toString();
	}

	/**
	 * 根据耗时长度生成耗时字符
	 *
	 * @param ms
	 * @return
	 */
	private String formatTime(Long ms) {
		// Splits milliseconds into days, hours, minutes and seconds, putting larger units in
		// front: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. Zero units are left out,
		// and a negative input gives an empty string.
		Integer msPerSecond = 1000;
		Integer msPerMinute = msPerSecond * 60;
		Integer msPerHour = msPerMinute * 60;
		Integer msPerDay = msPerHour * 24;

		Long day = ms / msPerDay;
		Long hour = (ms - day * msPerDay) / msPerHour;
		Long minute = (ms - day * msPerDay - hour * msPerHour) / msPerMinute;
		Long second = (ms - day * msPerDay - hour * msPerHour
				- minute * msPerMinute) / msPerSecond;
		StringBuffer sb = new StringBuffer();
		// Values from 0 to 999 ms show as one second, so a fast action never shows an empty
		// duration.
		if (ms < 1000 && ms >= 0) {
			second += 1;// 避免出现0秒
		}
		if (second > 0) {
			sb.append(second
					+ ResourceUtil.getString("FlowChartObject.Lang.Node.second",
							"sys-lbpmservice"));
		}
		if (minute > 0) {
			sb.insert(0, minute + ResourceUtil.getString(
							"FlowChartObject.Lang.Node.minute", "sys-lbpmservice"));
		}
		if (hour > 0) {
			sb.insert(0, hour + ResourceUtil.getString(
					"FlowChartObject.Lang.Node.hour", "sys-lbpmservice"));
		}
		if (day > 0) {
			sb.insert(0, day + ResourceUtil.getString(
					"FlowChartObject.Lang.Node.day", "sys-lbpmservice"));
		}
		return sb.toString();
	}

	/**
	 * 获取操作类型名称显示文本
	 *
	 * @param actionName
	 * @return
	 */
	private String getActionName(String actionName) {
		// An action name is either a single resource key or "template%%key0;key1". For example,
		// "Sent to {0}%%some.key" replaces {0} with the resolved text of some.key.
		if (StringUtil.isNull(actionName)) {
			return "";
		}
		String[] kv = actionName.split("%%");
		// With no "%%", the key is resolved, and the raw name is kept only if resolution gives
		// empty text; getResourceString itself falls back to the key.
		if (kv.length == 1) {
			String info = this.getResourceString(kv[0]);
			if (StringUtil.isNotNull(info)) {
				return info;
			}
			return actionName;
		}
		// Placeholders are numbered by the order of the keys, and any "{n}" without a matching key
		// is left in the text.
		String[] keys = kv[1].split(";");
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = this.getResourceString(keys[i]);
		}
		for (int i = 0; i < values.length; i++) {
			kv[0] = kv[0].replace("{" + i + "}", values[i]);
		}
		return kv[0];
	}

	/**
	 * 获取扩展信息显示文本
	 *
	 * @param note
	 * @return
	 */
	private String getActionInfo(LbpmAuditNote note) {
		// Null or empty action info becomes "" rather than going through localization.
		if (StringUtil.isNull(note.getFdActionInfo())) {
			return "";
		}
		return getActionInfo4Lang(note);
	}

	/**
	 * Action info is "head%%rep0##rep1". The head is either a typed JSON entry passed to format()
	 * or a resource key, and each rep fills {i} in the head.
	 */
	private String getActionInfo4Lang(LbpmAuditNote note) {
		String[] kv = note.getFdActionInfo().split("%%");
		String value = kv[0];
		// Any text containing both braces is treated as a typed JSON entry, so a plain resource
		// key must not contain "{" and "}".
		if (value.indexOf("{") != -1 && value.indexOf("}") != -1) {
			value = this.format(note, value);
		} else {
			value = this.getResourceString(kv[0]);
		}
		// With no replacements, empty resolved text falls back to the stored action info.
		if (kv.length == 1) {
			if (StringUtil.isNotNull(value)) {
				return value;
			}
			return note.getFdActionInfo();
		}
		String[] reps = kv[1].split("##");
		for (int i = 0; i < reps.length; i++) {
			String rep = reps[i];
			// Unlike getExtNote4Lang, a rep that is not JSON is used as literal text, not as a
			// resource key.
			if (rep.indexOf("{") != -1 && rep.indexOf("}") != -1) {
				rep = this.format(note, rep);
			}
			// 文本中没有对应序号且替换值带括号时直接追加，否则替换占位符
			if (value.indexOf(i + "") == -1
					&& (rep.contains("(") && rep.contains(")"))) {
				// A rep is appended when the head contains no occurrence of the digit i and the
				// rep contains parentheses. For example, "Approved" with rep "(by proxy)" becomes
				// "Approved(by proxy)"; otherwise {i} is replaced.
				value += rep;
			} else {
				value = value.replace("{" + i + "}", rep);

			}
		}
		return value;
	}

	/**
	 * 获取批注字符显示文本
	 *
	 * @param note
	 * @return
	 */
	private String getExtNote(LbpmAuditNote note) {
		// Null or empty extra notes become "" before localization.
		if (StringUtil.isNull(note.getFdExtNote())) {
			return "";
		}
		return getExtNote4Lang(note);
	}

	/**
	 * Same "head%%rep0##rep1" layout as action info, but each plain rep is resolved as a resource
	 * key, and there is no append rule.
	 */
	private String getExtNote4Lang(LbpmAuditNote note) {
		String[] kv = note.getFdExtNote().split("%%");
		String value = kv[0];
		if (value.indexOf("{") != -1 && value.indexOf("}") != -1) {
			value = this.format(note, value);
		} else {
			value = this.getResourceString(kv[0]);
		}
		if (kv.length == 1) {
			if (StringUtil.isNotNull(value)) {
				return value;
			}
			return note.getFdExtNote();
		}
		String[] reps = kv[1].split("##");
		for (int i = 0; i < reps.length; i++) {
			String rep = reps[i];
			if (rep.indexOf("{") != -1 && rep.indexOf("}") != -1) {
				rep = this.format(note, rep);
			} else {
				rep = this.getResourceString(rep);
			}
			// Every occurrence of "{i}" is replaced; a placeholder with no rep is left as it is.
			value = value.replace("{" + i + "}", rep);
		}
		return value;
	}

	/**
	 * 将带类型的JSON描述按用户语言环境转换为显示字符串，
	 * 支持类型：opr（操作）、org（组织）、node（节点）、ext（资源键）、parseOrg（组织及解析结果）
	 *
	 * @param note
	 * @param rep
	 * @return
	 */
	private String format(LbpmAuditNote note, String rep) {
		// Turns one typed JSON entry into display text by its "type": opr, org, node, ext or
		// parseOrg; any other type returns the input text unchanged.
		net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(rep);
		// 这个类型是操作类型
		if ("opr".equals(json.getString("type"))) {
			// 没有多语言信息则直接返回默认值
			if (StringUtil.isNull(note.getFdAllLangs())) {
				// Without language data, an opr entry shows its "def" text, or the raw JSON when
				// "def" is absent.
				if (json.containsKey("def")) {
					return json.getString("def");
				}
				return rep;
			}
			// fdAllLangs is the JSON written by setAllLangs, with operation translations under
			// "nodeOpr".
			JSONObject langs = JSONObject.fromObject(note.getFdAllLangs());
			// 所有不同类型操作多语言
			JSONObject nodeOpr = langs.containsKey("nodeOpr") ? langs.getJSONObject("nodeOpr") : new JSONObject();
			// 本次操作类型
			String oprType = json.getString("value");
			// getString("def") throws if the entry has no "def", so opr entries are expected to
			// carry it once language data exists.
			String currOprName = json.getString("def");
			// 找到所有相同类型操作的多语言值
			List<String> samples = new ArrayList<>();
			// Keys are matched by substring, so oprType "handler_pass" matches
			// "handler_pass-Agree" and also "share_handler_pass-Agree".
			for (Object obj:nodeOpr.keySet()) {
				String key = (String) obj;
				if (key.indexOf(oprType) != -1) {
					samples.add(nodeOpr.getString(key));
				}
			}
			// With one match its translation is used; with several, the one whose language array
			// has a value equal to "def" is used; with none, the method falls back to "def".
			String oprLangs = "";
			// 如果同类型操作有多个
			if (samples.size() > 1) {
				// 找到名称与本次操作名称一致的多语言
				boolean find = false;
				// The search stops at the first language array that has a matching value.
				for (String lang:samples) {
					if (StringUtil.isNotNull(lang)) {
						JSONArray arr = JSONArray.fromObject(lang);
						for (int i = 0; i < arr.size(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							if (jo.getString("value").equals(currOprName)) {
								oprLangs = lang;
								find = true;
								break;
							}
						}
						if (find) {
							break;
						}
					}
				}
			} else if (samples.size() == 1) {
				oprLangs = samples.get(0);
			}
			// NodeInstanceUtils picks the user's language from the chosen array, with "def" as the
			// fallback.
			if (StringUtil.isNotNull(oprLangs)) {
				return NodeInstanceUtils.getValueByUserLang(oprLangs, json.getString("def"));
			}
			if (json.containsKey("def")) {
				return json.getString("def");
			}
			return rep;
		} else if ("org".equals(json.getString("type"))) {
			// "org" entries hold semicolon-separated ids; the names are joined with ";" and the
			// optional "ext" suffix is appended.
			String ids = json.getString("value");
			if (StringUtil.isNull(ids)) {
				return "";
			}
			List<SysOrgElement> handers = processServiceManager
					.getOrgParseService()
					.findByPrimaryKeys(ids.split(";"));
			String str = "";
			try {
				// If joinProperty fails, the stack trace is printed and the text stays empty,
				// apart from any "ext" suffix.
				str = ArrayUtil.joinProperty(handers, "fdName", ";")[0];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (json.containsKey("ext")) {
				str += json.getString("ext");
			}
			return str;
		} else if ("node".equals(json.getString("type"))) {
			// "node" entries map node ids to language data, and each is shown as a quoted
			// localized name, with entries joined by ", ".
			net.sf.json.JSONObject nj = json.getJSONObject("value");
			String def = "";
			if (json.containsKey("def")) {
				def = json.getString("def");
			}
			net.sf.json.JSONObject defMap = null;
			if (json.containsKey("defMap")) {
				defMap = json.getJSONObject("defMap");
			}
			StringBuffer sb = new StringBuffer();

			// n counts the map entries; with none, only the quoted "def" is returned.
			int n = 0;
			for (Object o:nj.keySet()) {
				n++;
				String key = (String) o;
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append("\"");
				// Keys without the letter "L" get an id prefix such as "N3." when showId is "1".
				if (key.indexOf("L") == -1) {
					if (json.containsKey("showId")
							&& "1".equals(json.getString("showId"))) {
						sb.append(key);
						sb.append(".");
					}
				}
				// A defMap entry for a key replaces def, and the replacement also stays in effect
				// for later keys that have no defMap entry.
				if (defMap != null && defMap.containsKey(key)) {
					def = defMap.getString(key);
				}
				sb.append(NodeInstanceUtils.getValueByUserLang(
						nj.getString(key),
						def));
				sb.append("\"");
			}
			if (n == 0) {
				sb.append("\"");
				sb.append(def);
				sb.append("\"");
			}
			return sb.toString();
		} else if ("ext".equals(json.getString("type"))) {
			// "ext" entries are single resource keys; an empty value gives "".
			String ext = json.getString("value");
			if (StringUtil.isNotNull(ext)) {
				return this.getResourceString(ext);
			}
			return "";
		} else if ("parseOrg".equals(json.getString("type"))) {
			// "parseOrg" lists each org name, with the names of its parsed results in parentheses
			// joined by "/", and entries separated by ",", as in "Dept(Alice/Bob),Team".
			String ids = json.getString("value");
			net.sf.json.JSONObject parseMap = null;
			if (json.containsKey("parseMap")) {
				parseMap = json.getJSONObject("parseMap");
			}
			if (StringUtil.isNull(ids)) {
				return "";
			}
			List<SysOrgElement> handlers = processServiceManager
					.getOrgParseService()
					.findByPrimaryKeys(ids.split(";"));
			StringBuffer sb = new StringBuffer();
			for (SysOrgElement handler : handlers) {
				String handlerId = handler.getFdId();
				String parseIds = "";
				try {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(PropertyUtils.getProperty(handler, "fdName"));
					// Parsed ids come from parseMap under the handler's id; a handler missing from
					// the map is shown without parentheses.
					if (parseMap != null && parseMap.containsKey(handlerId)) {
						parseIds = parseMap.getString(handlerId);
					}
					if (StringUtil.isNotNull(parseIds)) {
						List<SysOrgElement> results = processServiceManager
								.getOrgParseService().findByPrimaryKeys(parseIds
										.split(";"));
						// Only the first element of the joinProperty result is used.
						sb.append("("
								+ ArrayUtil.joinProperty(
										results, "fdName", "/")[0]
								+ ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}
		return rep;
	}

	/**
	 * 获取资源字串
	 *
	 * @param str
	 * @return
	 */
	private String getResourceString(String str) {
		// An empty key gives "". A key containing ':' is looked up as bundle-qualified; otherwise
		// it is looked up in "sys-lbpmservice". An empty result is then retried in
		// "sys-lbpmservice-workflow", and the key itself is returned last.
		if (StringUtil.isNull(str)) {
			return "";
		}
		String value = null;
		int bundleIndex = str.indexOf(':');
		if (bundleIndex > -1) {
			value = ResourceUtil.getString(str);
		} else {
			value = ResourceUtil.getString(str, "sys-lbpmservice");
		}
		if (StringUtil.isNull(value)) {
			value = ResourceUtil.getString(str, "sys-lbpmservice-workflow");
			if (StringUtil.isNull(value)) {
				return str;
			}
		}
		return value;
	}

	/**
	 * Reacts only to Event_BeforeProcessDelete events whose source is a LbpmProcess; every other
	 * event is ignored.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof LbpmProcess)) {
			return;
		}
		// Deletion happens before the process row goes, while the rows that point to it still
		// exist.
		if ((Object) event instanceof Event_BeforeProcessDelete) {
			LbpmProcess process = (LbpmProcess) obj;
			deleteByProcessId(process.getFdId());
		}
	}
	/**
	 * Deletes, one row at a time by id, every row tied to the process: runtime nodes, runtime
	 * readers, permanent readers, note history, postscripts, and finally the notes themselves.
	 */
	@Override
	public void deleteByProcessId(String processId) {
		// 流程阅读者节点配置 N对N
		Map<String, Object> paramMap = new HashMap<>();
		// One parameter map serves every query, all of which are filtered by the process id.
		paramMap.put("processId", processId);
		List<LbpmAuditNoteRtNode> noteRtNodeList = accessManager.find(
			"from "+LbpmAuditNoteRtNode.class.getName()+" rtnode where rtnode.fdProcess.fdId=:processId", paramMap);
		if (noteRtNodeList.size() > 0) {
			for (LbpmAuditNoteRtNode rtNode : noteRtNodeList) {
				accessManager.execute("LbpmAuditNoteRtNode.deleteByfdId",
					new Object[] { rtNode.getFdId() });
			}
		}

		// 流程批注组可阅读节点 N对N
		List<LbpmAuditNoteRtReader> rtReaderList = accessManager.find(
			"from "+LbpmAuditNoteRtReader.class.getName()+" rtreader where rtreader.fdProcess.fdId=:processId", paramMap);
		if (rtReaderList.size() > 0) {
			for (LbpmAuditNoteRtReader rtReader : rtReaderList) {
				accessManager.execute("LbpmAuditNoteRtReader.deleteByfdId",
					new Object[] { rtReader.getFdId() });
			}
		}

		// 流程批注阅读者 N对N
		List<LbpmAuditNoteReader> noteReaderList = accessManager.find(
			"from "+LbpmAuditNoteReader.class.getName()+" ntreader where ntreader.fdProcess.fdId=:processId", paramMap);
		if (noteReaderList.size() > 0) {
			for (LbpmAuditNoteReader noteReader : noteReaderList) {
				accessManager.execute("LbpmAuditNoteReader.deleteByfdId",
					new Object[] { noteReader.getFdId() });
			}
		}

		// 流程批注历史操作记录 1对N
		List<LbpmHistoryAuditNote> historyAuditNoteList = accessManager.find(
			"from "+LbpmHistoryAuditNote.class.getName()+" hisnote where hisnote.fdAuditNoteId.fdId in (select fdId from LbpmAuditNote where fdProcess.fdId=:processId)", paramMap);
		// History rows are found through a subquery on the notes, so this step has to run before
		// the notes are deleted.
		if (historyAuditNoteList.size() > 0) {
			for (LbpmHistoryAuditNote historyAuditNote : historyAuditNoteList) {
				accessManager.execute("LbpmHistoryAuditNote.deleteByfdId",
					new Object[] { historyAuditNote.getFdId() });
			}
		}

		// 流程电子附言 1对N
		List<LbpmPostscript> postscriptList = accessManager.find(
			"from "+LbpmPostscript.class.getName()+" postspt where postspt.fdProcess.fdId=:processId", paramMap);
		if (postscriptList.size() > 0) {
			for (LbpmPostscript postscript : postscriptList) {
				accessManager.execute("LbpmPostscript.deleteByfdId",
					new Object[] { postscript.getFdId() });
			}
		}

		// 流程批注 1对N
		List<LbpmAuditNote> auditNoteList = accessManager.find(
			"from "+LbpmAuditNote.class.getName()+" aunote where aunote.fdProcess.fdId=:processId", paramMap);
		// Notes are deleted last, after the dependent rows above.
		if (auditNoteList.size() > 0) {
			for (LbpmAuditNote auditNote : auditNoteList) {
				accessManager.execute("LbpmAuditNote.deleteByfdId",
					new Object[] { auditNote.getFdId() });
			}
		}
	}

	/**
	 * 根据运行时阅读配置生成批注阅读者，并清理运行时阅读数据
	 */
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		// For each note it writes permanent LbpmAuditNoteReader rows from the runtime data, then
		// deletes the process's runtime node and runtime reader rows, which is why setIsHidden
		// switches to the permanent table for the states it lists.
		String processId = execution.getProcessInstance().getFdId();
		//FdId、FdFactNodeId、FdPrivateGroup
		List<Object[]> notes = execution.getAccessManager().findValue(
				"LbpmAuditNote.findFdIdAndFactNodeIdAndPrivateGroupByProcessId", new Object[] { processId });
		// These are the notes whose runtime readers include the fixed org id; each of them gets
		// one permanent reader row with that id and nothing more.
		List<String> allReaderNoteIds =
				execution.getAccessManager().findValue("LbpmAuditNoteRtReader.selectNoteIdsByProcessIdAndOrgId",
						new Object[] { processId, "1183b0b84ee4f581bba001c47a78b39d" });
		// Note ids returned by this named query are skipped without writing any reader row, as are
		// notes with no fact node id.
		List<String> logNoteIds = execution.getAccessManager().findValue(
				"LbpmAuditNote.findFdIdByProcessIdAndPrivateGroupAndRtReaderSize",
				new Object[] { processId, "DEFAULT" });

		for (Object [] note : notes) {
			String noteId = (String) note[0];
			String factNodeId = (String) note[1];
			// 批注所属私批组
			String fdPrivateGroup = (String) note[2];
			if (allReaderNoteIds.contains(noteId)) {
				LbpmAuditNote auditNote = execution.getAccessManager()
						.get(LbpmAuditNote.class,noteId);
				LbpmAuditNoteReader noteReader = new LbpmAuditNoteReader();
				noteReader.setFdNote(auditNote);
				noteReader.setFdOrgId("1183b0b84ee4f581bba001c47a78b39d");
				noteReader.setFdProcess(execution.getProcessInstance());
				execution.getAccessManager().save(noteReader);
				continue;
			} else if (logNoteIds.contains(noteId) || StringUtil.isNull(factNodeId)) {
				continue;
			}
			// For private-group notes, the readers are the runtime reader org ids stored for the
			// same fact node and group.
			if (!"DEFAULT".equals(fdPrivateGroup)) {
				List<String> readerIds = execution.getAccessManager().findValue(
						"LbpmAuditNoteRtReader.selectOrgIdsByProcessIdAndFactIdAndPrivateGroup",
						new Object[] { processId, factNodeId, fdPrivateGroup });
				for (String readerId : readerIds) {
					// The note is loaded again for every reader id; with no reader ids no row is
					// written.
					LbpmAuditNote auditNote = execution.getAccessManager()
							.get(LbpmAuditNote.class,noteId);
					LbpmAuditNoteReader noteReader = new LbpmAuditNoteReader();
					noteReader.setFdNote(auditNote);
					noteReader.setFdOrgId(readerId);
					noteReader.setFdProcess(execution.getProcessInstance());
					execution.getAccessManager().save(noteReader);
				}
				continue;
			}
			// 所有需要添加的阅读人
			Set<String> allReaderIds = new HashSet<>();
			// allReaderIds de-duplicates, so an org found both as a historical handler and as a
			// runtime reader gets one row.
			List<String> readerIds = new ArrayList<>();

			// Default-group notes combine past handlers of the relevant nodes with the note's own
			// runtime readers.
			LbpmAuditNote auditNote = execution.getAccessManager().get(LbpmAuditNote.class,noteId);
			// 私密意见不按节点查询可阅读人
			if (!auditNote.isPrivateOpinion()) {
				// 可查看该节点的节点
				List<String> canViewFactIds = execution.getAccessManager().findValue(
						"LbpmAuditNoteRtNode.findCanViewFactIdByProcessIdAndFactId",
						new Object[] { processId, factNodeId });
				// The note's own fact node is added to the list of nodes that can view it, so its
				// handlers can always read it.
				Map<String, Object> params = new HashMap<>(2);
				params.put("processId", processId);
				if(!canViewFactIds.contains(factNodeId)) {
					canViewFactIds.add(factNodeId);
				}
				params.put("factIds", canViewFactIds);
				// Private opinions skip this step and get only their explicit runtime readers.
				readerIds = execution.getAccessManager().findValue(
						"LbpmHistoryExpecterLog.findHandlerIdsByProcessIdAndFactIds", params);
				allReaderIds.addAll(readerIds);
			}
			// The note's own runtime reader org ids are always added, for private and normal notes
			// alike.
			readerIds = execution.getAccessManager().findValue(
					"LbpmAuditNoteRtReader.selectOrgIdByProcessIdAndNoteId",
					new Object[] { processId, noteId });
			allReaderIds.addAll(readerIds);
			for (String allReaderId : allReaderIds) {
				LbpmAuditNoteReader noteReader = new LbpmAuditNoteReader();
				noteReader.setFdNote(auditNote);
				noteReader.setFdOrgId(allReaderId);
				noteReader.setFdProcess(execution.getProcessInstance());
				execution.getAccessManager().save(noteReader);
			}
		}
		// 删除对应的数据
		//流程阅读者节点配置 N对N
		List<LbpmAuditNoteRtNode> noteRtNodeList = accessManager.find(
			" from LbpmAuditNoteRtNode node where node.fdProcess.fdId = '"+processId+"'", new Object[0]);
		// Runtime rows are deleted only after all permanent rows have been written, through this
		// service's accessManager rather than the execution's.
		if (noteRtNodeList.size() > 0) {
			for (LbpmAuditNoteRtNode rtNode : noteRtNodeList) {
				accessManager.execute("LbpmAuditNoteRtNode.deleteByfdId", new Object[] { rtNode.getFdId() });
			}
		}
		//流程批注可阅读节点 N对N
		List<LbpmAuditNoteRtReader> lbpmAuditNoteRtReaderList = accessManager.find(
			" from LbpmAuditNoteRtReader reader where reader.fdProcess.fdId = '"+processId+"'", new Object[0]);
		// Runtime reader rows go last; afterwards LbpmAuditNoteRtReader queries return nothing for
		// this process.
		if (lbpmAuditNoteRtReaderList.size() > 0) {
			for (LbpmAuditNoteRtReader rtReader : lbpmAuditNoteRtReaderList) {
				accessManager.execute("LbpmAuditNoteRtReader.deleteByfdId", new Object[] { rtReader.getFdId() });
			}
		}
	}

	/**
	 * Returns every note of the process through the named query, with none of the display
	 * processing done by findByProcessId.
	 */
	@Override
	public List<LbpmAuditNote> findAllByProcessId(String processId) {
		return accessManager.find("LbpmAuditNote.findAllByProcessId", new Object[] { processId });
	}

	/**
	 * Returns the process's notes for one handler id through the named query, without display
	 * processing.
	 */
	@Override
	public List<LbpmAuditNote> findAllByProcessIdAndHandler(String processId,String handlerId) {
		return accessManager.find("LbpmAuditNote.findAllByProcessIdAndHandler", new Object[] { processId, handlerId });
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	public void setLbpmPrivilegeLogService(ILbpmPrivilegeLogService lbpmPrivilegeLogService) {
		this.lbpmPrivilegeLogService = lbpmPrivilegeLogService;
	}

	public void setLbpmAuthorizeHolderService(ILbpmAuthorizeHolderService lbpmAuthorizeHolderService) {
		this.lbpmAuthorizeHolderService = lbpmAuthorizeHolderService;
	}

	/**
	 * Shares the field with getLbpmHistoryAuditNoteService, so whichever runs first does the
	 * Spring lookup for both.
	 */
	public com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryAuditNoteService getLbpmHistoryService() {
		if (lbpmHistoryAuditNoteService == null) {
			lbpmHistoryAuditNoteService = (ILbpmHistoryAuditNoteService) SpringBeanUtil
					.getBean("lbpmHistoryAuditNoteService");
		}
		return lbpmHistoryAuditNoteService;
	}

	public ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	public ISysAttUploadService getSysAttUploadService() {
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}

	public ILbpmHistoryAuditNoteService getLbpmHistoryAuditNoteService() {
		if (lbpmHistoryAuditNoteService == null) {
			lbpmHistoryAuditNoteService = (ILbpmHistoryAuditNoteService) SpringBeanUtil
					.getBean("lbpmHistoryAuditNoteService");
		}
		return lbpmHistoryAuditNoteService;
	}

	/**
	 * An injected instance is kept; otherwise the "lbpmPrivilegeLogService" bean is looked up once
	 * and cached.
	 */
	public ILbpmPrivilegeLogService getLbpmPrivilegeLogService() {
		if (lbpmPrivilegeLogService == null) {
			lbpmPrivilegeLogService = (ILbpmPrivilegeLogService) SpringBeanUtil
					.getBean("lbpmPrivilegeLogService");
		}
		return lbpmPrivilegeLogService;
	}

	/**
	 * A new LbpmSetting is built on every call, so one list request constructs several;
	 * construction errors become a WorkflowRuntimeException.
	 */
	private LbpmSetting getLbpmSetting() {
		try {
			return new LbpmSetting();
		} catch (Exception ex) {
			throw new WorkflowRuntimeException("获取流程功能配置参数出现异常",
					ex);
		}
	}

	private LbpmSettingDefault getLbpmSettingDefault() {
		try {
			return new LbpmSettingDefault();
		} catch (Exception ex) {
			throw new WorkflowRuntimeException("获取流程功能默认值配置参数出现异常",
					ex);
		}
	}

	/**
	 * Copies the attachments of the note, keyed by the note id under the process's model, into new
	 * attachment rows keyed by fdId, each pointing at a fresh copy of the file data.
	 */
	@Override
	public void addBackUpSysAttMains(LbpmAuditNote lbpmAuditNote, String fdId)
			throws Exception {
		ISysAttMainCoreInnerService sysAttMainService = getSysAttMainService();
		ISysAttUploadService sysAttUploadService = getSysAttUploadService();
		LbpmProcess fdProcess = lbpmAuditNote.getFdProcess();
		List<SysAttMain> sysAttMains = sysAttMainService.findByModelKey(
				fdProcess.getFdModelName(), fdProcess.getFdModelId(),
				lbpmAuditNote.getFdId());
		if (!ArrayUtil.isEmpty(sysAttMains)) {
			for (SysAttMain sysAttMain : sysAttMains) {
				String fileId = sysAttMain.getFdFileId();
				String fdFileName = sysAttMain.getFdFileName();
				// When the file data can be read, a new stored file is created and its id is used;
				// otherwise the backup keeps pointing at the original file id.
				InputStream inputStream = sysAttUploadService
						.getFileData(sysAttMain.getFdFileId());
				if (inputStream != null) {
					fileId = sysAttUploadService.addFile(null, 0L, inputStream,
							true, fdFileName);
				}
				SysAttMain backSysAttMain = new SysAttMain();
				// All properties are copied first, then the id, file id and key are overwritten,
				// so the backup keeps the original model name, model id and order.
				PropertyUtils.copyProperties(backSysAttMain, sysAttMain);
				backSysAttMain.setFdId(IDGenerator.generateID());
				backSysAttMain.setFdFileId(fileId);
				backSysAttMain.setFdKey(fdId);
				sysAttMainService.add(backSysAttMain);
			}
		}
	}

	/**
	 * Puts on the request the note's edit history, in creation order and followed by an entry for
	 * the current text, together with the attachments of every entry.
	 */
	@Override
	public void viewHistory(String fdId, RequestContext request)
			throws Exception {
		LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) findByPrimaryKey(fdId);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"lbpmHistoryAuditNote.fdAuditNoteId.fdId = :fdAuditNoteId ");
		hqlInfo.setOrderBy(" lbpmHistoryAuditNote.fdCreateTime");
		hqlInfo.setParameter("fdAuditNoteId", fdId);
		ILbpmHistoryAuditNoteService lbpmHistoryAuditNoteService = getLbpmHistoryAuditNoteService();
		ISysAttMainCoreInnerService sysAttMainService = getSysAttMainService();
		List<LbpmHistoryAuditNote> lbpmHistoryAuditNotes = lbpmHistoryAuditNoteService
				.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(lbpmHistoryAuditNotes)) {
			LbpmHistoryAuditNote firstHistoryAuditNote = lbpmHistoryAuditNotes
					.get(0);
			// The first history entry's time is replaced on the loaded object by the note's
			// creation time.
			firstHistoryAuditNote.setFdCreateTime(lbpmAuditNote.getFdCreateTime());
		}
		LbpmHistoryAuditNote hNote = new LbpmHistoryAuditNote();
		// The current-version entry reuses the note's own id, so attachments still keyed by the
		// note id are listed with it.
		hNote.setFdId(fdId);
		hNote.setFdAuditNoteId(lbpmAuditNote);
		hNote.setFdAuditNote(lbpmAuditNote.getFdAuditNote());
		// Its time is the last update time, or the creation time if the note has never been
		// edited; its handler is the last updater, or the original handler.
		Date fdUpdateTime = lbpmAuditNote.getFdUpdateTime();
		if (fdUpdateTime == null) {
			fdUpdateTime = lbpmAuditNote.getFdCreateTime();
		}
		hNote.setFdCreateTime(fdUpdateTime);
		SysOrgElement fdUpdater = lbpmAuditNote.getFdUpdater();
		if (fdUpdater == null) {
			fdUpdater = lbpmAuditNote.getFdHandler();
		}
		hNote.setFdHandler(fdUpdater);
		lbpmHistoryAuditNotes.add(hNote);
		List sysAttMains = new ArrayList();
		List sysAtt = new ArrayList();
		LbpmProcess fdProcess = null;
		// Attachments are looked up per entry by using the entry id as the attachment key under
		// the process's model.
		for (LbpmHistoryAuditNote lbpmHistoryAuditNote : lbpmHistoryAuditNotes) {
			fdProcess = lbpmAuditNote.getFdProcess();
			sysAtt = sysAttMainService.findByModelKey(
					fdProcess.getFdModelName(), fdProcess.getFdModelId(), lbpmHistoryAuditNote.getFdId());
			sysAttMains.addAll(sysAtt);
		}
		request.setAttribute("sysAttMains", sysAttMains);
		request.setAttribute("lbpmHistoryAuditNotes", lbpmHistoryAuditNotes);
		// When operation logging allows "viewHistory", the history list is recorded as the viewed
		// content.
		if (UserOperHelper.allowLogOper("viewHistory",
				null)) {
			UserOperHelper.setModelNameAndModelDesc(LbpmHistoryAuditNote.class.getName());
			UserOperContentHelper.putFinds(lbpmHistoryAuditNotes);
		}
	}

	@Override
	public void updateAuditNote(String fdId, RequestContext request)
			throws Exception {
		// The history row created below takes its id from the historyAuditNoteId parameter.
		String fdHistoryAuditNoteId = request
				.getParameter("historyAuditNoteId");
		String fdAuditNote = request.getParameter("fdAuditNote");
		if (StringUtil.isNotNull(fdId)) {
			// findByFdId only finds notes with a non-null action key.
			LbpmAuditNote lbpmAuditNote = findByFdId(fdId);
			String oldLbpmAuditNote = lbpmAuditNote.getFdAuditNote();
			ISysAttMainCoreInnerService sysAttMainService = getSysAttMainService();
			// Attachment changes arrive as semicolon-separated id lists in request parameters
			// named after the note id.
			String delSysAttIds = request
					.getParameter("attachmentForms." + lbpmAuditNote.getFdId() + ".deletedAttachmentIds");
			String newSysAttIds = request
					.getParameter("attachmentForms." + lbpmAuditNote.getFdId() + ".attachmentIds");
			List<SysAttMain> delSysAttMains = new ArrayList<>();
			// 得到要移除附件的ID
			if (StringUtil.isNotNull(delSysAttIds)) {
				// Attachments marked for deletion are loaded by primary key.
				String[] delIdArr = delSysAttIds.split(";");
				delSysAttMains = sysAttMainService.findByPrimaryKeys(delIdArr);
			}
			// 更新附件顺序，跳过已删除的附件
			upateSysAttMainOrder(newSysAttIds, delSysAttMains, lbpmAuditNote);
			// The new text is set on the note, while oldLbpmAuditNote still holds the previous
			// text for the log and the history row.
			lbpmAuditNote.setFdAuditNote(fdAuditNote);
			// 记录修改批注操作日志
			if (UserOperHelper.allowLogOper(
					"Service_Update",
					LbpmAuditNote.class.getName())) {
				UserOperContentHelper.putUpdate(lbpmAuditNote)
						.putSimple("fdAuditNote", oldLbpmAuditNote, fdAuditNote);
			}
			LbpmHistoryAuditNote lbpmHistoryAuditNote = new LbpmHistoryAuditNote();
			// The history row stores the previous text and who set it, so each edit keeps the
			// version it replaced.
			lbpmHistoryAuditNote.setFdId(fdHistoryAuditNoteId);
			lbpmHistoryAuditNote.setFdAuditNoteId(lbpmAuditNote);
			lbpmHistoryAuditNote.setFdAuditNote(oldLbpmAuditNote);
			// The history timestamp is the note's previous update time, or the current time when
			// the note was never edited.
			Date fdUpdateTime = lbpmAuditNote.getFdUpdateTime();
			if (fdUpdateTime == null) {
				fdUpdateTime = new Date();
			}
			lbpmHistoryAuditNote.setFdCreateTime(fdUpdateTime);
			SysOrgElement fdUpdater = lbpmAuditNote.getFdUpdater();
			if (fdUpdater == null) {
				fdUpdater = lbpmAuditNote.getFdHandler();
			}
			lbpmHistoryAuditNote.setFdHandler(fdUpdater);
			ILbpmHistoryAuditNoteService lbpmHistoryAuditNoteService = getLbpmHistoryAuditNoteService();
			lbpmHistoryAuditNoteService.add(lbpmHistoryAuditNote);
			// 清空被删除附件的关键字
			if (!ArrayUtil.isEmpty(delSysAttMains)) {
				// Deleted attachments are not removed; their key is set to "" so that lookups by
				// note key no longer return them.
				for (SysAttMain sysAttMain : delSysAttMains) {
					sysAttMain.setFdKey("");
				}
				sysAttMainService.update(delSysAttMains);
			}
			// 设置修改人和修改时间并保存
			lbpmAuditNote.setFdUpdater(UserUtil.getUser());
			// Updater and update time are set after the history row is built, so that row records
			// the previous updater and time.
			lbpmAuditNote.setFdUpdateTime(new Date());
			update(lbpmAuditNote);
		}
	}

	/*
	 * 更新附件的模型ID及顺序，已删除的附件不参与排序
	 */
	private void upateSysAttMainOrder(String fdIds,
			List<SysAttMain> delSysAttMains, LbpmAuditNote lbpmAuditNote) throws Exception{
		// Loads the submitted attachments, sets each one's model id to the process's model id, and
		// renumbers only those not marked deleted. For ids a;b;c with b deleted, a gets order 0, c
		// gets 1, and b keeps its old order.
		ISysAttMainCoreInnerService sysAttMainCoreInnerService = getSysAttMainService();
		List<SysAttMain> sysAttMains = new ArrayList<>();
		if (StringUtil.isNotNull(fdIds)) {
			String[] sysIdArr = fdIds.split(";");
			sysAttMains = sysAttMainCoreInnerService.findByPrimaryKeys(sysIdArr);
		}
		if (!ArrayUtil.isEmpty(sysAttMains)) {
			Integer i = 0;
			for (SysAttMain sysAttMain : sysAttMains) {
				sysAttMain.setFdModelId(lbpmAuditNote.getFdProcess().getFdModelId());
				// contains relies on SysAttMain equality between the two separately loaded lists.
				if (!delSysAttMains.contains(sysAttMain)) {
					sysAttMain.setFdOrder(i++);
				}
			}
			sysAttMainCoreInnerService.update(sysAttMains);
		}
	}

	@Override
	public void createForm(LbpmAuditNote lbpmAuditNote, RequestContext request)
			throws Exception {
		LbpmProcess lbpmProcess = lbpmAuditNote.getFdProcess();
		String formBeanName = request.getParameter("formBeanName");
		// The business model is loaded by using the process id as its primary key under the
		// process's model name.
		IBaseModel baseModel = findByPrimaryKey(lbpmProcess.getFdId(),
				lbpmProcess.getFdModelName(), true);
		Class<?> formClass = baseModel.getFormClass();
		IExtendForm form = null;
		// A model without a form class leaves the request untouched. Otherwise a new form is
		// filled from the model and stored under the requested bean name, which is also saved
		// under "formBeanName".
		if (formClass != null) {
			form = (IExtendForm) formClass.newInstance();
			convertModelToForm(form, baseModel, new RequestContext());
			request.setAttribute("formBeanName", formBeanName);
			request.setAttribute(formBeanName, form);
		}
	}
}
