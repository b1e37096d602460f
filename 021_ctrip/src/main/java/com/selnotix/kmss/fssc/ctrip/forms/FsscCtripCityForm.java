/*
 * Carries one city record's fields between a web request and the FsscCtripCity model, holding
 * every value as a string. The framework calls reset to clear each field and the attachment map
 * before the form is refilled. When the strings are written back to the model,
 * getToModelPropertyMap supplies the conversion rules. Those rules are built once per class: the
 * parent's rules are reused and two entries for this form are added.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCity;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 携程城市表单对象
 */
public class FsscCtripCityForm extends ExtendForm implements IAttachmentForm {

	/**
	 * Display order kept as text; it is cleared in reset, and its getter and setter sit near the
	 * end of the class.
	 */
	private String fdOrder;

	private String docCreateTime;//创建时间

	private String fdCityId;//城市Id

	public String getFdCityId() {
		return this.fdCityId;
	}

	public void setFdCityId(String fdCityId) {
		this.fdCityId = fdCityId;
	}

	private String fdName;//城市名称

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private String fdOwer;//归属于

	public String getFdOwer() {
		return this.fdOwer;
	}

	public void setFdOwer(String fdOwer) {
		this.fdOwer = fdOwer;
	}

	private String fdCode;//三字码

	public String getFdCode() {
		return this.fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	private String fdCountryId;//国家Id

	public String getFdCountryId() {
		return this.fdCountryId;
	}

	public void setFdCountryId(String fdCountryId) {
		this.fdCountryId = fdCountryId;
	}

	private String fdNameEn;//英文名

	public String getFdNameEn() {
		return this.fdNameEn;
	}

	public void setFdNameEn(String fdNameEn) {
		this.fdNameEn = fdNameEn;
	}

	private String fdCountryCode;//国家三字码

	public String getFdCountryCode() {
		return this.fdCountryCode;
	}

	public void setFdCountryCode(String fdCountryCode) {
		this.fdCountryCode = fdCountryCode;
	}

	private String fdCountryName;//国家名称

	public String getFdCountryName() {
		return this.fdCountryName;
	}

	public void setFdCountryName(String fdCountryName) {
		this.fdCountryName = fdCountryName;
	}

	private String fdCountryNameEn;//国家英文名称

	public String getFdCountryNameEn() {
		return this.fdCountryNameEn;
	}

	public void setFdCountryNameEn(String fdCountryNameEn) {
		this.fdCountryNameEn = fdCountryNameEn;
	}

	private String fdCnShortSpelling;//城市中文简拼

	public String getFdCnShortSpelling() {
		return this.fdCnShortSpelling;
	}

	public void setFdCnShortSpelling(String fdCnShortSpelling) {
		this.fdCnShortSpelling = fdCnShortSpelling;
	}

	private String docCreatorId;//创建人

	public String getDocCreatorId() {
		return this.docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return this.docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Id of the dialog entry this city belongs to. On conversion it is not copied as a string; it
	 * is resolved into the model's fdCityDialog reference, whose type is itself FsscCtripCity.
	 */
	private String fdCityDialogId;//所属对话框

	public String getFdCityDialogId() {
		return this.fdCityDialogId;
	}

	public void setFdCityDialogId(String fdCityDialogId) {
		this.fdCityDialogId = fdCityDialogId;
	}

	private String fdCityDialogName;

	public String getFdCityDialogName() {
		return this.fdCityDialogName;
	}

	public void setFdCityDialogName(String fdCityDialogName) {
		this.fdCityDialogName = fdCityDialogName;
	}

	/**
	 * Attachment detail forms, built with AttachmentDetailsForm as the element class and exposed
	 * through getAttachmentForms.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * Returns the live map rather than a copy, so a caller that adds entries changes this form's
	 * state.
	 */
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// A fresh map replaces the old one so attachments from an earlier request do not carry
		// over when the form instance is reused.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		this.fdOrder = null;
		this.docCreateTime = null;
		this.fdCityId = null;
		this.fdName = null;
		this.fdOwer = null;
		this.fdCode = null;
		this.fdCountryId = null;
		this.fdNameEn = null;
		this.fdCountryCode = null;
		this.fdCountryName = null;
		this.fdCountryNameEn = null;
		this.fdCnShortSpelling = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdCityDialogId = null;
		this.fdCityDialogName = null;
		// The parent reset runs last, after this class has cleared its own fields.
		super.reset(mapping, request);
	}

	/**
	 * Tells the conversion layer which model class this form maps to.
	 */
	public Class<FsscCtripCity> getModelClass() {
		return FsscCtripCity.class;
	}

	/**
	 * Shared by every instance of the form; it is filled on the first call to
	 * getToModelPropertyMap and reused on later calls.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {

		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's rules are copied in first so the two entries below extend them instead
			// of standing alone.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is marked as a property not to convert, so the string held in this
			// form is not turned into the model value.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");

			// 所属对话框
			toModelPropertyMap.put("fdCityDialogId",
					new FormConvertor_IDToModel("fdCityDialog",
							FsscCtripCity.class));
		}
		// Later calls skip the block above and return the map built on the first call.
		return toModelPropertyMap;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
