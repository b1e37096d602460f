/*
 * Holds the values of an anonym category as strings: name, description, parent, order, creator and
 * alteror details, two inherit flags, authorization area, and reader and editor lists. reset
 * returns every field to its initial value and then runs the parent reset. getToModelPropertyMap
 * builds one map for the class that sends the parent, area, editor and reader ID strings to
 * related model objects when the form is copied to a SysAnonymCate. The getters and setters only
 * store and return values and do no checks.
 */
package com.selnotix.kmss.sys.anonym.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAnonymCateForm extends ExtendForm implements ISysAuthAreaForm{

	/**
	 * Shared by all instances and filled lazily in getToModelPropertyMap. It is volatile, so a
	 * thread that reads a non-null value also sees the map entries added before that value was
	 * assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;
	private String fdModelName = null;

	protected String fdName = null;

	protected String fdDesc = null;

	protected String fdParentId = null;

    protected String fdParentName = null;

	protected String fdOrder = null;

	protected String docAlterorId = null;

	protected String docAlterorName = null;

	protected String docCreateTime = null;

	protected String docAlterTime = null;

	protected String docCreatorId = null;

	protected String docCreatorName = null;

	protected String fdIsinheritMaintainer = null;

	protected String fdIsinheritUser = null;

	protected String authAreaName;
    
    protected String authAreaId;

	protected String authReaderIds = null;

	protected String authReaderNames = null;

	protected String authEditorIds = null;

	protected String authEditorNames = null;

	/**
	 * Starts as the string "false" rather than null, and reset restores the same value.
	 * getAuthNotReaderFlag therefore returns "false" unless a setter has supplied something else.
	 */
	protected String authNotReaderFlag = "false";

	public Class<SysAnonymCate> getModelClass() {
		return SysAnonymCate.class;
	}

	/**
	 * Nulls every field declared here, including the private fdModelName, before the parent reset
	 * runs. authNotReaderFlag goes back to "false" to match its initializer. A field added to this
	 * class must be cleared here too, or it keeps its earlier value after reset.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {

		fdModelName = null;
		fdName = null;
		fdDesc = null;
		fdParentId = null;
		fdParentName = null;
		fdOrder = null;
		docAlterorId = null;
		docAlterorName = null;
		docCreateTime = null;
		docAlterTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdIsinheritMaintainer = null;
		fdIsinheritUser = null;
		authEditorIds = null;
		authEditorNames = null;
		authReaderIds = null;
		authReaderNames = null;
		authAreaId = null;
		authAreaName = null;
		authNotReaderFlag = "false";

		super.reset(mapping, request);

	}

	/**
	 * The map is built only while the static field is still null. A local map copies the parent's
	 * entries, the extra conversions are added, and the finished map is stored in one assignment.
	 * Concurrent first calls may each build a map, but the maps hold the same entries, so it does
	 * not matter which one is kept.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// This local variable shadows the static field, so other threads cannot see the map
			// until it is complete and assigned at the end of the block.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The editor ID string goes to the authEditors property with SysOrgElement as the
			// target type. authReaderIds is handled the same way for authReaders.
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors",
							SysOrgElement.class));
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders",
							SysOrgElement.class));
			// Only the two time fields are marked no-convert. The creator and alteror IDs and
			// names get no entry here.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Single IDs map to single objects: the area ID to authArea as a SysAuthArea, and the
			// parent ID to fdParent as another SysAnonymCate. This lets a category point to a
			// parent of the same type.
			toModelPropertyMap.put("authAreaId",new FormConvertor_IDToModel("authArea",SysAuthArea.class));
			toModelPropertyMap.put("fdParentId",new FormConvertor_IDToModel("fdParent",SysAnonymCate.class));
			SysAnonymCateForm.toModelPropertyMap = toModelPropertyMap;
		}
		// Outside the if block, this name refers to the static field again.
		return toModelPropertyMap;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}


	public String getDocAlterorName() {
		return docAlterorName;
	}

	/**
	 * The parameter is named docAlterorId, but the value is stored in docAlterorName.
	 * setDocCreatorName works the same way with its field.
	 */
	public void setDocAlterorName(String docAlterorId) {
		this.docAlterorName = docAlterorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorId) {
		this.docCreatorName = docCreatorId;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getFdIsinheritMaintainer() {
		return fdIsinheritMaintainer;
	}

	public void setFdIsinheritMaintainer(String fdIsinheritMaintainer) {
		this.fdIsinheritMaintainer = fdIsinheritMaintainer;
	}

	public String getFdIsinheritUser() {
		return fdIsinheritUser;
	}

	public void setFdIsinheritUser(String fdIsinheritUser) {
		this.fdIsinheritUser = fdIsinheritUser;
	}

	/**
	 * These four area accessors satisfy ISysAuthAreaForm. authAreaId is the value read by the
	 * authArea converter registered in getToModelPropertyMap.
	 */
	@Override
	public String getAuthAreaId() {
		return authAreaId;
	}

	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId=authAreaId;
	}

	@Override
	public String getAuthAreaName() {
		return authAreaName;
	}

	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName=authAreaName;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	public String getAuthNotReaderFlag() {
		return authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(String authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}
}
