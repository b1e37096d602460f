/*
 * Maintenance permission checks for main categories. The editor and reader methods delegate to the
 * base auth class. The injected main category service is supplied as the base service. The current
 * user is an administrator exactly when the KMSS user reports admin.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCategoryBaseAuthServiceImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

/**
 * 分类维护权限扩展类
 */
public class SysCategoryMainAuthService extends SysCategoryBaseAuthServiceImp {

	/**
	 * Injected through setSysCategoryMainService; getBaseService returns it and stays null until
	 * that setter runs.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	@Override
	public List getAllEditors( String id )
			throws Exception {
		return super.getAllEditors( id );
	}

	@Override
	public List getAllReaders( String id )
			throws Exception {
		return super.getAllReaders( id );
	}

	@Override
	public boolean isEditors( String id )
			throws Exception {
		return super.isEditors( id );
	}

	@Override
	public boolean isReaders( String id )
			throws Exception {
		return super.isReaders( id );
	}

	@SuppressWarnings("rawtypes")
	@Override
    protected IBaseService getBaseService() {
		return sysCategoryMainService;
	}

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	@Override
    public boolean isAdmin() throws Exception {
        if (UserUtil.getKMSSUser().isAdmin()) {
            return true;
        }
        return false;
    }

}
