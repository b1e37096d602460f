/*
 * Contract for a form that exposes the bound property template's id and name as plain strings.
 */
package com.selnotix.kmss.sys.property.interfaces;

public interface ISysPropertyTemplateForm {

	public String getFdSysPropTemplateId();

	public void setFdSysPropTemplateId(String fdSysPropTemplateId);

	public String getFdSysPropTemplateName();

	public void setFdSysPropTemplateName(String fdSysPropTemplateName);

}
