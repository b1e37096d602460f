/*
 * Produces the field dictionary and column configuration for a list view of one modeling app
 * model, as JSON strings served through the XML data bean interface. getDataList and findValue
 * both resolve the model id into a light form through getListviewFormByModelId, then hand it to
 * buildJSONArray. buildJSONArray asks ModelingAppListviewDictUtil for the property list, labels
 * and parent labels, and buildDictProperty converts each property into a field object. When the
 * caller does not ask for the dictionary alone, getColumns turns the same property list into
 * column items. When the model has flow enabled, both outputs gain extra handler fields at the
 * end.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.service.SysFormUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description : 列表视图
 */
public class ModelingAppListviewModelDictService extends BaseServiceImp
        implements IXMLDataBean, IBaseService {

    /**
     * Logs enum lookups that fail inside buildDictProperty, so one bad enum does not stop the
     * whole dictionary.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Set through the setter by the container; every lookup of the model by id in this class
     * depends on it.
     */
    private IModelingAppModelService modelingAppModelService;

    public void setModelingAppModelService(IModelingAppModelService modelingAppModelService){
        this.modelingAppModelService = modelingAppModelService;
    }

    /**
     * Returns an empty list when fdAppModelId is missing. Otherwise it returns the dictionary
     * JSON, then the main model name. Unless modelDictOnly is "true", it also returns the column
     * JSON, so callers read results by position.
     */
    @Override
    public List<String> getDataList(RequestContext requestInfo)
            throws Exception {
        String fdAppModelId = requestInfo.getParameter("fdAppModelId");
        String modelDictOnly = requestInfo.getParameter("modelDictOnly");
        String dialogType = requestInfo.getParameter("dialogType");
        List<String> rtnValue = new ArrayList<String>();
        if (StringUtil.isNull(fdAppModelId)) {
            return rtnValue;
        }
        // The form carries only the model id and name, and buildJSONArray and the dict util both
        // work from it.
        ModelingAppListviewForm mainForm = getListviewFormByModelId(fdAppModelId);
        JSONArray dictArr = buildJSONArray(mainForm, dialogType);
        rtnValue.add(dictArr.toString());
        rtnValue.add(mainForm.getFdModelName());
        if (!"true".equals(modelDictOnly)) {
            // The model is loaded here only for getColumns, which reads its flow flag.
            ModelingAppModel template = (ModelingAppModel) modelingAppModelService
                    .findByPrimaryKey(fdAppModelId);
            List<SysDictCommonProperty> propertyList = ModelingAppListviewDictUtil
                    .getDictPropertyList(mainForm, dialogType);
            JSONArray formFields = getColumns(template, propertyList, dialogType);
            rtnValue.add(formFields.toString());
        }
        return rtnValue;
    }

    /**
     * Name is left unset when no model matches the id, but the form is still returned with its
     * model id.
     */
    public ModelingAppListviewForm getListviewFormByModelId(String fdAppModelId)
            throws Exception {
        ModelingAppListviewForm mainForm = new ModelingAppListviewForm();
        mainForm.setFdModelId(fdAppModelId);
        ModelingAppModel template = (ModelingAppModel) modelingAppModelService
                .findByPrimaryKey(fdAppModelId);
        if (template != null) {
            mainForm.setFdModelName(template.getFdMainModelName());
        }
        return mainForm;
    }

    /**
     * The flow flag is read from the model itself, so a missing model just means no extra handler
     * field. The extra field is appended after all dictionary properties.
     */
    public JSONArray buildJSONArray(ModelingAppListviewForm mainForm,
            String dialogType) throws Exception {
        List<SysDictCommonProperty> propertyList = ModelingAppListviewDictUtil
                .getDictPropertyList(mainForm, dialogType);
        JSONObject propLangInfo = ModelingAppListviewDictUtil
                .buildFormTemplateLangInfo(propertyList, mainForm.getFdId());
        Map<String, String> parentLabel = ModelingAppListviewDictUtil
                .getParentLabel(propertyList);
        // The language info and parent labels must be built from the same property list, because
        // buildeFieldText looks properties up in both.
        JSONArray dictArr = buildDictProperty(propertyList, propLangInfo, parentLabel);
        String fdModelId = mainForm.getFdModelId();
        ModelingAppModel appModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(fdModelId);
        Boolean fdEnableFlow = appModel != null ? appModel.getFdEnableFlow() : null;
        if (Boolean.TRUE.equals(fdEnableFlow)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("field", "LbpmExpecterLog_fdHandler");
            jsonObject.put("fieldText", "当前处理人（流程）");
            jsonObject.put("fieldType", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
            dictArr.add(jsonObject);
        }
        return dictArr;
    }

    /**
     * 将属性配置转换成JSON格式
     * 
     * @param propertyList
     *            属性列表
     * @param propLangInfo
     *            属性语言配置信息
     * @param parentLabel
     *            上级标签信息
     * @return
     */
    public JSONArray buildDictProperty(List<SysDictCommonProperty> propertyList,
            JSONObject propLangInfo, Map<String, String> parentLabel) {
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < propertyList.size(); i++) {
            
            JSONObject objectJSON = new JSONObject();
            SysDictCommonProperty property = propertyList.get(i);
            objectJSON.put("field", property.getName());
            SysDictExtendProperty extendProperty = null;
            // Address-type extension properties that have a multi-value separator are dropped from
            // the dictionary entirely. The object already started for them is discarded.
            if (property instanceof SysDictExtendProperty && (extendProperty = (SysDictExtendProperty) property).getBusinessType() != null
                    && extendProperty.getBusinessType().endsWith("address") && extendProperty.getMutiValueSplit() != null) {
                continue;
            }

            String fieldText = ModelingAppListviewDictUtil.buildeFieldText(
                    propLangInfo, parentLabel, property);

            objectJSON.put("fieldText", fieldText);
            String tempTable = property.getRelationTable();
            // Relation tables wrapped in underscores mark sub-table fields. For "_x_y_z_", the
            // inner part "x_y_z" splits into x, y, z, so the label becomes "z.<fieldText>".
            // Splitting the whole string gives "", x, y, z, so subTableId is "x_y".
            if (StringUtil.isNotNull(tempTable) && tempTable.startsWith("_")
                    && tempTable.endsWith("_")) {
                String[] relationTable = tempTable
                        .substring(1, tempTable.length() - 1).split("_");
                String text = relationTable[relationTable.length - 1];
                if (StringUtil.isNotNull(text)) {
                    objectJSON.put("fieldText", text + "." + fieldText);
                }
                objectJSON.put("isSubTableField", "true");
                objectJSON.put("subTableId", tempTable.split("_")[1] + "_"
                        + tempTable.split("_")[2]);
            }
            String propertyType = property.getType();
            // Data-dictionary enums are looked up by type and win over inline enum values. A
            // lookup failure still marks the field as enum, but with an empty or partial value
            // list.
            if (property.isEnum() && property.getEnumType() != null) {
                String enumType = property.getEnumType();
                JSONArray enumArray = new JSONArray();
                try {
                    List enumList = EnumerationTypeUtil
                            .getColumnEnumsByType(enumType);
                    for (int j = 0; j < enumList.size(); j++) {
                        ValueLabel valueLabel = (ValueLabel) enumList.get(j);
                        JSONObject enumJson = new JSONObject();
                        enumJson.accumulate("fieldEnumLabel",
                                valueLabel.getLabel());
                        enumJson.accumulate("fieldEnumValue",
                                valueLabel.getValue());
                        enumArray.add(enumJson);
                    }
                } catch (Exception e) {
                    logger.error("获取属性的枚举列表时出错", e);
                }
                propertyType = "enum";
                objectJSON.put("enumValues", enumArray);
                objectJSON.put("enumType", enumType);
            } else if (property instanceof SysDictExtendProperty && StringUtil
                    .isNotNull(property.getEnumValues())) {// 枚举数据
                JSONArray enumArray = new JSONArray();
                List<String[]> enumList = new ArrayList<String[]>();
                try {
                    String[] enumPairs = property
                            .getEnumValues().split(";");
                    for (String enumPair : enumPairs) {
                        String[] arr = enumPair.split("\\|");
                        enumList.add(arr);
                    }
                    for (int j = 0; j < enumList.size(); j++) {
                        String[] arr = enumList.get(j);
                        JSONObject enumJson = new JSONObject();
                        enumJson.accumulate("fieldEnumLabel", arr[0]);
                        enumJson.accumulate("fieldEnumValue", arr[1]);
                        enumArray.add(enumJson);
                    }
                } catch (Exception e) {
                    logger.error("获取表单的枚举列表时出错", e);
                }
                propertyType = "enum";
                objectJSON.put("enumValues", enumArray);
                // The fixed enumType tells consumers there is no dictionary enum type for this
                // field.
                objectJSON.put("enumType", "not_exist_enum_type_for_xform");
            } else if (propertyType.contains("com.selnotix.kmss.sys.organization.model")) {// 组织架构类型
                if (StringUtil.isNotNull(property.getCustomElementProperties()) && property.getCustomElementProperties().contains("orgType")) {
                    JSONObject json = JSONObject.fromObject(property.getCustomElementProperties());
                    objectJSON.put("orgType", json.getString("orgType"));
                } else if (propertyType.equals(SysOrgPerson.class.getName())) {
                    objectJSON.put("orgType", "ORG_TYPE_PERSON");
                }

                // 如果是扩展字段，要处理是否多值
                if (property instanceof SysDictExtendProperty) {
                    // Only extension properties report multi-value and required flags here.
                    // Dictionary org properties get neither.
                    objectJSON.put("isMutiValue", ((SysDictExtendProperty) property).isMutiValueToDb());
                    if (property.isNotNull()) {
                        objectJSON.put("isNotNull", "true");
                    }
                }
            }

            // For enum fields, propertyType was replaced with "enum" above, so the original Java
            // type is not sent.
            objectJSON.put("fieldType", propertyType);
            objectJSON.put("businessType", property.getBusinessType());
            if (property instanceof SysDictListProperty) {
                objectJSON.put("isListProperty", "true");
            }
            if (property instanceof SysDictIdProperty) {
                objectJSON.put("isIdProperty", "true");
            }
            resultArray.add(objectJSON);
        }
        return resultArray;
    }

    /**
     * Returns an empty model name, because this bean builds its data from the dictionary and not
     * from one persistent model.
     */
    @Override
    public String getModelName() {
        return "";
    }

    /**
     * Pulls the id from the where block text rather than from parameters. For "a.fdAppModelId='m1'
     * and ..." the marker search leaves "m1' and ...", which is cut at the first quote to "m1".
     * The code expects a closing quote after the id.
     */
    @Override
    public List<String[]> findValue(HQLInfo hqlInfo) throws Exception {
        List<String[]> rtnValue = new ArrayList<String[]>();
        String whereBlock = hqlInfo.getWhereBlock();
        int tempIndex = whereBlock.indexOf("fdAppModelId='");
        if (tempIndex < 0) {
            return rtnValue;
        }
        String fdAppModelId = whereBlock.substring(tempIndex + "fdAppModelId='".length());
        fdAppModelId = fdAppModelId.substring(0, fdAppModelId.indexOf("'"));
        ModelingAppListviewForm mainForm = getListviewFormByModelId(fdAppModelId);
        // An empty dialog type is passed, so the dictionary is built without any dialog-specific
        // filtering. Each entry becomes a pair of field name and label.
        JSONArray jsonArray = buildJSONArray(mainForm, "");
        for(Object obj:jsonArray){
            JSONObject json = (JSONObject)obj;
            rtnValue.add(new String[] { json.getString("field"), json.getString("fieldText") });
        }
        return rtnValue;
    }

    /**
     * 将属性列表转换成列配置
     * 
     * @param modelingAppModel
     *            模块定义配置信息
     * @param properties
     *            属性列表
     * @param dialogType
     *            对话框类型
     * @return
     */
    private JSONArray getColumns(ModelingAppModel modelingAppModel, List<SysDictCommonProperty> properties, String dialogType) {
        JSONArray formFields = new JSONArray();
        for (int i = 0; i < properties.size(); i++) {
            SysDictCommonProperty property = properties.get(i);
            // ID properties become columns only for the export dialog.
            if (property instanceof SysDictIdProperty && !"export".equals(dialogType)) {
                continue;
            }

            String value = property.getName();
            JSONObject item = new JSONObject();
            String name;
            // Extension properties carry their own label. Dictionary properties resolve theirs
            // from the resource bundle.
            if (property instanceof SysDictExtendProperty) {
                name = ((SysDictExtendProperty) property).getLabel();
            } else {
                name = ResourceUtil.getString(property.getMessageKey());
                if (property instanceof SysDictModelProperty) {
                    // Model-typed properties point at the target model's display property. For
                    // example, a property "fdCreator" whose model shows "fdName" gives the field
                    // "fdCreator.fdName".
                    value = value + "." + SysDataDict.getInstance()
                            .getModel(property.getType()).getDisplayProperty();
                }
            }
            item.put("text", name);
            item.put("field", value);
            item.put("type", property.getType());
            item.put("businessType", property.getBusinessType());
            String tempTable = property.getRelationTable();
            // Uses the same underscore-wrapped sub-table test as buildDictProperty. Only the text
            // gets the sub-table prefix; no subTableId is added here.
            if (StringUtil.isNotNull(tempTable) && tempTable.startsWith("_")
                    && tempTable.endsWith("_")) {
                item.put("isSubTableField", "true");
                String[] relationTable = tempTable
                        .substring(1, tempTable.length() - 1).split("_");
                String text = relationTable[relationTable.length - 1];
                if (StringUtil.isNotNull(text)) {
                    item.put("text", text + "." + name);
                }
            }

            // 转自定义表现信息
            String customElement = property.getCustomElementProperties();
            // A custom element string that fails to convert is skipped, and the column is still
            // added without it.
            if (StringUtil.isNotNull(customElement)) {
                try {
                    item.put("customElement",
                            SysFormUtil.transStr2JSON(customElement));
                } catch (Exception e) {
                }
            }

            // Textarea columns are limited to display and normal use.
            if ("textarea".equals(property.getBusinessType())) {
                item.put("only", "display;normal");
            }

            formFields.add(item);
        }
        // Flow-enabled models get two display-only columns after all property columns: current
        // handler and current node.
        if (modelingAppModel != null && Boolean.TRUE.equals(modelingAppModel.getFdEnableFlow())) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("field", "LbpmExpecterLog_fdHandler");
            jsonObject.put("text", "当前处理人");
            jsonObject.put("type", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
            jsonObject.put("only", "display");
            formFields.add(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("field", "LbpmExpecterLog_fdNode");
            jsonObject.put("text", "当前环节");
            jsonObject.put("type", "String");
            jsonObject.put("only", "display");
            formFields.add(jsonObject);
        }
        return formFields;
    }

    /**
     * 获取modelName的关联模块中，当前表单的ID属性和标题属性
     * 
     * @param modelName
     * @return
     */
    public List<SysDictCommonProperty> getIDAndDisplayName(String modelName) {
        List<SysDictCommonProperty> result = new ArrayList<SysDictCommonProperty>();
        if (modelName != null && modelName.contains(".")) {
            SysDictModel dictModel = SysDataDict.getInstance()
                    .getModel(modelName);
            List<SysDictCommonProperty> propertyList = dictModel
                    .getPropertyList();
            if (propertyList == null) {
                return result;
            }
            for (SysDictCommonProperty property : propertyList) {
                if (property instanceof SysDictIdProperty
                        || (property.getName() != null && property.getName()
                                .equals(dictModel.getDisplayProperty()))) {
                    result.add(property);
                }
            }
            return result;
        }
        return result;
    }
}
