/*
 * Declares string get/set pairs for fdRtfSummary and docContent on a form.
 */
package com.selnotix.kmss.sys.attachment.interfaces;

public interface ISysAttRtfForm {

	public String getFdRtfSummary();

	public void setFdRtfSummary(String fdRtfContent);

	public String getDocContent();

	public void setDocContent(String docContent);

	
}
