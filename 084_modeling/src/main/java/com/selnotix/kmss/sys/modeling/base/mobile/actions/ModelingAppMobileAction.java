/*
 * Web action for mobile designs that belong to a modeling application. It loads a stored design
 * into the edit form, or builds a blank one for an application, and limits list queries to one
 * application. It saves or updates designs and then returns to the edit page. Save and update
 * accept only POST and collect any exception into messages. Both always set a redirect URL from
 * the form's application id, the s_path parameter and the record id, and pick the failure forward
 * when an error was collected. The other handlers return JSON: index templates with localized
 * names, chart data, and portal list or report data written straight to the response.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.util.ReaderUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingAppMobileAction extends ExtendAction {

    /**
     * Cached service, filled on the first getServiceImp call, so handlers should go through
     * getServiceImp rather than read the field.
     */
    protected IModelingAppMobileService modelingAppMobileService;

    @Override
    protected IModelingAppMobileService getServiceImp(
            HttpServletRequest request) {
        // The bean named modelingAppMobileService is looked up only while the field is null; later
        // calls return the cached instance.
        if (modelingAppMobileService == null) {
            modelingAppMobileService = (IModelingAppMobileService) getBean(
                    "modelingAppMobileService");
        }
        return modelingAppMobileService;
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
        String fdAppId = request.getParameter("fdAppId");
        String fdId = request.getParameter("fdId");
        String version = "custom";
        // The stored design is looked up by fdId before fdAppId is checked, so an existing record
        // is found by its own id alone.
        ModelingAppMobile appMobile = (ModelingAppMobile) getServiceImp(
                request).findByPrimaryKey(fdId);
        // Without fdAppId nothing is converted, so the method ends in NoRecordException even when
        // fdId names an existing record.
        if (StringUtil.isNotNull(fdAppId)) {
            // No stored record: build an unsaved design owned by the current user, created now,
            // and linked to the application found by fdAppId.
            if (appMobile == null) {
                appMobile = new ModelingAppMobile();
                appMobile.setDocCreator(UserUtil.getUser());
                appMobile.setDocCreateTime(new Date());
                appMobile.setFdApplication(
                        (ModelingApplication) getServiceImp(request)
                                .findByPrimaryKey(fdAppId,
                                        "com.selnotix.kmss.sys.modeling.base.model.ModelingApplication",
                                        false));
            } else {
                // The stored record's fdIndex decides the version attribute set below.
                version = appMobile.getFdIndex();
            }
            rtnForm = getServiceImp(request)
                    .convertModelToForm((IExtendForm) form, appMobile,
                            new RequestContext(request));
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        // Only the exact string "custom" maps to "custom". An fdIndex of null or any other value
        // yields "fixed", and a newly built record keeps the initial "custom".
        request.setAttribute("version", "custom".equals(version) ? version : "fixed");
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        hqlInfo.setModelName(getServiceImp(request).getModelName());
        // The where block starts at "1=1" so that each optional condition can be appended with "
        // and ".
        StringBuffer whereBf = new StringBuffer();
        // Sets the AllCheck check type to NO in this query's check parameters.
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        whereBf.append("1=1");
        String tableName = hqlInfo.getModelTable();
        String fdAppId = request.getParameter("fdAppId");
        if (StringUtil.isNotNull(fdAppId)) {
            // The application id is bound as the named parameter fdAppId and is never concatenated
            // into the HQL.
            whereBf.append(
                    " and " + tableName + ".fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
        }
        // Replaces any where block the superclass set, then lets CriteriaUtil merge the request's
        // criteria for ModelingAppMobile.
        hqlInfo.setWhereBlock(whereBf.toString());
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                ModelingAppMobile.class);
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.createNewForm(mapping, form, request, response);
        ModelingAppMobileForm appMobileForm = (ModelingAppMobileForm) form;
        String fdAppId = request.getParameter("fdAppId");
        String fdType = request.getParameter("fdType");
        // The new form is tied to the application from fdAppId, so a later save links the design
        // to it.
        appMobileForm.setFdApplicationId(fdAppId);
        // The design config starts from ReaderUtil's custom template for the fdType parameter and
        // is stored as JSON text.
        JSONObject indexTmp = ReaderUtil
                .getMobileDesignCustomTmp(fdType);
        appMobileForm.setFdDesignCfg(indexTmp.toString());
        // isNew and version "custom" are request attributes for the view, matching what
        // loadActionForm sets for an unsaved design.
        request.setAttribute("isNew",Boolean.TRUE);
        request.setAttribute("version", "custom");
        return appMobileForm;
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-update", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            ModelingAppMobileForm appMobileForm = (ModelingAppMobileForm) form;
            // A form without a creator id gets the current user's id before the service update.
            if (appMobileForm.getDocCreatorId() == null) {
                appMobileForm.setDocCreatorId(UserUtil.getUser().getFdId());
            }
            getServiceImp(request).update(appMobileForm,
                    new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        // The redirect URL is built even when the update failed. The fdId comes from the form, so
        // the edit page reopens the same record, and a missing s_path appears in the URL as the
        // text null.
        ModelingAppMobileForm modelingAppMobile = (ModelingAppMobileForm) form;
        String url = "/sys/modeling/base/mobile/modelingAppMobile.do?method=edit&fdAppId="
                + modelingAppMobile.getFdApplicationId() + "&s_path=" + request.getParameter("s_path") 
                + "&fdId=" + modelingAppMobile.getFdId();
        request.setAttribute("redirectto",url);
        TimeCounter.logCurrentTime("Action-update", false,
                getClass());
        // On error, the messages go to a return page with one button and the failure forward.
        // Otherwise the successAndRedirect forward is used, with redirectto already set.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(1).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("successAndRedirect", mapping, form, request, response);
    }
    
    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-save", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            // The form is added as a new record, so the fdId read below is the one the form holds
            // after the add.
            getServiceImp(request).add((IExtendForm) form,
                    new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        // Uses the same redirect to the edit page as update.
        ModelingAppMobileForm modelingAppMobile = (ModelingAppMobileForm) form;
        String url = "/sys/modeling/base/mobile/modelingAppMobile.do?method=edit&fdAppId="
                + modelingAppMobile.getFdApplicationId() + "&s_path=" + request.getParameter("s_path") 
                + "&fdId=" + modelingAppMobile.getFdId();
        request.setAttribute("redirectto",url);
        TimeCounter.logCurrentTime("Action-save", false,
                getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(1).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("successAndRedirect", mapping, form, request, response);
    }

    public ActionForward getIndexTemplate(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ReturnJson rs = ReturnJson.getInstance();
        try {
            // Only GET is served; any other method is turned into an error message in the returned
            // JSON.
            if (!"GET".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            JSONObject indexTmp = ReaderUtil
                    .getMobileDesignIndexTmp();
            JSONArray templates = indexTmp.getJSONArray("template");
            // Each entry under "template" gains name and desc, resolved from its nameMsg and
            // descMsg resource keys. A failure here lands in the catch, so the response carries
            // the error message instead of data.
            for (int i = 0; i < templates.size(); i++) {
                JSONObject temp = templates.getJSONObject(i);
                temp.put("name", ResourceUtil.getString(temp.getString("nameMsg")));
                temp.put("desc", ResourceUtil.getString(temp.getString("descMsg")));
            }
            rs.setRtnData(indexTmp);
        } catch (Exception e) {
            rs.errMsg(e.getMessage());
            logger.error(e.getMessage(), e);
        }
        // The ReturnJson result is always placed in lui-source, whether it holds data or an error.
        request.setAttribute("lui-source", rs.getRtnJson());
        return getActionForward("lui-source", mapping, form, request,
                response);
    }

    public ActionForward getChartData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String appId = request.getParameter("appId");
        String chartType = request.getParameter("chartType");
        // appId and chartType go to the service as given, and its array is handed to the
        // lui-source view unchanged.
        JSONArray rtn = getServiceImp(request).getChartData(appId, chartType);
        request.setAttribute("lui-source", rtn);
        return getActionForward("lui-source", mapping, form, request,
                response);
    }

    /**
     * 获取列表或报表数据
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getPortalDatas(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject json = new JSONObject();
        json = getServiceImp(request).getPortalDataByType(request);
        // An empty result writes nothing. In both cases the method returns null, so no forward is
        // followed after the response is written here.
        if (!json.isEmpty()) {// 列表或报表数据
            // The encoding is set before getWriter is called, as the servlet API requires for it
            // to apply to the JSON text.
            response.setCharacterEncoding("UTF-8");
            response.getWriter().append(json.toString());
            response.getWriter().flush();
            response.getWriter().close();
        }
        return null;
    }
}
