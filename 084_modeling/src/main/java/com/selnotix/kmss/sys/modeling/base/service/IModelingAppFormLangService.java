/*
 * Contract for form multi-language data: it finds a form template by model id as a generic
 * IBaseModel and updates languages from an IExtendForm within a RequestContext.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

public interface IModelingAppFormLangService extends IBaseService {

	IBaseModel findXFormTemplateByModelId(String modelId) throws Exception;
	void updateMultiLangByNative(IExtendForm sysFormTemplateForm, RequestContext requestContext) throws Exception;

 }
