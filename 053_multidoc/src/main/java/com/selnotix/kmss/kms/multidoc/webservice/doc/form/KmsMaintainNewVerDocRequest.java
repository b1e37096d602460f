/*
 * Adds to the document request the id of the document a new version starts from and that version's
 * main and auxiliary numbers, all kept as strings.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.form;

/**
 * 新建文档知识版本的请求
 */
public class KmsMaintainNewVerDocRequest extends KmsMaintainMultidocDocRequest {

	/**
	 * This class's own serialization version, separate from the parent's.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 原始文档ID
	 */
	private String originId;

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	/**
	 * 主版本号
	 */
	private String docMainVersion;

	public String getDocMainVersion() {
		return docMainVersion;
	}

	public void setDocMainVersion(String docMainVersion) {
		this.docMainVersion = docMainVersion;
	}

	/**
	 * 辅版本号
	 */
	private String docAuxiVersion;

	public String getDocAuxiVersion() {
		return docAuxiVersion;
	}

	public void setDocAuxiVersion(String docAuxiVersion) {
		this.docAuxiVersion = docAuxiVersion;
	}
}
