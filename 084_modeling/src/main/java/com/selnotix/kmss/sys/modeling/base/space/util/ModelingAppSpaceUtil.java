/*
 * Turns a space's stored layout JSON into the flat JSON the page renders from: a background
 * setting plus a "rows" array whose entries list each part's CSS-like keys and, for data parts, a
 * page URL. parseConfig binds fdConfig to SpaceParameter and walks rows, then containers, then
 * parts. It sends each part by its type to the text, picture or data parser. Those parsers share
 * backGroundSetting, which writes "background" and "background-size" into whichever JSONObject it
 * is given. Data parts look up entities through Spring beans, either to pick a URL or the no_view
 * page, or to compute a statistic. Nothing is kept between calls; results go only into the
 * caller's cfgInfo.
 */
package com.selnotix.kmss.sys.modeling.base.space.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChartSet;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsCustom;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTable;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsChartService;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsChartSetService;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsCustomService;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsTableService;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingStatisticsUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.DataPortlet;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdChartConfig;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdContainers;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdImage;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdNumberConfig;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdParts;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdPortletConfig;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdRows;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdStyle;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdTextSetting;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.FdViewConfig;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.PicturePortlet;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.SpaceParameter;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.StatisticsRule;
import com.selnotix.kmss.sys.modeling.base.space.jmodel.TextPortlet;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 空间设置 工具类
 *
 */
public class ModelingAppSpaceUtil {

    /**
     * 解析空间设置信息
     * @param space
     * @param cfgInfo
     * @param request
     * @throws Exception
     */
    public static void parseConfig(ModelingAppSpace space, JSONObject cfgInfo, HttpServletRequest request) throws Exception{
        // With no stored config, nothing is written, so cfgInfo keeps only the keys the caller
        // already put in it.
        String cfg = space.getFdConfig();
        if (StringUtil.isNull(cfg)) {
            return;
        }
        // The text is parsed twice: first to a generic JSONObject, then bound by fastjson field
        // names onto SpaceParameter, which the rest of the method reads.
        JSONObject spaceCfg = JSONObject.parseObject(cfg);
        SpaceParameter spaceParameter = JSONObject.toJavaObject(spaceCfg, SpaceParameter.class);
        //空间设置样式：背景
        FdStyle style = spaceParameter.getFdStyle();
        if (style!=null) {
            // Type "0" uses the plain fill colour. Any other value, including null (since
            // "0".equals(null) is false), takes the image path. A null style writes no background
            // key at all.
            if ("0".equals(style.getFdBackgroundType())) {
                cfgInfo.put("background", style.getFdFillColor());
            }else {
                FdImage fdImage = style.getFdImage();
                backGroundSetting(cfgInfo, fdImage,request);
            }
        }
        //空间设置数据解析：第一层行数据
        List<FdRows> row = spaceParameter.getFdRows();
        // Holds one {"ports": [...]} object per FdRows, in the same order as the configured rows.
        JSONArray rows = new JSONArray();
        for (int j = 0; j < row.size(); j++) {
             FdRows fdRows = row.get(j);
             //第一种数据:二层行容器
             List<FdContainers> containers = fdRows.getFdContainers();
             JSONObject ports = new JSONObject();
             JSONArray portsArr = new JSONArray();
             // Every container adds at least one entry to portsArr, a placeholder when it has no
             // parts. Entries are appended, so they keep container and part order.
             for (int k = 0; k < containers.size(); k++) {
                 FdContainers container = containers.get(k);
                 //第二种数据:三层列容器
                 List<FdParts> parts = container.getFdParts();
                 // The placeholder carries only fdProportion, so the front end still gets a slot
                 // for an empty container and can size it.
                 if(parts.size() == 0){
                     JSONObject partJson = new JSONObject();
                     partJson.put("fdProportion", container.getFdProportion());
                     portsArr.add(partJson);
                 }
                 for (int n = 0; n < parts.size(); n++) {
                     FdParts part = parts.get(n);
                     String fdType = part.getFdType();
                     JSONObject partJson = new JSONObject();
                     //第三种数据：四层小部件配置
                     switch (fdType) {
                         case "0":
                             //样式配置：文本
                             TextPortlet textPortlet = part.getTextPortlet();
                             partJson = parseTextPortlet(textPortlet,request);
                             partJson.put("type", "text");
                             break;
                         case "1":
                             //样式配置：图片
                             PicturePortlet picturePortlet = part.getPicturePortlet();
                             partJson = parsePicturePortlet(picturePortlet,request);
                             partJson.put("type", "picture");
                             break;
                         case "2":
                             //样式配置：小部件
                             DataPortlet dataPortlet = part.getDataPortlet();
                             partJson = parsePortlet(dataPortlet,request);
                             // Data parts set their own "type" inside parsePortlet ("view",
                             // "number" or "portlet"), so no type is added here, unlike the text
                             // and picture cases.
                             break;
                         // An unknown type leaves partJson empty, so the entry ends up holding
                         // only fdProportion, just like an empty container.
                         default:
                             break;
                     }
                     // Every part inherits its container's proportion, so parts sharing a
                     // container report the same value.
                     partJson.put("fdProportion", container.getFdProportion());
                     portsArr.add(partJson);
                 }
             }
             //小部件数据信息
             ports.put("ports", portsArr);
             // j always equals the current size of rows at this point, so this indexed add behaves
             // as an append.
             rows.add(j, ports);
        }
        cfgInfo.put("rows", rows);
    }

    /**
     * 设置背景图片样式
     * @param cfgInfo
     * @param fdImage
     * @param request
     */
    private static void backGroundSetting(JSONObject cfgInfo, FdImage fdImage, HttpServletRequest request) {
        // A null image writes nothing, which leaves any earlier "background" value in place.
        // parsePicturePortlet relies on this to keep its fill colour.
        if (fdImage!=null) {
            String fdUrlId = fdImage.getFdUrlId();
            if (StringUtil.isNotNull(fdUrlId)) {
                // Builds an attachment download URL under the request's context path. For example,
                // context "/app" and id "abc" give
                // "/app/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId=abc&open=1".
                String path =  new StringBuilder(request.getContextPath()).append("/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId=")
                                    .append(fdUrlId).append("&open=1")
                                    .toString();
                String fdFillStyle = fdImage.getFdFillStyle();
                //填充方式 1：按照原比例铺满  2：按照原比例适应背景  3：拉伸适应
                switch (fdFillStyle) {
                case "1":
                    //按照原比例铺满
                    cfgInfo.put("background", new StringBuilder("url(").append(path).append(") no-repeat center").toString());
                    cfgInfo.put("background-size", "cover");
                    break;
                case "2":
                    //按照原比例适应背景
                    cfgInfo.put("background", new StringBuilder("url(").append(path).append(") no-repeat center").toString());
                    cfgInfo.put("background-size", "contain");
                    break;
                case "3":
                    //拉伸适应
                    cfgInfo.put("background", new StringBuilder("url(").append(path).append(") no-repeat center").toString());
                    cfgInfo.put("background-size", "100% 100%");
                    break;
                default:
                    break;
                }
            }else {
                // An image object with no attachment id blanks both keys to "". This overwrites
                // any colour written before the call.
                cfgInfo.put("background", "");
                cfgInfo.put("background-size", "");
            }
        }
    }

    /**
     * 解析文本小部件样式信息
     * @param textPortlet
     * @return
     */
    private static JSONObject parseTextPortlet(TextPortlet textPortlet, HttpServletRequest request) {
        JSONObject portlet = new JSONObject();
        // A missing text config still yields an object, and parseConfig then adds "type" and
        // "fdProportion" to it.
        if (textPortlet==null) {
            return portlet;
        }
        portlet.put("height", textPortlet.getFdDisplayHeight());
        //判断是否超出是否可滚动
        if (textPortlet.getFdOverstep()) {
            portlet.put("overflow", "auto");
            portlet.put("display", "inline-block");
        }else {
            portlet.put("overflow", "unset");
            portlet.put("display", "contents");
        }
        //背景色
        if ("0".equals(textPortlet.getFdBackgroundType())) {
            portlet.put("background", textPortlet.getFdFillColor());
        }else {
            FdImage fdImage = textPortlet.getFdImgBackground();
            backGroundSetting(portlet, fdImage,request);
        }
        //内容
        portlet.put("text", textPortlet.getFdTextContent());
        FdTextSetting setting = textPortlet.getFdTextSetting();
        if (setting!=null) {
            //文字大小
            portlet.put("font-size", new StringBuilder(String.valueOf(setting.getTextSize())).append("px").toString());
            //文字颜色
            portlet.put("color", setting.getTextColor());
            //斜体
            portlet.put("font-style" , setting.getTextStyle());
            //粗体
            portlet.put("font-weight", setting.getTextBold());
            //文字对齐
            portlet.put("text-align", setting.getTextAlign());
            //下划线
            portlet.put("text-decoration", setting.getTextDecoration());
            //字体
            portlet.put("font-family", setting.getTextFaceName());
        }
        //是否勾选外部链接
        portlet.put("isOpenLink", Boolean.valueOf(textPortlet.getIsOpenLink()));
        //外部链接地址
        if (textPortlet.getIsOpenLink()) {
            portlet.put("link", textPortlet.getFdLinkUrl());
        }
        return portlet;
    }

    /**
     * 解析图片小部件样式信息
     * @param picturePortlet
     * @return
     */
    private static JSONObject parsePicturePortlet(PicturePortlet picturePortlet, HttpServletRequest request) {
        JSONObject portlet = new JSONObject();
        if (picturePortlet==null) {
            return portlet;
        }
        // Height is copied as stored, with no unit conversion; parsePortlet is the only parser
        // that does arithmetic on it.
        portlet.put("height", picturePortlet.getFdDisplayHeight());
        if (picturePortlet.getFdOverstep()) {
            portlet.put("overflow", "auto");
            portlet.put("display", "inline-block");
        }else {
            portlet.put("overflow", "unset");
            portlet.put("display", "contents");
        }
        // The fill colour is written first and backGroundSetting runs afterwards. An image with an
        // id therefore replaces the colour, an image with an empty id blanks it, and a null image
        // keeps it.
        portlet.put("background", picturePortlet.getFdFillColor());
        FdImage img = picturePortlet.getFdImgContent();
        backGroundSetting(portlet, img,request);
        //是否勾选外部链接
        portlet.put("isOpenLink", Boolean.valueOf(picturePortlet.getIsOpenLink()));
        //外部链接地址
        if (picturePortlet.getIsOpenLink()) {
            portlet.put("link", picturePortlet.getFdLinkUrl());
        }
        return portlet;
    }

    /**
     *      解析：小部件样式信息：标题信息、背景色或者背景图片
     * @param dataPortlet
     * @return json
     */
    private static JSONObject parsePortlet(DataPortlet dataPortlet,HttpServletRequest request)
            throws Exception {
        JSONObject portlet = new JSONObject();
        if (dataPortlet==null) {
            return portlet;
        }
        //标题
        portlet.put("title", dataPortlet.getFdTitle());
        //标题颜色
        portlet.put("color", dataPortlet.getFdTitleColor());
        //高度
        portlet.put("height", dataPortlet.getFdDisplayHeight());
        //判断是否超出是否可滚动
        if (dataPortlet.getFdOverstep()) {
            portlet.put("overflow", "auto");
            portlet.put("display", "inline-block");
        }else {
            // Data parts use "hidden" when not scrolling, where the text and picture parsers use
            // "unset".
            portlet.put("overflow", "hidden");
            portlet.put("display", "contents");
        }
        //计算视图及小部件高度
        if(StringUtil.isNotNull(dataPortlet.getFdDisplayHeight())) {
            // The height text is cut at "px" and parsed as an integer, so it must begin with
            // digits. For example, "300px" (or plain "300") gives viewHeight 257, and
            // portletHeight 260 when scrolling or 240 otherwise.
            portlet.put("viewHeight", Integer.valueOf(Integer.valueOf(dataPortlet.getFdDisplayHeight().split("px")[0])-43));
            if (dataPortlet.getFdOverstep()) {
                portlet.put("portletHeight", Integer.valueOf(Integer.valueOf(dataPortlet.getFdDisplayHeight().split("px")[0])-40));
            }else {
                portlet.put("portletHeight", Integer.valueOf(Integer.valueOf(dataPortlet.getFdDisplayHeight().split("px")[0])-60));
            }
        }
        //类型：view类型
        portlet.put("type", "view");
        //背景色
        if ("0".equals(dataPortlet.getFdBackgroundType())) {
            portlet.put("background", dataPortlet.getFdFillColor());
        }else {
            FdImage fdImage = dataPortlet.getFdImgBackground();
            backGroundSetting(portlet, fdImage,request);
        }
        //展示方式的判断
        String fdDisplayType = dataPortlet.getFdDisplayType();
        //视图配置
        FdViewConfig fdViewConfig = dataPortlet.getFdViewConfig();
        // These defaults stay empty when there is no view config, so the URLs built below then
        // carry empty ids.
        String fdModelId = "";
        String value = "";
        String isFlow = "";
        if (fdViewConfig!=null) {
            fdModelId = fdViewConfig.getFdModelId();
            value = fdViewConfig.getValue();
            // The model is looked up only to read whether flow is enabled. A missing model leaves
            // isFlow as "", and that empty value is sent in the collection-view URL.
            IModelingAppModelService modelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
            ModelingAppModel model = (ModelingAppModel) modelService.findByPrimaryKey(fdModelId, null, true);
            if (model!=null) {
                isFlow = String.valueOf(model.getFdEnableFlow());
            }
        }
        String url = "";
        // Display types 3, 4, 5 and 6 each check first that the referenced view still exists and
        // fall back to the no_view page if it does not. Types 1 and 7 fill the portlet object
        // directly and leave url empty. fdDisplayType must be non-null for this switch.
        switch (fdDisplayType) {
        case "3":
            if (viewIsDelete(value,"collectionView")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                url = new StringBuilder("/sys/modeling/main/collectionView.do?method=index&canClose=false&isNew=true&listviewId=")
                        .append(value).append("&fdAppModelId=").append(fdModelId).append("&isFlow=").append(isFlow).toString();
            }
            break;
        case "2":
            //dbEcharts 图形报表
            FdChartConfig fdChartConfig = dataPortlet.getFdChartConfig();
            // Returns "" when there is no chart config, so the part renders with an empty URL.
            url = chartDispatcher(fdChartConfig);
            break;
        case "1":
            //统计图
            portlet.put("type", "number");
            FdNumberConfig numberConfig = dataPortlet.getFdNumberConfig();
            // The request is passed through because the statistics query context is built from it.
            parseNumberPorlet(portlet,numberConfig,request);
            break;
        case "4":
            if (viewIsDelete(value,"calendar")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                url = new StringBuilder("/sys/modeling/main/business.do?method=index&modelId=")
                        .append(fdModelId).append("&businessId=").append(value).append("&type=calendar").toString();
            }
            break;
        case "5":
            if (viewIsDelete(value,"gantt")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                url = new StringBuilder("/sys/modeling/main/business.do?method=index&modelId=")
                        .append(fdModelId).append("&businessId=").append(value).append("&type=gantt").toString();
            }
            break;
        case "6":
            if (viewIsDelete(value,"resPanel")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                url = new StringBuilder("/sys/modeling/main/business.do?method=index&modelId=")
                        .append(fdModelId).append("&businessId=").append(value).append("&type=resPanel").toString();
            }
            break;
        case "7":
            portlet.put("type", "portlet");
            // scroll repeats the overstep flag as a JSON boolean for the portlet renderer,
            // alongside the CSS overflow keys set above.
            portlet.put("scroll", Boolean.valueOf(dataPortlet.getFdOverstep()));
            FdPortletConfig fdPortletConfig = dataPortlet.getFdPortletConfig();
            parsePorletView(portlet,fdPortletConfig);
            break;
        default:
            break;
        }
        // "url" is always present. It is empty for the number and portlet types, for unknown types
        // and for a null chart config.
        portlet.put("url", url);
        return portlet;
    }

    /**
     * 解析portlet类型的视图数据
     * @param portlet
     * @param fdPortletConfig
     */
    private static void parsePorletView(JSONObject portlet,
            FdPortletConfig fdPortletConfig) throws Exception {
        if (fdPortletConfig==null) {
            return ;
        }
        // The config's value is the primary key of a ModelingPortletCfg record. It is also echoed
        // back as "fdId" below.
        String fdId = fdPortletConfig.getValue();
        IModelingPortletCfgService portletService = (IModelingPortletCfgService) SpringBeanUtil.getBean("modelingPortletCfgService");
        ModelingPortletCfg portletCfg = (ModelingPortletCfg) portletService.findByPrimaryKey(fdId,null,true);
        // A missing config marks the part as viewNone and supplies the fallback page, and returns
        // before any of the keys below are written.
        if (portletCfg==null) {
            portlet.put("viewNone", Boolean.valueOf(true));
            portlet.put("noViewUrl", "/sys/modeling/main/space/no_view.jsp");
            return ;
        }
        // portletCfg.getModelMain() must be non-null, as it is dereferenced here and again for
        // isFlow.
        portlet.put("mainId", portletCfg.getModelMain().getFdId());
        portlet.put("format", portletCfg.getFdFormat());
        portlet.put("fdId", fdId);
        portlet.put("portletType", fdPortletConfig.getPortletType());
        portlet.put("ref", fdPortletConfig.getRef());
        portlet.put("rowsize", fdPortletConfig.getRowSize());
        // Joins height and width with "*", for example a height of 3 and a width of 4 give "3*4".
        portlet.put("varsize", new StringBuilder(String.valueOf(fdPortletConfig.getVarSizeHeight())).append("*").append(fdPortletConfig.getVarSizeWidth()).toString());
        portlet.put("varColumn", fdPortletConfig.getVarColumn());
        portlet.put("varPosition", fdPortletConfig.getVarPosition());
        // The flag is sent as a string ("true"/"false"), the same form the view URLs use for
        // isFlow.
        portlet.put("isFlow", portletCfg.getModelMain().getFdEnableFlow().toString());
    }

    /**
     *          解析：统计图OBJ
     * @param portlet
     * @param numberConfig
     */
    private static void parseNumberPorlet(JSONObject portlet, FdNumberConfig numberConfig,HttpServletRequest request) throws Exception {
        if (numberConfig==null) {
            return ;
        }
        // These defaults mean "number" and "unit" are always written, as empty strings when the
        // model cannot be found.
        String number = "";
        String unit = "";
        // A new, unsaved list view is built only to hand the HQL builder a model and an entity
        // class name.
        ModelingAppListviewBase listviewModel = new ModelingAppListview();
        IModelingAppModelService modelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
        ModelingAppModel model = (ModelingAppModel) modelService.findByPrimaryKey(numberConfig.getFdModelId(), ModelingAppModel.class,true);
        if (model!=null) {
            listviewModel.setFdModel(model);
            String modelName = "";
            IBaseService baseService = null;
            // Flow-enabled models are counted over ModelingAppModelMain through
            // modelingAppModelMainService. Other models use ModelingAppSimpleMain through
            // modelingAppSimpleMainService. The name and the service must match.
            if (model.getFdEnableFlow()) {
                modelName = "com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain";
                listviewModel.setFdModelName(modelName);
                baseService = (IBaseService) SpringBeanUtil.getBean("modelingAppModelMainService");
            }else {
                modelName = "com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain";
                listviewModel.setFdModelName(modelName);
                baseService = (IBaseService)SpringBeanUtil.getBean("modelingAppSimpleMainService");
            }
            ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(modelName, listviewModel, request, baseService);
            List list = new ArrayList<>();
            // The number config is serialized into the JSON array string form that
            // getTopStatisticsInfo reads.
            String statistics = generateStatisticsData(numberConfig);
            JSONArray staticsInfos = ModelingStatisticsUtil.getTopStatisticsInfo(statistics,list, baseService, listHqlContext,request);
            // Only the first returned entry is read, matching the single statistics object that
            // generateStatisticsData sends in.
            JSONObject obj = (JSONObject) staticsInfos.get(0);
            number = obj.getString("value");
            unit = obj.getString("unit");
        }
        portlet.put("number", number);
        portlet.put("unit", unit);
    }

    /**
     * 统计图统计逻辑配置
     * @param numberConfig
     * @return
     */
    private static String generateStatisticsData(FdNumberConfig numberConfig) {
        // The rule list must be non-null, since forEach is called on it directly. Rules are copied
        // in list order, one JSON object each, with only these five fields kept.
        List<StatisticsRule> staticsRule = numberConfig.getStatisticsRule();
        int whereType = numberConfig.getWhereType();
        JSONArray statisticsArr = new JSONArray();
        JSONObject statisticsObj = new JSONObject();
        // whereType is boxed so it is stored as a JSON number, not a string.
        statisticsObj.put("whereType", Integer.valueOf(whereType));
        JSONArray array = new JSONArray();
        staticsRule.forEach(rule -> {
            JSONObject js = new JSONObject();
            js.put("field", rule.getField());
            js.put("fieldValue", rule.getFieldValue());
            js.put("fieldValueText", rule.getFieldValueText());
            js.put("fieldValueType", rule.getFieldValueType());
            js.put("fieldOperator", rule.getFieldOperator());
            array.add(js);
        });
        statisticsObj.put("statisticsRule", array);
        // statisticsModel, showType and cusUnit are fixed values that are the same for every
        // number part. Only the fields taken from numberConfig vary.
        statisticsObj.put("statisticsModel", "2");
        statisticsObj.put("showType", "1");
        // whereOper from the config becomes the statisticsType the statistics util applies.
        statisticsObj.put("statisticsType", numberConfig.getWhereOper());
        statisticsObj.put("numUnitVal", numberConfig.getNumUnitVal());
        statisticsObj.put("cusUnit", "");
        statisticsObj.put("thousandsChecked", Boolean.valueOf(numberConfig.getThousandsChecked()));
        statisticsObj.put("pointCount", numberConfig.getPointCount());
        // The same field id fills both "field" and "name".
        statisticsObj.put("field", numberConfig.getFdFieldId());
        statisticsObj.put("name", numberConfig.getFdFieldId());
        statisticsArr.add(statisticsObj);
        // The result is always a one-element array, for example
        // [{"whereType":1,"statisticsRule":[...],...}].
        return statisticsArr.toString();
    }

    /**
     *      判断视图是否被删除
     * @param fdId
     * @return
     */
    private static boolean viewIsDelete(String fdId, String type) throws Exception {
        // Returns true only when a recognised type's lookup returns null. An unrecognised type
        // string returns false, so it is treated as existing.
        boolean isDelete = false;
        switch (type) {
        case "table":
            //列表
            IDbEchartsTableService dbTableService = (IDbEchartsTableService) SpringBeanUtil.getBean("dbEchartsTableService");
            DbEchartsTable dbTable = (DbEchartsTable) dbTableService.findByPrimaryKey(fdId, null, true);
            if (dbTable==null) {
                isDelete = true;
            }
            break;
        case "chart":
            //图表
            IDbEchartsChartService dbChartService = (IDbEchartsChartService) SpringBeanUtil.getBean("dbEchartsChartService");
            DbEchartsChart dbChart = (DbEchartsChart) dbChartService.findByPrimaryKey(fdId, null, true);
            if (dbChart==null) {
                isDelete = true;
            }
            break;
        case "calendar":
            //日历
            IModelingCalendarService modelingCalendarService = (IModelingCalendarService) SpringBeanUtil.getBean("modelingCalendarService");
            ModelingCalendar calendar = (ModelingCalendar) modelingCalendarService.findByPrimaryKey(fdId, null, true);
            if (calendar==null) {
                isDelete = true;
            }
            break;
        case "collectionView":
            //列表应用视图
            IModelingAppCollectionViewService modelingAppCollectionService = (IModelingAppCollectionViewService) SpringBeanUtil.getBean("modelingAppCollectionViewService");
            ModelingAppCollectionView view = (ModelingAppCollectionView) modelingAppCollectionService.findByPrimaryKey(fdId, null, true);
            if (view==null) {
                isDelete = true;
            }
            break;
        case "chartSet":
            //图表集
            IDbEchartsChartSetService dbChartSetService = (IDbEchartsChartSetService) SpringBeanUtil.getBean("dbEchartsChartSetService");
            DbEchartsChartSet dbChartSet = (DbEchartsChartSet) dbChartSetService.findByPrimaryKey(fdId, null, true);
            if (dbChartSet==null) {
                isDelete = true;
            }
            break;
        case "custom":
            //大屏
            IDbEchartsCustomService dbCustomService = (IDbEchartsCustomService) SpringBeanUtil.getBean("dbEchartsCustomService");
            DbEchartsCustom dbCustom = (DbEchartsCustom) dbCustomService.findByPrimaryKey(fdId, null, true);
            if (dbCustom==null) {
                isDelete = true;
            }
            break;
        case "gantt":
            //甘特图
            IModelingGanttService modelingGanttService = (IModelingGanttService) SpringBeanUtil.getBean("modelingGanttService");
            ModelingGantt gantt = (ModelingGantt) modelingGanttService.findByPrimaryKey(fdId, null, true);
            if (gantt==null) {
                isDelete = true;
            }
            break;
        case "resPanel":
            //资源面板
            IModelingResourcePanelService modelingResPanelService = (IModelingResourcePanelService) SpringBeanUtil.getBean("modelingResourcePanelService");
            ModelingResourcePanel resPanel = (ModelingResourcePanel) modelingResPanelService.findByPrimaryKey(fdId, null, true);
            if (resPanel==null) {
                isDelete = true;
            }
            break;
        default:
            break;
        }
        return isDelete;
    }

    /**
     *          dbEcharts图形报表
     * @param fdChartConfig
     * @return
     */
    private static String chartDispatcher(FdChartConfig fdChartConfig) throws Exception {

        // A null chart config gives an empty URL, not the no_view page.
        if (fdChartConfig==null) {
            return "";
        }
        String url = "";
        String fdId = fdChartConfig.getValue();
        // nodeType picks one of four dbEcharts page kinds. Any other value returns "", and a null
        // nodeType would throw in this String switch.
        switch (fdChartConfig.getNodeType()) {
        case "0":
            //大屏
            if (viewIsDelete(fdId, "custom")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                url = new StringBuilder("/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=view&fdId=")
                        .append(fdId).toString();
            }
            break;
        case "1":
            //图表
            if (viewIsDelete(fdId, "chart")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                url = new StringBuilder("/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view&fdId=")
                        .append(fdId).toString();
            }
            break;
        case "2":
            //列表
            if (viewIsDelete(fdId, "table")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                // Tables open through method=viewRpt, while the other three kinds use method=view.
                url = new StringBuilder("/dbcenter/echarts/db_echarts_table/dbEchartsTable.do?method=viewRpt&fdId=")
                        .append(fdId).toString();
            }
            break;
        case "3":
            //图表集
            if (viewIsDelete(fdId, "chartSet")) {
                url = "/sys/modeling/main/space/no_view.jsp";
            }else {
                // Chart sets also pass isModeling=1 and showButton=0 to their view page.
                url = new StringBuilder("/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=view&isModeling=1&showButton=0&fdId=")
                        .append(fdId).toString();
            }
            break;
        default:
            break;
        }
        return url;
    }

    /**
     * num占totalNum的百分比
     * @param num
     * @param totalNum
     * @return
     */
    public static String getNumber(Integer num,Integer totalNum){
        // A zero total returns "100%" at once, so the division below never divides by zero.
        if(totalNum == 0){
            return "100%";
        }
        // Both values are converted to double through their string form, so the division keeps its
        // fraction instead of truncating as integer division would.
        Double d = Double.parseDouble(num.toString());
        Double t = Double.parseDouble(totalNum.toString());
        double percent = d/t;
        //获取percent这个数值的格式实例
        NumberFormat nt = NumberFormat.getPercentInstance();
        //2个小数
        nt.setMinimumFractionDigits(2);
        return nt.format(percent);
    }

    /**
     * 获取按比例的总数
     * @param fdParts
     * @return
     */
    public static int getProPortionSize(List<FdContainers> fdParts){
        // Sums fdProportion over all containers; an empty list gives 0. For example, proportions
        // 1, 2 and 1 give 4.
        int proportionSize = 0;
        for (int k = 0; k < fdParts.size(); k++) {
            FdContainers porletJson = fdParts.get(k);
            int fdProportion = porletJson.getFdProportion();
            proportionSize += fdProportion;
        }
        return proportionSize;

    }
}
