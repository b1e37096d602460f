package com.selnotix.kmss.sys.help.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * Shared part of help main documents: the attachment forms, among them the Word file the
 * catalog entries are parsed from. getFormClass returns null here, so only subclasses that
 * override it map to a form.
 */
public class MainCommonModel extends BaseModel implements IAttachment {

	private static final long serialVersionUID = 1L;

	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
