/*
 * Prepares the login-configuration edit page: it puts a fresh LoginConfig into the request and
 * then hands over to the shared app-config edit handling.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;
import com.selnotix.kmss.sys.profile.model.LoginConfig;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginConfigAction extends SysAppConfigAction{

    @Override
    public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                       HttpServletResponse response) throws Exception {
        // Set before the parent call so the page reached through the parent can read it under the
        // "LoginConfig" key.
        request.setAttribute("LoginConfig", new LoginConfig());
        return super.edit(mapping, form, request, response);
    }
}
