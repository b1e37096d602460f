/*
 * Web action for SysAuthenValidateLog records, built on ExtendAction. It resolves its service bean
 * lazily and builds list-page queries for the SysAuthenValidateLog entity from the request, with
 * the order decided by getFindPageOrderBy. New forms come from the parent and then get their
 * settings initialized by the service.
 */
package com.selnotix.kmss.sys.authentication.identity.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenValidateLogForm;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenValidateLog;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenValidateLogService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAuthenValidateLogAction extends ExtendAction {
    /**
     * Filled on the first getServiceImp call and reused afterwards; createNewForm relies on it
     * being this service type.
     */
    private ISysAuthenValidateLogService sysAuthenValidateLogService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The lookup is not synchronized, so concurrent first calls may each fetch the bean before
        // one assignment wins.
        if (sysAuthenValidateLogService == null) {
            sysAuthenValidateLogService = (ISysAuthenValidateLogService) getBean(
                    "sysAuthenValidateLogService");
        }
        return sysAuthenValidateLogService;
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Builds the query info from the request against the SysAuthenValidateLog entity class.
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                SysAuthenValidateLog.class);
        // The order-by left by the builder is passed through getFindPageOrderBy, and its result
        // becomes the final order.
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // super.createNewForm builds the form that is returned; the service then initializes
        // settings using a RequestContext built from this request.
        SysAuthenValidateLogForm elecAuthenVerilogForm = (SysAuthenValidateLogForm) super
                .createNewForm(mapping, form, request, response);
        ((ISysAuthenValidateLogService) getServiceImp(request))
                .initFormSetting((IExtendForm) form, new RequestContext(request));
        return elecAuthenVerilogForm;
    }

}
