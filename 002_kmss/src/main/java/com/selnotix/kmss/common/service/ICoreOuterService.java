package com.selnotix.kmss.common.service;

import java.util.List;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * A mechanism (attachments, workflow, read logs, tags, ...) that main documents of other modules
 * carry: it is told when such a document is saved, deleted or converted, and handles its own
 * part of it when the document supports the mechanism.
 */
public interface ICoreOuterService {

	public void add(IBaseModel model) throws Exception;

	public void update(IBaseModel model) throws Exception;

	public void delete(IBaseModel model) throws Exception;

	/** The document is moved to the recycle bin. */
	public void deleteSoft(IBaseModel model) throws Exception;

	/** The document is restored from the recycle bin. */
	public void update2Recover(IBaseModel model) throws Exception;

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/** Fills the form of a copy of the document. */
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/**
	 * Fills the mechanism's part of a new document's form from the settings of the template (or
	 * category) settingModel.
	 */
	public void initFormSetting(IExtendForm mainForm, String mainKey, IBaseModel settingModel,
			String settingKey, RequestContext requestContext) throws Exception;

	/** Sets the mechanism's part of a new document from the template settingModel. */
	public void initModelSetting(IBaseModel mainModel, String mainKey, IBaseModel settingModel,
			String settingKey) throws Exception;

	/** The mechanism's models of the document, to export with it. */
	public List<?> exportData(String id, String modelName) throws Exception;
}
