/*
 * Carries the calendar definitions of a model through copying and import/export. The finders
 * select calendars by application or by model, and export leaves out three display fields. On
 * import, beforeFormToModel parses the form's fdConfig JSON, edits its common, PC and mobile
 * sections in place, and writes the result back before the base conversion runs. These edits remap
 * view and operation ids through the run's replacement map. When the strategy is 10, they also
 * remove flow fields from condition, summary, order and operation lists. formatActionJsonArray and
 * jugdeItemAddressExist blank conditions that point to organisation elements missing on this
 * system.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingCalendarForm;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 模型下的日历定义转换器(目前包含复制新版本和导入导出功能)
 * 相关表：
 * com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar
 */
public class ModelingCalendarConvertor extends ModelingFormBaseConvertor {


    /**
     * Injected via the setter. It serves both finder queries and, through its base DAO, the
     * organisation-element existence check in jugdeItemAddressExist.
     */
    private IModelingCalendarService modelingCalendarService;




    public void setModelingCalendarService(IModelingCalendarService modelingCalendarService) {
        this.modelingCalendarService = modelingCalendarService;
    }


    @Override
    public IModelingCalendarService getService() {
        return this.modelingCalendarService;
    }


    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {

        // If the query fails, the error is logged and rethrown.
        List<? extends IBaseModel> findList = Collections.emptyList();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Matches the calendars of all models in the application through
            // modelMain.fdApplication.
            hqlInfo.setWhereBlock("modelingCalendar.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return findList;
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        List<? extends IBaseModel> findList = Collections.emptyList();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Same rethrow behaviour as findByAppId, narrowed to one model through modelMain.fdId.
            hqlInfo.setWhereBlock("modelingCalendar.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return findList;
    }



    /**
     * 复制新版本
     */
    @Override
    public boolean isCopyConvertor() {
        return true;
    }

    /**
     * 导入导出
     */
    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }



    @Override
    public Set<String> buildExportIgnoreFileds() {
        // Adds to the set returned by the base class, so these three fields are skipped on export
        // on top of whatever the base already ignores.
        Set<String> ignoreFileds  = super.buildExportIgnoreFileds();
        ignoreFileds.add("fdDisplayText");
        ignoreFileds.add("fdConditionText");
        ignoreFileds.add("fdEnableFlow");
        return ignoreFileds;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        ModelingCalendarForm form = (ModelingCalendarForm)importContext.getForm();
        // Everything below edits the parsed JSON in place, and nothing reaches the form until cfg
        // is serialised back at the end; a blank config skips straight to the base conversion.
        String config = form.getFdConfig();
        if (StringUtil.isNotNull(config)) {
            JSONObject cfg = JSONObject.fromObject(config);
            if (cfg.containsKey("fdCommon")) {
                // fdCommon and fdWhereBlock are read with getJSONObject, so when present they are
                // expected to be JSON objects rather than strings or arrays.
                JSONObject fdCommon = cfg.getJSONObject("fdCommon");
                if (fdCommon.containsKey("fdWhereBlock")) {
                    JSONObject fdWhereBlock = fdCommon.getJSONObject("fdWhereBlock");
                    // 处理流程审计字段
                    if (importContext.getStrategy() == 10) {
                        // Under strategy 10, the commonCfg, pcCfg and mobileCfg condition arrays
                        // are each filtered twice, once for flow fields and once for predefined
                        // fields. Each filtering pass also updates that array's matching Text
                        // string.
                        viewInfoFilter(fdWhereBlock, "commonCfg", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(fdWhereBlock, "commonCfg", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
                        viewInfoFilter(fdWhereBlock, "pcCfg", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(fdWhereBlock, "pcCfg", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
                        viewInfoFilter(fdWhereBlock, "mobileCfg", "field", FlowFieldsFilterUtil.getFlowFields());
                        viewInfoFilter(fdWhereBlock, "mobileCfg", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
                    }
                }
            }
            if (cfg.containsKey("fdPcCfg")) {
                JSONObject fdPcCfg = cfg.getJSONObject("fdPcCfg");
                // The view id is remapped only when the import asks for id replacement, unlike the
                // operation ids handled further down.
                if (importContext.isReplaceId()) {
                    replaceRelationId(fdPcCfg, importContext.getProcessRuntime().getIdReplace(),form);

                }
                // 处理流程审计字段
                if (importContext.getStrategy() == 10) {
                    if (fdPcCfg.containsKey("fdCalendarShowField")) {
                        JSONObject fdCalendarShowField = fdPcCfg.getJSONObject("fdCalendarShowField");
                        // A display field that is a flow field is not removed but reset to
                        // docSubject, with its localised label and String type, so the calendar
                        // still has a field to show.
                        if (FlowFieldsFilterUtil.isContainsFlowField(fdCalendarShowField, "field", FlowFieldsFilterUtil.getFlowFields())) {
                            fdCalendarShowField.put("field", "docSubject");
                            fdCalendarShowField.put("text", ResourceUtil.getString("modelingAppBaseModel.docSubject", "sys-modeling-main"));
                            fdCalendarShowField.put("type", "String");
                        }
                    }
                    viewInfoFilter(fdPcCfg, "fdSummary", "value", FlowFieldsFilterUtil.getFlowFields());
                    viewInfoFilter(fdPcCfg, "fdCondition", "field", FlowFieldsFilterUtil.getFlowFields());
                    viewInfoFilter(fdPcCfg, "fdOrder", "field", FlowFieldsFilterUtil.getFlowFields());
                    // Only the PC section filters fdOperation; the mobile block below has no
                    // operation-list handling at all.
                    viewInfoFilter(fdPcCfg, "fdOperation", "fdId", FlowFieldsFilterUtil.getFlowFields());
                }
                // 替换fdId
                replaceOperaId(fdPcCfg, importContext.getProcessRuntime().getIdReplace(),form);

                // Blanks organisation-element conditions in the PC display set whose element does
                // not exist on this system.
                formatActionJsonArray(fdPcCfg, "fdDisplaySet");
            }
            if (cfg.containsKey("fdMobileCfg")) {
                JSONObject fdMobileCfg = cfg.getJSONObject("fdMobileCfg");
                if (importContext.isReplaceId()) {
                    // Mobile handling mirrors the PC block except for the fdOperation filter and
                    // the operation-id remap.
                    replaceRelationId(fdMobileCfg, importContext.getProcessRuntime().getIdReplace(),form);
                }
                // 处理流程审计字段
                if (importContext.getStrategy() == 10) {
                    if (fdMobileCfg.containsKey("fdCalendarShowField")) {
                        JSONObject fdCalendarShowField = fdMobileCfg.getJSONObject("fdCalendarShowField");
                        if (FlowFieldsFilterUtil.isContainsFlowField(fdCalendarShowField, "field", FlowFieldsFilterUtil.getFlowFields())) {
                            fdCalendarShowField.put("field", "docSubject");
                            fdCalendarShowField.put("text", ResourceUtil.getString("modelingAppBaseModel.docSubject", "sys-modeling-main"));
                            fdCalendarShowField.put("type", "String");
                        }
                    }
                    viewInfoFilter(fdMobileCfg, "fdSummary", "value", FlowFieldsFilterUtil.getFlowFields());
                    viewInfoFilter(fdMobileCfg, "fdCondition", "field", FlowFieldsFilterUtil.getFlowFields());
                    viewInfoFilter(fdMobileCfg, "fdOrder", "field", FlowFieldsFilterUtil.getFlowFields());
                }
                formatActionJsonArray(fdMobileCfg, "fdDisplaySet");
            }
            // Writes the edited JSON back so the base conversion builds the model from the
            // adjusted config.
            form.setFdConfig(cfg.toString());
        }
        super.beforeFormToModel(importContext);
    }

    /**
     * Hands viewInfo[arrayKey] to FlowFieldsFilterUtil, which removes matching entries and returns
     * their texts. Those texts are then stripped from the sibling key arrayKey + "Text"; for
     * example, arrayKey "fdCondition" also updates "fdConditionText". A missing array, an empty
     * removal list or a missing Text key leaves the rest untouched.
     */
    private void viewInfoFilter(JSONObject viewInfo, String arrayKey, String jsonKey, List<String> values) {
        if(viewInfo.containsKey(arrayKey)) {
            JSONArray array = viewInfo.getJSONArray(arrayKey);
            List<String> removedText = FlowFieldsFilterUtil.removeFromArrayIfContainsFlowField(array, jsonKey, values);
            if (!removedText.isEmpty()) {
                String textKey = new StringBuilder(arrayKey).append("Text").toString();
                if (viewInfo.containsKey(textKey)) {
                    String text = viewInfo.getString(textKey);
                    text = FlowFieldsFilterUtil.removeTexts(text, removedText);
                    viewInfo.put(textKey, text);
                }
            }
        }
    }


    /**
     * Walks fdOperation and swaps each entry's fdId that the replacement map knows. A missing key,
     * a non-array value or an empty array leaves the config unchanged, and an entry without fdId
     * gives the empty string from optString, which is looked up as is.
     */
    private void replaceOperaId(JSONObject viewCfg, ValueSetMap<String, String> idReplace, ModelingCalendarForm form) {

        if(!viewCfg.containsKey("fdOperation")){
            return;
        }
        JSONArray fdOperations = viewCfg.optJSONArray("fdOperation");
        String operaId = null;
        if(fdOperations == null || fdOperations.isEmpty()){
            return;
        }
        for(int i=0;i<fdOperations.size();i++){
            operaId = fdOperations.getJSONObject(i).optString("fdId");
            if (idReplace.containsKey(operaId)) {
                fdOperations.getJSONObject(i).put("fdId",idReplace.get(operaId));
                if(logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("【复制新版本】ModelingCalendar(").append(form.getFdId()).append(")配置信息的fdOperation.fdId字段把fdId从\"").append(operaId)
                            .append("\"变更为\"").append(idReplace.get(operaId)).append("\"").toString());
                }
            }

        }

    }
    /**
     * Remaps the single fdViewId string of a PC or mobile config; absent, blank or unmapped ids
     * are left as exported.
     */
    private void replaceRelationId(JSONObject viewCfg, ValueSetMap<String,String> idReplace,ModelingCalendarForm form){
        if(!viewCfg.containsKey("fdViewId")){
            return;
        }
        String fdViewId = viewCfg.getString("fdViewId");
        if (StringUtil.isNotNull(fdViewId) && idReplace.containsKey(fdViewId)) {
            viewCfg.put("fdViewId", idReplace.get(fdViewId));
            if(logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("【复制新版本】ModelingCalendar(").append(form.getFdId()).append(")配置信息的fdViewId字段把viewId从\"").append(fdViewId)
                        .append("\"变更为\"").append(idReplace.get(fdViewId)).append("\"").toString());
            }
        }

    }

    /**
     * The display set is read as an object whose every key maps to an array of action objects. For
     * each action with a non-empty where array, the array is rebuilt from the same items in the
     * same order after jugdeItemAddressExist has checked them.
     */
    private void formatActionJsonArray(JSONObject viewInfo, String arrayKey) throws Exception{
        if(viewInfo.containsKey(arrayKey)) {
            JSONObject actionMap = viewInfo.getJSONObject(arrayKey);
            Iterator it = actionMap.keys();
            while (it.hasNext()) {
                String key=(String) it.next();
                JSONArray jsonArray=actionMap.optJSONArray(key);
                // Each element is cast to JSONObject, so every action in the arrays must be a JSON
                // object.
                for (Object object : jsonArray) {
                    JSONObject jsonObject=(JSONObject) object;
                    if (jsonObject.containsKey("where")) {
                        JSONArray json = jsonObject.optJSONArray("where");
                        if(json.isEmpty()) {
                            continue;
                        }
                        JSONArray newJson = new JSONArray();
                        Iterator iter = json.iterator();
                        while (iter.hasNext()) {
                            JSONObject item = (JSONObject) iter.next();
                            jugdeItemAddressExist(item);
                            newJson.add(item);
                        }
                        jsonObject.put("where", newJson);
                    }
                }
            }
        }
    }
    /**
     * Clears a condition only when every check passes: name.type contains the organisation model
     * package, type.value is the string "1", and expression.value names no existing SysOrgElement.
     * Any missing key returns early and leaves the item as it is.
     */
    private void jugdeItemAddressExist(JSONObject item) throws Exception {
        if (!item.containsKey("name")) {
            return;
        }
        JSONObject name = item.getJSONObject("name");
        if (!name.containsKey("type")) {
            return;
        }
        if (!name.getString("type").contains("com.selnotix.kmss.sys.organization.model")) {
            return;
        }
        if (!item.containsKey("type")) {
            return;
        }
        JSONObject type = item.getJSONObject("type");
        if (!type.containsKey("value")) {
            return;
        }
        if (!"1".equals(type.getString("value"))) {
            return;
        }
        if (!item.containsKey("expression")) {
            return;
        }
        JSONObject expression = item.getJSONObject("expression");
        if (!expression.containsKey("value")) {
            return;
        }
        String value = expression.getString("value");
        // Uses the calendar service's base DAO for the lookup, so this costs one query for each
        // qualifying condition.
        boolean isExist = getService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", value);
        if (!isExist) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("捕捉到不存在的用户 置空处理 id=\t").append(value).toString());
                logger.debug(item.toString());
            }
            // Text and value are both blanked, so the condition keeps its shape but no longer
            // refers to the missing element; putting expression back stores the edited object in
            // item.
            expression.put("text", "");
            expression.put("value", "");
            item.put("expression", expression);
        }
    }
}
