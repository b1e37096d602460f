package com.selnotix.kmss.km.imissive.operation;

import com.selnotix.kmss.sys.lbpmservice.taglib.ShowAuditNoteTag;

/**
 * The audit-note tag's settings outside a page: the process and the note nodes (the tag's value)
 * whose notes a data-show bean reads.
 */
public class ImissiveShowAuditNote extends ShowAuditNoteTag {

	public ImissiveShowAuditNote(String processId, String value) {
		setProcessId(processId);
		setValue(value);
	}
}
