/*
 * Gives the records of a data import new primary keys and rewrites every field that refers to an
 * old key. handleModelFdId runs first: it gives the main form a new fdId, gives each detail-table
 * row a new one, and records each old-to-new pair in the run's shared ValueSetMap.
 * handleReferenceId then walks the model's data dictionary and rewrites single references,
 * semicolon-joined ID strings and list items from that map. Reference handling only rewrites IDs
 * the map already holds, so keys must be replaced before references are rewritten.
 * checkNotFoundRelatedModel then looks up every reference, first in the map's value set and then
 * in the database, and clears the context's form when any reference is still missing.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.common.convertor.BaseModelConvertor;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.datainit.exception.RelatedModelNotFoundException;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据初始化 和数据关联有关的工具类
 */
public class DatainitRelationUtil {
    /**
     * One static logger serves all methods; each debug message is built only after isDebugEnabled,
     * so string building costs nothing when debug logging is off.
     */
    private static Logger logger = LoggerFactory.getLogger(DatainitRelationUtil.class);

    /**
     * 处理主数据/明细表 的FdId
     *
     * @param importContext
     * @throws Exception
     */
    public static void handleModelFdId(ImportContext importContext) throws Exception {
        // When IDs are replaced, the main form is done before its detail rows, so the main form's
        // old-to-new pair is in the map before any row is handled.
        if (importContext.isReplaceId()) {
            // 将单据fdId记录到idReplace中，以后替换引用关系时需要
            replaceFormFdId(importContext.getForm(), importContext.getProcessRuntime().getIdReplace(),
                    importContext.getConvertor().isKeepTimestamp(importContext));

            // The dictionary is looked up by the form's model class name; with no dictionary,
            // detail rows keep their old IDs but the main form has already been given a new one.
            SysDictModel dict = SysDataDict.getInstance().getModel(importContext.getForm().getModelClass().getName());
            if (dict != null) {
                List<SysDictCommonProperty> propertyList = dict.getPropertyList();
                for (SysDictCommonProperty property : propertyList) {
                    // Only list properties can hold detail rows; single-valued properties are left
                    // for handleReferenceId.
                    if (property instanceof SysDictListProperty) {
                        replaceModelListId(importContext, property);
                    }
                }
            }

        } else {
            // Without replacement the form keeps its fdId, so the ID is added straight to the
            // value set, which isRelatedModelNotExist checks before it queries the database.
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("不替换FdId的form:")
                        .append(importContext.getForm().getModelClass())
                        .append("（").append(importContext.getForm().getFdId()).append("）").toString());
            }
            // 如果不替换FdId，就表明它的FdId一定存在
            importContext.getProcessRuntime().getIdReplace().getValueSet().add(importContext.getForm().getFdId());
        }
    }

    /**
     * 处理明细表的主键字段。
     * 此处理只保证不重复，并为后期的引用替换做准备
     *
     * @param importContext
     * @param property
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    private static void replaceModelListId(ImportContext importContext, SysDictCommonProperty property)
            throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        IExtendForm form = importContext.getForm();
        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime().getIdReplace();
        // The model-to-form property map decides which form field holds the list; a list property
        // absent from the map is skipped.
        Map propertyMap = getPropertyMap(form);
        if (!propertyMap.containsKey(property.getName())) {
            return;
        }
        Object modelPropertyConvertor = propertyMap.get(property.getName());
        // Only list-to-form-list convertors hold row objects with their own fdId; semicolon-joined
        // ID strings are handled later as references.
        if (!(modelPropertyConvertor instanceof ModelConvertor_ModelListToFormList)) {
            return;
        }
        String formFieldName = ((ModelConvertor_ModelListToFormList) modelPropertyConvertor).getTPropertyName();
        Object formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        if (formFieldValue == null) {
            return;
        }
        // The form field is cast to AutoArrayList with no check, so a list convertor must always
        // target a field of that type.
        AutoArrayList formList = (AutoArrayList) formFieldValue;
        for (Object formObj : formList) {
            String formItemId = getFdIdFromFormBean(formObj);
            if (formItemId != null) {
                // 只替换明细表对象的fdId
                if (isDetailList(formObj)) {
                    // 保留时间戳
                    String newFdId = generateIDKeepTimestamp(formItemId);
                    // Detail rows always keep the old timestamp prefix, whatever the convertor's
                    // keep-timestamp setting, and their pairs go into the same map as the main
                    // form's.
                    idReplaceMap.put(formItemId, newFdId);
                    // 将新fdId替换到form内
                    if (logger.isDebugEnabled()) {
                        logger.debug("替换明细表fdId：from={0} to={1}".replace("{0}", formItemId).replace("{1}", newFdId));
                    }
                    // The new ID is written back into the row object itself, so the row is saved
                    // under its new key.
                    setFdIdToFormBean(formObj, newFdId);
                }
            }
        }
    }

    /**
     * 是否是明细表
     *
     * @param formObj
     * @return
     */
    private static boolean isDetailList(Object formObj) {
        // Dynamic beans are never detail rows. For a form the answer rests only on its model class
        // having import order 0; any other order, or an object that is neither type, gives false.
        String modelClass = null;
        if (formObj instanceof MorphDynaBean) {
            return false;
        } else {
            if (formObj instanceof IExtendForm) {
                modelClass = ((IExtendForm) formObj).getModelClass().getName();
            }
        }
        // Only order 0 counts as a detail row. Example: a row class with order 0 gives true, and
        // one with order 2 gives false and is handled as a plain reference.
        if (ImportOrderUtil.getOrder(modelClass) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 将newFdId设置进formObj内
     *
     * @param formObj
     * @param newFdId
     */
    private static void setFdIdToFormBean(Object formObj, String newFdId) {
        // A null ID leaves the object untouched.
        if (newFdId == null) {
            return;
        }
        // Dynamic beans are set through their "fdId" property, forms through setFdId; an object of
        // any other type is silently left unchanged.
        if (formObj instanceof MorphDynaBean) {
            MorphDynaBean formItem = (MorphDynaBean) formObj;
            formItem.set("fdId", newFdId);
        } else {
            if (formObj instanceof IExtendForm) {
                IExtendForm formItem = (IExtendForm) formObj;
                formItem.setFdId(newFdId);
            }
        }
    }

    /**
     * 获取formObj内的fdId
     *
     * @param formObj
     * @return
     */
    private static String getFdIdFromFormBean(Object formObj) {
        String formItemId = null;
        if (formObj instanceof MorphDynaBean) {
            MorphDynaBean formItem = (MorphDynaBean) formObj;
            // For dynamic beans the "fdId" entry must be present, because toString is called on it
            // with no null check.
            formItemId = formItem.get("fdId").toString();
        } else if (formObj instanceof IExtendForm) {
            IExtendForm formItem = (IExtendForm) formObj;
            formItemId = formItem.getFdId();
        } else {
            // Objects of other types yield null, and callers treat null as "no ID".
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("未知Form对象的类型").append("(").append(formObj.getClass().getName())
                        .append(")").toString());
            }
        }
        return formItemId;
    }

    /**
     * 替换Form对象内的fdId
     *
     * @param form
     * @param valueSetMap
     * @param keepTimestamp
     */
    public static void replaceFormFdId(IExtendForm form, ValueSetMap<String, String> valueSetMap, boolean keepTimestamp) {
        // The form's own ID is replaced in place; the old one is kept only as a key in
        // valueSetMap.
        String fdId = form.getFdId();
        String newFdId = replaceFdId(valueSetMap, keepTimestamp, fdId);
        form.setFdId(newFdId);
    }

    /**
     * 根据原ID，产生新ID，并进行记录
     *
     * @param valueSetMap   此MAP中记录原ID和新ID，便于后面引用替换
     * @param keepTimestamp 是否保存时间戳
     * @param fdId          原ID
     * @return
     */
    private static String replaceFdId(ValueSetMap<String, String> valueSetMap, boolean keepTimestamp, String fdId) {
        String newFdId;
        // With keepTimestamp the first 13 characters of the old ID survive; otherwise the ID is
        // built fresh by IDGenerator.
        if (keepTimestamp) {
            newFdId = generateIDKeepTimestamp(fdId);
        } else {
            newFdId = IDGenerator.generateID();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("替换fdId：from={0} to={1}".replace("{0}", fdId).replace("{1}", newFdId));
        }
        // A null map is allowed: the ID still changes, but no pair is recorded for later reference
        // rewriting.
        if (valueSetMap != null) {
            valueSetMap.put(fdId, newFdId);
        }
        return newFdId;
    }

    /**
     * 生成保留原时间戳的新ID
     *
     * @param fdId
     * @return
     */
    public static String generateIDKeepTimestamp(String fdId) {
        // 前13位是时间戳
        String rtnVal = fdId.substring(0, 13);
        // fdId must have at least 13 characters, or substring throws. A random UUID adds 36
        // characters, four of them hyphens.
        rtnVal += UUID.randomUUID();
        rtnVal = rtnVal.replaceAll("-", "");
        // Worked length: 13 kept characters plus the UUID's 32 hex digits gives 45 after the
        // hyphens are removed, so the cut to 32 keeps the 13-character prefix and 19 random
        // digits.
        return rtnVal.substring(0, 32);
    }

    /**
     * 处理引用FdId的字段内容
     *
     * @param importContext
     * @throws Exception
     */
    public static void handleReferenceId(ImportContext importContext) throws Exception {
        // The context supplies the run's ID map, the convertor's service for organization
        // existence checks, and the replace flag.
        handleReferenceId(importContext.getProcessRuntime().getIdReplace(), importContext.getForm(),
                importContext.getConvertor().getService(), importContext.isReplaceId());
    }

    /**
     * 处理引用FdId的字段内容
     *
     * @param idReplaceMap
     * @param form
     * @param service
     * @param isReplaceId
     * @throws Exception
     */
    private static void handleReferenceId(Map<String, String> idReplaceMap, IExtendForm form,
            IBaseService service, boolean isReplaceId)
            throws Exception {
        // Without a dictionary entry nothing is rewritten, and only a warning is logged.
        SysDictModel dict = SysDataDict.getInstance().getModel(form.getModelClass().getName());
        if (dict == null) {
            if (logger.isWarnEnabled()) {
                logger.warn(new StringBuilder("未找到数据字典：").append(form.getModelClass().getName()).toString());
            }
            return;
        }

        List<SysDictCommonProperty> propertyList = dict.getPropertyList();
        for (SysDictCommonProperty property : propertyList) {
            // 如果类型在包名排除之内，则略之
            if (isIgnoreRelationProperty(property.getType(), isReplaceId)) {
                continue;
            }
            // Single-valued references and list references are the only kinds handled; any other
            // property class is skipped.
            if (property instanceof SysDictModelProperty) {
                handleReferenceModelProperty(form, idReplaceMap, property, service);
            } else if (property instanceof SysDictListProperty) {
                handleReferenceListProperty(form, idReplaceMap, property, service, isReplaceId);
            }
        }

    }

    /**
     * 判断给定的类型是否忽略引用关系的替换
     *
     * @param type
     * @param isReplaceId
     * @return
     */
    private static boolean isIgnoreRelationProperty(String type, boolean isReplaceId) {
        // 如果类型为空时，则略之
        if (StringUtil.isNull(type)) {
            return true;
        }
        // 组织架构不受isReplaceId影响
        if (type.contains("com.selnotix.kmss.sys.organization.model")) {
            return false;
        }
        // Worked cases: an organization type is never ignored; with replacement, an echarts type
        // or a type containing "com.selnotix.kmss.sys.modeling" is kept and every other type is
        // ignored; without replacement only organization types and no others are kept. An empty
        // type is always ignored.
        if (isReplaceId) {
            if (type.contains("com.selnotix.kmss.dbcenter.echarts.model")) {
                return false;
            }
            // 需要替换fdId
            return !type.contains("com.selnotix.kmss.sys.modeling");
        } else {
            // 不替换fdId, 忽略掉所有的类型
            return true;
        }
    }

    /**
     * 处理单值关联(SysDictModelProperty)
     *
     * @param form
     * @param idReplaceMap
     * @param property
     * @param service
     * @throws Exception
     */
    private static void handleReferenceModelProperty(IExtendForm form, Map<String, String> idReplaceMap,
            SysDictCommonProperty property, IBaseService service) throws Exception {
        // The form field is found through the "<name>.fdId" entry of the property map; a property
        // with no such entry has no ID field and is skipped.
        String formFieldName = getFormIdFieldNameByModelFieldName(form, property.getName());
        if (formFieldName == null) {
            return;
        }
        Object formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        if ((formFieldValue == null) || StringUtil.isNull(formFieldValue.toString())) {
            return;
        }
        // 字段以com.selnotix.kmss.sys.organization.model开头，不进行替换
        if (property.getType().startsWith("com.selnotix.kmss.sys.organization.model")) {
            // Organization references keep their ID and are only checked for existence; without a
            // service, such as for detail rows, they are left untouched.
            if (service != null) {
                if (!service.getBaseDao().isExist(property.getType(), formFieldValue.toString())) {
                    // 组织架构不存在，置为null
                    PropertyUtils.setProperty(form, formFieldName, null);
                }
            }
        } else {
            // An ID with no entry in the map is left as is, since it points at a record that was
            // not re-keyed in this import.
            if (idReplaceMap.containsKey(formFieldValue.toString())) {
                String newFdId = idReplaceMap.get(formFieldValue.toString());
                if (logger.isDebugEnabled()) {
                    logger.debug("引用：替换fdId：field={1} from={2} to={3}".replace("{1}", formFieldName)
                            .replace("{2}", formFieldValue.toString()).replace("{3}", String.valueOf(newFdId)));
                }
                // A mapped but empty value does not overwrite the field, so the old ID remains.
                if (StringUtil.isNotNull(newFdId)) {
                    PropertyUtils.setProperty(form, formFieldName, newFdId);
                }
            }
        }
    }

    /**
     * 根据模型字段名称modelFieldName，获取其在form中fdId字段名称
     *
     * @param form
     * @param modelFieldName
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static String getFormIdFieldNameByModelFieldName(IExtendForm form, String modelFieldName)
            throws InstantiationException, IllegalAccessException {
        Map propertyMap = getPropertyMap(form);
        // Example: model field "fdDept" gives key "fdDept.fdId", whose value in the map is taken
        // as the form field name; that value must be a String, or the cast fails.
        String key = new StringBuilder(String.valueOf(modelFieldName)).append(".fdId").toString();
        if (!propertyMap.containsKey(key)) {
            return null;
        }
        return (String) propertyMap.get(key);
    }

    public static Map getPropertyMap(IExtendForm form) throws InstantiationException, IllegalAccessException {
        // Each call builds a throwaway model instance through its no-argument constructor just to
        // read the property map, so the model class must have one.
        IBaseModel modelInstance = (IBaseModel) form.getModelClass().newInstance();
        return modelInstance.getToFormPropertyMap().getPropertyMap();
    }

    /**
     * 处理多值关联(SysDictListProperty)
     *
     * @param form
     * @param idReplaceMap
     * @param property
     * @param service
     * @param isReplaceId
     * @throws Exception
     */
    private static void handleReferenceListProperty(IExtendForm form, Map<String, String> idReplaceMap,
            SysDictCommonProperty property, IBaseService service, boolean isReplaceId) throws Exception {

        Map propertyMap = getPropertyMap(form);
        if (!propertyMap.containsKey(property.getName())) {
            return;
        }
        Object modelPropertyConvertor = propertyMap.get(property.getName());
        // The convertor type chooses how the list is stored in the form: as joined ID strings or
        // as a list of row objects; other convertors are ignored.
        if (modelPropertyConvertor instanceof ModelConvertor_ModelListToString) {
            handleReferenceIds(form, idReplaceMap, modelPropertyConvertor, property, service);

        } else if (modelPropertyConvertor instanceof ModelConvertor_ModelListToFormList) {
            handleReferenceList(form, idReplaceMap, modelPropertyConvertor, isReplaceId);
        }

    }

    /**
     * 处理用分号分隔fdId的字段内容
     *
     * @param form
     * @param idReplaceMap
     * @param modelPropertyConvertor
     * @param property
     * @param service
     * @throws Exception
     */
    private static void handleReferenceIds(IExtendForm form, Map<String, String> idReplaceMap,
            Object modelPropertyConvertor, SysDictCommonProperty property, IBaseService service) throws Exception {
        // The form field is found by matching the "fdId" position in the convertor's property
        // names; with no "fdId" position, nothing is done.
        String formFieldName = getFdIdsFormFieldName((ModelConvertor_ModelListToString) modelPropertyConvertor);
        if (formFieldName == null) {
            return;
        }
        Object formFieldValue = null;
        // A failed property read is logged and then treated like an empty field, so the method
        // returns without changes.
        try {
            formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if ((formFieldValue == null) || StringUtil.isNull(formFieldValue.toString())) {
            return;
        }
        StringBuilder fdIds = new StringBuilder();
        // Every ID is rebuilt. A non-organization ID with a mapping is written as the new ID, and
        // one without a mapping is kept as is. Example: "a;b;c" with a→x and c→z gives "x;b;z". An
        // organization ID is dropped only when a service is given and it does not exist.
        String[] vArr = formFieldValue.toString().split(";");
        for (String fdId : vArr) {
            String newFdId = fdId;
            // The organization check goes by the dictionary type of the whole property, so either
            // every ID in the string is checked against the database or none is.
            if (property.getType().startsWith("com.selnotix.kmss.sys.organization.model")) {
                if (service != null) {
                    // 为组织架构时，判断是否存在
                    IBaseModel org = service.getBaseDao().findByPrimaryKey(fdId, property.getType(), true);
                    if (org != null) {
                        // 只添加存在的组织架构
                        fdIds.append(newFdId).append(";");
                    }
                } else {
                    fdIds.append(newFdId).append(";");
                }
            } else {
                // Non-organization IDs are never dropped here, so the rebuilt string keeps the
                // same number of entries.
                if (idReplaceMap.containsKey(fdId)) {
                    newFdId = idReplaceMap.get(fdId);
                }
                fdIds.append(newFdId).append(";");
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("引用：替换fdIds：field={1} from={2} to={3}".replace("{1}", formFieldName)
                    .replace("{2}", formFieldValue.toString()).replace("{3}", fdIds.toString()));
        }
        String fdIdsStr = fdIds.toString();
        // The trailing ";" added after the last entry is removed; if every organization ID was
        // dropped, the field becomes an empty string.
        if (fdIdsStr.length() > 0) {
            fdIdsStr = fdIdsStr.substring(0, fdIdsStr.length() - 1);
        }
        PropertyUtils.setProperty(form, formFieldName, fdIdsStr);
    }

    private static void handleReferenceList(IExtendForm form, Map<String, String> idReplaceMap,
            Object modelPropertyConvertor, boolean isReplaceId) throws Exception {
        // The list field name comes from the convertor's target property, and the field must hold
        // an AutoArrayList.
        String formFieldName = ((BaseModelConvertor) modelPropertyConvertor).getTPropertyName();
        Object formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        if (formFieldValue == null) {
            return;
        }
        AutoArrayList formList = (AutoArrayList) formFieldValue;
        for (Object formObj : formList) {
            // 非明细表时，只替换其fdId
            if (!isDetailList(formObj)) {
                // Plain reference items only have their own fdId swapped for the mapped one; an
                // unmapped ID, or a null one from an unknown object type, is left alone.
                String fdId = getFdIdFromFormBean(formObj);
                if (idReplaceMap.containsKey(fdId)) {
                    String newFdId = idReplaceMap.get(fdId);
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "引用：替换list的fdId：from={0} to={1}".replace("{0}", fdId).replace("{1}", newFdId));
                    }
                    setFdIdToFormBean(formObj, newFdId);
                }
            } else {
                // 明细表的fdId已经被处理过，只需要处理它包含的关联关系的字段
                if (formObj instanceof IExtendForm) {
                    // Detail rows already got new IDs in handleModelFdId, so here only their own
                    // references are rewritten, by recursion with a null service, which leaves
                    // organization references in rows unchecked.
                    handleReferenceId(idReplaceMap, (IExtendForm) formObj, null, isReplaceId);
                }
            }
        }
    }

    /**
     * 从modelPropertyConvertor获取fdId在form中对应的字段名
     *
     * @param modelPropertyConvertor
     * @return
     */
    private static String getFdIdsFormFieldName(ModelConvertor_ModelListToString modelPropertyConvertor) {
        String sPropertyName = modelPropertyConvertor.getSPropertyName();
        String tPropertyName = modelPropertyConvertor.getTPropertyName();
        // Source and target names are colon-separated lists in matching order. Example: source
        // "fdId:fdName" and target "fdDeptIds:fdDeptNames" give index 0 and field "fdDeptIds".
        String[] tArr = sPropertyName.split(":");
        int fdIdIndexInArray = searchFdIdFromArray(tArr);
        if (fdIdIndexInArray == -1) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("fdIdIndexInArray=-1 ").append("sPropertyName=").append(sPropertyName)
                        .toString());
            }
            return null;
        }
        String[] sArr = tPropertyName.split(":");
        // The target list must have at least as many parts as the position found, or the array
        // access throws.
        return sArr[fdIdIndexInArray];
    }

    /**
     * 搜索fdId字段位置
     *
     * @param tArr
     * @return
     */
    private static int searchFdIdFromArray(String[] tArr) {
        // Returns the first "fdId" position, or -1 when there is none.
        for (int i = 0; i < tArr.length; i++) {
            if ("fdId".equals(tArr[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 检查关联关系，关联缺失时将当前form从导入上下文中移除
     *
     * @param form
     * @param importContext 其中存储有ID替换映射关系
     * @param service
     * @throws RelatedModelNotFoundException
     */
    public static void checkNotFoundRelatedModel(IExtendForm form, ImportContext importContext, IBaseService service)
            throws RelatedModelNotFoundException {
        // Errors from every property gather in relatedErr, so one pass reports all missing
        // references of the form.
        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime().getIdReplace();
        StringBuilder relatedErr = new StringBuilder();
        SysDictModel dict = SysDataDict.getInstance().getModel(form.getModelClass().getName());
        if (dict != null) {
            List<SysDictCommonProperty> propertyList = dict.getPropertyList();
            for (SysDictCommonProperty property : propertyList) {
                // The ignore rule is always applied with replacement on, so modeling, echarts and
                // organization types are checked even when IDs were not replaced.
                if (isIgnoreRelationProperty(property.getType(), true)) {
                    continue;
                }
                // A failure while checking one property is logged and skipped, so the remaining
                // properties are still checked and that property adds no error.
                try {
                    if (property instanceof SysDictModelProperty) {
                        checkRelatedId(idReplaceMap, service, relatedErr, form, property);
                    } else if (property instanceof SysDictListProperty) {
                        Map propertyMap = getPropertyMap(form);
                        if (!propertyMap.containsKey(property.getName())) {
                            continue;
                        }
                        Object modelPropertyConvertor = propertyMap.get(property.getName());
                        if (modelPropertyConvertor instanceof ModelConvertor_ModelListToFormList) {
                            checkRelatedList(idReplaceMap, service, relatedErr, form, property,
                                    (ModelConvertor_ModelListToFormList) modelPropertyConvertor, importContext);
                        } else if (modelPropertyConvertor instanceof ModelConvertor_ModelListToString) {
                            checkRelatedIds(idReplaceMap, service, relatedErr, form, property,
                                    (ModelConvertor_ModelListToString) modelPropertyConvertor);
                        }
                    }
                } catch (Exception e) {
                    logger.error("检查关联关系时发生异常", e);
                }
            }
        }
        // An error string of at most one non-blank character counts as no error, and the form
        // stays in the context.
        if (relatedErr.toString().trim().length() <= 1) {
            return;
        }
        // A missing reference is signalled by removing the form from the context rather than by an
        // exception, so callers must check for a null form afterwards.
        importContext.setForm(null);
        logger.info(new StringBuilder("{").append(form.getModelClass().getName()).append("}")
                .append(relatedErr.toString()).toString());
    }

    /**
     * 检查用分号分隔的多个fdId的关联关系
     *
     * @param idReplaceMap
     * @param service
     * @param relatedErr
     * @param form
     * @param property
     * @param modelPropertyConvertor
     * @throws Exception
     */
    private static void checkRelatedIds(ValueSetMap<String, String> idReplaceMap, IBaseService service,
            StringBuilder relatedErr, IExtendForm form, SysDictCommonProperty property,
            ModelConvertor_ModelListToString modelPropertyConvertor) throws Exception {
        // The same field-name matching as in rewriting is used, so a convertor with no "fdId"
        // position is never checked.
        String formFieldName = getFdIdsFormFieldName(modelPropertyConvertor);
        if (formFieldName == null) {
            return;
        }
        Object formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        if ((formFieldValue == null) || StringUtil.isNull(formFieldValue.toString())) {
            return;
        }
        // Each ID in the string is checked on its own, and an error is added for each missing one;
        // the field itself is not changed.
        String[] ids = formFieldValue.toString().split(";");
        for (String fdId : ids) {
            if (isRelatedModelNotExist(idReplaceMap, service, property.getType(), fdId)) {
                // 1.组装错误信息
                buildRelatedErrorMessage(relatedErr, property, fdId);
            }
        }

    }

    /**
     * 检查多值关联关系
     *
     * @param idReplaceMap
     * @param service
     * @param relatedErr
     * @param form
     * @param property
     * @param modelPropertyConvertor
     * @param importContext
     * @throws Exception
     */
    private static void checkRelatedList(ValueSetMap<String, String> idReplaceMap, IBaseService service,
            StringBuilder relatedErr, IExtendForm form, SysDictCommonProperty property,
            ModelConvertor_ModelListToFormList modelPropertyConvertor, ImportContext importContext) throws Exception {
        // The list field must hold an AutoArrayList, as in handleReferenceList.
        String formFieldName = modelPropertyConvertor.getTPropertyName();
        Object formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        if (formFieldValue == null) {
            return;
        }
        AutoArrayList formList = (AutoArrayList) formFieldValue;
        for (int i = 0; i < formList.size(); i++) {
            Object formObj = formList.get(i);
            // Plain reference items are checked by their fdId against the map and the database.
            if (!isDetailList(formObj)) {
                String fdId = getFdIdFromFormBean(formObj);
                if (isRelatedModelNotExist(idReplaceMap, service, property.getType(), fdId)) {
                    // 1.组装错误信息
                    buildRelatedErrorMessage(relatedErr, property, fdId);
                }
            } else {
                // 对明细表内部引用进行检查
                if (formObj instanceof IExtendForm) {
                    // The recursion shares the same context, so a missing reference inside a
                    // detail row clears the context's form too; the row's errors are logged in
                    // their own message, not added to relatedErr.
                    checkNotFoundRelatedModel((IExtendForm) formObj, importContext, service);
                }
            }
        }
    }

    /**
     * 检查关联的是否是不存在对象
     *
     * @param idReplaceMap
     * @param service
     * @param relatedErr
     * @param form
     * @param property
     * @throws Exception
     */
    private static void checkRelatedId(ValueSetMap<String, String> idReplaceMap, IBaseService service,
            StringBuilder relatedErr, IExtendForm form, SysDictCommonProperty property) throws Exception {
        // A missing single reference is either cleared with a warning or recorded as an error,
        // depending on judgeModelNotExistNeedThrows.
        String formFieldName = getFormIdFieldNameByModelFieldName(form, property.getName());
        if (formFieldName == null) {
            return;
        }
        Object formFieldValue = PropertyUtils.getProperty(form, formFieldName);
        if ((formFieldValue == null) || StringUtil.isNull(formFieldValue.toString())) {
            return;
        }
        String fdId = formFieldValue.toString();
        // Lookup order is the map's value set first, then the database through the given service.
        if (isRelatedModelNotExist(idReplaceMap, service, property.getType(), fdId)) {

            // 是否抛出异常
            if (!judgeModelNotExistNeedThrows(fdId, formFieldName, form, property)) {
                // 2.不进行记录,给当前字段设置null
                PropertyUtils.setProperty(form, formFieldName, null);
                // The field is set to null and no error is recorded, so this reference alone never
                // removes the form.
                return;
            }
            //　1.组装错误信息
            buildRelatedErrorMessage(relatedErr, property, fdId);

        }
    }

    /**
     * 判断建模关联表是否需要抛出异常
     *
     * @param fdId
     * @param fromPropertyName
     * @param form
     * @param property
     * @return
     */
    private static boolean judgeModelNotExistNeedThrows(String fdId, String fromPropertyName, IExtendForm form,
            SysDictCommonProperty property) {
        boolean needThrow = true;
        // A referenced type with import order above 0 gives no error, because its records may be
        // imported later in the run.
        if (ImportOrderUtil.getOrder(property.getType()) > 0) {
            // 如果存在相关联的的model还未进行处理，则不抛出异常
            needThrow = false;
        } else if (ImportOrderUtil.getOrder(form.getModelClass().getName()) > 0
                && SysModelingOperation.class.getName().equals(form.getModelClass().getName())
                && "viewModelId".equals(fromPropertyName)) {
            // The second exception is a viewModelId reference on a SysModelingOperation form whose
            // own import order is above 0.
            needThrow = false;
        }
        if (!needThrow) {
            // Tolerated misses are still logged as warnings, with the same message text and
            // "-已将此项置空" added to note that the field was cleared.
            StringBuilder warnStr = new StringBuilder();
            buildRelatedErrorMessage(warnStr, property, fdId);
            warnStr.append("-已将此项置空");
            logger.warn(warnStr.toString());
        }
        return needThrow;
    }

    /**
     * 组装关联的model不存在
     *
     * @param relatedErr
     * @param property
     * @param fdId
     */
    private static void buildRelatedErrorMessage(StringBuilder relatedErr, SysDictCommonProperty property, String fdId) {
        String modelTableName = ModelUtil.getModelTableName(property.getType());
        // The display name is looked up as "table.<table name>" in the "sys-modeling-base" bundle;
        // when it is empty, the table name itself is used.
        String messageName = ResourceUtil.getString("table." + modelTableName, "sys-modeling-base");
        if (StringUtil.isNull(messageName)) {
            messageName = modelTableName;
        }
        // Messages are appended with no separator. Example: property fdDept and ID abc give
        // "未找到{fdDept}字段关联的<name>(fdId=abc)" after any earlier message.
        relatedErr.append("未找到{").append(property.getName()).append("}字段关联的").append(messageName).append("(fdId=")
                .append(fdId).append(")");
    }

    /**
     * 判断fdId是否在replaceMap或数据库中存在
     *
     * @param idReplaceMap
     * @param service
     * @param modelName
     * @param fdId
     * @return
     * @throws Exception
     */
    public static boolean isRelatedModelNotExist(ValueSetMap<String, String> idReplaceMap, IBaseService service,
            String modelName, String fdId) throws Exception {
        // 本次提交的导入文件如果有的话，不需要验证数据库
        if (idReplaceMap.getValueSet().contains(fdId)) {
            // Any new ID from this run, or an ID kept when replacement was off, counts as present
            // without a database query.
            return false;
        }
        // The service must not be null here, because findByPrimaryKey is called on it with no null
        // check.
        if (service.findByPrimaryKey(fdId, modelName, true) == null) {
            return true;
        }
        return false;
    }

    /**
     * 判断appModel应用/模块的fdId和应用参数fdId是否相同
     *
     * @param fdId
     * @param appModel
     * @param type
     * @return
     */
    public static boolean equals(String fdId, ModelingAppModel appModel, String type) {
        // Type "app" compares against the model's application ID; any other type value compares
        // against the module's own ID. A null fdId gives false.
        if ("app".equals(type)) {
            // 应用fdId
            return (appModel.getFdApplication().getFdId()).equals(fdId);
        }
        // 模块fdId
        return (appModel.getFdId()).equals(fdId);
    }

    /**
     * 过滤给定的orgIds，只保留存在的部分
     *
     * @param orgIds
     * @param dao
     * @return
     * @throws Exception
     */
    public static String filterNotExistOrg(String orgIds, IBaseDao dao) throws Exception {
        // A HashSet removes duplicate IDs but also drops their input order. Example: "a;b;a;;c",
        // where c does not exist, gives "a" and "b" joined by ";" in set order.
        Set<String> result = new HashSet<String>();
        if (StringUtil.isNotNull(orgIds)) {
            String[] idsArr = orgIds.split(";");
            for (String id : idsArr) {
                // Empty pieces from repeated or trailing semicolons are skipped before any
                // database lookup.
                if (StringUtil.isNotNull(id) && isOrgExist(id, dao)) {
                    result.add(id);
                }
            }
        }
        // A null or empty input joins an empty set.
        return StringUtil.join(result, ";");
    }

    /**
     * 给定的orgId是否存在
     *
     * @param id
     * @param dao
     * @return
     * @throws Exception
     */
    private static boolean isOrgExist(String id, IBaseDao dao) throws Exception {
        // Every ID is checked against the SysOrgElement model, whatever organization subtype it
        // belongs to.
        return dao.isExist(SysOrgElement.class.getName(), id);
    }
}
