/*
 * Carries one repair suggestion of a check result: a name, its content and an optional
 * description, all set at construction and only read afterwards.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

/**
 * 检查结果的修复建议：名称（如“修复脚本”）、内容，以及可有的说明（如修复说明页的链接）
 */
public class Suggest {

	private String fdName;

	private String fdContent;

	private String fdDescription;

	public Suggest(String fdName, String fdContent) {
		this.fdName = fdName;
		this.fdContent = fdContent;
	}

	public Suggest(String fdName, String fdContent, String fdDescription) {
		// Chains to the two-argument constructor so that name and content are set in one place;
		// objects built through that constructor keep fdDescription null.
		this(fdName, fdContent);
		this.fdDescription = fdDescription;
	}

	public String getFdName() {
		return fdName;
	}

	public String getFdContent() {
		return fdContent;
	}

	public String getFdDescription() {
		return fdDescription;
	}
}
