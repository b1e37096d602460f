/*
 * Declares string getters and setters for check templates and check groups, for forms that carry
 * both as text.
 */
package com.selnotix.kmss.sys.iassister.forms;

public interface ISysIassisterTemplateForm {

	public void setCheckTemplates(String checkTemplates);

	public String getCheckTemplates();

	public void setCheckGroups(String checkGroups);

	public String getCheckGroups();

}
