/*
 * Carries one asset card's values between web requests and the KmAssetCard model, almost all as
 * strings, with id fields standing in for linked records. ExtendAuthForm supplies the base form
 * behaviour. extendDataFormInfo, the attachment map and the nested fdItems forms hold extended
 * data, attachments and child card forms. getToModelPropertyMap tells the form-to-model conversion
 * which id fields become references to which model classes. reset returns the form to its defaults
 * before reuse. The code rule is not kept by the form but read from a new KmAssetConfig on each
 * call.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.model.KmAssetConfig;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Meets IExtendDataForm through getExtendDataFormInfo and IAttachmentForm through
 * getAttachmentForms.
 */
public class KmAssetCardForm extends ExtendAuthForm implements IExtendDataForm,
		IAttachmentForm {
	private static final long serialVersionUID = 1L;

	/**
	 * Plain values here are Strings whatever the model type, so turning them into model types is
	 * left to the form-to-model conversion; null means never supplied or cleared by reset.
	 */
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdAssetStatus = null;

	public String getFdAssetStatus() {
		return fdAssetStatus;
	}

	public void setFdAssetStatus(String fdAssetStatus) {
		this.fdAssetStatus = fdAssetStatus;
	}

	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String docAlterId = null;

	public String getDocAlterId() {
		return docAlterId;
	}

	public void setDocAlterId(String docAlterId) {
		this.docAlterId = docAlterId;
	}

	protected String docAlterName = null;

	public String getDocAlterName() {
		return docAlterName;
	}

	public void setDocAlterName(String docAlterName) {
		this.docAlterName = docAlterName;
	}

	/**
	 * docCreatorId is mapped to a SysOrgPerson, while docAlterId, fdResponsiblePersonId and
	 * fdBuyerId resolve to SysOrgElement; docCreatorName has no entry in the property map and is
	 * only carried for display.
	 */
	protected String docCreatorId = null;

	protected String docCreatorName = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected String fdCode = null;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	protected String fdNo = null;

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	protected String fdStandard = null;

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	protected String fdMeasure = null;

	public String getFdMeasure() {
		return fdMeasure;
	}

	public void setFdMeasure(String fdMeasure) {
		this.fdMeasure = fdMeasure;
	}

	protected String fdFirstValue = null;

	public String getFdFirstValue() {
		return fdFirstValue;
	}

	public void setFdFirstValue(String fdFirstValue) {
		this.fdFirstValue = fdFirstValue;
	}

	protected String fdFirstUnit = null;

	public String getFdFirstUnit() {
		return fdFirstUnit;
	}

	public void setFdFirstUnit(String fdFirstUnit) {
		this.fdFirstUnit = fdFirstUnit;
	}

	protected String fdCanUseYears = null;

	public String getFdCanUseYears() {
		return fdCanUseYears;
	}

	public void setFdCanUseYears(String fdCanUseYears) {
		this.fdCanUseYears = fdCanUseYears;
	}

	protected String fdBuyDate = null;

	public String getFdBuyDate() {
		return fdBuyDate;
	}

	public void setFdBuyDate(String fdBuyDate) {
		this.fdBuyDate = fdBuyDate;
	}

	protected String fdInDeptNo = null;

	public String getFdInDeptNo() {
		return fdInDeptNo;
	}

	public void setFdInDeptNo(String fdInDeptNo) {
		this.fdInDeptNo = fdInDeptNo;
	}

	protected String fdInDeptDate = null;

	public String getFdInDeptDate() {
		return fdInDeptDate;
	}

	public void setFdInDeptDate(String fdInDeptDate) {
		this.fdInDeptDate = fdInDeptDate;
	}

	protected String fdWarranty = null;

	public String getFdWarranty() {
		return fdWarranty;
	}

	public void setFdWarranty(String fdWarranty) {
		this.fdWarranty = fdWarranty;
	}

	protected String fdFirstUsedDate = null;

	public String getFdFirstUsedDate() {
		return fdFirstUsedDate;
	}

	public void setFdFirstUsedDate(String fdFirstUsedDate) {
		this.fdFirstUsedDate = fdFirstUsedDate;
	}

	protected String fdExplanation = null;

	public String getFdExplanation() {
		return fdExplanation;
	}

	public void setFdExplanation(String fdExplanation) {
		this.fdExplanation = fdExplanation;
	}

	protected String fdIsLocked = null;

	public String getFdIsLocked() {
		return fdIsLocked;
	}

	public void setFdIsLocked(String fdIsLocked) {
		this.fdIsLocked = fdIsLocked;
	}

	protected String fdContent = null;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	protected String authReaderFlag = null;

	public String getAuthReaderFlag() {
		return authReaderFlag;
	}

	public void setAuthReaderFlag(String authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}

	protected String authTmpAttNocopy = null;

	public String getAuthTmpAttNocopy() {
		return authTmpAttNocopy;
	}

	public void setAuthTmpAttNocopy(String authTmpAttNocopy) {
		this.authTmpAttNocopy = authTmpAttNocopy;
	}

	protected String authTmpAttNodownload = null;

	public String getAuthTmpAttNodownload() {
		return authTmpAttNodownload;
	}

	public void setAuthTmpAttNodownload(String authTmpAttNodownload) {
		this.authTmpAttNodownload = authTmpAttNodownload;
	}

	protected String authTmpAttNoprint = null;

	public String getAuthTmpAttNoprint() {
		return authTmpAttNoprint;
	}

	public void setAuthTmpAttNoprint(String authTmpAttNoprint) {
		this.authTmpAttNoprint = authTmpAttNoprint;
	}

	/**
	 * Resolved to the model's docDept as a SysOrgElement; docDeptName and docDeptCode get no
	 * mapping of their own.
	 */
	protected String docDeptId = null;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	protected String docDeptName = null;

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}

	protected String docDeptCode = null;

	public String getDocDeptCode() {
		return docDeptCode;
	}

	public void setDocDeptCode(String docDeptCode) {
		this.docDeptCode = docDeptCode;
	}

	/**
	 * Points at another KmAssetCard through the fdParent convertor, so one card can reference
	 * another as its parent; fdParentName is not mapped.
	 */
	protected String fdParentId = null;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	protected String fdParentName = null;

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	protected String fdResponsiblePersonId = null;

	public String getFdResponsiblePersonId() {
		return fdResponsiblePersonId;
	}

	public void setFdResponsiblePersonId(String fdResponsiblePersonId) {
		this.fdResponsiblePersonId = fdResponsiblePersonId;
	}

	protected String fdResponsiblePersonName = null;

	public String getFdResponsiblePersonName() {
		return fdResponsiblePersonName;
	}

	public void setFdResponsiblePersonName(String fdResponsiblePersonName) {
		this.fdResponsiblePersonName = fdResponsiblePersonName;
	}

	protected String fdBuyerId = null;

	public String getFdBuyerId() {
		return fdBuyerId;
	}

	public void setFdBuyerId(String fdBuyerId) {
		this.fdBuyerId = fdBuyerId;
	}

	protected String fdBuyerName = null;

	public String getFdBuyerName() {
		return fdBuyerName;
	}

	public void setFdBuyerName(String fdBuyerName) {
		this.fdBuyerName = fdBuyerName;
	}

	protected String fdAssetCategoryId = null;

	public String getFdAssetCategoryId() {
		return fdAssetCategoryId;
	}

	public void setFdAssetCategoryId(String fdAssetCategoryId) {
		this.fdAssetCategoryId = fdAssetCategoryId;
	}

	protected String fdAssetCategoryName = null;

	public String getFdAssetCategoryName() {
		return fdAssetCategoryName;
	}

	public void setFdAssetCategoryName(String fdAssetCategoryName) {
		this.fdAssetCategoryName = fdAssetCategoryName;
	}

	// 存放点ID
	protected String fdAssetAddressId = null;

	public String getFdAssetAddressId() {
		return fdAssetAddressId;
	}

	public void setFdAssetAddressId(String fdAssetAddressId) {
		this.fdAssetAddressId = fdAssetAddressId;
	}

	protected String fdAssetAddressName = null;

	public String getFdAssetAddressName() {
		return fdAssetAddressName;
	}

	public void setFdAssetAddressName(String fdAssetAddressName) {
		this.fdAssetAddressName = fdAssetAddressName;
	}

	/**
	 * Resolved to a KmProviderMain through the fdProvider convertor, and reset clears both the id
	 * and the name.
	 */
	protected String fdProviderId = null;

	public String getFdProviderId() {
		return fdProviderId;
	}

	public void setFdProviderId(String fdProviderId) {
		this.fdProviderId = fdProviderId;
	}

	protected String fdProviderName = null;

	public String getFdProviderName() {
		return fdProviderName;
	}

	public void setFdProviderName(String fdProviderName) {
		this.fdProviderName = fdProviderName;
	}

	// 编号规则
	private String codeRule;

	/**
	 * Reads the rule from a newly built KmAssetConfig on every call rather than from the codeRule
	 * field; any exception while building or reading it is printed and replaced by the fallback
	 * "1", so this getter does not throw.
	 */
	public String getCodeRule() {
		try {
			return new KmAssetConfig().getCodeRule();
		} catch (Exception e){
			e.printStackTrace();
		}
		return "1";
	}

	public void setCodeRule(String codeRule) {
		this.codeRule = codeRule;
	}

	// 卡片生命
	private List<KmAssetCardLife> cardLifeList = null;

	/**
	 * Holds model objects rather than forms, and reset leaves it untouched, so a list set here
	 * stays until it is set again.
	 */
	public List<KmAssetCardLife> getCardLifeList() {
		return cardLifeList;
	}

	public void setCardLifeList(List<KmAssetCardLife> cardLifeList) {
		this.cardLifeList = cardLifeList;
	}

	// 扩展字段信息
	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	@Override
	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	/**
	 * Defaults to the text "false", and reset restores that text rather than null, so it can be
	 * compared as a string without a null check.
	 */
	private String fdUseForm = "false";

	public String getFdUseForm() {
		return fdUseForm;
	}

	public void setFdUseForm(String fdUseForm) {
		this.fdUseForm = fdUseForm;
	}

	private String fdParentCode;

	public String getFdParentCode() {
		return fdParentCode;
	}

	public void setFdParentCode(String fdParentCode) {
		this.fdParentCode = fdParentCode;
	}

	private String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 附件文档
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Returns the same map for the whole life of the form; reset does not replace it, unlike
	 * extendDataFormInfo.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * Starts empty and reset puts in a fresh empty list, so it is null only if a caller sets null;
	 * these nested forms are separate from fdItemIds, which the property map turns into the
	 * model's fdItems.
	 */
	private List<KmAssetCardForm> fdItems = new ArrayList<KmAssetCardForm>();

	public List<KmAssetCardForm> getFdItems() {
		return fdItems;
	}

	public void setFdItems(List<KmAssetCardForm> fdItems) {
		this.fdItems = fdItems;
	}

	private String fdIds = null;

	public String getFdIds() {
		return fdIds;
	}

	public void setFdIds(String fdIds) {
		this.fdIds = fdIds;
	}

	private FormFile file = null;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	/**
	 * Defaults to 0 and reset sets it back to 0, not null.
	 */
	private Integer fdNum = 0;

	private String fdApplyInListId;

	/**
	 * Unlike fdApplyInListId, this id has no entry in the property map and reset does not clear
	 * it.
	 */
	private String fdApplyInId;

	private String fdTaskId;

	private String fdTaskName;

	/**
	 * One map shared by all instances and built lazily; volatile, so a thread that reads it as
	 * non-null also sees every entry put in before it was published.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Holds the ids of several cards in one string, which FormConvertor_IDsToModelList turns into
	 * a list of KmAssetCard for the model's fdItems.
	 */
	protected String fdItemIds;

	public Integer getFdNum() {
		return fdNum;
	}

	public void setFdNum(Integer fdNum) {
		this.fdNum = fdNum;
	}

	public String getFdApplyInListId() {
		return fdApplyInListId;
	}

	public void setFdApplyInListId(String fdApplyInListId) {
		this.fdApplyInListId = fdApplyInListId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdTaskName() {
		return fdTaskName;
	}

	public void setFdTaskName(String fdTaskName) {
		this.fdTaskName = fdTaskName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Sets the fields named here to null or to their declared defaults before the superclass
		// reset runs; fields it does not name, such as docDeptId, fdParentId, fdBuyerId and
		// fdAssetCategoryId, keep their values unless the superclass reset clears them.
		fdName = null;
		// docStatus is not declared in this class, so it comes from the superclass and is cleared
		// here too.
		docStatus = null;
		fdAssetStatus = null;
		docCreateTime = null;
		docAlterTime = null;
		fdLastModifiedTime = null;
		fdOrder = null;
		fdCode = null;
		fdNo = null;
		fdStandard = null;
		fdMeasure = null;
		fdFirstValue = null;
		fdFirstUnit = null;
		fdCanUseYears = null;
		fdBuyDate = null;
		fdInDeptNo = null;
		fdInDeptDate = null;
		fdWarranty = null;
		fdFirstUsedDate = null;
		fdExplanation = null;
		fdIsLocked = null;
		fdContent = null;
		docAlterId = null;
		docAlterName = null;
		fdUseForm = "false";
		fdIds = null;
		fdItems = new ArrayList<KmAssetCardForm>();
		file = null;
		fdNum = 0;
		fdApplyInListId = null;
		fdProviderId = null;
		fdProviderName = null;
		fdParentCode = null;
		fdTaskId = null;
		fdTaskName = null;
		// A new ExtendDataFormInfo is made so extended values bound in an earlier request are not
		// carried into the next one.
		extendDataFormInfo = new ExtendDataFormInfo();
		fdItemIds = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmAssetCard.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled in a local variable and assigned to the static field only once
		// complete, so no thread reads a half-filled map; two threads racing here may each build
		// one, and the last assignment wins with the same entries.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// Superclass entries go in first, so any key put below replaces a superclass convertor
			// of the same name.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each FormConvertor_IDToModel maps a form property holding an id to a model property
			// of the given class. For example, docDeptId becomes the model's docDept as a
			// SysOrgElement, and the matching Name fields get no entry.
			toModelPropertyMap.put("docDeptId", new FormConvertor_IDToModel(
					"docDept", SysOrgElement.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterId", new FormConvertor_IDToModel(
					"docAlter", SysOrgElement.class));
			toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel(
					"fdParent", KmAssetCard.class));
			toModelPropertyMap.put("fdResponsiblePersonId",
					new FormConvertor_IDToModel("fdResponsiblePerson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdBuyerId", new FormConvertor_IDToModel(
					"fdBuyer", SysOrgElement.class));
			toModelPropertyMap.put("fdAssetCategoryId",
					new FormConvertor_IDToModel("fdAssetCategory",
							KmAssetCategory.class));

			// 位置编号
			toModelPropertyMap.put("fdAssetAddressId",
					new FormConvertor_IDToModel("fdAssetAddress",
							KmAssetAddress.class));

			// 供应商编号
			toModelPropertyMap.put("fdProviderId",
					new FormConvertor_IDToModel("fdProvider",
							KmProviderMain.class));

			toModelPropertyMap.put("fdApplyInListId",
					new FormConvertor_IDToModel("fdApplyInList",
							KmAssetApplyInList.class));
			toModelPropertyMap.put("fdTaskId",
					new FormConvertor_IDToModel("fdTask",
							KmAssetApplyTask.class));

			// The one list-valued entry: the ids in fdItemIds become a list of KmAssetCard in the
			// model's fdItems.
			toModelPropertyMap.put("fdItemIds",
					new FormConvertor_IDsToModelList("fdItems",
							KmAssetCard.class));

			KmAssetCardForm.toModelPropertyMap = toModelPropertyMap;
		}
		// The local map goes out of scope at the end of the if block, so this returns the static
		// field, set by this call or by an earlier one.
		return toModelPropertyMap;
	}

	public String getFdApplyInId() {
		return fdApplyInId;
	}

	public void setFdApplyInId(String fdApplyInId) {
		this.fdApplyInId = fdApplyInId;
	}

	public String getFdItemIds() {
		return fdItemIds;
	}

	public void setFdItemIds(String fdItemIds) {
		this.fdItemIds = fdItemIds;
	}
}
