/*
 * Form contract carrying two attachment permission sets, temporary (authTmpAtt*) and regular
 * (authAtt*), each with copy, download and print id/name string pairs and three String deny flags,
 * plus authChangeAtt. ExtendAuthTmpModel.getToFormPropertyMap fills the six id/name pairs from its
 * model lists but registers nothing for the flags. The regular set repeats IExtendAuthForm's
 * signatures without extending it.
 */
package com.selnotix.kmss.sys.right.interfaces;

/**
 * 带有附件权限字段功能扩展的权限模版表单
 * 
 */
public abstract interface IExtendAuthTmpForm extends IBaseAuthTmpForm {

	// 是否可更改正文权限
	public abstract Boolean getAuthChangeAtt();

	public abstract void setAuthChangeAtt(Boolean authChangeAtt);

	// 附件临时可拷贝者
	public abstract String getAuthTmpAttCopyIds();

	public abstract void setAuthTmpAttCopyIds(String authTmpAttCopyIds);

	// 附件临时可拷贝者的名字,此字段仅供页面展示
	public abstract String getAuthTmpAttCopyNames();

	public abstract void setAuthTmpAttCopyNames(String authTmpAttCopyNames);

	// 附件临时可下载者
	public abstract String getAuthTmpAttDownloadIds();

	public abstract void setAuthTmpAttDownloadIds(String authTmpAttDownloadIds);

	// 附件临时可下载者的名字,此字段仅供页面展示
	public abstract String getAuthTmpAttDownloadNames();

	public abstract void setAuthTmpAttDownloadNames(
			String authTmpAttDownloadNames);

	// 附件临时可打印者
	public abstract String getAuthTmpAttPrintIds();

	public abstract void setAuthTmpAttPrintIds(String authTmpAttPrintIds);

	// 附件临时可打印者的名字,此字段仅供页面展示
	public abstract String getAuthTmpAttPrintNames();

	public abstract void setAuthTmpAttPrintNames(String authTmpAttPrintNames);

	// 附件临时权限：禁止copy
	public abstract String getAuthTmpAttNocopy();

	public abstract void setAuthTmpAttNocopy(String authTmpAttNocopy);

	// 附件临时权限：禁止下载
	public abstract String getAuthTmpAttNodownload();

	public abstract void setAuthTmpAttNodownload(String authTmpAttNodownload);

	// 附件权限：禁止打印
	public abstract String getAuthTmpAttNoprint();

	public abstract void setAuthTmpAttNoprint(String authTmpAttNoprint);

	// 附件可拷贝者
	public abstract String getAuthAttCopyIds();

	public abstract void setAuthAttCopyIds(String authAttCopyIds);

	// 附件可拷贝者的名字,此字段仅供页面展示
	public abstract String getAuthAttCopyNames();

	public abstract void setAuthAttCopyNames(String authAttCopyNames);

	// 附件可下载者
	public abstract String getAuthAttDownloadIds();

	public abstract void setAuthAttDownloadIds(String authAttDownloadIds);

	// 附件可下载者的名字,此字段仅供页面展示
	public abstract String getAuthAttDownloadNames();

	public abstract void setAuthAttDownloadNames(String authAttDownloadNames);

	// 附件可打印者
	public abstract String getAuthAttPrintIds();

	public abstract void setAuthAttPrintIds(String authAttPrintIds);

	// 附件可打印者的名字,此字段仅供页面展示
	public abstract String getAuthAttPrintNames();

	public abstract void setAuthAttPrintNames(String authAttPrintNames);

	// 附件权限：禁止copy
	public abstract String getAuthAttNocopy();

	public abstract void setAuthAttNocopy(String authAttNocopy);

	// 附件权限：禁止下载
	public abstract String getAuthAttNodownload();

	public abstract void setAuthAttNodownload(String authAttNodownload);

	// 附件权限：禁止打印
	public abstract String getAuthAttNoprint();

	public abstract void setAuthAttNoprint(String authAttNoprint);

}
