package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.IAttachment;

import java.util.Map;

/**
 * Attachments of a whole document at once (bean "sysAttachmentService"): loading them into the
 * document's attachment forms, copying them for a new document, and saving the attachment
 * fields of a submitted form.
 */
public interface ISysAttachmentService extends IBaseService {

	/**
	 * Puts the attachments of the model, by key, into the target's attachment forms
	 * (AttachmentDetailsForm entries with their attachment models and ids).
	 */
	public void addAttachment(IAttachment model, IAttachment target) throws Exception;

	/**
	 * Copies of all attachments of the model (an IBaseModel, sharing its files) for a new document
	 * of the target model, by key, as AttachmentDetailsForm entries.
	 */
	public Map getCloneAttachmentMap(Object model, String targetModelName) throws Exception;

	/** As getCloneAttachmentMap, for the attachments under the key only. */
	public Map getCloneAttachmentMapForModel(Object model, String targetModelName, String targetModelId,
			String key) throws Exception;

	/**
	 * Saves the attachment fields of a submitted form (an IAttachmentForm with fdModelName and
	 * fdModelId): the listed attachments are bound to the document under their key, the
	 * deleted ones removed.
	 */
	public void saveByLbpmForm(Object form) throws Exception;
}
