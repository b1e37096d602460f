/*
 * Records and removes users' follow entries on workflow process instances, and notifies those
 * followers when a task or event runs. Callers pass an execution context, and follower ids come
 * from the workitem's handler when one is set, else from the current user. sendNotifyToWatcher
 * loads every follow entry of the process and keeps the ones scoped to the current node. It drops
 * users already listed as notice handlers and splits the rest by follow type and by whether they
 * may read the linked audit note. Each resulting group gets one notification with its own message
 * key. All persistence goes through the injected accessManager, using named queries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFollow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFollow.FollowType;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LbpmFollowServiceImp extends BaseServiceImp implements ILbpmFollowService {

    /**
     * Injected persistence gateway; every query, save, update and delete in this class goes
     * through it, so it must be set before any method runs.
     */
    private AccessManager accessManager;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    /**
     * Injected org lookup that turns a user id into the SysOrgElement stored as a follow entry's
     * watcher.
     */
    private ISysOrgElementService sysOrgElementService;

    public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
        this.sysOrgElementService = sysOrgElementService;
    }

    /**
     * Event-side entry point that only forwards to sendNotifyToWatcher, which does all the
     * filtering.
     */
    @Override
    public void doFollow(EventExecutionContext context) throws Exception {
        sendNotifyToWatcher(context);
    }

    @Override
    public void doFollow(TaskExecutionContext context) throws Exception {
        sendNotifyToWatcher(context);
    }

    /**
     * Deliberately does nothing for task contexts.
     */
    @Override
    public void updateFollowInfo(TaskExecutionContext context) throws Exception {
    }

    /**
     * Adds a NORMAL follow entry for the current process, on behalf of the workitem's handler if
     * one exists.
     */
    @Override
    public void recordFollowInfo(EventExecutionContext context)
            throws Exception {
        String processId = context.getProcessInstance().getFdId();
        // Defaults to the logged-in user; this is replaced below when the workitem names a
        // handler, so an agent acting for someone records the follow for the represented person.
        String userId= UserUtil.getUser().getFdId();
        //存储被代办者的关注
        if(context.getWorkitem().getFdHandler()!=null) {
        	userId=context.getWorkitem().getFdHandler().getFdId();
        }
        String modelName = context.getProcessInstance().getFdModelName();
        recordFollowInfo(processId,userId,modelName);

    }

    /**
     * Task-context twin of the event variant above, with the same handler-over-current-user rule.
     */
    @Override
    public void recordFollowInfo(TaskExecutionContext context)
            throws Exception {
    	String processId = context.getProcessInstance().getFdId();
    	String userId= UserUtil.getUser().getFdId();
    	//存储被代办者的关注
    	if(context.getWorkitem().getFdHandler()!=null) {
    		 userId=context.getWorkitem().getFdHandler().getFdId();
    	}
    	String modelName = context.getProcessInstance().getFdModelName();
    	recordFollowInfo(processId,userId,modelName);
    }

    /**
     * Convenience overload that fixes the follow type to NORMAL.
     */
    @Override
    public void recordFollowInfo(String processId,String userId,String modelName) throws Exception {
    	recordFollowInfo(processId, userId,modelName,FollowType.NORMAL.getCore());
    }
    /**
     * Idempotent insert: a second call for the same process and user saves nothing, and it does
     * not update the follow type of the existing entry either.
     */
    @Override
    public void recordFollowInfo(String processId,String userId,String modelName,int followType) throws Exception {
        //判断是否已经关注，如已关注则跳过，未关注则记录关注信息
        if(!isWatcherOfCurrentProcess(processId, userId)) {
            LbpmFollow follow = new LbpmFollow();
            follow.setFdCreateTime(new Date());
            // If the id matches no org element, the entry is saved with whatever findByPrimaryKey
            // returns as its watcher.
            SysOrgElement handler = (SysOrgElement) sysOrgElementService.findByPrimaryKey(userId);
            follow.setFdWatcher(handler);
            follow.setFdModelName(modelName);
            follow.setFdProcessId(processId);
            follow.setFdFollowType(followType);
            // The operation log is filled only when logging of "recordFollow" is enabled, and only
            // the model name, process id and watcher fields are recorded.
            if (UserOperHelper.allowLogOper("recordFollow", null)) {
                UserOperContentHelper.putAdd(follow, "fdModelName", "fdProcessId", "fdWatcher");
            }
            accessManager.save(follow);
        }
    }
    
    /**
     * Removes the follow entry of the workitem's handler, or of the current user when there is no
     * handler, mirroring how recordFollowInfo picks the id.
     */
    @Override
    public void removeFollowInfo(EventExecutionContext context)  {
    	String processId = context.getProcessInstance().getFdId();
    	String userId= UserUtil.getUser().getFdId();
    	//获取被代办者
    	if(context.getWorkitem().getFdHandler()!=null) {
    		 userId=context.getWorkitem().getFdHandler().getFdId();
    	}
    	removeFollowInfo(processId, userId);
    }
    
    @Override
    public void removeFollowInfo(TaskExecutionContext context)  {
    	String processId = context.getProcessInstance().getFdId();
    	String userId= UserUtil.getUser().getFdId();
    	//获取被代办者
    	if(context.getWorkitem().getFdHandler()!=null) {
    		 userId=context.getWorkitem().getFdHandler().getFdId();
    	}
    	removeFollowInfo(processId, userId);
    }

    /**
     * Checks existence first so the delete query runs only when a matching follow entry exists.
     */
    @Override
	public void removeFollowInfo(String processId,String userId) {
    	//判断是否已经关注，已关注则删除关注信息
        if(isWatcherOfCurrentProcess(processId, userId)) {
            deleteFollowByProcessIdAndWatcherId(processId, userId);
        }
	}


    /**
     * Reorders audit notes so child-execution notes sit right after their related note, and uses
     * "drafter_return" notes as section breaks. The input order is kept otherwise.
     */
    private List<LbpmAuditNote> notesFilter(List<LbpmAuditNote> notes) {
        List<LbpmAuditNote> results = new LinkedList<>();
        // Holds the finished sections; results is the section still being built, and it is flushed
        // into sortedResult on each "drafter_return" and once more at the end.
        List<LbpmAuditNote> sortedResult = new LinkedList<>();
        for(LbpmAuditNote note : notes) {
            // Only notes carrying a parent execution id are candidates for insertion next to an
            // earlier note; all others are simply appended.
            if(StringUtil.isNotNull(note.getFdParentExecutionId())) {
                boolean ct = false;
                // Scans the current section backwards, so the insert happens after the most recent
                // match. Example: with section [A(exec 1), B(exec 2)], a child note with exec 2
                // goes after B at index 2. If a note's execution id equals A's parent id, it goes
                // after A instead.
                for(int pIndex = results.size() - 1; pIndex >= 0; pIndex--) {
                    LbpmAuditNote _note = results.get(pIndex);
                    if(_note.getFdExecutionId() != null
                        && _note.getFdExecutionId().equals(note.getFdExecutionId())) {
                        results.add(pIndex + 1, note);
                        ct = true;
                        break;
                    }
                    if(note.getFdExecutionId() != null && _note.getFdParentExecutionId() != null
                                    && _note.getFdParentExecutionId().equals(note.getFdExecutionId())) {
                        results.add(pIndex + 1, note);
                        ct = true;
                        break;
                    }
                }
                // An inserted note is already placed, so it skips the plain append below. It can
                // still close the section when it is itself a "drafter_return".
                if(ct) {
                    if("drafter_return".equals(note.getFdActionKey())) {
                        // 清空结果集
                        sortedResult.addAll(results);
                        results.clear();
                    }
                    continue;
                }
            }
            // Also reached when a note with a parent id finds no related note in the current
            // section, so it falls back to plain appending.
            results.add(note);
            if("drafter_return".equals(note.getFdActionKey())) {
                // 清空结果集
                sortedResult.addAll(results);
                results.clear();
            }
        }
        // Flushes the last, still open section; without this, notes after the final
        // "drafter_return" would be lost.
        sortedResult.addAll(results);
        // Logs the contents of results at this point, which is only the final section, not the
        // whole sortedResult.
        UserOperHelper.logFindAll(results, LbpmAuditNote.class.getName());
        return sortedResult;
    }

    /**
     * Removes from watchers any org whose id appears in the semicolon-separated noticeHandlerIds,
     * so users already notified as handlers are not notified again as followers. The passed list
     * is modified and returned.
     */
    private List<SysOrgElement> removeWatchers(String noticeHandlerIds,List<SysOrgElement> watchers){
        // A null list becomes a new empty list, so callers can always iterate the result.
        if(watchers == null) {
            return new ArrayList<>();
        }
        List<SysOrgElement> noticeWatchers = new ArrayList<>();
        if(StringUtil.isNotNull(noticeHandlerIds)) {
            String[] noticeHandlerId = noticeHandlerIds.split(";");
            if(noticeHandlerId != null) {
                for(int i=0;i<noticeHandlerId.length;i++) {
                    // Builds placeholder elements that carry only an id. removeAll drops watchers
                    // equal to them, so matching depends on how SysOrgElement defines equals.
                    SysOrgElement tempOrg = new SysOrgElement();
                    tempOrg.setFdId(noticeHandlerId[i]);
                    noticeWatchers.add(tempOrg);
                }
            }
        }
        watchers.removeAll(noticeWatchers);
        return watchers;
    }

    /**
     * Returns the first note that matches all four ids (process, fact node, workitem, node) and is
     * not a communicate or assign type action. It returns null when nothing matches or the list is
     * null or empty.
     */
    private LbpmAuditNote getAuditNote(String processId,String fdFactNodeId,
                                   String fdWorkitemId,String fdNodeId,
                                   List<LbpmAuditNote> filterNotes){
        if(filterNotes == null || filterNotes.size() == 0){
            return null;
        }
        for(int i=0;i< filterNotes.size();i++){
            LbpmAuditNote tempModel = filterNotes.get(i);
            // Communicate and assign related actions (including return, cancel and refuse
            // variants) are skipped, so only other actions can be returned.
            if(tempModel == null){
                continue;
            }else if("handler_communicate".equals(tempModel.getFdActionKey())
                || "handler_assign".equals(tempModel.getFdActionKey())
                || "handler_returnCommunicate".equals(tempModel.getFdActionKey())
                || "handler_cancelCommunicate".equals(tempModel.getFdActionKey())
                || "handler_assignCancel".equals(tempModel.getFdActionKey())
                || "handler_assignRefuse".equals(tempModel.getFdActionKey())
            ){
                continue;
            }
            LbpmProcess tempProcess = tempModel.getFdProcess_2();
            // The null check on the process comes first because the process id is read from it.
            // The id arguments are the receivers of equals, so they must not be null.
            if(tempProcess!=null
                && processId.equals(tempModel.getFdProcess_2().getFdId())
                && fdFactNodeId.equals(tempModel.getFdFactNodeId())
                && fdWorkitemId.equals(tempModel.getFdWorkitemId())
                && fdNodeId.equals(tempModel.getFdNodeId())
            ){
                return tempModel;
            }
        }
        return null;
    }

    /**
     * Linear lookup of a note by its own id; null entries are skipped, and a null or empty list
     * gives null.
     */
    private LbpmAuditNote getAuditNote(List<LbpmAuditNote> filterNotes,String lbpmAuditNoteId){
        if(filterNotes == null || filterNotes.size() == 0){
            return null;
        }
        for(int i=0;i< filterNotes.size();i++){
            LbpmAuditNote tempModel = filterNotes.get(i);
            if(tempModel == null){
                continue;
            }
            if(lbpmAuditNoteId.equals(tempModel.getFdId())) {
                return tempModel;
            }
        }
        return null;
    }

    /**
     * Lists the watchers of a process whose follow entry either has no node restriction or names
     * fdFactNodeId among its semicolon-separated node ids. Unlike sendNotifyToWatcher, it does not
     * split by type or filter out notice handlers.
     */
    public List<SysOrgElement> getCanApplyWatcher(String processId,String fdFactNodeId) {
        //首先根据流程实例ID和节点ID把需要发送通知的关注人拿出来
        Map<String,Object> params = new HashMap<>();
        params.put("fdProcessId",processId);
        List<SysOrgElement> watchers = new ArrayList();
        // Same named query as findLbpmFollowByProcessId, but run through find rather than
        // findValue.
        List<LbpmFollow> lbpmFollows = accessManager.find("LbpmFollow.findLbpmFollowByProcessId", params);
        for(LbpmFollow lbpmFollow : lbpmFollows){
            String nodeIds = lbpmFollow.getFdNodeIds();
            // An empty node list means the follow entry covers every node of the process.
            if(StringUtil.isNotNull(nodeIds)){
                List<String> nodeList = ArrayUtil.asList(nodeIds.split(";"));
                if(nodeList.contains(fdFactNodeId)){
                    watchers.add(lbpmFollow.getFdWatcher());
                }
            }else{
                watchers.add(lbpmFollow.getFdWatcher());
            }
        }
        return  watchers;
    }



    /**
     * Sends follow notifications for the current node. Whether a follower sees approval details
     * depends on read access to the audit note named in the process parameters. If no note id is
     * found, or the note cannot be loaded, all four recipient lists stay empty and nothing is
     * sent.
     */
    @Override
    public void sendNotifyToWatcher(AbstractExecutionContext context) throws Exception {
        // Communicate workitems never trigger follower notifications.
        if("communicateWorkitem".equals(context.getTask().getFdActivityType())){
            return;
        }
        OperationType operationType = context.getExecuteParameters().getOptType();
        // For a workitem with status "00", only the "history_handler_back" operation goes on to
        // notify; any other operation returns here.
        if("00".equals(context.getWorkitem().getFdStatus())){
            if(!"history_handler_back".equals(operationType.getType())){
                return;
            }
        }
        // 发送通知给关注人
        String fdFactNodeId = context.getNodeDefinition().getId();
        // 获取流程实例ID
        String processId = context.getProcessInstance().getFdId();
        String noticeHandlerIds = null;
        // Handlers already noticed for this workitem are read from the workitem's instance
        // parameters, so they can be removed from the follower lists.
        if(context.getWorkitem() != null) {
            noticeHandlerIds = context.getProcessParameters().getInstanceParamValue(context.getWorkitem(), "lbpm_noticeHandlerIds");
        }

        //首先根据流程实例ID和节点ID把需要发送通知的关注人拿出来
        List<SysOrgElement> watchers = new ArrayList();
        List<SysOrgElement> attentionWatchers = new ArrayList();
        Map<FollowType,List<SysOrgElement>> map = new HashMap<>();
        // Same node scoping as getCanApplyWatcher, plus a split by follow type.
        List<LbpmFollow> lbpmFollows = findLbpmFollowByProcessId(processId);
        for(LbpmFollow lbpmFollow : lbpmFollows){
            String nodeIds = lbpmFollow.getFdNodeIds();
            if(StringUtil.isNotNull(nodeIds)){
                List<String> nodeList = ArrayUtil.asList(nodeIds.split(";"));
                if(nodeList.contains(fdFactNodeId)){
                    // Integer follow types are unboxed for the == comparison, so the null check
                    // must come first. Entries with a null or non-NORMAL type land in the
                    // attention list.
                    if(lbpmFollow.getFdFollowType()!=null && lbpmFollow.getFdFollowType()== FollowType.NORMAL.getCore()){
                        watchers.add(lbpmFollow.getFdWatcher());
                    }else {
                        attentionWatchers.add(lbpmFollow.getFdWatcher());
                    }
                }
            }else{
                if(lbpmFollow.getFdFollowType()!=null && lbpmFollow.getFdFollowType()== FollowType.NORMAL.getCore()){
                    watchers.add(lbpmFollow.getFdWatcher());
                }else {
                    attentionWatchers.add(lbpmFollow.getFdWatcher());
                }
            }
        }
        // Both lists are filtered against the same notice-handler ids before they go into the map.
        watchers = removeWatchers(noticeHandlerIds,watchers);
        attentionWatchers = removeWatchers(noticeHandlerIds,attentionWatchers);
        map.put(FollowType.NORMAL, watchers);
        map.put(FollowType.ATTENTION, attentionWatchers);
        // 可以查看审批内容的关注人
        List<SysOrgElement> watcherNoHidden = new ArrayList<>();
        List<SysOrgElement> attentionWatcherNoHidden = new ArrayList<>();
        // 不能查看审批内容的关注人
        List<SysOrgElement> watcherHidden = new ArrayList<>();
        List<SysOrgElement> attentionWatcherHidden = new ArrayList<>();

        // Stays null unless an audit note is found; once found, a note without text gives an empty
        // string instead.
        String auditNoteShow = null;
        // The note id is looked up first on the task. If it is blank there, the node is checked
        // under the key "follow_Id_" plus the task id, e.g. task id "T9" gives key "follow_Id_T9".
        String lbpmAuditNoteId = context.getProcessParameters().getInstanceParamValue(context.getTask(), "follow_lbpmAuditNoteId");
        if(StringUtil.isNull(lbpmAuditNoteId)) {
            String key = new StringBuilder("follow_Id_").append(context.getTask().getFdId()).toString();
            lbpmAuditNoteId = context.getProcessParameters().getInstanceParamValue(context.getTask().getFdNode(), key);

        }
        if(StringUtil.isNotNull(lbpmAuditNoteId)) {
            // The org core service is fetched from the Spring context here instead of being
            // injected.
            ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
            LbpmAuditNote lbpmAuditNote = accessManager.get(LbpmAuditNote.class,lbpmAuditNoteId);
            if(lbpmAuditNote!=null) {
                auditNoteShow = lbpmAuditNote.getFdAuditNote()!=null?lbpmAuditNote.getFdAuditNote():"";
                // Computed once per note and reused for every follower below.
                Set<String> canViewOrgByAuditNode = getCanViewOrgByAuditNode(lbpmAuditNote);
                for(FollowType followType : map.keySet()){
                    List<SysOrgElement> list = map.get(followType);
                    for(SysOrgElement element : list){
                        // Each follower's authorized org ids are intersected with the note's
                        // reader set; any overlap makes the note visible to that follower.
                        List orgAuthOrgIds = sysOrgCoreService.getOrgsUserAuthInfo(element).getAuthOrgIds();
                        // The fixed id is always added to the follower's ids. When
                        // getCanViewOrgByAuditNode returns that id, the intersection is therefore
                        // non-empty for every follower.
                        if(!orgAuthOrgIds.contains("1183b0b84ee4f581bba001c47a78b39d")){
                            orgAuthOrgIds.add("1183b0b84ee4f581bba001c47a78b39d");
                        }
                        /* 审批内容可见人：审批内容对所有人可见，或者自己是审批内容的可见人 */
                        boolean canView = ArrayUtil.isListIntersect(new ArrayList<String>(canViewOrgByAuditNode),orgAuthOrgIds);
                        if(canView){
                            if(followType.equals(FollowType.NORMAL)){
                                watcherNoHidden.add(element);
                            }else{
                                attentionWatcherNoHidden.add(element);
                            }
                        }else{
                            if(followType.equals(FollowType.NORMAL)){
                                watcherHidden.add(element);
                            }else{
                                attentionWatcherHidden.add(element);
                            }
                        }
                    }
                }
            }
        }
        // 发送通知
        String notifyType = new LbpmBaseInfo().getSystemNotifyType();//全局的通知类型
        // Up to four sends: hidden and visible groups for each follow type. Empty groups are
        // skipped inside sendNotify.
        sendNotify(context,watcherHidden,notifyType,true,FollowType.NORMAL.getCore(),auditNoteShow);
        sendNotify(context,attentionWatcherHidden,notifyType,true,FollowType.ATTENTION.getCore(),auditNoteShow);
        sendNotify(context,watcherNoHidden,notifyType,false,FollowType.NORMAL.getCore(),auditNoteShow);
        sendNotify(context,attentionWatcherNoHidden,notifyType,false,FollowType.ATTENTION.getCore(),auditNoteShow);

    }


    /**
     * Builds and sends one notification to a recipient group. The message key is chosen from the
     * isHidden flag and the follow type; the approver name and comment text are added only when
     * isHidden is false.
     */
    private void sendNotify(AbstractExecutionContext context,List<SysOrgElement> watchers,String notifyType,boolean isHidden,int followType,String auditNoteShow) {
        // Returns early so no notification is built for an empty group.
        if(ArrayUtil.isEmpty(watchers)){
            return;
        }
        // Key mapping: isHidden with NORMAL keeps this default, and isHidden with ATTENTION uses
        // "follow.attention.watcher". Not hidden uses "follow.attention.isHidden.watcher" for
        // ATTENTION and "follow.isHidden.watcher" for NORMAL.
        String messageKey = "sys-lbpm-engine:lbpmProcess.notify.follow.watcher";
        if(isHidden) {
            if(FollowType.ATTENTION.getCore()==followType) {
                messageKey = "sys-lbpm-engine:lbpmProcess.notify.follow.attention.watcher";
            }
        }else {
            if(FollowType.ATTENTION.getCore()==followType) {
                messageKey = "sys-lbpm-engine:lbpmProcess.notify.follow.attention.isHidden.watcher";
            }else {
                messageKey = "sys-lbpm-engine:lbpmProcess.notify.follow.isHidden.watcher";
            }
        }
        NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
                watchers, messageKey, notifyType,
                2, context.getWorkitem(),
                context.getNotifyLevel());
        if(!isHidden){
            //不隐藏审核信息
            String approver = context.getWorkitem().getFdHandler() != null ? context.getWorkitem().getFdHandler().getFdName() : UserUtil.getUser().getFdName();
            notifyContext.putReplaceText("approver", approver);
            notifyContext.putReplaceText("approvalComments", auditNoteShow);
        }
        // Delivery is done by the notify service held by the context's service manager.
        context.getServiceManager().getNotifyService().send(notifyContext);

    }

    /**
     * 获取可以查看这条审批内容的OrgId的列表
     */
    private Set<String> getCanViewOrgByAuditNode(LbpmAuditNote lbpmAuditNote) {
        // A note with no process gives an empty set, which matches no follower, so everyone lands
        // in the hidden groups.
        LbpmProcess process = lbpmAuditNote.getFdProcess_2();
        if(process==null) {
            return new HashSet<>();
        }
        Set<String> rtnSet = new HashSet<>();
        String processId = process.getFdId();
        // Despite the name, this holds the audit note's own id and is passed as the "noteId"
        // parameter below.
        String nodeId = lbpmAuditNote.getFdId();
        /*流程状态为"30"、"00"，或为"21"且没有执行中的分支时，按查阅者表查询*/
        if("30".equals(process.getFdStatus())
                || "00".equals(process.getFdStatus())
                ||("21".equals(process.getFdStatus()) && process.getFdExecutions().isEmpty())) {
            // For these process statuses, readers come solely from the LbpmAuditNoteReader table,
            // and the rule-based lookups below are skipped.
            Map<String,Object> params = new HashMap(2);
            params.put("processId",processId);
            params.put("noteId", nodeId);
            List<String> orgIds = accessManager.findValue("LbpmAuditNoteReader.findOrgIdByProcessIdAndNodeId", params);
            rtnSet.addAll(orgIds);
            return rtnSet;
        }

        // If this note is listed as readable by the fixed org id, only that id is returned. The
        // caller always adds the same id to each follower's auth ids, so every follower can view
        // the note.
        List<String> allReaderNoteIds = accessManager.findValue("LbpmAuditNoteRtReader.selectNoteIdsByProcessIdAndOrgId",new Object[] {processId,"1183b0b84ee4f581bba001c47a78b39d"});
        if(allReaderNoteIds.contains(nodeId)){
            rtnSet.add("1183b0b84ee4f581bba001c47a78b39d");
            return rtnSet;
        }

        // From here on, readers depend on the note's private group. A value other than "DEFAULT"
        // uses that group's custom reader list only.
        String factNodeId = lbpmAuditNote.getFdFactNodeId();
        String fdPrivateGroup = lbpmAuditNote.getFdPrivateGroup();
        // 自定义可见规则查询
        if(!"DEFAULT".equals(fdPrivateGroup)) {
            //自定义查看规则
            List<String> readerIds = accessManager.findValue("LbpmAuditNoteRtReader.selectOrgIdsByProcessIdAndFactIdAndPrivateGroup",new Object[] {processId,factNodeId,fdPrivateGroup});
            rtnSet.addAll(readerIds);
            return rtnSet;
        }//否则为默认规则

        List<String> readerIds = new ArrayList<String>();
        // Non-private notes are visible to the handlers of every node configured to see this node,
        // and the node itself is always included. Private notes skip this step and rely only on
        // the explicit readers added after it.
        if(!lbpmAuditNote.isPrivateOpinion()) {//非私有意见
            //补可见环节的处理人
            List<String> canViewFactIds = accessManager.findValue("LbpmAuditNoteRtNode.findCanViewFactIdByProcessIdAndFactId",new Object[] {processId,factNodeId});
            Map<String,Object> params = new HashMap<String,Object>(2);
            params.put("processId",processId);//流程实例
            // Adds the note's own fact node when the configured list lacks it, so its handlers can
            // always read the note.
            if(!canViewFactIds.contains(factNodeId)) {//不包括本节点时补上
                canViewFactIds.add(factNodeId);
            }
            params.put("factIds",canViewFactIds);//查看那些环节的
            readerIds = accessManager.findValue("LbpmHistoryExpecterLog.findHandlerIdsByProcessIdAndFactIds",params);
            rtnSet.addAll(readerIds);
        }

        //添加本条审批内容的可见人
        readerIds = accessManager.findValue("LbpmAuditNoteRtReader.selectOrgIdByProcessIdAndNoteId",new Object[] {processId,nodeId});
        // Explicit readers of this note are added in both the private and non-private case; the
        // set removes duplicates.
        rtnSet.addAll(readerIds);

        return rtnSet;
    }

    /**
     * Returns the ids of all processes the given user follows, straight from the named query.
     */
    @Override
    public List<String> findProcessIdByWatcherId(String fdWatcherId) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("fdWatcherId",fdWatcherId);
        return accessManager.findValue("LbpmFollow.findProcessIdByWatcherId", params);
    }
    @Override
    public boolean isWatcherOfCurrentProcess(String processId,String userId) {
    	Map<String,Object> params = new HashMap<String,Object>();
		params.put("fdProcessId",processId);
		params.put("fdWatcherId", userId);
		// Any count above zero counts as following, so duplicate entries for the same pair still
		// give true.
		int count = accessManager.findCount("LbpmFollow.countByProcessIdAndWatcherId", params);
		if(count==0) {
			return false;
		}
    	return true;
    }
    @Override
    public void deleteFollowByProcessIdAndWatcherId(String processId,String watcherId) {
    	Map<String,Object> params = new HashMap<String,Object>();
        params.put("fdProcessId",processId);
        params.put("fdWatcherId", watcherId);
        // Removes every follow row for the process and watcher pair in one statement, without
        // loading entities first.
        accessManager.execute("LbpmFollow.deleteByProcessIdAndWatcherId", params);
    }

	/**
	 * Returns the first node-id string for the pair, or an empty string when there is no follow
	 * entry; the empty result cannot be told apart from a follow entry with no node restriction.
	 */
	@Override
	public String findNodeIds(String processId, String fdWatcherId) {
		Map<String,Object> params = new HashMap<>();
        params.put("fdWatcherId",fdWatcherId);
        params.put("fdProcessId",processId);
        List<Object> list = accessManager.findValue("LbpmFollow.findNodeIds", params);
        if(list.size() > 0){
        	return (String) list.get(0);
        }
        return "";
	}
    /**
     * Returns the first matching follow entry, or null if the user does not follow the process.
     */
    @Override
	public LbpmFollow findLbpmFollow(String processId, String watcherId) {
		Map<String,Object> params = new HashMap<>();
        params.put("fdWatcherId",watcherId);
        params.put("fdProcessId",processId);
        List<Object> list = accessManager.findValue("LbpmFollow.findLbpmFollow", params);
        if(list.size() > 0){
            return (LbpmFollow) list.get(0);
        }
        return null;
	}
    @Override
	public List<LbpmFollow> findLbpmFollowByProcessId(String processId) {
		Map<String,Object> params = new HashMap<>();
        params.put("fdProcessId",processId);
        return accessManager.findValue("LbpmFollow.findLbpmFollowByProcessId", params);
	}
	/**
	 * Node-scoped variant: it creates the follow entry with the given node ids, or, when the user
	 * already follows, overwrites the stored node ids. The follow type is never set on this path.
	 */
	@Override
	public void recordFollowInfo(String processId, String userId, String modelName, String nodeIds) throws Exception {
		//判断是否已经关注，未关注则记录关注信息，已关注则更新关注的节点
        if(!isWatcherOfCurrentProcess(processId, userId)) {
            LbpmFollow follow = new LbpmFollow();
            follow.setFdCreateTime(new Date());
            SysOrgElement handler = (SysOrgElement) sysOrgElementService.findByPrimaryKey(userId);
            follow.setFdWatcher(handler);
            follow.setFdModelName(modelName);
            follow.setFdProcessId(processId);
            follow.setFdNodeIds(nodeIds);
            if (UserOperHelper.allowLogOper("recordFollow", null)) {
                UserOperContentHelper.putAdd(follow, "fdModelName", "fdProcessId", "fdWatcher");
            }
            accessManager.save(follow);
        }else{
        	// The update path changes only the node list; other fields of the existing follow
        	// entry are left as they are.
        	LbpmFollow lbpmFollow = findLbpmFollow(processId, userId);
        	if(lbpmFollow!=null){
        		lbpmFollow.setFdNodeIds(nodeIds);
        		accessManager.update(lbpmFollow);
        		
        	}
        }

	}
	/**
	 * Returns true only when the process exists and its status is "30"; a missing process gives
	 * false.
	 */
	@Override
	public boolean isPassed(String processId) {
		 LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class, processId);
		 if(lbpmProcess!=null) {
			 String fdStatus = lbpmProcess.getFdStatus();
			 if("30".equals(fdStatus)){
				 return true;
			 }
		 }
		 return false;
	}
}
