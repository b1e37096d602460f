/*
 * Holds the values of an FsscBaseMaterialInfo as strings for a web request, and tells the
 * inherited form code how they map onto that model. reset clears every field before the superclass
 * resets. getModelClass names the model type. getToModelPropertyMap builds one static mapping on
 * first use. In it, the type, creator and alteror ids get convertors, and the two timestamps are
 * marked not to convert. Unit, status and the flag fields get no entry here.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseMaterialInfo
 */
public class FsscBaseMaterialInfoForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	/**
	 * Id of the related FsscBaseMaterialType. The mapping links it to fdType.
	 */
	private String fdTypeId;

	private String fdTypeName;

	/**
	 * Kept as a raw string, with no parsing and no mapping entry in this class.
	 */
	private String fdUnit;

	// 是否库存物料
	private String fdIsInventory;

	/**
	 * A string like the flags around it. This class gives it no convertor and no check.
	 */
	private String fdStatus;

	private String fdIsAvailable;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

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

	public String getFdTypeId() {
		return fdTypeId;
	}

	public void setFdTypeId(String fdTypeId) {
		this.fdTypeId = fdTypeId;
	}

	public String getFdTypeName() {
		return fdTypeName;
	}

	public void setFdTypeName(String fdTypeName) {
		this.fdTypeName = fdTypeName;
	}

	public String getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	public String getFdIsInventory() {
		return fdIsInventory;
	}

	public void setFdIsInventory(String fdIsInventory) {
		this.fdIsInventory = fdIsInventory;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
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
		// Every declared field is set to null, so a reused instance starts empty. A field added
		// later but not listed here would keep its old value.
		fdName = null;
		fdCode = null;
		fdTypeId = null;
		fdTypeName = null;
		fdUnit = null;
		fdIsInventory = null;
		fdStatus = null;
		fdIsAvailable = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		// The superclass resets after this class's own fields.
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscBaseMaterialInfo> getModelClass() {
		return FsscBaseMaterialInfo.class;
	}

	/**
	 * One map shared by every instance. It stays null until getToModelPropertyMap first fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only on the first call. Every later call returns the same object, so the entries
		// are fixed from then on.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the inherited entries, then adds this form's own.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// fdTypeId goes to fdType as FsscBaseMaterialType, and both person ids go to
			// SysOrgPerson.
			toModelPropertyMap.put("fdTypeId", new FormConvertor_IDToModel("fdType", FsscBaseMaterialType.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
