/*
 * Records, and later removes, a system audit note that marks the start of a concurrent branch.
 * When a split node ends, its node id is stored in the execution's temp parameters under the
 * execution id plus ACTION_KEY. When a child execution enters a node reached straight from that
 * split, addBranchLog writes a branch-start note and stores its id under the child's id plus
 * AUDIT_NOTE_FDID. A joining node's end deletes that note by the stored id, and an abandoned task
 * deletes it only when it is the execution's sole note. Executions without a parent are skipped by
 * all three paths.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.pvm.event.AbandonTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LbpmAuditNoteAddBranchNoteListener implements IEventListener {

    /**
     * Serves both as the suffix of the temp key holding the split node id and as the action key of
     * the branch-start note, which deleteAbandonBranchLog checks.
     */
    public static final String ACTION_KEY = "_concurrent_branch";
    
    /**
     * Suffix of the temp key for the note id; execution "e1" stores it under "e1_audit_note_fdid".
     */
    private final String AUDIT_NOTE_FDID = "_audit_note_fdid";
    
    @Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
        
        if (execution.getEvent() instanceof EndedTaskEvent) {
            
            NodeDefinition nodeDefinition = execution.getNodeDefinition();

            // Stored under the splitting execution's own id, so a child finds it through its
            // parent's id in addBranchLog.
            if (nodeDefinition instanceof SplitNode) {
                //将分支id存入tempParam中
                execution.getExecuteParameters().putTempParameters(execution.getExecution().getFdId() + ACTION_KEY, nodeDefinition.getId());
            }

            if (nodeDefinition instanceof JoinNode) {
                deleteBranchLog(execution);
            }
        } else if(execution.getEvent() instanceof EnterTaskEvent) {
        	
        	addBranchLog(execution);
        	
        } else if (execution.getEvent() instanceof AbandonTaskEvent) {

        	deleteAbandonBranchLog(execution);
        }
    }

	private void addBranchLog(EventExecutionContext execution) {
		
    	//主流程不添加审批记录
    	if(execution.getExecution().getFdParent() == null) {
    		return;
    	}
    	
    	// The parent is the execution that ran the split, so its id plus ACTION_KEY rebuilds the
    	// key written in handleEvent.
    	String nodeFactId = (String) execution.getExecuteParameters()
                .getTempParameters(
                		new StringBuilder(String.valueOf(execution.getExecution().getFdParent().getFdId())).append(ACTION_KEY).toString());
    	// No split recorded for the parent means the child did not come from a tracked split, so
    	// no note is written.
    	if(StringUtil.isNull(nodeFactId)) {
    		return;
    	}
    	
        boolean isLog = false;
        NodeDefinition nodeDefinition = execution.getNodeDefinition();
        // A note is written only when an incoming line starts at that split node, so later nodes
        // on the same branch add nothing.
        if (!ArrayUtil.isEmpty(nodeDefinition.getIncomingTransitions())) {
            for (LineTransition lineTransition : nodeDefinition.getIncomingTransitions()) {
                if (lineTransition.getSource() != null && nodeFactId.equals(lineTransition.getSource().getId())) {
                    isLog = true;
                    break;
                }
            }
        }
        
        if (isLog) {
            String actName = "{0}" + "-" + "{1}" + "%%sys-lbpm-engine:lbpmProcess.processor.identity.system"
                    + ";sys-lbpm-engine:lbpmOperations.fdOperType.system.branchstart";
            String actInfo = "lbpmOperations.fdOperType.system.branchsplit";
            AuditNoteContext cxt = new AuditNoteContext(execution, ACTION_KEY, actName, actInfo, null);
            // The note id is kept under this child's key so deleteBranchLog can find and delete it
            // when the branch reaches a join.
            LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) execution.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
            //回写审批记录ID
            execution.getExecuteParameters()
            .putTempParameters(
            		new StringBuilder(String.valueOf(execution.getExecution().getFdId())).append(AUDIT_NOTE_FDID).toString(), lbpmAuditNote.getFdId());
        }
	}

	private void deleteBranchLog(EventExecutionContext execution) {
		
    	//主流程不删除审批记录
    	if(execution.getExecution().getFdParent() == null) {
    		return;
    	}
    	
        String fdId = (String) execution.getExecuteParameters()
        		.getTempParameters(
        				new StringBuilder(String.valueOf(execution.getExecution().getFdId())).append(AUDIT_NOTE_FDID).toString());
        
        // Nothing was logged for this execution, so there is nothing to delete.
        if(StringUtil.isNull(fdId)) {
        	return;
        }
        
        // The note may already have been removed, so a missing note is skipped.
        LbpmAuditNote lbpmAuditNote = execution.getAccessManager().get(LbpmAuditNote.class, fdId, true);
        if(lbpmAuditNote != null) {        
        	execution.getAccessManager().delete(lbpmAuditNote);
        }
	}
	
	private void deleteAbandonBranchLog(EventExecutionContext execution) {

		//主流程不删除审批记录
    	if(execution.getExecution().getFdParent() == null) {
    		return;
    	}

    	Map<String, String> values = new HashMap<String, String>();
        values.put("processId", execution.getProcessInstance().getFdId());
        values.put("executionId", execution.getExecution().getFdId());
        List<LbpmAuditNote> notes = execution.getAccessManager().find("LbpmAuditNote.findByProcessIdAndExecutionId",
                values);
        // Deletes only when the branch-start note is the execution's single note, so an abandoned
        // branch that recorded real work keeps all its notes.
        if (notes.size() == 1 && ACTION_KEY.equals(notes.get(0).getFdActionKey())) {
            execution.getAccessManager().delete(notes.get(0));
        }
    }

}
