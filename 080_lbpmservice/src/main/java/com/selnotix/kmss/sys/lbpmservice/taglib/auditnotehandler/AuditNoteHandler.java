/*
 * Receives the audit note tag through setAuditNoteTag, and getHanders returns the organization
 * elements that act as handlers.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnotehandler;

import com.selnotix.kmss.sys.lbpmservice.taglib.AuditNoteTag;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface AuditNoteHandler {

	void setAuditNoteTag(AuditNoteTag auditNoteTag);
	
	List<SysOrgElement> getHanders();
}
