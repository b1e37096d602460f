/*
 * Grants access when the current user holds any of the role aliases in the role parameter. While
 * areas are enabled and the request concerns a record, SysAuthAreaUtils must also accept that
 * record for the user under CHILD isolation. A failure is logged at debug level with the request
 * URL.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 域管理员角色校验
 *
 */
public class SysAuthAreaRoleValidator implements IAuthenticationValidator {
    private static final Logger logger = LoggerFactory.getLogger(SysAuthAreaRoleValidator.class);

    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        // Stays false when the role parameter is empty, so a missing parameter refuses access.
        boolean isAvailable = false;
        String roleStr = validatorContext.getValidatorPara("role");
        if (StringUtil.isNotNull(roleStr)) {
            // The split trims blanks around each semicolon, so "A ; B" gives A and B.
            String[] roles = roleStr.split("\\s*;\\s*");
            isAvailable = ArrayUtil.isListIntersect(
                    validatorContext.getUser().getUserAuthInfo().getAuthRoleAliases(),
                    Arrays.asList(roles));
            // 域管理员角色作用范围限制，必须当前登录人在当前模块所在域范围
            if (isAvailable && ISysAuthConstant.IS_AREA_ENABLED) {
                IBaseModel model = validatorContext.getRecModel();
                // With no record model, the role match alone decides.
                if (model != null) {
                    isAvailable = SysAuthAreaUtils.isAvailableModel(model,SysAuthConstant.AreaIsolation.CHILD);
                }
            }
        }
        if (logger.isDebugEnabled() && !isAvailable) {
            logger.debug("", validatorContext.getRequestUrl() + " 的校验失败");
        }
        return isAvailable;
    }
}
