/*
 * Adds the multi-document's own fields to the shared document request. Each is a plain string
 * behind a getter and setter with no checks or conversion, so ids, the expiry and the content stay
 * exactly as the caller sent them.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.form;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;

/**
 * 维护文档知识的请求
 */
public class KmsMaintainMultidocDocRequest extends KmsMaintainDocRequest {

	/**
	 * Fixed version id for Java serialization. Changing it stops instances serialized earlier from
	 * being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 作者ID
	 */
	private String docAuthorId;

	public String getDocAuthorId() {
		return docAuthorId;
	}

	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}

	/**
	 * 所属部门ID
	 */
	private String docDeptId;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	/**
	 * 所属岗位ID
	 */
	private String docPostsIds;

	/**
	 * All post ids are held in one string; this class does not split it.
	 */
	public String getDocPostsIds() {
		return docPostsIds;
	}

	public void setDocPostsIds(String docPostsIds) {
		this.docPostsIds = docPostsIds;
	}

	/**
	 * 内容
	 */
	private String docContent;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 摘要
	 */
	private String fdDescription;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * 失效时间
	 */
	private String docExpire;

	public String getDocExpire() {
		return docExpire;
	}

	public void setDocExpire(String docExpire) {
		this.docExpire = docExpire;
	}
}
