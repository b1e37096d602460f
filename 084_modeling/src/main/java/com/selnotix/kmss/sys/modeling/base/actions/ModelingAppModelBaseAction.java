/*
 * Base action for modeling model pages. New forms are pre-filled with the application id from the
 * request's fdAppId parameter, and the application service is looked up once and cached.
 * compareForm2DbTable reads the raw request body as JSON and hands it to the subclass's own
 * service. It then writes that service's JSON reply straight to the response.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelBaseForm;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public abstract class ModelingAppModelBaseAction extends ExtendAction{

	protected IModelingApplicationService modelingApplicationService;

	@Override
	protected ActionForm createNewForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The cast holds only if the subclass's form type is ModelingAppModelBaseForm; a missing
		// fdAppId parameter sets the application id to null.
		ModelingAppModelBaseForm modelingAppCategoryBaseForm = (ModelingAppModelBaseForm)super.createNewForm(mapping, form, request, response);
		String fdAppId = request.getParameter("fdAppId");
		modelingAppCategoryBaseForm.setFdApplicationId(fdAppId);
		return modelingAppCategoryBaseForm;
	}

	/**
	 * The first call fetches the bean by name and stores it in the field, so later calls reuse the
	 * same instance.
	 */
	protected IBaseService getModelingApplicationService() {
		if (modelingApplicationService == null) {
			modelingApplicationService = (IModelingApplicationService) getBean("modelingApplicationService");
		}
		return modelingApplicationService;
	}

	/**
	 * 对比表单字段和数据库字段
	 */
	public void compareForm2DbTable(ActionMapping mapping, ActionForm form, HttpServletRequest request,
									HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String jsonString = getRequestPayload(request);
		JSONObject config = JSONObject.fromObject(jsonString);
		// getServiceImp of the concrete subclass must return an IModelingAppModelService, or this
		// cast fails with ClassCastException.
		JSONObject rs = ((IModelingAppModelService) getServiceImp(request)).compareForm2DbTable(config);
		response.getWriter().write(rs.toString());
	}

	/**
	 * Reads the whole body in 1024-char chunks, so a 2500-char body takes three reads; the reader
	 * is closed by try-with-resources.
	 */
	private String getRequestPayload(HttpServletRequest req) {
		StringBuilder sb = new StringBuilder();
		try(BufferedReader reader = req.getReader();){
			char[] buff = new char[1024];
			int len;
			while ((len = reader.read(buff)) != -1) {
				sb.append(buff,0, len);
			}
		} catch (IOException e) {
			// On an IOException the error is only logged, and whatever was read before it is
			// returned.
			logger.error(e.getMessage(), e);
		}
		return sb.toString();
	}
}
