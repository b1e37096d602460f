/*
 * Form bean carrying the editable fields of a transformation setting to and from the
 * TicCoreTransSett model. It extends the shared function form with setting-specific strings and
 * clears a subset of them in reset. It also extends the parent's form-to-model property map so
 * that fdIsDefault is handled without conversion.
 */
package com.selnotix.kmss.tic.core.common.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class TicCoreTransSettForm extends TicCoreFuncBaseForm {

	/**
	 * This is a string because the model's Boolean is not converted automatically; reset sets it
	 * to "false", which stands if nothing else assigns it.
	 */
	private String fdIsDefault;// 是否为默认选项

	private String fdTransTypeIn;

	private String fdTransTypeOut;

	private String fdTransDesc;

	private String fdTransSett;

	private String fdModelName;

	private String fdModelId;
	private String fdFuncBaseId;

	private String fdFuncBaseName;

	private String fdSource;

	private String fdReturnValue;

	/**
	 * The overriding accessors below read and write these fields, not whatever the parent form
	 * keeps.
	 */
	protected String fdSuccess;

	protected String fdFail;

	private String fdDataSourceFormatId;

	private String fdTemplateName;

	private String fdDataSourceFormatName;

	/**
	 * fdTransSett, fdModelId, fdFuncBaseId, fdFuncBaseName, fdReturnValue, fdSuccess, fdFail,
	 * fdTemplateName and fdDataSourceFormatName are not cleared here. fdModelName becomes an empty
	 * string rather than null. super.reset runs last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdIsDefault = "false";
		this.setFdTransTypeIn(null);
		this.setFdTransTypeOut(null);
		this.fdTransDesc = null;
		this.fdModelName = "";
		this.fdSource = null;
		this.fdDataSourceFormatId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return TicCoreTransSett.class;
	}

	/**
	 * This map is built once per class and shared by all instances; volatile makes the assigned
	 * map visible to other threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Concurrent first calls may each see null and build a map; the later assignment simply
		// replaces the earlier one.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// fdIsDefault is excluded from the normal conversion, since the form holds a string
			// while the model holds a Boolean.
			map.addNoConvertProperty("fdIsDefault");
			// The map is published only after it is fully filled, so no thread sees it half built.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public String getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(String fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	public String getFdTransDesc() {
		return fdTransDesc;
	}

	public void setFdTransDesc(String fdTransDesc) {
		this.fdTransDesc = fdTransDesc;
	}

	public String getFdTransTypeIn() {
		return fdTransTypeIn;
	}

	public void setFdTransTypeIn(String fdTransTypeIn) {
		this.fdTransTypeIn = fdTransTypeIn;
	}

	public String getFdTransTypeOut() {
		return fdTransTypeOut;
	}

	public void setFdTransTypeOut(String fdTransTypeOut) {
		this.fdTransTypeOut = fdTransTypeOut;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdFuncBaseId() {
		return fdFuncBaseId;
	}

	public void setFdFuncBaseId(String fdFuncBaseId) {
		this.fdFuncBaseId = fdFuncBaseId;
	}

	public String getFdFuncBaseName() {
		return fdFuncBaseName;
	}

	public void setFdFuncBaseName(String fdFuncBaseName) {
		this.fdFuncBaseName = fdFuncBaseName;
	}

	public String getFdTransSett() {
		return fdTransSett;
	}

	public void setFdTransSett(String fdTransSett) {
		this.fdTransSett = fdTransSett;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdSource() {
		return fdSource;
	}

	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}

	/**
	 * This overrides the parent form's accessor to use this class's own fdReturnValue field.
	 */
	@Override
	public String getFdReturnValue() {
		return fdReturnValue;
	}

	@Override
	public void setFdReturnValue(String fdReturnValue) {
		this.fdReturnValue = fdReturnValue;
	}

	@Override
	public String getFdSuccess() {
		return fdSuccess;
	}

	@Override
	public void setFdSuccess(String fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	@Override
	public String getFdFail() {
		return fdFail;
	}

	@Override
	public void setFdFail(String fdFail) {
		this.fdFail = fdFail;
	}

	public String getFdDataSourceFormatId() {
		return fdDataSourceFormatId;
	}

	public void setFdDataSourceFormatId(String fdDataSourceFormatId) {
		this.fdDataSourceFormatId = fdDataSourceFormatId;
	}

	public String getFdDataSourceFormatName() {
		return fdDataSourceFormatName;
	}

	public void setFdDataSourceFormatName(String fdDataSourceFormatName) {
		this.fdDataSourceFormatName = fdDataSourceFormatName;
	}
}
