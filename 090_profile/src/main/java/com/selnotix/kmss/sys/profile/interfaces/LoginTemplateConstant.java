/*
 * Codes recording how a login template was created: plugin import, upload, or copy.
 */
package com.selnotix.kmss.sys.profile.interfaces;

public interface LoginTemplateConstant {
	public static final int SOURCE_PLUGIN = 1; // 导入，由插件管理创建
	public static final int SOURCE_UPLOAD = 2; // 上传，由文件上传创建
	public static final int SOURCE_REUSE = 3; // 复用，由已有的模板复制而来
}
