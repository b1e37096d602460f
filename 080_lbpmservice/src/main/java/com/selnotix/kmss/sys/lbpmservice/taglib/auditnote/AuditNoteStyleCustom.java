/*
 * Holds one configurable style string and returns it from both getters, so the two variants are
 * always identical; both are null until setContent is called.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

public class AuditNoteStyleCustom implements
		com.selnotix.kmss.sys.workflow.tablib.auditnote.AuditNoteStyle {

	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getStyleHTML() {
		return content;
	}
	
	@Override
	public String getDingStyleHTML() {
		return content;
	}

}
