/*
 * Adds attachment permissions to IBaseAuthForm: a flag for changing body permissions; copier,
 * downloader and printer lists, each as an id string plus a display-name string; and nocopy,
 * nodownload and noprint flags.
 */
package com.selnotix.kmss.sys.right.interfaces;

/**
 * 带有附件权限字段功能扩展的权限模版类
 * 
 */
public abstract interface IExtendAuthForm extends IBaseAuthForm {

	// 是否可更改正文权限
	public abstract Boolean getAuthChangeAtt();

	public abstract void setAuthChangeAtt(Boolean authChangeAtt);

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
