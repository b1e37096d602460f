/*
 * Serves the pages and JSON for a modeling app's collection list views, whose layout comes from
 * the view's stored fdConfig JSON under its fdPcCfg part. Each entry point resolves the view from
 * the listviewId parameter. index, data and footStatisticsData first ask the collection service
 * whether access is granted. index puts page layout, statistics, conditions, sort order,
 * operations and display settings into request attributes and, for board views, the group list.
 * data first runs super.result, then reads the Page stored under the queryPage request attribute
 * to add card and cover-image data or per-row attachment data. footStatisticsData and getGroupData
 * write JSON straight to the response and return null. The icon lookup table is static, so it is
 * shared by every instance and filled lazily on first use.
 */
package com.selnotix.kmss.sys.modeling.main.views.actions;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.modeling.base.constant.ModelingConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingStatisticsUtil;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppCollectionListviewAction  extends ModelingBaseCollectionViewAction{

    /**
     * Written to only by getGroupData, which logs and swallows its errors instead of rendering a
     * failure page.
     */
    private static Logger logger = LoggerFactory.getLogger(ModelingAppCollectionListviewAction.class);

    /**
     * Resolved lazily through the getter below; read it only through that getter, never directly,
     * because it stays null until the first call.
     */
    private ModelingAppListviewModelDictService modelingAppListviewModelDictService;

    /**
     * Looks the bean up by name on first call and caches it in this instance, so later calls skip
     * the lookup.
     */
    public ModelingAppListviewModelDictService
    getModelingAppListviewModelDictService() {
        if (modelingAppListviewModelDictService == null) {
            modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean(
                    "modelingAppListviewModelDictService");
        }
        return modelingAppListviewModelDictService;
    }

    /**
     * Maps a file extension without its dot, matched case-sensitively, to an icon file name; empty
     * until getAttIconList first needs it and calls initIconMap.
     */
    private static ConcurrentHashMap<String,String> iconMap = new ConcurrentHashMap<String, String>();

    /**
     * 根据视图ID查询视图内容
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward index(ActionMapping mapping,
                               ActionForm form, HttpServletRequest request,
                               HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            String listviewId = request
                    .getParameter("listviewId");
            // Checked before the view is loaded; a view without collection access gets the e403
            // forward and none of the attributes below are set.
            if (!getModelingAppCollectionService().isCollectionAuthEnabled(listviewId)) {
                return this.getActionForward("e403", mapping, form,
                        request, response);
            }
            ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppCollectionService()
                    .findByPrimaryKey(listviewId, ModelingAppCollectionView.class,
                            true);

            // The search model is read from the request before the null check, so a failure here
            // reaches the generic catch and the failure page rather than e404.
            ModelingAppListviewBase modelingAppListviewBase = getModelingSearchModel(request);
            if (modelingAppCollectionView == null) {
                return getActionForward("e404", mapping, form, request,
                        response);
            }
            JSONObject fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
            loadModelDict(request,modelingAppCollectionView.getFdModel().getFdId());
            // getJSONObject and getString throw when fdPcCfg or fdPageSetting is missing, and the
            // exception becomes the failure page; fdColumnNum uses optString, so a missing value
            // falls back to the default.
            String pageSetting = fdConfig.getJSONObject("fdPcCfg").getString("fdPageSetting");
            String columnNum = fdConfig.getJSONObject("fdPcCfg").optString("fdColumnNum");
            if(StringUtil.isNull(columnNum)){
                //默认5列
                columnNum = "5";
            }
            // A pagingtype=simple parameter or page setting "2" selects the simple pager, and
            // setting "3" selects the changeable pager; any other setting leaves pageLayout unset
            // for the template's default.
            String s_pagingType = request.getParameter("pagingtype");
            if("simple".equals(s_pagingType) || "2".equals(pageSetting)){
                request.setAttribute("pageLayout","sys.ui.paging.simple2");
            }else if("3".equals(pageSetting)){
                request.setAttribute("pageLayout","sys.ui.paging.can.change");
            }

            request.setAttribute("statisticsInfo",
                    getStatisticsInfo(modelingAppListviewBase.getFdStatistics()));
            request.setAttribute("viewConditionInfo",
                    getCollectionCondition(getModelName(request),
                            modelingAppListviewBase,"collectionView"));
            request.setAttribute("viewOrderInfo",
                    getViewOrderBy(modelingAppListviewBase));
            request.setAttribute("operList",
                    getModelingAppCollectionService().newBuildOperList(modelingAppCollectionView));
            request.setAttribute("fdDisplay",
                    getModelingAppCollectionService().buildDisplay(modelingAppListviewBase));
            request.setAttribute("fdDisplayCss",
                    modelingAppListviewBase.getFdDisplayCssSet());
            request.setAttribute("newListView", "true");
            request.setAttribute("listViewType",
                    modelingAppCollectionView.getFdType());
            request.setAttribute("columnNum",columnNum);
            //看板视图解析分组json
            if(ModelingConstant.LIST_COLLECTION_TYPE[2].equals(modelingAppCollectionView.getFdType())){
                buildBoardGroup(fdConfig,"fdGroup",request);
            }
        } catch (NoRecordException e) {
            messages
                    .addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }
        // Any caught error replaces the index page with the failure page, carrying the collected
        // messages and one return button.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure",
                    mapping, form, request,
                    response);
        }
        return getActionForward("index",
                mapping, form, request,
                response);
    }

    @Override
    public ActionForward data(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String listviewId = request.getParameter("listviewId");
        // Unlike index, this check is outside the try, so an exception it throws propagates to the
        // caller instead of becoming the failure page.
        if (!getModelingAppCollectionService().isCollectionAuthEnabled(listviewId)) {
            return this.getActionForward("e403", mapping, form, request,
                    response);
        }
        KmssMessages messages = new KmssMessages();
        try {
            // super.result runs first, and its forward is kept for non-JSON requests; the builders
            // below read the queryPage request attribute, so they must run after it.
            ActionForward forward = super.result(mapping,
                    form, request, response);
            String method = request.getParameter("_tp");
            ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppCollectionService()
                    .findByPrimaryKey(listviewId, ModelingAppCollectionView.class,
                            true);
            // Types at index 1 and 2 get card data (summary, subject, cover images); every other
            // type gets attachment columns instead.
            if(ModelingConstant.LIST_COLLECTION_TYPE[1].equals(modelingAppCollectionView.getFdType())
                    ||ModelingConstant.LIST_COLLECTION_TYPE[2].equals(modelingAppCollectionView.getFdType())){
                buildCardData(request,modelingAppCollectionView);
            }else{
                buildAttachmentData(request,modelingAppCollectionView);
            }
            // _tp=json switches to the data forward, so the same attributes can be rendered as
            // JSON; otherwise the forward chosen by super.result is used.
            if("json".equals(method)){
                return getActionForward("data",
                        mapping, form, request, response);
            }else{
                return forward;
            }
        } catch (NoRecordException e) {
            messages
                    .addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure",
                    mapping, form, request,
                    response);
        }
        return getActionForward("data",
                mapping, form, request,
                response);
    }

    public ActionForward footStatisticsData(ActionMapping mapping,
                                            ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        // The encoding is set before any parameter is read, because it only affects parameters
        // parsed after the call.
        request.setCharacterEncoding("UTF-8");
        String listviewId = request.getParameter("listviewId");
        JSONArray jsonArray = new JSONArray();
        // Without collection access the response body is the empty array "[]" rather than an error
        // page.
        if (!getModelingAppCollectionService().isCollectionAuthEnabled(listviewId)) {
            response.getWriter().write(jsonArray.toString());
            return null;
        }
        KmssMessages messages = new KmssMessages();
        try {
            // The service comes from the request, so modelName and the statistics follow whichever
            // model the request targets, not a fixed one.
            IBaseService baseService = getServiceImp(request);
            //模型名
            String modelName = baseService.getModelName();
            ModelingAppListviewBase modelingAppListviewBase = getModelingSearchModel(request);
            // The footer totals are computed from the same search model that index uses for its
            // statistics header.
            jsonArray = ModelingStatisticsUtil
                    .getFootStatisticsInfo(modelName, modelingAppListviewBase, baseService, request);
            response.getWriter().write(jsonArray.toString());
        } catch (NoRecordException e) {
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }
        // null tells the framework the response is already written; errors only land in messages,
        // and no forward or page is produced for them.
        return null;
    }

    /**
     * 获取dict数据
     *
     * @param request
     * @throws Exception
     */
    protected void loadModelDict(HttpServletRequest request,String fdModelId) throws Exception {
        RequestContext requestInfo = new RequestContext();
        requestInfo.setParameter("fdAppModelId", fdModelId);
        requestInfo.setParameter("dialogType", "listview");
        // The xform id is stored on the request before the dictionary is fetched, under the same
        // model id passed to the service.
        ViewActionUtil.setModelXformId(request, fdModelId);
        List<String> modelDictList = getModelingAppListviewModelDictService()
                .getDataList(requestInfo);
        // A non-empty result must have at least three entries: index 0 becomes modelDict and index
        // 2 becomes allField, and index 1 is not used here.
        if (!ArrayUtil.isEmpty(modelDictList)) {
            request.setAttribute("modelDict", modelDictList.get(0));
            request.setAttribute("allField",modelDictList.get(2));
        }
    }

    /**
     * Joins the field names held under fdPcCfg[key] with commas, e.g.
     * [{"field":"a"},{"text":"x"},{"field":"b"}] gives "a,b" and {"field":"c"} gives "c"; a
     * missing key or a value starting with neither "[" nor "{" gives "".
     */
    protected String buildContent(JSONObject fdConfig,String key) throws Exception {
        String value = fdConfig.getJSONObject("fdPcCfg").optString(key);
        if(StringUtil.isNull(value)){
            return "";
        }
        StringBuilder fields = new StringBuilder();
        //多选
        if(value.startsWith("[")){
            net.sf.json.JSONArray arr = net.sf.json.JSONArray.fromObject(value);
            for (Object obj : arr) {
                // Each array element is cast to an object, so an array of plain strings throws
                // ClassCastException.
                JSONObject json = (JSONObject)obj;
                if(json.containsKey("field")){
                    fields.append(json.getString("field")).append(",");
                }
            }
            // Drops only the one trailing comma left by the loop; an array with no field entries
            // yields "".
            if(fields.toString().endsWith(",")){
                fields = new StringBuilder(fields.substring(0,fields.length()-1));
            }
        }
        //单选
        if(value.startsWith("{")){
            JSONObject jsonObject = JSONObject.fromObject(value);
            if(jsonObject.containsKey("field")){
                fields.append(jsonObject.getString("field")).append(",");
            }
            if(fields.toString().endsWith(",")){
                fields = new StringBuilder(fields.substring(0,fields.length()-1));
            }
        }
        return fields.toString();
    }

    /**
     * 处理看板分组配置
     * @param fdConfig  列表配置
     * @param key       看板分组Key
     * @param request
     * @throws Exception
     */
    private void buildBoardGroup(JSONObject fdConfig, String key, HttpServletRequest request) throws Exception{
        // optString yields "" for a missing key, so a view without group configuration sets none
        // of the group attributes below.
        String fdGroup = fdConfig.getJSONObject("fdPcCfg").optString(key);
        if(StringUtil.isNull(fdGroup)){
            return;
        }
        JSONObject jsonObject = JSONObject.fromObject(fdGroup);
        String groupType = jsonObject.optString("groupType");
        String fdDefaultGroup = "";
        net.sf.json.JSONArray fdGroups = new net.sf.json.JSONArray();
        //字段配置
        if(ModelingConstant.BOARD_GROUP_TYPE[0].equals(groupType)){
            net.sf.json.JSONArray arr = jsonObject.optJSONArray("fieldCfg");
            if(arr != null && !arr.isEmpty()){
                String isDefault = "0";
                String field = "";
                String text = "";
                for (Object obj : arr) {
                    JSONObject json = (JSONObject)obj;
                    JSONObject groupJsonObject = new JSONObject();
                    // Declared outside the loop, but every iteration reassigns it, so no value
                    // carries over from the previous entry.
                    isDefault = json.optString("isDefault","0");
                    field = json.optString("field");
                    text = json.optString("text");
                    if("1".equals(isDefault)){
                        fdDefaultGroup = field;
                    }
                    groupJsonObject.put("text",text);
                    groupJsonObject.put("value",field);
                    fdGroups.add(groupJsonObject);
                }
                //没有设置默认行为第一个
                if(StringUtil.isNull(fdDefaultGroup)){
                    JSONObject json = arr.getJSONObject(0);
                    fdDefaultGroup = json.optString("field");
                }
            }
        }
        //自定配置
        if(ModelingConstant.BOARD_GROUP_TYPE[1].equals(groupType)){
            net.sf.json.JSONArray arr = jsonObject.optJSONArray("customCfg");
            if(arr!=null && arr.size()>0){
                String isDefault = "0";
                String name = "";
                for (Object obj : arr) {
                    JSONObject json = (JSONObject)obj;
                    JSONObject groupJsonObject = new JSONObject();
                    name = json.optString("name");
                    isDefault = json.optString("isDefault","0");
                    if("1".equals(isDefault)){
                        fdDefaultGroup = name;
                    }
                    groupJsonObject.put("text",name);
                    groupJsonObject.put("value",name);
                    fdGroups.add(groupJsonObject);
                }
                if(StringUtil.isNull(fdDefaultGroup)){
                    JSONObject defaultJson = arr.getJSONObject(0);
                    fdDefaultGroup = defaultJson.optString("name");
                }
            }
            // customCfg is exposed as configured, and may be null when the key is absent, so the
            // page can read any extra per-group settings.
            request.setAttribute("customCfg",arr);
        }
        // These attributes are set for any non-empty group config; an unknown groupType yields an
        // empty fdGroups and an empty default.
        request.setAttribute("fdGroups",fdGroups);
        request.setAttribute("fdDefaultGroup",fdDefaultGroup);
        request.setAttribute("groupType",groupType);
    }
    /**
     * 构造附件字段数据
     * @param request
     * @param modelingAppCollectionView
     * @throws Exception
     */
    private void buildAttachmentData(HttpServletRequest request,ModelingAppCollectionView modelingAppCollectionView) throws Exception{
        Page page = (Page) request.getAttribute("queryPage");

        JSONArray fdDisplayAttachmentArr = getModelingAppCollectionService().buildDisplayAttachment(modelingAppCollectionView);
        JSONArray attachmentArr = new JSONArray();

        // Returning here, before page is read, means a view with no attachment columns never needs
        // queryPage.
        if (fdDisplayAttachmentArr.isEmpty()) {
            request.setAttribute("attachmentArr", attachmentArr);
            return;
        }

        // Each row's fdId plus the view's main model name is the key under which attachments are
        // looked up.
        List<ModelingAppModelMainBase> list = page.getList();
        String modelName = modelingAppCollectionView.getFdModel().getFdMainModelName();
        com.alibaba.fastjson.JSONObject attachmentJson =null;
        com.alibaba.fastjson.JSONObject paramJson = null;
        String fdId = null;
        List<SysAttMain> attMainList = null;
        List<String> attIconList = null;
        ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");


        // The output is flat and row-major: one entry per row per attachment column, so 10 rows
        // with 2 attachment fields give 20 entries, and each entry carries fdId and field to tell
        // them apart.
        for(ModelingAppModelMainBase mainBase : list){
            fdId = mainBase.getFdId();
            for (int i = 0; i < fdDisplayAttachmentArr.size(); i++) {

                attachmentJson = new com.alibaba.fastjson.JSONObject();
                attachmentJson.put("fdId", fdId);
                paramJson = fdDisplayAttachmentArr.getJSONObject(i);

                // One attachment query per row per column, so the cost grows with page size times
                // the number of attachment columns.
                attMainList = sysAttMainCoreInnerService.findByModelKey(modelName, fdId, paramJson.getString("field"));
                attIconList = getAttIconList(attMainList);

                attachmentJson.put("attMainList", attMainList);
                attachmentJson.put("attIconList", attIconList);
                // Both the object lists and their JSON string forms are stored, so the template
                // can use either without serializing.
                attachmentJson.put("attMainListStr", net.sf.json.JSONArray.fromObject(attMainList).toString());
                attachmentJson.put("attIconListStr", net.sf.json.JSONArray.fromObject(attIconList).toString());
                attachmentJson.put("field", paramJson.getString("field"));
                attachmentJson.put("text", paramJson.getString("text"));
                attachmentJson.put("width", paramJson.getString("width"));

                attachmentArr.add(attachmentJson);
            }
        }

        request.setAttribute("attachmentArr", attachmentArr);

    }

    /**
     * Returns one icon name per attachment, in the same order, falling back to icon_documents.png.
     * The list must not be null; an empty list returns an empty result without touching the icon
     * map.
     */
    private List<String> getAttIconList(List<SysAttMain> attMainList ){

        List<String> attIconList = new ArrayList<String>();

        if (attMainList.isEmpty()) {
            return attIconList;
        }

        // Lazy fill on first use. Two threads may both run initIconMap, but they write the same
        // pairs into the concurrent map.
        if (iconMap.isEmpty()) {
            initIconMap();
        }


        String iconKey = null;
        String iconValue = "icon_documents.png";
        SysAttMain sysAttMain = null;
        int index = 0;
        for (int i = 0; i < attMainList.size(); i++) {
            sysAttMain = attMainList.get(i);
            // index is the position just after the last dot. Worked cases: "report.pdf" gives 7
            // and key "pdf", which maps to icon_pdf.png. "README" gives 0 (no dot) and "a." gives
            // 2, equal to its length (trailing dot); both use the default icon.
            index = sysAttMain.getFdFileName().lastIndexOf(".") + 1;
            if (index == 0 || index == sysAttMain.getFdFileName().length()) {
                attIconList.add(iconValue);
            } else {
                iconKey = sysAttMain.getFdFileName().substring(index);
                // The match is case-sensitive, so "SCAN.PDF" yields key "PDF", which is not in the
                // map and gets the default icon.
                if (iconMap.containsKey(iconKey)) {
                    attIconList.add(iconMap.get(iconKey));
                } else {
                    attIconList.add(iconValue);
                }
            }
        }
        return attIconList;

    }

    /**
     * Fills iconMap from two arrays paired by position. Both must keep the same length and order;
     * the loop runs over iconKeys.length, so a shorter value array throws. Both "text" and "txt"
     * map to icon_text.png.
     */
    private void initIconMap() {

        String[] iconKeys = { "aud", "avi", "bmp", "documents", "excel",
                "flv", "gif", "html", "image", "jpg", "js", "movie", "mp4",
                "outlook", "pdf", "png", "ppt", "pro", "raq", "rmvb", "svg",
                "text", "tif", "video", "visio", "vsd", "word", "wps", "zip",
                "txt" };

        String[] iconValues = { "icon_aud.png", "icon_avi.png", "icon_bmp.png",
                "icon_documents.png", "icon_excel.png", "icon_flv.png",
                "icon_gif.png", "icon_html.png", "icon_image.png",
                "icon_jpg.png", "icon_js.png", "icon_movie.png",
                "icon_mp4.png", "icon_outlook.png", "icon_pdf.png",
                "icon_png.png", "icon_ppt.png", "icon_pro.png",
                "icon_raq.png", "icon_rmvb.png", "icon_svg.png",
                "icon_text.png", "icon_tif.png", "icon_video.png",
                "icon_visio.png", "icon_vsd.png", "icon_word.png",
                "icon_wps.png", "icon_zip.png", "icon_text.png" };


        for (int i = 0; i < iconKeys.length; i++) {
            iconMap.put(iconKeys[i], iconValues[i]);
        }

    }

    /**
     * 构造卡片视图数据
     * @param request
     * @param modelingAppCollectionView 视图配置
     * @throws Exception
     */
    private void buildCardData(HttpServletRequest request,ModelingAppCollectionView modelingAppCollectionView) throws Exception{
        JSONObject fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
        JSONObject pcConfig = fdConfig.getJSONObject("fdPcCfg");
        //摘要内容
        net.sf.json.JSONArray summary = pcConfig.optJSONArray("fdSummary");
        request.setAttribute("summaryList",summary);
        //标题字段
        String subject = pcConfig.optJSONObject("fdSubject") == null ? ""
                : pcConfig.optJSONObject("fdSubject").optString("field");
        // Any subject field whose name contains "docCreator", e.g. "docCreator.fdName", is reduced
        // to plain "docCreator" for the template.
        if(StringUtil.isNotNull(subject) && subject.indexOf("docCreator") > -1){
            subject = "docCreator";
        }
        // The summary is shown by default ("1") unless the view config sets otherwise.
        String fdSummaryFlag = pcConfig.optString("fdSummaryFlag","1");
        request.setAttribute("subject",subject);
        request.setAttribute("summaryFlag",fdSummaryFlag);
        // The cover image field falls back to "" when fdCoverImg is not configured; it is still
        // passed to the service lookup below.
        String fdKey = pcConfig.optJSONObject("fdCoverImg") == null ? ""
                : pcConfig.optJSONObject("fdCoverImg").optString("field","");
        //封面图
        String fdShowCoverImg = pcConfig.optString("fdShowCoverImg","0");
        // Board views (type index 2) always load cover images, while other card views load them
        // only when fdShowCoverImg is "1".
        if("1".equals(fdShowCoverImg) || ModelingConstant.LIST_COLLECTION_TYPE[2].equals(modelingAppCollectionView.getFdType())){
            Page page = (Page) request.getAttribute("queryPage");
            // Keyed by row fdId with the image URL as value, so the page can match each card to
            // its cover; with no queryPage the empty map is still published.
            Map imgMap = new HashMap();
            if(page != null){
                List<ModelingAppModelMainBase> list = page.getList();
                String modelName = modelingAppCollectionView.getFdModel().getFdMainModelName();
                String imgUrl = "";
                String baseId= "";
                for(ModelingAppModelMainBase mainBase : list){
                    imgUrl = "";
                    baseId = mainBase.getFdId();
                    imgUrl = getModelingAppCollectionService().getAttImgUrl(modelName,baseId,fdKey);
                    imgMap.put(baseId,imgUrl);
                }
            }
            request.setAttribute("coverImg",JSONObject.fromObject(imgMap));
        }
        // Republishes the view id for the card template, presumably for follow-up requests from
        // the page.
        request.setAttribute("listviewId",modelingAppCollectionView.getFdId());
    }

    /**
     * Writes the board column headers for a group field: an optional "other" bucket, then one
     * entry per enumerated value with its record count. Always responds with JSON, and any failure
     * leaves the body as {}.
     */
    public ActionForward getGroupData(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            // Only POST is served; any other method throws, is logged below, and still yields the
            // empty {} body.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            String fdAppModelId = request.getParameter("fdAppModelId");
            String groupField = request.getParameter("groupField");
            Map<String, Integer> groupMap = appModelUtil.getGroupMap(fdAppModelId, groupField);
            net.sf.json.JSONArray appJsons = new net.sf.json.JSONArray();
            JSONObject appObject = null;
            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            JSONObject dictData = dictDataUtil.getDictData(fdAppModelId);
            JSONObject dictJson = dictData.optJSONObject(groupField);
            // The "_" bucket, when present, is listed first as the localized other-category column
            // with an empty value.
            if (groupMap.containsKey("_")) {
                appObject = new JSONObject();
                appObject.put("count", groupMap.get("_"));
                appObject.put("name", ResourceUtil.getString("modeling.listview.board.otherCategory", "sys-modeling-main"));
                appObject.put("value", "");
                appObject.put("field", groupField);
                appJsons.add(appObject);
            }
            if (dictJson != null) {
                // enumValues holds "text|value" pairs separated by ";". For example,
                // "High|1;Low|2" gives columns High(1) and Low(2), and an item without "|" uses
                // its text as the value.
                String[] enumValues = dictJson.optString("enumValues", "").split(";");
                for (String enumValue : enumValues) {
                    String[] values = enumValue.split("\\|");
                    String text = values[0];
                    Integer count = 0;
                    String value = values.length > 1 ? values[1] : values[0];
                    appObject = new JSONObject();
                    // A value with no entry in groupMap is still listed, with count 0, so every
                    // enumerated column appears on the board.
                    if (groupMap.containsKey(value)) {
                        count = groupMap.get(value);
                    }
                    appObject.put("count", count);
                    appObject.put("name", text);
                    appObject.put("value", value);
                    appObject.put("field", groupField);
                    appJsons.add(appObject);
                }
            }
            json.put("data", appJsons);
            // count is the number of columns returned, including the "_" bucket, not the total
            // record count.
            json.put("count", appJsons.size());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // Reached on success and on error alike, so the client always receives a JSON body with
        // this content type.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(json.toString());
        return null;
    }
}
