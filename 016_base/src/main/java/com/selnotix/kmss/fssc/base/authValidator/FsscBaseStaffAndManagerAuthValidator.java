/*
 * Lets only an accountant or manager of the company named by the "fdId" request parameter open
 * that company record, checking through FsscBaseAuthUtil.isManagerOrStaff.
 */
package com.selnotix.kmss.fssc.base.authValidator;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.util.FsscBaseAuthUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 会计、主任权限校验类
 *
 */
public class FsscBaseStaffAndManagerAuthValidator implements IAuthenticationValidator {
    private IFsscBaseCompanyService fsscBaseCompanyService;
    
    public IFsscBaseCompanyService getServiceImp() {
        if (fsscBaseCompanyService == null) {
            fsscBaseCompanyService = (IFsscBaseCompanyService) SpringBeanUtil.getBean("fsscBaseCompanyService");
        }
        return fsscBaseCompanyService;
    }
    
    @Override
    public boolean validate(final ValidatorRequestContext validatorrequestcontext)
            throws Exception {
    	boolean auth = Boolean.TRUE;
    	String fdId = validatorrequestcontext.getParameter("fdId");//档案id
        // Loaded with the three-argument findByPrimaryKey, passing the entity class and true along
        // with the id.
        FsscBaseCompany company = (FsscBaseCompany) getServiceImp().findByPrimaryKey(fdId,FsscBaseCompany.class,true);
        if(company != null) {
        	//验证非会计、主任，不允许访问
			auth = FsscBaseAuthUtil.isManagerOrStaff(company.getFdId());
        }
        return auth;
    }

}
