/*
 * Holds a business-authorization record as strings for the web layer, including its detail rows,
 * and maps it to the LbpmExtBusinessAuthInfo model. The rows are LbpmExtBusinessAuthDetailForm
 * objects kept in fdAuthDetails, and they are converted as a list. That conversion names
 * fdAuthInfo, the property each detail form's fdAuthInfoId also maps to. reset clears the header
 * fields and empties the row list in place, and getToModelPropertyMap builds one shared map of
 * converters for single ids, id lists and the nested list.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfoCate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LbpmExtBusinessAuthInfoForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdCategoryName = null;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	private String fdCategoryId = null;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	private String fdNumber = null;

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	private String fdAuthorizedPersonId = null;

	public String getFdAuthorizedPersonId() {
		return fdAuthorizedPersonId;
	}

	public void setFdAuthorizedPersonId(String fdAuthorizedPersonId) {
		this.fdAuthorizedPersonId = fdAuthorizedPersonId;
	}

	private String fdAuthorizedPersonName = null;

	public String getFdAuthorizedPersonName() {
		return fdAuthorizedPersonName;
	}

	public void setFdAuthorizedPersonName(String fdAuthorizedPersonName) {
		this.fdAuthorizedPersonName = fdAuthorizedPersonName;
	}

	private String fdAuthorizedPostId = null;

	public String getFdAuthorizedPostId() {
		return fdAuthorizedPostId;
	}

	public void setFdAuthorizedPostId(String fdAuthorizedPostId) {
		this.fdAuthorizedPostId = fdAuthorizedPostId;
	}

	private String fdAuthorizedPostName = null;

	public String getFdAuthorizedPostName() {
		return fdAuthorizedPostName;
	}

	public void setFdAuthorizedPostName(String fdAuthorizedPostName) {
		this.fdAuthorizedPostName = fdAuthorizedPostName;
	}

	private String fdStartTime;

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	private String fdEndTime;

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * This single string carries the editor ids that the converter turns into the authEditors list
	 * of organization elements; authEditorNames has no mapping and serves only for display.
	 */
	private String authEditorIds;

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	private String authEditorNames;

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	private String fdScope = null;

	public String getFdScope() {
		return fdScope;
	}

	public void setFdScope(String fdScope) {
		this.fdScope = fdScope;
	}

	private String fdDesc = null;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * The list is created at construction with the detail form class rather than left null, so it
	 * exists before any row is bound. The setter can replace it, and reset clears whichever list
	 * is current at that time.
	 */
	private List fdAuthDetails = new AutoArrayList(LbpmExtBusinessAuthDetailForm.class);

	public List getFdAuthDetails() {
		return fdAuthDetails;
	}

	public void setFdAuthDetails(List fdAuthDetails) {
		this.fdAuthDetails = fdAuthDetails;
	}

	private String fdCreateTime;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdCreatorId;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	private String fdCreatorName;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	private String fdAlterorId;

	public String getFdAlterorId() {
		return fdAlterorId;
	}

	public void setFdAlterorId(String fdAlterorId) {
		this.fdAlterorId = fdAlterorId;
	}

	private String fdAlterorName;

	public String getFdAlterorName() {
		return fdAlterorName;
	}

	public void setFdAlterorName(String fdAlterorName) {
		this.fdAlterorName = fdAlterorName;
	}

	private String fdAlterTime;

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * Defaults to the text "false", and reset restores the same value, so both places must agree.
	 */
	private String canChangeAuthorizerAuth = "false";

	public String getCanChangeAuthorizerAuth() {
		return canChangeAuthorizerAuth;
	}

	public void setCanChangeAuthorizerAuth(String canChangeAuthorizerAuth) {
		this.canChangeAuthorizerAuth = canChangeAuthorizerAuth;
	}

	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	@Override
	public Class getModelClass() {
		return LbpmExtBusinessAuthInfo.class;
	}

	/**
	 * Clears the header fields and empties fdAuthDetails with clear() instead of assigning a new
	 * list, so the same list object is kept before the parent reset runs. This requires
	 * fdAuthDetails to be non-null: after setFdAuthDetails(null), this call throws
	 * NullPointerException.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdCategoryId = null;
		fdCategoryName = null;
		fdCreateTime = null;
		fdCreatorId = null;
		fdNumber = null;
		fdCreatorName = null;
		fdAlterorId = null;
		fdAlterorName = null;
		fdAlterTime = null;
		fdAuthorizedPersonId = null;
		fdAuthorizedPersonName = null;
		fdAuthorizedPostId = null;
		fdAuthorizedPostName = null;
		fdStartTime = null;
		fdEndTime = null;
		authEditorIds = null;
		authEditorNames = null;
		fdScope = null;
		fdDesc = null;
		fdAuthDetails.clear();
		canChangeAuthorizerAuth = "false";
		super.reset(mapping, request);
	}

	/**
	 * Static and volatile, as in the detail form: one map for all instances, published only after
	 * it is built.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built lazily and without a lock, so first calls made at the same time may
		// each build a map with identical entries; the last assignment is the one kept.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The category id maps to the model property spelled fdCategroy, whose type is
			// LbpmExtBusinessAuthInfoCate.
			toModelPropertyMap.put("fdCategoryId",
					new FormConvertor_IDToModel("fdCategroy",
							LbpmExtBusinessAuthInfoCate.class));
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel(
					"fdCreator", SysOrgPerson.class));
			toModelPropertyMap.put("fdAlterorId", new FormConvertor_IDToModel(
					"fdAlteror", SysOrgPerson.class));
			toModelPropertyMap.put("fdAuthorizedPersonId",
					new FormConvertor_IDToModel("fdAuthorizedPerson",
							SysOrgPerson.class));
			toModelPropertyMap.put("fdAuthorizedPostId",
					new FormConvertor_IDToModel("fdAuthorizedPost",
							SysOrgPost.class));
			// Unlike the single-id entries, this converter reads the id string and fills a list
			// property, authEditors, typed as SysOrgElement.
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors",
							SysOrgElement.class));
			// The nested detail forms are converted as a list into the model's fdAuthDetails.
			// fdAuthInfo is passed as the second name: it is the property each
			// LbpmExtBusinessAuthDetailForm maps its fdAuthInfoId to.
			toModelPropertyMap
					.put("fdAuthDetails",
							new FormConvertor_FormListToModelList(
									"fdAuthDetails", "fdAuthInfo"));
			LbpmExtBusinessAuthInfoForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}
