package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * A bare attachment holder: its map makes an AttachmentDetailsForm for any key asked for, so an
 * action can build one attachment entry and copy it into a document form.
 */
public class Attachment implements IAttachment {

	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}
}
