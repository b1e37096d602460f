/*
 * Admin action for the token configuration records, built on the generic ExtendAction list and
 * edit flow. The service is looked up once and cached. List queries are shaped by HQLHelper
 * criteria, the requested ordering, and date and model conditions from SysTokenUtil. New forms get
 * default settings from the config service, and editTokenConfig loads the first stored
 * configuration into the form for editing.
 */
package com.selnotix.kmss.sys.authentication.token.server.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.token.server.forms.SysTokenConfigForm;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenConfigService;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysTokenConfigAction extends ExtendAction {

    private ISysTokenConfigService sysTokenConfigService;

    /**
     * Fetches sysTokenConfigService from the container on first use and then returns the cached
     * instance. createNewForm casts it back to ISysTokenConfigService to reach initFormSetting.
     */
    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (sysTokenConfigService == null) {
            sysTokenConfigService = (ISysTokenConfigService) getBean("sysTokenConfigService");
        }
        return sysTokenConfigService;
    }

    /**
     * Order matters here. buildHQLInfo first fills the query from the request, then the order-by
     * is replaced by getFindPageOrderBy, which is passed the current value. The SysTokenUtil calls
     * add date and model conditions on top of that result.
     */
    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request)
                .buildHQLInfo(hqlInfo, SysTokenConfig.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        SysTokenUtil.buildHqlInfoDate(hqlInfo, request, SysTokenConfig.class);
        SysTokenUtil.buildHqlInfoModel(hqlInfo, request);
    }

    /**
     * The base form is created first, then initFormSetting fills defaults through a RequestContext
     * built over this request.
     */
    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        SysTokenConfigForm sysTokenConfigForm = (SysTokenConfigForm) super.createNewForm(mapping, form, request, response);
        ((ISysTokenConfigService) getServiceImp(request)).initFormSetting((IExtendForm) form, new RequestContext(request));
        return sysTokenConfigForm;
    }

    public ActionForward editTokenConfig(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Start and end timing marks bracket the whole method. The end mark is logged on both the
        // success and the error paths because the catch does not return.
        TimeCounter.logCurrentTime("Action-editTokenConfig", true, getClass());
        KmssMessages messages = new KmssMessages();
        String forword = "editTokenConfig";
        try {
            //1.获取配置信息
            Object obj = getServiceImp(request).findFirstOne(new HQLInfo());
            //2.放入form中
            SysTokenConfig sysTokenConfig = (SysTokenConfig) obj;
            getServiceImp(request).convertModelToForm((IExtendForm) form,
                    sysTokenConfig, new RequestContext());
            // The form is placed in the request under its form name so that the editTokenConfig
            // page can bind to it.
            request.setAttribute(getFormName(form, request), form);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-editTokenConfig", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward(forword, mapping, form, request, response);
        }
    }

}
