/*
 * Grants access based only on FsscBaseAuthUtil.isStaff called with null, and never reads the
 * request context it is given.
 */
package com.selnotix.kmss.fssc.base.authValidator;

import com.selnotix.kmss.fssc.base.util.FsscBaseAuthUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;

/**
 * 财务人员权限校验器
 * 
 */
public class FsscBaseFinanceAuthValidator implements IAuthenticationValidator {


    @Override
    public boolean validate(final ValidatorRequestContext validatorrequestcontext)
            throws Exception {
    	return FsscBaseAuthUtil.isStaff(null);
    }

}
