package com.selnotix.kmss.sys.modeling.base.formlog.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Base of the actions of the modeling configuration records (views, list views, relations, ...)
 * whose settings refer to form fields. When such a record is opened, the places in it that refer
 * to a form field changed since (the field mappings flagged "need modified") are put in the
 * request attribute needModifiedLocal as {place: {fieldId: formLogId}}, for the page to mark.
 */
public abstract class ModelingFieldMappingDataAction extends ExtendAction {

	public static final String NEED_MODIFIED_LOCAL = "needModifiedLocal";

	private IModelingFieldMappingService modelingFieldMappingService;

	protected IModelingFieldMappingService getModelingFieldMappingService() {
		if (modelingFieldMappingService == null) {
			modelingFieldMappingService = (IModelingFieldMappingService) getBean("modelingFieldMappingService");
		}
		return modelingFieldMappingService;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.loadActionForm(mapping, form, request, response);
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNull(fdId) || getServiceImp(request) == null) {
			return;
		}
		JSONObject needModified = getModelingFieldMappingService().getNeedModifiedLocal(null,
				getServiceImp(request).getModelName(), fdId);
		if (needModified != null) {
			request.setAttribute(NEED_MODIFIED_LOCAL, needModified);
		}
	}
}
