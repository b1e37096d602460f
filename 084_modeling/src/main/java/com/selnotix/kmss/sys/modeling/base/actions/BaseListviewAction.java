/*
 * Base for list-view actions whose subclasses supply the model service and the list view
 * configuration for a request. condition stores search-condition info, and result builds an HQL
 * context from the view and request parameters. result then adds board-view group filters, loads
 * and de-duplicates one page, computes top statistics for plain lists and exposes an export URL.
 * getData runs the same paged query without board handling and returns only the rows. exportResult
 * checks the app model id and picks rows by selected ids, a numbered range or a row count, capped
 * at 5000. It writes an Excel workbook and then runs any post-export operation of type "7". Spring
 * beans are looked up lazily and cached per action instance.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.BaseSearchAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.base.constant.ModelingConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewResult;
import com.selnotix.kmss.sys.modeling.base.result.model.ViewOrderBy;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingStatisticsUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewExportUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerOperation;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 无代码列表视图
 *
 */
public abstract class BaseListviewAction extends BaseSearchAction {

    /**
     * Used for the export cap warning and the debug log in handleThousandsData.
     */
    private Logger logger = LoggerFactory.getLogger(BaseListviewAction.class);

    private IModelingAppCollectionService modelingAppCollectionService;

    /**
     * Looks the bean up by name on the first call only; later calls return the cached instance.
     */
    protected IModelingAppCollectionService getModelingAppCollectionService() {
        if (modelingAppCollectionService == null) {
            modelingAppCollectionService = (IModelingAppCollectionService) getBean(
                    "modelingAppCollectionService");
        }
        return modelingAppCollectionService;
    }

    /**
     * The returned service's model name drives the HQL context and the isWfMain flag, and its
     * findPage and findExportDatas run the queries.
     */
    @Override
    protected abstract IModelingAppModelMainBaseService getServiceImp(
            HttpServletRequest request);

    private IBizTriggerOperation bizTriggerOperation;

    /**
     * Used after an export to find and run the operation registered for that app model.
     */
    protected IBizTriggerOperation getBizTriggerOperation() {
        if (bizTriggerOperation == null) {
            bizTriggerOperation = (IBizTriggerOperation) SpringBeanUtil
                    .getBean("bizTriggerOperation");
        }
        return bizTriggerOperation;
    }

    private ISysDictLoader sysDictLoader;

    /**
     * Used by handleEspeciallyData to load one dictionary per model.
     */
    public ISysDictLoader getSysDictLoader() {
        if (sysDictLoader == null) {
            sysDictLoader = (ISysDictLoader) SpringBeanUtil.getBean(
                    "sysDictLoader");
        }
        return sysDictLoader;
    }

    /**
     * Every action method calls this before building a query, so it must resolve the view from
     * request data alone.
     */
    protected abstract ModelingAppListviewBase getModelingSearchModel(
            HttpServletRequest request) throws Exception;

    /**
     * 搜索条件
     *
     * @param modelName
     * @param searchModel
     * @return
     */
    protected ListviewCondition getListviewCondition(String modelName,
            ModelingAppListviewBase searchModel) {
        return new ListviewCondition(modelName, searchModel);
    }

    /**
     * 获取列表视图自定义排序
     *
     * @param searchModel
     * @return
     */
    protected ViewOrderBy getViewOrderBy(
            ModelingAppListviewBase searchModel) {
        return new ViewOrderBy(searchModel);
    }

    /**
     * 查询结果
     *
     * @param searchModel
     * @return
     */
    protected ListviewResult getListviewResult(
            HttpServletRequest request,
            ModelingAppListviewBase searchModel) {
        return new ListviewResult(searchModel, request.getLocale());
    }

    /**
     * Stores the condition built from the service's model name and the view as viewConditionInfo
     * and forwards to "index"; any exception during lookup goes to the failure page instead.
     */
    public ActionForward condition(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            IBaseService baseService = (IBaseService) getServiceImp(request);
            request.setAttribute("viewConditionInfo", getListviewCondition(
                    baseService.getModelName(),
                    getModelingSearchModel(request)));
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("index", mapping, form, request, response);
    }

    public ActionForward result(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // Start time for the elapsed-seconds attribute "c", which is set on both success and error
        // paths.
        long starTime = System.currentTimeMillis();
        TimeCounter.logCurrentTime("Action-search", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            IBaseService baseService = (IBaseService) getServiceImp(request);
            String modelName = baseService.getModelName();
            ModelingAppListviewBase listviewModel = getModelingSearchModel(
                    request);
            // 是否是流程文档
            request.setAttribute("isWfMain",
                    ModelingAppModelMain.class.getName().equals(modelName));
            request.setAttribute("viewResultInfo", getListviewResult(request,
                    listviewModel));
            // This context is built from the view and request first; the board handling below only
            // adds to it or replaces its base-context list before the HQL is generated.
            ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder
                    .buildHqlCxt(modelName, listviewModel, request, baseService);

            // Only board views use these; fieldName names the grouping column and fieldValue the
            // group being opened.
            String fieldName = request.getParameter("fieldName");
            String fieldValue = request.getParameter("fieldValue");

            if (ModelingConstant.LIST_COLLECTION_TYPE[2].equals(listviewModel.getFdType()) && ModelingConstant.BOARD_GROUP_TYPE[1].equals(listviewModel.getFdGroupType()) && StringUtil.isNotNull(fieldName)) {
            	// For a board with the second group type, an empty fieldValue keeps the full
            	// context and lets buildAllBoardHqlCxt extend it. Otherwise the base-context list
            	// is replaced by one holding only the board context, so the query runs against
            	// that group's conditions.
            	if (StringUtil.isNull(fieldValue)) {// 看板显示全部时要
                    ModelingHQLCtxBuilder.buildAllBoardHqlCxt(listHqlContext, listviewModel, request);
                } else {// 看板查询某个分组下的数据时
                	ModelingListHqlContext boardListHqlContext = ModelingHQLCtxBuilder.buildBoardHqlCxt(modelName, listviewModel, request);
                    List<ModelingHqlBaseContext> hqlBaseContextList = new ArrayList<ModelingHqlBaseContext>();
                    hqlBaseContextList.add(boardListHqlContext);
                    listHqlContext.setHqlBaseContextList(hqlBaseContextList);
                }
            }

            // The HQL is generated only after the board adjustments, so those changes are
            // reflected in hqlInfo.
            ListviewHQLUtil.buildHQLInfo(listHqlContext);
            HQLInfo hqlInfo = listHqlContext.getHqlInfo();
            String pageSetting = listviewModel.getFdPageSetting();
            String s_pagingType = request.getParameter("pagingtype");
            // Either the request parameter or a page setting of "2" is enough to switch to simple
            // paging.
            if ("simple".equals(s_pagingType) || "2".equals(pageSetting)) {
                hqlInfo.setPagingType("simple");
            }

            //列表视图按看板查看
            if (ModelingConstant.LIST_COLLECTION_TYPE[2].equals(listviewModel.getFdType()) && ModelingConstant.BOARD_GROUP_TYPE[0].equals(listviewModel.getFdGroupType()) &&
                    StringUtil.isNotNull(fieldName) && ModelingDictDataUtil.isExistColumn(listviewModel.getFdModel().getFdId(), fieldName)) {
                // For a board with the first group type, the group filter is appended only when
                // isExistColumn confirms fieldName is a column of the view's model. An empty
                // fieldValue also matches null columns, so the unnamed group shows rows whose
                // column is blank or null.
                String whereBlock = hqlInfo.getWhereBlock();
                if (StringUtil.isNotNull(fieldValue)) {
                    whereBlock += " and " + listHqlContext.getXformTableName() + "." + fieldName + "=:fieldValue";
                } else {
                    whereBlock += " and (" + listHqlContext.getXformTableName() + "." + fieldName + "=:fieldValue or " + listHqlContext.getXformTableName() + "." + fieldName + " is null) ";
                }
                // A fresh model instance is built only to read its dictionary, so the bound
                // parameter can match the column type.
                ModelingAppModelMainBase mainBase = ModelingFormulaUtil.newMainModel(listHqlContext.getFdMainModelName(), listviewModel.getFdModel().getFdId());
                Double fieldVal = null;
                // 判断fieldValue是什么类型的，decimal类型的进行设值的时候注意转一下类型
                if (mainBase != null) {
                    ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
                    SysDictModel dictModel = dictDataUtil.getDictModel(mainBase);
                    Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
                    if (propertyMap.containsKey(fieldName)) {
                        SysDictCommonProperty sysDictCommonProperty = propertyMap.get(fieldName);
                        // Double properties get a parsed value, e.g. "12.5" is bound as 12.5.
                        // Other types and empty values bind the raw string, and a non-numeric
                        // value here raises NumberFormatException, which ends on the failure page.
                        if ("Double".equalsIgnoreCase(sysDictCommonProperty.getType())
                                && StringUtil.isNotNull(fieldValue)) {
                            fieldVal = Double.valueOf(fieldValue);
                        }
                    }
                }
                hqlInfo.setWhereBlock(whereBlock);
                // Bound after the where block mentions :fieldValue, so the name must match the
                // placeholder above.
                hqlInfo.setParameter("fieldValue", fieldVal == null ? fieldValue : fieldVal);
            }

            // The page is loaded with hqlInfo and then replaced by the distinct page; everything
            // below uses the replaced page.
            Page page = getServiceImp(request).findPage(hqlInfo);

            // 多对多/多对一的情况可能会出现结果集中数据重复,在此去重
            IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil.getBean("modelingAppModelDataService");
            page = modelDataService.findPageDistinct(page);

            List list = page.getList();
            // Records the model and the rows found for the user operation log.
            UserOperHelper.setModelNameAndModelDesc(modelName);
            UserOperContentHelper.putFinds(list);
            // 统计
            if (ModelingConstant.LIST_COLLECTION_TYPE[0].equals(listviewModel.getFdType())) {
                JSONArray staticsInfos = ModelingStatisticsUtil
                        .getTopStatisticsInfo(listviewModel.getFdStatistics(),
                                list,
                                (IBaseService) getServiceImp(request),
                                listHqlContext, request);
                request.setAttribute("staticsInfos", staticsInfos);
            }
            request.setAttribute("queryPage", page);
            // The export link reuses every current parameter and only swaps method=result for
            // method=exportResult. Without a query string no exportURL attribute is set.
            String queryString = request.getQueryString();
            if (StringUtil.isNotNull(queryString)) {
                queryString = queryString.replaceAll("method=result",
                        "method=exportResult");
                String exportURL = request.getRequestURI() + "?"
                        + queryString;
                request.setAttribute("exportURL", exportURL);
            }

        } catch (Exception e) {
            messages.addError(e);
        }
        long endTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endTime - starTime);
        // The whole elapsed time is converted to seconds. For example, 1250 ms elapsed gives 1.25.
        long m = endTime - starTime;
        // Dividing by 1000.0 keeps fractional seconds instead of truncating to whole seconds.
        Double s = m / 1000.0;
        request.setAttribute("c", s);
        TimeCounter.logCurrentTime("Action-search", false, getClass());
        // Errors collected above replace the "data" forward with the failure page and its saved
        // messages.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        return getActionForward("data", mapping, form, request, response);
    }


    /**
     * Runs the same paged, de-duplicated query as result but uses the context builder without the
     * service, has no board filters and no statistics. It returns only the page rows. On any
     * exception the empty list created at the start is returned.
     */
    public List<IBaseModel> getData(ActionMapping mapping, ActionForm form,
                             HttpServletRequest request, HttpServletResponse response) {
        System.currentTimeMillis();
        TimeCounter.logCurrentTime("Action-search", true, getClass());
        KmssMessages messages = new KmssMessages();
        List  list = new ArrayList();

        try {
            IBaseService baseService = (IBaseService) getServiceImp(request);
            String modelName = baseService.getModelName();
            ModelingAppListviewBase listviewModel = getModelingSearchModel(request);
            // 是否是流程文档
            request.setAttribute("isWfMain",
                    ModelingAppModelMain.class.getName().equals(modelName));
            request.setAttribute("viewResultInfo", getListviewResult(request,
                    listviewModel));
            // Uses the overload without the service argument, unlike result.
            ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder
                    .buildHqlCxt(modelName, listviewModel, request);
            ListviewHQLUtil.buildHQLInfo(listHqlContext);
            HQLInfo hqlInfo = listHqlContext.getHqlInfo();
            String pageSetting = listviewModel.getFdPageSetting();
            String s_pagingType = request.getParameter("pagingtype");
            if ("simple".equals(s_pagingType) || "2".equals(pageSetting)) {
                hqlInfo.setPagingType("simple");
            }
            Page page = getServiceImp(request)
                    .findPage(hqlInfo);
            // 多对多/多对一的情况可能会出现结果集中数据重复,在此去重
            IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil.getBean("modelingAppModelDataService");
            page = modelDataService.findPageDistinct(page);

            list = page.getList();

        } catch (Exception e) {
            messages.addError(e);
        }

        return list;
    }


    public ActionForward exportResult(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        KmssMessages messages = new KmssMessages();

        try {
            IBaseService baseService = (IBaseService) getServiceImp(request);
            String modelName = baseService.getModelName();

            ModelingAppListviewBase listviewModel = getModelingSearchModel(request);
            ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder
                    .buildHqlCxt(modelName, listviewModel, request);

            // 判断是否是基于当前功能id操作
            String fdAppModelId = request.getParameter("fdAppModelId");
            // The export is refused unless fdAppModelId is present and equals the id of the view's
            // model; a view without a model is refused too. UnexpectedRequestException ends on the
            // failure page.
            if (StringUtil.isNull(fdAppModelId) || listviewModel.getFdModel() == null
                    || !fdAppModelId.equals(listviewModel.getFdModel().getFdId())) {
                throw new UnexpectedRequestException();
            }

            String s_rowsize = request.getParameter("fdNum");
            String s_rowsizeStart = request.getParameter("fdNumStart");
            String s_rowsizeEnd = request.getParameter("fdNumEnd");
            String fdColumns = request.getParameter("fdColumns");
            String s_checkIdValues = request
                    .getParameter("checkIdValues");
            String fdKeepRtfStyle = request
                    .getParameter("fdKeepRtfStyle");
	        String fdExportType = request
	                .getParameter("fdExportType");
            String[] arrIds = null;
            // Selected ids may be separated by ';' or '|', e.g. "a;b|c" gives [a, b, c].
            if (StringUtil.isNotNull(s_checkIdValues)) {
                arrIds = s_checkIdValues.split("[;\\|]");
            }

            // ==============分页======================
            List exportList = null;
            int rowsizeStart = 0;
            int max = 0;
            // The HQL must be built before findExportDatas reads the context.
            listHqlContext.buildHql();
            // Selected-item export passes the ids with a start of 0 and a max of 0.
            if ("3".equals(fdExportType)) { // 选中项导出
            	exportList = getServiceImp(request).findExportDatas(baseService,
		                listHqlContext, rowsizeStart, max, arrIds);
            } else if ("2".equals(fdExportType)) { // 区间范围导出
	            // fdNumStart is 1-based, so start 11 and end 30 give offset 10 and max 20. Start 5
	            // and end 5 give offset 4 and max 1, which passes the check; only an end before
	            // the start is rejected. Missing or non-numeric values throw
	            // NumberFormatException.
	            rowsizeStart = Integer.parseInt(s_rowsizeStart) - 1;
		        int rowsizeEnd = Integer.parseInt(s_rowsizeEnd);
		        if (rowsizeEnd <= rowsizeStart) {
			        throw new Exception("导出数据的“开始数”不能大于“终止数”！");
		        }
		        max = rowsizeEnd - rowsizeStart;
		        // 限制导出数量
		        if(max>5000){
		        	logger.warn("导出的数量大于5000，为了避免服务器宕机，强制限制导出数量为5000");
		            max = 5000;
		        }
            	exportList = getServiceImp(request).findExportDatas(baseService,
		                listHqlContext, rowsizeStart, max, null);
            } else {
		        // Any other export type reads the first fdNum rows, also capped at 5000; a missing
		        // fdNum throws NumberFormatException.
		        max = Integer.parseInt(s_rowsize);
		        if (max > 5000) {
			        max = 5000;
		        }
            	exportList = getServiceImp(request).findExportDatas(baseService,
		                listHqlContext, rowsizeStart, max, null);
            }
            IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil.getBean("modelingAppModelDataService");
            // Applied before the empty check, so a list emptied here also leads to "noData".
            modelDataService.fixModelMainList(exportList);
            // ==============END 分页======================

            // 避免对无符合条件数据进行导出
            if (ArrayUtil.isEmpty(exportList)) {
                return getActionForward("noData", mapping, form, request, response);
            }
            ExcelOutput output = new ExcelOutputImp();
            UserOperHelper.setModelNameAndModelDesc(modelName);
            UserOperContentHelper.putFinds(exportList);
            String userAgent = request.getHeader("User-Agent");
            // Edge gets the output overload that also takes the request; other browsers get the
            // response-only overload.
            if (userAgent.contains("Edge")) {
                // Edge 浏览器单独输出
                ExcelOutputImp excelOutput = (ExcelOutputImp) output;
                excelOutput.output(ModelingAppListviewExportUtil.buildWorkBook(
                        listviewModel, fdColumns, request.getLocale(),
                        exportList, fdKeepRtfStyle), request, response);
            } else {
                output.output(ModelingAppListviewExportUtil.buildWorkBook(
                        listviewModel, fdColumns, request.getLocale(),
                        exportList, fdKeepRtfStyle), response);
            }

            // 触发导出后事件
            SysModelingOperation operation = getBizTriggerOperation()
                    .getOperationByType(
                            "7",
                            fdAppModelId);
            // The operation runs only after the workbook has been written, with a new main model
            // instance for the operation's model, the operation itself and the current request
            // context.
            if (operation != null) {
                OperationContext context = new OperationContext();
                context.setCurrentModel(
                        ModelingFormulaUtil.newMainModel(
                                operation.getModelMain().getFdMainModelName(),
                                operation.getModelMain().getFdId()));
                context.setOperation(operation);
                context.setRequestContext(new RequestContext(request));
                getBizTriggerOperation().doOperation(context);
            }
            // The workbook has already been written to the response, so no forward is returned.
            return null;
        } catch (Exception e) {
            // Any failure above, including the id check and the range check, is recorded here.
            // Because addError has just run, the failure page with the saved messages is what gets
            // returned.
            messages.addError(e);
            TimeCounter.logCurrentTime("Action-search", false, getClass());
            if (messages.hasError()) {
                KmssReturnPage.getInstance(request).addMessages(messages)
                        .addButton(0).save(request);
                return getActionForward("failure", mapping, form, request, response);
            }
            return getActionForward("searchResult", mapping, form, request,
                    response);
        }
    }

    /*
     * 处理数据库字典数据
     */
    private void handleEspeciallyData(List listData) throws Exception {
        // A null or empty list returns at once. Each element must be a ModelingAppModelMainBase,
        // or the cast throws.
        if (listData == null || listData.isEmpty()) {
            return;
        }
        ModelingAppModelMainBase modelingAppModelMainBase = null;
        SysDictModel dictModel = null;
        // Keyed by the element's model id, so each model's dictionary is loaded once however many
        // rows share it.
        Map<String, SysDictModel> dictModelMap = new HashMap<>();
        for (Object obj : listData) {
            modelingAppModelMainBase = (ModelingAppModelMainBase) obj;
            if (dictModelMap
                    .containsKey(modelingAppModelMainBase.getFdModel().getFdId())) {
                dictModel = dictModelMap
                        .get(modelingAppModelMainBase.getFdModel().getFdId());
            } else {
                dictModel = getSysDictLoader()
                        .loadDict(modelingAppModelMainBase);
                dictModelMap.put(modelingAppModelMainBase.getFdModel().getFdId(),
                        dictModel);
            }
        }
    }

    /**
     * 格式化数据 是否三位数显示
     *
     * @param modelingAppModelMainBase
     * @param dictModel                void
     */
    private void handleThousandsData(ModelingAppModelMainBase modelingAppModelMainBase, SysDictModel dictModel) {
        // Each property whose custom element JSON has thousandShow equal to the string "true" is
        // replaced in the model data by its grouped text. Any exception, such as a null dictionary
        // or a non-numeric value, is only logged at debug level and skips the remaining
        // properties.
        try {
            List<SysDictCommonProperty> propertyList = dictModel.getPropertyList();
            JSONObject jsonObject = null;
            String customElementProperties = null;
            for (SysDictCommonProperty sysDictCommonProperty : propertyList) {
                customElementProperties = sysDictCommonProperty.getCustomElementProperties();
                // The substring test avoids parsing JSON for properties that cannot hold the flag.
                if (customElementProperties != null && customElementProperties.contains("thousandShow")) {
                    jsonObject = JSONObject.parseObject(customElementProperties);
                    if (jsonObject.containsKey("thousandShow") && "true".equals(jsonObject.get("thousandShow"))) {
                        String value = ModelingFormulaUtil.getStringValue(sysDictCommonProperty.getName(), modelingAppModelMainBase);
                        // Overwrites the stored value under the property name with the formatted
                        // string.
                        modelingAppModelMainBase.getExtendDataModelInfo().getModelData().put(sysDictCommonProperty.getName(), formatThousandsValue(value));
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("handleThousandsData error {}", e);
            }
        }
    }

    /**
     * 格式化数据 是否三位数显示
     *
     * @param value
     * @return String
     */
    private String formatThousandsValue(String value) {
        // A null or non-numeric value throws here, and handleThousandsData catches it.
        BigDecimal bigDecimal = new BigDecimal(value);
        DecimalFormat df = new DecimalFormat("###,###");
        // DOWN rounding with the "###,###" pattern keeps only the grouped integer part, e.g.
        // 1234567.891 becomes "1,234,567".
        df.setRoundingMode(RoundingMode.DOWN);
        String toPlainString = bigDecimal.toPlainString();
        if (toPlainString.indexOf(".") > 0) {
            // The fraction is taken from the plain string and appended unchanged, so "1234567.891"
            // becomes "1,234,567.891" and "-1234.5" becomes "-1,234.5"; whole numbers such as
            // "1E+3" come out as "1,000".
            return df.format(bigDecimal) + toPlainString.substring(toPlainString.indexOf("."));
        } else {
            return df.format(bigDecimal);
        }
    }
}
