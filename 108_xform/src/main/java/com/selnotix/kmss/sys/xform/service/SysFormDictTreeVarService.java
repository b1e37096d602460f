/*
 * Turns the extended data dictionary of an xform form into field lists for a client. getDictByPath
 * returns a JSON array string, and getDataList returns a list of maps chosen by request
 * parameters. Both load a SysDictExtendModel through DictLoadService, by file path, by common
 * template id or by template id, then walk its property list and flatten sub-table columns into
 * "parent.child" entries with array types. getDataList also attaches column metadata under
 * "xColumn" through addExtendProperty and appends displayable attachments. loadDictByTemplateId
 * and getFormByTempId first map a model id to its base form, meaning the one with no parent form,
 * and then load that form's dictionary.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.base.service.SysFormUtil;
import com.selnotix.kmss.sys.xform.util.DbTableUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless apart from the three injected collaborators, which must all be set through the setters
 * before any lookup runs.
 */
public class SysFormDictTreeVarService implements IXMLDataBean {
    private static final Log logger = LogFactory.getLog(SysFormDictTreeVarService.class);
    /**
     * Used by every dictionary load in this class: by path, by template file name, by common
     * template file name and by plain file name.
     */
    private DictLoadService loader;
    private ISysFormCommonTemplateService sysFormCommonTemplateService;
    private ISysFormTemplateService sysFormTemplateService;

    public void setLoader(DictLoadService loader) {
        this.loader = loader;
    }

    public void setSysFormCommonTemplateService(ISysFormCommonTemplateService sysFormCommonTemplateService) {
        this.sysFormCommonTemplateService = sysFormCommonTemplateService;
    }

    public void setSysFormTemplateService(ISysFormTemplateService sysFormTemplateService) {
        this.sysFormTemplateService = sysFormTemplateService;
    }

    /**
     * Returns "[]" when the loader finds no dictionary for the path; otherwise returns the entries
     * built by buildProperty in dictionary order.
     */
    public String getDictByPath(String path) throws Exception {
        JSONArray rtn = new JSONArray();
        SysDictExtendModel sysDictExtendModel = this.getTemplateDictByPath(path);
        if (sysDictExtendModel == null) {
            return rtn.toString();
        }
        List<?> properties = sysDictExtendModel.getPropertyList();
        this.buildProperty(rtn, properties);
        return rtn.toString();
    }

    /**
     * Adds one JSON object for each SysDictExtendProperty that has a name and skips other list
     * items. The type gets a "[]" suffix when a multi-value separator is set, so "String" with
     * separator ";" becomes "String[]". A sub-table entry is followed by one entry per child
     * column: sub-table "fd_items" with child "fd_price" of type "Double" yields name
     * "fd_items.fd_price", label "parentLabel.childLabel" and type "Double[]". Child columns are
     * not filtered by name.
     */
    private void buildProperty(JSONArray rtn, List properties) {
        for (int i = 0; i < properties.size(); i++) {
            Object p = properties.get(i);
            if (p instanceof SysDictExtendProperty) {
                SysDictExtendProperty property = (SysDictExtendProperty) p;
                if (StringUtil.isNull(property.getName())) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("name", property.getName());
                obj.put("label", property.getLabel());
                obj.put("type", property.getType() + (StringUtil.isNotNull(property.getMutiValueSplit()) ? "[]" : ""));
                obj.put("businessType", property.getBusinessType());
                obj.put("controlType", property.getBusinessType());
                // BooleanUtils.isTrue turns a null mark flag into false, so the key always holds a
                // real boolean.
                obj.put("isMark", BooleanUtils.isTrue(property.getIsMark()));
                rtn.add(obj);
                // 如果是明细表，会把明细表的字段展示到字段列表中
                if (property instanceof SysDictExtendSubTableProperty) {
                    // rtn holds its own copy of obj, so this replaces the type in that stored copy.
                    rtn.getJSONObject(rtn.size() - 1).put("type", "java.util.List");
                    SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
                    List<?> subProperties = subTable.getElementDictExtendModel().getPropertyList();
                    // An empty or missing child list leaves just the parent entry with type
                    // java.util.List.
                    if (!ArrayUtil.isEmpty(subProperties)) {
                        for (int j = 0; j < subProperties.size(); j++) {
                            Object cp = subProperties.get(j);
                            if (cp instanceof SysDictExtendProperty) {
                                SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
                                JSONObject child = new JSONObject();
                                child.put("name", property.getName() + "." + cpp.getName());
                                child.put("label", property.getLabel() + "." + cpp.getLabel());
                                child.put("type", cpp.getType() + "[]");
                                child.put("businessType", cpp.getBusinessType());
                                child.put("controlType", cpp.getBusinessType());
                                child.put("isMark", BooleanUtils.isTrue(cpp.getIsMark()));
                                rtn.add(child);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Request parameters pick the dictionary source. A non-empty fdPath wins over tempType,
     * "common" and "template" look up tempId, and "file" loads by fileName. An unknown tempType, a
     * source outside its root folder or a missing dictionary each give an empty list, never null.
     * The result holds the dictionary fields first and the attachment entries after them.
     */
    @Override
    public List<Map<String, Object>> getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
        String tempId = requestInfo.getParameter("tempId");
        String tempType = requestInfo.getParameter("tempType");
        String fdPath = requestInfo.getParameter("fdPath");
        SysDictExtendModel dict = null;
        if (StringUtil.isNotNull(fdPath)) {
            // isInsideRoot resolves fdPath to a canonical file under the root folder chosen for
            // that path, so a value whose "../" segments leave that root ends the request with an
            // empty list.
            if (!isInsideRoot(fdPath)) {
                return rtn;
            }
            dict = getTemplateDictByPath(fdPath);
        } else if ("common".equals(tempType)) {
            dict = getCommonTempDict(tempId);
        } else if ("template".equals(tempType)) {
            dict = getTemplateDict(tempId);
        } else if ("file".equals(tempType)) {
            String fileName = requestInfo.getParameter("fileName");
            // The root check runs only for a non-empty fileName; an empty one goes straight to the
            // loader.
            if (StringUtil.isNotNull(fileName) && !isInsideRoot(fileName)) {
                return rtn;
            }
            dict = loader.loadDictByFileName(fileName);
        }
        if (dict == null) {
            return rtn;
        }
        List<?> properties = dict.getPropertyList();
        this.addProperties(rtn, properties, requestInfo);
        // The extend model is passed here as its SysDictModel supertype, so only attachment
        // properties declared on the dictionary are appended.
        this.addAttachmentProperty(rtn, dict);

        return rtn;
    }

    /**
     * Writes column metadata into obj under "xColumn". A sub-table property recurses into each
     * child column with the same obj, so later children overwrite the keys set by earlier ones. An
     * element property, which references another dictionary model, gets a relation column. Any
     * other property gets a plain column whose "len" depends on its kind.
     */
    private void addExtendProperty(SysDictExtendProperty dictProperty, Map<String, Object> obj) {
        if (dictProperty instanceof SysDictExtendSubTableProperty) {
            SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) dictProperty;
            List<?> subProperties = subTable.getElementDictExtendModel().getPropertyList();
            if (ArrayUtil.isEmpty(subProperties)) {
                return;
            }
            for (int j = 0; j < subProperties.size(); j++) {
                Object cp = subProperties.get(j);
                if (cp instanceof SysDictExtendProperty) {
                    SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
                    addExtendProperty(cpp, obj);
                }
            }
        } else if (dictProperty instanceof SysDictExtendProperty) {
            SysDictExtendProperty property = dictProperty;
            if (property instanceof SysDictExtendElementProperty) {

                obj.put("businessType", property.getBusinessType());
                obj.put("controlType", property.getBusinessType());
                String customStr = property.getCustomElementProperties();
                if (StringUtil.isNotNull(customStr)) {
                    JSONObject custom = SysFormUtil.transStr2JSON(customStr);
                    // Custom keys are copied after businessType and controlType, so a custom key
                    // with the same name replaces those values.
                    for (Iterator<String> customKeys = custom.keys(); customKeys.hasNext();) {
                        String key = customKeys.next();
                        obj.put(key, custom.get(key));
                    }
                }
                // 多选
                if (property.getMutiValueSplit() != null) {
                    // 得到映射类名称
                    SysDictModel dictModel = SysDataDict.getInstance().getModel(property.getType());
                    // 计算虚拟表
                    JSONObject xColumn = new JSONObject();
                    // A multi-valued reference gets a virtual link table named "ekporg_" plus the
                    // first 20 characters of a freshly generated id, so every call produces a new
                    // table name. Its "column" repeats that name. elementColumn is the referenced
                    // model's table plus "_id", for example table "t_a" gives "t_a_id". relation
                    // is manyToMany with len "0".
                    xColumn.put("tableName", "ekporg_" + IDGenerator.generateID().substring(0, 20));
                    xColumn.put("name", property.getName());
                    // dictModel comes from the global data dictionary, keyed by the property type,
                    // which for element properties holds a model class name.
                    xColumn.put("elementColumn", dictModel.getTable() + "_id");
                    xColumn.put("modelName", property.getType());
                    xColumn.put("modelText", ResourceUtil.getString(dictModel.getMessageKey()));
                    xColumn.put("mainColumn", "fd_parent_id");
                    xColumn.put("dataType", "表");
                    xColumn.put("type", property.getType());
                    xColumn.put("column", xColumn.get("tableName"));
                    xColumn.put("isPk", "false");
                    xColumn.put("fdAllowEdit", "true");
                    xColumn.put("len", "0");
                    xColumn.put("relation", "manyToMany");
                    obj.put("xColumn", xColumn);
                } else {
                    // 得到映射类名称
                    SysDictModel dictModel = SysDataDict.getInstance().getModel(property.getType());
                    // A single-valued reference is stored as a column named after the property
                    // itself. Its length is fixed at "36" and its relation is manyToOne. dataType
                    // is derived from the model class name by DbTableUtil.
                    JSONObject xColumn = new JSONObject();
                    xColumn.put("modelName", property.getType());
                    xColumn.put("modelText", ResourceUtil.getString(dictModel.getMessageKey()));
                    xColumn.put("dataType", DbTableUtil.getDbType(property.getType()));
                    xColumn.put("type", property.getType());
                    xColumn.put("name", property.getName());
                    xColumn.put("column", property.getName());
                    xColumn.put("isPk", "false");
                    xColumn.put("fdAllowEdit", "true");
                    xColumn.put("len", "36");
                    xColumn.put("relation", "manyToOne");
                    obj.put("xColumn", xColumn);
                }
            } else {
                // 非映射字段
                JSONObject xColumn = new JSONObject();
                // Plain fields map to a column with the property's own name, and DbTableUtil
                // derives both the database type and the Java type name from the dictionary type.
                xColumn.put("name", property.getName());
                xColumn.put("column", property.getName());
                xColumn.put("dataType", DbTableUtil.getDbType(property.getType()));
                xColumn.put("type", DbTableUtil.getJavaName(property.getType()));
                // Numbers get len "0". A BigDecimal simple property also gets fdScale, but only
                // when its scale is above zero, so a scale of 2 adds fdScale 2 and a scale of 0
                // adds nothing.
                if (property.isNumber()) {
                    xColumn.put("len", "0");
                    if (property.getType().equals("BigDecimal") && property instanceof SysDictExtendSimpleProperty) {
                        int scale = ((SysDictExtendSimpleProperty) property).getScale();
                        if (scale > 0) {
                            xColumn.put("fdScale", scale);
                        }
                    }
                } else if (property.isDateTime()) {
                    xColumn.put("len", "0");
                } else if (property.isString()) {
                    // A "String" simple property uses its declared length, and length 0 falls back
                    // to "4000"; for example, length 200 gives "200". Other string kinds get
                    // "1000000". Kinds that are neither number, date-time nor string get no "len"
                    // key at all.
                    if ("String".equalsIgnoreCase(property.getType())
                            && property instanceof SysDictExtendSimpleProperty) {
                        if (((SysDictExtendSimpleProperty) property).getLength() == 0) {
                            xColumn.put("len", "4000");
                        } else {
                            xColumn.put("len", String.valueOf(((SysDictExtendSimpleProperty) property).getLength()));
                        }
                    } else {
                        xColumn.put("len", "1000000");
                    }
                }
                xColumn.put("isPk", "false");
                xColumn.put("fdAllowEdit", "true");
                obj.put("xColumn", xColumn);
            }
        }
    }

    /**
     * Canonicalizes both the root and the root joined with path, and compares them with
     * Path.startsWith, which matches whole name elements: "/a/bc" does not count as under "/a/b".
     * The root is picked from the same path text, so the path's own substrings decide which folder
     * it must stay inside. Canonicalization failures surface as IOException.
     */
    private boolean isInsideRoot(String path) throws IOException {
        File root = new File(SysFormFileMannager.getInstance().getRootPath(path)).getCanonicalFile();
        File target = new File(root, path).getCanonicalFile();
        return target.toPath().startsWith(root.toPath());
    }

    private SysDictExtendModel getTemplateDictByPath(String path) throws Exception {
        return loader.loadTemplateExtDict(path);
    }

    /**
     * Checks that the id exists before loading, so an unknown id gives null instead of failing in
     * findByPrimaryKey; the dictionary is then loaded by the template's form file name.
     */
    private SysDictExtendModel getTemplateDict(String tempId) throws Exception {
        if (sysFormTemplateService.getBaseDao().isExist(sysFormTemplateService.getBaseDao().getModelName(), tempId)) {
            SysFormTemplate template = (SysFormTemplate) sysFormTemplateService.findByPrimaryKey(tempId);
            return loader.loadTemplateExtDict(template.getFdFormFileName());
        }
        return null;
    }

    /**
     * A missing common template gives null, which callers treat as "no dictionary".
     */
    private SysDictExtendModel getCommonTempDict(String tempId) throws Exception {
        SysFormCommonTemplate commonTemp = (SysFormCommonTemplate) sysFormCommonTemplateService
                .findByPrimaryKey(tempId);
        if (commonTemp == null) {
            return null;
        }
        return loader.loadCommonTempExtDict(commonTemp.getFdFormFileName());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void addProperties(List<Map<String, Object>> rtn, List<?> properties, RequestContext requestInfo) {
        for (int i = 0; i < properties.size(); i++) {
            Object p = properties.get(i);
            if (p instanceof SysDictExtendProperty) {
                SysDictExtendProperty property = (SysDictExtendProperty) p;
                if (StringUtil.isNull(property.getName()) || "mask".equalsIgnoreCase(property.getBusinessType())) {
                    continue;
                }
                // 是否过滤非存储字段
                boolean isStore = property.isStore();
                String isIgnoreStore = requestInfo.getParameter("isIgnoreStore");
                if (!isStore && StringUtil.isNotNull(isIgnoreStore)) {
                    continue;
                }
                if (property.isEncrypt()) {
                    continue;
                }
                Map<String, Object> obj = new HashMap(4);
                // The map is added before it is filled; since the list holds the same reference,
                // the later puts still show up in the result.
                rtn.add(obj);
                obj.put("name", property.getName());
                obj.put("label", property.getLabel());
                obj.put("type", property.getType() + (StringUtil.isNotNull(property.getMutiValueSplit()) ? "[]" : ""));
                obj.put("businessType", property.getBusinessType());
                obj.put("controlType", property.getBusinessType());
                // Custom element properties are copied in before "isShow", "len" and "xColumn", so
                // those later keys replace any custom keys with the same names.
                String customStr = property.getCustomElementProperties();
                if (StringUtil.isNotNull(customStr)) {
                    JSONObject custom = SysFormUtil.transStr2JSON(customStr);
                    for (Iterator<String> customKeys = custom.keys(); customKeys.hasNext();) {
                        String key = customKeys.next();
                        obj.put(key, custom.get(key));
                    }
                }
                if (isShow(property)) {
                    obj.put("isShow", "false");
                }
                // RTF fields get len as the string "0". Other simple fields get their declared
                // length as an Integer, and element fields get Integer 0 or 36, so "len" mixes
                // value types across entries.
                if (p instanceof SysDictExtendSimpleProperty) {
                    SysDictExtendSimpleProperty simpleProperty = (SysDictExtendSimpleProperty) p;
                    if (simpleProperty != null && simpleProperty.getType() != null
                            && simpleProperty.getType().equals("RTF")) {
                        obj.put("len", "0");
                    } else {
                        obj.put("len", simpleProperty.getLength());
                    }
                    addExtendProperty(property, obj);
                }
                if (p instanceof SysDictExtendElementProperty) {
                    SysDictExtendProperty ss = (SysDictExtendProperty) p;
                    // A multi-valued element gets len 0 and a single-valued one gets 36, which
                    // matches the lengths set inside its xColumn.
                    if (ss.getMutiValueSplit() != null) {
                        obj.put("len", 0);
                    } else {
                        obj.put("len", 36);
                    }
                    addExtendProperty(property, obj);
                }
                if (property instanceof SysDictExtendSubTableProperty) {
                    // The parent entry of a sub-table is already in the list and only has its type
                    // replaced; an empty child list then leaves it as the only entry.
                    obj.put("type", "java.util.List");
                    SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
                    List<?> subProperties = subTable.getElementDictExtendModel().getPropertyList();
                    if (ArrayUtil.isEmpty(subProperties)) {
                        continue;
                    }
                    for (int j = 0; j < subProperties.size(); j++) {
                        Object cp = subProperties.get(j);
                        if (cp instanceof SysDictExtendProperty) {
                            SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
                            Map<String, Object> child = new HashMap(4);
                            // addExtendProperty runs first so its xColumn is kept, while the name,
                            // label and type written after it win over anything it set for those
                            // keys.
                            addExtendProperty(cpp, child);
                            child.put("name", property.getName() + "." + cpp.getName());
                            child.put("label", property.getLabel() + "." + cpp.getLabel());
                            child.put("type", cpp.getType() + "[]");
                            if (isShow(cpp)) {
                                child.put("isShow", "false");
                            }
                            child.put("businessType", cpp.getBusinessType());
                            child.put("controlType", cpp.getBusinessType());
                            if (cp instanceof SysDictExtendSimpleProperty) {
                                // A child simple property with a null type would fail on this
                                // equals call, unlike the parent check, which guards against a
                                // null type.
                                if (((SysDictExtendSimpleProperty) cp).getType().equals("RTF")) {
                                    child.put("len", "0");
                                } else {
                                    child.put("len", ((SysDictExtendSimpleProperty) cp).getLength());
                                }
                            }
                            if (cp instanceof SysDictExtendElementProperty) {
                                SysDictExtendProperty ss = (SysDictExtendProperty) cp;
                                if (ss.getMutiValueSplit() != null) {
                                    child.put("len", 0);
                                } else {
                                    child.put("len", 36);
                                }
                            }
                            rtn.add(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the custom element properties parse to JSON with an "isShow" key
     * equal to "false" in any case. A JSON parse failure is logged and treated as false, and so is
     * an empty string. Callers then mark the entry with isShow "false".
     */
    private boolean isShow(SysDictExtendProperty property) {
        String customElements = property.getCustomElementProperties();
        if (StringUtil.isNotNull(customElements)) {
            try {
                JSONObject json = SysFormUtil.transStr2JSON(customElements);
                if (json.containsKey("isShow") && "false".equalsIgnoreCase(json.getString("isShow"))) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                logger.error("customElements:" + customElements + "转json异常!");
            }
        }
        return false;
    }

    /**
     * Adds an entry of type "Attachment" for each displayable attachment. A missing label falls
     * back to the resource text for its message key, and attachments whose label is still empty
     * are left out.
     */
    private void addAttachmentProperty(List<Map<String, Object>> rtnVal, SysDictModel model) {
        @SuppressWarnings("rawtypes")
        List properties = model.getAttachmentPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            SysDictAttachmentProperty property = (SysDictAttachmentProperty) properties.get(i);
            if (property.isCanDisplay()) {
                String label = property.getLabel();
                if (StringUtil.isNull(label)) {
                    label = ResourceUtil.getString(property.getMessageKey());
                }
                if (!StringUtil.isNull(label)) {
                    Map<String, Object> node = new HashMap<String, Object>();
                    node.put("name", property.getName());
                    node.put("label", label);
                    node.put("type", "Attachment");
                    rtnVal.add(node);
                }
            }
        }
    }

    /**
     * tempId here is the form's own primary key, not a model id. Any tempType other than "common"
     * or "template" gives null.
     */
    public SysDictExtendModel getDict(String tempId, String tempType) throws Exception {
        SysDictExtendModel dict = null;
        if ("common".equals(tempType)) {
            dict = getCommonTempDict(tempId);
        } else if ("template".equals(tempType)) {
            dict = getTemplateDict(tempId);
        }
        return dict;
    }

    /**
     * 根据模板id 取该模板的dict模型
     */
    public SysDictExtendModel loadDictByTemplateId(String templateId) throws Exception {
        // templateId is matched against the forms' fdModelId. The template table is searched first
        // and the common template table only when that finds nothing, and fakeType carries
        // whichever table matched into getDict.
        SysDictExtendModel dict = null;
        // 先在 sysFormTemplate 里面找模板
        String fakeType = "template";
        BaseFormTemplate form = getFormByTempId(templateId, fakeType);
        // sysFormTemplate里没有，则在sysFormCommonTemplate里找
        if (form == null) {
            fakeType = "common";
            form = getFormByTempId(templateId, fakeType);
        }
        if (form != null) {
            dict = getDict(form.getFdId(), fakeType);
        }
        return dict;
    }

    public SysDictExtendModel loadDictByTemplateId(String templateId, String tempType) throws Exception {
        // Searches only the table named by tempType and returns null when no base form exists for
        // the model id.
        SysDictExtendModel dict = null;
        BaseFormTemplate form = getFormByTempId(templateId, tempType);
        if (form != null) {
            dict = getDict(form.getFdId(), tempType);
        }
        return dict;
    }

    /**
     * Queries the table chosen by tempType for forms whose fdModelId equals templateId and whose
     * fdParentForm is null, and returns the first record or null. No ordering is set here, so with
     * several matches the first is whichever the query returns first. tempType must be non-null,
     * since equals is called on it.
     */
    public BaseFormTemplate getFormByTempId(String templateId, String tempType) throws Exception {
        IBaseService service = null;
        HQLInfo hql = new HQLInfo();
        String modelName = "";
        if (tempType.equals("common")) {
            modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate";
            service = sysFormCommonTemplateService;
        } else if (tempType.equals("template")) {
            modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormTemplate";
            service = sysFormTemplateService;
        }
        hql.setModelName(modelName);
        // The model table name from HQLInfo qualifies both fields in the where block.
        String tableName = hql.getModelTable();
        // 查找只有父模板是null的dict，因为目的是取基础模板
        hql.setWhereBlock(tableName + ".fdModelId=:fdModelId" + " and " + tableName + ".fdParentForm is null");
        hql.setParameter("fdModelId", templateId);
        List<BaseFormTemplate> records = service.findList(hql);
        if (records.size() > 0) {
            return records.get(0);
        }
        return null;
    }

    /**
     * Maps a Java type name, compared in lower case, to a length string: "string" gives "255",
     * "integer" gives "11", "long" gives "20", and every other name, known or not, gives "0".
     * javaType must be non-null.
     */
    @Deprecated
    public String getDbLength(String javaType) {
        javaType = javaType.toLowerCase();
        String javaName = "";
        if (javaType.equals("string")) {
            javaName = "255";
        } else if (javaType.equals("double")) {
            javaName = "0";
        } else if (javaType.equals("integer")) {
            javaName = "11";
        } else if (javaType.equals("long")) {
            javaName = "20";
        } else if (javaType.equals("rtf")) {
            javaName = "0";
        } else if (javaType.equals("date")) {
            javaName = "0";
        } else if (javaType.equals("time")) {
            javaName = "0";
        } else if (javaType.equals("datetime")) {
            javaName = "0";
        } else {
            javaName = "0";
        }
        return javaName;
    }
}
