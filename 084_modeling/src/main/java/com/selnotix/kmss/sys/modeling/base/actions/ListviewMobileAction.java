/*
 * Serves mobile list views of modeling data. Each request names a mobile list view by id and a
 * tab, and the view record is fetched through the lazily obtained mobile list view service. It is
 * then converted into the common list view configuration that the inherited list view action works
 * from. data checks tab access, hands the query to the base class result method and turns failures
 * into a failure page with messages. modelViewByUser builds and runs the tab's list query itself,
 * then forwards to the first record's mobile detail view, or to the list index when the page is
 * empty.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingListviewBaseConvertor;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *    列表视图手机查询
 */
public class ListviewMobileAction extends BaseListviewAction {

    /**
     * Public static logger; every caught exception in this class is logged here before being
     * turned into a page message.
     */
    public static Logger log = LoggerFactory.getLogger(ListviewMobileAction.class);

    /**
     * Stays null until the first call to the getter below.
     */
    private IModelingAppMobileListViewService modelingAppMobileListViewService;

    /**
     * Fetches the service bean on first use and keeps it in the field for later calls.
     */
    protected IModelingAppMobileListViewService getModelingAppMobileListViewService() {
        if (modelingAppMobileListViewService == null) {
            modelingAppMobileListViewService = (IModelingAppMobileListViewService) getBean("modelingAppMobileListViewService");
        }

        return modelingAppMobileListViewService;
    }

    /**
     * Resolves the main model class name from the listViewsId parameter. A blank id is rejected as
     * an unexpected request. Otherwise the mobile view is loaded only if a record with that id
     * exists, and its model's main model name is returned.
     */
    private String getModelName(HttpServletRequest request) {
        String listViewsId = request.getParameter("listViewsId");
        if (StringUtil.isNull(listViewsId)) {
            throw new UnexpectedRequestException();
        }

        String fdModelName = null;
        try {
            IModelingAppMobileListViewService modelingAppMobileListViewService = (IModelingAppMobileListViewService) getBean("modelingAppMobileListViewService");
            if (modelingAppMobileListViewService.getBaseDao().isExist(ModelingAppMobileListView.class.getName(),
                    listViewsId)) {
                ModelingAppMobileListView view = (ModelingAppMobileListView) modelingAppMobileListViewService
                        .findByPrimaryKey(listViewsId);
                fdModelName = view.getFdModel()
                        .getFdMainModelName();
            }
        } catch (Exception e) {
            // Lookup errors are logged and swallowed, so a failed load ends the same way as a
            // missing record: with NoRecordException below.
            log.error(e.getMessage(), e);
        }

        // Still null when the record does not exist, when loading threw, or when the model
        // reported no main model name.
        if (fdModelName == null) {
            throw new NoRecordException();
        }

        return fdModelName;
    }

    /**
     * Chooses the data service per request. The main model name is looked up in the data
     * dictionary to get the Spring bean name of that model's service, so one action serves every
     * modeling model type.
     */
    @Override
    protected IModelingAppModelMainBaseService getServiceImp(HttpServletRequest request) {
        SysDictModel dictModel = SysDataDict.getInstance().getModel(getModelName(request));
        return (IModelingAppModelMainBaseService) getBean(dictModel.getServiceBean());
    }

    @Override
    protected ModelingAppListviewBase getModelingSearchModel(HttpServletRequest request) throws Exception {
        String listViewsId = request.getParameter("listViewsId");
        String viewId = request.getParameter("viewId");
        // Both listViewsId and viewId are required; a blank one is reported as a missing record
        // rather than as a bad request.
        if (StringUtil.isNull(listViewsId) || StringUtil.isNull(viewId)) {
            throw new NoRecordException();
        }

        // 获取列表视图配置
        ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppMobileListViewService()
                .findByPrimaryKey(listViewsId);

        // 转换为列表视图配置
        return ModelingListviewBaseConvertor.convert(mobileListView, viewId);
    }

    /**
     * Access to the requested tab is checked before any query runs; refused access returns the
     * e403 forward. A successful result from the base class is returned unchanged.
     */
    public ActionForward data(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String listviewId = request.getParameter("listViewsId");
        String viewId = request.getParameter("viewId");

        if (!getModelingAppMobileListViewService().isAuthEnabled(listviewId, viewId)) {
            return getActionForward("e403", mapping, form, request, response);
        }

        // Collects errors from either catch. A missing record gets the fixed "view does not exist"
        // message, and any other exception is added with its own message.
        KmssMessages messages = new KmssMessages();
        try {
            return super.result(mapping, form, request, response);
        } catch (NoRecordException e) {
            log.error(e.getMessage(), e);
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            messages.addError(e);
        }

        // 如果错误不为空。将错误信息显示到页面
        if (messages.hasError()) {
            // Saves the messages into the request-scoped return page, with one button, so the
            // failure page can show them.
            KmssReturnPage.getInstance(request)
                .addMessages(messages)
                .addButton(0)
                .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        // Reached only when an exception was caught but messages reports no error; a normal run
        // returns from inside the try block.
        return getActionForward("data", mapping, form, request, response);
    }

    /**
     * Sends a mobile user straight into a list view's content, using listViewId and an optional
     * tabId.
     */
    public ActionForward modelViewByUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-modelView", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String listViewId = request.getParameter("listViewId");
            ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppMobileListViewService()
                    .findByPrimaryKey(listViewId);
            String tabId = request.getParameter("tabId");
            // With no tabId, the first entry of the "views" array in the view's JSON config is
            // used. For example, {"views":[{"id":"t1"},{"id":"t2"}]} yields "t1". An empty array
            // leaves tabId blank.
            if (StringUtil.isNull(tabId)) {
                String viewCfgStr = mobileListView.getFdViewCfg();
                JSONObject viewCfg = JSONObject.fromObject(viewCfgStr);
                JSONArray views = viewCfg.getJSONArray("views");
                if (views != null && !views.isEmpty()) {
                    tabId = views.getJSONObject(0)
                        .optString("id");
                }
            }

            String modelName = mobileListView.getFdModel()
                .getFdMainModelName();
            ModelingAppListviewBase listviewBase = ModelingListviewBaseConvertor.convert(mobileListView, tabId);
            // Tells the target view whether the model is the workflow main model class, by
            // comparing class names.
            request.setAttribute("isWfMain", ModelingAppModelMain.class.getName()
                .equals(modelName));

            // Builds the same HQL context a list page would, from the model name, the converted
            // tab configuration and the request parameters, then fills in its HQLInfo.
            ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(modelName, listviewBase, request);
            ListviewHQLUtil.buildHQLInfo(listHqlContext);
            HQLInfo hqlInfo = listHqlContext.getHqlInfo();


            String pageSetting = listviewBase.getFdPageSetting();
            String s_pagingType = request.getParameter("pagingtype");
            // Simple paging is used when the request asks for it or when the tab's page setting is
            // "2"; otherwise HQLInfo keeps its default paging.
            if ("simple".equals(s_pagingType) || "2".equals(pageSetting)) {
                hqlInfo.setPagingType("simple");
            }

            IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                .getBean("modelingAppModelDataService");
            // The page is queried and then passed through findPageDistinct; only the first row of
            // the resulting list matters below.
            Page page = modelDataService.findPage(hqlInfo);
            page = modelDataService.findPageDistinct(page);
            List list = page.getList();
            String url = "";
            // With at least one row, the forward targets the detail view of the first record,
            // carrying model name, record id, list view id and tab id. Otherwise it targets the
            // view's list index. Values are appended without URL encoding.
            if (list != null && list.size() > 0) {
                ModelingAppModelMainBase modelMainBase = (ModelingAppModelMainBase) list.get(0);
                String mid = modelMainBase.getFdId();
                url = new StringBuilder()
                    .append("/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView&modelName=")
                    .append(modelName).append("&fdId=")
                    .append(mid)
                    .append("&listviewId=")
                    .append(listViewId)
                    .append("&tabId=")
                    .append(tabId)
                    .toString();
            } else {
                url = new StringBuilder()
                    .append("/sys/modeling/main/mobile/modelingAppMainMobileListView.do?method=listViewIndex&listViewId=")
                    .append(listViewId).append("#path=0")
                    .toString();
            }

            // Server-side forward: the target writes the response, and returning null keeps the
            // framework from forwarding again.
            request.getRequestDispatcher(url)
                .forward(request, response);
            return null;
        } catch (NoRecordException e) {
            log.error(e.getMessage(), e);
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            messages.addError(e);
        }
        // This point is reached only after an exception; the collected messages are then saved and
        // the failure page is returned.
        TimeCounter.logCurrentTime("Action-modelView", false, getClass());
        // 如果错误不为空。将错误信息显示到页面
        KmssReturnPage.getInstance(request)
            .addMessages(messages)
            .addButton(0)
            .save(request);
        return getActionForward("failure", mapping, form, request, response);
    }
}
