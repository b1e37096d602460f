/*
 * Declares the metadata operations a caller runs with a request context: set up and read a model's
 * metadata settings, and copy values between an extend form and a base model in both directions.
 * INIT_MODELDATA_KEY is a shared key string.
 */
package com.selnotix.kmss.sys.metadata.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

public interface ISysMetadataService {

	public final static String INIT_MODELDATA_KEY = "INIT_MODELDATA_KEY";

	public void initModelSetting(RequestContext requestInfo, IBaseModel model)
			throws Exception;

	public void readModelSetting(final IBaseModel model,
			RequestContext requestInfo) throws Exception;

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

}
