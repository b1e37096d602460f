package com.selnotix.kmss.sys.attachment.forms;

import com.selnotix.kmss.util.AutoHashMap;

/**
 * A form that carries attachment fields: an AutoHashMap from the attachment key to its
 * AttachmentDetailsForm.
 */
public interface IAttachmentForm {

	public AutoHashMap getAttachmentForms();
}
