/*
 * Builds a flat JSON dictionary of a modeling app's form fields, keyed by field name, from the
 * section arrays (mains, details, attachments, fillings, detailFillings) that the app model
 * service returns. fullDictDataJson flattens each section, prefixing detail-table columns with
 * their table name and shortening long labels, and setMainModelFields then adds the fixed document
 * fields. The result can be narrowed by business type through filterDictBy. It can also be
 * annotated in place by filterDict, which adds relation ids from the model's relations and CLOB
 * flags from its database table. Static helpers read and write model properties, sending extend
 * properties through the model's extend data map and other properties through bean accessors.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取属性字典中的数据
 *
 */
public class ModelingDictDataUtil {

    /**
     * Used only by getDbTable, where lookup failures are logged and then swallowed.
     */
    private static Logger logger = LoggerFactory.getLogger(ModelingDictDataUtil.class);

    /**
     * Resolves the relation service from Spring on first use and caches it in relationService;
     * filterDict reaches the service only through this getter.
     */
    public ISysModelingRelationService getRelationService() {
        if (relationService == null) {
            relationService = (ISysModelingRelationService) SpringBeanUtil
                    .getBean("sysModelingRelationService");
        }
        return relationService;
    }

    /**
     * Looked up through SpringBeanUtil when the instance is constructed, unlike relationService,
     * which is fetched lazily.
     */
    private IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
            .getBean(
                    "modelingAppModelService");
    private SysFormDictTreeVarService sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil
            .getBean("sysFormDictVarTree");

    private ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
            .getBean("sysMetadataParser");
    /**
     * Stays null until getRelationService first runs.
     */
    private ISysModelingRelationService relationService;

    /**
     * 获取model对应的字典数据jsonObject
     * 
     * @param modelId
     * @return
     * @throws Exception
     */
    public JSONObject getDictData(String modelId) throws Exception {
        // 从service中获得dictJSON
        JSONObject dictJson = modelingAppModelService.getDictDataByAppModelId(modelId);
        // The model is needed only for its flow flag, which decides whether fdProcessEndTime is
        // added; because the fixed fields are written last, they replace any dictionary entry with
        // the same name, such as fdId.
        ModelingAppModel modelingAppModel = (ModelingAppModel) modelingAppModelService
                .findByPrimaryKey(
                        modelId);
        JSONObject json = new JSONObject();
        // Without a mains array there is no dictionary and the caller gets null; details and
        // attachments are optional here.
        if (!dictJson.containsKey("mains")) {
            return null;
        }
        JSONArray mains = dictJson.getJSONArray("mains");
        fullDictDataJson(json, mains, "mains");

        if (dictJson.containsKey("details")) {
            JSONArray details = dictJson.getJSONArray("details");
            fullDictDataJson(json, details, "details");
        }

        if (dictJson.containsKey("attachments")) {
            JSONArray attachments = dictJson.getJSONArray("attachments");
            fullDictDataJson(json, attachments, "attachments");
        }
        // 最后补充主文档固定字段
        setMainModelFields(json, modelingAppModel.getFdEnableFlow());
        return json;
    }

    /**
     * 获取model对应的字典数据jsonObject,包括填写项
     * 
     * @param modelId
     * @return
     * @throws Exception
     */
    public JSONObject getDictDataWithFilling(String modelId) throws Exception {
        // 从service中获得dictJSON
        JSONObject dictJson = modelingAppModelService.getDictDataByAppModelId(modelId);
        ModelingAppModel modelingAppModel = (ModelingAppModel) modelingAppModelService
                .findByPrimaryKey(
                        modelId);
        JSONObject json = new JSONObject();
        if (!dictJson.containsKey("mains")) {
            return null;
        }
        JSONArray mains = dictJson.getJSONArray("mains");
        fullDictDataJson(json, mains, "mains");

        // Unlike getDictData, the other four sections are read without a containsKey check, so the
        // service's dict JSON is expected to hold all of them as arrays.
        JSONArray details = dictJson.getJSONArray("details");
        fullDictDataJson(json, details, "details");

        JSONArray attachments = dictJson.getJSONArray("attachments");
        fullDictDataJson(json, attachments, "attachments");

        // Fillings take the same path as mains in fullDictDataJson: each is stored under its own
        // name with its label shortened.
        JSONArray fillings = dictJson.getJSONArray("fillings");
        fullDictDataJson(json, fillings, "fillings");

        JSONArray detailFillings = dictJson.getJSONArray("detailFillings");
        fullDictDataJson(json, detailFillings, "detailFillings");

        // 最后补充主文档固定字段
        setMainModelFields(json, modelingAppModel.getFdEnableFlow());
        return json;
    }

    // 获取除填写项外的字段数据（主表、明细表、附件等），并按业务类型过滤
    public JSONObject getDictDataBy(String modelId, String type) throws Exception {
        // A null or empty type leaves the dictionary unfiltered, because filterDictBy returns its
        // input when the filter list is empty.
        JSONObject dictJson = getDictData(modelId);
        return filterDictBy(dictJson, type);

    }

    // 获取包括填写项在内的字段数据（主表、明细表、附件等），并按业务类型过滤
    public JSONObject getDictDataWithFillingBy(String modelId, String type) throws Exception {
        JSONObject dictJson = getDictDataWithFilling(modelId);
        return filterDictBy(dictJson, type);

    }

    /**
     * 根据业务类型过滤
     * 
     * @param targetJson
     * @param filterKeys
     * @return
     * @throws Exception
     */
    public JSONObject filterDictBy(JSONObject targetJson, String filterKeys) throws Exception {
        // Filters on the businessType attribute of each entry.
        return filterDictBy(targetJson, "businessType", filterKeys);
    }

    public JSONObject filterDictBy(JSONObject targetJson, List<String> filters) throws Exception {
        return filterDictBy(targetJson, "businessType", filters);
    }

    public JSONObject filterDictBy(JSONObject targetJson, String byKey,
            String filterKeys) throws Exception {
        // A single value is wrapped in a list; a null or empty value gives an empty list, so the
        // whole input is returned.
        List<String> filters = new ArrayList<>();
        if (StringUtil.isNotNull(filterKeys)) {
            filters.add(filterKeys);
        }
        return filterDictBy(targetJson, byKey, filters);
    }

    /**
     * 根据byKey过滤
     * 
     * @param targetJson
     * @param byKey
     *            过滤字段
     * @param filters
     *            过滤值
     * @return
     * @throws Exception
     */
    public JSONObject filterDictBy(JSONObject targetJson, String byKey,
            List<String> filters) throws Exception {
        JSONObject jsonObject = new JSONObject();
        // Returns the same object rather than a copy, so later in-place changes also affect the
        // caller's dictionary.
        if (ArrayUtil.isEmpty(filters)) {
            return targetJson;
        }
        // Keeps only the entries whose byKey value is in filters. For example, filters
        // ["textarea"] keeps a field with businessType "textarea" and drops entries of other types
        // as well as entries without businessType. Every value must be a JSON object.
        for (Object key : targetJson.keySet()) {
            JSONObject value = targetJson.getJSONObject((String) key);
            if (value.containsKey(byKey)) {
                String curType = value.getString(byKey);
                if (filters.contains(curType)) {
                    jsonObject.put(key, value);
                }
            }
        }
        return jsonObject;
    }

    /**
     * 获取model对应的字典数据jsonObject
     * 
     * @param modelId
     * @return
     * @throws Exception
     */
    public JSONObject getDictData(String modelId, Map<String, Boolean> filterMap)
            throws Exception {
        // Uses the filling variant so that filling entries are present for relation linking;
        // returns null when the model has no mains section.
        JSONObject json = getDictDataWithFilling(modelId);
        if (json == null) {
            return null;
        }

        filterDict(json, modelId, filterMap);
        return json;
    }

    /**
     * Keys that filterDict checks in filterMap; a value of true turns the matching step on.
     */
    public static String FILTER_RELATION = "FILTER_RELATION";
    public static String FILTER_CLOB = "FILTER_CLOB";
    public static String FILTER_TEXTARA_CLOB = "FILTER_TEXTARA_CLOB";

    /**
     * 根据dict 过滤dict数据
     * 
     * @param targetJson
     * @param filterMap
     * @throws Exception
     */
    public void filterDict(JSONObject targetJson, String modelId,
            Map<String, Boolean> filterMap) throws Exception {
        // A null map turns on relation linking and CLOB marking and leaves the textarea-only step
        // off; an empty map passed in explicitly turns all three steps off.
        if (filterMap == null) {
            filterMap = new HashMap<>();
            filterMap.put(FILTER_RELATION, true);
            filterMap.put(FILTER_CLOB, true);
        }

        // Fetched once per call and may be null when the lookup failed, in which case the textarea
        // CLOB steps do nothing.
        SysFormDbTable dbTable = getDbTable(modelId);// 表结构

        // Listed once and reused for every key; each step rewrites the current key's entry, and
        // relation linking also touches the companion _text entry.
        List<SysModelingRelation> relations = getRelationService().listRelation(modelId, null);
        for (Object key : targetJson.keySet()) {
            if (filterMap.containsKey(FILTER_RELATION) && filterMap.get(FILTER_RELATION)) {
                filterDictRelation(key, targetJson, relations);
            }
            if (filterMap.containsKey(FILTER_CLOB) && filterMap.get(FILTER_CLOB)) {

                filterDictClob(key, targetJson, dbTable);

            }

            if (filterMap.containsKey(FILTER_TEXTARA_CLOB)
                    && filterMap.get(FILTER_TEXTARA_CLOB)) {
                filterDictTextAreaClob(key, targetJson, dbTable);
            }
        }
    }

    /**
     * Links a field to relation ids by comparing the field name with each relation's widget id.
     */
    public void filterDictRelation(Object key, JSONObject targetJson,
            List<SysModelingRelation> relations) {
        String name = (String) key;
        JSONObject item = targetJson.getJSONObject(name);
        if (!item.containsKey("businessType")) {
            return;
        }

        // 当前控件是placeholder或者卡片联动
        if ("placeholder".equals(item.getString("businessType")) || "drilling".equals(
                item.getString("businessType"))) {
            if (item.containsKey("relation")) {// 已经设置过联动了跳过
                return;
            }
            // A placeholder or drilling field is linked only when a companion entry with the _text
            // suffix exists, e.g. "fdA" needs "fdA_text". Both entries receive the relation id,
            // and when several relations match, the last one wins.
            String name_txt = name + "_text";
            // 判断当前人员选择框是否有落库字段
            if (targetJson.containsKey(name_txt)) {
                JSONObject item_txt = targetJson.getJSONObject(name_txt);
                item_txt.put("isText", true);
                for (SysModelingRelation r : relations) {
                    if (name.equals(r.getFdWidgetId())) {
                        item.put("relation", r.getFdId());
                        item_txt.put("relation", r.getFdId());
                    }
                }
                targetJson.put(name_txt, item_txt);
                targetJson.put(name, item);
            }
        }
        // A filling field collects every matching relation id, putting each new id in front:
        // matches r1 then r2 give "r2;r1". A relation value already on the item stays at the end.
        if ("filling".equals(item.getString("businessType"))) {
            int count = 0;
            for (SysModelingRelation r : relations) {
                // 如果关联对应的明细表数据id
                if (name.equals(r.getFdWidgetId())) {
                    String fdId = r.getFdId();
                    if (item.containsKey("relation")) {
                        fdId = fdId + ";" + item.getString("relation");
                    }
                    item.put("relation", fdId);
                    count = count + 1;
                }
            }
            if (item.containsKey("customProperties")) {
                JSONObject customProperties = item.getJSONObject("customProperties");
                if (customProperties != null && customProperties.containsKey("bindCount")) {
                    String bindCount = customProperties.getString("bindCount");

                    // releationSubCount is the number of bindings left. bindCount "3" with two
                    // matches gives 1, and more matches than bindCount gives 0. bindCount must
                    // parse as an integer, or Integer.valueOf throws NumberFormatException.
                    Integer releationCount = Integer.valueOf(bindCount);
                    Integer releationSubCount = releationCount - count;
                    item.put("releationSubCount", releationSubCount < 0 ? 0 : releationSubCount);
                }
            }
            targetJson.put(name, item);

            return;
        }

    }

    /**
     * Marks CLOB storage: an RTF type always counts as CLOB, while a textarea is decided by its
     * table column.
     */
    public void filterDictClob(Object key, JSONObject targetJson, SysFormDbTable dbTable) {
        String name = (String) key;
        JSONObject item = targetJson.getJSONObject(name);
        if (!item.containsKey("type")) {
            return;
        }

        String type = item.getString("type");

        // Set whatever the business type is; entries without a type are left alone.
        if ("RTF".equals(type)) {
            item.put("isClob", true);
            targetJson.put(name, item);
        }

        if (!item.containsKey("businessType")) {
            return;
        }
        String businessType = item.getString("businessType");
        // Because of this call, the default filterMap already gives textarea fields their CLOB
        // flag, even though FILTER_TEXTARA_CLOB is off.
        if ("textarea".equals(businessType)) {
            filterDictTextAreaClob(key, targetJson, dbTable);
        }
    }

    public void filterDictTextAreaClob(Object key, JSONObject targetJson,
            SysFormDbTable dbTable) {
        // Matches the field name against each column's fdName and sets isClob to whether that
        // column's data type is exactly "CLOB". A field with no matching column keeps whatever
        // isClob it had.
        String name = (String) key;
        JSONObject item = targetJson.getJSONObject(name);
        if (!item.containsKey("businessType")) {
            return;
        }
        String businessType = item.getString("businessType");
        if ("textarea".equals(businessType)) {
            // 根据数据库构建clob
            if (dbTable == null || name == null) {
                return;
            }
            if (dbTable.getFdColumns() == null || dbTable.getFdColumns().isEmpty()) {
                return;
            }

            for (SysFormDbColumn fdColumn : dbTable.getFdColumns()) {
                if (name.equals(fdColumn.getFdName())) {
                    item.put("isClob", "CLOB".equals(fdColumn.getFdDataType()));
                    targetJson.put(name, item);
                    break;
                }
            }

        }
    }

    /**
     * 全路径dict
     *
     * @param targetJson
     * @param array
     * @param type       mains, details, attachments, fillings, detailFillings
     *
     */
    @SuppressWarnings("unused")
    private void fullDictDataJson(JSONObject targetJson, JSONArray array, String type) {
        // Writes each item of the section array into targetJson under its name. Details and
        // detailFillings items are not stored themselves; they are expanded into their columns
        // under "detail.column" names. An entry with a name already present is replaced.
        for (int i = 0; i < array.size(); i++) {

            JSONObject item = array.getJSONObject(i);
            // 未落库的auditShow、relationChoose控件需要过滤掉

            if (item.containsKey("businessType") && item.containsKey("isStore")) {
                // auditShow and relationChoose items with isStore false are skipped; an item
                // missing either attribute is kept.
                String b = item.getString("businessType");
                boolean isStore = item.getBoolean("isStore");
                if ("auditShow".equals(b) || "relationChoose".equals(b)) {
                    if (!isStore) {
                        continue;
                    }
                }
            }
            String name = "";
            // An item without a name ends the whole pass, so later items of this section are not
            // added.
            if (!item.containsKey("name")) {
                return;
            }

            name = item.getString("name");

            // 如果是人员选择
            if (name.endsWith("_text")) {
                // The _text suffix marks text companion entries, which filterDictRelation also
                // relies on.
                item.put("isText", true);
            }

            // 处理多值
            if (item.containsKey("mutiValueToDb") && item.getBoolean("mutiValueToDb")) {
                // A multi-valued stored field gets "[]" appended to its type, e.g. "String"
                // becomes "String[]".
                String typeString = item.getString("type");
                item.put("type", typeString + "[]");
            }

            if ("mains".equals(type)) {
                // 不用单独处理,
            } else if ("attachments".equals(type)) {
                // Both attributes are overwritten, whatever the item held before.
                item.put("businessType", type);
                item.put("type", "Attachment");

            } else if ("details".equals(type)) {
                // Each detail column is copied with the detail's name and label as prefix, and
                // then the same isStore and multi-value rules as for top-level items are applied;
                // the item must contain both cols and attachments arrays.
                JSONArray cols = item.getJSONArray("cols");
                for (int j = 0; j < cols.size(); j++) {
                    JSONObject colNewItem = dellDictDataJsonDetailName(cols.getJSONObject(j),
                            item);
                    if (colNewItem.containsKey("businessType")
                            && colNewItem.containsKey("isStore")) {
                        String b = colNewItem.getString("businessType");
                        boolean isStore = colNewItem.getBoolean("isStore");
                        if ("auditShow".equals(b) || "relationChoose".equals(b)) {
                            if (!isStore) {
                                continue;
                            }
                        }
                    }
                    if (colNewItem.containsKey("mutiValueToDb")
                            && colNewItem.getBoolean("mutiValueToDb")) {
                        String typeString = colNewItem.getString("type");
                        colNewItem.put("type", typeString + "[]");
                    }
                    targetJson.put(colNewItem.getString("name"), colNewItem);

                }
                JSONArray attachments = item.getJSONArray("attachments");
                for (int j = 0; j < attachments.size(); j++) {
                    JSONObject attNewItem = dellDictDataJsonDetailName(
                            attachments.getJSONObject(j), item);
                    // Detail attachments are typed like top-level attachments, but under their
                    // prefixed names.
                    attNewItem.put("businessType", "attachments");
                    attNewItem.put("type", "Attachment");
                    targetJson.put(attNewItem.getString("name"), attNewItem);
                }
                // The detail item itself is never stored, only its columns and attachments.
                continue;
            } else if ("detailFillings".equals(type)) {
                // Detail fillings come from colFillings and are stored without the isStore and
                // multi-value handling that detail columns get.
                JSONArray cols = item.getJSONArray("colFillings");
                for (int j = 0; j < cols.size(); j++) {
                    JSONObject colNewItem = dellDictDataJsonDetailName(cols.getJSONObject(j),
                            item);
                    targetJson.put(colNewItem.getString("name"), colNewItem);
                }
                continue;
            }
            // Mains, fillings and any other section type reach this point: the label is shortened
            // and the item is stored under its name.
            ellipsisDictDataJsonLabel(item);
            targetJson.put(name, item);

        }

    }

    /**
     * Returns a copy of a detail-table child whose name and label carry the detail's as prefix,
     * e.g. detail "dt1" with column "c1" gives "dt1.c1". The combined label is then shortened, so
     * the length limit applies to the prefixed label.
     */
    public static JSONObject dellDictDataJsonDetailName(JSONObject tempItem, JSONObject detailItem) {
        String name = detailItem.getString("name");
        String label = detailItem.getString("label");
        String cName = name + "." + tempItem.getString("name");
        String cLabel = label + "." + tempItem.getString("label");
        JSONObject newItem = JSONObject.fromObject(tempItem);
        newItem.put("name", cName);
        newItem.put("label", cLabel);

        // The suffix is checked on the child's own name, before the prefix is added.
        if (tempItem.getString("name").endsWith("_text")) {
            newItem.put("isText", true);
        }
        ellipsisDictDataJsonLabel(newItem);

        return newItem;
    }

    public static void ellipsisDictDataJsonLabel(JSONObject item) {
        // A label longer than 10 characters is cut: a 12-character label becomes its first 10
        // characters plus "...", and fullLabel keeps all 12. A label of 10 characters or fewer is
        // left as is, with no fullLabel. The item must have a label.
        String label = item.getString("label");

        int length = 10;
        if (label.length() > length) {
            String newLable = label.substring(0, length);
            newLable += "...";
            item.put("label", newLable);
            item.put("fullLabel", label);
        }

    }

    /**
     * 固定的几个model字段
     * 
     * @param json
     * @param isFlow
     */
    public static void setMainModelFields(JSONObject json, boolean isFlow) {
        // fdProcessEndTime is added only for flow-enabled models; the other five fields are always
        // added.
        setMainModelField(json, "fdId", "fdId", "String");
        setMainModelField(json, "docSubject", ResourceUtil
                .getString("sys-modeling-main:modelingAppBaseModel.docSubject"),
                "String");
        setMainModelField(json, "fdNumber",
                ResourceUtil.getString("sys-modeling-main:modelingAppBaseModel.fdNumber"),
                "String");
        setMainModelField(json, "docCreateTime",
                ResourceUtil.getString("sys-modeling-main:main.docCreateTime"), "DateTime");
        if (isFlow) {
            setMainModelField(json, "fdProcessEndTime", ResourceUtil
                    .getString("sys-modeling-main:modelingAppModelMain.fdProcessEndTime"),
                    "DateTime");
        }
        setMainModelField(json, "docCreator",
                ResourceUtil.getString("sys-modeling-main:modeling.docCreator"),
                "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
    }

    /**
     * 设置主文档字段
     * 
     * @param targetJson
     * @param name
     * @param label
     * @param type
     */
    public static void setMainModelField(JSONObject targetJson, String name, String label,
            String type) {
        JSONObject fdItem = new JSONObject();
        fdItem.put("name", name);
        // fdId keeps its own businessType, so filtering by "mainModel" does not return it.
        fdItem.put("businessType", "fdId".equals(name) ? name : "mainModel");
        fdItem.put("label", label);
        fdItem.put("type", type);

        targetJson.put(name, fdItem);
    }

    /**
     * Finds the form templates whose fdModelId equals modelId and uses the first one whose
     * fdIsDefWebForm is false. It returns null when there are no records or no such template. The
     * returned raw list holds the template dict's common properties followed by its attachment
     * properties.
     */
    public List getWidgetList(String modelId) throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
        String whereBlock = hql.getModelTable() + ".fdModelId=:fdModelId";
        hql.setWhereBlock(whereBlock);
        hql.setParameter("fdModelId", modelId);
        List records = modelingAppModelService.findList(hql);
        if (records.size() > 0) {
            SysFormTemplate formTemplate = null;
            for (Object object : records) {
                if (!((SysFormTemplate) object).getFdIsDefWebForm()) {
                    formTemplate = (SysFormTemplate) object;
                    break;
                }
            }
            if (formTemplate == null) {
                return null;
            }
            SysDictExtendModel dict = sysFormDictVarTree
                    .getDict(formTemplate.getFdId(), "template");
            List<SysDictCommonProperty> propertyList = dict.getPropertyList();
            List<SysDictAttachmentProperty> attachmentPropertyList = dict
                    .getAttachmentPropertyList();
            List list = new ArrayList<>();
            list.addAll(propertyList);
            list.addAll(attachmentPropertyList);
            return list;
        } else {
            return null;
        }
    }

    public static Object getProperty(IBaseModel model, SysDictCommonProperty property)
            throws Exception {
        // An extend property is read from the extend data map, so the model must implement
        // IExtendDataModel; any other property goes through its bean getter.
        if (property instanceof SysDictExtendProperty) {
            IExtendDataModel dataModel = (IExtendDataModel) model;
            Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
            return modelData.get(property.getName());
        } else {
            return PropertyUtils.getProperty(model, property.getName());
        }
    }

    public static void setProperty(IBaseModel model, SysDictCommonProperty property,
            Object value) throws Exception {
        if (property instanceof SysDictExtendProperty) {
            IExtendDataModel dataModel = (IExtendDataModel) model;

            // Organization types are recognized by the package prefix of the property type.
            if (property.getType().startsWith("com.selnotix.kmss.sys.organization.model")) {
                // 单值 针对于人员
                if (value instanceof SysOrgElement) {
                    Map<String, String> map = new HashMap<>(2);
                    map.put("id", ((SysOrgElement) value).getFdId());
                    map.put("name", ((SysOrgElement) value).getFdName());
                    dataModel.getExtendDataModelInfo().getModelData().put(property.getName(), map);
                    return;
                }
                // 多值 针对于人员
                if (value instanceof java.util.ArrayList) {
                    List list = (List) value;
                    String ids = "";
                    String names = "";
                    for (int i = 0; i < list.size(); i++) {
                        SysOrgElement sysOrgElement = (SysOrgElement) list.get(i);
                        ids += sysOrgElement.getFdId();
                        names += sysOrgElement.getFdName();
                        if (i < list.size() - 1) {
                            ids += ";";
                            names += ";";
                        }
                    }
                    Map<String, String> map = new HashMap<>(2);
                    map.put("id", ids);
                    map.put("name", names);
                    dataModel.getExtendDataModelInfo().getModelData().put(property.getName(), map);
                    return;
                }
            }

            // Any other extend value, including organization values of other shapes, is stored as
            // given.
            dataModel.getExtendDataModelInfo().getModelData().put(property.getName(), value);
        } else {
            // Properties that are not extend properties are written through their bean setter.
            PropertyUtils.setProperty(model, property.getName(), value);
        }
    }

    /**
     * 获取dictModel
     * 
     * @param fdAppModelId
     * @return
     * @throws Exception
     */
    public SysDictModel getDictModelById(String fdAppModelId) throws Exception {
        return getDictModel(modelingAppModelService.findByPrimaryKey(fdAppModelId));
    }

    /**
     * 获取dictModel
     * 
     * @param obj
     * @return
     * @throws Exception
     */
    public SysDictModel getDictModel(Object obj) throws Exception {
        // Anything that is not an IBaseModel, including null, makes the method throw.
        if (obj instanceof IBaseModel) {
            IBaseModel model = (IBaseModel) obj;
            return sysMetadataParser.getDictModel(model);
        }
        throw new Exception("获取数据字段失败，model格式不正确，不是有效IBaseModel类型");
    }

    /**
     * Looks up the service on every call, logs any exception and returns null; callers treat null
     * as "no table".
     */
    public static SysFormDbTable getDbTable(String fdAppModelId) {
        IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
                .getBean("modelingAppModelService");
        try {
            return modelingAppModelService.getDbTable(fdAppModelId);
        } catch (Exception e) {
            logger.error("获取dbTable", e);
        }
        return null;
    }

    // 获取权限字段
    public static com.alibaba.fastjson.JSONObject getAuthProperty() {
        // Builds a fastjson object whose values are json-lib objects. Each "name|label" string is
        // split on the escaped pipe, and every entry describes a multi-valued organization element
        // field.
        com.alibaba.fastjson.JSONObject authJson = new com.alibaba.fastjson.JSONObject();
        String[] authElements = { "authAttCopys|可拷贝者", "authAttDownloads|可下载者",
                "authAttPrints|可打印者", "authReaders|可阅读者", "authEditors|可编辑者" };
        for (int i = 0; i < authElements.length; i++) {
            String authItemStr = authElements[i];
            String[] authItem = authItemStr.split("\\|");

            JSONObject itemJson = new JSONObject();
            itemJson.put("name", authItem[0]);
            itemJson.put("label", authItem[1]);
            itemJson.put("type", "com.selnotix.kmss.sys.organization.model.SysOrgElement[]");
            itemJson.put("businessType", null);
            itemJson.put("mutiValueToDb", true);
            authJson.put(authItem[0], itemJson);
        }

        return authJson;
    }

    public static Boolean isExistColumn(String fdAppModelId, String columnName) {

        SysFormDbTable dbTable = getDbTable(fdAppModelId);

        // Returns false when the lookup failed or the table name is empty. Matching is done on
        // fdColumn here, whereas filterDictTextAreaClob matches on fdName.
        if (dbTable == null || !StringUtil.isNotNull(dbTable.getFdTable())) {
            return false;
        }

        for (SysFormDbColumn dbColumn : dbTable.getFdColumns()) {
            if (columnName.equals(dbColumn.getFdColumn())) {
                return true;
            }
        }
        return false;
    }

}
