package com.selnotix.kmss.kms.common.webservice.form.category;

import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;

import java.io.Serializable;

/**
 * The object for maintain the Category
 * 
 */
public class KmsMaintainCategoryRequest extends KmsAuthRequest implements
		Serializable {

	/**
	 * Also carries the key, relateId and dataSource of KmsAuthRequest. Every field is a String
	 * stored as given, with no trimming or checks. Changing serialVersionUID breaks deserializing
	 * instances written with the current value.
	 */
	private static final long serialVersionUID = 442727730094567413L;

	/**
	 * category name
	 */
	private String fdName;

	/**
	 * 目标模块id
	 */
	private String fdMoveToModelId;

	/**
	 * 排序
	 */
	private String fdOrder;

	/**
	 * superior Category Id
	 */
	private String fdParentId;

	/**
	 * doc creator
	 */
	private String fdDocCreator;

	/**
	 * 阅读者权限
	 */
	private String authReaderIds;

	/**
	 * 编辑者权限
	 */
	private String authEditorIds;

	/**
	 * 阅读者(复制)权限设置
	 */
	private String authTmpAttCopyIds = null;

	/**
	 * 阅读者(下载)权限设置
	 */
	private String authTmpAttDownloadIds = null;

	/**
	 * 阅读者(打印) 权限设置
	 */
	private String authTmpAttPrintIds = null;

	/**
	 * 阅读者（阅读者）权限
	 */
	private String authTmpReaderIds = null;

	/**
	 * 操作者
	 */
	private String authTmpEditorIds = null;

	/**
	 * docAlterorId
	 */
	private String docAlterorId;
	
	/**
	 *  keyword template id
	 */
	private String fdTemplateId;

	/**
	 * @return the fdTemplateId
	 */
	public String getFdTemplateId() {
		return fdTemplateId;
	}

	/**
	 * @param fdTemplateId the fdTemplateId to set
	 */
	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	/**
	 * @return the fdName
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * @param fdName
	 *            the fdName to set
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Independent of fdParentId. Both can be set on one request, and nothing here rejects that.
	 */
	public String getFdMoveToModelId() {
		return fdMoveToModelId;
	}

	public void setFdMoveToModelId(String fdMoveToModelId) {
		this.fdMoveToModelId = fdMoveToModelId;
	}

	/**
	 * @return the fdOrder
	 */
	public String getFdOrder() {
		// fdOrder stays text, so whoever reads it must parse a numeric order. A non-number is the
		// PARAMETER_INVALID_FORMAT_FAULT_MSG case.
		return fdOrder;
	}

	/**
	 * @param fdOrder
	 *            the fdOrder to set
	 */
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * @return the fdParentId
	 */
	public String getFdParentId() {
		return fdParentId;
	}

	/**
	 * @param fdParentId
	 *            the fdParentId to set
	 */
	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	/**
	 * @return the fdDocCreator
	 */
	public String getFdDocCreator() {
		return fdDocCreator;
	}

	/**
	 * @param fdDocCreator
	 *            the fdDocCreator to set
	 */
	public void setFdDocCreator(String fdDocCreator) {
		this.fdDocCreator = fdDocCreator;
	}

	/**
	 * @return the authTmpAttDownloadIds
	 */
	public String getAuthTmpAttDownloadIds() {
		// The authTmp fields start as null explicitly, the same as the default. An unset one stays
		// null, which is distinct from an empty string.
		return authTmpAttDownloadIds;
	}

	/**
	 * @param authTmpAttDownloadIds
	 *            the authTmpAttDownloadIds to set
	 */
	public void setAuthTmpAttDownloadIds(String authTmpAttDownloadIds) {
		this.authTmpAttDownloadIds = authTmpAttDownloadIds;
	}

	/**
	 * @return the authTmpAttPrintIds
	 */
	public String getAuthTmpAttPrintIds() {
		return authTmpAttPrintIds;
	}

	/**
	 * @param authTmpAttPrintIds
	 *            the authTmpAttPrintIds to set
	 */
	public void setAuthTmpAttPrintIds(String authTmpAttPrintIds) {
		this.authTmpAttPrintIds = authTmpAttPrintIds;
	}

	/**
	 * @return the authTmpAttCopyIds
	 */
	public String getAuthTmpAttCopyIds() {
		return authTmpAttCopyIds;
	}

	/**
	 * @param authTmpAttCopyIds
	 *            the authTmpAttCopyIds to set
	 */
	public void setAuthTmpAttCopyIds(String authTmpAttCopyIds) {
		this.authTmpAttCopyIds = authTmpAttCopyIds;
	}

	/**
	 * @return the authTmpReaderIds
	 */
	public String getAuthTmpReaderIds() {
		return authTmpReaderIds;
	}

	/**
	 * @param authTmpReaderIds
	 *            the authTmpReaderIds to set
	 */
	public void setAuthTmpReaderIds(String authTmpReaderIds) {
		this.authTmpReaderIds = authTmpReaderIds;
	}

	/**
	 * @return the authTmpEditorIds
	 */
	public String getAuthTmpEditorIds() {
		return authTmpEditorIds;
	}

	/**
	 * @param authTmpEditorIds
	 *            the authTmpEditorIds to set
	 */
	public void setAuthTmpEditorIds(String authTmpEditorIds) {
		this.authTmpEditorIds = authTmpEditorIds;
	}

	/**
	 * @return the docAlterorId
	 */
	public String getDocAlterorId() {
		return docAlterorId;
	}

	/**
	 * @param docAlterorId
	 *            the docAlterorId to set
	 */
	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	/**
	 * @return the authReaderIds
	 */
	public String getAuthReaderIds() {
		// Reader and editor IDs travel as one string each, so several IDs must be joined into that
		// single value.
		return authReaderIds;
	}

	/**
	 * @param authReaderIds
	 *            the authReaderIds to set
	 */
	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	/**
	 * @return the authEditorIds
	 */
	public String getAuthEditorIds() {
		return authEditorIds;
	}

	/**
	 * @param authEditorIds
	 *            the authEditorIds to set
	 */
	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

}
