/*
 * Saves postscripts attached to workflow audit notes, notifies chosen people about them, and reads
 * them back with a per-user hidden flag. add copies node data from the audit note through
 * initModelSetting, moves the uploaded attachments to the real model id, stamps creator and time,
 * and saves the record. When notification is asked for, sendNotify then gathers the drafter,
 * handled people and current handlers, removes the current user, and passes a NotifyContext to the
 * notify service. The read paths query by audit-note id, ordered by create time and then fdId, and
 * copy onto each postscript a hidden flag that getIsHidden derives from access queries for the
 * current user. Collaborating services are looked up lazily from the Spring context and cached in
 * fields, and getNotifyType merges node, process and default settings with the enabled notify
 * plugins.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.api.LbpmService;
import com.selnotix.kmss.sys.lbpmservice.exception.AuditNoteRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPostscriptForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteAdapter;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPostscript;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程附言业务接口实现
 * 
 */
public class LbpmPostscriptServiceImp extends BaseServiceImp implements
		ILbpmPostscriptService {
	private static final Logger logger = LoggerFactory.getLogger(LbpmPostscriptServiceImp.class);

	/**
	 * These collaborator fields start null and are filled on first use by the matching getter, so
	 * code should read them only through those getters.
	 */
	private AccessManager accessManager;
	private ILbpmNotifyService lbpmNotifyService;
	private ProcessServiceManager lbpmProcessServiceManager;

	private ISysAttachmentService sysAttachmentService;

	private ILbpmExpecterLogService lbpmExpecterLogService;
	/**
	 * Codes found in the ';'-separated fdNotifyTargetType of a postscript; "1" and "2" are also
	 * passed unchanged as the type argument of getNodeHandlersById.
	 */
	private static final String NOTIFY_DRAFTER="0";
	private static final String NOTIFY_HANDLED="1";
	private static final String NOTIFY_CURRENTHANDLER="2";
	
	/**
	 * Fetches the bean by name on the first call and returns the cached instance after that; the
	 * four getters below follow the same pattern.
	 */
	private AccessManager getAccessManager() {
		if (accessManager == null) {
			accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
		}
		return accessManager;
	}
	
	public ILbpmNotifyService getLbpmNotifyService() {
		if (lbpmNotifyService == null) {
			lbpmNotifyService = (ILbpmNotifyService) SpringBeanUtil.getBean("lbpmNotifyService");
		}
		return lbpmNotifyService;
	}
	
	public ProcessServiceManager getProcessServiceManager() {
		if (lbpmProcessServiceManager == null) {
			lbpmProcessServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
		}
		return lbpmProcessServiceManager;
	}

	public ISysAttachmentService getSysAttachmentService() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ISysAttachmentService) SpringBeanUtil
					.getBean("sysAttachmentService");
		}
		return sysAttachmentService;
	}
	
	private ILbpmExpecterLogService getLbpmExpecterLogService() {
		if (lbpmExpecterLogService == null) {
			lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil
					.getBean("lbpmExpecterLogService");
		}
		return lbpmExpecterLogService;
	}

	/**
	 * Order matters here: initModelSetting must run before convertFormToModel so the node fields
	 * and notify type taken from the audit note reach the model, and the postscript must be saved
	 * before sendNotify reads its process and audit note.
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		LbpmPostscriptForm lbpmPostscriptForm = (LbpmPostscriptForm) form;

		// 初始化参数
		initModelSetting(requestContext,form);

		// 表单转模型
		IBaseModel model = convertFormToModel(lbpmPostscriptForm, null,requestContext);
		// A null model ends the call with NoRecordException before any attachment is touched or
		// any record is saved.
		if (model == null) {
			throw new NoRecordException();
		}

		// Attachments uploaded for this postscript are stored under the main document's model name
		// with fdKey equal to the new postscript's fdId; for example, postscript id P matches
		// every SysAttMain with fdKey P. Each match gets the form's fdModelId, and this changes
		// the loaded entities in place with no explicit update call here.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysAttMain.class.getName());
		hqlInfo.setWhereBlock("fdModelName = :fdModelName and fdKey = :fdKey");
		hqlInfo.setParameter("fdModelName", lbpmPostscriptForm.getFdModelName());
		hqlInfo.setParameter("fdKey", model.getFdId());
		List<?> sysAttMains = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(sysAttMains)) {
			for (int i = 0; i < sysAttMains.size(); i++) {
				SysAttMain sysAttMain = (SysAttMain) sysAttMains.get(i);
				// 修改附件的modelid为真实modelId
				sysAttMain.setFdModelId(lbpmPostscriptForm.getFdModelId());
			}
		}

		LbpmPostscript lbpmPostscript = (LbpmPostscript) model;
		// One Date feeds both the display string on the form, formatted as "datetime" in the
		// user's locale, and the model field, so the two always show the same instant.
		Date fdCreateTime = new Date();
		String dateStr = DateUtil.convertDateToString(fdCreateTime,
				"datetime", UserUtil.getKMSSUser().getLocale());
		lbpmPostscriptForm.setFdCreateTime(dateStr);

		lbpmPostscript.setFdCreateTime(fdCreateTime);
		lbpmPostscript.setFdCreator(UserUtil.getUser());

		// The id returned by the base add is the id handed back to the caller; notification
		// happens only after this save returns.
		String fdId = super.add(form, requestContext);


		String fdIsNotify = lbpmPostscriptForm.getFdIsNotify();
		// Only the exact string "1" sends notifications; null or any other value skips them.
		if ("1".equals(fdIsNotify)) {
			sendNotify(lbpmPostscript);
		}
		return fdId;
	}

	/**
	 * 初始化参数
	 * @param requestContext
	 * @param form
	 * @throws Exception
	 */
	protected void initModelSetting(RequestContext requestContext,IExtendForm form)
			throws Exception {

		// The request must carry the fdAuditNoteId of an existing audit note, because its fact
		// node id, node name and node id are copied onto the form without a null check.
		String fdAuditNoteId = requestContext.getParameter("fdAuditNoteId");

		LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) this.findByPrimaryKey(
				fdAuditNoteId, LbpmAuditNote.class, true);
		LbpmPostscriptForm lbpmPostscriptForm = (LbpmPostscriptForm) form;
		lbpmPostscriptForm.setFdFactNodeId(lbpmAuditNote.getFdFactNodeId());
		lbpmPostscriptForm.setFdFactNodeName(lbpmAuditNote.getFdFactNodeName());
		lbpmPostscriptForm.setFdNodeId(lbpmAuditNote.getFdNodeId());
		
		String fdIsNotify = lbpmPostscriptForm.getFdIsNotify();
		// The notify type comes from the request only when notification is on and the form has
		// none yet; the parameter name is built from the fact node id, so node N5 reads
		// "_notifyType_N5".
		if ("1".equals(fdIsNotify) && StringUtil.isNull(lbpmPostscriptForm.getFdNotifyType())) {
			String fdNotifyType = requestContext.getParameter("_notifyType_"
					+ lbpmAuditNote.getFdFactNodeId());
			lbpmPostscriptForm.setFdNotifyType(fdNotifyType);
		}
		
		
	}

	/**
	 * 发送通知
	 * 
	 * @param lbpmPostscript
	 * @throws Exception
	 */
	public void sendNotify(LbpmPostscript lbpmPostscript) throws Exception {

		// Recipients are appended in the order the codes appear, so the same person can be in the
		// list more than once when several codes cover them.
		List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();

		String fdNotifyTargetType = lbpmPostscript.getFdNotifyTargetType();

		//校验附言通知对象
		if (StringUtil.isNotNull(fdNotifyTargetType)) {
			// For example, "0;2" adds the process creator and then every active handler of the
			// process; segments that match no constant are ignored.
			String[] targetTypeArr = fdNotifyTargetType.split(";");
			for (int i = 0; i < targetTypeArr.length; i++) {
				String targetType = targetTypeArr[i];
				if (targetType.equals(NOTIFY_DRAFTER)) {// 起草人
					SysOrgElement fdCreator =lbpmPostscript.getFdProcess_2().getFdCreator();
					notifyTargets.add(fdCreator);
				} else if (targetType.equals(NOTIFY_HANDLED)) { // 已处理人
					// Type "1" returns handlers recorded for the postscript's fact node, limited
					// to review, assign and sign task types. Type "2" returns active handlers of
					// the whole process, and the node id is not used for it.
					notifyTargets.addAll(getNodeHandlersById(
							lbpmPostscript.getFdProcess_2(), lbpmPostscript.getFdFactNodeId(),NOTIFY_HANDLED));
				} else if (targetType.equals(NOTIFY_CURRENTHANDLER)) { // 当前节点的处理人
					notifyTargets.addAll(getNodeHandlersById(
							lbpmPostscript.getFdProcess_2(), lbpmPostscript.getFdFactNodeId(),NOTIFY_CURRENTHANDLER));
				}
			}
		}
		//剔除自己
		removeOwner(notifyTargets);
		// The process's main document is loaded by model name and id. Notification goes out only
		// if the document implements IDocSubjectModel and at least one recipient is left after
		// removeOwner; otherwise the method returns without sending.
		LbpmProcess fdProcess = lbpmPostscript.getFdProcess_2();
		IBaseModel baseModel = findByPrimaryKey(fdProcess.getFdModelId(),
				fdProcess.getFdModelName(), true);

		if (baseModel instanceof IDocSubjectModel) {
			String notifyType = lbpmPostscript.getFdNotifyType();
			if (!notifyTargets.isEmpty()) {
				// 消息传递用户
				NotifyContext notifyContext = new NotifyContext(baseModel,
						notifyTargets, notifyType,
						2, null,
						String.valueOf(3));
				//添加当前处理者相关信息
				KMSSUser kmssUser = UserUtil.getKMSSUser();
				SysOrgPerson person = kmssUser.getPerson();

				// The doc creator passed to the notify service is the current user, who wrote the
				// postscript, not the creator of the main document.
				notifyContext.setDocCreator(person);
				NotifyMessageKey messageKey = getMessageKey((IDocSubjectModel) baseModel,lbpmPostscript);
				notifyContext.setNotifyMessageKey(messageKey);				
				// This fixed string is passed as parameter1 to the notify service as-is.
				notifyContext.setParameter1("support_moretimes_send_todo");
				getLbpmNotifyService().send(notifyContext);
			}
		}
	}
	
	
	/**
	 * Fills four placeholders of the message key: the document subject, the postscript's handler
	 * name, the name of the audit note's handler, and the postscript text. The audit note and its
	 * handler must be non-null.
	 */
	private NotifyMessageKey getMessageKey(IDocSubjectModel docSubjectModel,
			LbpmPostscript lbpmPostscript) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
        messageKey.setMsgKey("sys-lbpmservice-support:lbpmPostscript.notify.handler");
        messageKey.addReplaceParameter("docSubject", docSubjectModel.getDocSubject());
        messageKey.addReplaceParameter("fdPostscriptCreator", lbpmPostscript.getHandlerName());
        
        LbpmAuditNote fdAuditNote = lbpmPostscript.getFdAuditNote();
        messageKey.addReplaceParameter("fdAuditCreator", fdAuditNote.getFdHandler().getFdName());
        
        messageKey.addReplaceParameter("fdPostscript", lbpmPostscript.getFdPostscript());
        
        return messageKey;
		
	}
	
	/**
	 * 移除自己
	 * 
	 * @param notifyTargets
	 */
	public void removeOwner(List<SysOrgElement> notifyTargets) {
		// Compares ids only, so any element whose fdId equals the current user's id is removed,
		// including duplicates. Removal goes through iterator.remove so the loop does not throw
		// ConcurrentModificationException.
		if (ArrayUtil.isEmpty(notifyTargets)) {
			return;
		}
		for (Iterator<SysOrgElement> iterator = notifyTargets.iterator(); iterator.hasNext();) {
			SysOrgElement sysOrgElement = iterator.next();
			String handlerId = sysOrgElement.getFdId();
			String userId = UserUtil.getKMSSUser().getUserId();
			if (userId.equals(handlerId)) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Returns a history node of the process with the given fact node id and status '30', or null
	 * when there is none; if several match, the one returned is whatever findFirstOne yields.
	 */
	public LbpmHistoryNode findHistoryNodeById(LbpmProcess lbpmProcess,String fdFactNodeId) throws Exception {
		String fdProcessId = lbpmProcess.getFdId();
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmHistoryNode.class.getName());
        String whereBlock = "fdProcess.fdId = :fdProcessId and fdFactNodeId = :fdFactNodeId and fdStatus='30'";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("fdProcessId", fdProcessId);
        hqlInfo.setParameter("fdFactNodeId", fdFactNodeId);
        LbpmHistoryNode historyNodes = (LbpmHistoryNode)this.findFirstOne(hqlInfo);
        if (historyNodes != null) {
        	return historyNodes;
        }
		return null;
	}
	/**
	 * When the node is still live in the process it is used directly; otherwise the history node
	 * is looked up, and if none exists the "1" result stays empty. A type other than "1" or "2"
	 * gives an empty list, and this variant does not remove duplicates.
	 */
	@Override
	public List<SysOrgElement> getNodeHandlersById(LbpmProcess lbpmProcess,
			String fdFactNodeId, String type) throws Exception {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		LbpmNode lbpmNode = lbpmProcess.getNodeByNodeId(fdFactNodeId);
		if (type.equals("1")) {
			if (lbpmNode == null) {
				LbpmHistoryNode historyNode = this.findHistoryNodeById(lbpmProcess, fdFactNodeId);
				if (historyNode != null) {
					handlers.addAll(this.getHistoryHandler(historyNode));
				}
			} else {
				//历史数据
				handlers.addAll(this.getHistoryHandler(lbpmNode));
			}
		} else if (type.equals("2")) {
			//当前数据
			handlers.addAll(this.getFdCurrentHandler(lbpmProcess));
		}
		
		return handlers;
	}
	/**
	 * Returns handled people of the node followed by all active handlers of the process,
	 * de-duplicated by fdId with the first occurrence kept; history [A, B] and current [B, C] give
	 * [A, B, C].
	 */
	public List<SysOrgElement> getNodeHandlersById(LbpmProcess lbpmProcess,
			String fdFactNodeId) throws Exception {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		LbpmNode lbpmNode = lbpmProcess.getNodeByNodeId(fdFactNodeId);
		if (lbpmNode == null) {
			LbpmHistoryNode historyNode = this.findHistoryNodeById(lbpmProcess, fdFactNodeId);
			if (historyNode != null) {
				handlers.addAll(this.getHistoryHandler(historyNode));
			}
		} else {
			//历史数据
			handlers.addAll(this.getHistoryHandler(lbpmNode));
		}
		
		//当前数据
		handlers.addAll(this.getFdCurrentHandler(lbpmProcess));
		
		List<SysOrgElement> rtnHandlers = new ArrayList<SysOrgElement>();
		List<String> handlerIds = new ArrayList<String>();
		for (SysOrgElement handler: handlers ) {
			String handlerId = handler.getFdId();
			if (!handlerIds.contains(handlerId)) {
				handlerIds.add(handlerId);
				rtnHandlers.add(handler);
			}
		}
		return rtnHandlers;
	}
	/**
	 * Unlike getNodeHandlersById, type "1" reads history logs for the fact id with no task-type
	 * filter and no live-node lookup, and type "2" keeps only active handlers whose log belongs to
	 * this node. Both results are de-duplicated by fdId, keeping first occurrences.
	 */
	@Override
	public List<SysOrgElement> getNodeHandlersByNodeId(LbpmProcess lbpmProcess,
			String fdFactNodeId, String type) throws Exception {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		if (type.equals("1")) {
			List<SysOrgElement> historyHandlers = this.getHistoryHandlerByNode(lbpmProcess.getFdId(), fdFactNodeId);
			handlers.addAll(historyHandlers);
		} else if (type.equals("2")){
			//当前数据
			handlers.addAll(this.getFdCurrentHandlerByNodeId(lbpmProcess,fdFactNodeId));
		}
		
		List<SysOrgElement> rtnHandlers = new ArrayList<SysOrgElement>();
		List<String> handlerIds = new ArrayList<String>();
		for (SysOrgElement handler: handlers ) {
			String handlerId = handler.getFdId();
			if (!handlerIds.contains(handlerId)) {
				handlerIds.add(handlerId);
				rtnHandlers.add(handler);
			}
		}
		
		return rtnHandlers;
	}
	
	/**
	 * 当前处理人
	 * @param lbpmProcess
	 * @param fdNodeId
	 * @return
	 */
	private List<SysOrgElement> getFdCurrentHandlerByNodeId(LbpmProcess lbpmProcess,
			String fdNodeId) {
		// Filters the process's active expecter logs to those whose fdFactId equals the node id;
		// contains here relies on SysOrgElement equality, and the caller removes id duplicates
		// again.
		List<SysOrgElement> currentHandlers = new ArrayList<SysOrgElement>();
		Iterator<LbpmExpecterLog> expecterLogIter = this.getLbpmExpecterLogService().
				findActiveByProcessId( lbpmProcess.getFdId(), true).iterator();//待处理的人
		while(expecterLogIter.hasNext()){
			LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
			String fdFactId = lbpmExpecterLog.getFdFactId();
			if (fdNodeId.equals(fdFactId) && !currentHandlers.contains(lbpmExpecterLog.getFdHandler())) {
				currentHandlers.add(lbpmExpecterLog.getFdHandler());
			}
		}
		return currentHandlers;
	}

	/**
	 * Collects the handler of every active expecter log of the process, whatever node it belongs
	 * to, skipping handlers already in the list.
	 */
	private List<SysOrgElement> getFdCurrentHandler(LbpmProcess lbpmProcess) {
		List<SysOrgElement> currentHandlers = new ArrayList<SysOrgElement>();
		Iterator<LbpmExpecterLog> expecterLogIter = this.getLbpmExpecterLogService().
				findActiveByProcessId(lbpmProcess.getFdId(), true).iterator();//待处理的人
		while(expecterLogIter.hasNext()){
			LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
			if (!currentHandlers.contains(lbpmExpecterLog.getFdHandler())) {
				currentHandlers.add(lbpmExpecterLog.getFdHandler());
			}
		}
		return currentHandlers;
	}
	
	
	/**
	 * Lists the handler of each history expecter log for the process and fact id, of any task
	 * type, so repeats are possible. A query failure is logged and whatever was gathered so far,
	 * usually an empty list, is returned.
	 */
	private List<SysOrgElement> getHistoryHandlerByNode(String fdProcessId, String nodeId){
		List<SysOrgElement> historyHandlers = new ArrayList<SysOrgElement>();
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmHistoryExpecterLog.class.getName());
        String whereBlock = "fdProcessId = :fdProcessId and fdFactId = :fdFactId";
        hqlInfo.setParameter("fdProcessId", fdProcessId);
        hqlInfo.setParameter("fdFactId", nodeId);
        hqlInfo.setWhereBlock(whereBlock);
        List<LbpmHistoryExpecterLog> expecterLogs;
		try {
			expecterLogs = this.findList(hqlInfo);
			if (ArrayUtil.isEmpty(expecterLogs)) {
				return historyHandlers;
			} else {
		          int len = expecterLogs.size();
				for (int i = 0; i < len; i++) {
					LbpmHistoryExpecterLog log = expecterLogs.get(i);
					SysOrgElement sysOrgElement = log.getFdHandler();
					historyHandlers.add(sysOrgElement);
				}
			}
		} catch (Exception e) {
			logger.error("附言获取节点编号: " + nodeId + "已处理人,流程实例id: "
					+ fdProcessId + " 的处理人异常!", e);
		}
		return historyHandlers;
	}
	
	/**
	 * 获取历史处理人
	 * @param node
	 * @return
	 */
	private List<SysOrgElement> getHistoryHandlerByNode(Object node) {
		// Runs the same query as the string overload, reading the process and fact node id from an
		// LbpmNode or LbpmHistoryNode; if an object is both, the LbpmHistoryNode values win
		// because that check runs second.
		List<SysOrgElement> historyHandlers = new ArrayList<SysOrgElement>();
		LbpmProcess lbpmProcess = null;
		String fdFactNodeId = null;
		if (node instanceof LbpmNode) {
			LbpmNode lbpmNode = (LbpmNode) node;
			lbpmProcess = lbpmNode.getFdProcess();
			fdFactNodeId = lbpmNode.getFdFactNodeId();
		}
		if (node instanceof LbpmHistoryNode) {
			LbpmHistoryNode lbpmHistoryNode = (LbpmHistoryNode) node;
			lbpmProcess = lbpmHistoryNode.getFdProcess();
			fdFactNodeId = lbpmHistoryNode.getFdFactNodeId();
		}
		
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmHistoryExpecterLog.class.getName());
        String whereBlock = "fdProcessId = :fdProcessId and fdFactId = :fdFactId";
        hqlInfo.setParameter("fdProcessId", lbpmProcess.getFdId());
        hqlInfo.setParameter("fdFactId", fdFactNodeId);
        hqlInfo.setWhereBlock(whereBlock);
        List<LbpmHistoryExpecterLog> expecterLogs;
		try {
			expecterLogs = this.findList(hqlInfo);
			if (ArrayUtil.isEmpty(expecterLogs)) {
				return historyHandlers;
			} else {
		          int len = expecterLogs.size();
				for (int i = 0; i < len; i++) {
					LbpmHistoryExpecterLog log = expecterLogs.get(i);
					SysOrgElement sysOrgElement = log.getFdHandler();
					historyHandlers.add(sysOrgElement);
				}
			}
		} catch (Exception e) {
			logger.error("附言获取节点编号: " + fdFactNodeId + "已处理人,流程实例id: "
					+  lbpmProcess.getFdId() + " 的处理人异常!", e);
		}
		return historyHandlers;
	}
	
	/**
	 * 获取历史处理人(节点)
	 * @param node(动态转型)
	 * @return
	 */
	private List<SysOrgElement> getHistoryHandler(Object node) {
		// Same lookup as getHistoryHandlerByNode(Object), but limited to review, assign and sign
		// work items; this is the variant getNodeHandlersById uses for handled people.
		List<SysOrgElement> historyHandlers = new ArrayList<SysOrgElement>();
		LbpmProcess lbpmProcess = null;
		String fdFactNodeId = null;
		if (node instanceof LbpmNode) {
			LbpmNode lbpmNode = (LbpmNode) node;
			lbpmProcess = lbpmNode.getFdProcess();
			fdFactNodeId = lbpmNode.getFdFactNodeId();
		}
		if (node instanceof LbpmHistoryNode) {
			LbpmHistoryNode lbpmHistoryNode = (LbpmHistoryNode) node;
			lbpmProcess = lbpmHistoryNode.getFdProcess();
			fdFactNodeId = lbpmHistoryNode.getFdFactNodeId();
		}
		
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(LbpmHistoryExpecterLog.class.getName());
        String whereBlock = "fdProcessId = :fdProcessId and fdFactId = :fdFactId and fdTaskType in('reviewWorkitem','assignWorkitem','signWorkitem')";
        hqlInfo.setParameter("fdProcessId", lbpmProcess.getFdId());
        hqlInfo.setParameter("fdFactId", fdFactNodeId);
        hqlInfo.setWhereBlock(whereBlock);
        List<LbpmHistoryExpecterLog> expecterLogs;
		try {
			expecterLogs = this.findList(hqlInfo);
			if (ArrayUtil.isEmpty(expecterLogs)) {
				return historyHandlers;
			} else {
		          int len = expecterLogs.size();
				for (int i = 0; i < len; i++) {
					LbpmHistoryExpecterLog log = expecterLogs.get(i);
					SysOrgElement sysOrgElement = log.getFdHandler();
					historyHandlers.add(sysOrgElement);
				}
			}
		} catch (Exception e) {
			logger.error("附言获取节点编号: " + fdFactNodeId + "已处理人,流程实例id: "
					+  lbpmProcess.getFdId() + " 的处理人异常!", e);
		}
		return historyHandlers;
	}
	
	/**
	 * Runs one query per audit note and maps the note id to its postscripts, oldest first with
	 * ties broken by fdId; notes without postscripts are left out of the map. Each postscript
	 * takes the note's current fdIsHide value, which findMapByNoteIds sets beforehand, and any
	 * query failure aborts the whole call with AuditNoteRuntimeException.
	 */
	@Override
	public Map<String, List<?>> findByAuditNotes(List<LbpmAuditNote> auditNotes) {
		Map<String, List<?>> postscriptMap = new HashMap<String, List<?>>();
		if (ArrayUtil.isEmpty(auditNotes)) {
			return postscriptMap;
		}
		for (LbpmAuditNote lbpmAuditNote : auditNotes) {
			String fdAuditNoteId = lbpmAuditNote.getFdId();

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("lbpmPostscript.fdAuditNote.fdId = :fdAuditNoteId ");
			hqlInfo.setParameter("fdAuditNoteId", fdAuditNoteId);
			hqlInfo.setOrderBy("lbpmPostscript.fdCreateTime ,lbpmPostscript.fdId"); 
			List<LbpmPostscript> postscriptList = null;
			try {
				postscriptList = this.findList(hqlInfo);
				if (!ArrayUtil.isEmpty(postscriptList)) {
					for (LbpmPostscript lbpmPostscript : postscriptList) {
						lbpmPostscript.setFdIsHide(lbpmAuditNote.getFdIsHide());
					}
					postscriptMap.put(fdAuditNoteId, postscriptList);
				}
			} catch (Exception e) {
				throw new AuditNoteRuntimeException("findByAudtNotes:根据审批意见ID："
						+ fdAuditNoteId +"查询流程附言记录出错！",
						e);
			}
		}
		return postscriptMap;
	}

	/**
	 * Returns one flat list, grouped in the order of the given notes, each group sorted by create
	 * time and then id. The hidden flag is computed for the current user by getIsHidden, once per
	 * note, rather than read from the note.
	 */
	@Override
	public List<LbpmPostscript> findListByAuditNotes(
			List<LbpmAuditNote> auditNotes) {
		List<LbpmPostscript> postscriptList = new ArrayList<LbpmPostscript>();
		if (ArrayUtil.isEmpty(auditNotes)) {
			return postscriptList;
		}
		
		for (LbpmAuditNote lbpmAuditNote : auditNotes) {
			String fdAuditNoteId = lbpmAuditNote.getFdId();

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("lbpmPostscript.fdAuditNote.fdId = :fdAuditNoteId ");
			hqlInfo.setParameter("fdAuditNoteId", fdAuditNoteId);
			hqlInfo.setOrderBy("lbpmPostscript.fdCreateTime,lbpmPostscript.fdId"); 
			List<LbpmPostscript> postscriptTemp;
			try {
				String isHidden = getIsHidden(lbpmAuditNote);
				postscriptTemp = this.findList(hqlInfo);
				if (!ArrayUtil.isEmpty(postscriptTemp)) {
					for (LbpmPostscript lbpmPostscript : postscriptTemp) {
						lbpmPostscript.setFdIsHide(isHidden);
					}
					postscriptList.addAll(postscriptTemp);
				}
			} catch (Exception e) {
				throw new AuditNoteRuntimeException("findListByAudtNotes:根据审批意见ID："
						+ fdAuditNoteId +"查询流程附言记录出错！",
						e);
			}
		}
		return postscriptList;
	}

	/**
	 * filterNoteStr is comma-separated: "6" selects postscripts whose creator is the process
	 * creator, and "7" selects all others. For example, "1,7" keeps only postscripts by people
	 * other than the drafter, "6,7" keeps all of them, and a string with neither code returns an
	 * empty list without querying.
	 */
	@Override
	public List<LbpmAuditNoteAdapter> getLbpmAuditNoteAdapter(List<LbpmAuditNote> auditNotes,String filterNoteStr) {
		List<LbpmAuditNoteAdapter> auditNoteAdapters = new ArrayList<LbpmAuditNoteAdapter>();
		if (ArrayUtil.isEmpty(auditNotes)) {
			return auditNoteAdapters;
		}
		
		if(StringUtil.isNull(filterNoteStr)) {
			return auditNoteAdapters;
		}
		
		String filterNotes[] = filterNoteStr.split(",");
		boolean isShowDrafterPostscript = false;
		boolean isShowHandlerPostscript = false;
		for (String filterNote : filterNotes) {
			if ("6".equals(filterNote)) {
				isShowDrafterPostscript = true;
			} else if ("7".equals(filterNote)) {
				isShowHandlerPostscript = true;
			}
		}
		
		if (isShowDrafterPostscript || isShowHandlerPostscript) {
			List<LbpmPostscript> lbpmPostscripts = this.findListByAuditNotes(auditNotes);
			if (ArrayUtil.isEmpty(lbpmPostscripts)) {
				return auditNoteAdapters;
			} else {
				// The process and its creator are read from the first audit note only, so all
				// given notes are treated as belonging to that process.
				LbpmProcess fdProcess = auditNotes.get(0).getFdProcess_2();
				String fdProcessCreatorId = fdProcess.getFdCreator().getFdId();
				List<LbpmPostscript> filterPostscripts = new ArrayList<LbpmPostscript>();
				for (LbpmPostscript lbpmPostscript : lbpmPostscripts) {
					// The else-if adds each postscript at most once, even when both codes are
					// present.
					if (isShowDrafterPostscript && 
							fdProcessCreatorId.equals(lbpmPostscript.getFdCreator().getFdId())) {
						filterPostscripts.add(lbpmPostscript);
					} else if (isShowHandlerPostscript
							&& !fdProcessCreatorId.equals(lbpmPostscript
									.getFdCreator().getFdId())) {
						filterPostscripts.add(lbpmPostscript);
					}
				}
				
				auditNoteAdapters = this.convertPostscriptToAuditNoteAdapter(filterPostscripts);
			}
		}
		
		return auditNoteAdapters;
	}

	/**
	 * Wraps each postscript together with its own audit note, keeping the input order; an empty or
	 * null input gives a new empty list.
	 */
	private List<LbpmAuditNoteAdapter> convertPostscriptToAuditNoteAdapter(
			List<LbpmPostscript> postscripts) {
		if (ArrayUtil.isEmpty(postscripts)) {
			return new ArrayList<LbpmAuditNoteAdapter>();
		}
		
		List<LbpmAuditNoteAdapter> lbpmAuditNoteAdapters = new ArrayList<LbpmAuditNoteAdapter>(postscripts.size());
		for (LbpmPostscript lbpmPostscript : postscripts) {
			LbpmAuditNote fdAuditNote = lbpmPostscript.getFdAuditNote();
			LbpmAuditNoteAdapter lbpmAuditNoteAdapter = new LbpmAuditNoteAdapter(lbpmPostscript,fdAuditNote);
			lbpmAuditNoteAdapters.add(lbpmAuditNoteAdapter);
		}
		return lbpmAuditNoteAdapters;
	}

	/**
	 * A blank id returns an empty list without querying; a query failure is logged and the initial
	 * empty list is returned.
	 */
	@Override
	public List<LbpmPostscript> findByAuditNoteId(String fdAuditNoteId) {
		if (StringUtil.isNull(fdAuditNoteId)) {
			return new ArrayList<LbpmPostscript>();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmPostscript.fdAuditNote.fdId = :fdAuditNoteId ");
		hqlInfo.setParameter("fdAuditNoteId", fdAuditNoteId);
		hqlInfo.setOrderBy("lbpmPostscript.fdCreateTime,lbpmPostscript.fdId"); 
		List<LbpmPostscript> lbpmPostscripts = new ArrayList<LbpmPostscript>();
		try {
			lbpmPostscripts = this.findList(hqlInfo);
		} catch (Exception e) {
			logger.error("根据审批意见fdId : " + fdAuditNoteId + "获取附言异常",e);
		}
		return lbpmPostscripts;
	}

	/**
	 * Acts only when model id, model name and the formBeanName request parameter are all present.
	 * It builds an instance of the named model class by reflection with only fdId set, creates an
	 * empty form of its form class, and lets the attachment service fill that form. The form is
	 * then stored under the formBeanName value, and that value under "formBeanName", so the model
	 * class needs a public no-arg constructor.
	 */
	private void loadMainFormAttachmentInfo(RequestContext request,
			String fdModelId, String fdModelName) throws Exception {
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			String formBeanName = request.getParameter("formBeanName");
			if (StringUtil.isNotNull(formBeanName)) {
				Class<?> clazz = ClassUtils.forName(fdModelName);
				IBaseModel model = (IBaseModel) clazz.newInstance();
				model.setFdId(fdModelId);
				IExtendForm form = (IExtendForm) model.getFormClass().newInstance();
				form.setFdId(fdModelId);
				getSysAttachmentService().convertModelToForm(form, model, request);
				request.setAttribute("formBeanName", formBeanName);
				request.setAttribute(formBeanName, form);
			}
		}
	}
	
	/**
	 * Any exception is logged and the list as loaded so far is returned, which is empty if failure
	 * came before findByAuditNoteId; a failure while loading attachments still returns the flagged
	 * postscripts.
	 */
	@Override
	public List<LbpmPostscript> listPostscript4Mobile(
			RequestContext requestContext) {
		List<LbpmPostscript> lbpmPostscripts = new ArrayList<LbpmPostscript>();
		String fdAuditNoteId = null;
		
		try {
			fdAuditNoteId = requestContext.getParameter("fdAuditNoteId");
			
			LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) this
					.findByPrimaryKey(fdAuditNoteId, LbpmAuditNote.class, true);
			String isHidden = getIsHidden(lbpmAuditNote);
			String fdModelId = lbpmAuditNote.getFdProcess_2().getFdModelId();
			String fdModelName = lbpmAuditNote.getFdProcess_2().getFdModelName();
			
			lbpmPostscripts = this.findByAuditNoteId(fdAuditNoteId);
			if (!ArrayUtil.isEmpty(lbpmPostscripts)) {
				for (LbpmPostscript lbpmPostscript : lbpmPostscripts) {
					lbpmPostscript.setFdIsHide(isHidden);
				}
			}
			this.loadMainFormAttachmentInfo(requestContext, fdModelId,
					fdModelName);
		} catch (Exception e) {
			 logger.error("移动端获取附言异常", e);
		}
		return lbpmPostscripts;
	}

	/**
	 * Returns "2" when the current user may see the audit note and "1" otherwise. For a process in
	 * status "30" or "00", or "21" with no executions, visibility comes only from reader rows
	 * matching the user's auth org ids. Other statuses also grant it through node ids the user
	 * handled, node ids where the user has active work, node ids made visible from those, and
	 * private-group readers.
	 */
	private String getIsHidden(LbpmAuditNote lbpmAuditNote) {
		LbpmProcess fdProcess = lbpmAuditNote.getFdProcess_2();
		List <String> authNoteIds = new ArrayList<String>();
		AccessManager accessManager = getAccessManager();
		String fdProcessId = fdProcess.getFdId();
		List<String> authOrgIds = getCurrentAuthOrgIds();
		if ("30".equals(fdProcess.getFdStatus())
				|| "00".equals(fdProcess.getFdStatus())
				|| ("21".equals(fdProcess.getFdStatus()) && fdProcess
						.getFdExecutions().isEmpty())){
			Map<String, Object> params = new HashMap<String, Object>(2);//没有待处理人的情况
			params.put("processId", fdProcessId);
			params.put("orgIds", authOrgIds);
			authNoteIds = accessManager
					.findValue("LbpmAuditNoteReader.findNoteIdByProcessIdAndOrgIds", params);
		}else{
			List<String> authFactIds = new ArrayList<String>();
			// The literal "ALL" is always the first entry of the fact-id list passed to the later
			// visibility queries.
			authFactIds.add("ALL");//所有的历史节点
			
			Map<String, Object> params = new HashMap<String, Object>(3);
			params.put("processId", fdProcessId);
			params.put("handlerIds", authOrgIds);
			List<String> factIds = accessManager.findValue("LbpmHistoryExpecterLog.findFactIdByProcessIdAndHandlerIds", params);
			//计算当前用户在那些节点处理过
			authFactIds.addAll(factIds);
			
			//计算与自己待处理工作相关的流程的当前节点id
			params.put("isActive", true);
			// Reuses the map that already holds processId and handlerIds and adds isActive, so
			// this query returns nodes where the user's work is still pending.
			List<String> currFactIds = accessManager.findValue("LbpmExpecterLog.findFactIdByProcessIdAndActiveAndHandlerIds", params);
			for (String currFactId : currFactIds) {
				if (!authFactIds.contains(currFactId)) {
					authFactIds.add(currFactId);
				}
			}
			
			// A new map is built because the keys needed by the next named query differ from the
			// ones collected so far.
			params = new HashMap<String, Object>(2);
			params.put("processId", fdProcessId);
			params.put("canViewFactIds", authFactIds);
			//计算意见可见节点
			List<String> canViewFactIds = accessManager.findValue("LbpmAuditNoteRtNode.findByProcessIdAndCanViewFactIds", params);
			for (String canViewFactId : canViewFactIds) {
				if (!authFactIds.contains(canViewFactId)) {
					authFactIds.add(canViewFactId);
				}
			}
			
			//对可见节点，已处理人，处理过的节点产生的审批意见，都需要遍历是否对这些用户是隐藏状态
			params = new HashMap<String, Object>(4);
			params.put("processId", fdProcessId);
			params.put("orgIds", authOrgIds);
			params.put("factIds", authFactIds);
			params.put("privateGroup", "DEFAULT");
			// Note ids readable by the user's orgs or by any collected fact id, limited to the
			// DEFAULT private group; notes in other private groups come from sqlList below.
			authNoteIds = accessManager.findValue("LbpmAuditNoteRtReader.findNoteIdByProcessIdAndOrgIdsOrFactIdsAndPrivateGroup",params);
			
			params = new HashMap<String, Object>(2);
			params.put("processId", fdProcessId);
			params.put("orgIds", authOrgIds);
			// Merges in note ids readable through non-default private groups, skipping ids already
			// present.
			List<String> privateGroupAuthNoteIds = sqlList(params);
			for(String privateGroupAuthNoteId : privateGroupAuthNoteIds){
				if (!authNoteIds.contains(privateGroupAuthNoteId)) {
					authNoteIds.add(privateGroupAuthNoteId);
				}
			}
			
		}
		
		//对非权限可见的审批意见，最终都是隐藏状态
		String isHidden = "1";
		// A note is marked "2" if its id is among the readable ones, or if its action key is
		// "_concurrent_branch", "_pocess_end" or "lbpmQuartzOperation", whatever the permissions.
		if (authNoteIds.contains(lbpmAuditNote.getFdId()) ||
			"_concurrent_branch".equals(lbpmAuditNote.getFdActionKey()) ||//隐藏分支管理员操作
			"_pocess_end".equals(lbpmAuditNote.getFdActionKey()) ||//隐藏脚本重启
			"lbpmQuartzOperation".equals(lbpmAuditNote.getFdActionKey())//隐藏定时器操作的重启
			) {
			isHidden = "2";
		}
		return isHidden;
	}
	
	/**
	 * Runs native SQL returning the distinct ids of this process's notes whose private group is
	 * not DEFAULT and equals the group of a reader row for one of the given org ids. On failure
	 * the stack trace is printed and null is returned.
	 */
	private List<String> sqlList(Map<String, Object> params){
		List<String> list = null;
		@SuppressWarnings("unchecked")
		List<String> orgids = (List<String>) params.get("orgIds");
		
		StringBuffer buffer = new StringBuffer("select distinct notes.fd_id as fdId");
				buffer.append(" from lbpm_audit_note notes");
				buffer.append(" inner join lbpm_process lp");
				buffer.append(" on notes.fd_process_id=lp.fd_id");
				buffer.append(" left join lbpm_audit_note_rt_reader reader  on reader.fd_note_id = notes.fd_id");
				// Because the where clause tests reader columns, only notes with a matching reader
				// row come back, even though the join is written as a left join.
				buffer.append(" where reader.fd_private_group<>'DEFAULT'");
				buffer.append(" and notes.fd_private_group = reader.fd_private_group");

				buffer.append(" and lp.fd_id = :processId");
				buffer.append(" and reader.fd_org_id in (:orgIds)");
			try {
				list = (List<String>) this.getBaseDao().getHibernateSession()
						.createNativeQuery(buffer.toString())
						.setParameter("processId", params.get("processId"))
						.setParameterList("orgIds", orgids)
						.list();
			} catch (Exception e) {
				e.printStackTrace();
			}

		return list;
	}
	
	/**
	 * Copies the current user's auth org ids and appends one fixed org id when it is missing, so
	 * every visibility query also matches grants made to that org.
	 */
	private List<String> getCurrentAuthOrgIds() {
		List<String> currentPostIds = new ArrayList<String>();
		currentPostIds.addAll(UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds());
		if (!currentPostIds.contains("1183b0b84ee4f581bba001c47a78b39d")) { //共享机构
			currentPostIds.add("1183b0b84ee4f581bba001c47a78b39d");
		}
		return currentPostIds;
	}

	/** 
	* 获取当前流程节点配置的通知类型
	* 
	* @param requestContext
	* @return
	* @see com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService#getNotifyType(com.selnotix.kmss.common.actions.RequestContext)
	*/
	@Override
	public JSONObject getNotifyType(RequestContext requestContext) {
		JSONObject notifyTypeObj = new JSONObject();
		// Both request values are HTML-escaped before being used as process and node ids.
		String processId = StringEscapeUtils.escapeHtml(requestContext
				.getParameter("fdProcessId"));
		String nodeId = StringEscapeUtils.escapeHtml(requestContext.getParameter("fdFactNodeId"));
		LbpmService lbpmService = (LbpmService) SpringBeanUtil
				.getBean("lbpmService");
		ProcessHolder ph = lbpmService.load(processId);
		ProcessDefinition pd = ph.getProcessDefinitionInfo().getDefinition();
		NodeDefinition nd = pd.findActivity(nodeId);
		String notifyType = "";
		if (nd instanceof AbstractHandlerNode) {
			notifyType = ((AbstractHandlerNode) nd).getNotifyType();
		}
		if (StringUtil.isNull(notifyType)) {
			notifyType = pd.getNotifyType();
		}
		if (StringUtil.isNull(notifyType)) {
			// 取默认的
			try {
				notifyType = new LbpmBaseInfo().getDefaultNotifyType();
			} catch (Exception e) {
				// 不管
			}
		}

		if (StringUtil.isNull(notifyType)) {
			notifyType = "todo";
		}
		
		String EXTENSION_POINT = "com.selnotix.kmss.sys.notify";
		String ITEM_NAME = "notifyType";
		String PARAM_KEY = "key";
		String PARAM_NAME = "name";
		String PARAM_SERVICE="service";
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
				ITEM_NAME);

		StringBuffer notifyValues = new StringBuffer();
		StringBuffer notifyNames = new StringBuffer();
		
		String optionKeys[] = null;
		String optionValues[] = null;
		
		for (int i = 0; i < extensions.length; i++) {
			ISysNotifyConfigService configService=null;
				configService = (ISysNotifyConfigService) Plugin.getParamValue(
						extensions[i], PARAM_SERVICE);
			boolean enable = true;
			// A plugin with no service parameter counts as enabled; otherwise its service's
			// getNotifyType result decides.
			if (configService != null) {
				enable = configService.getNotifyType();
			}
			if (!enable) {
				continue;
			}
			String key = (String) Plugin.getParamValue(extensions[i], PARAM_KEY);
			String name = (String) Plugin.getParamValue(extensions[i], PARAM_NAME);
			// A name containing a brace loses its first and last characters, so "{abc}" becomes
			// "abc".
			if (name !=null && (name.indexOf("{") != -1 || name.indexOf("}") != -1)) {
				name = name.substring(1, name.length() - 1);
			}
			notifyValues.append(key).append(";");
			notifyNames.append(name).append(";");
		}
		// Keys and names are collected in the same loop, so index i of optionValues, which holds
		// keys, and of optionKeys, which holds names, come from the same plugin; the trailing ';'
		// is cut before splitting.
		if (StringUtil.isNotNull(notifyValues.toString()) && StringUtil.isNotNull(notifyNames.toString())) {
			optionValues = notifyValues.substring(0, notifyValues.length()-1).split(";");
			optionKeys = notifyNames.substring(0, notifyNames.length()-1).split(";");
		}
		
		for (int i = 0; optionValues != null && i < optionValues.length; i++) {
			if (notifyType.indexOf(optionValues[i]) != -1) {
				// JSONObject.accumulate turns the value into an array if the same key is added
				// again.
				notifyTypeObj.accumulate(optionValues[i], optionKeys[i]);
			}
		}
		
		return notifyTypeObj;
	}

	/**
	 * Loads all requested notes in one IN query, sets each note's hide flag for the current user,
	 * and then lets findByAuditNotes copy that flag onto their postscripts. Ids with no matching
	 * note do not appear, and any failure, including the runtime exception from findByAuditNotes,
	 * is logged and leaves the empty map.
	 */
	@Override
	public Map<String, List<?>> findMapByNoteIds(List<String> auditNoteIds) {
		Map<String, List<?>> postscriptMap = new HashMap<String, List<?>>();
		if (ArrayUtil.isEmpty(auditNoteIds)) {
			return postscriptMap;
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(LbpmAuditNote.class.getName());
		hqlInfo.setWhereBlock(" fdId in (:auditNoteIds) ");
		hqlInfo.setParameter("auditNoteIds", auditNoteIds);
		
		try {
			List<LbpmAuditNote> auditNotes = this.findList(hqlInfo);
			if (!ArrayUtil.isEmpty(auditNotes)) {
				for (LbpmAuditNote lbpmAuditNote : auditNotes) {
					lbpmAuditNote.setFdIsHide(getIsHidden(lbpmAuditNote));
				}
			}
			postscriptMap = this.findByAuditNotes(auditNotes);
		} catch (Exception e) {
			logger.error("根据审批意见fdId: " + auditNoteIds.toString() + "获取附言异常",e);
		}
		return postscriptMap;
	}
}
