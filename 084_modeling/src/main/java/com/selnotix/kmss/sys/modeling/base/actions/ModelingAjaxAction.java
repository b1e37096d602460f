/*
 * Answers AJAX calls from the modeling engine's pages by writing JSON straight to the response
 * writer and returning null, so no view is rendered. Each handler reads request parameters and
 * checks the HTTP method: GET for the searches and lookups, POST for group data, and none for
 * getModelWidget. It then delegates to ModelingAppModelUtil, ModelingDictDataUtil or
 * ModelingRelationUtil helpers created per call and serializes the result. Errors are always
 * logged. getModelWidget reports them as an ajax return with code 500. The other handlers write
 * whatever JSON they built before the failure, often an empty object.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 引擎ajax接口Action
 */
public class ModelingAjaxAction extends ExtendAction {

    private ISysModelingRelationService sysModelingRelationService;

    private IModelingAppModelService modelingAppModelService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // Returns null; the handlers here work through helper utilities rather than a base
        // service.
        return null;
    }

    /**
     * Fetches the relation service bean on first call and caches it in the field.
     */
    public ISysModelingRelationService getRelation() {
        if (sysModelingRelationService == null) {
            sysModelingRelationService = (ISysModelingRelationService) getBean("sysModelingRelationService");
        }
        return sysModelingRelationService;
    }

    /**
     * Fetches the app model service bean on first call and caches it in the field.
     */
    public IModelingAppModelService getAppModel() {
        if (modelingAppModelService == null) {
            modelingAppModelService = (IModelingAppModelService) getBean("modelingAppModelService");
        }
        return modelingAppModelService;
    }

    /*
     * 获取建模引擎构件
     */
    public ActionForward getModelWidget(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Describes the widgets of one model. A blank modelId yields an ajax return with code 403
        // without throwing. Otherwise the dictionary data filtered by type, the model's flow info,
        // its form template id and the auth property list are combined.
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            String modelMainId = request.getParameter("modelId");
            String type = request.getParameter("type");

            if (StringUtil.isNull(modelMainId)) {
                json = ModelingRelationUtil.getAjaxReturn(403);
            } else {
                ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
                JSONObject widgetJson = dictDataUtil.getDictDataBy(modelMainId, type);

                JSONObject flowInfo = appModelUtil.getFlowInfoByModelId(modelMainId);
                SysFormTemplate xform = appModelUtil.getFormByModelId(modelMainId);

                // The code-200 envelope is created first and the data fields are added to it. Any
                // exception replaces the whole object with a code-500 return carrying the
                // exception message.
                json = ModelingRelationUtil.getAjaxReturn(200);
                json.put("flowInfo", flowInfo);
                json.put("data", widgetJson);
                json.put("xformId", xform.getFdId());
                json.put("authProperty", ModelingDictDataUtil.getAuthProperty());
            }

        } catch (Exception e) {
            json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
            logger.error(e.getMessage(), e);
        }

        // Only the encoding is set here; the other handlers also set a content type.
        response.setCharacterEncoding("UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }

    /*
     * 获取建模引擎应用下模块信息
     */
    public ActionForward searchModeling(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // GET only. A POST raises UnexpectedRequestException, which is logged and recorded in
        // messages. The body written is still the JSON built so far, here the empty object "{}".
        KmssMessages messages = new KmssMessages();
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            if (!"GET".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }

            String searchName = request.getParameter("searchName");
            String searchFlow = request.getParameter("searchFlow");

            // Searches models by name and flow condition; both parameters are passed through even
            // when absent.
            json = appModelUtil.getALlModelingCheckParam(searchName, searchFlow);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            messages.addError(e);
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("charset=UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }

    /*
     * 获取全部模块
     */
    public ActionForward searchModelingAll(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Same GET-only pattern as searchModeling, searching all models by name only; on failure
        // "{}" is written.
        KmssMessages messages = new KmssMessages();
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            if (!"GET".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }

            String searchName = request.getParameter("searchName");

            json = appModelUtil.getALlModeling(searchName);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            messages.addError(e);
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("charset=UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }

    /*
     * 获取应用下模块信息
     */
    public ActionForward searchModelingByApp(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Wraps the model list of the given application under "modelList"; fdAppId is passed
        // through unchecked.
        KmssMessages messages = new KmssMessages();
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            if (!"GET".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }

            String fdAppId = request.getParameter("fdAppId");

            json.put("modelList", appModelUtil.listModelByAppId(fdAppId));

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            messages.addError(e);
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("charset=UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }

    /*
     * 根据模块ID获取该模块流程信息
     */
    public ActionForward getFlowInfoByModelId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The flow info JSON of modelId becomes the whole response body; on failure "{}" is
        // written.
        KmssMessages messages = new KmssMessages();
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            if (!"GET".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            String modelId = request.getParameter("modelId");
            json = appModelUtil.getFlowInfoByModelId(modelId);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            messages.addError(e);
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("charset=UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }

    /*
     * 获取全部应用列表
     */
    public ActionForward getAllApplicationInfos(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Lists applications that pass the SYS_READER check as option objects {value: fdId, text:
        // fdName} under "data"; on failure "{}" is written.
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            if (!"GET".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }

            List<ModelingApplication> modelingApplications = appModelUtil.findAllApplication(SysAuthConstant.AuthCheck.SYS_READER);
            JSONArray appJsons = new JSONArray();
            com.alibaba.fastjson.JSONObject appObject = null;
            for (ModelingApplication modelingApplication : modelingApplications) {
                appObject = new com.alibaba.fastjson.JSONObject();
                appObject.put("value", modelingApplication.getFdId());
                appObject.put("text", modelingApplication.getFdName());
                appJsons.add(appObject);
            }
            json.put("data", appJsons);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("charset=UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }

    /*
     * 获取字段枚举值
     */
    public ActionForward getGroupData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Returns per-value record counts of one field of a model. POST only. getGroupMap supplies
        // counts keyed by field value, with the key "_" used for the other-category count.
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        JSONObject json = new JSONObject();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            String fdAppModelId = request.getParameter("fdAppModelId");
            String groupField = request.getParameter("groupField");
            Map<String, Integer> groupMap = appModelUtil.getGroupMap(fdAppModelId, groupField);
            net.sf.json.JSONArray appJsons = new net.sf.json.JSONArray();
            net.sf.json.JSONObject appObject = null;
            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            JSONObject dictData = dictDataUtil.getDictData(fdAppModelId);
            JSONObject dictJson = dictData.optJSONObject(groupField);
            // "其他类别"排在枚举值之前输出
            if (groupMap.containsKey("_")) {
                appObject = new net.sf.json.JSONObject();
                appObject.put("count", groupMap.get("_"));
                appObject.put("name", ResourceUtil.getString("modeling.listview.board.otherCategory", "sys-modeling-main"));
                appObject.put("value", "");
                appObject.put("field", groupField);
                appJsons.add(appObject);
            }
            // If the field has dictionary data, enumValues is split on ";" and each entry on "|"
            // into display text and value. For example, "Open|1;Closed|2" gives
            // {name:"Open",value:"1"} and {name:"Closed",value:"2"}. An entry without "|" uses its
            // text as the value.
            if (dictJson != null) {
                String[] enumValues = dictJson.optString("enumValues", "")
                    .split(";");
                for (String enumValue : enumValues) {
                    String[] values = enumValue.split("\\|");
                    String text = values[0];
                    // Counts default to 0 for enumerated values that have no entry in groupMap.
                    Integer count = 0;
                    String value = values.length > 1 ? values[1] : values[0];
                    appObject = new net.sf.json.JSONObject();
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
            // "count" is the number of entries produced, including the other-category entry, not
            // the number of records.
            json.put("count", appJsons.size());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter()
            .write(json.toString());
        return null;
    }
}
