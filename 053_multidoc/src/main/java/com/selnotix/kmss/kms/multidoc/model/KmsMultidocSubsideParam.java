/*
 * Plain bean for multidoc conversion parameters: converter type, target types for the main
 * document and attachments, five spare string attributes, a creation time and a creator. The
 * creator is a String here, unlike the SysOrgPerson reference in KmsMultidocSubside. No field has
 * a default or any validation, and every accessor reads or writes its field directly.
 */
package com.selnotix.kmss.kms.multidoc.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class KmsMultidocSubsideParam extends BaseModel {

	/* 主键 */
	private String fdPkId;

	/* 使用何种版式转换 */
	private String fdConvertType;

	/* 主文档转换文档类型 */
	private String fdMainDocTo;

	/* 附件转换文档类型 */
	private String fdAttFileTo;

	/* 备用字段1 */
	private String fdAttr1;

	/* 备用字段2 */
	private String fdAttr2;

	/* 备用字段3 */
	private String fdAttr3;

	/* 备用字段4 */
	private String fdAttr4;

	/* 备用字段5 */
	private String fdAttr5;

	/* 文档创建时间 */
	private Date docCreateTime;

	/* 文档创建者 */
	private String docCreator;

	/**
	 * Returns null, so this model names no form class.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	/**
	 * 主键
	 * 
	 */
	public String getFdPkId() {
		return fdPkId;
	}

	public void setFdPkId(String fdPkId) {
		this.fdPkId = fdPkId;
	}

	/**
	 * 使用何种版式转换
	 * 
	 */
	public String getFdConvertType() {
		return fdConvertType;
	}

	/**
	 * Stored as given with no check, so any string, null or empty is accepted.
	 */
	public void setFdConvertType(String fdConvertType) {
		this.fdConvertType = fdConvertType;
	}

	/**
	 * 主文档转换文档类型
	 * 
	 */
	public String getFdMainDocTo() {
		return fdMainDocTo;
	}

	public void setFdMainDocTo(String fdMainDocTo) {
		this.fdMainDocTo = fdMainDocTo;
	}

	/**
	 * 附件转换文档类型
	 * 
	 */
	public String getFdAttFileTo() {
		return fdAttFileTo;
	}

	public void setFdAttFileTo(String fdAttFileTo) {
		this.fdAttFileTo = fdAttFileTo;
	}

	/**
	 * 备用字段1
	 * 
	 */
	public String getFdAttr1() {
		return fdAttr1;
	}

	public void setFdAttr1(String fdAttr1) {
		this.fdAttr1 = fdAttr1;
	}

	/**
	 * 备用字段2
	 * 
	 */
	public String getFdAttr2() {
		return fdAttr2;
	}

	public void setFdAttr2(String fdAttr2) {
		this.fdAttr2 = fdAttr2;
	}

	/**
	 * 备用字段3
	 * 
	 */
	public String getFdAttr3() {
		return fdAttr3;
	}

	public void setFdAttr3(String fdAttr3) {
		this.fdAttr3 = fdAttr3;
	}

	/**
	 * 备用字段4
	 * 
	 */
	public String getFdAttr4() {
		return fdAttr4;
	}

	public void setFdAttr4(String fdAttr4) {
		this.fdAttr4 = fdAttr4;
	}

	/**
	 * 备用字段5
	 * 
	 */
	public String getFdAttr5() {
		return fdAttr5;
	}

	public void setFdAttr5(String fdAttr5) {
		this.fdAttr5 = fdAttr5;
	}

	/**
	 * 文档创建时间
	 * 
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * Keeps the Date reference passed in, so later changes to the caller's Date object show
	 * through getDocCreateTime.
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 文档创建者
	 * 
	 */
	public String getDocCreator() {
		return docCreator;
	}

	/**
	 * Stores the creator as a String, not as a person object, so no lookup takes place here.
	 */
	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
	}

}
