/*
 * Workflow-package alias of the lbpmservice AuditNoteStyle interface, adding no members.
 */
package com.selnotix.kmss.sys.workflow.tablib.auditnote;

public interface AuditNoteStyle extends com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteStyle {

}
