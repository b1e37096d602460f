/*
 * Contract for models that hand out their attachment forms as an AutoHashMap.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.util.AutoHashMap;

public interface IAttachment {
	AutoHashMap getAttachmentForms();
}
