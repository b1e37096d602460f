/*
 * Keeps a link table between audit notes and approval types in step with the engine. Before an
 * audit note is created, it reads the node's "approvalType" extended attribute, loads that
 * approval type by id and saves a record tying the type, the note and the task's process together.
 * Before a process is deleted, it removes all such records for that process through a named query.
 */
package com.selnotix.kmss.sys.workflow.base.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmBeforeCreateAuditNoteEvent;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalAuditNote;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class SysWfApprovalAuditNoteListener implements ApplicationListener {

	/**
	 * Injected through the setter and used for loading, saving and deleting.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof LbpmBeforeCreateAuditNoteEvent) {
			LbpmBeforeCreateAuditNoteEvent lbpmBeforeCreateAuditNoteEvent = (LbpmBeforeCreateAuditNoteEvent) event;
			AuditNoteContext auditNoteContext = lbpmBeforeCreateAuditNoteEvent
                    .getAuditNoteContext();
			String approvalType = null;
			// The first attribute named "approvalType" wins; any later duplicates are skipped.
			for (ExtAttribute extAttribute : auditNoteContext.getNodeDefinition().getExtAttributes()) {
				if ("approvalType".equals(extAttribute.getName())) {
					approvalType = extAttribute.getValue();
					break;
				}
			}
			// Nodes without an approval type get no link record.
			if (StringUtil.isNull(approvalType)) {
                return;
            }
			// The id comes straight from the node definition, and whatever get returns for it is
			// stored as-is.
			SysWfApprovalType sysWfApprovalType = accessManager.get(
					SysWfApprovalType.class, approvalType);

			SysWfApprovalAuditNote sysWfApprovalAuditNote = new SysWfApprovalAuditNote();
			sysWfApprovalAuditNote.setFdApprovalType(sysWfApprovalType);
			sysWfApprovalAuditNote.setFdAuditNote(lbpmBeforeCreateAuditNoteEvent
					.getAuditNote());
			sysWfApprovalAuditNote.setFdProcess(
					(LbpmProcess) auditNoteContext.getTaskInstance().getFdProcess());
			accessManager.save(sysWfApprovalAuditNote);

		} else if (event instanceof Event_BeforeProcessDelete) {
			// The delete event's source is cast to LbpmProcess, so it must be one.
			LbpmProcess lbpmProcess = (LbpmProcess) event.getSource();
			accessManager.execute(
					"SysWfApprovalAuditNote.deleteByProcessId",
					new Object[] { lbpmProcess.getFdId() });
		}
	}
}
