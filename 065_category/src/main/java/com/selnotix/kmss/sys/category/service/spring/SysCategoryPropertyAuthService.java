/*
 * Permission checks for property categories. The injected property category service is supplied as
 * the base service for the inherited auth logic, and the current user counts as administrator
 * exactly when the KMSS user reports admin.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.service.ISysCategoryPropertyService;
import com.selnotix.kmss.sys.category.service.SysCategoryBaseAuthServiceImp;
import com.selnotix.kmss.util.UserUtil;

/**
 * 权限维护权限扩展类
 */
public class SysCategoryPropertyAuthService extends
        SysCategoryBaseAuthServiceImp {

    /**
     * Null until setSysCategoryPropertyService runs.
     */
    private ISysCategoryPropertyService sysCategoryPropertyService;

    @SuppressWarnings("rawtypes")
	@Override
    protected IBaseService getBaseService() {
        return sysCategoryPropertyService;
    }

    public void setSysCategoryPropertyService(
            ISysCategoryPropertyService sysCategoryPropertyService) {
        this.sysCategoryPropertyService = sysCategoryPropertyService;
    }

    @Override
    public boolean isAdmin() throws Exception {
        if (UserUtil.getKMSSUser().isAdmin()) {
            return true;
        }
        return false;
    }

}
