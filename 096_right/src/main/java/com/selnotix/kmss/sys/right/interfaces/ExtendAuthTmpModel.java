/*
 * Holds the inherited base template permissions plus two parallel sets of attachment permissions:
 * a temporary set (authTmpAtt*) and a regular set (authAtt*). Each set has a copy, a download and
 * a print person list, plus Boolean nocopy, nodownload and noprint flags. The six lists start as
 * empty ArrayLists, so their getters return non-null until a setter replaces the reference,
 * possibly with null. getToFormPropertyMap builds its conversion map on first use: it copies the
 * superclass entries, then adds six convertors that each turn one person list into a pair of id
 * and name form fields.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有表单权限字段功能扩展的权限模版模型基类，方便系统开发时自动具备临时权限复制的功能。支持正文，附件权限临时权限。
 */
public abstract class ExtendAuthTmpModel extends BaseAuthTmpModel implements
		IExtendAuthTmpModel {
	/**
	 * Temporary attachment copiers; the setter swaps the whole list reference rather than copying
	 * into it, so a caller holding the old list no longer sees the model's contents.
	 */
	protected List authTmpAttCopys = new ArrayList();

	public List getAuthTmpAttCopys() {
		return authTmpAttCopys;
	}

	public void setAuthTmpAttCopys(List authTmpAttCopys) {
		this.authTmpAttCopys = authTmpAttCopys;
	}

	protected List authTmpAttDownloads = new ArrayList();

	public List getAuthTmpAttDownloads() {
		return authTmpAttDownloads;
	}

	public void setAuthTmpAttDownloads(List authTmpAttDownloads) {
		this.authTmpAttDownloads = authTmpAttDownloads;
	}

	protected List authTmpAttPrints = new ArrayList();
	/**
	 * These three flags and their regular counterparts have no initializer and stay null until
	 * set, unlike authChangeAtt, which starts as false.
	 */
	protected Boolean authTmpAttNocopy;
	protected Boolean authTmpAttNodownload;
	protected Boolean authTmpAttNoprint;

	public List getAuthTmpAttPrints() {
		return authTmpAttPrints;
	}

	public void setAuthTmpAttPrints(List authTmpAttPrints) {
		this.authTmpAttPrints = authTmpAttPrints;
	}

	public Boolean getAuthTmpAttNocopy() {
		return authTmpAttNocopy;
	}

	public void setAuthTmpAttNocopy(Boolean authTmpAttNocopy) {
		this.authTmpAttNocopy = authTmpAttNocopy;
	}

	public Boolean getAuthTmpAttNodownload() {
		return authTmpAttNodownload;
	}

	public void setAuthTmpAttNodownload(Boolean authTmpAttNodownload) {
		this.authTmpAttNodownload = authTmpAttNodownload;
	}

	public Boolean getAuthTmpAttNoprint() {
		return authTmpAttNoprint;
	}

	public void setAuthTmpAttNoprint(Boolean authTmpAttNoprint) {
		this.authTmpAttNoprint = authTmpAttNoprint;
	}

	// 是否可更改正文权限
	protected Boolean authChangeAtt = Boolean.valueOf(false);

	public Boolean getAuthChangeAtt() {
		return authChangeAtt;
	}

	public void setAuthChangeAtt(Boolean authChangeAtt) {
		this.authChangeAtt = authChangeAtt;
	}

	/**
	 * 附件复制者<br>
	 * 
	 */
	protected List authAttCopys = new ArrayList();

	public List getAuthAttCopys() {
		return authAttCopys;
	}

	public void setAuthAttCopys(List authAttCopys) {
		this.authAttCopys = authAttCopys;
	}

	protected List authAttDownloads = new ArrayList();

	public List getAuthAttDownloads() {
		return authAttDownloads;
	}

	public void setAuthAttDownloads(List authAttDownloads) {
		this.authAttDownloads = authAttDownloads;
	}

	// 附件阅读者信息，仅限打印使用时的权限列表
	protected List authAttPrints = new ArrayList();

	// 附件权限：禁止copy
	protected Boolean authAttNocopy;

	// 附件权限：禁止下载
	protected Boolean authAttNodownload;

	// 附件权限：禁止打印
	protected Boolean authAttNoprint;

	public List getAuthAttPrints() {
		return authAttPrints;
	}

	public void setAuthAttPrints(List authAttPrints) {
		this.authAttPrints = authAttPrints;
	}

	public Boolean getAuthAttNocopy() {
		return authAttNocopy;
	}

	public void setAuthAttNocopy(Boolean authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}

	public Boolean getAuthAttNodownload() {
		return authAttNodownload;
	}

	public void setAuthAttNodownload(Boolean authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}

	public Boolean getAuthAttNoprint() {
		return authAttNoprint;
	}

	public void setAuthAttNoprint(Boolean authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}

	/**
	 * Cached per instance and built on the first call to getToFormPropertyMap.
	 */
	private ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only once, so entries the superclass map gains after the first call never appear
		// in this copy.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Superclass entries are copied first so that the six puts below win over any
			// same-named key from the superclass.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// The first string names the target form fields, ids then names, matching
			// IExtendAuthTmpForm's authTmpAttPrintIds and authTmpAttPrintNames. The second names
			// the properties read from each list element, fdId and deptLevelNames.
			toFormPropertyMap.put("authTmpAttPrints",
					new ModelConvertor_ModelListToString(
							"authTmpAttPrintIds:authTmpAttPrintNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authTmpAttCopys",
					new ModelConvertor_ModelListToString(
							"authTmpAttCopyIds:authTmpAttCopyNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authTmpAttDownloads",
					new ModelConvertor_ModelListToString(
							"authTmpAttDownloadIds:authTmpAttDownloadNames",
							"fdId:deptLevelNames"));

			// The regular attachment lists use the same element properties but target the
			// authAtt*Ids and authAtt*Names form fields. None of the six Boolean flags and not
			// authChangeAtt gets an entry in this map.
			toFormPropertyMap.put("authAttPrints",
					new ModelConvertor_ModelListToString(
							"authAttPrintIds:authAttPrintNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authAttCopys",
					new ModelConvertor_ModelListToString(
							"authAttCopyIds:authAttCopyNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authAttDownloads",
					new ModelConvertor_ModelListToString(
							"authAttDownloadIds:authAttDownloadNames",
							"fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}
}
