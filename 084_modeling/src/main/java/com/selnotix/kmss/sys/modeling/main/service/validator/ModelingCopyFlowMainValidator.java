/*
 * Allows copying a flow document when the record named by the fdId request parameter exists and
 * the user may copy it. That is true for a business admin of the record's application, or for a
 * user who holds both the copy role and the create role for the record's model. The record is
 * loaded through the injected modelingAppModelMainService. An empty id or a missing record returns
 * false.
 */
package com.selnotix.kmss.sys.modeling.main.service.validator;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

/**
 * 自定义应用复制流程（需求流程表单复制权限）
 * ROLE_SYS_MODELING_COPYFLOWDOC_
 * 
 */
public class ModelingCopyFlowMainValidator implements IAuthenticationValidator {
	protected IModelingAppModelMainService modelingAppModelMainService;

	public void setModelingAppModelMainService(
			IModelingAppModelMainService modelingAppModelMainService) {
		this.modelingAppModelMainService = modelingAppModelMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String reviewId = validatorContext
				.getParameter("fdId");
		if(StringUtil.isNotNull(reviewId)) {
			ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain)this.modelingAppModelMainService.findByPrimaryKey(reviewId);
			if(modelingAppModelMain != null) {
				String fdAppModelId = modelingAppModelMain.getFdModel().getFdId();
				// Both role names end with the model id, so model "m1" needs
				// ROLE_SYS_MODELING_COPYFLOWDOC_m1 and ROLE_SYS_MODELING_CREATE_m1.
				String copyRole = "ROLE_SYS_MODELING_COPYFLOWDOC_" + fdAppModelId;//复制
				String createRole = "ROLE_SYS_MODELING_CREATE_" + fdAppModelId;//创建
				String appId = modelingAppModelMain.getFdModel().getFdApplication().getFdId();  
				// The admin check runs first, and the role checks run only when it fails. Holding
				// just one of the two roles is not enough.
				if(SysModelingAuthUtils.isBusinessAdmin(appId) || (UserUtil.checkRole(copyRole) && UserUtil.checkRole(createRole))){//自定义应用管理员和复制创建权限
					return true;
				}
			}
		}
		return false;
	}
	
}
