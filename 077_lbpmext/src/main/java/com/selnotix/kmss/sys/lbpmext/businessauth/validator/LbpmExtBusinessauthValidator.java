/*
 * Decides whether the current user may act on a business-authorisation record or, for a
 * workflow-settings request, whether the global setting allows it. Record checks run in order.
 * Area isolation can reject the record first. The record's creator is then accepted, and otherwise
 * its editor list decides.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.validator;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.ILbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmExtBusinessauthValidator implements IAuthenticationValidator {
	
	private Log logger = LogFactory.getLog(getClass());

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		// 从接口中的参数获取是否是工作流设置
		String isSetting = validatorContext.getValidatorPara("isSetting");
		// For settings requests only the global flag matters, and no record checks run.
		if ("true".equals(isSetting)) {
			// 工作流设置权限校验
			return "true".equals(new LbpmSetting().getBusinessauth());
		}
		// $基础权限校验$
		// 获取模块业务记录
		IBaseModel recModel = validatorContext.getRecModel();
		// This check applies only when the record's class has area permissions enabled; a record
		// outside the user's allowed areas is refused before ownership is checked.
		if (recModel != null && SysAuthAreaUtils.isAreaEnabled(recModel.getClass().getName())) {// 当前记录业务模块模块是否包含场所权限
			// 没有上级场所权限的数据访问权限
			boolean isAvailable = SysAuthAreaUtils.isAvailableModel(recModel,
					SysAuthConstant.AreaIsolation.CHILD);
			if (!isAvailable) {
				if (logger.isDebugEnabled())
					logger.debug("当前用户无权操作上级场所的数据，校验失败");
				return false;
			}
		}

		if (recModel != null && recModel instanceof ILbpmExtBusinessAuth) {
			ILbpmExtBusinessAuth model = (ILbpmExtBusinessAuth) recModel;
			// 流程创建者
			if (UserUtil.checkUserModel(model.getFdCreator())) {
				return true;
			}
			// 流程可编辑者
			List authEditors = model.getAuthEditors();
			// An empty editor list, like a null record or one of another type, falls through to
			// false.
			if (!ArrayUtil.isEmpty(authEditors)) {
				return UserUtil.checkUserModels(authEditors);
			}
		}
		return false;
	}

}
