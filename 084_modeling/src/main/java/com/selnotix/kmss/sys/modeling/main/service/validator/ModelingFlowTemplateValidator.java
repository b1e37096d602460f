/*
 * Grants access when the record named by the fdId request parameter exists and either the flow
 * service reports authorization enabled for the record's flow or the user is a business admin of
 * the record's application. Both services are injected through setters and must be set before
 * validate. An empty id or a missing record returns false.
 */
package com.selnotix.kmss.sys.modeling.main.service.validator;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.util.StringUtil;

/**
 * 是否为流程模版管理员
 * 
 */
public class ModelingFlowTemplateValidator implements IAuthenticationValidator {
	protected IModelingAppModelMainService modelingAppModelMainService;
	protected IModelingAppFlowService modelingAppFlowService;

	public void setModelingAppModelMainService(
			IModelingAppModelMainService modelingAppModelMainService) {
		this.modelingAppModelMainService = modelingAppModelMainService;
	}
	
	public void setModelingAppFlowService(
			IModelingAppFlowService modelingAppFlowService) {
		this.modelingAppFlowService = modelingAppFlowService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String reviewId = validatorContext
				.getParameter("fdId");
		if(StringUtil.isNotNull(reviewId)) {
			ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain)this.modelingAppModelMainService.findByPrimaryKey(reviewId);
			if(modelingAppModelMain != null) {
				String appId = modelingAppModelMain.getFdModel().getFdApplication().getFdId(); 
				// isAuthEnabled is tried first on the record's flow. The business-admin check runs
				// only when that returns false.
				if(this.modelingAppFlowService.isAuthEnabled(modelingAppModelMain.getFdFlow()) ||
					SysModelingAuthUtils.isBusinessAdmin(appId)){//是流程模版管理员或者非流程模版或者是应用管理员
					return true;
				}
			}
		}
		// Reached for an empty fdId, an unknown record, or when neither check passed.
		return false;
	}
	
}
