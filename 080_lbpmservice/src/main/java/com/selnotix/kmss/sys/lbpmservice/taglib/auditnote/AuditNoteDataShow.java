/*
 * Contract for audit-note renderers: each is bound to a ShowAuditNoteTag, exposes its note data,
 * and renders notes by printing them or by returning HTML.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.taglib.ShowAuditNoteTag;

import java.util.List;

public interface AuditNoteDataShow {

	void setShowAuditNoteTag(
			ShowAuditNoteTag showAuditNoteTag);

	List<LbpmAuditNote> getAuditNoteData();

	void show(AuditNoteStyle auditNoteStyle);

	String showHtml(AuditNoteStyle auditNoteStyle);

	/**
	 * Renders only the given list; the grouped renderer calls this once per group.
	 */
	StringBuffer show(AuditNoteStyle auditNoteStyle,
			List<LbpmAuditNote> dataAuditNotes);
}
