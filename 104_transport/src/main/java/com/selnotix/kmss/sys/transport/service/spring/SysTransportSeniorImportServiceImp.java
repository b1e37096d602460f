/*
 * Imports rows from an uploaded Excel sheet into a detail table of a form document.
 * detailTableValidate drives the flow: it opens the first sheet, gathers the table's properties,
 * checks the template tip row, and then has validateCellByDictProerty turn each data row into a
 * value map while it collects per-cell errors. Valid rows are saved one by one through
 * coverListToForm and the detail-table service, in some cases after the existing rows are deleted.
 * For linked imports the display rows are parked in two instance maps under a generated key;
 * getExcelRenderPageList hands them back page by page until clearRenderCache drops the key.
 * Results reach the browser as inline script calls on the parent page.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.transport.service.ISysTransportImportPropertyParse;
import com.selnotix.kmss.sys.transport.service.ISysTransportSeniorImportService;
import com.selnotix.kmss.sys.transport.service.parse.SysTransportImportAddressParse;
import com.selnotix.kmss.sys.transport.service.parse.SysTransportImportDateParse;
import com.selnotix.kmss.sys.transport.service.parse.SysTransportImportXformEnumParse;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.form.SysFormDetailsTableMainForm;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.model.SysFormDetailsTableMain;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.spring.SysFormDetailsTableMainServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.commons.io.IOUtils;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Relies on helper methods it inherits, such as getLabelToPropertyMap, isEmptyRow, isNumeric,
 * validateScale and saveExcelError, and adds the detail-table validation, saving and paging on top
 * of them.
 */
public class SysTransportSeniorImportServiceImp extends
        SysTransportImportServiceImp implements ISysTransportSeniorImportService {


    private ImportContext context;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * application context
     */
    protected ApplicationContext applicationContext;

    // 返回页面显示的缓存数据
    private final Map renderDataCache = new HashMap();
    // 返回页面显示的缓存页数
    private final Map renderPageNumCache = new HashMap();

    private boolean notFoundRes = false;

    /**
     * Looks the detail-table service up by bean name on every call instead of keeping a reference,
     * and casts it to the implementation class; a bean of another type under that name would fail
     * the cast.
     */
    public SysFormDetailsTableMainServiceImp getSysFormDetailsTableMainService() {
        return (SysFormDetailsTableMainServiceImp) SpringBeanUtil.getBean("sysFormDetailsTableMainServiceTarget");
    }

    /**
     * Writes its whole answer as script fragments into the response. The final parent.callback
     * call is written on every path that returns normally and carries the error-file result when
     * one was produced, so the page can get a status script followed by the callback.
     */
    @Override
    public void detailTableValidate(FormFile file,
            HttpServletRequest request, HttpServletResponse response,
            Locale locale) throws Exception {
        InputStream input = file.getInputStream();
        Workbook wb = null;
        Sheet sheet = null;

        KmssMessages messages = new KmssMessages();
        String errorResult = "";

        try {
            // Only the first sheet is read: row 0 must hold the template tip, row 1 the column
            // titles, and data starts at row 2.
            wb = WorkbookFactory.create(input);
            sheet = wb.getSheetAt(0);
        } catch (IOException e) {
            // Both branches give the user the same file error; only the case without the
            // header-signature message is also logged.
            if (e.getMessage() != null && e.getMessage().startsWith("Invalid header signature")) {
                KmssMessage message = new KmssMessage(
                        "sys-transport:sysTransport.import.file");
                messages.addError(message);
            } else {
                logger.error("读取导入文件失败", e);
                messages.addError(new KmssMessage(
                        "sys-transport:sysTransport.import.file"));
            }
        } catch (OfficeXmlFileException e) {
            // This POI exception is reported as a file-version error rather than as a generic read
            // failure.
            KmssMessage message = new KmssMessage(
                    "sys-transport:sysTransport.import.file.version.error");
            messages.addError(message);
        } finally {
            // closeQuietly ignores null, so this also works when create failed and wb was never
            // assigned.
            IOUtils.closeQuietly(wb);
            IOUtils.closeQuietly(input);
        }
        String isXform = request.getParameter("isXform");
        String validateType = request.getParameter("validateType");
        // Number and date format checks stay on unless validateType is exactly "false" in any
        // letter case; any other value, or no value, keeps them on.
        boolean validateDataType = true;
        if (StringUtil.isNotNull(validateType)) {
            if ("false".equalsIgnoreCase(validateType)) {
                validateDataType = false;
            }
        }

        // modelId, formId and detailId identify the target detail table; an update import uses
        // them to delete the existing rows.
        String modelId = request.getParameter("modelId");
        String formId = request.getParameter("formId");

        String detailId = request.getParameter("detailId");

        String importType = request.getParameter("importType");

        // Excel导入类型：联动导入 relevanceImport、非联动导入 unRelevanceImport
        String excelImportType = request.getParameter("excelImportType");

        request.getParameter("maxLimitedNum");
        String maxRenderNum = request.getParameter("maxRenderNum");

        // Set before getWriter is first called, because the servlet API ignores the character
        // encoding once the writer has been obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");
        // The property loaders below fill this context with the field-to-property, id-to-type and
        // name maps that validateCellByDictProerty reads back.
        ImportInDetailsContext detailsContext = new ImportInDetailsContext();

        List propertyList = new ArrayList();
        // Form (xform) detail tables take their columns from extended properties; other tables
        // take them from the table list parameters.
        if (StringUtil.isNotNull(isXform) && "true".equalsIgnoreCase(isXform)) {
            propertyList = getExtendProperty(detailsContext, request);
        } else {
            // 表格明细表导入取列表内容、并将字段名、属性存入detailsContext
            propertyList = detailTableGetProperty(request, detailsContext);
        }
        // 验证标题（文件读取失败时无需验证）
        if (!messages.hasError()) {
            // Header problems are merged into the same messages, so one failure branch handles
            // both read errors and template errors.
            messages.concat(validateTitleRow(propertyList, sheet, request));
        }
        // The error file is saved first so that its result can be passed to the callback written
        // at the end.
        if (messages.hasError()) {
            errorResult = saveExcelError(messages, request);
            // 文档出错
            response
                    .getWriter()
                    .write(
                            "<script>parent.showResultTr();parent.changeImportStatus(\"uploadFailure\");</script>");
        } else {
            // Filled by validateCellByDictProerty: excelContentList holds the full row maps to
            // save and renderContentList the flat maps for display. renderDataList stays empty
            // unless a linked import fetches its first page.
            List excelContentList = new ArrayList();
            List renderDataList = new ArrayList();
            List renderContentList = new ArrayList();
            // 返回需要导入的数据、和导入单元格的属性、XML的枚举属性转为两部分

            KmssMessages contentMessage = validateCellByDictProerty(
                    excelContentList, propertyList, renderContentList, sheet,
                    detailsContext, validateDataType, request);


            if (excelContentList != null) {
                // An empty list means no data row up to the limit held anything. When no column
                // matched either, contentMessage carries its own error, and the save at the bottom
                // replaces errorResult with that file. When cells have errors, nothing is saved;
                // the parsed rows are handed to the page through setImportDataAndXform instead.
                if (excelContentList.isEmpty()) {
                    KmssMessage message = new KmssMessage(
                            "sys-transport:sysTransport.import.file.notNull");
                    messages.addError(message);
                    errorResult = saveExcelError(messages, request);
                    // 文档出错
                    response
                            .getWriter()
                            .write(
                                    "<script>parent.showResultTr();parent.changeImportStatus(\"uploadFailure\");</script>");
                } else if (contentMessage.hasError()) {
                    // 数据校验出错
                    response
                            .getWriter()
                            .write(
                                    "<script>parent.changeImportStatus(\"uploadFailure\");"
                                            + "parent.showResultTr();"
                                            + "parent.setImportDataAndXform("
                                            + JSONArray
                                            .fromObject(excelContentList)
                                            + ");"
                                            + "parent.showContinueImportData();</script>"
                            );
                } else {
                    RequestContext requestContext = new RequestContext(request);
                    // Linked import: the display rows are cached under a fresh key, only the first
                    // page is sent now, and later pages can be fetched through
                    // getExcelRenderPageList with the key written into the script.
                    if ("relevanceImport".equals(excelImportType)) {// 联动导入 直接渲染数据到页面
                        // 存放缓存
                        String keyCache = IDGenerator.generateID();
                        // The page counter starts at 1; the getExcelRenderPageList call below
                        // returns page 1 and moves the counter to 2. If importType is neither
                        // "update" nor "append", nothing is saved and renderDataList stays empty,
                        // but the key is still cached and sent.
                        renderDataCache.put(keyCache, renderContentList);
                        renderPageNumCache.put(keyCache, 1);
                        // For "update", deleteAll runs before any row is added, so the import
                        // replaces the rows of that form, detail and model instead of adding to
                        // them.
                        request.getSession().setAttribute(keyCache, "importing");
                        // 根据导入类型处理数据
                        if ("update".equals(importType)) {// 覆盖操作
                            // 先删除原已有数据
                            getSysFormDetailsTableMainService().deleteAll(formId,
                                    detailId, modelId);
                            // 执行添加导入数据
                            addImportData(request, excelContentList);
                            // 返回需渲染的数据
                            renderDataList = getExcelRenderPageList(keyCache,
                                    maxRenderNum);
                        } else if ("append".equals(importType)) {// 追加操作
                            // 执行添加导入数据
                            addImportData(request, excelContentList);
                            // 返回需渲染的数据
                            renderDataList = getExcelRenderPageList(keyCache,
                                    maxRenderNum);
                        }
                        // 把处理完数据的list返回前端 然后前端刷新页面
                        // 分页参数：每页渲染条数、缓存key
                        response
                                .getWriter()
                                .write(
                                        "<script>parent.changeImportStatus(\"uploading\");"
                                                + "top.DocList_seniorImportData("
                                                + JSONUtils.quote("TABLE_DL_" + detailId) + ","
                                                + JSONUtils.quote(String.valueOf(detailId)) + ","
                                                + JSONArray.fromObject(renderDataList)
                                                + ","
                                                + "true".equalsIgnoreCase(isXform)
                                                + ","
                                                + toJsNumber(maxRenderNum)
                                                + ","
                                                + "\""
                                                + keyCache
                                                + "\"" + ");</script>");
                    } else if ("unRelevanceImport".equals(excelImportType)) {// 非联动导入
                        // 根据导入类型处理数据
                        if ("update".equals(importType)) {// 覆盖操作
                            // 先删除原已有数据
                            getSysFormDetailsTableMainService().deleteAll(formId,
                                    detailId, modelId);
                            // 执行添加导入数据
                            addImportData(request, excelContentList);
                        } else if ("append".equals(importType)) {// 追加操作
                            // 执行添加导入数据
                            addImportData(request, excelContentList);
                        }

                        // Unlinked import sends an empty row list and a null cache key, so nothing
                        // is cached for paging.
                        response
                                .getWriter()
                                .write(
                                        "<script>parent.changeImportStatus(\"uploading\");"
                                                + "top.DocList_seniorImportData("
                                                + JSONUtils.quote("TABLE_DL_" + detailId) + ","
                                                + JSONUtils.quote(String.valueOf(detailId)) + ","
                                                + JSONArray.fromObject(renderDataList)
                                                + ","
                                                + "true".equalsIgnoreCase(isXform)
                                                + ","
                                                + toJsNumber(maxRenderNum)
                                                + ","
                                                + "null" + ");</script>");
                    }
                }
            } else {// 当前导入的文档为空或文档校验失败
                response
                        .getWriter()
                        .write(
                                "<script>parent.changeImportStatus(\"uploadFailure\");</script>"
                        );
            }
            // 写入文件异常数据/成功标识到excel里
            if (contentMessage.hasError()) {
                // Replaces any errorResult set above, so with cell errors the callback receives
                // the result of this save.
                errorResult = saveExcelError(contentMessage, request);
            }
        }

        // 处理表格明细表导入后返回结果
        response
                .getWriter()
                .write(
                        "<script>parent.callback('" + errorResult + "');</script>"
                );

    }

    /**
     * Turns the page-size parameter into a JavaScript literal. Only an integer survives, so " 20 "
     * becomes 20 while null or "20a" becomes null, and no raw parameter text is spliced into the
     * script.
     */
    private static String toJsNumber(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return String.valueOf(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    // 获取返回数据缓存页
    @Override
    public List getExcelRenderPageList(String key, String maxRenderNum) {
        // Returns the next page of cached display rows for a key and advances that key's page
        // counter, so repeated calls walk the pages in order. An unknown or cleared key yields an
        // empty list, and so does a counter already past the last page.
        List renderDataPageList = new ArrayList();
        Map map = new HashMap();
        Integer renderPageNum = 1;
        Integer pageSize = 1;
        // maxRenderNum must parse as an int or parseInt throws before the cache is read, and it
        // must be positive because a value of 0 would make the page division below throw
        // ArithmeticException.
        int maxSize = Integer.parseInt(maxRenderNum);
        if (renderDataCache.containsKey(key)
                && renderPageNumCache.containsKey(key)) {
            // 返回页面页数参数
            renderPageNum = (Integer) renderPageNumCache
                    .get(key);
            if (renderPageNum != null && renderPageNum > 0) {
                List renderDataList = (List) renderDataCache.get(key);
                // 返回页面总页数参数
                pageSize = renderDataList.size() / maxSize;
                // The page count is rounded up: 45 rows with maxSize 20 give 45/20 = 2, and the
                // remainder of 5 bumps it to 3. Exactly 20 rows give 1, and an empty list also
                // counts as one page.
                if (renderDataList.size() <= maxSize) {
                    pageSize = 1;
                } else if (renderDataList.size() % maxSize > 0) {
                    pageSize = pageSize + 1;
                }
                map.put("renderPageNum", renderPageNum);
                map.put("pageSize", pageSize);
                map.put("totalCount", renderDataList.size());
                map.put("maxSize", maxSize);
                // The page is copied into a new list, so callers get a plain list rather than the
                // subList view over the cached rows.
                renderDataPageList.addAll(getPageResult(map, renderDataList));

                // 渲染页面后需重新设置返回页面页数参数
                renderPageNumCache
                        .put(key, renderPageNum + 1);
            }
        }

        return renderDataPageList;
    }

    // 封装需要渲染到前端的数据
    protected List getPageResult(Map<String, Object> map,
            List pageList) {
        // Cuts one page out of pageList using the counter, page count, total and page size put
        // into the map by getExcelRenderPageList; a page number above pageSize gives an empty
        // list.
        List renderDataPageList = new ArrayList();
        Integer renderPageNum = (Integer) map.get("renderPageNum");
        Integer pageSize = (Integer) map.get("pageSize");
        Integer totalCount = (Integer) map.get("totalCount");
        Integer maxSize = (Integer) map.get("maxSize");

        // 当渲染页数大于总页数时不返回任何值
        if (renderPageNum <= pageSize) {
            // A page is full when its end index, page times maxSize, does not pass totalCount;
            // with totalCount 45 and maxSize 20, page 2 slices 20 to 40.
            if ((renderPageNum - 1) * maxSize <= totalCount
                    && renderPageNum * maxSize <= totalCount) {
                // 正常渲染情况 渲染maxSize条数
                renderDataPageList = pageList.subList(
                        (renderPageNum - 1) * maxSize, renderPageNum
                                * maxSize);

            } else {// 最后一页数据 渲染剩下的数据
                int fromIndex = (renderPageNum - 1) * maxSize;
                // Otherwise this is the last, partial page: toIndex works out to totalCount, so
                // page 3 of 45 rows with maxSize 20 slices 40 to 45.
                int toIndex = fromIndex + totalCount
                        - ((renderPageNum - 1) * maxSize);
                renderDataPageList = pageList.subList(fromIndex, toIndex);
            }
        }

        return renderDataPageList;
    }

    // 每次导入完成后需清除缓存
    @Override
    public Boolean clearRenderCache(String key) {
        // Removes both cache entries only when the key is in both maps; the result is true whether
        // or not anything was removed.
        if (renderDataCache.containsKey(key)
                && renderPageNumCache.containsKey(key)) {
            renderDataCache.remove(key);
            renderPageNumCache.remove(key);
            return true;
        }
        return true;
    }

    /**
     * For form detail tables, wraps one parsed row map into a detail-table model. The row is
     * XML-encoded as extended data and is also stored, as a one-element list under detailId, in
     * the model data map; creator and creation time come from the current user and clock. Any
     * other isXform value returns null.
     */
    public IExtendDataModel coverListToModel(Object excelContent,
            String modelName, String modelId, String filePath, String fdKey,
            String isXform, String detailId, String originDetailId,
            String formId) throws Exception {
        if (StringUtil.isNotNull(isXform) && "true".equalsIgnoreCase(isXform)) {
            SysFormDetailsTableMain detailsTableMain = new SysFormDetailsTableMain();
            Map map = (Map) excelContent;
            List array = new ArrayList();
            array.add(map);
            // fdId comes from the row map, where validateCellByDictProerty put a freshly generated
            // id for every row.
            String fdId = (String) map.get("fdId");
            String detailXml = ObjectXML.objectXmlEncoder(excelContent);
            detailsTableMain.setFdOriginControlId(originDetailId);
            detailsTableMain.setFdModelName(modelName);
            detailsTableMain.setFdFormId(formId);
            detailsTableMain.setFdKey(fdKey);
            detailsTableMain.setFdControlId(detailId);
            detailsTableMain.setFdOrder(null);
            detailsTableMain.setFdModelId(modelId);
            detailsTableMain.setExtendDataXML(detailXml);
            detailsTableMain.setFdCreateTime(new Date());
            detailsTableMain.setFdCreator(UserUtil.getUser());
            detailsTableMain.setExtendFilePath(filePath);
            detailsTableMain.setFdId(fdId);
            detailsTableMain.getExtendDataModelInfo().getModelData()
                    .put(detailId, array);
            return detailsTableMain;
        } else {
            return null;
        }

    }

    /**
     * Form counterpart of coverListToModel, used by addImportData. It fills the same identifiers,
     * flags the form with isImportAdd "true" and puts the row as a one-element list under detailId
     * in the form data; it returns null when isXform is not "true".
     */
    public IExtendDataForm coverListToForm(Object excelContent,
            String modelName, String modelId, String filePath, String fdKey,
            String isXform, String detailId, String originDetailId,
            String formId) throws Exception {
        if (StringUtil.isNotNull(isXform) && "true".equalsIgnoreCase(isXform)) {
            SysFormDetailsTableMainForm detailsTableMainForm = new SysFormDetailsTableMainForm();
            Map map = (Map) excelContent;
            List array = new ArrayList();
            array.add(map);
            String fdId = (String) map.get("fdId");
            String detailXml = ObjectXML.objectXmlEncoder(excelContent);
            detailsTableMainForm.setFdOriginControlId(originDetailId);
            detailsTableMainForm.setFdModelName(modelName);
            detailsTableMainForm.setFdFormId(formId);
            detailsTableMainForm.setFdKey(fdKey);
            detailsTableMainForm.setFdControlId(detailId);
            detailsTableMainForm.setFdOrder(null);
            detailsTableMainForm.setFdModelId(modelId);
            detailsTableMainForm.setFdId(fdId);
            detailsTableMainForm.setIsImportAdd("true");
            detailsTableMainForm.getExtendDataFormInfo().getFormData()
                    .put(detailId, array);
            detailsTableMainForm.getExtendDataFormInfo()
                    .setExtendFilePath(filePath);
            return detailsTableMainForm;
        } else {
            return null;
        }

    }

    /**
     * Saves each parsed row as its own record, with one saveOrUpdate call per row in list order,
     * all sharing one request context.
     */
    public void addImportData(HttpServletRequest request, List excelContentList)
            throws Exception {
        // The modelName parameter is passed on as the extended file path, while mainModelName
        // becomes the model name of each record.
        String filepath = request.getParameter("modelName");
        String modelId = request.getParameter("modelId");
        String formId = request.getParameter("formId");
        String mainModelName = request.getParameter("mainModelName");
        String fdKey = request.getParameter("fdKey");
        String detailId = request.getParameter("detailId");
        String originDetailId = request.getParameter("originDetailId");
        String isXform = request.getParameter("isXform");
        RequestContext requestContext = new RequestContext(request);
        for (Object excelContent : excelContentList) {
            IExtendDataForm extendDataForm = coverListToForm(
                    excelContent, mainModelName, modelId, filepath, fdKey,
                    isXform, detailId, originDetailId, formId);
            getSysFormDetailsTableMainService().saveOrUpdate(extendDataForm,
                    requestContext);
        }
    }

    /**
     * Passes an already built form straight to the detail-table service's saveOrUpdate.
     */
    @Override
    public void updateImportData(IExtendForm form, RequestContext requestContext)
            throws Exception {
        getSysFormDetailsTableMainService().saveOrUpdate(form, requestContext);
    }

    // 校验单元格数据并组装导入数据
    @SuppressWarnings("unchecked")
    public KmssMessages validateCellByDictProerty(List excelContentList,
            List<SysDictCommonProperty> propertyList, List renderContentList,
            Sheet sheet, ImportInDetailsContext detailsContext,
            boolean validateType, HttpServletRequest request) throws Exception {
        // Converts each data row into a map from form field name to string value and appends it to
        // the caller's lists, collecting per-cell errors in the returned messages. Fields that
        // fail the required, number or scale check are stored as empty strings, and their row is
        // still added.
        KmssMessages contentMessage = new KmssMessages();
        KmssMessage message = null;
        String[] expControls = null;
        Locale locale = ResourceUtil.getLocaleByUser();

        // 当前明细表相关字段名&关联字段及字段属性对应map
        Map dictComMapToDictSim = detailsContext.getDictComMapToDictSim();
        // 当前明细表 字段与类型对应的map
        Map idToType = detailsContext.getIdToType();

        // Row 1 holds the column titles; row 0 is the template tip that validateTitleRow checks.
        Row titleRow = sheet.getRow(1);
        String fileName = request.getParameter("modelName");
        String maxLimitedNum = request.getParameter("maxLimitedNum");
        // Titles that match no property are left out of this map, and their columns are skipped
        // below; when none match at all, the file is rejected with the column-mismatch error.
        Map labelToPropertyMap = getLabelToPropertyMap(
                propertyList, titleRow, fileName);
        if (labelToPropertyMap.size() > 0) {
            int lastRowNum = sheet.getLastRowNum();
            // getLastRowNum is zero-based and data starts at row 2, so capping it at maxLimitedNum
            // + 1 (default 201) reads at most maxLimitedNum rows; with the default that is rows 2
            // to 201, 200 in all. A non-numeric maxLimitedNum makes Integer.valueOf throw.
            int num = 201;
            if (StringUtil.isNotNull(maxLimitedNum)) {
                num = Integer.valueOf(maxLimitedNum).intValue() + 1;
            }
            // 限制最大导入行数
            if (lastRowNum > num) {
                lastRowNum = num;
            }
            // 把值赋到属性中
            // 不支持导入的控件
            String[] unsuportedControlArray = {"xform_chinavalue",
                    "xform_calculate", "xform_relation_radio",
                    "xform_relation_checkbox", "xform_relation_select",
                    "xform_relation_choose"};
            // Columns whose control type is in this list are never imported.
            List unsuportedControls = ArrayUtil
                    .convertArrayToList(unsuportedControlArray);

            for (int i = 2; i <= lastRowNum; i++) {
                // temp holds the flat field values of one row; ExcelMap gets those values plus
                // nested id/name maps for organization fields and is the map that gets saved.
                Map<String, String> temp = new HashMap<String, String>();
                Map ExcelMap = new HashMap();
                // Each row starts from the table's fixed values, the company and template ids from
                // the request and a fresh fdId, so temp is never empty.
                temp.putAll(detailsContext.getDetailTableMap());
                temp.put("fdCompanyId", request.getParameter("fdCompanyId"));
                temp.put("fdTemplateId", request.getParameter("templateId"));
                String fdId = IDGenerator.generateID();
                temp.put("fdId", fdId);
                Row row = sheet.getRow(i);
                // Blank rows are skipped before any cell is read, so they produce neither data nor
                // errors, and their fresh id is thrown away.
                if (isEmptyRow(row)) {
                    continue;
                }
                // 循环目标表头
                for (short j = 0; j < titleRow.getLastCellNum(); j++) {

                    // Columns are matched to properties by title text, so column order in the file
                    // does not matter; each data row is read by the same column index as its
                    // title.
                    String titleName = ImportUtil.getCellValue(titleRow
                            .getCell(j));
                    if (!labelToPropertyMap.containsKey(titleName)) {
                        continue;
                    }
                    SysDictCommonProperty property = (SysDictCommonProperty) labelToPropertyMap
                            .get(titleName);
                    // propertyName is the form-side field name under which the value is stored in
                    // temp.
                    String propertyName = (String) detailsContext
                            .getNamePropertyToNameForm().get(property);

                    if (idToType.containsKey(propertyName)
                            && unsuportedControls.indexOf(idToType
                                    .get(propertyName)) > -1) {
                        // The unsupported-column error is added only while the loop is on sheet
                        // row 2, so it appears once rather than once per row; the column's values
                        // are skipped on every row.
                        if (i == 2) {
                            message = new KmssMessage(
                                    "sys-transport:sysTransport.import.dataError.unsuportedImport",
                                    SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property,locale));
                            contentMessage.addError(message);
                        }
                        continue;
                    }
                    Cell cell = row.getCell(j);
                    String cellString = ImportUtil.getCellValue(cell);
                    // 非空校验
                    if (property.isNotNull()) {
                        // Row numbers in messages are 1-based, so i + 1 turns sheet index 2 into
                        // row 3 as Excel shows it. The field is set to empty and the rest of the
                        // row is still processed.
                        if (cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK || StringUtil.isNull(cellString)) {
                            message = new KmssMessage(
                                    "sys-transport:sysTransport.import.dataError.null",
                                    i + 1,
                                    SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property,locale));
                            contentMessage.addError(message);
                            temp.put(propertyName, "");
                            continue;
                        }
                    }
                    // 为空的非必填属性无需处理
                    if (StringUtil.isNull(cellString)) {
                        // An empty optional cell leaves the field out of temp, unless the table's
                        // fixed values already supplied it.
                        continue;
                    }
                    // The cell context shares temp and contentMessage with the parsers below, so a
                    // parser can write converted values and its own errors straight into them.
                    ImportInDetailsCellContext detailsCellContext = new ImportInDetailsCellContext();
                    detailsCellContext.setDetailsContext(detailsContext);
                    detailsCellContext.setProperty(property);
                    detailsCellContext.setPropertyName(propertyName);
                    detailsCellContext.setCell(cell);
                    detailsCellContext.setContentMessage(contentMessage);
                    detailsCellContext.setIndex(i);
                    detailsCellContext.setTemp(temp);

                    // 非关联类型：费用控件、数字、日期、枚举等校验
                    if (!dictComMapToDictSim.containsKey(property)
                            && !(property instanceof SysDictExtendElementProperty)) {
                        // Expense controls go to a parser class found by name: the type
                        // "costCenter" is capitalized to "CostCenter", and
                        // FsscFeeCostCenterDetailImportParse is loaded. A type with no such class
                        // makes Class.forName throw, which ends the whole import. The plain store
                        // at the end of the loop is skipped for these fields.
                        expControls = new String[]{"costCenter",
                                "expenseItem", "project", "vehicle", "currency",
                                "wbs", "innerOrder", "area", "dayCount", "accountMoney"};
                        if (Arrays.asList(expControls).contains(
                                idToType.get(property.getName()))) {
                            String name = (String) idToType.get(property
                                    .getName());
                            name = name.substring(0, 1).toUpperCase()
                                    + name.substring(1);
                            // 通过反射进行获取Parse解析接口，进行数据解析，各个模块自己实现接口即可
                            ISysTransportImportPropertyParse propertyParse = (ISysTransportImportPropertyParse) Class
                                    .forName("com.selnotix.kmss.fssc.fee.xform.impt.detail.FsscFee"
                                            + name + "DetailImportParse")
                                    .newInstance();
                            propertyParse.parse(detailsCellContext);
                            continue;
                        }
                        // 校验数字格式
                        if (validateType == true
                                && property.isNumber()
                                && !property.isEnum()
                                && cell != null
                                && !isNumeric(cellString)) {
                            // The number check runs only when data-type validation is on, and it
                            // is not applied to enumerated fields.
                            message = new KmssMessage(
                                    "sys-transport:sysTransport.import.dataError.notNum",
                                    i + 1,
                                    SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property,locale));
                            contentMessage.addError(message);
                            temp.put(propertyName, "");
                            continue;
                        }
                        int length = 0;
                        boolean isValidateLength = false;
                        if (property instanceof SysDictSimpleProperty) {
                            length = ((SysDictSimpleProperty) property).getLength();
                            isValidateLength = true;
                        } else if (property instanceof SysDictExtendSimpleProperty) {
                            length = ((SysDictExtendSimpleProperty) property).getLength();
                            isValidateLength = true;
                        }
                        if (validateType == true
                                && property.isDateTime()
                                && cell != null
                                && cell.getCellType() != Cell.CELL_TYPE_BLANK) {// 校验日期时间格式
                            // A false result from the date parser skips the field; otherwise the
                            // context's converted text replaces cellString, so that text is what
                            // gets stored.
                            ISysTransportImportPropertyParse propertyParse = new SysTransportImportDateParse();
                            if (!propertyParse.parse(detailsCellContext)) {
                                continue;
                            }
                            cellString = detailsCellContext.getCellString();
                        }
                        // 表单扩展属性：小数位处理及枚举解析
                        if (property instanceof SysDictExtendSimpleProperty
                                && StringUtil.isNotNull(cellString)) {
                            SysDictExtendSimpleProperty extendProperty = (SysDictExtendSimpleProperty) property;
                            if (extendProperty.isNumber() && !extendProperty.isEnum()) {
                                // A scale of -1 is treated as 0. For a positive scale the value is
                                // rounded with a pattern of that many decimals, so scale 2 gives
                                // "###################0.00", before validateScale checks it. A
                                // scale above 20 would run past the 20-zero template and make
                                // substring throw.
                                int scale = 0;
                                if (extendProperty.getScale() != -1) {
                                    scale = extendProperty.getScale();
                                }
                                if (scale > 0) {
                                    String templateDecimal = "00000000000000000000";
                                    templateDecimal = "###################0."
                                            + templateDecimal.substring(0, scale);
                                    cellString = NumberUtil.roundDecimalPattern(
                                            cellString, templateDecimal);
                                }
                                if (!validateScale(cellString, scale)) {
                                    message = new KmssMessage(
                                            "sys-transport:sysTransport.import.dataError.tooLongScale",
                                            i + 1,
                                            SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property,locale),
                                            scale);
                                    contentMessage.addError(message);
                                    temp.put(propertyName, "");
                                    continue;
                                }
                            }
                            // Enum values go through the xform enum parser: false skips the field,
                            // and true falls through to the plain store at the end.
                            if (extendProperty.isEnum()) {
                                ISysTransportImportPropertyParse propertyParse = new SysTransportImportXformEnumParse();
                                if (!propertyParse.parse(detailsCellContext)) {
                                    continue;
                                }
                            }
                        }
                    } else {
                        // 关联类型获取字段对应模块中的目标字段名&属性
                        SysDictCommonProperty modelPro = (SysDictCommonProperty) dictComMapToDictSim
                                .get(property);
                        // A linked property with no mapped target falls back to the fdName
                        // property of the model named by the property's type, and that property is
                        // given to the parsers as the target.
                        if (modelPro == null) {
                            SysDictModel dictModel = SysDataDict.getInstance()
                                    .getModel(property.getType());
                            Map propertyMap = dictModel.getPropertyMap();
                            modelPro = (SysDictCommonProperty) propertyMap
                                    .get("fdName");
                        }
                        // Linked types outside the organization package get no parsing here; their
                        // raw cell text is stored at the end.
                        detailsCellContext.setModelPro(modelPro);

                        // 地址本特殊处理(应该封装到组织机构扩展中)
                        if (property.getType().indexOf(
                                "com.selnotix.kmss.sys.organization") > -1) {
                            // Organization-typed properties go through the address parser. When it
                            // returns false, the id and name values are read back from temp, under
                            // the mapped id key or else under "<field>.id" and "<field>.name", and
                            // put into ExcelMap as a nested id/name map under the property name. A
                            // true result stores the raw cell text.
                            ISysTransportImportPropertyParse propertyParse = new SysTransportImportAddressParse();
                            if (!propertyParse.parse(detailsCellContext)) {
                                // 因为在处理地址本属性时，把属性改为了属性.id，属性.name
                                String propertyId = (String) detailsCellContext
                                        .getDetailsContext().getNameToIdMap()
                                        .get(propertyName);
                                if (StringUtil.isNull(propertyId)) {
                                    propertyId = propertyName + ".id";
                                    propertyName = propertyName + ".name";
                                }
                                String propertyValueId = detailsCellContext
                                        .getTemp().get(propertyId);
                                String propertyValueName = detailsCellContext
                                        .getTemp().get(propertyName);
                                Map map = new HashMap();
                                map.put("id", propertyValueId);
                                map.put("name", propertyValueName);
                                ExcelMap.put(property.getName(), map);
                                continue;
                            }
                        }
                    }
                    // Reached only when no branch above skipped the field; stores the text,
                    // converted or raw, under the form field name.
                    temp.put(propertyName, cellString);

                }
                // temp holds at least fdId here, so this check never drops a row.
                if (!temp.isEmpty()) {
                    ExcelMap.putAll(temp);
                    // ExcelMap takes temp's values on top of any nested organization maps, while
                    // renderContentList receives the flat temp map itself.
                    excelContentList.add(ExcelMap);
                    renderContentList.add(temp);
                }
            }
        } else {
            message = new KmssMessage(
                    "sys-transport:sysTransport.import.file.notMatchColum");
            contentMessage.addError(message);
        }
        return contentMessage;
    }

    /**
     * Checks only that the sheet has more than one row and that cell A1 of row 0 equals the
     * localized template tip text, ignoring case; the column titles are matched later in
     * validateCellByDictProerty.
     */
    @Override
    public KmssMessages validateTitleRow(List propertyList, Sheet sheet,
            HttpServletRequest request) throws IOException, Exception {
        KmssMessages messages = new KmssMessages();
        KmssMessage message = null;
        // 验证文档是否有内容
        if (sheet.getLastRowNum() <= 0) {
            message = new KmssMessage(
                    "sys-transport:sysTransport.import.file.notNull");
            messages.addError(message);
        } else {
            // 判断导入文档是否为模板
            Row tipRow = sheet.getRow(0);
            String tipString = ImportUtil.getCellValue(tipRow.getCell(0));
            String tip = ResourceUtil.getString(
                    "sys-transport:sysTransport.seniorExport.tip",
                    request.getLocale());
            // The tip text is looked up in the request locale, so the text in the file's A1 cell
            // must match that language's wording.
            if (!tip.equalsIgnoreCase(tipString)) {
                message = new KmssMessage(
                        "sys-transport:sysTransport.import.fileNotTemplate");
                messages.addError(message);
            }
        }

        return messages;
    }

}
