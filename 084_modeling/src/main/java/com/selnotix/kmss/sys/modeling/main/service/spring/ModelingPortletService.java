/*
 * Supplies the rows shown in portal portlets built on modeling configurations. Each entry point
 * reads the cfgId request parameter, loads that portlet configuration and fetches records through
 * getDataListFormDb, which runs either a default newest-first query on the main model or the view
 * chosen under the "more" operation. Each record is flattened by convertData2ModelData into a
 * field map with enum codes replaced by labels. The configuration's format mapping then decides
 * which fields fill which output slots, rendered as plain maps, a formatType/columns/datas object,
 * or list, table or person structures. Services come from setters or are looked up in Spring on
 * first use.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFieldMappingUtil;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingListviewBaseConvertor;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileService;
import com.selnotix.kmss.sys.modeling.base.portlet.ModelingPortletConstructor;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingPortletService implements IXMLDataBean {

    /**
     * Errors from URL decoding and attachment lookup are logged at error level; records that
     * cannot be flattened are only logged at debug level.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Only set through its setter, with no lazy lookup, so it must be injected before any entry
     * point runs; every entry point calls it first to load the configuration.
     */
    protected IModelingPortletCfgService modelingPortletCfgService = null;

    /**
     * Only set through its setter; getAttMain is its only user, and any exception there, including
     * one from an unset service, is caught and logged.
     */
    private ISysAttMainCoreInnerService sysAttMainCoreInnerService;

    /**
     * Resolved lazily by getSysMetadataParser; read only when a Date value has to be formatted in
     * converDataToString.
     */
    private ISysMetadataParser sysMetadataParser;

    private IModelingAppListviewService modelingAppListviewService;

    /**
     * Declared with the list-view service type, but its getter hands it out through
     * IModelingPcAndMobileService, which this type must extend for the cast to compile.
     */
    private IModelingPcAndMobileListViewService modelingPcAndMobileListViewService;

    protected IModelingAppMobileListViewService modelingAppMobileListViewService;

    private IModelingAppCollectionService modelingAppCollectionService;

    public void setModelingPortletCfgService(
            IModelingPortletCfgService modelingPortletCfgService) {
        this.modelingPortletCfgService = modelingPortletCfgService;
    }

    public void setSysAttMainCoreInnerService(
            ISysAttMainCoreInnerService sysAttMainCoreInnerService) {
        this.sysAttMainCoreInnerService = sysAttMainCoreInnerService;
    }

    /**
     * Looks the bean up by name on the first call and caches it in the field; later calls reuse
     * the cached instance.
     */
    public ISysMetadataParser getSysMetadataParser() {
        if (sysMetadataParser == null) {
            sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
                    .getBean("sysMetadataParser");
        }
        return sysMetadataParser;
    }

    /**
     * Same lazy lookup and caching as getSysMetadataParser; used for pc list views in
     * getDataByListView.
     */
    protected IModelingAppListviewService getModelingAppListviewService() {
        if (modelingAppListviewService == null) {
            modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
                    .getBean("modelingAppListviewService");
        }
        return modelingAppListviewService;
    }

    /**
     * Caches the combined pc/mobile bean; getDataByListView uses only its findList query.
     */
    protected IModelingPcAndMobileService getModelingPcAndMobileService() {
        if (modelingPcAndMobileListViewService == null) {
            modelingPcAndMobileListViewService = (IModelingPcAndMobileListViewService) SpringBeanUtil
                    .getBean("modelingPcAndMobileListViewService");
        }
        return modelingPcAndMobileListViewService;
    }

    /**
     * Lazily resolved mobile list-view service, used to load and authorize mobile views.
     */
    protected IModelingAppMobileListViewService getModelingAppMobileListViewService() {
        if (modelingAppMobileListViewService == null) {
            modelingAppMobileListViewService = (IModelingAppMobileListViewService) SpringBeanUtil
                    .getBean("modelingAppMobileListViewService");
        }
        return modelingAppMobileListViewService;
    }

    /**
     * Lazily resolved collection-view service; getDataByListView tries it first, before any other
     * view kind.
     */
    protected IModelingAppCollectionService getModelingAppCollectionService() {
        if (modelingAppCollectionService == null) {
            modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil
                    .getBean("modelingAppCollectionService");
        }
        return modelingAppCollectionService;
    }

    /**
     * Returns null when cfgId is missing or matches no configuration; otherwise one map per
     * record, built by convertList from the configuration's format mapping.
     */
    @Override
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
        String cfgId = requestInfo.getParameter("cfgId");
        if (StringUtil.isNull(cfgId)) {
            return null;
        }
        ModelingPortletCfg modelingPortletCfg = (ModelingPortletCfg) modelingPortletCfgService
                .findByPrimaryKey(cfgId);
        if (modelingPortletCfg == null) {
            return null;
        }
        List sourceList = getDataListFormDb(modelingPortletCfg, requestInfo);
        List<Map<String, Object>> rtnList = convertList(sourceList,
                modelingPortletCfg);
        return rtnList;
    }

    /**
     * 提供pc配置混合门户，指定配置的资源
     * 
     * @return 指定格式的JSON数据
     */
    public Object listPortlet(RequestContext requestInfo) throws Exception {
        // The wrapper holds formatType, columns from getColTitles and datas from getDatasJson;
        // both conversions read the same fdFormatMapping.
        JSONObject listPortlet = new JSONObject();

        String cfgId = requestInfo.getParameter("cfgId");
        if (StringUtil.isNull(cfgId)) {
            return null;
        }
        ModelingPortletCfg modelingPortletCfg = (ModelingPortletCfg) modelingPortletCfgService
                .findByPrimaryKey(cfgId);
        if (modelingPortletCfg == null) {
            return null;
        }
        List sourceList = getDataListFormDb(modelingPortletCfg, requestInfo);

        // 移动端相册格式单独处理
        if (modelingPortletCfg.getFdFormat().equals("modeling.mobile.picSlide")) {
            // This format returns a bare JSONArray of slot-keyed objects instead of the wrapper,
            // so callers get neither formatType nor columns for it.
            return getDatasJsonForMPicDlide(sourceList, modelingPortletCfg);
        }

        listPortlet.put("formatType", modelingPortletCfg.getFdFormat());

        JSONArray colMap = getColTitles(modelingPortletCfg);
        listPortlet.put("columns", colMap);

        JSONArray datas = getDatasJson(sourceList, modelingPortletCfg);
        listPortlet.put("datas", datas);

        return listPortlet;

    }

    public Object listMKPortlet(RequestContext requestInfo) throws Exception {
        // Stays null unless the format is one of the three handled cases, so any other format
        // yields null.
        Object datas = null;
        String cfgId = requestInfo.getParameter("cfgId");
        if (StringUtil.isNull(cfgId)) {
            return null;
        }
        ModelingPortletCfg modelingPortletCfg = (ModelingPortletCfg) modelingPortletCfgService
                .findByPrimaryKey(cfgId, ModelingPortletCfg.class, true);
        if (modelingPortletCfg == null) {
            return null;
        }
        List sourceList = getDataListFormDb(modelingPortletCfg, requestInfo);
        // "data.list" gives a JSONArray of slot objects, "data.table" a TableDataVO with columns
        // and rows, "data.person" a JSONArray of href/image/infos objects; a null format makes the
        // string switch throw NullPointerException.
        switch (modelingPortletCfg.getFdFormat()) {
        case "data.list":
            datas = convertMKList(sourceList, modelingPortletCfg);
            break;
        case "data.table":
            datas = convertMKTableList(sourceList, modelingPortletCfg);
            break;
        case "data.person":
            datas = convertMKPerson(sourceList, modelingPortletCfg);
            break;
        }
        return datas;
    }

    /**
     * 根据配置，获取portlet对应数据源的数据
     */
    public List getDataListFormDb(ModelingPortletCfg cfg,
            RequestContext requestInfo) throws Exception {
        // Starts empty, so a non-empty operation mapping without a "more" key produces an empty
        // list and no query runs.
        List list = new ArrayList();
        // fdOperationMapping为空时取模型默认数据，配置了more时取对应视图的数据
        String fdOperationMapping = cfg.getFdOperationMapping();
        JSONObject operationJson = JSONObject.fromObject(fdOperationMapping);
        // An empty operation object means no view was chosen, so the default query on the main
        // model is used.
        if (operationJson.isEmpty()) {
            list = getDefaultDataByDB(cfg, requestInfo);
        } else if (operationJson.containsKey("more")) {
            // Path walked is more.value.viewSet.id; for example
            // {"more":{"value":{"viewSet":{"id":"v1"}}}} sends "v1" to getDataByListView.
            JSONObject moreValue = operationJson.getJSONObject("more")
                    .getJSONObject("value");
            JSONObject moreViewSet = moreValue.getJSONObject("viewSet");
            String listviewId = moreViewSet.getString("id");
            // The literal string "undefined" is treated the same as no view and falls back to the
            // default query.
            if ("undefined".equals(listviewId)) {
                list = getDefaultDataByDB(cfg, requestInfo);
            } else {
                list = getDataByListView(cfg, requestInfo, listviewId);
            }
        }
        return list;
    }

    /**
     * 根据modeling默认规则获取数据
     */
    public List getDefaultDataByDB(ModelingPortletCfg cfg,
            RequestContext requestInfo) throws Exception {
        // Builds a transient list view only to feed the HQL builder; it carries the main model,
        // its name and the AND where type, so no view-specific filter applies.
        ModelingAppListview listView = new ModelingAppListview();
        // 构建默认的listView内容，以供构建HQL使用
        listView.setFdModelName(cfg.getModelMain().getFdMainModelName());
        listView.setFdModel(cfg.getModelMain());
        listView.setFdWhereType(ModelingHQLConstant.WHERE_TYPE_AND);
        ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(
                cfg.getModelMain().getFdMainModelName(), listView, requestInfo.getRequest());
        String para = requestInfo.getParameter("rowsize");
        // 获取传过来的需要查询的数据条数，若没有，默认为6
        int rowsize = StringUtil.isNotNull(para) ? Integer.parseInt(para) : 6;
        listHqlContext.getHqlInfo().setRowSize(rowsize);
        // 根据创建时间排序
        listHqlContext.getHqlInfo().setOrderBy("docCreateTime desc");
        IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                .getBean("modelingAppModelDataService");
        // findPage returns only the first page of rowsize records; getList unwraps its record
        // list.
        return modelDataService.findPage(listHqlContext).getList();
    }

    /**
     * 获取视图数据 根据视图id获取不同视图（集合视图/pc视图/移动端视图）
     */
    public List getDataByListView(ModelingPortletCfg cfg,
            RequestContext requestInfo, String listviewId) throws Exception {
        // Set by whichever branch below finds the view; every branch either fills it or returns
        // null before the HQL context is built.
        ModelingAppListviewBase listviewBase = null;
        // 先按集合视图查找
        ModelingAppCollectionView collectionView = (ModelingAppCollectionView) getModelingAppCollectionService()
                .findByPrimaryKey(listviewId, ModelingAppCollectionView.class, true);
        if (collectionView == null) {
            // listviewId可能是pc和移动端组合视图的id
            HQLInfo hqlInfo = new HQLInfo();
            // Looks for a combined pc/mobile view with this id; when none exists, listviewId is
            // left unchanged and treated as a direct pc or mobile view id.
            hqlInfo.setWhereBlock("modelingPcAndMobileListView.fdId =:param0");
            hqlInfo.setParameter("param0", listviewId);
            List list = getModelingPcAndMobileService().findList(hqlInfo);
            if (list.size() > 0) {
                ModelingPcAndMobileListView pcAndMobileListView = (ModelingPcAndMobileListView) list
                        .get(0);
                // 按设备取对应视图的fdId
                if (pcAndMobileListView.getFdId() != null) {
                    // Any device value other than "pc", null included, takes the mobile child
                    // view; for example a combined view with pc child p1 and mobile child m1 gives
                    // p1 on "pc" and m1 elsewhere.
                    if ("pc".equals(cfg.getFdDevice())) {
                        listviewId = pcAndMobileListView.getPcView().getFdId();
                    } else {
                        listviewId = pcAndMobileListView.getMobileView()
                                .getFdId();
                    }
                }
            }
            // Uses the same device test as above, so the id chosen from a combined view and the
            // kind of view loaded here always agree.
            if (!"pc".equals(cfg.getFdDevice())) {
                // 移动端视图
                ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppMobileListViewService()
                        .findByPrimaryKey(listviewId, ModelingAppMobileListView.class, true);
                if (mobileListView == null) {
                    // A missing mobile view returns null rather than an empty list.
                    return null;
                }
                JSONObject viewCfg = JSONObject
                        .fromObject(mobileListView.getFdViewCfg());
                // 拿到移动端第一个带id的viewId
                String viewId = null;
                // Picks the first entry in views that has an id; for [{"name":"a"},{"id":"v2"}]
                // viewId becomes "v2", and if no entry has an id it stays null and is still passed
                // to the converter.
                JSONArray views = viewCfg.getJSONArray("views");
                for (int i = 0; i < views.size(); i++) {
                    JSONObject view = (JSONObject) views.get(i);
                    if (view.containsKey("id")) {
                        viewId = view.getString("id");
                        break;
                    }
                }
                // The authorization check runs after the view is loaded; a failed check returns
                // null.
                if (!getModelingAppMobileListViewService().isAuthEnabled(mobileListView)) {
                    return null;
                }
                // Converts the mobile view plus the chosen inner view id into the common list-view
                // base that the HQL builder accepts.
                listviewBase = ModelingListviewBaseConvertor.convert(mobileListView, viewId);
            } else {
                // pc端列表视图
                listviewBase = (ModelingAppListview) getModelingAppListviewService().findByPrimaryKey(listviewId,
                        ModelingAppListview.class, true);
                if (!getModelingAppListviewService().isAuthEnabled(listviewId)) {
                    return null;
                }
                if (listviewBase == null) {
                    return null;
                }
            }
        } else {
            // 集合视图权限
            if (!getModelingAppCollectionService().isCollectionAuthEnabled(listviewId)) {
                return null;
            }
            // Collection views are converted to the same base type, so all three view kinds share
            // the query code below.
            listviewBase = getModelingAppCollectionService()
                    .collectionToBase(collectionView);
        }
        // Filters and columns come from the chosen view; unlike getDefaultDataByDB no sort order
        // is forced here.
        ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(
                cfg.getModelMain().getFdMainModelName(), listviewBase, requestInfo.getRequest());
        String para = requestInfo.getParameter("rowsize");
        // 获取传过来的需要查询的数据条数，若没有，默认为6
        int rowsize = StringUtil.isNotNull(para) ? Integer.parseInt(para) : 6;
        listHqlContext.getHqlInfo().setRowSize(rowsize);

        IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                .getBean("modelingAppModelDataService");
        return modelDataService.findPage(listHqlContext).getList();
    }

    /**
     * Builds one map per record holding only slots that appear both in the format template and in
     * the configured mapping; records that convertData2ModelData cannot flatten are skipped.
     */
    private List<Map<String, Object>> convertList(List sourceList,
            ModelingPortletCfg cfg) throws Exception {
        // 返回结果list
        List<Map<String, Object>> targetList = new ArrayList<Map<String, Object>>();
        // dataFormatTemp：图片列表、分类列表数据类型模板
        JSONObject dataFormatTemp = ModelingPortletConstructor
                .getDataFormat(cfg);
        // 获取配置信息：数据字段配置
        String fdFormatMapping = cfg.getFdFormatMapping();
        // Keys of this mapping are output slot names; each value is a field config whose "value"
        // entry names a field id, a view set or an attachment key.
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);
        for (Object data : sourceList) {
            Map<String, Object> modelData = convertData2ModelData(data);
            if (modelData == null) {
                continue;
            }
            // 根据配置relation关联关系，获取每个字段value值
            Map<String, Object> targetItem = new HashMap<String, Object>();
            // The template drives the iteration, so mapping keys missing from the template are
            // ignored.
            for (Object okey : dataFormatTemp.keySet()) {
                String key = (String) okey;
                // 只取有配置的字段
                if (dataFormatCfg.containsKey(key)) {
                    // type类型：视图、封面图片，其余按字段取值
                    JSONObject formatData = dataFormatTemp.getJSONObject(key);
                    // The template type picks how getData resolves the slot: view link, image
                    // attachment, or plain field text.
                    String formatDataType = formatData.getString("type");
                    JSONObject fieldCfg = dataFormatCfg.getJSONObject(key);
                    // 视图和封面要特殊处理
                    Object value = getData(formatDataType,
                            (IBaseModel) data, fieldCfg, modelData, cfg);
                    // 卡片格式下created未取到值时取文档创建时间
                    if ("sys.ui.card".equals(cfg.getFdFormat())
                            && "".equals(value)) {
                        if ("created".equals(key)) {
                            Object docTime = modelData.get("docCreateTime");
                            value = DateUtil.convertDateToString((Date)docTime, null);
                        }
                    }
                    targetItem.put(key, value);
                }
            }
            // This format also needs the record link as catehref, so href is copied, or null when
            // href was not configured.
            if ("sys.ui.image.desc".equals(cfg.getFdFormat())) {
                targetItem.put("catehref", targetItem.get("href"));
            }
            targetList.add(targetItem);
        }
        return targetList;
    }

    /**
     * Same slot selection as convertList, but values come from getMKData, which keeps typed values
     * such as epoch milliseconds or person objects and does not replace null with an empty string.
     */
    private JSONArray convertMKList(List sourceList, ModelingPortletCfg cfg)
            throws Exception {
        JSONArray datas = new JSONArray();
        // dataFormatTemp：图片列表、分类列表数据类型模板
        JSONObject dataFormatTemp = ModelingPortletConstructor.getDataFormat(cfg);
        // 获取配置信息：数据字段配置
        String fdFormatMapping = cfg.getFdFormatMapping();
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);
        for (Object data : sourceList) {
            Map<String, Object> modelData = convertData2ModelData(data);
            if (modelData == null) {
                continue;
            }
            // 根据配置relation关联关系，获取每个字段value值
            JSONObject dataItem = new JSONObject();
            for (Object okey : dataFormatTemp.keySet()) {
                String key = (String) okey;
                // 只取有配置的字段
                if (dataFormatCfg.containsKey(key)) {
                    JSONObject formatData = dataFormatTemp.getJSONObject(key);
                    String formatDataType = formatData.getString("type");
                    JSONObject fieldCfg = dataFormatCfg.getJSONObject(key);
                    Object value = getMKData(formatDataType, (IBaseModel) data, fieldCfg,
                            modelData, cfg);
                    // A view slot whose link came back empty gets a no-op script link so the item
                    // still renders as a link.
                    if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView".equals(formatDataType)
                            && "".equals(value)) {
                        value = "javascript:void(0)";
                    }
                    dataItem.put(key, value);
                }
            }
            datas.add(dataItem);
        }
        return datas;
    }

    /**
     * Rows follow the mapping's own keys rather than the format template: href becomes the row
     * link and every other key becomes a text cell.
     */
    private TableDataVO convertMKTableList(List sourceList,
            ModelingPortletCfg cfg) throws Exception {
        TableDataVO table = new TableDataVO();
        List<RowDataVO> datas = new ArrayList();
        List<ColumnDataVO> columns = new ArrayList();
        String fdFormatMapping = cfg.getFdFormatMapping();
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);
        // Columns come from the same mapping, so their order matches the order in which cells are
        // added for each row.
        columns = getMKTableColumns(dataFormatCfg);
        RowDataVO rowData = null;
        List<CellDataVO> cells = null;
        CellDataVO cell = null;
        for (Object data : sourceList) {
            Map<String, Object> modelData = convertData2ModelData(data);
            if (modelData == null) {
                continue;
            }
            rowData = new RowDataVO();
            cells = new ArrayList();
            for (Object okey : dataFormatCfg.keySet()) {
                String key = (String) okey;
                JSONObject fieldCfg = dataFormatCfg.getJSONObject(key);

                cell = new CellDataVO();
                // The href key sets the row's link instead of filling its cell.
                if ("href".equals(key)) {
                    rowData.setHref(getViewHref(fieldCfg,
                            (String) modelData.get("fdId"), cfg));
                } else {
                    cell.setCol(key);
                    String fieldId = fieldCfg.getString("value");
                    // The "string" type always yields text: the field's string form, an empty
                    // string when the field is absent, or the joined text of a spliced field.
                    String value = (String) getMKDataValue(fieldId,
                            modelData, (IBaseModel) data, "string");
                    cell.setValue(value);
                }
                cells.add(cell);

            }
            rowData.setCells(cells);
            datas.add(rowData);

        }
        table.setColumns(columns);
        table.setData(datas);
        return table;
    }

    /**
     * Each record becomes an object with an optional href, an optional image and an infos array of
     * label/value pairs for every other mapping key.
     */
    private JSONArray convertMKPerson(List sourceList,
            ModelingPortletCfg cfg) throws Exception {
        JSONArray datas = new JSONArray();
        String fdFormatMapping = cfg.getFdFormatMapping();
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);
        for (Object data : sourceList) {
            Map<String, Object> modelData = convertData2ModelData(data);
            if (modelData == null) {
                continue;
            }
            // 根据配置relation关联关系，获取每个字段value值
            com.alibaba.fastjson.JSONObject dataItem = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONArray infos = new com.alibaba.fastjson.JSONArray();
            for (Object okey : dataFormatCfg.keySet()) {
                String key = (String) okey;
                JSONObject fieldCfg = dataFormatCfg.getJSONObject(key);

                if ("href".equals(key)) {
                    dataItem.put("href",
                            getViewHref(fieldCfg, (String) modelData.get("fdId"), cfg));
                    continue;
                } else if ("image".equals(key)) {
                    // Without a configured image the default picture path from getAttMain is used;
                    // ListDataUtil then shapes that URL for output.
                    String imgUrl = getAttMain(fieldCfg,
                            (String) modelData.get("fdId"), cfg);
                    dataItem.put("image", ListDataUtil.formatImageUrl(imgUrl));
                    continue;
                }
                com.alibaba.fastjson.JSONObject infoItem = new com.alibaba.fastjson.JSONObject();
                String fieldId = fieldCfg.getString("value");
                String value = (String) getMKDataValue(fieldId, modelData,
                        (IBaseModel) data, "string");
                // Label text is the config's "key" entry, the same entry getMKTableColumns uses as
                // a column title.
                infoItem.put("text", fieldCfg.getString("key"));
                infoItem.put("value", value);
                infos.add(infoItem);
            }
            dataItem.put("infos", infos);
            datas.add(dataItem);
        }
        return datas;
    }

    /**
     * One column per mapping key except href, with the key as property and the config's "key"
     * entry as title; for {"title":{"key":"Name",...},"href":{...}} this gives a single column
     * "title" titled "Name".
     */
    private List getMKTableColumns(JSONObject dataFormatCfg) {
        List<ColumnDataVO> columns = new ArrayList();
        for (Object okey : dataFormatCfg.keySet()) {
            String column = (String) okey;
            if (!"href".equals(column)) {
                JSONObject fieldCfg = dataFormatCfg.getJSONObject(column);
                String title = fieldCfg.getString("key");
                ColumnDataVO col = new ColumnDataVO();
                col.setProperty(column);
                col.setTitle(title);
                columns.add(col);
            }
        }
        return columns;
    }

    /**
     * Returns a nested array: one inner array per record holding a {col, value} pair for each
     * configured slot, in template order.
     */
    private JSONArray getDatasJson(List sourceList, ModelingPortletCfg cfg)
            throws Exception {
        JSONArray datasJson = new JSONArray();
        // dataFormatTemp：图片列表、分类列表数据类型模板
        JSONObject dataFormatTemp = ModelingPortletConstructor
                .getDataFormat(cfg);
        // 获取配置信息：数据字段配置
        String fdFormatMapping = cfg.getFdFormatMapping();
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);
        for (Object data : sourceList) {
            Map<String, Object> modelData = convertData2ModelData(data);
            if (modelData == null) {
                continue;
            }
            // 根据配置relation关联关系，获取每个字段value值
            JSONArray oneDataItems = new JSONArray();
            for (Object okey : dataFormatTemp.keySet()) {
                String key = (String) okey;
                // 只取有配置的字段
                if (dataFormatCfg.containsKey(key)) {
                    // type类型：视图、封面图片，其余按字段取值
                    JSONObject formatData = dataFormatTemp.getJSONObject(key);
                    String formatDataType = formatData.getString("type");
                    JSONObject fieldCfg = dataFormatCfg.getJSONObject(key);
                    // 视图和封面要特殊处理
                    Object value = getData(formatDataType,
                            (IBaseModel) data, fieldCfg, modelData, cfg);

                    JSONObject dataItem = new JSONObject();
                    dataItem.put("col", key);
                    dataItem.put("value", value);

                    oneDataItems.add(dataItem);
                }
            }
            datasJson.add(oneDataItems);
        }

        return datasJson;
    }

    /**
     * Picture-slide variant: one flat object per record keyed by slot name, with no column data
     * alongside.
     */
    private JSONArray getDatasJsonForMPicDlide(List sourceList, ModelingPortletCfg cfg)
            throws Exception {
        JSONArray datasJson = new JSONArray();
        // dataFormatTemp：图片列表、分类列表数据类型模板
        JSONObject dataFormatTemp = ModelingPortletConstructor
                .getDataFormat(cfg);
        // 获取配置信息：数据字段配置
        String fdFormatMapping = cfg.getFdFormatMapping();
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);

        for (Object data : sourceList) {
            Map<String, Object> modelData = convertData2ModelData(data);
            if (modelData == null) {
                continue;
            }
            JSONObject dataItem = new JSONObject();
            for (Object okey : dataFormatTemp.keySet()) {
                String key = (String) okey;
                // 只取有配置的字段
                if (dataFormatCfg.containsKey(key)) {
                    JSONObject formatData = dataFormatTemp.getJSONObject(key);
                    String formatDataType = formatData.getString("type");
                    JSONObject fieldCfg = dataFormatCfg.getJSONObject(key);
                    Object value = getData(formatDataType,
                            (IBaseModel) data, fieldCfg, modelData, cfg);

                    dataItem.put(key, value);
                }
            }
            datasJson.add(dataItem);
        }

        return datasJson;
    }

    /**
     * Resolves one slot to a non-null value. For example an "image" slot mapped to "fdCover" gives
     * the download path of the record's first attachment under that key, or the default picture;
     * unknown types read the field as text.
     */
    private Object getData(String formatDataType,
            IBaseModel model, JSONObject fieldCfg,
            Map<String, Object> modelData, ModelingPortletCfg cfg)
            throws Exception {
        Object value = null;
        if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView".equals(formatDataType)) {
            value = getViewHref(fieldCfg, (String) modelData.get("fdId"), cfg);
        } else if ("image".equals(formatDataType)) {
            value = getAttMain(fieldCfg, (String) modelData.get("fdId"), cfg);
        } else {
            String fieldId = fieldCfg.getString("value");
            value = getDataValue(fieldId, modelData, model);
        }
        // Null becomes an empty string so JSON output never carries null values, and convertList
        // can detect a missing value by comparing with "".
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Unlike getData there is no image branch: every non-view type is handed to getMKDataValue,
     * which only handles date, person and string types and returns null for the rest.
     */
    private Object getMKData(String formatDataType,
            IBaseModel model, JSONObject fieldCfg,
            Map<String, Object> modelData, ModelingPortletCfg cfg)
            throws Exception {
        Object value = null;
        if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView".equals(formatDataType)) {
            value = getViewHref(fieldCfg, (String) modelData.get("fdId"), cfg);
        } else {
            String fieldId = fieldCfg.getString("value");
            value = getMKDataValue(fieldId, modelData, model, formatDataType);
        }
        return value;
    }

    private Object getMKDataValue(String fieldId,
            Map<String, Object> modelData, IBaseModel model,
            String formatDataType) throws Exception {
        Object value = null;
        // A direct hit in the record map skips the splice handling below.
        Object objValue = modelData.get(fieldId);
        // A field id missing from the map may be a URL-encoded JSON array describing joined
        // fields; a malformed percent escape makes URLDecoder throw IllegalArgumentException,
        // which is not caught here.
        if (objValue == null && StringUtil.isNotNull(fieldId)) {
            // 字段ID可能经过URL编码，先解码，拼接字段为JSON数组
            try {
                String spliceFieldId = URLDecoder.decode(fieldId, "UTF-8");
                // Only a decoded value starting with "[" is parsed as a splice; anything else
                // falls through to the type handling with a null value.
                if (spliceFieldId.startsWith("[")) {
                    JSONArray spliceFieldArray = JSONArray
                            .fromObject(spliceFieldId);
                    StringBuffer sb = new StringBuffer();
                    if (spliceFieldArray != null
                            && !spliceFieldArray.isEmpty()) {
                        for (int i = 0; i < spliceFieldArray.size(); i++) {
                            JSONObject item = spliceFieldArray
                                    .getJSONObject(i);
                            if (item.containsKey("name")) {
                                // User-input items contribute their name as literal text; other
                                // items are resolved recursively, so decoded
                                // [{"name":"fdA"},{"name":"-","type":user input},{"name":"fdB"}]
                                // gives A's value, "-", then B's value. Items without a name are
                                // skipped.
                                if (item.containsKey("type") && ModelingFieldMappingUtil.USER_INPUT_TYPE
                                        .equals(item.getString("type"))) {
                                    sb.append(item.getString("name"));
                                } else {
                                    sb.append(getMKDataValue(item.getString("name"), modelData,
                                            model, formatDataType));
                                }
                            }
                        }
                    }
                    // A splice always returns a string, even when formatDataType asked for a date
                    // or person.
                    return sb.toString();
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage(), e);
            }
        }
        // Dates become epoch milliseconds; a value that is not a Date leaves the result null.
        if ("date".equals(formatDataType)) {
            if (objValue == null) {
                return null;
            } else if (objValue instanceof Date) {
                Date dateObjValue = (Date) objValue;
                // 返回13位时间戳
                value = dateObjValue.getTime();
            }
        } else if ("com.selnotix.kmss.sys.organization.model.SysOrgPerson".equals(formatDataType)) {
            // Person fields give an empty JSON object when absent, a creator structure built by
            // ListDataUtil for an organization element, or {fdName: name} for a map with a name;
            // any other shape returns null.
            if (objValue == null) {
                return new JSONObject();
            } else if (objValue instanceof SysOrgElement) {
                value = ListDataUtil.buildCreator((SysOrgElement)objValue);
            } else if (objValue instanceof HashMap) {
                HashMap map = (HashMap) objValue;
                if (map != null && map.containsKey("name")) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fdName", map.get("name").toString());
                    value = jsonObject;
                }
            }
        } else if ("string".equals(formatDataType)) {
            // An absent field becomes an empty string; anything else is formatted by
            // converDataToString.
            if (objValue == null) {
                return "";
            }
            value = converDataToString(objValue, model, fieldId);
        }
        return value;
    }

    /**
     * String-only counterpart of getMKDataValue used by getData: same splice handling, but the
     * result is always text and an absent field gives "".
     */
    private String getDataValue(String fieldId,
            Map<String, Object> modelData, IBaseModel model) throws Exception {
        String value = null;
        Object objValue = modelData.get(fieldId);
        if (objValue == null && StringUtil.isNotNull(fieldId)) {
            // 字段ID可能经过URL编码，先解码，拼接字段为JSON数组
            try {
                String spliceFieldId = URLDecoder.decode(fieldId, "UTF-8");
                if (spliceFieldId.startsWith("[")) {
                    JSONArray spliceFieldArray = JSONArray
                            .fromObject(spliceFieldId);
                    StringBuffer sb = new StringBuffer();
                    if (spliceFieldArray != null
                            && !spliceFieldArray.isEmpty()) {
                        for (int i = 0; i < spliceFieldArray.size(); i++) {
                            JSONObject item = spliceFieldArray
                                    .getJSONObject(i);
                            if (item.containsKey("name")) {
                                if (item.containsKey("type") && ModelingFieldMappingUtil.USER_INPUT_TYPE
                                        .equals(item.getString("type"))) {
                                    sb.append(item.getString("name"));
                                } else {
                                    // The recursion returns "" for an unknown piece, so a splice
                                    // never adds the word "null" here.
                                    sb.append(getDataValue(item.getString("name"), modelData,
                                            model));
                                }
                            }
                        }
                    }
                    return sb.toString();
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage(), e);
            }
        }
        if (objValue == null) {
            return "";
        }
        value = converDataToString(objValue, model, fieldId);
        return value;
    }

    /**
     * Formats one field as text: dates by the dictionary type of fieldId, maps by their name
     * entry, organization elements by fdName, everything else via toString.
     */
    private String converDataToString(Object objValue, IBaseModel model,
            String fieldId) throws Exception {
        String value = null;
        if (objValue instanceof Date) {
            String dimension = null;
            // The dictionary lookup happens only for Date values, so other fields never need the
            // metadata parser.
            SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
            SysDictCommonProperty sysDictCommonProperty = dictModel
                    .getPropertyMap().get(fieldId);
            // Only extended simple properties carry a dimension; other property kinds leave it
            // null and fall to the full-date pattern.
            if (sysDictCommonProperty instanceof SysDictExtendSimpleProperty) {
                SysDictExtendSimpleProperty sysDictExtendSimpleProperty = (SysDictExtendSimpleProperty) sysDictCommonProperty;
                dimension = sysDictExtendSimpleProperty.getDimension();
            }
            String pattern = null;
            switch (sysDictCommonProperty.getType()) {
            case "Date":
                // Dimension "year" gives yyyy, "yearMonth" gives yyyy-MM, any other dimension or
                // none gives yyyy-MM-dd.
                if (StringUtil.isNotNull(dimension)) {
                    if ("year".equals(dimension)) {
                        pattern = "yyyy";
                    } else if ("yearMonth".equals(dimension)) {
                        pattern = "yyyy-MM";
                    } else {
                        pattern = "yyyy-MM-dd";
                    }
                } else {
                    pattern = "yyyy-MM-dd";
                }
                break;
            case "DateTime":
                // pattern为空时使用默认格式
                break;
            case "Time":
                pattern = "HH:mm";
                break;
            // DateTime and any unlisted type keep a null pattern, which hands the choice of format
            // to DateUtil's default.
            default:
                break;
            }
            value = DateUtil.convertDateToString((Date) objValue, pattern);
        } else if (objValue instanceof HashMap) {
            HashMap map = (HashMap) objValue;
            // A map without a name entry leaves the result null.
            if (map != null && map.containsKey("name")) {
                value = map.get("name").toString();
            }
        } else if (objValue instanceof SysOrgElement) {
            value = ((SysOrgElement) objValue).getFdName();
        } else {
            value = objValue.toString();
        }
        return value;
    }

    /**
     * Handles only ModelingAppSimpleMain and ModelingAppModelMain records; any other type or any
     * exception returns null, logged at debug level, and callers skip that record.
     */
    private Map<String, Object> convertData2ModelData(Object object) {
        Map<String, Object> modelData = new HashMap<String, Object>();
        try {
            if (object instanceof ModelingAppSimpleMain) {
                ModelingAppSimpleMain main = (ModelingAppSimpleMain) object;
                // The map starts with the record's extended field data; enum labels and the fixed
                // document keys are then written into it.
                modelData = main.getExtendDataModelInfo()
                        .getModelData();
                main.getAttachmentForms(); // 获取附件信息
                // Enum codes are replaced before the fixed keys are set, so fdId, docSubject,
                // docCreateTime and docCreator always reflect the record itself.
                convertDataEnum(modelData, ((ModelingAppSimpleMain) object).getFdModel(),
                        object);
                modelData.put("fdId", main.getFdId());
                modelData.put("docSubject", ((ModelingAppSimpleMain) object).getDocSubject());
                modelData.put("docCreateTime",
                        ((ModelingAppSimpleMain) object).getDocCreateTime());
                modelData.put("docCreator", ((ModelingAppSimpleMain) object).getDocCreator());
                return modelData;
            }
            if (object instanceof ModelingAppModelMain) {
                ModelingAppModelMain main = (ModelingAppModelMain) object;
                modelData = main.getExtendDataModelInfo()
                        .getModelData();
                convertDataEnum(modelData, ((ModelingAppModelMain) object).getFdModel(),
                        object);
                modelData.put("fdId", main.getFdId());
                modelData.put("docSubject", ((ModelingAppModelMain) object).getDocSubject());
                modelData.put("docCreateTime",
                        ((ModelingAppModelMain) object).getDocCreateTime());
                modelData.put("docCreator", ((ModelingAppModelMain) object).getDocCreator());
                return modelData;
            }
            logger.debug("数据解析失败，该模型不属于ModelingAppSimpleMain，ModelingAppModelMain"
                    + object.getClass().getName());
            return null;
        } catch (Exception e) {
            logger.debug("数据解析失败，" + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces each enum field's raw code in the map with its display label, reading the raw value
     * from the record rather than from the map.
     */
    private static void convertDataEnum(Map modelData, ModelingAppModel model,
            Object object) throws Exception {
        // 对枚举字段进行处理
        SysDictModel dictModel = ModelingAppListviewDictUtil
                .getSysDictModel(model.getFdMainModelName(), model.getFdId());
        Map<String, SysDictCommonProperty> propertyMap = dictModel
                .getPropertyMap();
        for (String fieldName : propertyMap.keySet()) {
            SysDictCommonProperty property = propertyMap.get(fieldName);
            if (property instanceof SysDictExtendSimpleProperty
                    && property.getEnumValues() != null) {
                String enumType = property.getEnumValues();
                JSONArray enumArray = new JSONArray();
                // Options are stored as "label|value" pairs joined by ";", so "Low|1;High|2"
                // becomes two entries; an option without "|" makes splitItem[1] throw.
                String[] split = enumType.split(";");
                for (int i = 0; i < split.length; i++) {
                    String enumItem = split[i];
                    String[] splitItem = enumItem.split("\\|");
                    JSONObject enumJson = new JSONObject();
                    enumJson.accumulate("fieldEnumLabel", splitItem[0]);
                    enumJson.accumulate("fieldEnumValue", splitItem[1]);
                    enumArray.add(enumJson);
                }

                String field = ModelingFormulaUtil
                        .getStringValue(property.getName(), (IBaseModel) object);
                // Double类型的值不在枚举中时去掉末尾的.0再匹配
                if ("Double".equals(property.getType())) {
                    if (StringUtil.isNotNull(field) && !"".equals(field)) {
                        if (!enumType.contains(field) && field.endsWith(".0")) {
                            field = field.substring(0, field.length() - 2);
                        }
                    }
                }
                String enumLabel = getEnumValue(field, enumArray);

                // Written even when nothing matches, so an unmatched code ends up stored as an
                // empty string.
                modelData.put(property.getName(), enumLabel);
            }
        }
    }

    /**
     * Maps a possibly multi-valued code to labels: each ";"-separated part takes the label of the
     * first option with an equal value, unmatched parts are dropped, so "1;3" with options 1=Low
     * and 2=High gives "Low".
     */
    private static String getEnumValue(String value, JSONArray enumValues) {
        // 填充自定义模型时数据中的枚举显示值
        if (StringUtil.isNull(value)) {
            return "";
        }
        if (enumValues == null || enumValues.isEmpty()) {
            return "";
        }

        String[] valSplit = value.split(";");
        String result = "";
        for (int i = 0; i < valSplit.length; i++) {
            for (int j = 0; j < enumValues.size(); j++) {
                if (valSplit[i]
                        .equals(enumValues.optJSONObject(j).optString("fieldEnumValue"))) {
                    result += enumValues.optJSONObject(j).optString("fieldEnumLabel") + ";";
                    break;
                }
            }
        }
        // Removes the trailing ";" left by the loop; an empty result stays empty.
        if (result.length() > 0) {
            result = result.substring(0,
                    result.length() - 1);
        }
        return result;
    }


    /**
     * 根据配置信息，获取列标题数据
     */
    private JSONArray getColTitles(ModelingPortletCfg cfg) throws Exception {
        // Builds column descriptors from the model's dictionary: only mapping entries whose
        // "value" is a plain string field id known to the dictionary become columns, so view-set
        // objects and unknown fields are left out.
        JSONArray columns = new JSONArray();
        ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
        JSONObject dictJson = dictDataUtil.getDictData(cfg.getModelMain().getFdId());
        String fdFormatMapping = cfg.getFdFormatMapping();
        JSONObject dataFormatCfg = JSONObject.fromObject(fdFormatMapping);
        Set<String> propsKeys = new HashSet<>();
        for (Object key : dataFormatCfg.keySet()) {
            String keyStr = (String) key;
            JSONObject fieldCfg = dataFormatCfg.getJSONObject(keyStr);
            if (fieldCfg.containsKey("value")
                    && fieldCfg.get("value") instanceof String) {
                String fieldId = fieldCfg.getString("value");
                if (!dictJson.containsKey(fieldId)) {
                    continue;
                }
                JSONObject dictItem = dictJson.getJSONObject(fieldId);
                // The dictionary item's label becomes the column title, while the mapping key
                // becomes the column property.
                String label = dictItem.getString("label");

                JSONObject colTitles = new JSONObject();
                colTitles.put("property", key);
                colTitles.put("title", label);
                columns.add(colTitles);

                propsKeys.add(keyStr);
            }

        }

        // A final element lists every key that became a column, joined by ";"; because the keys
        // sit in a HashSet, their order in this string is not fixed.
        JSONObject props = new JSONObject();
        props.put("props", StringUtil.join(propsKeys, ";"));
        columns.add(props);
        return columns;
    }

    private String getViewHref(JSONObject fieldCfg, String dataFdId,
            ModelingPortletCfg cfg) {// viewSet为空返回空地址，_def取默认查看页
        // The link is built from placeholders: #viewId is replaced by the chosen view id and #fdid
        // by the record id, so view "v1" and record "r9" give the combined-view page with pamId=v1
        // and fdId=r9.
        JSONObject viewSetJson = fieldCfg.getJSONObject("value");
        JSONObject viewSet = viewSetJson.getJSONObject("viewSet");
        String viewHref = "/sys/modeling/main/pcAndMobileView.do?method=toView&auto=true&pamId=#viewId&fdId=#fdid";
        if (viewSet.isEmpty()) {
            viewHref = "";
            return viewHref;
        }
        String viewId = viewSet.getString("id");
        if ("_def".equals(viewId)) {
            // 默认查看页地址
            ModelingAppModel modelingAppModel = cfg.getModelMain();
            // The default page is addressed by record id and the main model name instead of a view
            // id, so it skips the #viewId placeholder.
            viewHref = "/sys/modeling/main/modelingAppView.do?method=modelView&fdId=#fdid&modelName="
                    + modelingAppModel.getFdMainModelName();
        } else {
            viewHref = viewHref.replace("#viewId", viewId);
        }
        viewHref = viewHref.replace("#fdid", dataFdId);
        return viewHref;

    }

    private String getAttMain(JSONObject fieldCfg, String dataFdId,
            ModelingPortletCfg cfg) {
        // Default picture path returned when no attachment exists or the lookup fails.
        String sysAttMain = "/sys/news/images/default.jpg";
        String fieldId = fieldCfg.getString("value");
        String modelName = cfg.getModelMain().getFdMainModelName();
        String modelId = dataFdId;
        try {
            // Attachments are matched by the main model name, the record id and the configured
            // field key; only the first match is used, as a download link by its attachment id.
            List<SysAttMain> attMainList = this.sysAttMainCoreInnerService
                    .findByModelKey(modelName, modelId, fieldId);
            SysAttMain imgAttMain = null;
            if (attMainList.size() > 0) {
                imgAttMain = attMainList.get(0);
                sysAttMain = "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
                        + imgAttMain.getFdId();
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a broken lookup still yields the default
            // picture.
            logger.error(e.getMessage(), e);
        }
        return sysAttMain;

    }


}
