/*
 * Carries a dispatched document between a request and KmSmissiveMain as plain strings, and
 * getModelClass names that model. KmSmissiveMain's to-form map fills the template, creator,
 * author, main department, issuer, send and copy department and publish time fields, turning
 * related objects into id and name strings. KmSmissiveMain's own map entries fill none of
 * rightType, newReaderIds, newReaderNames or circulationReason. Those fields hold what a request
 * posts to the right, circulation and issuer updates, which IKmSmissiveMainService declares with
 * this form as an argument.
 */
package com.selnotix.kmss.km.smissive.forms;

import com.selnotix.kmss.km.smissive.model.KmSmissiveMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;

/**
 * Form of a KmSmissiveMain, with the reader, issuer and circulation fields its actions post.
 */
public class KmSmissiveMainForm extends ExtendAuthForm {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	/**
	 * A string form of the time, and KmSmissiveMain adds no converter entry for it, unlike
	 * docPublishTime.
	 */
	protected String docCreateTime;

	/**
	 * Filled from the model's fdTemplate.fdId, and fdTemplateName from fdTemplate.fdName.
	 */
	protected String fdTemplateId;

	protected String fdTemplateName;

	/**
	 * Filled from docCreator.fdName; the form has no creator id field.
	 */
	protected String docCreatorName;

	/**
	 * Only the author's name reaches the form, from docAuthor.fdName; there is no author id field.
	 */
	protected String docAuthorName;

	protected String fdUrgency;

	protected String fdSecret;

	protected String fdFileNo;

	/**
	 * Only the main department's name is mapped; the form holds no id for it.
	 */
	protected String fdMainDeptName;

	/**
	 * Ids of the model's fdSendDept list, filled together with fdSendDeptNames by one list
	 * converter that reads fdId and fdName from each element.
	 */
	protected String fdSendDeptIds;

	protected String fdSendDeptNames;

	/**
	 * Same id and name pairing as the send departments, taken from the model's fdCopyDept list.
	 */
	protected String fdCopyDeptIds;

	protected String fdCopyDeptNames;

	/**
	 * Issuer id and name come from fdIssuer.fdId and fdIssuer.fdName.
	 */
	protected String fdIssuerId;

	protected String fdIssuerName;

	/**
	 * The model keeps a Date here, which a converter set to the date type turns into this string.
	 */
	protected String docPublishTime;

	protected String fdNotifyType;

	protected String rightType;

	/**
	 * Paired with newReaderNames like the department id and name fields; KmSmissiveCirculation
	 * keeps its readers in the same id and name shape.
	 */
	protected String newReaderIds;

	protected String newReaderNames;

	protected String circulationReason;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocAuthorName() {
		return docAuthorName;
	}

	public void setDocAuthorName(String docAuthorName) {
		this.docAuthorName = docAuthorName;
	}

	public String getFdUrgency() {
		return fdUrgency;
	}

	public void setFdUrgency(String fdUrgency) {
		this.fdUrgency = fdUrgency;
	}

	public String getFdSecret() {
		return fdSecret;
	}

	public void setFdSecret(String fdSecret) {
		this.fdSecret = fdSecret;
	}

	public String getFdFileNo() {
		return fdFileNo;
	}

	public void setFdFileNo(String fdFileNo) {
		this.fdFileNo = fdFileNo;
	}

	public String getFdMainDeptName() {
		return fdMainDeptName;
	}

	public void setFdMainDeptName(String fdMainDeptName) {
		this.fdMainDeptName = fdMainDeptName;
	}

	public String getFdSendDeptIds() {
		return fdSendDeptIds;
	}

	public void setFdSendDeptIds(String fdSendDeptIds) {
		this.fdSendDeptIds = fdSendDeptIds;
	}

	public String getFdSendDeptNames() {
		return fdSendDeptNames;
	}

	public void setFdSendDeptNames(String fdSendDeptNames) {
		this.fdSendDeptNames = fdSendDeptNames;
	}

	public String getFdCopyDeptIds() {
		return fdCopyDeptIds;
	}

	public void setFdCopyDeptIds(String fdCopyDeptIds) {
		this.fdCopyDeptIds = fdCopyDeptIds;
	}

	public String getFdCopyDeptNames() {
		return fdCopyDeptNames;
	}

	public void setFdCopyDeptNames(String fdCopyDeptNames) {
		this.fdCopyDeptNames = fdCopyDeptNames;
	}

	public String getFdIssuerId() {
		return fdIssuerId;
	}

	public void setFdIssuerId(String fdIssuerId) {
		this.fdIssuerId = fdIssuerId;
	}

	public String getFdIssuerName() {
		return fdIssuerName;
	}

	public void setFdIssuerName(String fdIssuerName) {
		this.fdIssuerName = fdIssuerName;
	}

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getRightType() {
		return rightType;
	}

	public void setRightType(String rightType) {
		this.rightType = rightType;
	}

	public String getNewReaderIds() {
		return newReaderIds;
	}

	public void setNewReaderIds(String newReaderIds) {
		this.newReaderIds = newReaderIds;
	}

	public String getNewReaderNames() {
		return newReaderNames;
	}

	public void setNewReaderNames(String newReaderNames) {
		this.newReaderNames = newReaderNames;
	}

	public String getCirculationReason() {
		return circulationReason;
	}

	public void setCirculationReason(String circulationReason) {
		this.circulationReason = circulationReason;
	}

	@Override
	public Class getModelClass() {
		return KmSmissiveMain.class;
	}
}
