/*
 * Manages automatic-fill settings for a model and the timeout strategies attached to each setting.
 * Loading a form puts the model id, the chosen flow's id and name, the cron from the time config,
 * and a JSON list of saved strategies into request attributes. Create and update accept POST only.
 * After the fill record is written, each stores its id as the request attribute fdAutomaticFillId
 * and then calls the strategy service's save with the request. The three services are fetched by
 * bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.action;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutomaticFillForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutoTimeoutStrategy;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillService;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingAutomaticFillAction extends ModelingFieldMappingDataAction {

    /**
     * Lazily filled by getServiceImp; the other two service fields follow the same pattern through
     * their own getters.
     */
    protected IModelingAutomaticFillService modelingAutomaticFillService;
    private IModelingAppFlowService modelingAppFlowService;
    private IModelingAutoTimeoutStrategyService iModelingAutoTimeoutStrategyService;

    @Override
    public IModelingAutomaticFillService getServiceImp(HttpServletRequest request) {
        if (modelingAutomaticFillService == null) {
            modelingAutomaticFillService = (IModelingAutomaticFillService) getBean("modelingAutomaticFillService");
        }
        return modelingAutomaticFillService;
    }

    public IModelingAppFlowService getModelingAppFlowServiceImp() {
        if (modelingAppFlowService == null) {
            modelingAppFlowService = (IModelingAppFlowService) getBean("modelingAppFlowService");
        }
        return modelingAppFlowService;
    }

    public IModelingAutoTimeoutStrategyService getModelingAutoTimeoutStrategyService() {
        if (iModelingAutoTimeoutStrategyService == null) {
            iModelingAutoTimeoutStrategyService = (IModelingAutoTimeoutStrategyService) getBean("modelingAutoTimeoutStrategyService");
        }
        return iModelingAutoTimeoutStrategyService;
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.loadActionForm(mapping, form, request, response);
        // The cast requires the form to be a ModelingAutomaticFillForm.
        setXFormData(request, (ModelingAutomaticFillForm) form);
    }

    private void setXFormData(HttpServletRequest request,
            ModelingAutomaticFillForm modelingAutomaticFillForm) throws Exception {
        request.setAttribute("fdAppModelId",
                modelingAutomaticFillForm.getFdModelId());
        // The flow is looked up by the form's fdFlowId and used without a null check, so the id
        // must match a stored flow or the next lines throw.
        ModelingAppFlow modelingAppFlow = (ModelingAppFlow) getModelingAppFlowServiceImp().findByPrimaryKey(modelingAutomaticFillForm.getFdFlowId());
        request.setAttribute("fdFlowId",
                modelingAppFlow.getFdId());
        request.setAttribute("fdFlowName",
                modelingAppFlow.getFdName());
        JSONObject fdTimeCfg = JSONObject.fromObject(modelingAutomaticFillForm.getFdTimeCfg());
        // cron is exposed only when the parsed time config has that key; any other keys are
        // ignored here.
        if (fdTimeCfg != null && fdTimeCfg.containsKey("cron")) {
            request.setAttribute("cron",
                    fdTimeCfg.get("cron"));
        }

        //查询出可能已经保存的触发器信息(包括触发器动作和时间戳)
        IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService = getModelingAutoTimeoutStrategyService();
        HQLInfo hqlInfo = new HQLInfo();
        // Selects the strategies whose fdAutomaticFillId equals this form's fdId; when none match,
        // the attribute becomes "[]".
        hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.fdAutomaticFillId = :fdId");
        hqlInfo.setParameter("fdId", modelingAutomaticFillForm.getFdId());
        List<ModelingAutoTimeoutStrategy> list = modelingAutoTimeoutStrategyService.findList(hqlInfo);
        JSONArray jsonArr = new JSONArray();
        JSONObject json = null;
        // Each strategy becomes an object with the keys fdId, timeoutStrategyName, actionType,
        // actionJson and timeoutStamp.
        for (ModelingAutoTimeoutStrategy param : list) {
            json = new JSONObject();
            json.put("fdId", param.getFdId());
            json.put("timeoutStrategyName", param.getFdName());
            json.put("actionType", param.getFdActionType());
            //对动作json中的双引号进行转义
            json.put("actionJson", param.getFdActionJson().replaceAll("\"", "\\\\\""));
            json.put("timeoutStamp", param.getFdTimeoutStamp());
            jsonArr.add(json);
        }
        // The list is stored as a JSON string rather than as objects.
        request.setAttribute("autoTimeoutStrategyList", jsonArr.toString());
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
            throws Exception {
        // The base criteria are built first, and the model filter is then joined on with " and ",
        // bound to the raw fdModelId parameter.
        super.changeFindPageHQLInfo(request, hqlInfo);
        String fdModelId = request.getParameter("fdModelId");
        hqlInfo.setWhereBlock(StringUtil.linkString(
                hqlInfo.getWhereBlock(), " and ", "fdModel.fdId=:fdModel"));
        hqlInfo.setParameter("fdModel", fdModelId);
        // HQLHelper is applied last, after the model filter is in place, and is given the
        // ModelingAutomaticFill class.
        HQLHelper.by(request).buildHQLInfo(hqlInfo, ModelingAutomaticFill.class);
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ModelingAutomaticFillForm fillForm = (ModelingAutomaticFillForm) super.createNewForm(mapping, form, request, response);
        // 加载主表单扩展参数
        getServiceImp(request).initFormSetting((IExtendForm) form, new RequestContext(request));
        // The new form takes its model id from the fdModelId request parameter.
        String modelId = request.getParameter("fdModelId");
        fillForm.setFdModelId(modelId);
        // 设置默认启用
        fillForm.setFdIsEnable(1);
        return fillForm;
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        String isInDialog = request.getParameter("isInDialog");
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            // The fill record is updated first, so its fdId is known before the strategies are
            // saved.
            getServiceImp(request).update((IExtendForm) form, new RequestContext(request));
            // 保存触发器信息
            request.setAttribute("fdAutomaticFillId", ((IExtendForm) form).getFdId());
            getModelingAutoTimeoutStrategyService().save(request);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        if (messages.hasError()) {
            // The messages are stored on the return page so the edit view can show them.
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            // Inside a dialog the plain success forward is used; otherwise the user is redirected
            // to this record's edit page, for example fdId=abc gives
            // "...modelingAutomaticFill.do?method=edit&fdId=abc".
            if (StringUtil.isNotNull(isInDialog) && "true".equals(isInDialog)) {
                return getActionForward("success", mapping, form, request, response);
            }
            ModelingAutomaticFillForm modelingAutomaticFillForm = (ModelingAutomaticFillForm) form;
            String url = "/sys/modeling/base/modelingAutomaticFill.do?method=edit&fdId=" + modelingAutomaticFillForm.getFdId();
            request.setAttribute("redirectto", url);
            return getActionForward("successAndRedirect", mapping, form, request, response);
        }
    }


    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            // add returns the new record's id, and that id is what links the strategies saved
            // next.
            String fdId = getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
            // 保存触发器信息
            request.setAttribute("fdAutomaticFillId", fdId);
            getModelingAutoTimeoutStrategyService().save(request);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            ModelingAutomaticFillForm modelingAutomaticFillForm = (ModelingAutomaticFillForm) form;
            // The script points the parent page's cfg_iframe at the automatic-fill index for this
            // model; the model id goes through escapeJsString because it sits inside a
            // single-quoted JavaScript literal.
            String script =
                    "var url = Com_Parameter.ContextPath+'sys/modeling/base/automaticFill/index.jsp?fdModelId=" +
                            escapeJsString(modelingAutomaticFillForm.getFdModelId()) + "';\n" +
                            "\t\t\tvar iframe = window.parent.document.getElementById(\"cfg_iframe\");\n" +
                            "\t\t\t$(iframe).attr(\"src\",url);";
            request.setAttribute("runScript", script);
            return getActionForward("successAndRedirect", mapping, form, request, response);
        }
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
