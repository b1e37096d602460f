/*
 * Form for a stored relation between a source document and a related item. It carries source and
 * related ids and model names, a subject, URL and name, an integer type, an entry id, an index, a
 * creator flag and an associated person. The associated person's id and name default to the
 * current user: if a getter is read while its field is null, it takes the value from
 * UserUtil.getKMSSUser() and keeps it. On conversion, the entry id becomes a SysRelationEntry and
 * the associate id a SysOrgElement on the SysRelationStaticNew model.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationStaticNew;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRelationStaticNewForm extends ExtendForm {
	private static final long serialVersionUID = -3226758179115208870L;

	protected String fdSourceId = null;

	public String getFdSourceId() {
		return this.fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	protected String fdSourceModelName = null;

	public String getFdSourceModelName() {
		return this.fdSourceModelName;
	}

	public void setFdSourceModelName(String fdSourceModelName) {
		this.fdSourceModelName = fdSourceModelName;
	}

	protected String fdSourceDocSubject = null;

	public String getFdSourceDocSubject() {
		return this.fdSourceDocSubject;
	}

	public void setFdSourceDocSubject(String fdSourceDocSubject) {
		this.fdSourceDocSubject = fdSourceDocSubject;
	}

	protected String fdRelatedId = null;

	public String getFdRelatedId() {
		return this.fdRelatedId;
	}

	public void setFdRelatedId(String fdRelatedId) {
		this.fdRelatedId = fdRelatedId;
	}

	protected String fdRelatedModelName = null;

	public String getFdRelatedModelName() {
		return this.fdRelatedModelName;
	}

	public void setFdRelatedModelName(String fdRelatedModelName) {
		this.fdRelatedModelName = fdRelatedModelName;
	}

	protected String fdRelatedUrl = null;

	public String getFdRelatedUrl() {
		return this.fdRelatedUrl;
	}

	public void setFdRelatedUrl(String fdRelatedUrl) {
		this.fdRelatedUrl = fdRelatedUrl;
	}

	protected String fdRelatedName = null;

	public String getFdRelatedName() {
		return this.fdRelatedName;
	}

	public void setFdRelatedName(String fdRelatedName) {
		this.fdRelatedName = fdRelatedName;
	}

	/**
	 * The only Integer field in this form; it is null after reset and until a value is set.
	 */
	protected Integer fdRelatedType = null;

	public Integer getFdRelatedType() {
		return this.fdRelatedType;
	}

	public void setFdRelatedType(Integer fdRelatedType) {
		this.fdRelatedType = fdRelatedType;
	}

	protected String fdEntryId = null;

	private String fdIndex;

	/**
	 * Static, so the conversion map is built on the first call and then shared across all
	 * instances.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	public String getFdEntryId() {
		return fdEntryId;
	}

	public void setFdEntryId(String fdEntryId) {
		this.fdEntryId = fdEntryId;
	}

	public String getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(String fdIndex) {
		this.fdIndex = fdIndex;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdSourceId = null;
		this.fdSourceModelName = null;
		this.fdSourceDocSubject = null;
		this.fdRelatedId = null;
		this.fdRelatedModelName = null;
		this.fdRelatedUrl = null;
		this.fdRelatedName = null;
		this.fdRelatedType = null;
		this.fdEntryId = null;
		this.fdIndex = null;
		this.fdIsCreator = null;
		// Clearing the associate fields means the next read of either getter falls back to the
		// current user again.
		this.fdAssociateId = null;
		this.fdAssociateName = null;
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			// Both rules below are put directly into the map object the parent returns, and that
			// same object is cached in the static field.
			formToModelPropertyMap = super.getToModelPropertyMap();
			formToModelPropertyMap.put("fdEntryId",
					new FormConvertor_IDToModel("sysRelationEntry",
							SysRelationEntry.class));
			// fdAssociateId is turned into a SysOrgElement and stored as the model's fdAssociate
			// property.
			formToModelPropertyMap.put("fdAssociateId",
					new FormConvertor_IDToModel("fdAssociate",
							SysOrgElement.class));
		}
		return formToModelPropertyMap;
	}

	public Class<?> getModelClass() {
		return SysRelationStaticNew.class;
	}

	/**
	 * Held as a string rather than a boolean; this form neither parses nor checks it.
	 */
	protected String fdIsCreator;

	public String getFdIsCreator() {
		return fdIsCreator;
	}

	public void setFdIsCreator(String fdIsCreator) {
		this.fdIsCreator = fdIsCreator;
	}

	protected String fdAssociateId;
	protected String fdAssociateName;

	public String getFdAssociateId() {
		// The first read with a null id stores the current user's id in the field, and later reads
		// return that stored value until the setter or reset changes it.
		if (fdAssociateId == null)
			fdAssociateId = UserUtil.getKMSSUser().getUserId();
		return fdAssociateId;
	}

	public void setFdAssociateId(String fdAssociateId) {
		this.fdAssociateId = fdAssociateId;
	}

	public String getFdAssociateName() {
		if (fdAssociateName == null)
			fdAssociateName = UserUtil.getKMSSUser().getUserName();
		return fdAssociateName;
	}

	public void setFdAssociateName(String fdAssociateName) {
		this.fdAssociateName = fdAssociateName;
	}
}
