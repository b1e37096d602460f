/*
 * Implements the shared service logic for application form models: saving, updating and deleting
 * them, and turning their form data dictionaries into JSON for the modeling UI. On add and update,
 * the database table that backs the form is created or refreshed through the table service. On
 * add, the model's application id is also cached in Redis under a key made from the new model id,
 * and delete removes that key. Two dictionary exports walk the main-table properties, detail
 * (sub-table) properties and attachments in the same order. The richer export also matches each
 * field to its control entry from the template's multi-language content and places free text
 * labels next to the fields they share a label with. Count and existence helpers build HQL queries
 * against the inherited find methods.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModelBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDbTableService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.service.DictBeanReader;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base that concrete modeling services extend; the persistence, find and model-name
 * methods it calls come from the parent operation-log service.
 */
public abstract class ModelingAppModelBaseServiceImp extends ModelingOperLogBaseService implements IModelingAppModelService {
    private static Logger logger = LoggerFactory.getLogger(ModelingAppModelBaseServiceImp.class);

    /**
     * Protected so a subclass or container can inject it; otherwise the getter below fills it from
     * Spring on first use.
     */
    protected IModelingDbTableService modelingDbTableService;

    /**
     * Looks up the bean named "modelingDbTableService" once and caches it in the field, so later
     * calls skip the lookup.
     */
    public IModelingDbTableService getModelingDbTableService() {
        if (modelingDbTableService == null) {
            modelingDbTableService = (IModelingDbTableService) SpringBeanUtil.getBean("modelingDbTableService");
        }
        return modelingDbTableService;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The parent add runs first because its returned id is needed for the Redis key, and the
        // model must be saved before its table is built.
        String rtn = super.add(modelObj);
        // 添加数据库表
        String tableName = ((ModelingAppModelBase) modelObj).getFdTableName();
        // Creates or alters the physical table named by fdTableName to match the template; if this
        // throws, the exception reaches the caller after the model row has been added.
        getModelingDbTableService().saveOrUpdateTable((ISysFormTemplateModel) modelObj, tableName);
        // 缓存模型所属应用ID
        String appId = ((ModelingAppModelBase) modelObj).getFdApplication().getFdId();
        // Key format is "modelingMain:filter:" followed by the model id, for example
        // "modelingMain:filter:abc123" maps to the owning application id; delete builds the same
        // key to remove it.
        String redisKey = new StringBuilder("modelingMain:filter:").append(rtn).toString();
        RedisTemplateUtil.getInstance().set(redisKey, appId);
        return rtn;
    }

    @Override
    public String findBaseIdByDbId(String fdDbId) throws Exception {
        // Returns the fdModelId of the table record whose primary key is fdDbId, or null when no
        // such record exists.
        SysFormDbTable sysFormDbTable = getModelingDbTableService().findByPrimaryKey(fdDbId);
        if (sysFormDbTable == null) {
            return null;
        }
        return sysFormDbTable.getFdModelId();
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // Only the table is re-synchronised on update; the Redis application-id entry written by
        // add is left as it is.
        super.update(modelObj);
        // 更新数据库表
        String tableName = ((ModelingAppModelBase) modelObj).getFdTableName();
        getModelingDbTableService().saveOrUpdateTable((ISysFormTemplateModel) modelObj, tableName);
    }

    @Override
    public JSONObject compareForm2DbTable(JSONObject config) throws Exception {
        SysDictExtendModel sysDictExtendModel = null;
        String xml = config.getString("xml");
        // All callers share the single xmlReader instance, so parsing is serialized on it; the
        // compare call below runs outside the lock.
        synchronized (xmlReader) {
            sysDictExtendModel = xmlReader.parse(xml);
        }
        // Compares the dictionary parsed from the submitted form XML against the stored table of
        // the model given by config "id", and returns the service's JSON result.
        return getModelingDbTableService().compare(sysDictExtendModel, config.getString("id"));
    }

    @Override
    public JSONObject getDictDataByAppModelId(String fdId) throws Exception {
        // Loads the dictionary of the form template whose id is fdId; an id with no dictionary
        // yields an empty JSON object, not null.
        SysDictExtendModel dict = getSysFormDictTreeVarService().loadDictByTemplateId(fdId,
                "template");
        JSONObject json = new JSONObject();
        if (dict == null) {
            return json;
        }
        JSONArray fillings = new JSONArray();
        JSONArray mains = new JSONArray();
        List<SysDictExtendSubTableProperty> subs = new ArrayList<>();
        // Sub-table properties are set aside for the detail pass below, so "mains" and "fillings"
        // hold only top-level fields. Fields with business type "filling" go to "fillings" and all
        // other visible extend properties go to "mains".
        for (SysDictCommonProperty p : dict.getPropertyList()) {
            if ((Object) p instanceof SysDictExtendSubTableProperty) {
                subs.add((SysDictExtendSubTableProperty) (Object) p);
            } else if (p instanceof SysDictExtendProperty && !isHideProperty(p, dict.getPropertyList())) {
                if ("filling".equals(p.getBusinessType())) {
                    fullArray(p, fillings);
                } else {
                    fullArray(p, mains);
                }
            }
        }
        json.accumulate("mains", mains);
        json.accumulate("fillings", fillings);
        // 明细表
        JSONArray detailFillings = new JSONArray();
        JSONArray details = new JSONArray();
        for (SysDictExtendSubTableProperty sub : subs) {
            // 明细表-附件
            JSONArray detailsAttachments = new JSONArray();
            JSONObject tmp = new JSONObject();
            tmp.accumulate("name", sub.getName());
            tmp.accumulate("label", sub.getLabel());

            JSONObject tmpFilling = new JSONObject();
            tmpFilling.accumulate("name", sub.getName());
            tmpFilling.accumulate("label", sub.getLabel());

            SysDictExtendModel subDict = sub.getElementDictExtendModel();
            // 明细表-字段
            JSONArray cols = new JSONArray();
            JSONArray colFillings = new JSONArray();
            // Sub-table columns are split by business type alone; unlike top-level fields they are
            // not passed through isHideProperty.
            for (SysDictCommonProperty p : subDict.getPropertyList()) {
                if ("filling".equals(p.getBusinessType())) {
                    fullArray(p, colFillings);
                } else {
                    fullArray(p, cols);
                }
            }
            // Detail attachments skip the "templateAttachment" type just as the top-level loop
            // below does; every other attachment type is exported.
            for (SysDictAttachmentProperty p : subDict.getAttachmentPropertyList()) {
                // 过滤掉类型为模板附件的字段
                if ("templateAttachment".equals(p.getType())) {
                    continue;
                }
                fullArray(p, detailsAttachments);
            }

            tmp.accumulate("cols", cols);
            tmp.accumulate("attachments", detailsAttachments);
            details.add(tmp);

            tmpFilling.accumulate("colFillings", colFillings);
            detailFillings.add(tmpFilling);
        }
        json.accumulate("details", details);
        json.accumulate("detailFillings", detailFillings);

        // Top-level attachments are added last under "attachments", after the same
        // "templateAttachment" filter.
        JSONArray attachments = new JSONArray();
        for (SysDictAttachmentProperty p : dict.getAttachmentPropertyList()) {
            // 过滤掉类型为模板附件的字段
            if ("templateAttachment".equals(p.getType())) {
                continue;
            }
            fullArray(p, attachments);
        }
        json.accumulate("attachments", attachments);
        return json;
    }

    /**
     * 是否存在属性字段label名称相同，属性字段重复命名---后端统一处理
     *
     * @param p
     * @param propertyList
     * @return
     */
    private boolean isHideProperty(SysDictCommonProperty p, List<SysDictCommonProperty> propertyList) {
        // Hides p when another property has the same non-empty label and a different name that
        // occurs inside p's name. For example, "fd_amount_text" labelled "Amount" is hidden when
        // "fd_amount" also has the label "Amount", but "fd_amount" itself stays, because
        // "fd_amount_text" is not contained in it.
        String label = getLabel(p);
        boolean isHide = false;
        for (int i = 0; i < propertyList.size(); i++) {
            String labelTemp = getLabel(propertyList.get(i));
            // The name-inequality check skips p's own entry in the list, since its label always
            // matches itself.
            if (StringUtil.isNotNull(label) && StringUtil.isNotNull(labelTemp) && label.equals(labelTemp)
                    && !p.getName().equals(propertyList.get(i).getName())
                    && p.getName().indexOf(propertyList.get(i).getName()) != -1) {
                isHide = true;
                break;
            }
        }
        return isHide;
    }

    /**
     * Extend properties carry a literal label; other properties resolve theirs from a resource
     * message key, so the result can depend on the current locale.
     */
    private String getLabel(SysDictCommonProperty p) {
        String label = null;
        if (p instanceof SysDictExtendProperty) {
            label = ((SysDictExtendProperty) p).getLabel();
        } else {
            label = ResourceUtil.getMessage(p.getMessageKey());
        }
        return label;
    }

    /**
     * Builds the JSON entry for one field: name, business type, store flag, label (literal or
     * resolved from a message key), enum values and type, plus the extend-only flag from
     * fullArrayExProperty.
     */
    private void fullArray(SysDictCommonProperty p, JSONArray array) {
        JSONObject tmp = new JSONObject();
        tmp.accumulate("name", p.getName());
        tmp.accumulate("businessType", p.getBusinessType());
        // 是否存储
        tmp.accumulate("isStore", p.isStore());
        if (p instanceof SysDictExtendProperty) {
            tmp.accumulate("label", ((SysDictExtendProperty) p).getLabel());
        } else {
            tmp.accumulate("label", ResourceUtil.getMessage(p.getMessageKey()));
        }
        tmp.accumulate("enumValues", p.getEnumValues());
        tmp.accumulate("type", p.getType());
        fullArrayExProperty(p, tmp);
        // Only "filling" and "address" fields export their custom element properties, which are
        // parsed from a JSON string into a nested object; other business types never get a
        // "customProperties" key.
        if(("filling".equals(p.getBusinessType()) || "address".equals(p.getBusinessType()))
                && p.getCustomElementProperties() != null){
            String customProperties = p.getCustomElementProperties();
            tmp.accumulate("customProperties", JSONObject.fromObject(customProperties));
        }
        array.add(tmp);
    }

    private void fullArrayExProperty(SysDictCommonProperty p, JSONObject tmp) {
        if (p instanceof SysDictExtendProperty) {
            SysDictExtendProperty ep = (SysDictExtendProperty) p;
            tmp.accumulate("mutiValueToDb", ep.isMutiValueToDb());
        }
    }

    /**
     * Overload for attachment properties: it exports the attachment type as "atttype" and the
     * multi flag instead of the field metadata.
     */
    private void fullArray(SysDictAttachmentProperty p, JSONArray array) {
        JSONObject tmp = new JSONObject();
        tmp.accumulate("name", p.getName());
        // Image-upload attachments get a fixed label from the "sys-xform-base" resource bundle
        // instead of the label stored in the dictionary.
        if ("uploadimg".equals(p.getType())) {
            tmp.accumulate("label",
                    ResourceUtil.getString("Designer_Lang.controlUploadImg_info_name", "sys-xform-base"));
        } else {
            tmp.accumulate("label", p.getLabel());
        }
        tmp.accumulate("atttype", p.getType());
        tmp.accumulate("multi", p.getMulti());
        array.add(tmp);
    }

    /**
     * 将表单数据字典转换为带控件信息的数据结构
     *
     * @param fdId
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getFormDictDataByAppModelId(String fdId) throws Exception {
        // Same traversal as getDictDataByAppModelId, without the filling split. Each entry also
        // gets the "control" string from the form's multi-language content, and text label
        // controls are returned under "labels" or woven into the field arrays.
        SysDictExtendModel dict = getSysFormDictTreeVarService().loadDictByTemplateId(fdId,
                "template");
        JSONObject json = new JSONObject();
        if (dict == null) {
            return json;
        }
        Map<String, com.alibaba.fastjson.JSONObject> fieldMap = new HashMap<>();
        // The template is fetched separately because the multi-language JSON lives on the form
        // template, not in the dictionary.
        BaseFormTemplate formTemplate = getSysFormDictTreeVarService().getFormByTempId(fdId,
                "template");
        String fdMultiLangContent = formTemplate.getFdMultiLangContent();
        // A missing or empty array skips the loop, leaving fieldMap and labels empty, so every
        // entry gets an empty control.
        com.alibaba.fastjson.JSONArray multiLangContent = com.alibaba.fastjson.JSONArray.parseArray(fdMultiLangContent);
        JSONArray labels = new JSONArray();
        if (multiLangContent != null && multiLangContent.size() > 0) {
            for (int i = 0; i < multiLangContent.size(); i++) {
                com.alibaba.fastjson.JSONObject langContent = (com.alibaba.fastjson.JSONObject) multiLangContent.get(i);
                String c_type = langContent.getString("c_type");
                String c_id = langContent.getString("c_id");
                // Text label controls have no dictionary property, so they are turned into
                // pseudo-fields of type "textLabel". The label comes from c_option.content.default
                // and the control from c_lang.control, and each falls back to "".
                if (StringUtil.isNotNull(c_type) && "textLabel".equals(c_type)) { // 文本标签控件
                    JSONObject tmp = new JSONObject();
                    tmp.put("name", langContent.getString("c_id"));
                    String label = "";
                    String control = "";
                    com.alibaba.fastjson.JSONObject c_option = langContent.getJSONObject("c_option");
                    if (c_option != null) {
                        com.alibaba.fastjson.JSONObject content = c_option.getJSONObject("content");
                        if (content != null && content.containsKey("default")) {
                            label = content.getString("default");
                        }
                    }
                    com.alibaba.fastjson.JSONObject c_lang = langContent.getJSONObject("c_lang");
                    if (c_lang != null && c_lang.containsKey("control")) {
                        control = c_lang.getString("control");
                    }
                    tmp.put("label", label);
                    tmp.put("control", control);
                    tmp.put("isStore", true);
                    tmp.put("type", "textLabel");
                    labels.add(tmp);
                }
                // Every content entry, text label or not, is indexed by its c_id so dictionary
                // properties can look up their control by name.
                fieldMap.put(c_id, langContent);
            }
        }
        JSONArray mains = new JSONArray();
        List<SysDictExtendSubTableProperty> subs = new ArrayList<>();
        // Top-level extend properties use the same hiding rule as the other export; sub-tables are
        // collected for the detail pass.
        for (SysDictCommonProperty p : dict.getPropertyList()) {
            if ((Object) p instanceof SysDictExtendSubTableProperty) {
                subs.add((SysDictExtendSubTableProperty) (Object) p);
            } else if (p instanceof SysDictExtendProperty && !isHideProperty(p, dict.getPropertyList())) {
                formatDictData(fieldMap, labels, mains, p);
            }
        }
        json.accumulate("mains", mains);
        // 明细表
        JSONArray details = new JSONArray();
        // One entry per sub-table, holding its name, label and store flag, plus the control from
        // fieldMap when the sub-table's name is a known c_id.
        for (SysDictExtendSubTableProperty sub : subs) {
            // 明细表-附件
            JSONArray detailsAttachments = new JSONArray();
            JSONObject tmp = new JSONObject();
            tmp.accumulate("name", sub.getName());
            tmp.accumulate("label", sub.getLabel());
            tmp.accumulate("isStore", sub.isStore());
            // fieldMap is never null here; the check that matters is containsKey, because
            // sub-tables without a content entry get no "control" key at all.
            if (fieldMap != null && fieldMap.containsKey(sub.getName())) {
                com.alibaba.fastjson.JSONObject langContent = fieldMap.get(sub.getName());
                com.alibaba.fastjson.JSONObject c_lang = langContent.getJSONObject("c_lang");
                if (c_lang != null && c_lang.containsKey("control")) {
                    tmp.accumulate("control", c_lang.getString("control"));
                }
            }
            SysDictExtendModel subDict = sub.getElementDictExtendModel();
            // 明细表-字段
            JSONArray cols = new JSONArray();
            // Columns and attachments of each sub-table also draw from the shared labels list, so
            // a text label can end up inside a detail table's columns.
            for (SysDictCommonProperty p : subDict.getPropertyList()) {
                formatDictData(fieldMap, labels, cols, p);
            }
            for (SysDictAttachmentProperty p : subDict.getAttachmentPropertyList()) {
                // 过滤掉类型为模板附件的字段
                if ("templateAttachment".equals(p.getType())) {
                    continue;
                }
                formatDictData(fieldMap, labels, detailsAttachments, p);
            }
            tmp.accumulate("cols", cols);
            tmp.accumulate("attachments", detailsAttachments);
            details.add(tmp);
        }
        json.accumulate("details", details);

        JSONArray attachments = new JSONArray();
        for (SysDictAttachmentProperty p : dict.getAttachmentPropertyList()) {
            // 过滤掉类型为模板附件的字段
            if ("templateAttachment".equals(p.getType())) {
                continue;
            }
            formatDictData(fieldMap, labels, attachments, p);
        }
        json.accumulate("attachments", attachments);
        json.accumulate("labels", labels);
        return json;
    }

    /**
     * Appends one dictionary entry to the target array, which is named mains but may be any of the
     * field arrays. Before the entry it adds at most one matching text label, which it takes out
     * of the shared labels list.
     */
    private void formatDictData(Map<String, com.alibaba.fastjson.JSONObject> fieldMap, JSONArray labels, JSONArray mains,
                                Object obj) {
        if (obj == null) {
            return;
        }
        String control = "";
        // Despite its name, isAdd set to true means the entry is left out.
        boolean isAdd = false;
        if (obj instanceof SysDictAttachmentProperty) {
            SysDictAttachmentProperty p = (SysDictAttachmentProperty) obj;
            if (fieldMap != null && fieldMap.containsKey(p.getName())) {
                com.alibaba.fastjson.JSONObject langContent = fieldMap.get(p.getName());
                com.alibaba.fastjson.JSONObject c_lang = langContent.getJSONObject("c_lang");
                if (c_lang != null && c_lang.containsKey("control")) {
                    control = c_lang.getString("control");
                }
            }
        } else if (obj instanceof SysDictCommonProperty) { // 主表字段，明细表字段
            // Control lookup is the same for attachments and common properties; only common
            // properties can be hidden.
            SysDictCommonProperty p = (SysDictCommonProperty) obj;
            // The hiding branches run only when the name has no content entry, so in the "_text"
            // branch control is always still empty. A placeholder field without a content entry is
            // dropped, and so is any name containing "_text", for example "fd_x_text".
            if (fieldMap != null && fieldMap.containsKey(p.getName())) {
                com.alibaba.fastjson.JSONObject langContent = fieldMap.get(p.getName());
                com.alibaba.fastjson.JSONObject c_lang = langContent.getJSONObject("c_lang");
                if (c_lang != null && c_lang.containsKey("control")) {
                    control = c_lang.getString("control");
                }
            } else if ("placeholder".equals(p.getBusinessType())) {
                // 若属性为占位符，且fieldMap中不包含，隐藏此属性
                isAdd = true;
            } else if (StringUtil.isNull(control) && p.getName().contains("_text") ) {
                // 若属性包含_text，control为空，隐藏此属性
                isAdd = true;
            }
        }
        // The entry is built even when it will be hidden, because its label is still used to place
        // a matching text label.
        JSONObject tmp =  fullArray(obj, control);

        // Finds the first remaining text label whose label text equals this entry's label, for
        // example a text label "Total" followed by a field labelled "Total", and places it just
        // before the entry.
        for (Object labelObj : labels) {
            JSONObject label = (JSONObject) labelObj;
            if (tmp.optString("label", "").equals(label.optString("label", ""))) {
                mains.add(label);
                // The matched label is removed so it is placed only once; the break right after
                // removal stops the loop from going on over the changed list. Labels never matched
                // stay for the final "labels" key.
                labels.remove(labelObj);
                break;
            }
        }
        // A text label placed above is kept even when its entry is hidden here.
        if (!isAdd) { // 为true时不添加
            mains.add(tmp);
        }

    }

    /**
     * Builds the slimmer entry used by the control-aware export: name, label and control, plus the
     * store flag for common properties; an object of any other type yields an empty JSON object.
     */
    private JSONObject fullArray(Object obj, String control) {
        JSONObject tmp = new JSONObject();
        if (obj instanceof SysDictAttachmentProperty) {
            SysDictAttachmentProperty p = (SysDictAttachmentProperty) obj;
            tmp.accumulate("name", p.getName());
            if ("uploadimg".equals(p.getType())) {
                tmp.accumulate("label",
                        ResourceUtil.getString("Designer_Lang.controlUploadImg_info_name", "sys-xform-base"));
            } else {
                tmp.accumulate("label", p.getLabel());
            }
            tmp.accumulate("control", control);
        } else if (obj instanceof SysDictCommonProperty) { // 主表字段，明细表字段
            SysDictCommonProperty p = (SysDictCommonProperty) obj;
            tmp.accumulate("name", p.getName());
            tmp.accumulate("isStore", p.isStore());
            if (p instanceof SysDictExtendProperty) {
                tmp.accumulate("label", ((SysDictExtendProperty) p).getLabel());
            } else {
                tmp.accumulate("label", ResourceUtil.getMessage(p.getMessageKey()));
            }
            tmp.accumulate("control", control);
        }
        return tmp;
    }

    /**
     * Lazily filled from the Spring bean named "sysFormDictVarTree" by the getter below.
     */
    private SysFormDictTreeVarService sysFormDictTreeVarService;

    public SysFormDictTreeVarService getSysFormDictTreeVarService() {
        if (sysFormDictTreeVarService == null) {
            sysFormDictTreeVarService = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
        }
        return sysFormDictTreeVarService;
    }

    /**
     * Shared dictionary parser; compareForm2DbTable synchronizes on it for each parse.
     */
    DictBeanReader xmlReader = new DictBeanReader();

    @Override
    public SysFormDbTableForm getDbTableForm(ActionMapping mapping, HttpServletRequest request) throws Exception {
        // The model id comes from the request's fdId parameter; when no table record exists for
        // it, the freshly reset, empty form is returned.
        String modelId = request.getParameter("fdId");
        SysFormDbTableForm dbTableForm = new SysFormDbTableForm();
        // reset runs before any data is filled in, so values left over from earlier requests are
        // cleared.
        dbTableForm.reset(mapping, request);
        SysFormDbTable dbTable = getModelingDbTableService().findByModelId(modelId);
        if (dbTable != null) {
            dbTableForm = getModelingDbTableService().convertModelToForm(dbTableForm, dbTable,
                    new RequestContext(request));
        }
        return dbTableForm;
    }

    @Override
    public SysFormDbTable getDbTable(String fdAppModelId) throws Exception {
        // Queries table records by fdModelId and returns the first match, or null when there is
        // none; if several match, their order is up to the query.
        HQLInfo hql = new HQLInfo();
        hql.setModelName(SysFormDbTable.class.getName());
        String table = hql.getModelTable();
        // Builds "<alias>.fdModelId=:fdModelId" using the alias HQLInfo derives from the
        // SysFormDbTable model name.
        hql.setWhereBlock(new StringBuilder(String.valueOf(table)).append(".fdModelId=:fdModelId ").toString());
        hql.setParameter("fdModelId", fdAppModelId);
        List<SysFormDbTable> list = findList(hql);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 删除主模型
     *
     * @param appModel
     * @throws Exception
     */
    @Override
    public void deleteMainModel(ModelingAppModel appModel) throws Exception {
        // Resolves the main data model through the data dictionary, then the Spring service
        // registered for it, and hands the model to that service's deleteCoreModels.
        String modelName = appModel.getFdMainModelName();
        SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
        IModelingAppModelMainBaseService service = (IModelingAppModelMainBaseService) SpringBeanUtil
                .getBean(dict.getServiceBean());
        service.deleteCoreModels(appModel);
    }

    /**
     * 删除核心数据
     *
     * @param appModel
     * @throws Exception
     */
    @Override
    public void deleteData(ModelingAppModel appModel) throws Exception {
        // 删除核心数据
        deleteMainModel(appModel);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        super.delete(modelObj);
        // Same key format as add; the cache entry is removed only after the parent delete returns.
        String redisKey = new StringBuilder("modelingMain:filter:").append(modelObj.getFdId()).toString();
        RedisTemplateUtil.getInstance().delete(redisKey);
    }

    @Override
    public boolean isFdNameRepeat(String fdName, String fdAppId) {
        try {
            // Counts models with this name in the given application; the entity alias
            // modelingAppModel is written directly into the where clause.
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setSelectBlock("count(fdId)");
            hqlInfo.setWhereBlock(
                    "modelingAppModel.fdName = :fdName and modelingAppModel.fdApplication.fdId = :fdAppId");
            hqlInfo.setParameter("fdName", fdName);
            hqlInfo.setParameter("fdAppId", fdAppId);
            List value = findValue(hqlInfo);
            // An empty result means no duplicate.
            if (ArrayUtil.isEmpty(value)) {
                return false;
            }
            // count(fdId) comes back as a Long; any count above zero means the name is already
            // taken in that application.
            long count = (Long) value.get(0);
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Query errors are logged and reported as "not repeated", so a failure does not block
            // the caller.
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    @Override
    public boolean isTableNameExist(String tableName, ReturnJson rs) {
        try {
            // Writes {"tableNameExist": true|false} into rs, with status "00" on success.
            boolean tableNameExist = getModelingDbTableService().isTableNameExist(tableName);
            JSONObject json = new JSONObject();
            json.put("tableNameExist", tableNameExist);
            rs.setRtnData(json);
            rs.setStatus("00");
            return tableNameExist;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure the status becomes "01", rs gets no data, and the method returns false.
            rs.setStatus("01");
        }
        return false;
    }

    /**
     * 获取表单数量
     */
    @Override
    public com.alibaba.fastjson.JSONObject getFormsCount() throws Exception {
        com.alibaba.fastjson.JSONObject formCountInfos = new com.alibaba.fastjson.JSONObject();
        HQLInfo hql = new HQLInfo();
        // Only the alias of this service's model is taken from this HQLInfo, to qualify
        // fdEnableFlow in the filters below.
        hql.setModelName(getModelName());
        String tableName = hql.getModelTable();
        String whereBlock = "";
        // 所有表单
        HQLInfo allHql = ModelingAppModelUtil.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_NONE);
        // Each of the three queries starts from a fresh base HQL with no permission check and gets
        // the application join put in front of its own join block, so the filters do not leak from
        // one count to the next.
        allHql.setJoinBlock(" left join modelingAppModel.fdApplication modelingApplication " + allHql.getJoinBlock());
        Long allForms = getCount(allHql);
        formCountInfos.put("allForms", allForms);
        // 流程表单
        HQLInfo flowHql = ModelingAppModelUtil.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_NONE);
        flowHql.setJoinBlock(" left join modelingAppModel.fdApplication modelingApplication " + flowHql.getJoinBlock());
        // Flow forms are those with fdEnableFlow true; the condition is joined to any existing
        // where clause with "and".
        whereBlock = tableName + ".fdEnableFlow=:fdEnableFlow";
        flowHql.setWhereBlock(StringUtil.linkString(flowHql.getWhereBlock(), " and ", whereBlock));
        flowHql.setParameter("fdEnableFlow", true);
        Long flowForms = getCount(flowHql);
        formCountInfos.put("flowForms", flowForms);
        // 简单表单（未启用流程）
        HQLInfo simpleHql = ModelingAppModelUtil.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_NONE);
        simpleHql
                .setJoinBlock(" left join modelingAppModel.fdApplication modelingApplication " + simpleHql.getJoinBlock());
        // Simple forms use the same condition bound to false, so the three keys are all forms,
        // forms with flow enabled, and forms with it disabled.
        whereBlock = tableName + ".fdEnableFlow=:fdEnableFlow ";
        simpleHql.setWhereBlock(StringUtil.linkString(simpleHql.getWhereBlock(), " and ", whereBlock));
        simpleHql.setParameter("fdEnableFlow", false);
        Long simpleForms = getCount(simpleHql);
        formCountInfos.put("simpleForms", simpleForms);
        return formCountInfos;
    }

    private Long getCount(HQLInfo hql) throws Exception {
        Long count = 0L;
        // Replaces any select block set by the caller with count(*), so the first result row holds
        // the count.
        hql.setSelectBlock("count(*)");
        List counts = findValue(hql);
        // An empty result gives 0 rather than null.
        if (counts.size() > 0) {
            count = (Long) counts.get(0);
        }
        return count;
    }

}
