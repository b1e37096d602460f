/*
 * Web action for the mobile list views of a modeling model. Before deferring to the inherited add
 * and edit, it looks up the model and exposes whether its flow is enabled. It also sets the
 * application id from the model and puts base info into the request as a JSON string: the model
 * dictionary, field infos and the model's mobile or new views. update sends failures back to the
 * edit page, and sends successes either to the dialog success forward or to a redirect to the
 * list-view config page. List queries are filtered by the fdPcAndMobile flag and by model id. Both
 * services are looked up lazily from the bean container and cached in fields.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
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

public class ModelingAppMobileListViewAction extends ModelingFieldMappingDataAction {

    protected IModelingAppMobileListViewService modelingAppMobileListViewService;

    /**
     * Cached dictionary service, filled by its getter on first use.
     */
    private ModelingAppListviewModelDictService modelingAppListviewModelDictService;

    @Override
    protected IModelingAppMobileListViewService getServiceImp(
            HttpServletRequest request) {
        if (modelingAppMobileListViewService == null) {
            modelingAppMobileListViewService = (IModelingAppMobileListViewService) getBean(
                    "modelingAppMobileListViewService");
        }
        return modelingAppMobileListViewService;
    }

    public ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
        if (modelingAppListviewModelDictService == null) {
            modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean(
                    "modelingAppListviewModelDictService");
        }
        return modelingAppListviewModelDictService;
    }


    /**
     * The request context built here carries only fdAppModelId, which the dictionary service reads
     * to pick the model.
     */
    protected void initBaseInfo(HttpServletRequest request,String fdModelId)
            throws Exception {
        RequestContext requestInfo = new RequestContext();
        requestInfo.setParameter("fdAppModelId", fdModelId);
        JSONObject baseInfo = new JSONObject();
        List<String> modelDictList = this.getModelingAppListviewModelDictService()
                .getDataList(requestInfo);
        // Entries 0 and 2 of the list are parsed as JSON arrays for modelDict and fieldInfos, and
        // entry 1 is not read here. A non-empty list must therefore hold at least three entries,
        // or get(2) throws.
        if (!ArrayUtil.isEmpty(modelDictList)) {
           baseInfo.put("modelDict",
                   JSONArray.fromObject(modelDictList.get(0)));
           baseInfo.put("fieldInfos",
                   JSONArray.fromObject(modelDictList.get(2)));
        }
        // 获取视图列表
        HQLInfo hql = new HQLInfo();
        hql.setModelName(
                "com.selnotix.kmss.sys.modeling.base.model.ModelingAppView");
        hql.setSelectBlock("fdId,fdName");
        // A view qualifies when it belongs to the model and is either marked mobile or flagged
        // new. For example, a view with fdMobile false and fdIsNew true is still listed.
        hql.setWhereBlock("fdModel.fdId=:fdModelId and (fdMobile=:fdMobile or fdIsNew = :fdIsNew)");
        hql.setParameter("fdModelId", fdModelId);
        hql.setParameter("fdMobile", Boolean.TRUE);
        hql.setParameter("fdIsNew", Boolean.TRUE);
        List views = getServiceImp(request).findValue(hql);
        baseInfo.put("views", views);
        // The base info is stored as JSON text rather than as an object.
        request.setAttribute("baseInfo", baseInfo.toString());
    }

    @Override
    public ActionForward add(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String fdModelId = request.getParameter("fdModelId");
        // Without fdModelId, no model attribute, application id or base info is set, and only the
        // inherited add runs.
        if (StringUtil.isNotNull(fdModelId)) {
            ModelingAppModel model = (ModelingAppModel) getServiceImp(request)
                    .findByPrimaryKey(fdModelId,
                            "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel",
                            false);
            // An unknown model id leaves isFlowBoolean unset, but the application id and base info
            // are still prepared.
            if (model != null) {
                Boolean isFlowBoolean = model.getFdEnableFlow();
                request.setAttribute("isFlowBoolean", isFlowBoolean);
            }
            ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
            initBaseInfo(request, fdModelId);
        }
        return super.add(mapping, form, request, response);
    }

    @Override
    public ActionForward edit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String fdModelId = request.getParameter("fdModelId");
        // Same preparation as add, done before the inherited edit builds the form.
        if (StringUtil.isNotNull(fdModelId)) {
            ModelingAppModel model = (ModelingAppModel) getServiceImp(request)
                    .findByPrimaryKey(fdModelId,
                            "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel",
                            false);
            if (model != null) {
                Boolean isFlowBoolean = model.getFdEnableFlow();
                request.setAttribute("isFlowBoolean", isFlowBoolean);
            }
            ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
            initBaseInfo(request, fdModelId);
        }
        return super.edit(mapping, form, request, response);
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-update", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        // isInDialog is read up front because it decides the success forward after the update.
        String isInDialog = request.getParameter("isInDialog");
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            getServiceImp(request).update((IExtendForm) form,
                    new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false,
                getClass());
        // On error, the messages are saved and the edit forward is returned, so the user stays on
        // the form.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            // Only the exact value "true" selects the dialog success forward. Any other value
            // redirects to the list-view config page.
            if (StringUtil.isNotNull(isInDialog) && "true".equals(isInDialog)) {
                return getActionForward("success", mapping, form, request,
                        response);
            }
            // 返回至移动端视图列表
            ModelingAppMobileListViewForm modelingAppMobileListViewForm = (ModelingAppMobileListViewForm) form;
            // The redirect goes to the config page for the form's model with fdMobile=true, and
            // passes this action's URL as actionUrl.
            String url = "/sys/modeling/base/mobile/viewDesign/listView/config/index_body.jsp?fdModelId="
                    + modelingAppMobileListViewForm.getFdModelId() + "&fdMobile=true"
                    + "&actionUrl=/sys/modeling/base/mobile/modelingAppMobileListView.do";
            request.setAttribute("redirectto", url);
            return getActionForward("successAndRedirect", mapping, form, request,
                    response);
        }
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        hqlInfo.setModelName(getServiceImp(request).getModelName());

        String tableName = hqlInfo.getModelTable();
        // 获取现有where
        String whereBlock = hqlInfo.getWhereBlock();
        // Any where block set by the superclass is kept. "1=1 " is seeded only when it is empty,
        // so the " and " clauses below always have a left side.
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = "1=1 ";
        }
        String all = request.getParameter("all");
        // all=true lists only views whose fdPcAndMobile is true. Otherwise only null or false
        // match, so a view with a null flag appears in the plain mobile list but not in the full
        // list.
        if (!StringUtil.isNull(all) && "true".equals(all)) {
            // 全部的列表视图，则查询支持电脑与移动的列表视图
            whereBlock += " and " + tableName + ".fdPcAndMobile IS TRUE ";
        } else {
            // 移动的列表视图，则查询支持移动，但不支持电脑的
            whereBlock += " and (" + tableName + ".fdPcAndMobile IS NULL " + " or " + tableName + ".fdPcAndMobile IS FALSE )";
        }
        // modelId查询条件
        String fdModelId = request.getParameter("fdModelId");
        if (!StringUtil.isNull(fdModelId)) {
            // The model id is bound as the named parameter fdModelId.
            whereBlock += " and " + tableName + ".fdModel.fdId = :fdModelId";
            hqlInfo.setParameter("fdModelId", fdModelId);
        }
        hqlInfo.setWhereBlock(whereBlock);
        // After the where block is set, CriteriaUtil merges the request's criteria for
        // ModelingAppMobileListView.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                ModelingAppMobileListView.class);
    }

    @Override
    public ActionForward deleteall(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The multi-log flag is set before the inherited bulk delete runs, so it is already on
        // while the deletes happen.
        OperLogUtil.setMultiLog(true);
        return super.deleteall(mapping, form, request, response);
    }

    public ActionForward checkTabRelation(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String tabId = request.getParameter("tabId");
        JSONArray jsonarr = new JSONArray();
        // The service fills the array passed in, and the array, empty if nothing was added,
        // becomes the lui-source result for tabId.
        getServiceImp(request).checkTabRelation(tabId, jsonarr);
        request.setAttribute("lui-source", jsonarr);
        return getActionForward("lui-source", mapping, form, request,
                response);

    }

}
