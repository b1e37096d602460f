/*
 * Web action for online help configuration records. It looks up the configuration for a page URL
 * and writes the service's JSON straight to the response, triggers a URL data update for one or
 * more modules, loads module lists into request attributes for views, and narrows the list query
 * by module path. Each handler that calls the service gets it through getServiceImp, which fetches
 * the sysHelpConfigService bean once and keeps it in a field for later calls on the same action
 * instance. Handlers that catch errors collect them in KmssMessages and send the user to a failure
 * forward instead of the normal one.
 */
package com.selnotix.kmss.sys.help.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.help.forms.SysHelpConfigForm;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.sys.help.service.ISysHelpConfigService;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysHelpConfigAction extends ExtendAction {

    /**
     * Filled lazily by getServiceImp and stays null until the first call that needs the service.
     */
    private ISysHelpConfigService sysHelpConfigService;

    /**
     * 根据页面url查询在线帮助配置
     * 1、接收参数（fdUrl，去掉上下文路径）
     * 2、查询配置，以JSONObject输出
     */
    public ActionForward findConfigByUrl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        String fdUrl = request.getParameter("fdUrl");
        String contextPath = request.getContextPath();
        // Strips the context path so the service sees an application-relative URL. For example,
        // with context path /app the value /app/sys/x.jsp becomes /sys/x.jsp. A missing parameter
        // skips this step and then fails the isNotNull check below.
        if (fdUrl != null && fdUrl.startsWith(contextPath)) {
            fdUrl = fdUrl.substring(contextPath.length(), fdUrl.length());
        }
        // Nothing is written when the URL is empty, so the client gets an empty body. Returning
        // null in every case means no view forward follows the raw output.
        if (StringUtil.isNotNull(fdUrl)) {
            JSONObject result = ((ISysHelpConfigService) getServiceImp(request)).findConfigByUrl(request, fdUrl);
            PrintWriter out = response.getWriter();
            out.print(result);
        }
        return null;
    }

    public ActionForward updateUrlData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        String moduleName = request.getParameter("moduleName");
        if (StringUtil.isNotNull(moduleName)) {
            // Semicolons separate module names, so the value a;b passes two names to the service
            // in one call.
            String[] modulesName = moduleName.split(";");
            ((ISysHelpConfigService) getServiceImp(request)).updateUrlData(modulesName);
        }
        // Forwards to success even when no module name was supplied and nothing was updated.
        return getActionForward("success", mapping, form, request, response);
    }
    /**
     * 获取所有模块的模块类别
     */
    public ActionForward getModulesCri(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception{
        // Start and stop timing marks around the category lookup share the same label so that they
        // pair up.
        TimeCounter.logCurrentTime("Action-getModulesCri", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            JSONArray jsonArray = ((ISysHelpConfigService) getServiceImp(request)).getAllModuleCri();
            request.setAttribute("lui-source", jsonArray);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-getModulesCri", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            // This goes through mapping.findForward directly, while getAllModule below resolves
            // its forwards through getActionForward.
            return mapping.findForward("failure");
        }
        return mapping.findForward("lui-source");
    }
    /**
     * 获取所有模块信息
     */
    public ActionForward getAllModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            JSONArray jsonArray = ((ISysHelpConfigService) getServiceImp(request)).getAllModule();
            request.setAttribute("moduleList", jsonArray);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("getAllModule", mapping, form, request, response);
    }

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // Looks the bean up once by name and reuses it for every later request handled by this
        // action instance.
        if(sysHelpConfigService == null){
            sysHelpConfigService = (ISysHelpConfigService) getBean("sysHelpConfigService");
        }
        return sysHelpConfigService;
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo, SysHelpConfig.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        String where = hqlInfo.getWhereBlock();
        // Seeds a condition that is always true, so the module-path clause below can always be
        // appended with a leading and.
        if(StringUtil.isNull(where)){
            hqlInfo.setWhereBlock(" 1 = 1 ");
        }
        CriteriaValue cv = new CriteriaValue(request);
        // The fdModulePath criterion taken from the request is bound as a named parameter instead
        // of being concatenated into the HQL text.
        String fdModuleName = cv.poll("fdModulePath");
        if(StringUtil.isNotNull(fdModuleName)){
            String whereBlock = hqlInfo.getWhereBlock() + " and fdModulePath = :fdModulePath ";
            hqlInfo.setParameter("fdModulePath", fdModuleName);
            hqlInfo.setWhereBlock(whereBlock);
        }
    }
    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        // Delegates form creation to the superclass, then has the service apply its default
        // settings through initFormSetting before the new form is returned.
        SysHelpConfigForm sysHelpConfigForm = (SysHelpConfigForm) super.createNewForm(mapping, form, request, response);
        ((ISysHelpConfigService) getServiceImp(request))
                .initFormSetting((IExtendForm) form,
                        new RequestContext(request));
        return sysHelpConfigForm;
    }
}
