/*
 * Grants access to a company record only when it is among the companies returned for the current
 * user; the record id comes from the "fdId" request parameter.
 */
package com.selnotix.kmss.fssc.base.authValidator;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class FsscBaseCompanyAuthValidator implements IAuthenticationValidator {
    private IFsscBaseCompanyService fsscBaseCompanyService;

    /**
     * Looks up the company service bean by name on the first call and caches it in the field for
     * later calls.
     */
    public IFsscBaseCompanyService getServiceImp() {
        if (fsscBaseCompanyService == null) {
            fsscBaseCompanyService = (IFsscBaseCompanyService) SpringBeanUtil.getBean("fsscBaseCompanyService");
        }
        return fsscBaseCompanyService;
    }
    
    @Override
    public boolean validate(ValidatorRequestContext validatorrequestcontext)
            throws Exception {
        boolean auth = Boolean.FALSE;
        String fdId = validatorrequestcontext.getParameter("fdId");//档案id
        FsscBaseCompany company = (FsscBaseCompany) getServiceImp().findByPrimaryKey(fdId);
        List<FsscBaseCompany> companyList = getServiceImp().findCompanyByUserId(UserUtil.getUser().getFdId());
		// Membership is tested with the list's contains, so the result depends on how
		// FsscBaseCompany defines equality between the loaded record and the list entries.
		if(companyList.contains(company)) {
			auth = Boolean.TRUE;
		}
        return auth;
    }


}
