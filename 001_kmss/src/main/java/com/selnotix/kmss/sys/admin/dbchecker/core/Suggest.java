package com.selnotix.kmss.sys.admin.dbchecker.core;

/**
 * 检查结果的修复建议：名称（如“修复脚本”）和内容
 */
public class Suggest {

	private String fdName;

	private String fdContent;

	public Suggest(String fdName, String fdContent) {
		this.fdName = fdName;
		this.fdContent = fdContent;
	}

	public String getFdName() {
		return fdName;
	}

	public String getFdContent() {
		return fdContent;
	}

}
