/*
 * Allows a request only when the user is authorised for the given checkAuth action on the category
 * named by docCategoryId. It builds a URL from the data dictionary entry of the validator's model
 * and passes it to the user authentication check. A missing parameter, or an action outside the
 * fixed list, denies access.
 */
package com.selnotix.kmss.sys.xform.maindata.validator;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysMainUseValidator implements IAuthenticationValidator {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Only these exact, case-sensitive method names are checked; anything else, such as "Add", is
	 * denied.
	 */
	private final String[] CHECKAUTHS = { "add", "list", "save", "edit", "update", "delete", "deleteall", "view" };
	
	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String docCategoryId = validatorContext.getParameter("docCategoryId");	//分类ID
        String checkAuth = validatorContext.getParameter("checkAuth");	//校验权限
        //不在权限校验的范围内，直接返回
        String fdModelName = validatorContext.getValidatorPara("model");	//分类模块类名
        if (StringUtil.isNull(docCategoryId) || StringUtil.isNull(checkAuth) 
        		|| StringUtil.isNull(fdModelName) || !checkmethod(checkAuth)) {
        	return false;
        }
        SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
        String url = dict.getUrl();
		// Trims the dictionary URL to end at ".do"; for example "/a/b.do?method=view&fdId=x"
		// becomes "/a/b.do".
		url = url.substring(0, url.indexOf(".do")) + ".do";
        // For checkAuth "edit" and docCategoryId "c1" this checks
        // "/a/b.do?method=edit&categoryId=c1".
        if (UserUtil.checkAuthentication(
                url + "?method=" + checkAuth + "&categoryId="
                        + docCategoryId, null)) {
            return true;
        }
		return false;
	}
	
	private boolean checkmethod(String checkAuth) {
		for (String method : CHECKAUTHS) {
			if (method.equals(checkAuth)) {
				return true;
			}
		}
		return false;
	}

}
