/*
 * Describes one field of a fee template's mobile layout. It records the owning template, the
 * field's name, type, position, owning table and template field, and whether it is required or
 * multi-valued. It also holds its sort order and several display and data settings kept as
 * strings. All members are plain accessors. The only conversion rule added to the inherited ones
 * flattens the owning template into id and name form fields.
 */
package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.fee.forms.FsscFeeMobileConfigForm;

/**
 * FsscFeeMobileConfig
 */
public class FsscFeeMobileConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The owning template. The test finds a template's rows by docMain.fdName, so this link is
	 * what groups a template's fields together.
	 */
	private FsscFeeTemplate docMain;

	private String fdLeftShow;

	private String fdRightShow;

	/**
	 * A nullable Boolean, so null is possible alongside true and false, and unboxing it without a
	 * check can throw.
	 */
	private Boolean fdIsMulti;

	private String fdOrgType;

	/**
	 * Sort key for a template's fields. As an Integer it may be null, and the test lists rows
	 * ordered by it.
	 */
	private Integer fdOrder;

	private String fdFieldName;

	private String fdFieldType;

	private String fdFieldPosition;

	private String fdBelongTable;

	private String fdTemplateField;

	private Boolean fdIsRequired;

	/**
	 * The validate, based-on, data-service, show-status and init-option settings are free strings;
	 * no format is enforced here.
	 */
	private String fdValidate;

	private String fdBaseOn;

	private String fdDataService;

	private String fdShowStatus;

	private String fdInitOption;

	public FsscFeeTemplate getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscFeeTemplate docMain) {
		this.docMain = docMain;
	}

	public String getFdLeftShow() {
		return fdLeftShow;
	}

	public void setFdLeftShow(String fdLeftShow) {
		this.fdLeftShow = fdLeftShow;
	}

	public String getFdRightShow() {
		return fdRightShow;
	}

	public void setFdRightShow(String fdRightShow) {
		this.fdRightShow = fdRightShow;
	}

	public Boolean getFdIsMulti() {
		return fdIsMulti;
	}

	public void setFdIsMulti(Boolean fdIsMulti) {
		this.fdIsMulti = fdIsMulti;
	}

	public String getFdOrgType() {
		return fdOrgType;
	}

	public void setFdOrgType(String fdOrgType) {
		this.fdOrgType = fdOrgType;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdFieldName() {
		return fdFieldName;
	}

	public void setFdFieldName(String fdFieldName) {
		this.fdFieldName = fdFieldName;
	}

	public String getFdFieldType() {
		return fdFieldType;
	}

	public void setFdFieldType(String fdFieldType) {
		this.fdFieldType = fdFieldType;
	}

	public String getFdFieldPosition() {
		return fdFieldPosition;
	}

	public void setFdFieldPosition(String fdFieldPosition) {
		this.fdFieldPosition = fdFieldPosition;
	}

	public String getFdBelongTable() {
		return fdBelongTable;
	}

	public void setFdBelongTable(String fdBelongTable) {
		this.fdBelongTable = fdBelongTable;
	}

	public String getFdTemplateField() {
		return fdTemplateField;
	}

	public void setFdTemplateField(String fdTemplateField) {
		this.fdTemplateField = fdTemplateField;
	}

	public Boolean getFdIsRequired() {
		return fdIsRequired;
	}

	public void setFdIsRequired(Boolean fdIsRequired) {
		this.fdIsRequired = fdIsRequired;
	}

	public String getFdValidate() {
		return fdValidate;
	}

	public void setFdValidate(String fdValidate) {
		this.fdValidate = fdValidate;
	}

	public String getFdBaseOn() {
		return fdBaseOn;
	}

	public void setFdBaseOn(String fdBaseOn) {
		this.fdBaseOn = fdBaseOn;
	}

	public String getFdDataService() {
		return fdDataService;
	}

	public void setFdDataService(String fdDataService) {
		this.fdDataService = fdDataService;
	}

	public String getFdShowStatus() {
		return fdShowStatus;
	}

	public void setFdShowStatus(String fdShowStatus) {
		this.fdShowStatus = fdShowStatus;
	}

	public String getFdInitOption() {
		return fdInitOption;
	}

	public void setFdInitOption(String fdInitOption) {
		this.fdInitOption = fdInitOption;
	}

	@Override
	public Class<FsscFeeMobileConfigForm> getFormClass() {
		return FsscFeeMobileConfigForm.class;
	}

	/**
	 * Static and built on the first getToFormPropertyMap call, then shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied first; the two docMain paths then become docMainId and
			// docMainName on the form.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			toFormPropertyMap.put("docMain.fdName", "docMainName");
		}
		return toFormPropertyMap;
	}
}
