/*
 * Form page configuration entry that inherits the common bean fields and adds a form file name.
 */
package com.selnotix.kmss.sys.xform.base.config;

public class FormPage extends AbsConfigBean {
	private String formFileName;

	public String getFormFileName() {
		return formFileName;
	}

	public void setFormFileName(String formFileName) {
		this.formFileName = formFileName;
	}
}
