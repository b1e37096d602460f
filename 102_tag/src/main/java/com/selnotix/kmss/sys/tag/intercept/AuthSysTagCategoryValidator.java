/*
 * Decides whether the current user may edit one tag category record. The record is named by the
 * "recid" request value and loaded through the service bean of the data-dictionary model given by
 * the "model" validator parameter. Administrators and holders of the ROLE_SYSTAG_MANAGER role
 * alias pass at once. Anyone else passes when the category lists no edit-authorised org elements,
 * or when one of those elements is among the user's authorised org ids.
 */
package com.selnotix.kmss.sys.tag.intercept;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class AuthSysTagCategoryValidator implements IAuthenticationValidator {

    @Override
    public boolean validate(ValidatorRequestContext validatorContext)
            throws Exception {
        // The id is read as a request parameter value, but the model name is read as a validator
        // parameter. If either is blank, or the id is the literal text "null", no lookup happens
        // and the result is false.
        String id = validatorContext.getValidatorParaValue("recid");
        String modelName = validatorContext.getValidatorPara("model");
        if (!StringUtil.isNull(id) && !StringUtil.isNull(modelName)
                && !id.equals("null")) {
            SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(modelName);

            IBaseService baseService = (IBaseService) SpringBeanUtil
                .getBean(dictModel.getServiceBean());
            SysTagCategory sysTagCategory = (SysTagCategory) baseService
                .findByPrimaryKey(id);
            Boolean flag = false;
            if (sysTagCategory != null) {
                if (UserUtil.getKMSSUser().isAdmin()) {
                    return true;
                } else if (UserUtil.getKMSSUser().getUserAuthInfo()
                    .getAuthRoleAliases().contains("ROLE_SYSTAG_MANAGER")) {
                    return true;
                }
                // A category whose editor list is empty is open to any user who reaches this
                // point.
                List<SysOrgElement> list = sysTagCategory.getAuthEditors();// 修改权限人员
                // Example: editors [A, B] and user org ids [X, B]. A gives no match, B matches, so
                // flag becomes true and the loop stops early.
                for (int i = 0; i < list.size(); i++) {
                    String fdId = list.get(i).getFdId();
                    List<String> authOrgIds = UserUtil.getKMSSUser()
                        .getUserAuthInfo().getAuthOrgIds();
                    if (authOrgIds.contains(fdId)) {
                        flag = true;
                        break;
                    }

                }
                if (list.isEmpty() || flag || list.size() == 0) {
                    return true;
                }
            } else {
                // A recid with no stored category is denied.
                return false;
            }
            return false;
        }
        return false;
    }

}
