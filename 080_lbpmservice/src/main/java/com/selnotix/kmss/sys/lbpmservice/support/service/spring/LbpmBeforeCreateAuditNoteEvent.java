/*
 * Spring application event whose source is an audit note about to be created, with the note's
 * AuditNoteContext attached for listeners.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;

import org.springframework.context.ApplicationEvent;

/**
 * 新建流程意见事件
 *
 */
public class LbpmBeforeCreateAuditNoteEvent extends ApplicationEvent {

    private final AuditNoteContext auditNoteContext;

    public LbpmBeforeCreateAuditNoteEvent(LbpmAuditNote auditNote,AuditNoteContext auditNoteContext) {
        // The note must not be null, because Spring's event base rejects a null source with
        // IllegalArgumentException.
        super(auditNote);
        this.auditNoteContext = auditNoteContext;
    }

    public LbpmAuditNote getAuditNote() {
        // The cast always succeeds, because the only constructor passes a LbpmAuditNote as the
        // source.
        return (LbpmAuditNote) getSource();
    }

    public AuditNoteContext getAuditNoteContext() {
        return this.auditNoteContext;
    }
}
