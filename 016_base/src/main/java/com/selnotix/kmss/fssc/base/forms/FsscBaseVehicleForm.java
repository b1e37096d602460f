/*
 * Holds the fields of a FsscBaseVehicle as strings for a web form and supplies the model class and
 * the property map used to carry them over. The map adds FormConvertor_IDToModel entries for three
 * ids: company to FsscBaseCompany, and creator and alteror to SysOrgPerson. It also lists both
 * time fields through addNoConvertProperty. reset nulls all eleven fields and then defers to
 * ExtendForm.reset. The map is created on the first getToModelPropertyMap call and stored
 * statically for every instance.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseVehicle;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseVehicle
 */
public class FsscBaseVehicleForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	/**
	 * Becomes fdCompany, typed FsscBaseCompany, through the converter registered in the map.
	 */
	private String fdCompanyId;

	/**
	 * Kept only as text; the map has no entry for it.
	 */
	private String fdCompanyName;

	/**
	 * A string with no converter entry of its own.
	 */
	private String fdIsAvailable;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * Left as text through addNoConvertProperty.
	 */
	private String docCreateTime;

	/**
	 * Paired in the map with docAlteror, typed SysOrgPerson.
	 */
	private String docAlterorId;

	private String docAlterorName;

	private String docAlterTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field is set to null ahead of super.reset. Any field added later must be cleared
		// here as well, or it will keep its last value.
		fdName = null;
		fdCode = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdIsAvailable = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		super.reset(mapping, request);
	}

	/**
	 * The narrowed Class return type names FsscBaseVehicle as this form's model.
	 */
	@Override
	public Class<FsscBaseVehicle> getModelClass() {
		return FsscBaseVehicle.class;
	}

	/**
	 * Shared by all instances because it is static; it holds null until first use.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Building happens once; later calls find the map already set and return it.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The map starts from a copy of ExtendForm's entries before the vehicle-specific ones
			// are added.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Pairs the form's company id string with the model property fdCompany and the type
			// FsscBaseCompany.
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
