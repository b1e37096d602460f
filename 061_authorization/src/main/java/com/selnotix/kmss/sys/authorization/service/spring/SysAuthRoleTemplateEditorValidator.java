/*
 * Decides whether the current user may edit the role named by the recid parameter. A blank id or a
 * role that cannot be loaded gives false. Otherwise edit is granted to the creator of an original
 * template ("1") that has no editors yet, to the creator of a role generated from a template, or
 * to any user in the role's editor list, and denied in every other case.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAuthRoleTemplateEditorValidator implements IAuthenticationValidator {

    private Logger logger = LoggerFactory.getLogger(SysAuthRoleTemplateEditorValidator.class);
    
    /**
     * Injected through setSysAuthRoleService; validate uses it to load the role.
     */
    ISysAuthRoleService sysAuthRoleService;
    
    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        String id = validatorContext.getValidatorParaValue("recid");
        if(StringUtil.isNull(id)) {
            return false;
        }
        SysAuthRole role = (SysAuthRole)sysAuthRoleService.findByPrimaryKey(id, null, true);
        if(role == null) {
            return false;
        }
        List<SysOrgElement> authEditors = role.getAuthEditors();
        // Users are compared with equals against UserUtil.getUser(), both for the creator and
        // inside the editor list.
        if("1".equals(role.getFdTemplate())
                && authEditors.isEmpty() && role.getFdCreator().equals(UserUtil.getUser())) {
            // 只有创建人可以编辑最初的模板
            return true;
        } else if(StringUtil.isNotNull(role.getFdTemplateId()) && role.getFdCreator().equals(UserUtil.getUser())){
            // 创建人可以编辑自己从模板中生成的角色
            return true;
        }else if(authEditors.contains(UserUtil.getUser())){
            // 给其权限的管理员可以参与编辑
            return true;
        }
        
        return false;
    }

    public void setSysAuthRoleService(ISysAuthRoleService sysAuthRoleService) {
        this.sysAuthRoleService = sysAuthRoleService;
    }


}
