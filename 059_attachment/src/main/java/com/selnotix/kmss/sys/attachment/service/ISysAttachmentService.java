package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.attachment.model.IAttachment;

import java.util.Map;

/**
 * The attachments' mechanism (bean "sysAttachmentService"): a document's attachments are bound to it
 * when it is saved, loaded into its form, copied for a copy and removed with it; and the same for a
 * whole document at once: loading them into the document's attachment forms, copying them for a new
 * document, and saving the attachment fields of a submitted form.
 */
public interface ISysAttachmentService extends ICoreOuterService {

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
