package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

/**
 * State kept while one audit note is rendered; empty marks a note rendered without content.
 */
public class AuditNoteConstant {

	private boolean empty;

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
