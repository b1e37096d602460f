/*
 * Holds the request values for one FsscFeeMobileConfig record as plain strings, with a getter and
 * setter per field. reset clears every field before delegating to ExtendForm, and
 * getToModelPropertyMap supplies the rules for copying the form onto the model. That map inherits
 * the parent's entries and adds one for docMainId, which names FsscFeeTemplate as the class tied
 * to the docMain property.
 */
package com.selnotix.kmss.fssc.fee.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMobileConfig;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscFeeMobileConfigForm extends ExtendForm{
	/**
	 * Static, so a single map is shared by every instance of this form; getToModelPropertyMap
	 * builds it on its first call and every later call returns that same object.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Every field, including ones such as fdOrder and fdIsRequired, is held as a String; this
	 * class does no parsing, range checking or defaulting of any value.
	 */
	private String fdLeftShow;
	private String fdLeftShowId;
	private String fdRightShow;
	private String fdRightShowId;
	private String fdIsMulti;
	private String fdOrgType;
	private String fdOrder;
	private String fdFieldName;
	private String fdFieldType;
	private String fdFieldPosition;
	private String fdBelongTable;
	private String fdBelongTableId;
	private String fdTemplateField;
	private String fdTemplateFieldId;
	private String fdIsRequired;
	private String fdValidate;
	private String fdBaseOn;
	private String fdBaseOnId;
	private String fdDataService;
	private String fdShowStatus;
	private String fdInitOption;
	private String docMainId;
	private String docMainName;
	private String docIndex;
	/**
	 * Sets each field of this class to null and only then calls super.reset, so the parent's
	 * fields are cleared as well; a new field added to this class needs its own line here or it
	 * keeps whatever value it held before.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdLeftShow = null;
		this.fdLeftShowId = null;
		this.fdRightShow = null;
		this.fdRightShowId = null;
		this.fdIsMulti = null;
		this.fdOrgType = null;
		this.fdOrder = null;
		this.fdShowStatus = null;
		this.fdInitOption = null;
		this.fdFieldName = null;
		this.fdFieldType = null;
		this.fdFieldPosition = null;
		this.fdBelongTable = null;
		this.fdBelongTableId = null;
		this.fdTemplateField = null;
		this.fdTemplateFieldId = null;
		this.fdIsRequired = null;
		this.fdValidate = null;
		this.fdBaseOn = null;
		this.fdBaseOnId = null;
		this.fdDataService = null;
		this.docMainId = null;
		this.docMainName = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}
	/**
	 * Gives the model class that this form is paired with.
	 */
	public Class<FsscFeeMobileConfig> getModelClass() {
        return FsscFeeMobileConfig.class;
    }

    /**
     * Builds the static map lazily: the parent's entries are copied first and the docMainId entry
     * is put afterwards, so any docMainId entry from the parent is overridden by this one. Because
     * the result is cached, a parent map that changes after the first call is not seen again.
     */
    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The converter gets the docMain property name and the FsscFeeTemplate class, linking
            // the string in docMainId to that property of the model.
            toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain", FsscFeeTemplate.class));
        }
        return toModelPropertyMap;
    }
	/**
	 * The accessors below only read and write their field, with no conversion or validation.
	 */
	public String getFdLeftShow() {
		return fdLeftShow;
	}
	public void setFdLeftShow(String fdLeftShow) {
		this.fdLeftShow = fdLeftShow;
	}
	public String getFdLeftShowId() {
		return fdLeftShowId;
	}
	public void setFdLeftShowId(String fdLeftShowId) {
		this.fdLeftShowId = fdLeftShowId;
	}
	public String getFdRightShow() {
		return fdRightShow;
	}
	public void setFdRightShow(String fdRightShow) {
		this.fdRightShow = fdRightShow;
	}
	public String getFdRightShowId() {
		return fdRightShowId;
	}
	public void setFdRightShowId(String fdRightShowId) {
		this.fdRightShowId = fdRightShowId;
	}
	public String getFdIsMulti() {
		return fdIsMulti;
	}
	public void setFdIsMulti(String fdIsMulti) {
		this.fdIsMulti = fdIsMulti;
	}
	public String getFdOrgType() {
		return fdOrgType;
	}
	public void setFdOrgType(String fdOrgType) {
		this.fdOrgType = fdOrgType;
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
	public String getFdBelongTableId() {
		return fdBelongTableId;
	}
	public void setFdBelongTableId(String fdBelongTableId) {
		this.fdBelongTableId = fdBelongTableId;
	}
	public String getFdTemplateField() {
		return fdTemplateField;
	}
	public void setFdTemplateField(String fdTemplateField) {
		this.fdTemplateField = fdTemplateField;
	}
	public String getFdTemplateFieldId() {
		return fdTemplateFieldId;
	}
	public void setFdTemplateFieldId(String fdTemplateFieldId) {
		this.fdTemplateFieldId = fdTemplateFieldId;
	}
	public String getFdIsRequired() {
		return fdIsRequired;
	}
	public void setFdIsRequired(String fdIsRequired) {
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
	public String getFdBaseOnId() {
		return fdBaseOnId;
	}
	public void setFdBaseOnId(String fdBaseOnId) {
		this.fdBaseOnId = fdBaseOnId;
	}
	public String getFdDataService() {
		return fdDataService;
	}
	public void setFdDataService(String fdDataService) {
		this.fdDataService = fdDataService;
	}
	/**
	 * docMainId is the only key this class adds to the property map; docMainName and docIndex get
	 * no entry added here.
	 */
	public String getDocMainId() {
		return docMainId;
	}
	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}
	public String getDocMainName() {
		return docMainName;
	}
	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}
	public String getDocIndex() {
		return docIndex;
	}
	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}
	/**
	 * fdShowStatus, fdInitOption and fdOrder are declared and cleared in reset near the other
	 * fields, although their accessors come last in the class.
	 */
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
	public String getFdOrder() {
		return fdOrder;
	}
	/**
	 * Any text, or null, is stored unchanged; nothing here checks that the value is numeric.
	 */
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
	
}
