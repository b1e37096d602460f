/*
 * Holds the fields shared by help catelog records (order, subject, content, attachment id,
 * creation time, parent data and level) as public fields with plain getters and setters. Only
 * getDocContent has logic: when fdAttId is set it reads the content through
 * SysHelpConvertUtil.attToString unless method is "update", so method and fdAttId should be set
 * before the content is read.
 */
package com.selnotix.kmss.sys.help.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.help.util.SysHelpConvertUtil;
import com.selnotix.kmss.util.StringUtil;

public class CatelogCommonModel extends BaseModel {

	private static final long serialVersionUID = 6601800220505709709L;

	public Integer fdOrder;

	public String docSubject;

	public String docContent;

	public String fdAttId;

	public java.util.Date docCreateTime;

	public String fdParentId;

	public String fdParentDir;

	public String fdParentDirName;

	public String fdLevel;

	/**
	 * Mode flag read by getDocContent; only the exact string "update" makes it return the stored
	 * docContent while an attachment id is set.
	 */
	public String method;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Returns null, so this base class binds to no form; SysHelpCatelog overrides it with its own
	 * form class.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 父目录ID
	 * 
	 * @return
	 */
	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentDir() {
		return fdParentDir;
	}

	public void setFdParentDir(String fdParentDir) {
		this.fdParentDir = fdParentDir;
	}

	public String getFdParentDirName() {
		return fdParentDirName;
	}

	public void setFdParentDirName(String fdParentDirName) {
		this.fdParentDirName = fdParentDirName;
	}

	public String getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(String fdLevel) {
		this.fdLevel = fdLevel;
	}

	/**
	 * Example: fdAttId "a1" with method null yields the text a fresh SysHelpConvertUtil builds for
	 * "a1", ignoring docContent; the same id with method "update" yields docContent; with fdAttId
	 * unset, docContent is returned whatever method is.
	 */
	public String getDocContent() {
		if (StringUtil.isNotNull(this.fdAttId)) {
			if(method!=null&&method.equals("update")){
				return docContent;
			}else{
				SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
				return sysHelpConvertUtil.attToString(this.getFdAttId());
			}
		}
		return docContent;
	}

	/**
	 * The stored value is whatever writeLazyField returns for the field name, the old content and
	 * the new content.
	 */
	public void setDocContent(String docContent) {
		this.docContent = (String) writeLazyField("docContent",
				this.docContent, docContent);
	}

	public String getFdAttId() {
		return fdAttId;
	}

	public void setFdAttId(String fdAttId) {
		this.fdAttId = fdAttId;
	}

}
