/*
 * Serves the web requests for calendar views of modeling apps: listing, creating, editing, saving,
 * copying and loading calendar index data. List queries are narrowed in changeFindPageHQLInfo. The
 * new-form and load paths both run setXFormData, which puts the model's form id, flow info and
 * widget dictionary on the request for the edit page, and for a non-empty model id also the flow
 * flag and the baseInfo JSON. Save and update delegate to the calendar service and, on success,
 * hand the page a script that reloads the calendar index in the parent frame. Services are fetched
 * from the bean container on first use and cached in fields.
 */
package com.selnotix.kmss.sys.modeling.base.business.action;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingCalendarForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingBusinessUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the field-mapping data action, so any action method not overridden here is inherited
 * from that parent.
 */
public class ModelingCalendarAction extends ModelingFieldMappingDataAction {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private IModelingCalendarService modelingCalendarService;

    protected IModelingAppModelService modelingAppModelService;

    private ModelingAppListviewModelDictService
            modelingAppListviewModelDictService;

    /**
     * Looks up the calendar service bean on the first call and keeps it in the field. Every method
     * here reaches the service through this getter, so the field is never read directly elsewhere.
     */
    @Override
    public IModelingCalendarService getServiceImp(HttpServletRequest request) {
        if (modelingCalendarService == null) {
            modelingCalendarService = (IModelingCalendarService) getBean(
                    "modelingCalendarService");
        }
        return modelingCalendarService;
    }

    /**
     * Same lazy lookup and caching, for the app-model service.
     */
    protected IModelingAppModelService getModelingAppModelService(
            HttpServletRequest request) {
        if (modelingAppModelService == null) {
            modelingAppModelService = (IModelingAppModelService) getBean(
                    "modelingAppModelService");
        }
        return modelingAppModelService;
    }

    /**
     * Same lazy lookup, for the listview dictionary service that initBaseInfo reads field and
     * dictionary data from.
     */
    public ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
        if (modelingAppListviewModelDictService == null) {
            modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean(
                    "modelingAppListviewModelDictService");
        }
        return modelingAppListviewModelDictService;
    }

    /**
     * hqlInfo处理，注入hqlInfo的where
     *
     * @param request
     * @param hqlInfo
     * @throws Exception
     */
    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Lets the helper build the base query from the request for ModelingCalendar first. Every
        // later step extends the join and where blocks it produced, so this call must come before
        // them.
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                ModelingCalendar.class);
        // Replaces the order-by with whatever getFindPageOrderBy returns for this request and the
        // helper's value.
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        // 未指定模型时，只保留无版本、草稿版本或当前版本应用下的数据
        if (StringUtil.isNull(request.getParameter("modelMain.fdId"))) {
            // Exposes the application's version under the alias fdVersion. Being a left join, rows
            // whose application has no version keep fdVersion null and pass the first test of the
            // clause below.
            hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(),
                    " ", "left join modelingCalendar.modelMain.fdApplication.fdVersion fdVersion"));
            hqlInfo.setWhereBlock(
                    StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                            " (fdVersion is null or fdVersion.fdStatus = "
                                    + ":draStatus or fdVersion.fdStatus = "
                                    + ":curStatus)"));
            // Status codes are bound as parameters: dra and cur are the draft and current statuses
            // named in the comment above.
            hqlInfo.setParameter("draStatus", "dra");
            hqlInfo.setParameter("curStatus", "cur");
        }
        // Date and model filters from the request are added after the version filter. Both rewrite
        // hqlInfo, so the where block is read back only after they run.
        SysModelingUtil.buildHqlInfoDate(hqlInfo, request,
                ModelingCalendar.class);
        SysModelingUtil.buildHqlInfoModel(hqlInfo, request);
        String whereBlock = hqlInfo.getWhereBlock();
        // Seeds a neutral condition so the appended and-fragments always have a left operand. For
        // example, an empty block with fdModelId=m1 becomes "1=1  and
        // modelingCalendar.modelMain.fdId = :fdModelId".
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = "1=1 ";
        }
        // fdModelId and fdModelName are separate from the modelMain.fdId parameter checked above.
        // A request can carry fdModelId and still receive the version filter.
        String fdModelId = request.getParameter("fdModelId");
        if (!StringUtil.isNull(fdModelId)) {
            whereBlock += " and  modelingCalendar.modelMain.fdId = :fdModelId";
            hqlInfo.setParameter("fdModelId", fdModelId);
        }
        String modelName = request.getParameter("fdModelName");
        if (!StringUtil.isNull(modelName)) {
            whereBlock += " and modelingCalendar.modelMain.fdName= :fdModelName";
            hqlInfo.setParameter("fdModelName", modelName);
        }
        // Written back once at the end, because the two model filters were only appended to the
        // local string.
        hqlInfo.setWhereBlock(whereBlock);
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The parent builds the empty form, and the service's initFormSetting then fills in
        // defaults from the request context.
        ModelingCalendarForm modelingCalendarForm = (ModelingCalendarForm) super.createNewForm(
                mapping, form, request, response);
        IModelingCalendarService modelingPanelService = getServiceImp(request);
        modelingPanelService.initFormSetting((IExtendForm) form,
                new RequestContext(request));
        // The model id is kept on the form so that save and update can later rebuild the redirect
        // URL from getModelMainId.
        String modelMainId = request.getParameter("fdModelId");
        modelingCalendarForm.setModelMainId(modelMainId);
        setXFormData(request, modelMainId);
        return modelingCalendarForm;
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // After the parent fills the form from the stored record, the page data is rebuilt from
        // the model id held on the form rather than from a request parameter.
        super.loadActionForm(mapping, form, request, response);
        setXFormData(request, ((ModelingCalendarForm) form).getModelMainId());
    }

    /**
     * Puts edit-page data for one model on the request. xformId, flowInfo and widgets are always
     * set, while isFlowBoolean and baseInfo depend on the checks below.
     */
    private void setXFormData(HttpServletRequest request, String modelMainId)
            throws Exception {
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        SysFormTemplate xform = appModelUtil
                .getFormByModelId(modelMainId);
        request.setAttribute("xformId", xform.getFdId());
        JSONObject flowInfo = appModelUtil
                .getFlowInfoByModelId(modelMainId);
        request.setAttribute("flowInfo", flowInfo);
        ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
        JSONObject mainWidgets = dictDataUtil.getDictData(modelMainId);
        request.setAttribute("widgets", mainWidgets);
        // The model lookup, the app id and baseInfo need a real id, so they run only for a
        // non-empty one. isFlowBoolean is set only when the model record is found.
        if (StringUtil.isNotNull(modelMainId)) {
            ModelingAppModel model = ((ModelingAppModel) getServiceImp(request)
                    .findByPrimaryKey(modelMainId,
                            "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel",
                            false));
            if (model != null) {
                Boolean isFlowBoolean = model.getFdEnableFlow();
                request.setAttribute("isFlowBoolean", isFlowBoolean);
            }
            ViewActionUtil.setFdAppIdByFdModelId(request, modelMainId);
            initBaseInfo(request, modelMainId);
        }

    }

    @Override
    public ActionForward add(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The start and end markers bracket the timed section. The end marker still runs after an
        // error, because exceptions are caught into messages.
        TimeCounter.logCurrentTime("Action-add", true, getClass());
        KmssMessages messages = new KmssMessages();
        String forword = "edit";
        try {
            ModelingCalendarForm mainForm = (ModelingCalendarForm) createNewForm(
                    mapping, form, request, response);
            String fdModelId = request.getParameter("fdModelId");
            if (StringUtil.isNotNull(fdModelId)) {
                ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
                initBaseInfo(request, fdModelId);
            }
            // Publishes the form under the name returned by getFormName, where the edit page reads
            // it.
            request.setAttribute(getFormName(mainForm, request), mainForm);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-add", false, getClass());

        // On error, a return page with button 0 is saved and the failure forward is used.
        // Otherwise the edit forward renders the new form.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward(forword, mapping, form, request, response);
        }
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        // Read before the try block so the success branch can pick the dialog forward.
        String isInDialog = request.getParameter("isInDialog");
        try {
            // Only POST may change data. Any other method raises UnexpectedRequestException, which
            // is caught into messages and sends the user back to edit.
            if ("POST".equals(request.getMethod())) {
                IModelingCalendarService modelingCalendarService = getServiceImp(
                        request);
                modelingCalendarService.update((IExtendForm) form,
                        new RequestContext(request));
            } else {
                throw new UnexpectedRequestException();
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-update", false, getClass());

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            // Inside a dialog, the plain success forward is used and no redirect script is built.
            if ("true".equals(isInDialog)) {
                return getActionForward("success", mapping, form, request,
                        response);
            }
            ModelingCalendarForm panelForm = (ModelingCalendarForm) form;
            // The script sets the src of the parent document's trigger_iframe to the calendar
            // index for this model, so that frame reloads after the change. The id is URL-encoded
            // before it goes inside the quoted string.
            StringBuilder builder = new StringBuilder();
            builder.append(
                    "var url = Com_Parameter.ContextPath+'sys/modeling/base/views/business/calendar/calendar_index.jsp?fdModelId=")
                    .append(encodeModelId(panelForm.getModelMainId())).append("';\n");
            builder.append(
                    "\t\t\tvar iframe = window.parent.document.getElementById(\"trigger_iframe\");\n");
            builder.append("\t\t\t$(iframe).attr(\"src\",url);");
            // runScript is read by the page behind the successAndRedirect forward.
            request.setAttribute("runScript", builder.toString());
            return getActionForward("successAndRedirect", mapping, form,
                    request, response);
        }
    }

    /**
     * Mirrors update but calls the service's add and has no dialog branch. Errors return to edit
     * with the messages saved.
     */
    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();

        try {
            if ("POST".equals(request.getMethod())) {
                IModelingCalendarService modelingCalendarService = getServiceImp(
                        request);
                modelingCalendarService.add((IExtendForm) form,
                        new RequestContext(request));
            } else {
                throw new UnexpectedRequestException();
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-save", false, getClass());

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            ModelingCalendarForm panelForm = (ModelingCalendarForm) form;
            StringBuilder builder = new StringBuilder();
            builder.append(
                    "var url = Com_Parameter.ContextPath+'sys/modeling/base/views/business/calendar/calendar_index.jsp?fdModelId=")
                    .append(encodeModelId(panelForm.getModelMainId())).append("';\n");
            builder.append(
                    "\t\t\tvar iframe = window.parent.document.getElementById(\"trigger_iframe\");\n");
            builder.append("\t\t\t$(iframe).attr(\"src\",url);");
            request.setAttribute("runScript", builder.toString());
            return getActionForward("successAndRedirect", mapping, form,
                    request, response);
        }
    }

    /**
     * String.valueOf turns a null id into the text "null", so a form without a model id yields
     * fdModelId=null. Example: "a b&c" encodes as "a+b%26c". UTF-8 is always supported, so the
     * checked exception does not arise in practice.
     */
    private static String encodeModelId(String modelMainId)
            throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(modelMainId), "UTF-8");
    }

    /**
     * Builds the baseInfo JSON for the edit page from two sources: modelDict and fieldInfos come
     * from the listview dictionary service, and views come from the ModelingAppView rows of this
     * model.
     */
    protected void initBaseInfo(HttpServletRequest request, String fdModelId)
            throws Exception {
        // A context built without the request carries only fdAppModelId, the one parameter the
        // dictionary service gets here.
        RequestContext requestInfo = new RequestContext();
        requestInfo.setParameter("fdAppModelId", fdModelId);
        ViewActionUtil.setModelXformId(request, fdModelId);
        JSONObject baseInfo = new JSONObject();
        List<String> modelDictList = getModelingAppListviewModelDictService()
                .getDataList(requestInfo);
        // Entries 0 and 2 of the list are each converted to JSON arrays. When the list is empty,
        // both keys are left out and only views is present.
        if (!ArrayUtil.isEmpty(modelDictList)) {
            baseInfo.put("modelDict", JSONArray.fromObject(modelDictList.get(0)));
            baseInfo.put("fieldInfos",
                    JSONArray.fromObject(modelDictList.get(2)));
        }
        HQLInfo hql = new HQLInfo();
        hql.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView");
        // Values are selected per view in the order fdId, fdName, fdMobile, fdIsNew.
        hql.setSelectBlock("fdId,fdName,fdMobile,fdIsNew");
        hql.setWhereBlock("fdModel.fdId = :fdModelId");
        hql.setParameter("fdModelId", fdModelId);
        List views = getServiceImp(request).findValue(hql);
        baseInfo.put("views", views);
        // Stored on the request as text, not as the JSON object.
        request.setAttribute("baseInfo", baseInfo.toString());
    }

    /**
     * Returns calendar index data in the lui-source attribute, with an empty array when type is
     * missing. Otherwise buildIndex runs only if isAuthEnabled accepts businessId and type, and
     * its results are read back from the datas attribute. If datas is absent, an empty array is
     * returned instead.
     */
    public ActionForward indexData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        KmssMessages messages = new KmssMessages();
        // Set before any parameter is read, since the servlet request ignores the encoding once
        // parameters have been parsed.
        request.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=utf-8");
        String type = request.getParameter("type");
        com.alibaba.fastjson.JSONArray json = new com.alibaba.fastjson.JSONArray();
        try {
            if (StringUtil.isNull(type)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "403");
                request.setAttribute("lui-source", json);
            } else {
                String businessId = request.getParameter("businessId");
                if (ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
                    ModelingBusinessUtil.buildIndex(type, request);
                }
                // The cast requires datas to hold a fastjson array. Anything else throws
                // ClassCastException, which the generic catch turns into the failure page.
                json = (com.alibaba.fastjson.JSONArray) request
                        .getAttribute("datas");
                request.setAttribute("lui-source",
                        json == null ? new com.alibaba.fastjson.JSONArray()
                                : json);
            }
        } catch (NoRecordException e) {
            // A missing record gets a global message saying the view does not exist, ahead of the
            // generic handler.
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            // Forwards here are resolved on the mapping directly, not through getActionForward.
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("lui-source");
        }
    }

    /**
     * Copies the calendar views whose ids are posted as List_Selected. Only POST is accepted.
     */
    public ActionForward copyView(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-copyView", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if ("POST".equals(request.getMethod())) {
                String[] ids = request.getParameterValues("List_Selected");
                // The operation-log settings are made before the copy call, so they are already in
                // place while it runs.
                OperLogUtil.setMultiLog(true);
                OperLogUtil.setMethod("copy");
                // With no selection the copy is skipped and the request still reports success.
                if (ids != null) {
                    getServiceImp(request).copyView(ids);
                }
            } else {
                throw new UnexpectedRequestException();
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        // The return page is saved on both outcomes, with button 1. add and indexData, by
        // contrast, save it only on error and with button 0.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                1).save(request);
        TimeCounter.logCurrentTime("Action-copyView", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("success", mapping, form, request, response);
    }

}
