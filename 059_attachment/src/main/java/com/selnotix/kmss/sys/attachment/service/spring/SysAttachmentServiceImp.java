/*
 * Binds, shows, copies and removes a document's attachments, handing every record operation to
 * sysAttMainService. Attachments are grouped by key into AttachmentDetailsForm entries whose
 * attachmentIds is a ';'-joined id list: load and cloneAttachments build these entries, and bind
 * reads them back. convertFormToModel moves a submitted form's entries onto the model so that save
 * can bind them to the document's class name and id; convertModelToForm loads them for display,
 * and cloneModelToForm puts copies into a copy's form.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Works on all attachments of a document through sysAttMainService; as a mechanism service it does so
 * for each document (an IAttachment) that is saved, shown, copied or deleted.
 */
public class SysAttachmentServiceImp extends BaseCoreOuterServiceImp implements ISysAttachmentService {

	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	/**
	 * Reuses the key's entry or creates it; key, model name and id are overwritten on every call,
	 * so the entry names the latest document passed.
	 */
	private AttachmentDetailsForm getDetails(Map forms, String key, String modelName, String modelId) {
		AttachmentDetailsForm details = (AttachmentDetailsForm) forms.get(key);
		if (details == null) {
			details = new AttachmentDetailsForm();
			forms.put(key, details);
		}
		details.setFdKey(key);
		details.setFdModelName(modelName);
		details.setFdModelId(modelId);
		return details;
	}

	/**
	 * An empty list takes the id alone; otherwise ids are joined by ';', e.g. "a1" and "b2" give
	 * "a1;b2".
	 */
	private static String appendId(String ids, String id) {
		return StringUtil.isNull(ids) ? id : ids + ";" + id;
	}

	@Override
	public void addAttachment(IAttachment model, IAttachment target) throws Exception {
		// The model must also be an IBaseModel; entries are added to the target's forms, appending
		// to any key already present.
		load((IBaseModel) model, target.getAttachmentForms());
	}

	private void load(IBaseModel model, AutoHashMap forms) throws Exception {
		String modelName = ModelUtil.getModelClassName(model);
		String modelId = model.getFdId();
		// Records arrive in fdOrder then creation order, so each key's id list follows upload
		// order.
		List atts = sysAttMainService.findAttListByModel(modelName, modelId);
		for (Object o : atts) {
			SysAttMain att = (SysAttMain) o;
			AttachmentDetailsForm details = getDetails(forms, att.getFdKey(), modelName, modelId);
			details.getAttachments().add(att);
			details.setAttachmentIds(appendId(details.getAttachmentIds(), att.getFdId()));
		}
	}

	@Override
	public Map getCloneAttachmentMap(Object model, String targetModelName) throws Exception {
		// A null target id leaves the copies without a document until a later bind sets one.
		return cloneAttachments(model, targetModelName, null, null);
	}

	@Override
	public Map getCloneAttachmentMapForModel(Object model, String targetModelName, String targetModelId,
			String key) throws Exception {
		Map map = cloneAttachments(model, targetModelName, targetModelId, key);
		// Guarantees an entry for the key, empty when the source had none under it.
		if (!map.containsKey(key)) {
			map.put(key, getDetails(map, key, targetModelName, targetModelId));
		}
		return map;
	}

	private Map cloneAttachments(Object document, String targetModelName, String targetModelId, String key)
			throws Exception {
		Map<String, AttachmentDetailsForm> map = new HashMap<String, AttachmentDetailsForm>();
		IBaseModel model = (IBaseModel) document;
		String modelName = ModelUtil.getModelClassName(model);
		// A null key copies every attachment of the document; otherwise only those under the key.
		List atts = key == null ? sysAttMainService.findAttListByModel(modelName, model.getFdId())
				: sysAttMainService.findByModelKey(modelName, model.getFdId(), key);
		for (Object o : atts) {
			// Each copy is a new record sharing the original's file; it keeps its key but moves to
			// the target model name and id.
			SysAttMain copy = sysAttMainService.clone((SysAttMain) o);
			copy.setFdModelName(targetModelName);
			copy.setFdModelId(targetModelId);
			sysAttMainService.update(copy);
			AttachmentDetailsForm details = getDetails(map, copy.getFdKey(), targetModelName, targetModelId);
			details.getAttachments().add(copy);
			details.setAttachmentIds(appendId(details.getAttachmentIds(), copy.getFdId()));
		}
		return map;
	}

	@Override
	public void saveByLbpmForm(Object form) throws Exception {
		// Other forms are ignored; fdModelName and fdModelId are read as bean properties, so the
		// form must expose both.
		if (!(form instanceof IAttachmentForm)) {
			return;
		}
		String modelName = (String) PropertyUtils.getProperty(form, "fdModelName");
		String modelId = (String) PropertyUtils.getProperty(form, "fdModelId");
		bind(((IAttachmentForm) form).getAttachmentForms(), modelName, modelId);
	}

	/** The listed attachments of each key are bound to the document, the deleted ones removed. */
	private void bind(AutoHashMap forms, String modelName, String modelId) throws Exception {
		for (Object entry : forms.entrySet()) {
			String key = (String) ((Map.Entry) entry).getKey();
			AttachmentDetailsForm details = (AttachmentDetailsForm) ((Map.Entry) entry).getValue();
			// Deletions run before the listed ids are bound; empty segments such as in "a;;b" and
			// unknown ids are skipped.
			if (StringUtil.isNotNull(details.getDeletedAttachmentIds())) {
				for (String id : details.getDeletedAttachmentIds().split(";")) {
					SysAttMain att = StringUtil.isNull(id) ? null
							: (SysAttMain) sysAttMainService.findByPrimaryKey(id, null, true);
					if (att != null) {
						sysAttMainService.delete(att);
					}
				}
			}
			// Each listed record is moved to this document and to the entry's key, which is how
			// copies made with a null id become the document's own.
			if (StringUtil.isNotNull(details.getAttachmentIds())) {
				for (String id : details.getAttachmentIds().split(";")) {
					SysAttMain att = StringUtil.isNull(id) ? null
							: (SysAttMain) sysAttMainService.findByPrimaryKey(id, null, true);
					if (att != null) {
						att.setFdModelName(modelName);
						att.setFdModelId(modelId);
						att.setFdKey(key);
						sysAttMainService.update(att);
					}
				}
			}
		}
	}

	@Override
	protected void save(IBaseModel model) throws Exception {
		if (model instanceof IAttachment) {
			// Binds with the model's class name and its own id, matching how load later finds the
			// attachments.
			bind(((IAttachment) model).getAttachmentForms(), ModelUtil.getModelClassName(model), model.getFdId());
		}
	}

	@Override
	public void delete(IBaseModel model) throws Exception {
		if (model instanceof IAttachment) {
			// Deletes each attachment record of the document one by one through sysAttMainService.
			for (Object att : sysAttMainService.findAttListByModel(ModelUtil.getModelClassName(model), model.getFdId())) {
				sysAttMainService.delete((SysAttMain) att);
			}
		}
	}

	/** The attachment fields of a submitted form go with the document to be bound when it is saved. */
	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		if (form instanceof IAttachmentForm && model instanceof IAttachment) {
			((IAttachment) model).getAttachmentForms().putAll(((IAttachmentForm) form).getAttachmentForms());
		}
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		// A document without an id has no attachments to load, so nothing is queried.
		if (form instanceof IAttachmentForm && model.getFdId() != null) {
			load(model, ((IAttachmentForm) form).getAttachmentForms());
		}
	}

	/** A copy's form takes copies of the document's attachments, bound to the copy when it is saved. */
	@Override
	public void cloneModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		// Copies are made for the same model class and carry no document id until the copy is
		// saved and bound.
		if (form instanceof IAttachmentForm) {
			((IAttachmentForm) form).getAttachmentForms().putAll(getCloneAttachmentMap(model, ModelUtil.getModelClassName(model)));
		}
	}
}
