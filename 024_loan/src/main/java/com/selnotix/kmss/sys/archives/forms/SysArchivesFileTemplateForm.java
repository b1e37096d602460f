/*
 * Web form for a template's archive settings. It mirrors SysArchivesFileTemplate but holds every
 * field as a string. reset clears all of its own fields before the base reset, so a reused form
 * carries nothing over from the previous request. When the form is copied into the model, the
 * filer's id becomes a SysOrgElement on fdFilePerson. fdFilePersonName gets no entry here; in the
 * other direction it is filled from fdFilePerson.fdName.
 */
package com.selnotix.kmss.sys.archives.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of SysArchivesFileTemplate
 */
public class SysArchivesFileTemplateForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	private String fdKey;

	private String fdFilePersonId;

	private String fdFilePersonName;

	/**
	 * Held as text here, while the model field of the same name is a Boolean.
	 */
	private String fdSaveApproval;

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

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdFilePersonId() {
		return fdFilePersonId;
	}

	public void setFdFilePersonId(String fdFilePersonId) {
		this.fdFilePersonId = fdFilePersonId;
	}

	public String getFdFilePersonName() {
		return fdFilePersonName;
	}

	public void setFdFilePersonName(String fdFilePersonName) {
		this.fdFilePersonName = fdFilePersonName;
	}

	public String getFdSaveApproval() {
		return fdSaveApproval;
	}

	public void setFdSaveApproval(String fdSaveApproval) {
		this.fdSaveApproval = fdSaveApproval;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdModelName = null;
		fdModelId = null;
		fdKey = null;
		fdFilePersonId = null;
		fdFilePersonName = null;
		fdSaveApproval = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysArchivesFileTemplate> getModelClass() {
		return SysArchivesFileTemplate.class;
	}

	/**
	 * Static, so it is built on the first call and shared by all forms of this class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The base entries come first, so the fdFilePersonId entry below adds to them or
			// replaces an inherited entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Converts the submitted id into a SysOrgElement and sets it on the model's
			// fdFilePerson property.
			toModelPropertyMap.put("fdFilePersonId", new FormConvertor_IDToModel("fdFilePerson", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
