/*
 * Supplies audit-note style HTML through a plain getter and getDingStyleHTML.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

public interface AuditNoteStyle {

	public String getStyleHTML();
	public String getDingStyleHTML();
}
