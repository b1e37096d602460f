/*
 * Holds an expert's profile as request strings for binding to a KmsExpertInfo model. The strings
 * cover name, contact numbers, background and details, person, department and post names, expert
 * type, order and introduction fields. The form also carries a list of KmsExpertAreaForm rows, a
 * map of attachment forms for IAttachmentForm, and extension data for IExtendDataForm. reset
 * returns almost every field to null or to a new empty container. getToModelPropertyMap tells the
 * converter how three fields map onto model properties: the person id, the type id and the area
 * row list.
 */
package com.selnotix.kmss.kms.expert.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsExpertInfoForm extends ExtendForm implements
		IAttachmentForm, IExtendDataForm {

	/**
	 * Every scalar field below is a string holding a request value; of these, only fdPersonId and
	 * kmsExpertTypeId are named in getToModelPropertyMap.
	 */
	protected String fdName;

	protected String fdOutName;

	protected String fdSex;

	protected String fdEmail;

	protected String fdMobileNo;

	private String fdQqNumber;

	private String fdMsnNumber;

	private String fdRtxNo;

	private String fdImNumber;

	private String fdSignature;
	
	protected String fdWorkPhone;

	private String fdBackground = null;
	
	private String fdDetails = null;

	private String fdPersonId = null;
	
	private String fdDeptName = null;
	
	private String fdPostNames = null;

	private String kmsExpertTypeId = null;

	private String kmsExpertTypeName = null;

	/**
	 * Built with KmsExpertAreaForm as its element class; the converter maps this list onto the
	 * model's fdKmsExpertAreaList.
	 */
	protected AutoArrayList fdKmsExpertAreaListForms = new AutoArrayList(
			KmsExpertAreaForm.class);
	
	/**
	 * Returns the live list; reset swaps in a new object, so a reference kept across a reset no
	 * longer belongs to this form.
	 */
	public AutoArrayList getFdKmsExpertAreaListForms() {
		return fdKmsExpertAreaListForms;
	}

	public void setFdKmsExpertAreaListForms(AutoArrayList fdKmsExpertAreaListForms) {
		this.fdKmsExpertAreaListForms = fdKmsExpertAreaListForms;
	}

	protected String fdCreateTime = null;
	
	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdLoginName;

	public String getFdOutName() {
		return fdOutName;
	}

	public void setFdOutName(String fdOutName) {
		this.fdOutName = fdOutName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdSex() {
		return fdSex;
	}

	public void setFdSex(String fdSex) {
		this.fdSex = fdSex;
	}

	public String getFdEmail() {
		return fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	public String getFdBackground() {
		return fdBackground;
	}

	public String getFdDetails() {
		return fdDetails;
	}

	public void setFdDetails(String fdDetails) {
		this.fdDetails = fdDetails;
	}

	public void setFdBackground(String fdBackground) {
		this.fdBackground = fdBackground;
	}
	
	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdLoginName() {
		return fdLoginName;
	}

	public void setFdLoginName(String fdLoginName) {
		this.fdLoginName = fdLoginName;
	}

	// 重置form
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears each string field, including fdOrder and the introduction fields declared further
		// down.
		fdName = null;
		fdOutName = null;
		fdLoginName = null;
		fdSex = null;
		fdEmail = null;
		fdMobileNo = null;
		fdQqNumber = null;
		fdMsnNumber = null;
		fdRtxNo = null;
		fdImNumber = null;
		fdSignature=null;
		fdWorkPhone = null;
		fdBackground = null;
		fdDetails = null;	
		this.fdPersonId = null;
		this.fdDeptName = null;
		this.fdPostNames = null;
		this.fdOrder = null;
		this.kmsExpertTypeId = null;
		this.kmsExpertTypeName = null;
		this.docIsIntroduced = null;
		this.fdIntroduceTime = null;
		// New containers replace the area list, attachment map and extension info instead of being
		// emptied, so no rows from an earlier request remain; extendDataXML and extendFilePath are
		// left unchanged.
		this.fdKmsExpertAreaListForms = new AutoArrayList(
				KmsExpertAreaForm.class);
		this.fdCreateTime = null;
		this.autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);
		this.extendDataFormInfo = new ExtendDataFormInfo();
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsExpertInfo.class;
	}

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}


	public String getFdMobileNo() {
		return fdMobileNo;
	}

	public void setFdMobileNo(String fdMobileNo) {
		this.fdMobileNo = fdMobileNo;
	}

	public String getFdMsnNumber() {
		return fdMsnNumber;
	}

	public void setFdMsnNumber(String fdMsnNumber) {
		this.fdMsnNumber = fdMsnNumber;
	}

	public String getFdQqNumber() {
		return fdQqNumber;
	}

	public void setFdQqNumber(String fdQqNumber) {
		this.fdQqNumber = fdQqNumber;
	}

	public String getFdImNumber() {
		return fdImNumber;
	}

	public void setFdImNumber(String fdImNumber) {
		this.fdImNumber = fdImNumber;
	}

	public String getFdSignature() {
		return fdSignature;
	}

	public void setFdSignature(String fdSignature) {
		this.fdSignature = fdSignature;
	}

	public String getFdRtxNo() {
		return fdRtxNo;
	}

	public void setFdRtxNo(String fdRtxNo) {
		this.fdRtxNo = fdRtxNo;
	}

	public String getFdWorkPhone() {
		return fdWorkPhone;
	}

	public void setFdWorkPhone(String fdWorkPhone) {
		this.fdWorkPhone = fdWorkPhone;
	}

	public String getFdName() {
		return fdName;
	}

	public String getFdPostNames() {
		return fdPostNames;
	}

	public void setFdPostNames(String fdPostNames) {
		this.fdPostNames = fdPostNames;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// A new map is built on each call, and unlike KmsExpertAreaForm it does not start from
		// super.getToModelPropertyMap(), so only these three entries are listed.
		FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
		// Maps the posted person id onto the fdPerson property, typed SysOrgPerson; the type id
		// below works the same way for kmsExpertType with KmsExpertType.
		toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel(
				"fdPerson", SysOrgPerson.class));
		toModelPropertyMap.put("kmsExpertTypeId", new FormConvertor_IDToModel(
				"kmsExpertType", KmsExpertType.class));
		// Converts the area row forms into the model list fdKmsExpertAreaList, passing
		// fdKmsExpertInfo as the second name to the converter.
		toModelPropertyMap.put("fdKmsExpertAreaListForms",
				new FormConvertor_FormListToModelList("fdKmsExpertAreaList",
						"fdKmsExpertInfo"));
		return toModelPropertyMap;
	}

	public String getKmsExpertTypeId() {
		return kmsExpertTypeId;
	}

	public void setKmsExpertTypeId(String kmsExpertTypeId) {
		this.kmsExpertTypeId = kmsExpertTypeId;
	}

	public String getKmsExpertTypeName() {
		return kmsExpertTypeName;
	}

	public void setKmsExpertTypeName(String kmsExpertTypeName) {
		this.kmsExpertTypeName = kmsExpertTypeName;
	}

	/**
	 * Keyed attachment forms, created with AttachmentDetailsForm as the value class.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Returns the live map, not a copy, so callers add attachment forms to this form directly.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
	
	private String fdOrder = null;

	protected String docIsIntroduced;

	protected String fdIntroduceTime;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocIsIntroduced() {
		return docIsIntroduced;
	}

	public void setDocIsIntroduced(String docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	public String getFdIntroduceTime() {
		return fdIntroduceTime;
	}

	public void setFdIntroduceTime(String fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}

	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();
	private String extendDataXML;
	private String extendFilePath;
	/**
	 * Returns the same ExtendDataFormInfo instance that reset replaces, so a reference kept across
	 * a reset is detached from the form.
	 */
	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	public void setExtendDataFormInfo(ExtendDataFormInfo extendDataFormInfo) {
		this.extendDataFormInfo = extendDataFormInfo;
	}

	public String getExtendDataXML() {
		return extendDataXML;
	}

	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}
	
	public String getExtendFilePath() {
		return extendFilePath;
	}

	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}
}
