/*
 * Declares the same fdRtfSummary and docContent string get/set pairs for models.
 */
package com.selnotix.kmss.sys.attachment.interfaces;

public interface ISysAttRtfModel {

	public String getFdRtfSummary();

	public void setFdRtfSummary(String fdRtfContent);

	public String getDocContent();

	public void setDocContent(String docContent);

	
}
