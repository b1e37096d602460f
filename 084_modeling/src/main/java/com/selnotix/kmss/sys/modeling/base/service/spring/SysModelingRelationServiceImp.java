/*
 * Implements the service for relations between modeling app models, where each relation ties a
 * main model, through a form widget, to a passive model and carries display settings. Create and
 * delete requests arrive as request contexts and get JSON status objects back, and a relation is
 * not deleted while its widget appears in a data validator of the main model. After relations are
 * added or deleted, the main model's tree flag is recomputed from show types 5 and 6 on relations
 * that point back at the main model itself. The read paths turn dictionary data and stored
 * relations into several outputs: graph nodes and edges, per-widget configuration, paged related
 * records (with detail-table rows grouped under their parents), tree options and mobile navigation
 * tabs. The application-level and model-level overview graphs share one link builder that merges
 * duplicate links and marks two-way pairs.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingRelationForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingPropertyWithJoin;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingSimpleHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLBaseUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppDataValidateService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.modeling.base.util.RelationDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务关联信息 服务实现
 */
public class SysModelingRelationServiceImp extends ModelingFieldMappingDataServiceImp
        implements ISysModelingRelationService {

    /**
     * Shared logger; failures caught by the request-facing methods are logged here and turned into
     * error JSON instead of being thrown on.
     */
    private static Logger logger = LoggerFactory
            .getLogger(SysModelingRelationServiceImp.class);

    /**
     * Used to load main models by id in saveRelation and getRelationMap; it is set only through
     * the setter below.
     */
    private IModelingAppModelService modelingAppModelService;

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext context) throws Exception {
        // The parent conversion runs first, so the relation already holds its main model when that
        // model's tree flag is recomputed from the form.
        model = super.convertBizFormToModel(form, model, context);
        updateAppModel(form, model);
        return model;
    }

    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        // Both pass-through flags start as false before the request-driven initialization runs.
        SysModelingRelation sysModelingRelation = new SysModelingRelation();
        sysModelingRelation.setFdIsThrough(Boolean.valueOf("false"));
        sysModelingRelation.setFdIsListThrough( Boolean.valueOf("false"));
        SysModelingUtil.initModelFromRequest(sysModelingRelation, requestContext);
        return sysModelingRelation;
    }

    public void setModelingAppModelService(
            IModelingAppModelService modelingAppModelService) {
        this.modelingAppModelService = modelingAppModelService;
    }

    @Override
    public List<SysModelingRelation> findByModelMain(ModelingAppModel modelMain)
            throws Exception {
        // Returns every relation whose main model has the given id; no order is set on the query.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysModelingRelation.modelMain.fdId=:fdId");
        hqlInfo.setParameter("fdId", modelMain.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public List<SysModelingRelation> findByModelPassive(
            ModelingAppModel modelPassive) throws Exception {
        // Same lookup as findByModelMain, but matched on the passive side.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysModelingRelation.modelPassive.fdId=:fdId");
        hqlInfo.setParameter("fdId", modelPassive.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public void deleteAllModelRelation(String modelId) throws Exception {
        // Only relations in which the given model is the main side are matched; relations where it
        // is the passive side are left in place.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(
                "LEFT JOIN sysModelingRelation.modelMain modelMain LEFT JOIN sysModelingRelation.modelPassive modelPassive");
        hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
        hqlInfo.setParameter("modelId", modelId);
        List<SysModelingRelation> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
        // After the deletions, the main model's tree flag is recomputed from the relations still
        // stored for it.
        updateAppModel(modelId);
    }

    @Override
    public void deleteAllAppRelation(String fdAppId) throws Exception {
        // Deletes each relation whose main model belongs to the application; unlike
        // deleteAllModelRelation, no tree flag is recomputed here.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(
                "LEFT JOIN sysModelingRelation.modelMain modelMain LEFT JOIN sysModelingRelation.modelPassive modelPassive");
        hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        List<SysModelingRelation> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }

    }

    @Override
    public JSONObject deleteRelation(RequestContext requestContext)
            throws Exception {
        // Works in two modes: with fdId a single relation is deleted; without it, fdModelId and
        // fdPassiveId together select every relation between that pair. If either pair value is
        // missing, the 403 return comes back and no data is touched.
        JSONObject json = new JSONObject();
        try {
            String fdId = requestContext.getParameter("fdId");
            if (StringUtil.isNull(fdId)) {
                String fdModelId = requestContext.getParameter("fdModelId");
                String fdPassiveId = requestContext.getParameter("fdPassiveId");
                if (StringUtil.isNull(fdModelId)
                        || StringUtil.isNull(fdPassiveId)) {
                    json = ModelingRelationUtil.getAjaxReturn(403);
                } else {
                    List<SysModelingRelation> relations = listRelation(
                            fdModelId, fdPassiveId);
                    // Each relation is checked on its own, so blocked relations stay while
                    // unblocked ones in the same batch are still deleted.
                    for (SysModelingRelation sysModelingRelation : relations) {
                        //校验关联数据校验
                        List<ModelingAppDataValidate> validateIdList = checkRelationDataValidate(
                                sysModelingRelation.getFdWidgetId(), fdModelId);
                        if (!validateIdList.isEmpty()) {
                            // generteDialogData writes status and datas onto the shared json each
                            // time, so with several blocked relations the reply carries the
                            // validators of the last one reached.
                            generteDialogData(json, validateIdList,
                                    sysModelingRelation.getFdName());
                        } else {
                            super.delete(sysModelingRelation);
                        }
                    }
                    // Runs once after the loop, so the tree flag reflects every deletion of the
                    // batch.
                    updateAppModel(fdModelId);
                    // Only generteDialogData sets status to false. When no relation was blocked,
                    // the success reply replaces json and number holds the count of relations
                    // found and deleted, e.g. 3 for three relations between the pair.
                    if (!"false".equals(json.optString("status"))) {
                        json = ModelingRelationUtil.getAjaxReturn(200);
                        json.put("number", relations.size());
                    }
                }
            } else {
                // The main model id is read before the delete because updateAppModel needs it
                // after the relation is gone.
                IBaseModel relation = findByPrimaryKey(fdId);
                SysModelingRelation modelingRelation = (SysModelingRelation) relation;
                String modelMainId = modelingRelation.getModelMain().getFdId();
                //校验关联数据校验
                List<ModelingAppDataValidate> validateIdList = checkRelationDataValidate(
                        modelingRelation.getFdWidgetId(), modelMainId);
                if (!validateIdList.isEmpty()) {
                    generteDialogData(json, validateIdList,
                            modelingRelation.getFdName());
                } else {
                    super.delete(relation);
                    updateAppModel(modelMainId);
                    json = ModelingRelationUtil.getAjaxReturn(200);
                }
            }
        } catch (Exception e) {
            // Any exception in either mode becomes a 500 return carrying the exception message, so
            // the caller still gets a JSON object.
            json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
            logger.error(e.getMessage(), e);
        }
        return json;
    }

    private void generteDialogData(JSONObject json,
            List<ModelingAppDataValidate> validateIdList, String subject) {
        // Builds the refusal payload: one datas entry with the relation name as subject and, for
        // each blocking validator, its name and a link to its edit page.
        JSONArray datasArray = new JSONArray();
        JSONObject datasObj = new JSONObject();
        JSONArray objArray = new JSONArray();
        for (int i = 0; i < validateIdList.size(); i++) {
            ModelingAppDataValidate validate = validateIdList.get(i);
            JSONObject obj = new JSONObject();
            obj.put("text", validate.getFdName());
            obj.put("url", "/sys/modeling/base/modelingAppDataValidate.do?method=edit&fdId="+validate.getFdId());
            objArray.add(obj);
        }

        datasObj.put("validate", objArray);
        datasObj.put("subject", subject);
        datasArray.add(datasObj);
        // deleteRelation tests status, and the client reads these four keys to show the refusal
        // dialog.
        json.put("status", false);
        json.put("err", "related");
        json.put("title", "删除失败，存在关联的数据");
        json.put("datas", datasArray);
    }

    private List<ModelingAppDataValidate> checkRelationDataValidate(
            String widgetId, String modelMainId) throws Exception {
        // The validator service is looked up by bean name on each call.
        IModelingAppDataValidateService modelingAppDataValidateService = (IModelingAppDataValidateService) SpringBeanUtil
                .getBean("modelingAppDataValidateService");
        //关联对象的属性存在其它校验器中
        List<ModelingAppDataValidate> modelingAppValidateList = modelingAppDataValidateService
                .getModelingAppDataValidateByModelId(modelMainId);
        List<ModelingAppDataValidate> validateIdList = new ArrayList<ModelingAppDataValidate>();
        for (int i = 0; i < modelingAppValidateList.size(); i++) {
            ModelingAppDataValidate modelingAppValidate = modelingAppValidateList
                    .get(i);
            String cfg = modelingAppValidate.getFdCfg();
            // A validator counts as referencing the widget when the widget id occurs anywhere in
            // its config text; this is a plain substring search, not parsed matching.
            if (cfg.indexOf(widgetId) > -1) {
                validateIdList.add(modelingAppValidate);
            }
        }
        return validateIdList;
    }

    // 新增关系
    @Override
    public JSONObject saveRelation(RequestContext requestContext)
            throws Exception {
        // Both modelId and passiveId are required; if either is missing the 403 return is produced
        // and nothing is saved.
        JSONObject json = new JSONObject();
        try {
            String modelMainId = requestContext.getParameter("modelId");
            String modelPassiveId = requestContext.getParameter("passiveId");
            if (StringUtil.isNull(modelMainId)
                    || StringUtil.isNull(modelPassiveId)) {
                json = ModelingRelationUtil.getAjaxReturn(403);
            } else {
                listRelation(modelMainId, null);
                // Creation goes ahead only if the main model's dictionary has at least one
                // placeholder widget with no relation attribute; otherwise a -1 return with a
                // message is sent.
                if (!canCreateRelation(modelMainId, "placeholder")) {
                    json = ModelingRelationUtil.getAjaxReturn(-1, "没有多余的关系控件,请前往表单设计添加业务关联控件");
                } else {
                    ModelingAppModel selfObj = (ModelingAppModel) modelingAppModelService
                            .findByPrimaryKey(modelMainId);
                    // The new relation is built from a form with show type 0 and the widget id
                    // "undefined", then persisted through the inherited add with the current
                    // request.
                    SysModelingRelationForm relationForm = new SysModelingRelationForm();
                    relationForm.setModelMainId(modelMainId);
                    relationForm.setModelPassiveId(modelPassiveId);
                    relationForm.setFdWidgetId("undefined");
                    // 添加新关系时默认展示类型为0
                    relationForm.setFdShowType("0");
                    super.add(relationForm, requestContext);
                    // The success reply echoes both model ids so the client can place the new
                    // link.
                    json.put("success", true);
                    json.put("mid", modelMainId);
                    json.put("pid", modelPassiveId);
                }

            }
        } catch (Exception e) {
            json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
            logger.error(e.getMessage(), e);
        }
        return json;
    }

    @Override
    public SysModelingRelation getRelation(String modelId, String widgetId) throws Exception {
        // Returns the first relation bound to the widget on the model, or null when there is none;
        // if several relations share the widget, only the first one the query returns is used.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(" LEFT JOIN sysModelingRelation.modelMain modelMain ");
        hqlInfo.setWhereBlock("modelMain.fdId = :modelId and sysModelingRelation.fdWidgetId = :wid");
        hqlInfo.setParameter("modelId", modelId);
        hqlInfo.setParameter("wid", widgetId);
        List<SysModelingRelation> relations = findList(hqlInfo);
        return relations.isEmpty() ? null : relations.get(0);
    }

    public List<SysModelingRelation> getRelationFilling(String modelId, String widgetId) throws Exception {
        // Uses the same filter as getRelation but keeps every match, because one filling widget
        // can back several relations.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(" LEFT JOIN sysModelingRelation.modelMain modelMain ");
        hqlInfo.setWhereBlock("modelMain.fdId = :modelId and sysModelingRelation.fdWidgetId = :wid");
        hqlInfo.setParameter("modelId", modelId);
        hqlInfo.setParameter("wid", widgetId);
        return findList(hqlInfo);
    }

    @Override
    public List<SysModelingRelation> listRelation(String modelId,
            String passiveId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // A null passiveId drops the passive join and filter, so all relations of the main model
        // are returned.
        if (passiveId != null) {
            hqlInfo.setJoinBlock(
                    " LEFT JOIN sysModelingRelation.modelMain modelMain  LEFT JOIN sysModelingRelation.modelPassive modelPassive");
            hqlInfo.setWhereBlock(
                    "modelMain.fdId = :modelId and modelPassive.fdId = :pid");
            hqlInfo.setParameter("pid", passiveId);
        } else {
            hqlInfo.setJoinBlock(
                    " LEFT JOIN sysModelingRelation.modelMain modelMain ");
            hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
        }
        hqlInfo.setParameter("modelId", modelId);
        return findList(hqlInfo);
    }

    @Override
    public JSONObject getRelationMap(String modelId) throws Exception {
        JSONObject json = new JSONObject();
        // Assembles the relation-map payload: graph nodes and edges, the main model's app details
        // under the key "applicaton", the model list, and the relation and filling widgets from
        // the dictionary.
        List<SysModelingRelation> relationList = listRelation(modelId, null);
        ModelingAppModel mainModel = (ModelingAppModel) modelingAppModelService
                .findByPrimaryKey(modelId);
        fullNodeAndEdges(json, relationList, mainModel);
        JSONObject applicaton = new JSONObject();
        applicaton.put("appId", mainModel.getFdApplication().getFdId());
        applicaton.put("modelIcon", mainModel.getFdIcon());
        applicaton.put("modelId", modelId);
        applicaton.put("modelName", mainModel.getFdName());
        json.put("applicaton", applicaton);
        ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
        appModelUtil.fullModelList(json, null);

        ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
        // 获取填充字段
        JSONObject dictData = dictDataUtil.getDictDataWithFilling(modelId);
        // When the model has no dictionary data, the graph is still returned, with an error
        // message in place of the field sections.
        if (dictData != null) {
            fullRelationFields(json, dictData);
            fullFillingFields(json, dictData);
        } else {
            json.put("error", ResourceUtil.getString("modeling.flow.validateForm","sys-modeling-base"));
        }
        return json;
    }

    private void fullRelationFields(JSONObject targetJson, JSONObject dictData) throws Exception {
        JSONObject relationFields = new JSONObject();
        // Keeps placeholder and drilling fields that are not text variants, keyed by each field's
        // name attribute rather than by its dictionary key.
        for (Object fieldId : dictData.keySet()) {
            JSONObject field = dictData.getJSONObject((String) fieldId);
            if (field.containsKey("businessType") && !field.containsKey("isText")) {
                String btype = field.getString("businessType");
                if ("placeholder".equals(btype) || "drilling".equals(btype)) {
                    relationFields.put(field.getString("name"), field);
                }
            }
        }
        targetJson.put("relationFields", relationFields);
    }

    private void fullFillingFields(JSONObject targetJson, JSONObject dictData) throws Exception {
        JSONObject fillingFields = new JSONObject();
        // Same pass as fullRelationFields but for filling fields; the text-variant check does not
        // apply here.
        for (Object fieldId : dictData.keySet()) {
            JSONObject field = dictData.getJSONObject((String) fieldId);
            if (field.containsKey("businessType")) {
                String btype = field.getString("businessType");
                if ("filling".equals(btype)) {
                    fillingFields.put(field.getString("name"), field);
                }
            }
        }
        targetJson.put("fillingFields", fillingFields);
    }

    @SuppressWarnings("unchecked")
    private void fullNodeAndEdges(JSONObject targetJson,
            List<SysModelingRelation> relationList, ModelingAppModel mainModel) {
        // Labels longer than 4 characters are cut to 4 plus an ellipsis, e.g. "Purchase order"
        // becomes "Purc…", while title keeps the full name.
        int labelMaxLength = 4;
        // 主表的数据
        JSONObject mainNode = new JSONObject();
        mainNode.put("id", mainModel.getFdId());
        String mainLabel = mainModel.getFdName();
        if (mainLabel.length() > labelMaxLength) {
            mainNode.put("label", mainLabel.substring(0, labelMaxLength) + "…");
        } else {
            mainNode.put("label", mainLabel);
        }
        mainNode.put("title", mainLabel);
        mainNode.put("level", 0);
        // 从表的数据(要考虑去重)
        JSONObject allNodes = new JSONObject();
        Set<String> edgeTarget = new HashSet<String>();
        // 添加字段映射相关信息
        IModelingFieldMappingService modelingFieldMappingService = (IModelingFieldMappingService) SpringBeanUtil
                .getBean("modelingFieldMappingService");
        for (SysModelingRelation relation : relationList) {
            JSONObject node = new JSONObject();
            // When the passive model is the main model itself, its node gets the id "self" rather
            // than a second node with the main id.
            String tid = relation.getModelPassive().getFdId();
            if (mainModel.getFdId().equals(tid)) {
                tid = "self";
            }
            node.put("id", tid);
            node.put("label", relation.getModelPassive().getFdName());
            node.put("level", 1);

            // 添加字段映射相关信息
            node.put("needModified",
                    modelingFieldMappingService.isNeedModifiedLocal(
                            SysModelingRelation.class.getName(),
                            relation.getFdId()));

            // 处理相同关系的个数
            int number = 1;
            JSONObject widgetInfos = new JSONObject();
            // Relations to the same passive model merge into one node. The node object is replaced
            // each time, but number grows by one and the earlier widgetInfos is carried over, e.g.
            // two relations to model B give one B node with number 2.
            if (allNodes.containsKey(tid)) {
                JSONObject preNode = allNodes.getJSONObject(tid);
                // 处理同个控件关联多个业务模型的情况
                if (preNode.containsKey("widgetInfos")) {
                    widgetInfos = preNode.getJSONObject("widgetInfos");
                }

                number = preNode.getInt("number") + 1;
            }
            node.put("number", number);
            // Each widget id gets a count of the relations using it, plus the type of the latest
            // one (defaulting to "0") and its widget name, e.g. widget w1 used by two relations to
            // B gives count 2.
            if (StringUtil.isNotNull(relation.getFdWidgetId())) {
                if (!widgetInfos.containsKey(relation.getFdWidgetId())) {
                    widgetInfos.put(relation.getFdWidgetId(), new JSONObject());
                }
                JSONObject widgetInfo = widgetInfos
                        .getJSONObject(relation.getFdWidgetId());
                int count = 1;
                if (widgetInfo.containsKey("count")) {
                    count += widgetInfo.getInt("count");
                }
                widgetInfo.put("count", count);
                widgetInfo.put("type", relation.getFdType() == null
                        ? "0" : relation.getFdType());
                widgetInfo.put("name", relation.getFdWidgetName());
                widgetInfos.put(relation.getFdWidgetId(), widgetInfo);
                node.put("widgetInfos", widgetInfos);
            } else {
                // 添加空对象(防止前台遍历时报错)
                node.put("widgetInfos", widgetInfos);
            }
            allNodes.put(tid, node);

            // A set keeps one edge per distinct target, however many relations lead to it.
            edgeTarget.add(tid);
        }
        // edges
        JSONArray edges = new JSONArray();
        // Every edge starts at the main model id; a relation back to the main model itself gives
        // an edge from that id to "self".
        for (String t : edgeTarget) {
            JSONObject edge = new JSONObject();
            edge.put("source", mainModel.getFdId());
            edge.put("target", t);
            edges.add(edge);
        }
        // 游览图节点数据
        JSONArray nodes = new JSONArray();
        nodes.add(mainNode);
        // The main node always comes first; passive nodes follow in the key order of allNodes,
        // with number turned into a string and labels shortened as above.
        for (Object key : allNodes.keySet()) {
            JSONObject node = allNodes.getJSONObject((String) key);
            String label = node.getString("label");
            if (label.length() > labelMaxLength) {
                node.put("label", label.substring(0, labelMaxLength) + "…");
            } else {
                node.put("label", label);
            }
            int number = node.getInt("number");
            node.put("number", String.valueOf(number));
            node.put("title", label);
            nodes.add(node);
        }
        targetJson.put("edges", edges);
        targetJson.put("nodes", nodes);
        targetJson.put("mainNode", mainNode);
    }

    @Override
    public JSONObject getRelationWidgets(String modelId, String passiveId)
            throws Exception {
        // An empty modelId yields null rather than an empty object.
        if (StringUtil.isNull(modelId)) {
            return null;
        }
        ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
        Map<String, Boolean> filterMap = new HashMap<String, Boolean>();
        filterMap.put(ModelingDictDataUtil.FILTER_RELATION, true);
        // The main dictionary is read with the relation filter on. Its widgets are then sorted by
        // businessType into the placeholder, drilling and filling buckets.
        JSONObject mainWidgets = dictDataUtil.getDictData(modelId, filterMap);// 主表的控件
        JSONObject mainHolders = new JSONObject();// 占位符控件
        JSONObject mainDrilling = new JSONObject();// 钻取控件
        JSONObject mainFilling = new JSONObject();// 填充字段
        if (mainWidgets != null) {
            for (Object key : mainWidgets.keySet()) {
                JSONObject widget = mainWidgets.getJSONObject((String) key);
                if (!widget.containsKey("businessType")) {
                    continue;
                }
                String btype = widget.getString("businessType");
                // Text variants and widgets with no businessType stay in main but go into no
                // bucket.
                boolean isText = widget.containsKey("isText");
                if (isText)
                    continue;
                if ("placeholder".equals(btype)) {
                    mainHolders.put(key, mainWidgets.getJSONObject((String) key));
                }
                if ("drilling".equals(btype)) {
                    mainDrilling.put(key, mainWidgets.getJSONObject((String) key));
                }
                if ("filling".equals(btype)) {
                    mainFilling.put(key, mainWidgets.getJSONObject((String) key));
                }
            }

            Set<String> keys = mainWidgets.keySet();

            // Filling widgets are taken out of main after the pass, so they appear only under
            // fillings. A null dictionary leaves main null and all three buckets empty.
            for (Object key : mainFilling.keySet()) {
                if (keys.contains(key)) {
                    mainWidgets.remove(key);
                }

            }

        }
        JSONObject passiveWidgets = new JSONObject();
        // Passive widgets are loaded only when passiveId is given; otherwise passive is an empty
        // object.
        if (StringUtil.isNotNull(passiveId)) {
            passiveWidgets = dictDataUtil.getDictData(passiveId);
        }
        JSONObject widgets = new JSONObject();
        widgets.put("main", mainWidgets);
        widgets.put("holders", mainHolders);
        widgets.put("drilling", mainDrilling);
        widgets.put("fillings", mainFilling);
        widgets.put("passive", passiveWidgets);
        return widgets;
    }

    /**
     * 获取业务关联配置的控件
     */
    @Override
    public JSONObject getRelationConfig(String modelId, String widgetId)
            throws Exception {
        // With a widgetId, the result holds just that widget. Without one, every widget in the
        // dictionary gets an entry, all merged into one object keyed by widget id.
        List<SysModelingRelation> relations = listRelation(modelId, null);
        if (widgetId != null) {
            return getSingleRelationConfig(widgetId, relations);
        } else {
            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            widgetId = "";
            // 获取填充字段
            JSONObject widgetPAll = dictDataUtil
                    .getDictDataWithFilling(modelId);

            JSONObject jsonResult = new JSONObject();

            // 该模型无字典数据
            if (widgetPAll == null) {
                return jsonResult;
            }

            // 获取每个控件的配置信息，key为控件id，value为配置信息
            for (Object wkey : widgetPAll.keySet()) {
                widgetId = (String) wkey;
                JSONObject jsonItem = getSingleRelationConfig(widgetId,
                        relations);

                // Widget ids are distinct dictionary keys, so putAll does not overwrite an earlier
                // widget's entry.
                jsonResult.putAll(jsonItem);
            }
            return jsonResult;
        }
    }

    /*
     * 获取填充控件对应的关联配置
     */
    @Override
    public JSONObject getRelationFillingConfig(String modelId, String widgetId)
            throws Exception {
        // Unlike getRelationConfig, a missing modelId here returns the 403 reply.
        if (StringUtil.isNull(modelId)) {
            return ModelingRelationUtil.getAjaxReturn(403);
        }
        List<SysModelingRelation> relations = listRelation(modelId, null);
        if (widgetId != null) {
            return getRelationConfigForFilling(widgetId, relations);
        } else {
            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            widgetId = "";
            //      获取填充字段
            JSONObject widgetPAll = dictDataUtil.getDictDataWithFilling(modelId);

            JSONObject jsonResult = new JSONObject();

            // 该模型无字典数据
            if (widgetPAll == null) {
                return jsonResult;
            }
            // When no widgetId is given, only widgets whose businessType is filling are collected.
            for (Object wkey : widgetPAll.keySet()) {
                widgetId = (String) wkey;
                JSONObject widget = widgetPAll.getJSONObject(widgetId);
                if (!widget.containsKey("businessType")) {
                    continue;
                }
                String btype = widget.getString("businessType");
                if ("filling".equals(btype)) {
                    JSONObject jsonItem = getRelationConfigForFilling(widgetId,
                            relations);
                    jsonResult.putAll(jsonItem);
                }
            }
            return jsonResult;
        }
    }

    private JSONObject getSingleRelationConfig(String widgetId,
            List<SysModelingRelation> relations) {
        JSONObject jsonResult = new JSONObject();
        JSONObject dataItem = new JSONObject();
        // 默认状态为01，找到该控件的关联时改为00
        dataItem.put("status", "01");
        // Only the first relation bound to the widget is used; its config from
        // ModelingRelationUtil is merged into the entry next to status 00.
        for (SysModelingRelation r : relations) {
            if (widgetId.equals(r.getFdWidgetId())) {
                dataItem.put("status", "00");

                dataItem.putAll(ModelingRelationUtil.getRelationConfig(r));

                break;
            }

        }

        jsonResult.put(widgetId, dataItem);
        return jsonResult;
    }

    private JSONObject getRelationConfigForFilling(String widgetId,
            List<SysModelingRelation> relations) {
        JSONObject jsonResult = new JSONObject();
        for (SysModelingRelation r : relations) {
            // Only relations of type "2" bound to this widget are included, each under its own
            // relation id, so one filling widget can yield several entries shaped like
            // {relationId: {widgetId: {status: "00", ...}}}.
            if ("2".equals(r.getFdType()) && widgetId.equals(r.getFdWidgetId())) {
                com.alibaba.fastjson.JSONObject widgetResult = new com.alibaba.fastjson.JSONObject();
                com.alibaba.fastjson.JSONObject dataItem = new com.alibaba.fastjson.JSONObject();
                dataItem.put("status", "00");
                dataItem.putAll(ModelingRelationUtil.getRelationConfig(r));
                widgetResult.put(widgetId, dataItem);

                jsonResult.put(r.getFdId(), widgetResult);
            }
        }
        return jsonResult;
    }

    /**
     * @param modelId  模板id
     * @param widgetId 字段id
     * @param request  请求参数
     * @return 数据json
     */
    @Override
    public JSONObject getRelationData(String modelId, String widgetId,
            HttpServletRequest request) throws Exception {
        // A relationId request parameter takes priority; without one, the relation is looked up by
        // model and widget. If nothing is found, an empty object is returned.
        String relationId = request.getParameter("relationId");
        SysModelingRelation relation = null;
        if (StringUtil.isNotNull(relationId)) {
            relation = (SysModelingRelation) findByPrimaryKey(relationId, null, true);
        } else {
            relation = getRelation(modelId, widgetId);
        }
        if (relation == null) {
            return new JSONObject();
        }
        return getRelationDataJson(request, relation);
    }

    private JSONObject getRelationDataJson(HttpServletRequest request, SysModelingRelation relation)
            throws Exception {
        // 根据不同的需求构建不同的HQLCtx信息
        ModelingSimpleHqlContext resultContext = ModelingHQLCtxBuilder
                .buildHqlCxt(relation, request);
        // A non-null subField means the relation reads from a detail table. In that case the page
        // is fetched in detail mode, the total comes from the detail count, and the rows are
        // replaced by their parent records, with the details grouped in dataMap.
        String subField = handleDetailSelectBlock(relation, resultContext);
        IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                .getBean("modelingAppModelDataService");
        Page page = modelDataService.findPage(resultContext, subField != null);
        Long count = (long) page.getTotalrows();
        List dataList = page.getList();
        Map<String, List> dataMap = new HashMap<>();
        boolean showDetail = false;
        if (subField != null) {
            showDetail = true;
            count = modelDataService.findDetailCount(resultContext, subField);
            dataList = getMainModelDataList(resultContext, modelDataService, dataList, dataMap);
        }
        return getRelationDataResult(relation, page, count, dataList, dataMap, showDetail);
    }

    private JSONObject getRelationDataResult(SysModelingRelation relation, Page page,
            Long count, List dataList, Map<String, List> dataMap, boolean showDetail) throws Exception {
        RelationDataUtil dataUtil = new RelationDataUtil();
        Map<String, String> showColumns = new HashMap<>();
        List<String> columnsKeys = new ArrayList<String>();
        // Column keys and labels come from the relation config; the column data is then built from
        // the rows for the passive model.
        dataUtil.getRelationDataReturnColumnsKeys(relation, showColumns, columnsKeys);
        JSONArray columns = dataUtil.getRelationDataReturnColumnsData(columnsKeys, showColumns, dataList, relation.getModelPassive().getFdId(),
                false, dataMap);
        JSONObject result = new JSONObject();
        result.put("columns", columns);
        JSONObject pageJson = new JSONObject();
        // totalSize uses count, which in detail mode is the number of detail rows rather than the
        // page's row total.
        pageJson.put("totalSize", count);
        pageJson.put("rowsize", page.getRowsize());
        pageJson.put("pageno", page.getPageno());
        result.put("page", pageJson);
        result.put("showDetail", showDetail);
        result.put("detailField", relation.getFdTargetDetail());
        result.put("relationId", relation.getFdId());
        result.put("widgetId", relation.getFdWidgetId());
        return result;
    }

    @Override
    public JSONArray getRelationDataFilling(String modelId, String widgetId,
            HttpServletRequest request) throws Exception {
        JSONArray resultArr = new JSONArray();
        // Each relation bound to the widget is queried separately, and its configuration is
        // attached as cfgInfo so the client can tell the result sets apart.
        List<SysModelingRelation> relations = getRelationFilling(modelId, widgetId);
        for (SysModelingRelation relation : relations) {
            if (relation == null) {
                return new JSONArray();
            }
            JSONObject result = getRelationDataJson(request, relation);
            // 添加关联配置信息
            result.put("cfgInfo", ModelingRelationUtil.getRelationConfig(relation));
            resultArr.add(result);
        }
        return resultArr;
    }

    @Override
    public JSONObject getSingleRelationDataFilling(String modelId, String widgetId,
            HttpServletRequest request) throws Exception {
        String relationId = request.getParameter("relationId");
        // The relation is chosen only by the relationId request parameter; modelId and widgetId
        // play no part here.
        SysModelingRelation relation = (SysModelingRelation) findByPrimaryKey(relationId);
        if (relation == null) {
            return new JSONObject();
        }
        JSONObject result = getRelationDataJson(request, relation);
        // 添加关联配置信息
        result.put("cfgInfo", ModelingRelationUtil.getRelationConfig(relation));
        return result;
    }

    private List getMainModelDataList(ModelingSimpleHqlContext resultContext,
                                      IModelingAppModelDataService modelDataService, List dataList, Map<String, List> dataMap) throws Exception {
        // Groups detail rows by parent: each row's fdParent.fdId puts the row into dataMap and
        // adds the id once to an ordered list, which is then used to load the parent records. Rows
        // without fdParent are not grouped.
        if (dataList.size() > 0) {
            List<String> idSet = new ArrayList<>();
            for (Object obj : dataList) {
                Map<String, Object> data = (Map<String, Object>) obj;
                if (data.containsKey("fdParent")) {
                    Object parentObj = data.get("fdParent");
                    Map<String, Object> parentMap = (Map<String, Object>) parentObj;
                    if (parentMap != null && parentMap.containsKey("fdId")) {
                        String fdId = (String) parentMap.get("fdId");
                        if (!idSet.contains(fdId))
                            idSet.add(fdId);
                        if (!dataMap.containsKey(fdId))
                            dataMap.put(fdId, new ArrayList());
                        List list = dataMap.get(fdId);
                        list.add(obj);
                    }
                }
            }
            // The list returned holds parent records, not detail rows; an empty input list is
            // returned unchanged and dataMap stays empty.
            dataList = modelDataService.findByPrimaryKeys(resultContext, idSet.toArray(new String[]{}));
            return dataList;
        }
        return dataList;
    }

    private String handleDetailSelectBlock(SysModelingRelation relation,
                                           ModelingSimpleHqlContext resultContext) {
        HQLInfo hqlInfo = resultContext.getHqlInfo();
        SysDictExtendModel sysDictModel = (SysDictExtendModel) resultContext
                .getDictModel();
        Map<String, SysDictCommonProperty> map = sysDictModel.getPropertyMap();
        // Detail mode applies only when the source type is "1" and the main dictionary has a
        // property named by the target detail; otherwise null is returned and the query stays as
        // built.
        if ("1".equals(relation.getFdSourceType()) && map
                .containsKey(relation.getFdTargetDetail())) {
            SysDictExtendSubTableProperty sub = (SysDictExtendSubTableProperty) map
                    .get(relation.getFdTargetDetail());
            SysDictExtendModel subDictModel = sub
                    .getElementDictExtendModel();
            ModelingPropertyWithJoin propertyWithJoin = new ModelingPropertyWithJoin(ModelingHQLBaseUtil.BLOCK_NAME_PNAME,
                    ModelingHQLBaseUtil.BLOCK_NAME_JOIN, ModelingHQLBaseUtil.BLOCK_NAME_WHERE);
            String subField = subDictModel.getEntityName();
            // The alias is the entity name from its last underscore onward, e.g. an entity name
            // ending in "_fd_items" gives the alias "_items".
            subField = subField.substring(subField.lastIndexOf("_"));
            // The detail entity is added after a comma, so it is tied to the main record only by
            // the where condition linking each detail's parent id to the main table alias.
            propertyWithJoin.append(ModelingHQLBaseUtil.BLOCK_NAME_JOIN, ", ",
                    subDictModel.getEntityName(), " ", subField);
            propertyWithJoin.append(ModelingHQLBaseUtil.BLOCK_NAME_WHERE, subField,
                    ".fdParent.fdId = ", ModelUtil.getModelTableName(sysDictModel.getModelName()),
                    ".fdId");

            String blockJoinStr = propertyWithJoin.getBlockJoin();
            if (StringUtil.isNotNull(blockJoinStr)) {
                resultContext.appendJoinTemp(blockJoinStr);
            }
            String blockWhereStr = propertyWithJoin.getBlockWhere();
            if (StringUtil.isNotNull(blockWhereStr)) {
                resultContext.appendLimitTemp(blockWhereStr);
            }
            // Selecting the alias makes the page return detail rows; the alias is also returned so
            // callers can count rows and group them by it.
            hqlInfo.setSelectBlock(subField);
            return subField;
        }
        return null;
    }

    @Override
    public boolean canCreateRelation(String modelId, String relationType)
            throws Exception {
        // Counts widgets of an eligible type (placeholder, drilling or filling) that have no
        // relation attribute; a relationType, when given, narrows the count to that type. Any
        // count of one or more gives true.
        int emptyWidget = 0;
        try {
            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            // 获取填充字段
            JSONObject json = dictDataUtil.getDictDataWithFilling(modelId);
            String type = null;
            for (Object key : json.keySet()) {
                JSONObject item = json.getJSONObject((String) key);
                if (!item.containsKey("businessType")) {
                    continue;
                }
                type = item.getString("businessType");
                // 当有传入关联类型过滤条件时，该类型不匹配则跳过
                if (relationType != null && !relationType.equals(type)) {
                    continue;
                }
                // 该类型为可供关联类型
                if ("placeholder".equals(type) || "drilling".equals(type)
                        || "filling".equals(type)) {
                    // 关联对象为空，则该控件空余
                    String relation = item.containsKey("relation")
                            ? item.getString("relation")
                                    : null;
                    if (StringUtil.isNull(relation)) {
                        emptyWidget++;
                    }
                }
            }
        } catch (Exception e) {
            // Failures, including a missing dictionary, are logged and leave the count as it was,
            // so the method can return false where it would otherwise have thrown.
            logger.error(e.getMessage(), e);
        }
        if (emptyWidget > 0) {
            return true;
        }  else {
            return false;
        }
    }

    private void updateAppModel(IExtendForm form, IBaseModel model)
            throws Exception {
        // The flag is written onto the main model object held by the relation. The form's values
        // are checked first because the relation being saved may differ from what is stored.
        SysModelingRelation modelingRelation = (SysModelingRelation) model;
        ModelingAppModel modelMain = modelingRelation.getModelMain();
        if (isTree(form, model)) {
            modelMain.setFdTree(true);
        } else {
            modelMain.setFdTree(false);
        }
    }

    private void updateAppModel(String mainModelId) throws Exception {
        // Reloads the main model by id and recomputes its flag from stored relations only; it is
        // called after deletions.
        ModelingAppModel modelMain = (ModelingAppModel) findByPrimaryKey(
                mainModelId, ModelingAppModel.class, true);

        boolean isTree = isOtherTree(modelMain);
        if (isTree) {
            modelMain.setFdTree(true);
        } else {
            modelMain.setFdTree(false);
        }
    }

    private boolean isOtherTree(ModelingAppModel modelMain) throws Exception {
        // Returns true as soon as one stored relation of the model has show type 5 or 6 and points
        // back at its own main model.
        List<SysModelingRelation> relations = findByModelMain(modelMain);

        for (SysModelingRelation relation : relations) {
            String modelMainId = relation.getModelMain().getFdId();
            ModelingAppModel modelPassive = relation.getModelPassive();
            if (modelPassive == null) {
                // Relations without a passive model are skipped and the scan goes on.
                continue;
            }
            String modelPassiveId = relation.getModelPassive().getFdId();
            String fdShowType = relation.getFdShowType();
            if (("5".equals(fdShowType) || "6".equals(fdShowType))
                    && modelMainId.equals(modelPassiveId)) {
                return true;
            }
        }

        return false;
    }

    private boolean isTree(IExtendForm form, IBaseModel model)
            throws Exception {
        SysModelingRelationForm relationForm = (SysModelingRelationForm) form;
        String fdShowType = relationForm.getFdShowType();
        String modelMainId = relationForm.getModelMainId();
        SysModelingRelation modelingRelation = (SysModelingRelation) model;
        ModelingAppModel modelMain = modelingRelation.getModelMain();
        String modelPassiveId = relationForm.getModelPassiveId();
        // The form's own show type and ids decide first, e.g. show type "6" with the main id equal
        // to the passive id marks a tree at once; every other case falls back to the stored
        // relations.
        if (("5".equals(fdShowType) || "6".equals(fdShowType))
                && modelMainId.equals(modelPassiveId)) {
            return true;
        } else {
            return isOtherTree(modelMain);
        }

    }

    @Override
    public Map<String, Object> getRelationData4Tree(RequestContext requestInfo) throws Exception {
        // The relation is found from the widgetId and fdAppModelId parameters, and the context is
        // switched to tree mode before the page is fetched.
        String widgetId = requestInfo.getParameter("widgetId");
        String modelId = requestInfo.getParameter("fdAppModelId");
        SysModelingRelation relation = getRelation(modelId, widgetId);
        RelationDataUtil dataUtil = new RelationDataUtil();

        ModelingSimpleHqlContext resultContext = ModelingHQLCtxBuilder
                .buildHqlCxt(relation, requestInfo.getRequest());
        resultContext.setForTree(true);
        IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                .getBean("modelingAppModelDataService");

        Page page = modelDataService.findPage(resultContext);

        ModelingAppModel modelPassive = relation.getModelPassive();
        String isFilter = requestInfo.getParameter("isFilter");

        // Filtering by tree position runs unless isFilter is exactly "false"; parentId and
        // fdHierarchyId fall back to request attributes when the parameters are empty.
        if (!"false".equals(isFilter)) {
            String treeNodeId = requestInfo.getParameter("parentId");
            String fdId = requestInfo.getParameter("fdId");
            String fdHierarchyId = requestInfo.getParameter("fdHierarchyId");
            if (StringUtil.isNull(treeNodeId)
                    && requestInfo.getAttribute("parentId") != null) {
                treeNodeId = (String) requestInfo.getAttribute("parentId");
            }
            if (StringUtil.isNull(fdHierarchyId)
                    && requestInfo.getAttribute("fdHierarchyId") != null) {
                fdHierarchyId = (String) requestInfo.getAttribute("fdHierarchyId");
            }
            page.setList(dataUtil.filterData(page.getList(),
                    treeNodeId, fdHierarchyId, modelPassive.getFdMainModelName(),
                    widgetId, fdId));
        }

        Map<String, String> showColumns = new HashMap<>();
        List<String> columnsKeys = new ArrayList<String>();
        dataUtil.getRelationDataReturnColumnsKeys(relation, showColumns, columnsKeys);
        JSONArray columns = dataUtil.getRelationDataReturnColumnsData(columnsKeys, showColumns,
                page.getList(), modelPassive.getFdId(), true, null);
        List resultList = new ArrayList();
        JSONArray valueInfo = new JSONArray();
        JSONArray showInfo = new JSONArray();
        // The widget's configuration supplies the showTxt expression that renders each row's text.
        JSONObject rcf = getRelationConfig(modelId, widgetId);
        for (int i = 0; i < columns.size(); i++) {
            JSONObject column = columns.optJSONObject(i);
            // The option values are the data of the fdId column; if there is no such column, no
            // options result.
            if ("fdId".equals(column.opt("name"))) {
                valueInfo = column.optJSONArray("data") != null ? column.optJSONArray("data") : new JSONArray();
                break;
            }
        }

        JSONArray transedDatas = dataUtil.transSourceData(columns);
        String expression = null;
        if (rcf.optJSONObject(widgetId) != null && rcf.optJSONObject(widgetId).optJSONObject("showTxt") != null) {
            expression = rcf.optJSONObject(widgetId).optJSONObject("showTxt").optString("expression");
        }
        // One text is built per transformed row, so texts line up with values by index. With no
        // expression the text list stays empty, and every option is then skipped below.
        if (StringUtil.isNotNull(expression) && transedDatas != null && !transedDatas.isEmpty()) {
            for (int i = 0; i < transedDatas.size(); i++) {
                JSONObject info = transedDatas.optJSONObject(i);
                showInfo.add(dataUtil.transValByExp(info, expression));
            }
        }
        String keyword = requestInfo.getParameter("keyword");
        // Options with empty text are dropped, and with a keyword only texts containing it are
        // kept, e.g. keyword "an" keeps "Plan" and drops "Plot"; each option kept becomes a [text,
        // value] pair.
        for (int i = 0; i < valueInfo.size(); i++) {
            if (StringUtil.isNull(showInfo.optString(i))) {// 排除文本为空的
                continue;
            }
            if (StringUtil.isNotNull(keyword) && showInfo.optString(i).indexOf(keyword) == -1) {
                continue;
            }
            List resultData = new ArrayList();
            resultData.add(showInfo.get(i));
            resultData.add(valueInfo.get(i));
            resultList.add(resultData.toArray());
        }
        // 返回树控件所需的数据
        Map<String, Object> resultMap = new HashMap<>();
        // Returns the page, the filtered pairs and the full value and text arrays, so callers can
        // use either form.
        resultMap.put("page", page);
        resultMap.put("list", resultList);
        resultMap.put("values", valueInfo);
        resultMap.put("texts", showInfo);
        return resultMap;
    }

    /**
     * Resolved by bean name when this service instance is constructed, so that bean must already
     * be obtainable at that point.
     */
    IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
    /**
     * Node categories: index 0 for ordinary nodes, 1 for the focused node and 2 for nodes linked
     * from it.
     */
    String categoryNames []={"other","checked","related"};
    @Override
    public JSONObject listMainRelation() throws Exception {
        // Lists the applications the current user may edit, ordered by creation time.
        HQLInfo hql = ModelingAppModelUtil.buildAllAppInfosHql(
                SysAuthConstant.AuthCheck.SYS_EDITOR);
        hql.setOrderBy("docCreateTime");
        HQLHelper.getBuilder().buildHQLInfo(hql, ModelingApplication.class);
        List<ModelingApplication> apps = modelingApplicationService
                .findList(hql);

        List<String> modelIds = new ArrayList<>();
        JSONObject rtnObj = new JSONObject();
        JSONArray infos = new JSONArray();
        JSONArray categories = new JSONArray();
        Map<String,String> appMap = new HashMap<>();

        String mainSource="";
        // A null application list leaves apps empty, but categories are still added below.
        if(apps!=null){
            for(ModelingApplication app:apps){
                JSONObject appConfig = new JSONObject();
                appConfig.put("des",app.getFdAppDesc());
                appConfig.put("name",app.getFdAppName());
                appConfig.put("id",app.getFdId());
                appConfig.put("category",categoryNames[0]);
                // Each iteration overwrites mainSource, so the last application listed becomes the
                // focused node.
                mainSource=app.getFdId();
                int symbolSize = 80;

                List<ModelingAppModel> models = app.getFdModels();
                if(models!=null){
                    // Every model id maps to its application id, which makes buildLinks produce
                    // application-to-application links.
                    for(ModelingAppModel model:models){
                        modelIds.add(model.getFdId());
                        appMap.put(model.getFdId(),app.getFdId());
                    }
                }
                // Node size grows by 13 for every six characters of the name, capped at three
                // steps: a 14-character name gives 80 + 2*13 = 106, and any name of 18 or more
                // characters gives 119.
                if (app.getFdAppName() != null) {
                    int i = app.getFdAppName().length() / 6;
                    i = i > 3 ? 3 : i;
                    symbolSize += i * 13;
                }

                appConfig.put("symbolSize", symbolSize);
                infos.add(appConfig);
            }
        }
        JSONObject category = new JSONObject();
        JSONObject categoryFocus = new JSONObject();
        JSONObject categoryRelation = new JSONObject();
        category.put("name",categoryNames[0]);
        categoryFocus.put("name",categoryNames[1]);
        categoryRelation.put("name",categoryNames[2]);
        categories.add(category);
        categories.add(categoryFocus);
        categories.add(categoryRelation);
        rtnObj.put("categories",categories);

        JSONArray links = new JSONArray();
        Map relationMap = buildLinks(modelIds,appMap);

        links.addAll(relationMap.values());
        // The focused node gets category 1; any other node gets category 2 only when a link from
        // the focused node to it exists under the key "source_target".
        for(int i=0;i<infos.size();i++){
            JSONObject obj = infos.getJSONObject(i);
            String tempSource= obj.getString("id");
            if(tempSource.equals(mainSource)){
                obj.put("category",categoryNames[1]);
            }else if(relationMap.get(mainSource+"_"+tempSource)!=null){
                obj.put("category",categoryNames[2]);
            }

        }
        rtnObj.put("apps",infos);
        rtnObj.put("links",links);


        return rtnObj;
    }

    @Override
    public JSONObject listModelRelation(String appId) throws Exception {
        // Builds the same graph as listMainRelation, but its nodes are the models of one
        // application and its links connect models directly.
        JSONObject rtnObj = new JSONObject();
        ModelingApplication app = (ModelingApplication)modelingApplicationService.findByPrimaryKey(appId);
        String mainSource = "";
        if(app!=null){
            JSONArray categories = new JSONArray();
            JSONObject category = new JSONObject();
            JSONObject categoryFocus = new JSONObject();
            JSONObject categoryRelation = new JSONObject();
            JSONArray infos = new JSONArray();

            category.put("name",categoryNames[0]);
            categoryFocus.put("name",categoryNames[1]);
            categoryRelation.put("name",categoryNames[2]);
            categories.add(category);
            categories.add(categoryFocus);
            categories.add(categoryRelation);
            rtnObj.put("categories",categories);

            List<ModelingAppModel> models = app.getFdModels();
            List<String> modelIds = new ArrayList<>();
            Map<String,String> appMap = new HashMap<>();
            if(models!=null){
                for(ModelingAppModel model:models){

                    JSONObject modelConfig = new JSONObject();
                    modelConfig.put("des",model.getFdTableName());
                    modelConfig.put("name",model.getFdName());
                    modelConfig.put("id",model.getFdId());
                    modelConfig.put("appId",appId);
                    modelConfig.put("category",categoryNames[0]);
                    // As in listMainRelation, the last model in the list becomes the focused node.
                    mainSource = model.getFdId();

                    modelIds.add(model.getFdId());
                    // Each model id maps to itself, so buildLinks keys its links by model ids.
                    appMap.put(model.getFdId(),model.getFdId());

                    int symbolSize = 80;
                    if (model.getFdName() != null) {
                        int i = model.getFdName().length() / 6;
                        i = i > 3 ? 3 : i;
                        symbolSize += i * 13;
                    }
                    modelConfig.put("symbolSize", symbolSize);

                    infos.add(modelConfig);
                }

                JSONArray links = new JSONArray();
                Map relationMap = buildLinks(modelIds,appMap);

                links.addAll(relationMap.values());
                for(int i=0;i<infos.size();i++){
                    JSONObject obj = infos.getJSONObject(i);
                    String tempSource= obj.getString("id");
                    if(tempSource.equals(mainSource)){
                        obj.put("category",categoryNames[1]);
                    }else if(relationMap.get(mainSource+"_"+tempSource)!=null){
                        obj.put("category",categoryNames[2]);
                    }

                }
                rtnObj.put("apps",infos);
                rtnObj.put("links",links);
            } else {
                // An application with no model list, or an appId that finds nothing, yields an
                // object without apps or links.
                return rtnObj;
            }

        } else {
            return rtnObj;
        }
        return rtnObj;
    }

    private   Map buildLinks(List<String> modelIds,Map<String,String> appMap) throws Exception{
        HQLInfo hqlInfo = new HQLInfo();
        // Loads relations whose main model is among the given ids; relations missing either end,
        // or whose ends are absent from appMap, are skipped.
        hqlInfo.setWhereBlock(HQLUtil.buildLogicIN(
                "sysModelingRelation.modelMain.fdId", modelIds));
        List<SysModelingRelation> sysModelingRelations = (List<SysModelingRelation>) findList(
                hqlInfo);
        Map relationMap = new HashMap();
        if(sysModelingRelations!=null){
            for(SysModelingRelation relation:sysModelingRelations){

                if(relation.getModelMain()==null||relation.getModelPassive()==null){
                    continue;
                }
                String mId = appMap.get(relation.getModelMain().getFdId());
                String pId = appMap.get(relation.getModelPassive().getFdId());

                if(mId==null||pId==null){
                    continue;
                }
                // 去重
                Object objFlow = relationMap.get(mId+'_'+pId);
                // Links are keyed "source_target" on the mapped ids, so several relations between
                // the same pair give one link. In listMainRelation, a relation between two models
                // of one application gives a link from that application to itself.
                if(objFlow==null){
                    Object objRe =  relationMap.get(pId+'_'+mId);
                    JSONObject linkObj = new JSONObject();
                    linkObj.put("source",mId);
                    linkObj.put("target",pId);
                    linkObj.put("name", "");
                    linkObj.put("value", 1);
                    JSONArray symbol = new JSONArray();
                    symbol.add(0,"none");
                    symbol.add(1,"arrow");
                    // objRe is the reverse link; when it exists this link gets the symbols
                    // [arrow, arrow], otherwise [none, arrow].
                    if(objRe!=null){
                        symbol.clear();
                        symbol.add(0,"arrow");
                        symbol.add(1,"arrow");

                    }

                    linkObj.put("symbol",symbol);
                    // Example: A to B seen first is stored as A_B with none,arrow; a later B to A
                    // is stored as B_A with arrow,arrow, and A_B keeps its symbols.
                    relationMap.put(linkObj.getString("source")+"_"+linkObj.getString("target"),linkObj);
                }else{
                    continue;
                }
            }
            return relationMap;
        }

        return relationMap;
    }

    @Override
    public com.alibaba.fastjson.JSONObject getMobileNavInfo(String fieldName, String fdModelId,
            HttpServletRequest request) throws Exception {
        com.alibaba.fastjson.JSONObject rs = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray tabInfo = new com.alibaba.fastjson.JSONArray();
        String widgetId = request.getParameter("widgetId");
        // Relations come from the widgetId parameter or, when it is absent, from filling widgets
        // bound to fieldName.
        List<SysModelingRelation> relationList = getSysModelingRelations(fieldName, fdModelId, widgetId);
        if (relationList != null && !relationList.isEmpty()) {
            for (SysModelingRelation relation : relationList) {
                // The output-flag check picks the data path: unique-error gives empty datas,
                // unique-not gives the full paged result, and any other status fetches the page
                // here to decide whether a selection dialog is needed.
                int status = ModelingRelationUtil.checkOutputFlags(relation);
                JSONObject datas = new JSONObject();
                boolean showDialog = false;
                if (status == ModelingRelationUtil.CHECK_UNIQUE_ERROR) {
                    // 由于字段不包含唯一性数据则不展示该信息
                } else if (status == ModelingRelationUtil.CHECK_UNIQUE_NOT) {
                    datas = getRelationDataJson(request, relation);
                } else {
                    // 根据不同的需求构建不同的HQLCtx信息
                    ModelingSimpleHqlContext resultContext = ModelingHQLCtxBuilder
                            .buildHqlCxt(relation, request);
                    String subField = handleDetailSelectBlock(relation, resultContext);
                    IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                            .getBean("modelingAppModelDataService");
                    Page page = modelDataService.findPage(resultContext, subField != null);
                    Long count = (long) page.getTotalrows();
                    // More than one matching main row means the client must choose, so no data is
                    // sent and showDialog is set.
                    if (count > 1) {
                        // 存在多条数据时弹窗选择
                        showDialog = true;
                    } else {
                        List dataList = page.getList();
                        Map<String, List> dataMap = new HashMap<>();
                        boolean showDetail = false;
                        if (subField != null) {
                            showDetail = true;
                            count = modelDataService.findDetailCount(resultContext, subField);
                            // For the detail-unique status, a single main row with several detail
                            // rows also needs a dialog; otherwise the details are grouped under
                            // their parents as in getRelationDataJson.
                            if (status == ModelingRelationUtil.CHECK_UNIQUE_DETAIL && count > 1) {
                                showDialog = true;
                            } else {
                                dataList = getMainModelDataList(resultContext, modelDataService, dataList, dataMap);
                            }
                        }
                        if (!showDialog) {
                            datas = getRelationDataResult(relation, page, count, dataList, dataMap, showDetail);
                        }
                    }
                }

                com.alibaba.fastjson.JSONObject nav = new com.alibaba.fastjson.JSONObject();
                // Each tab carries a query url built from the relation's widget id and the model
                // id, headers with localized sort labels, and a sort value that is 0 when unset.
                nav.put("url", transQueryUrl(relation.getFdWidgetId(), fdModelId));
                JSONArray langInfo = getFormTemplateLangInfo(relation.getModelPassive().getFdId());
                nav.put("headerInfo", transHeader(relation, langInfo));
                nav.put("name", relation.getFdName());
                nav.put("appModelId", relation.getModelPassive().getFdId());
                nav.put("listViewInfo", ModelingRelationUtil.getRCfg_Select(relation));
                nav.put("sort", Long.valueOf(relation.getFdSort() == null ? 0L : relation.getFdSort().longValue()));
                nav.put("isMul", relation.getFdShowType());
                nav.put("showDialog", showDialog);
                nav.put("datas", datas);
                nav.put("relationId", relation.getFdId());
                nav.put("widgetId", relation.getFdWidgetId());
                nav.put("throughList", ModelingRelationUtil.getRCfg_through(relation, "1"));
                tabInfo.add(nav);
            }
        }
        rs.put("tabInfo",tabInfo);
        return rs;
    }

    @Override
    public List<SysModelingRelation> getSysModelingRelations(String fieldName, String fdModelId, String widgetId) throws Exception {
        Set<String> ids = new HashSet<>();
        // 未指定控件时，按绑定字段查找填充控件
        if (!StringUtil.isNotNull(widgetId)) {
            // Without a widgetId, the filling widgets whose customProperties.bindDom equals
            // fieldName are collected by their name attribute; the set keeps the ids unique.
            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            JSONObject fillings = dictDataUtil.getDictDataWithFillingBy(fdModelId, "filling");
            Iterator keys = fillings.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject value = fillings.getJSONObject(key);
                if (value.containsKey("customProperties")) {
                    JSONObject customProperties = value.getJSONObject("customProperties");
                    if (customProperties.containsKey("bindDom") && customProperties.getString("bindDom").equals(fieldName)) {
                        ids.add(value.getString("name"));
                    }
                }
            }
        } else {
            ids.add(widgetId);
        }
        // Returning early avoids querying with an empty IN list; the results are ordered by
        // fdSort.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(" LEFT JOIN sysModelingRelation.modelMain modelMain ");
        hqlInfo.setWhereBlock("modelMain.fdId = :modelId and sysModelingRelation.fdWidgetId in (:wid)");
        hqlInfo.setOrderBy(" sysModelingRelation.fdSort");
        hqlInfo.setParameter("modelId", fdModelId);
        // The id set is turned into a list so it binds as the IN parameter.
        hqlInfo.setParameter("wid", Arrays.asList(ids.toArray(new String[ids.size()])));
        return findList(hqlInfo);
    }

    private String transQueryUrl(String fieldName, String fdModelId) {
        // The value passed in, a widget id at the call site in this class, becomes the widgetId
        // query parameter.
        return "/sys/modeling/main/modelingAppXFormMain.do?method=executeQuery&widgetId=" +
                fieldName + "&fdAppModelId=" + fdModelId;
    }

    /**
     * 获取表单模板多语言信息
     * @param fdModelId
     * @return
     */
    private JSONArray getFormTemplateLangInfo(String fdModelId) {
        JSONArray array = new JSONArray();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Reads the multi-language content of the form templates for the model; only the first
            // row is parsed, as a JSON array.
            hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
            hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
            hqlInfo.setJoinBlock(", com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView modelingAppCollectionView");
            hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = :fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            List<?> list = getBaseDao().findList(hqlInfo);
            if(list != null && !list.isEmpty()) {
                Object obj = list.get(0);
                if(obj != null) {
                    array = JSONArray.fromObject(obj);
                }
            }
        }catch (Exception e) {
            // Any failure is logged as a warning and yields an empty array, so header texts keep
            // what is already stored.
            logger.warn("查询表单模板多语言信息失败：", e);
        }
        return array;
    }

    /**
     * 构建排序和筛选的表头信息
     *
     * @param relation
     * @param langInfo
     * @return
     */
    private JSONObject transHeader(SysModelingRelation relation, JSONArray langInfo) throws Exception {
        JSONObject header = new JSONObject();
        // 排序信息
        JSONArray order = ModelingRelationUtil.getRCfg_Sort(relation);
        // Sort entries get localized text; filter entries are passed on as configured.
        updateText(order, langInfo);
        header.put("order", order);
        // 筛选信息
        JSONArray filter = ModelingRelationUtil.getRCfg_Search(relation);
        header.put("filter", filter);
        return header;
    }

    /**
     * 填充属性信息（仅在有枚举类型时填充值）
     *
     * @param datas
     * @param modelDictModel
     */
    protected void fillPropertyInfos(JSONArray datas, SysDictModel modelDictModel) {
        // A field found directly in the model's properties is used first; otherwise the detail
        // tables are searched in order and the first one holding the field wins. Only enum
        // properties receive extra data.
        Map<String, SysDictCommonProperty> propertyMap = modelDictModel.getPropertyMap();
        for(int i=0; i<datas.size(); i++) {
            JSONObject data = datas.getJSONObject(i);
            if(data.containsKey("name")) {
                String fieldName = data.getString("name");
                if(propertyMap.containsKey(fieldName)) {
                    fillPropertyInfo(data, propertyMap.get(fieldName));
                }else {
                    // 筛选字段在明细表内时，从明细表的属性中查找
                    List<SysDictCommonProperty> propertyList = modelDictModel.getPropertyList();
                    if(propertyList != null) {
                        for(int j=0; j<propertyList.size(); j++) {
                            SysDictCommonProperty propertyObj = propertyList.get(j);
                            if(propertyObj instanceof SysDictExtendSubTableProperty) {
                                if("detailsTable".equals(propertyObj.getBusinessType())) {
                                    // 明细表
                                    SysDictExtendModel extendModel = ((SysDictExtendSubTableProperty) propertyObj).getElementDictExtendModel();
                                    Map<String, SysDictCommonProperty> extendPropertyMap = extendModel.getPropertyMap();
                                    if(extendPropertyMap.containsKey(fieldName)) {
                                        fillPropertyInfo(data, extendPropertyMap.get(fieldName));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void fillPropertyInfo(JSONObject data, SysDictCommonProperty sysDictCommonProperty) {
        if(sysDictCommonProperty.isEnum()) {
            fillEnumPropertyInfo(data, sysDictCommonProperty);
        }
    }

    private void fillEnumPropertyInfo(JSONObject data, SysDictCommonProperty sysDictCommonProperty) {
        // With an enum type, values come from the type lookup in the current user's locale.
        // Otherwise enumValues is parsed as "label|value" entries separated by semicolons, e.g.
        // "Low|1;High|2" gives Low=1 and High=2, and an entry with no bar uses itself as both name
        // and value.
        String enumType = sysDictCommonProperty.getEnumType();
        JSONArray enumArray = new JSONArray();
        try {
            if (StringUtil.isNotNull(enumType)) {
                List enumList = EnumerationTypeUtil.getColumnEnumsByType(enumType, UserUtil.getKMSSUser().getLocale());
                for (int j = 0; j < enumList.size(); j++) {
                    ValueLabel valueLabel = (ValueLabel) enumList.get(j);
                    JSONObject enumJson = new JSONObject();
                    enumJson.accumulate("name", valueLabel.getLabel());
                    enumJson.accumulate("value", valueLabel.getValue());
                    enumArray.add(enumJson);
                }
            } else {
                String enumValues = sysDictCommonProperty.getEnumValues();
                if (StringUtil.isNotNull(enumValues)) {
                    String[] arr = enumValues.split(";");
                    for (int i = 0; i < arr.length; i++) {
                        String enumVal = arr[i];
                        JSONObject enumJson = new JSONObject();
                        String[] vals = enumVal.split("\\|");
                        if (vals.length < 2) {
                            enumJson.accumulate("name", vals[0]);
                            enumJson.accumulate("value", vals[0]);
                        } else {
                            enumJson.accumulate("name", vals[0]);
                            enumJson.accumulate("value", vals[1]);
                        }
                        enumArray.add(enumJson);
                    }
                }
            }
        } catch (Exception e) {
            // On error, the entries gathered so far are still stored, and enumType is put even
            // when it is null.
            logger.error("获取属性的枚举列表时出错", e);
        }
        data.put("enumValues", enumArray);
        data.put("enumType", enumType);
    }

    /**
     * 更新排序元素语言
     * @param arr
     * @param langInfo
     */
    protected void updateText(JSONArray arr, JSONArray langInfo) {
        // For each entry with a name.value, the text comes from the language info; when that
        // lookup is empty, the text already in the entry is kept.
        for(int i=0; i<arr.size(); i++) {
            JSONObject info = arr.getJSONObject(i);
            if(info.containsKey("name")) {
                JSONObject name = info.getJSONObject("name");
                if(name != null && name.containsKey("value")) {
                    String txt = ModelingRelationUtil.getFieldText(name.getString("value"), langInfo);
                    if(StringUtil.isNull(txt) && name.containsKey("text")) {
                        txt = name.getString("text");
                    }
                    name.put("text", txt);
                }
            }
        }
    }
}
