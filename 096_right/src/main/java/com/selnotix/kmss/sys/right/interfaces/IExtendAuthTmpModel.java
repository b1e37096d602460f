/*
 * Model contract implemented by ExtendAuthTmpModel. On top of IBaseAuthTmpModel's reader and
 * editor contract it adds authChangeAtt and two attachment permission sets, temporary and regular.
 * Each set is a copy, a download and a print list plus three Boolean deny flags. The regular set
 * repeats IExtendAuthModel's signatures without extending it.
 */
package com.selnotix.kmss.sys.right.interfaces;

import java.util.List;

/**
 * 带有表单权限字段功能扩展的权限模版模型基类，方便系统开发时自动具备临时权限复制的功能。支持正文，附件权限临时权限。
 */
public interface IExtendAuthTmpModel extends IBaseAuthTmpModel {

	// 是否可更改正文权限
	public Boolean getAuthChangeAtt();

	public void setAuthChangeAtt(Boolean authChangeAtt);

	// 临时拷贝者
	public List getAuthTmpAttCopys();

	// 临时拷贝者
	public void setAuthTmpAttCopys(List list);

	// 临时下载者信息
	public List getAuthTmpAttDownloads();

	public void setAuthTmpAttDownloads(List list);

	// 临时阅读者信息，仅限打印使用时的权限列表
	public List getAuthTmpAttPrints();

	public void setAuthTmpAttPrints(List authTmpAttPrints);

	// 附件临时权限：禁止copy
	public Boolean getAuthTmpAttNocopy();

	/**
	 * The parameters here are named authAttNocopy and similar, but ExtendAuthTmpModel's
	 * implementations write the temporary fields authTmpAttNocopy, authTmpAttNodownload and
	 * authTmpAttNoprint.
	 */
	public void setAuthTmpAttNocopy(Boolean authAttNocopy);

	// 附件临时权限：禁止下载
	public Boolean getAuthTmpAttNodownload();

	public void setAuthTmpAttNodownload(Boolean authAttNodownload);

	// 附件权限：禁止打印
	public Boolean getAuthTmpAttNoprint();

	public void setAuthTmpAttNoprint(Boolean authAttNoprint);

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
