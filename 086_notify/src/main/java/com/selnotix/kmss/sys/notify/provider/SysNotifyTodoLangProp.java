/*
 * Plain holder of a subject, an extended content text and a language code, with a getter and a
 * setter for each field.
 */
package com.selnotix.kmss.sys.notify.provider;

public class SysNotifyTodoLangProp {
	private String fdSubject;

	private String fdExtendContent;

	private String fdLang;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdExtendContent() {
		return fdExtendContent;
	}

	public void setFdExtendContent(String fdExtendContent) {
		this.fdExtendContent = fdExtendContent;
	}

	public String getFdLang() {
		return fdLang;
	}

	public void setFdLang(String fdLang) {
		this.fdLang = fdLang;
	}
}
