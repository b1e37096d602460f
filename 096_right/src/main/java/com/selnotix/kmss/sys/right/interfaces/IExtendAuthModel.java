/*
 * Model counterpart of IExtendAuthForm: attachment copier, downloader and printer lists, Boolean
 * nocopy, nodownload and noprint flags, and authChangeAtt, on top of IBaseAuthModel's reader and
 * editor contract.
 */
package com.selnotix.kmss.sys.right.interfaces;

import java.util.List;

/**
 * 带有表单权限字段功能扩展的权限模版模型基类，方便系统开发时自动具备权限复制的功能。支持正文，附件查看、拷贝、打印等权限。
 */
public interface IExtendAuthModel extends IBaseAuthModel {

	// 是否可更改正文权限
	public Boolean getAuthChangeAtt();

	public void setAuthChangeAtt(Boolean authChangeAtt);

	// 拷贝者
	public List getAuthAttCopys();

	// 拷贝者
	public void setAuthAttCopys(List list);

	// 下载者信息
	public List getAuthAttDownloads();

	public void setAuthAttDownloads(List list);

	// 阅读者信息，仅限打印使用时的权限列表
	public List getAuthAttPrints();

	public void setAuthAttPrints(List authAttPrints);

	// 附件权限：禁止copy
	public Boolean getAuthAttNocopy();

	public void setAuthAttNocopy(Boolean authAttNocopy);

	// 附件权限：禁止下载
	public Boolean getAuthAttNodownload();

	public void setAuthAttNodownload(Boolean authAttNodownload);

	// 附件权限：禁止打印
	public Boolean getAuthAttNoprint();

	public void setAuthAttNoprint(Boolean authAttNoprint);

}
