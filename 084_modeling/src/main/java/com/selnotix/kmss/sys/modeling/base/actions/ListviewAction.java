/*
 * Serves business list views of modeling apps: the page shell, its data, its export and a small
 * formula-evaluation endpoint. Each request names a list view through the `listviewId` parameter.
 * The list-view service checks access for that id, and the view record then supplies the target
 * model name, the paging setting, the conditions, ordering, operations and display columns. Before
 * the page is rendered, `index` loads the model's field dictionary and drops any condition,
 * default-filter or display entry whose field the dictionary does not mention. `getServiceImp`
 * maps the view's model name through the system data dictionary to the service bean that the
 * inherited result and export code use.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListviewAction extends BaseListviewAction {

    public static Logger log = LoggerFactory.getLogger(ListviewAction.class);

    private IModelingAppListviewService modelingAppListviewService;

    private ModelingAppListviewModelDictService modelingAppListviewModelDictService;

    /**
     * Looked up by bean name on first call and then cached in the field.
     */
    protected IModelingAppListviewService getModelingAppListviewService() {
        if (modelingAppListviewService == null) {
            modelingAppListviewService = (IModelingAppListviewService) getBean(
                    "modelingAppListviewService");
        }
        return modelingAppListviewService;
    }

    public ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
        if (modelingAppListviewModelDictService == null) {
            modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean("modelingAppListviewModelDictService");
        }
        return modelingAppListviewModelDictService;
    }

    /**
     * Besides the request attributes, records the model id as the form's xform id through
     * `ViewActionUtil` before the dictionary is queried.
     */
    protected void loadModelDict(HttpServletRequest request, String fdModelId) throws Exception {
        RequestContext requestInfo = new RequestContext();
        requestInfo.setParameter("fdAppModelId", fdModelId);
        ViewActionUtil.setModelXformId(request, fdModelId);
        List<String> modelDictList = getModelingAppListviewModelDictService()
                .getDataList(requestInfo);
        // When the list is non-empty, it is expected to have at least three entries: index 0 is
        // the model dictionary text and index 2 is the full field list. Index 1 is not used here.
        if (!ArrayUtil.isEmpty(modelDictList)) {
            request.setAttribute("modelDict", modelDictList.get(0));
            request.setAttribute("allField", modelDictList.get(2));
        }
    }

    /**
     * A missing `listviewId` throws `UnexpectedRequestException`. An unknown id, or any failure
     * while looking it up, ends as `NoRecordException`, which `index` and `data` turn into a "view
     * does not exist" message.
     */
    private String getModelName(HttpServletRequest request) {
        String listviewId = request.getParameter("listviewId");
        if (StringUtil.isNull(listviewId)) {
            throw new UnexpectedRequestException();
        }
        String fdModelName = null;
        try {
            IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) getBean(
                    "modelingAppListviewService");
            if (modelingAppListviewService.getBaseDao().isExist(
                    ModelingAppListview.class.getName(),
                    listviewId)) {
                ModelingAppListview view = (ModelingAppListview) modelingAppListviewService
                        .findByPrimaryKey(listviewId);
                fdModelName = view.getFdModelName();
            }
        } catch (Exception e) {
            // The exception is only logged; `fdModelName` stays null, so the check below reports
            // it as a missing record.
            log.error(e.getMessage(), e);
        }
        if (fdModelName == null) {
            throw new NoRecordException();
        }
        return fdModelName;
    }

    /**
     * Goes listview id → view's model name → dictionary model → service bean name, so each view is
     * served by its own model's main service.
     */
    @Override
    protected IModelingAppModelMainBaseService getServiceImp(HttpServletRequest request) {
        SysDictModel dictModel = SysDataDict.getInstance().getModel(
                getModelName(request));
        return (IModelingAppModelMainBaseService) getBean(
                dictModel.getServiceBean());
    }

    /**
     * Returns null for a missing id so that callers such as `index` can answer with a 404 instead
     * of throwing.
     */
    @Override
    protected ModelingAppListviewBase getModelingSearchModel(HttpServletRequest request)
            throws Exception {
        String listviewId = request.getParameter("listviewId");
        if (StringUtil.isNull(listviewId)) {
            return null;
        }
        return (ModelingAppListview) getModelingAppListviewService()
                .findByPrimaryKey(listviewId, ModelingAppListview.class, true);
    }

    public ActionForward index(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            String listviewId = request.getParameter("listviewId");
            // The access check comes first, so a refused user gets the 403 page before the view is
            // even loaded.
            if (!getModelingAppListviewService().isAuthEnabled(listviewId)) {
                return getActionForward("e403", mapping, form, request,
                        response);
            }
            ModelingAppListview listview = (ModelingAppListview) getModelingSearchModel(
                    request);
            if (listview == null) {
                return getActionForward("e404", mapping, form, request,
                        response);
            }
            // Must run before the filtering below, because `FilterMutiAddress` reads the
            // `modelDict` attribute this call sets.
            loadModelDict(request, listview.getFdModel().getFdId());
            String modelDict = (String) request.getAttribute("modelDict");
            // Changes the loaded view object in place, so every later step sees only fields that
            // exist in the model dictionary.
            this.FilterMutiAddress(listview, modelDict);
            String pageSetting = listview.getFdPageSetting();
            String s_pagingType = request.getParameter("pagingtype");
            // The request parameter `pagingtype=simple` or page setting "2" gives the simple
            // layout, and setting "3" gives the changeable one. Any other value sets no
            // `pageLayout`, which leaves the choice to the page.
            if ("simple".equals(s_pagingType) || "2".equals(pageSetting)) {
                request.setAttribute("pageLayout", "sys.ui.paging.simple2");
            } else if ("3".equals(pageSetting)) {
                request.setAttribute("pageLayout", "sys.ui.paging.can.change");
            }
            // `getModelName` looks the view up again from `listviewId` rather than reusing the
            // loaded object.
            request.setAttribute("viewConditionInfo",
                    this.getListviewCondition(
                            this.getModelName(request),
                            listview));
            request.setAttribute("viewOrderInfo",
                    getViewOrderBy(listview));
            request.setAttribute("operList", ViewoperUtil.buildOperList(listview));
            String fdDisplay = ViewoperUtil.buildDisplay(listview);
            request.setAttribute("fdDisplay", fdDisplay);
            request.setAttribute("fdDisplayCss",
                    listview.getFdDisplayCssSet());
            request.setAttribute("newListview", "");
        } catch (NoRecordException e) {
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }
        // Any caught error, including a missing view, is saved as a return page with one button
        // and sent to the "failure" forward instead of "index".
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("index", mapping, form, request, response);
    }

    /**
     * The access check sits outside the try block, so an exception it raises propagates instead of
     * becoming an error page.
     */
    public ActionForward data(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        String listviewId = request.getParameter("listviewId");
        if (!getModelingAppListviewService().isAuthEnabled(
                listviewId)) {
            return getActionForward("e403", mapping, form, request,
                    response);
        }
        KmssMessages messages = new KmssMessages();
        try {
            ActionForward forward = super.result(mapping, form, request, response);
            String method = request.getParameter("_tp");
            // With `_tp=json`, the forward built by `super.result` is discarded and the "data"
            // forward is used; otherwise that forward is returned unchanged.
            if ("json".equals(method)) {
                return getActionForward("data", mapping, form, request,
                        response);
            }
            return forward;
        } catch (NoRecordException e) {
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("data", mapping, form, request,
                response);
    }

    /**
     * Applies the same per-view access check as `index` and `data` before the inherited export
     * runs.
     */
    @Override
    public ActionForward exportResult(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
        String listviewId = request.getParameter("listviewId");
        if (!getModelingAppListviewService().isAuthEnabled(
                listviewId)) {
            return getActionForward("e403", mapping, form, request,
                    response);
        }
        return super.exportResult(mapping, form, request, response);
    }

    /**
     * Each of the three JSON-array properties is filtered independently; an empty property yields
     * null and is left as it was.
     */
    private ModelingAppListview FilterMutiAddress(ModelingAppListview rtnmodel, String modelDict) {
        /*
         * 业务视图的查询条件
         */
        JSONArray fdConditionJson = reomveMutiAddress(modelDict,
                rtnmodel.getFdCondition());
        if (fdConditionJson != null) {
            rtnmodel.setFdCondition(fdConditionJson.toString());
        }

        /*
         * 业务视图的默认查询条件
         */
        JSONArray fdWhereBlockJson = reomveMutiAddress(modelDict,
                rtnmodel.getFdWhereBlock());
        if (fdWhereBlockJson != null) {
            rtnmodel.setFdWhereBlock(fdWhereBlockJson.toString());
        }

        /*
         * 业务视图的展示字段
         */
        JSONArray fdDisplayJson = reomveMutiAddress(modelDict,
                rtnmodel.getFdDisplay());
        if (fdDisplayJson != null) {
            rtnmodel.setFdDisplay(fdDisplayJson.toString());
        }
        return rtnmodel;
    }

    /**
     * `selectedData` must parse as a JSON array of objects that each carry a `field` key.
     */
    private JSONArray reomveMutiAddress(String modelDict, String selectedData) {
        if (StringUtil.isNull(selectedData)) {
            return null;
        }
        JSONArray Json = JSONArray.fromObject(selectedData);
        return this.reomveMutiAddressData(Json, modelDict);
    }

    /**
     * Works on the passed array itself and returns it; nothing is copied.
     */
    private JSONArray reomveMutiAddressData(JSONArray jsonArr, String modelDict) {
        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject it = jsonArr.getJSONObject(i);
            // Only the part before the first `|` is the field name, so "fdA|text" is checked as
            // "fdA". The check is a plain substring test on the dictionary text, so any occurrence
            // of "fdA" keeps the entry.
            String f = it.getString("field").split("\\|")[0];
            if (modelDict.indexOf(f) == -1) {
                jsonArr.remove(i);
                // re-check the element that moved into this position
                i--;
            }
        }
        return jsonArr;
    }

    /**
     * 解析公式
     */
    public ActionForward parseFormula(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The start mark is labelled "Action-parseFormula" and the end mark "Action-showStat".
        TimeCounter.logCurrentTime("Action-parseFormula", true, getClass());
        JSONObject statInfo = new JSONObject();
        // 公式解析必须要传递一个model
        request.getParameter("modelId");
        String script = request.getParameter("script");
        // The parser is bound to a new, empty main model, so scripts are evaluated without any
        // stored record's values.
        FormulaParser parser = FormulaParser.getInstance(new ModelingAppModelMainBase());
        Object parserValue = parser.parseValueScript(script);
        String value = "";
        // Models become their `fdId`, but organisation elements are shown by name. For example, a
        // person resolves to that person's name, while any other model resolves to its id.
        if (parserValue != null && parserValue instanceof IBaseModel) {
            value = ((IBaseModel) parserValue).getFdId();
            if (parserValue instanceof SysOrgElement) {
                value = ((SysOrgElement) parserValue).getFdName();
            }
        } else {
            // Dates are formatted to minute precision, for example "2020-01-31 14:05". A null
            // result becomes an empty string, and anything else uses `toString`.
            if (parserValue instanceof Date) {
                parserValue = DateUtil.convertDateToString((Date) parserValue,
                        "yyyy-MM-dd HH:mm");
            }
            value = parserValue == null ? "" : parserValue.toString();
        }
        statInfo.put("value", value);

        // The `{"value": ...}` object is handed to the "lui-source" forward through a request
        // attribute of the same name.
        request.setAttribute("lui-source", statInfo);
        TimeCounter.logCurrentTime("Action-showStat", false, getClass());
        return mapping.findForward("lui-source");
    }
}
