/*
 * Restores the current user's earlier audit state when a task is entered after a back operation.
 * On an EnterTaskEvent, it takes the earlier work item id from the PRE_HISTORY_TASKID temp
 * parameter. It restores commission or addition-sign markers from that user's audit note. Unless
 * Back_keepAuditNote is true, it also clears the note's action key and copies the note text back
 * as work item data. It then clears "repeat_jump" action keys on the notes that lie between that
 * user's note and the first note of the current work item.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class BackAuditNoteWorkitemListener implements IEventListener {

    @Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {

        // Events of any other type are ignored.
        if (execution.getEvent() instanceof EnterTaskEvent) {
            // Removing the parameter makes the restore run once per back operation; later events
            // find no id.
            String workitemId = (String) execution.getExecuteParameters().removeTempParameters(BackInfoListener.PRE_HISTORY_TASKID);
            if (StringUtil.isNotNull(workitemId)) {
                // Defaults to false, so an absent flag means the earlier audit note is cleared and
                // reloaded.
                boolean keepAuditNote = false;
                Object keepAuditNoteObj = execution.getExecuteParameters().getTempParameters().get("Back_keepAuditNote");
                if (keepAuditNoteObj != null) {
                    keepAuditNote = Boolean.parseBoolean(keepAuditNoteObj.toString());
                }

                Map<String, String> values = new HashMap<String, String>();
                values.put("processId", execution.getProcessInstance().getFdId());
                values.put("handlerId", UserUtil.getUser().getFdId());
                values.put("workitemId", workitemId);
                List<LbpmAuditNote> notes = execution.getAccessManager().find(
                        "LbpmAuditNote.findByProcessIdAndWorkitemIdAndHandlerId", values);
                // 如果找到该节点的审批意见
                if (!notes.isEmpty()) {
                    // Only the first matching note is used.
                    LbpmAuditNote note = notes.get(0);
                    restorePreHistoryTaskParam(execution, note);
                    // Returning here also skips the repeat_jump cleanup below.
                    if (keepAuditNote) {
                        // 不清除跳转，审批意见
                        return;
                    } else {
                        note.setFdActionKey(null);
                        execution.getAccessManager().update(note);
                        String auditNote = note.getFdAuditNote();
                        if (StringUtil.isNotNull(auditNote)) {
                            // 恢复审批意见
                            LbpmWorkitemData data = new LbpmWorkitemData();
                            data.setFdData(auditNote);
                            data.setFdUser(UserUtil.getUser());
                            data.setFdWorkitem(execution.getWorkitem());
                            data.setFdProcessId(execution.getProcessInstance()
                                    .getFdId());
                            execution.getWorkitem().getFdWorkitemDatas().add(
                                    data);
                        }
                    }
                }

                // 清掉之前的跳转
                values = new HashMap<String, String>();
                values.put("processId", execution.getProcessInstance().getFdId());
                // Ordered by fdId, so index order is the order the scan below relies on.
                notes = execution.getAccessManager().find(
                        "LbpmAuditNote.findByProcessIdOrderByFdId", values);

                // 去掉重复跳转动作
                String currWorkitemId = null;
                if (execution.getWorkitem() != null) {
                    currWorkitemId = execution.getWorkitem().getFdId();
                }

                // If no note by the current user on the earlier work item is found, n stays 0 and
                // the scan starts at index 1. Example: for notes [A (earlier item, user), B
                // (repeat_jump), C (current item)], n is 0, B is cleared and the scan stops at C.
                int n = 0;
                for (int i=0; i<notes.size(); i++) {
                    LbpmAuditNote note = notes.get(i);
                    if (workitemId.equals(note.getFdWorkitemId())
                            && note.getFdHandler() != null
                            && UserUtil.getUser().getFdId().equals(note.getFdHandler().getFdId()) ) {
                        n = i;
                        break;
                    }
                }

                for (int i = n+1; i<notes.size(); i++) {
                    LbpmAuditNote note = notes.get(i);
                    // The scan stops at the first note of the current work item; with no current
                    // work item, it runs to the end.
                    if (currWorkitemId != null && currWorkitemId.equals(note.getFdWorkitemId())) {
                        break;
                    } else if ("repeat_jump".equals(note.getFdActionKey())) {
                        note.setFdActionKey(null);
                        execution.getAccessManager().update(note);
                    }
                }

            }
        }

    }


    /**
     * The commissioner takes priority: addition-sign markers are restored only when the note has
     * no commissioner.
     */
    public void restorePreHistoryTaskParam(EventExecutionContext context, LbpmAuditNote note) {
        LbpmWorkitem workitem = context.getWorkitem();

        if (note.getFdCommissioner() != null) {// 委托任务
            context.getProcessParameters().setInstanceParamValue(workitem,
                    "isCommissionWorkitem", "true");

            context.getServiceManager().getOrgTemporaryStore()
                    .appendTempOrgElement(note.getFdCommissioner(),
                            "commissionerId", workitem);

            String oprName=null;
            // fdExtInfo is JSON whose srcOprName value is itself a JSON string. The operation name
            // is read from its handler_commission key.
            if (StringUtil.isNotNull(note.getFdExtInfo())) {
                JSONObject extInfo = JSONObject.fromObject(note.getFdExtInfo());
                if (extInfo.has("srcOprName")) {
                    String oprInfoStr = extInfo.getString("srcOprName");
                    JSONObject oprInfo = JSONObject.fromObject(oprInfoStr);
                    if (oprInfo.has("handler_commission")) {
                        oprName = oprInfo.getString("handler_commission");
                    }
                }
            }
            // srcOprName is set only when a non-empty name was found.
            if (StringUtil.isNotNull(oprName)) {
                context.getProcessParameters().setInstanceParamValue(workitem, "srcOprName", oprName);

            }

        } else if (note.getFdAdditionSigner() != null) {// 加签任务
            context.getProcessParameters().setInstanceParamValue(workitem,
                    "isAdditionSignWorkitem", "true");

            context.getServiceManager().getOrgTemporaryStore()
                    .appendTempOrgElement(note.getFdAdditionSigner(),
                            "additionSignerId", workitem);

            String oprName=null;
            // Same nested lookup as above, using the handler_additionSign key.
            if (StringUtil.isNotNull(note.getFdExtInfo())) {
                JSONObject extInfo = JSONObject.fromObject(note.getFdExtInfo());
                if (extInfo.has("srcOprName")) {
                    String oprInfoStr = extInfo.getString("srcOprName");
                    JSONObject oprInfo = JSONObject.fromObject(oprInfoStr);
                    if (oprInfo.has("handler_additionSign")) {
                        oprName = oprInfo.getString("handler_additionSign");
                    }
                }
            }
            if (StringUtil.isNotNull(oprName)) {
                context.getProcessParameters().setInstanceParamValue(workitem, "srcOprName", oprName);
            }

        }
    }

}
