/*
 * Carries a distribution registration (KmImissiveReg) as a web form. Scalar fields travel as
 * strings, detail lines as a list of KmImissiveRegDetailListForm, and attachments through an
 * AutoHashMap of AttachmentDetailsForm. reset empties all of it before the form is bound again.
 * getToModelPropertyMap adds conversion rules to the parent's: single ids become references to the
 * send main document, the receive main document and the creator. The detail form list becomes
 * fdDetailList, and the three authAtt id strings become lists of SysOrgElement. Name fields that
 * sit beside id fields get no rule of their own.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 分发登记 Form: the registration's fields as text, its detail lines as forms and its attachment
 * rights as id/name pairs.
 */
public class KmImissiveRegForm extends ExtendForm implements IAttachmentForm {

	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Plain text with no conversion rule of its own in getToModelPropertyMap, like fdName above
	 * and fdLink below.
	 */
	private String fdAttStr;

	public String getFdAttStr() {
		return fdAttStr;
	}

	public void setFdAttStr(String fdAttStr) {
		this.fdAttStr = fdAttStr;
	}

	private String fdLink;

	public String getFdLink() {
		return fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	/**
	 * Id of the linked send main document, converted to the model's fdSendMain of type
	 * KmImissiveSendMain; fdSendMainName below is only its paired name and gets no rule.
	 */
	private String fdSendMainId;

	public String getFdSendMainId() {
		return fdSendMainId;
	}

	public void setFdSendMainId(String fdSendMainId) {
		this.fdSendMainId = fdSendMainId;
	}

	private String fdSendMainName;

	public String getFdSendMainName() {
		return fdSendMainName;
	}

	public void setFdSendMainName(String fdSendMainName) {
		this.fdSendMainName = fdSendMainName;
	}

	/**
	 * Id of the linked receive main document, converted to the model's fdReceiveMain of type
	 * KmImissiveReceiveMain; fdReceiveMainName has no rule.
	 */
	private String fdReceiveMainId;

	public String getFdReceiveMainId() {
		return fdReceiveMainId;
	}

	public void setFdReceiveMainId(String fdReceiveMainId) {
		this.fdReceiveMainId = fdReceiveMainId;
	}

	private String fdReceiveMainName;

	public String getFdReceiveMainName() {
		return fdReceiveMainName;
	}

	public void setFdReceiveMainName(String fdReceiveMainName) {
		this.fdReceiveMainName = fdReceiveMainName;
	}

	/**
	 * From fdRegType down to fdContentType every field is a plain string with no rule of its own
	 * in getToModelPropertyMap, so this form neither checks nor converts their values.
	 */
	private String fdRegType;

	public String getFdRegType() {
		return fdRegType;
	}

	public void setFdRegType(String fdRegType) {
		this.fdRegType = fdRegType;
	}

	private String fdReadReviewOpinion;

	public String getFdReadReviewOpinion() {
		return fdReadReviewOpinion;
	}

	public void setFdReadReviewOpinion(String fdReadReviewOpinion) {
		this.fdReadReviewOpinion = fdReadReviewOpinion;
	}

	private String fdReadSendOpinion;

	public String getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(String fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	/**
	 * Several ids can sit in this one string, but unlike the authAtt id strings it is not
	 * converted to a list by this form.
	 */
	private String fdAuditNoteIds;

	public String getFdAuditNoteIds() {
		return fdAuditNoteIds;
	}

	public void setFdAuditNoteIds(String fdAuditNoteIds) {
		this.fdAuditNoteIds = fdAuditNoteIds;
	}

	/**
	 * Kept as text; this form neither reads nor converts it, and it is not tied to the authAtt
	 * fields below.
	 */
	private String fdAttAuthFlag;

	public String getFdAttAuthFlag() {
		return fdAttAuthFlag;
	}

	public void setFdAttAuthFlag(String fdAttAuthFlag) {
		this.fdAttAuthFlag = fdAttAuthFlag;
	}

	private String fdDeliverType;

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	private String fdNo;

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	private String fdDesc;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	private String fdContentType;

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}

	/**
	 * Converted to the model's docCreator as a SysOrgElement; docCreatorName and docCreateTime
	 * below get no rule here.
	 */
	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Ids held as one string and converted to the model list authAttCopys of SysOrgElement;
	 * authAttCopyNames is only its paired name and is not converted. The download and print id
	 * strings below follow the same pattern with their own lists.
	 */
	private String authAttCopyIds;

	public String getAuthAttCopyIds() {
		return authAttCopyIds;
	}

	public void setAuthAttCopyIds(String authAttCopyIds) {
		this.authAttCopyIds = authAttCopyIds;
	}

	private String authAttCopyNames;

	public String getAuthAttCopyNames() {
		return authAttCopyNames;
	}

	public void setAuthAttCopyNames(String authAttCopyNames) {
		this.authAttCopyNames = authAttCopyNames;
	}

	private String authAttDownloadIds;

	public String getAuthAttDownloadIds() {
		return authAttDownloadIds;
	}

	public void setAuthAttDownloadIds(String authAttDownloadIds) {
		this.authAttDownloadIds = authAttDownloadIds;
	}

	private String authAttDownloadNames;

	public String getAuthAttDownloadNames() {
		return authAttDownloadNames;
	}

	public void setAuthAttDownloadNames(String authAttDownloadNames) {
		this.authAttDownloadNames = authAttDownloadNames;
	}

	private String authAttPrintIds;

	public String getAuthAttPrintIds() {
		return authAttPrintIds;
	}

	public void setAuthAttPrintIds(String authAttPrintIds) {
		this.authAttPrintIds = authAttPrintIds;
	}

	private String authAttPrintNames;

	public String getAuthAttPrintNames() {
		return authAttPrintNames;
	}

	public void setAuthAttPrintNames(String authAttPrintNames) {
		this.authAttPrintNames = authAttPrintNames;
	}

	/**
	 * This field and the two after it are strings with no rule in getToModelPropertyMap, and this
	 * form does not link them to the matching id lists above.
	 */
	private String authAttNocopy;

	public String getAuthAttNocopy() {
		return authAttNocopy;
	}

	public void setAuthAttNocopy(String authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}

	private String authAttNodownload;

	public String getAuthAttNodownload() {
		return authAttNodownload;
	}

	public void setAuthAttNodownload(String authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}

	private String authAttNoprint;

	public String getAuthAttNoprint() {
		return authAttNoprint;
	}

	public void setAuthAttNoprint(String authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}

	/**
	 * Built with KmImissiveRegDetailListForm as its element class and converted to the model's
	 * fdDetailList. reset clears this same instance rather than replacing it, so a reference taken
	 * from the getter keeps pointing at the list the form uses, now empty.
	 */
	private AutoArrayList fdDetailListForms = new AutoArrayList(KmImissiveRegDetailListForm.class);

	public AutoArrayList getFdDetailListForms() {
		return fdDetailListForms;
	}

	/**
	 * Replaces the list object itself; whatever list is set here is the one reset later clears.
	 */
	public void setFdDetailListForms(AutoArrayList fdDetailListForms) {
		this.fdDetailListForms = fdDetailListForms;
	}

	/**
	 * Sets each string field to null and empties the detail list and the attachment map in place,
	 * then calls ExtendForm.reset last. Unlike the template form, no field here returns to a
	 * non-null default.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdAttStr = null;
		fdLink = null;
		fdSendMainId = null;
		fdSendMainName = null;
		fdReceiveMainId = null;
		fdReceiveMainName = null;
		fdRegType = null;
		fdReadReviewOpinion = null;
		fdReadSendOpinion = null;
		fdAuditNoteIds = null;
		fdAttAuthFlag = null;
		fdDeliverType = null;
		fdNo = null;
		fdDesc = null;
		fdContentType = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		authAttCopyIds = null;
		authAttCopyNames = null;
		authAttDownloadIds = null;
		authAttDownloadNames = null;
		authAttPrintIds = null;
		authAttPrintNames = null;
		authAttNocopy = null;
		authAttNodownload = null;
		authAttNoprint = null;
		fdDetailListForms.clear();
		// Clears the attachment map declared further down; it is set by a field initializer and
		// has no setter, so it is never null when reset runs.
		autoHashMap.clear();
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveReg.class;
	}

	/**
	 * Static, so every instance shares one map; it is built on the first call and returned as is
	 * afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent rules are copied first, so the puts below override any parent entry with the
			// same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdSendMainId",
					new FormConvertor_IDToModel("fdSendMain", KmImissiveSendMain.class));
			toModelPropertyMap.put("fdReceiveMainId",
					new FormConvertor_IDToModel("fdReceiveMain", KmImissiveReceiveMain.class));
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			// Converts the detail forms into the model list fdDetailList; fdReg is passed as the
			// converter's second argument.
			toModelPropertyMap.put("fdDetailListForms",
					new FormConvertor_FormListToModelList("fdDetailList", "fdReg"));
			// Each of the three authAtt id strings maps to its own model list of SysOrgElement:
			// authAttCopys, authAttDownloads and authAttPrints. The form keys and model names
			// differ, so renaming either side breaks the match.
			toModelPropertyMap.put("authAttCopyIds",
					new FormConvertor_IDsToModelList("authAttCopys", SysOrgElement.class));
			toModelPropertyMap.put("authAttDownloadIds",
					new FormConvertor_IDsToModelList("authAttDownloads", SysOrgElement.class));
			toModelPropertyMap.put("authAttPrintIds",
					new FormConvertor_IDsToModelList("authAttPrints", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * Attachment map required by IAttachmentForm, built with AttachmentDetailsForm as its element
	 * class; it has no setter, so this single instance lasts as long as the form.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
