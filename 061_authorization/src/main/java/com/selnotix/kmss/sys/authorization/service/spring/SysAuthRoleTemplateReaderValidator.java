/*
 * Decides read access to the role named by recid by listing roles under the "common_reader"
 * authorization check type and returning true only if a listed role has exactly that id.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAuthRoleTemplateReaderValidator implements IAuthenticationValidator {

    private Logger logger = LoggerFactory.getLogger(SysAuthRoleTemplateReaderValidator.class);

    ISysAuthRoleService sysAuthRoleService;

    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        String id = validatorContext.getValidatorParaValue("recid");

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setAuthCheckType("common_reader");
        // With no id the where block is left unset, so the query may return many roles.
        if(StringUtil.isNotNull(id)) {
            hqlInfo.setWhereBlock("sysAuthRole.fdId=:fdId");
            hqlInfo.setParameter("fdId", id);
        }
        List<SysAuthRole> list = sysAuthRoleService.findList(hqlInfo);
        if(list.isEmpty()) {
            return false;
        }else {
            // 检查列表主键是否包含当前模板主键，需排除查询条件未生效情况
            for(SysAuthRole role : list) {
                // When recid is absent, no role's fdId equals null, so the method ends false even
                // for a non-empty list.
                if(role.getFdId().equals(id)){
                    return true;
                }
            }
        }

        return false;
    }

    public void setSysAuthRoleService(ISysAuthRoleService sysAuthRoleService) {
        this.sysAuthRoleService = sysAuthRoleService;
    }


}
