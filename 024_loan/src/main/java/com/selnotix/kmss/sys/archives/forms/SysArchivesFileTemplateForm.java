package com.selnotix.kmss.sys.archives.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of SysArchivesFileTemplate
 */
public class SysArchivesFileTemplateForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdSaveApproval;

	public String getFdSaveApproval() {
		return fdSaveApproval;
	}

	public void setFdSaveApproval(String fdSaveApproval) {
		this.fdSaveApproval = fdSaveApproval;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSaveApproval = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysArchivesFileTemplate> getModelClass() {
		return SysArchivesFileTemplate.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
