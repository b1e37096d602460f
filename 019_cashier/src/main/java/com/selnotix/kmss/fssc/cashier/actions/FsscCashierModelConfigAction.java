/*
 * Handles the web requests for maintaining cashier model configuration records. List queries are
 * limited to the config entity, with the ordering taken from the request. New forms are seeded by
 * the config service. An AJAX endpoint runs the service's update initialization and reports the
 * outcome as a JSON flag.
 */
package com.selnotix.kmss.fssc.cashier.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierModelConfigForm;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 综合收款维护 Action
 */
public class FsscCashierModelConfigAction extends ExtendAction {

    private IFsscCashierModelConfigService fsscCashierModelConfigService;
    @Override
    public IFsscCashierModelConfigService getServiceImp(
            HttpServletRequest request) {
        // The service bean is looked up by name on first use and cached in the field for later
        // requests.
        if (fsscCashierModelConfigService == null) {
            fsscCashierModelConfigService = (IFsscCashierModelConfigService) getBean(
                    "fsscCashierModelConfigService");
        }
        return fsscCashierModelConfigService;
    }

    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscCashierModelConfig.class);
        // The ordering built so far is passed to getFindPageOrderBy, and its result replaces it.
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
    }

    /**
     * 新建页面：初始化，加入默认值，以及附件传递等
     */
    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        FsscCashierModelConfigForm fsscCashierModelConfigForm = (FsscCashierModelConfigForm) super.createNewForm(mapping, form,
                request, response);
        //初始化，加入默认值，以及附件拷贝等
        getServiceImp(request).initFormSetting((IExtendForm) form, new RequestContext(request));
        return fsscCashierModelConfigForm;
    }


    /**
     * 综合收款通配设置表 初始化
     */
    public ActionForward updateInit(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject json = new JSONObject();
        try {
            getServiceImp(request).updateInit();
            // The flag is sent as the string "true" or "false", not as a JSON boolean; any
            // exception from updateInit yields "false".
            json.put("fdIsBoolean", "true");
        } catch (Exception e) {
            e.printStackTrace();
            json.put("fdIsBoolean", "false");
        }
        // The encoding must be set before getWriter is called, or the servlet writer ignores it.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json.toString());
        // Returning null means no forward is followed, so the JSON written above is the whole
        // response.
        return null;
    }


}
