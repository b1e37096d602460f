/*
 * Checks whether field values entered for a modeling record already exist, and returns the answer
 * as JSON for the page. The service runs the check using the submitted form and a request context.
 * The action only stores the result under the "lui-source" request attribute and forwards to the
 * view of that name. When the check throws, it stores a localized error message built through
 * ReturnJson instead.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppDataValidateMainService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * @Description 业务建模唯一性校验
 */
public class ModelingAppDataValidateMainAction extends ExtendAction {

	/**
	 * Looked up lazily from the bean container on first use, then reused for later requests
	 * handled by this action instance.
	 */
	protected IModelingAppDataValidateMainService modelingAppDataValidateMainService;

	@Override
    protected IModelingAppDataValidateMainService getServiceImp(
            HttpServletRequest request) {
        if (modelingAppDataValidateMainService == null) {
            modelingAppDataValidateMainService = (IModelingAppDataValidateMainService) getBean(
                    "modelingAppDataValidateMainService");
        }
        return modelingAppDataValidateMainService;
    }

	/**
	 * 业务建模需要验证的字段值是否存在
	 * */
	public ActionForward dataValidate(ActionMapping mapping, ActionForm form,

			HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			JSONObject rtn = getServiceImp(request).dataValidate((ModelingAppModelMainBaseForm) form, new RequestContext(request));
			request.setAttribute("lui-source", rtn);
		} catch (Exception e) {
			// Any failure in the service becomes an error payload instead of a thrown exception,
			// so the page still receives a JSON body under the same attribute.
			logger.error("【业务建模唯一性校验】 error,{}",e);
			ReturnJson rsJson= ReturnJson.getInstance();
			rsJson.errMsg(ResourceUtil.getString("sys-modeling-main:modeling.data.uniqueness.verification.error.tips"));
			request.setAttribute("lui-source", rsJson.getRtnJson());
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
