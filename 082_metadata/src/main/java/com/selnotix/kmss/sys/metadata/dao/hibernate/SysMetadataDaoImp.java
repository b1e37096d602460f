/*
 * Keeps the extension data of models whose metadata dictionary is a SysDictExtendModel in step
 * with the base model's lifecycle. Each public lifecycle entry point resolves the extension
 * dictionary through the injected parser and returns quietly when there is none. Otherwise it runs
 * an optional event bean named in the dictionary, then recalculates, saves or deletes the data.
 * Saving flattens the model's data map into a Hibernate entity held as a Map under the
 * dictionary's entity name. Simple values are converted to the mapped column types, element values
 * become loaded entities or id/name columns, and sub-table rows are merged by fdId. Recalculation
 * walks the dictionary's properties, recursing into sub-tables, and evaluates defaults with a
 * FormulaParser whose ContextData carries the current sub-table and row index.
 */
package com.selnotix.kmss.sys.metadata.dao.hibernate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;
import com.selnotix.kmss.sys.metadata.dao.formula.provider.ContextData;
import com.selnotix.kmss.sys.metadata.dao.formula.provider.VarProvider;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataEvent;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.springframework.transaction.TransactionStatus;

/**
 * 数据字典的Dao层空间接口实现
 *
 */
public class SysMetadataDaoImp extends HibernateDaoSupport
        implements ISysMetadataDao {

    private Logger logger = LoggerFactory.getLogger(SysMetadataDaoImp.class);

    /**
     * Injected through the setter and needed by every entry point: it resolves dictionaries, backs
     * the formula VarProvider, formats computed values and is handed to event beans.
     */
    private ISysMetadataParser sysMetadataParser;

    /**
     * Returns the extension dictionary only when the model implements IExtendDataModel and its
     * dictionary is a SysDictExtendModel. A null result is the signal each public lifecycle method
     * uses to do nothing, so plain models pass through untouched.
     */
    private SysDictExtendModel getDictExtendModel(IBaseModel model) throws Exception {
        if (!(model instanceof IExtendDataModel)) {
            return null;
        }
        SysDictModel dictModel = sysMetadataParser.getDictModel(model);
        if (!(dictModel instanceof SysDictExtendModel)) {
            return null;
        }
        return (SysDictExtendModel) dictModel;
    }

    /**
     * Resolves the dictionary's configured Spring bean name to an event hook; a blank name yields
     * null, and a bean that does not implement IExtendDataEvent fails the cast with
     * ClassCastException.
     */
    private IExtendDataEvent getExtendDataEvent(SysDictExtendModel dictExtendModel) throws Exception {
        String eventBean = dictExtendModel.getExtendDaoEventBean();
        if (StringUtil.isNull(eventBean)) {
            return null;
        }
        return (IExtendDataEvent) SpringBeanUtil.getBean(eventBean);
    }

    @Override
    public void init(RequestContext request, IBaseModel model)
            throws Exception {

        // Recalculation runs with isAdd=true, so every plain extension property gets its default
        // or formula value whatever its save flags; it happens before onInit, so the event bean
        // already sees the computed values.
        SysDictExtendModel dictExtendModel = getDictExtendModel(model);
        if (dictExtendModel == null) {
            return;
        }

        IExtendDataModel extendModel = (IExtendDataModel) model;

        ContextData contextData = new ContextData(model);
        FormulaParser parser = FormulaParser.getInstance(contextData, new VarProvider(sysMetadataParser),
                ModelUtil.getModelClassName(model));
        Map dataMap = extendModel.getExtendDataModelInfo().getModelData();
        recalculateExtendFields(true, null, dictExtendModel, dataMap, parser);

        IExtendDataEvent bean = getExtendDataEvent(dictExtendModel);
        if (bean != null) {
            bean.onInit(request, extendModel, sysMetadataParser);
        }

    }

    @Override
    public void add(IBaseModel model) throws Exception {

        SysDictExtendModel dictExtendModel = getDictExtendModel(model);
        if (dictExtendModel == null) {
            return;
        }

        IExtendDataModel extendModel = (IExtendDataModel) model;

        // The event bean's onAdd runs before saveExtendData, so any change it makes to the model's
        // data map is included in the stored entity.
        IExtendDataEvent bean = getExtendDataEvent(dictExtendModel);
        if (bean != null) {
            bean.onAdd(extendModel, sysMetadataParser);
        }
        saveExtendData(extendModel, dictExtendModel);
    }

    @Override
    public void delete(IBaseModel model) throws Exception {

        SysDictExtendModel dictExtendModel = getDictExtendModel(model);
        if (dictExtendModel == null) {
            return;
        }

        IExtendDataModel extendModel = (IExtendDataModel) model;

        // onDelete is called while the entity row still exists, before deleteExtendData removes
        // it.
        IExtendDataEvent bean = getExtendDataEvent(dictExtendModel);
        if (bean != null) {
            bean.onDelete(extendModel, sysMetadataParser);
        }

        deleteExtendData(extendModel, dictExtendModel);
    }

    @Override
    public void update(IBaseModel model) throws Exception {

        SysDictExtendModel dictExtendModel = getDictExtendModel(model);
        if (dictExtendModel == null) {
            return;
        }

        IExtendDataModel extendModel = (IExtendDataModel) model;

        // Same order as add: the hook first, then the save through saveOrUpdate, which covers both
        // a new and an existing entity row.
        IExtendDataEvent bean = getExtendDataEvent(dictExtendModel);
        if (bean != null) {
            bean.onUpdate(extendModel, sysMetadataParser);
        }
        saveExtendData(extendModel, dictExtendModel);
    }

    private void saveExtendData(IExtendDataModel model,
            SysDictExtendModel dictExtendModel) throws Exception {

        // The model data is saved to the model itself even when the dictionary names no entity, in
        // which case nothing is written to a separate table.
        model.getExtendDataModelInfo().saveModelData();

        String entityName = dictExtendModel.getEntityName();
        if (StringUtil.isNull(entityName)) {
            return;
        }

        // getEntityData returns null only for a blank entity name, which was ruled out just above,
        // so a Map is always passed to saveOrUpdate here.
        Map entity = getEntityData(model, dictExtendModel);

        getHibernateTemplate().saveOrUpdate(dictExtendModel.getEntityName(),
                entity);
    }

    @Override
    public Map getEntityData(IExtendDataModel model,
            SysDictExtendModel dictExtendModel) throws Exception {

        model.getExtendDataModelInfo().saveModelData();

        String entityName = dictExtendModel.getEntityName();
        if (StringUtil.isNull(entityName)) {
            return null;
        }

        // A non-lazy get is used so an existing row comes back with its current collections,
        // letting buildEntityData merge sub-table rows into them instead of replacing the whole
        // entity. When no row exists, a new Map carrying only the model's fdId is started.
        Map entity = loadEntity(model.getFdId(), entityName, false);
        if (entity == null) {
            entity = new HashMap();
            entity.put("fdId", model.getFdId());
        }

        buildEntityData(model.getExtendDataModelInfo().getModelData(), entity, dictExtendModel);
        return entity;
    }

    /**
     * Copies one level of form data into the entity Map and recurses into sub-tables with each
     * sub-table's element dictionary. Properties that are not SysDictExtendProperty instances, are
     * not written to the database, or are encrypted are skipped. Simple and element properties are
     * delegated to the two handlers below.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void buildEntityData(Map data, Map entity, SysDictExtendModel dictExtendModel) {

        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        PersistentClass persistent = HibernateWrapper.getClassMapping(dictExtendModel.getEntityName());

        List properties = dictExtendModel.getPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            Object property = properties.get(i);
            if (!(property instanceof SysDictExtendProperty)) {
                continue;
            }
            SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
            if (!extendProperty.isWriteToDb() || extendProperty.isEncrypt()) {
                continue;
            }
            if (property instanceof SysDictExtendSimpleProperty) {
                handleSimpleProperty(data, entity, extendProperty, dictExtendModel, persistent);
            } else if (property instanceof SysDictExtendElementProperty) {
                handleElementProperty(data, entity, extendProperty);
            } else if (property instanceof SysDictExtendSubTableProperty) {
                // A missing sub-table list in the data leaves the stored rows untouched, while an
                // empty list removes all of them through the pruning loop below.
                List values = (List) data.get(extendProperty.getName());
                if (values == null) {
                    continue;
                }
                SysDictExtendModel childDictModel = ((SysDictExtendSubTableProperty) property)
                        .getElementDictExtendModel();
                List m_value = (List) entity.get(extendProperty.getName());
                if (m_value == null) {
                    m_value = new ArrayList();
                    entity.put(extendProperty.getName(), m_value);
                }
                // Rows are matched by fdId, so every incoming row must carry a non-null fdId. A
                // matching stored child Map is updated in place, otherwise a new one is appended.
                // Each child gets an fdParent back-reference to this entity before recursion fills
                // its columns.
                for (int j = 0; j < values.size(); j++) {
                    Map childEntity = null;
                    for (int k = 0; k < m_value.size(); k++) {
                        if (((Map) values.get(j)).get("fdId").equals(((Map) m_value.get(k)).get("fdId"))) {
                            childEntity = (Map) m_value.get(k);
                            break;
                        }
                    }
                    if (childEntity == null) {
                        childEntity = new HashMap();
                        m_value.add(childEntity);
                    }
                    childEntity.put("fdId", ((Map) values.get(j)).get("fdId"));
                    childEntity.put("fdParent", entity);
                    buildEntityData((Map) values.get(j), childEntity, childDictModel);
                }
                // Prunes stored children whose fdId is absent from the incoming rows. Example:
                // stored [A,B], incoming [B,C] gives [A,B,C] after the loop above and [B,C] after
                // this one.
                for (int idx = 0; idx < m_value.size(); idx++) {
                    boolean isExit = false;
                    for (int j = 0; j < values.size(); j++) {
                        if (((Map) values.get(j)).get("fdId").equals(((Map) m_value.get(idx)).get("fdId"))) {
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        m_value.remove(idx);
                        // Stepping the index back after a removal makes the element that shifted
                        // into the freed slot get checked too.
                        idx -= 1;
                    }
                }
            }
        }
    }

    /**
     * For multi-value properties, the entity holds a List of child Maps that is cleared and
     * rebuilt on every save. Each value gets a freshly generated fdId, so earlier child rows are
     * replaced rather than matched. A null value leaves the list empty.
     */
    @SuppressWarnings("unchecked")
	private void handleSimpleProperty(Map data, Map entity, SysDictExtendProperty extendProperty,
                                      SysDictExtendModel dictExtendModel, PersistentClass persistent) {
        String splitStr = extendProperty.getMutiValueSplit();
        Object value = data.get(extendProperty.getName());
        if (extendProperty.isMutiValueToDb()) {
            List m_value = (List) entity.get(extendProperty.getName());
            if (m_value == null) {
                m_value = new ArrayList();
                entity.put(extendProperty.getName(), m_value);
            } else {
                m_value.clear();
            }
            if (value == null) {
                return;
            }
            String[] values;
            if (StringUtil.isNull(splitStr)) {
                values = new String[1];
                values[0] = value.toString();
            } else {
                // The separator is prefixed with a backslash so a single-character separator is
                // matched literally by the regex split. Example: "a;b;c" with ";" yields three
                // child Maps whose fdValue is a, b and c.
                values = value.toString().split("\\" + splitStr);
            }
            for (int i = 0; i < values.length; i++) {
                Map oneValue = new HashMap();
                oneValue.put("fdId", IDGenerator.generateID());
                oneValue.put("fdParent", entity);
                oneValue.put("fdValue", values[i]);
                m_value.add(oneValue);
            }
        } else {
            // Single-valued properties are first coerced to the mapped Java type, then wrapped in
            // separators by formatValue when a separator is configured.
            value = convertToHbmConfigType(value, extendProperty, dictExtendModel, persistent);
            entity.put(extendProperty.getName(), formatValue(value, splitStr));
        }
    }

    /**
     * 根据hibernate映射的类型进行实体数据值的转换
     *
     * @param value
     *        待转换的值
     * @param extendProperty
     *        扩展属性
     * @param dictExtendModel
     *        扩展字典模型
     * @param persistent
     * @return 与实体数据类型一致的转换值
     */
    private Object convertToHbmConfigType(Object value, SysDictExtendProperty extendProperty,
                                          SysDictExtendModel dictExtendModel, PersistentClass persistent) {
        if (value == null) {
            return null;
        }
        try {
            // Any lookup or conversion failure lands in the catch below, which logs at info level
            // and returns the value unconverted.
            Property property = persistent.getProperty(extendProperty.getName());
            if (property == null) {
                return value;
            }

            Type type = property.getType();
            Class<?> clazz = type.getReturnedClass();
            // String columns take toString of any value, so a number such as 3 is stored as "3".
            if (String.class.isAssignableFrom(clazz)) {
                return value.toString();
            }
            if (BigDecimal.class.isAssignableFrom(clazz)) {
                // A non-BigDecimal is parsed through its string form; for example, Integer 5
                // becomes BigDecimal 5, while an unparsable string throws and falls back to the
                // original value.
                if (value != null && !(value instanceof BigDecimal)) {
                    return new BigDecimal(value.toString());
                }
                return value;
            }
            // Mapped types that are neither String, BigDecimal nor a Number subclass, such as
            // dates, pass through unchanged.
            if (!Number.class.isAssignableFrom(clazz)) {
                return value;
            }
            // For other numeric columns, a blank string becomes null, a string like "12.5" becomes
            // Double 12.5, and an Integer is widened to double. Other Number instances are
            // returned as they are.
            if (value instanceof String) {
                if (StringUtil.isNull((String) value)) {
                    return null;
                }
                return Double.valueOf(value.toString());
            } else if (value instanceof Integer) {
                return ((Integer) value).doubleValue();
            }
        } catch (Exception e) {
            logger.info("表单数据到实体数据容错性转换失败：", e);
        }
        return value;
    }

    /**
     * Element values arrive as a Map with "id" and "name" entries. The property's type is either
     * "ExtendElement", stored as plain id/name columns, or an entity name whose rows are loaded by
     * id through the Hibernate template.
     */
    @SuppressWarnings("unchecked")
	private void handleElementProperty(Map data, Map entity, SysDictExtendProperty extendProperty) {
        String type = extendProperty.getType();
        String splitStr = extendProperty.getMutiValueSplit();
        Object idValue = data.get(extendProperty.getName());
        Object nameValue = null;
        if (idValue != null) {
            nameValue = ((Map) idValue).get("name");
            idValue = ((Map) idValue).get("id");
        }

        // Multi-value handling rebuilds the entity's list on every call. A null id leaves it
        // empty.
        if (extendProperty.isMutiValueToDb()) {
            List m_value = (List) entity.get(extendProperty.getName());
            if (m_value == null) {
                m_value = new ArrayList();
                entity.put(extendProperty.getName(), m_value);
            } else {
                m_value.clear();
            }
            if (idValue == null) {
                return;
            }
            String[] nameValues = new String[0];
            String[] keyValues;
            if (StringUtil.isNull(splitStr)) {
                keyValues = new String[1];
                keyValues[0] = idValue.toString();
                if (nameValue != null) {
                    nameValues = new String[1];
                    nameValues[0] = nameValue.toString();
                }
            } else {
                // Ids and names are split in parallel with the same separator and paired by
                // position. Example: id "x;y" and name "X;Y" give two pairs, while a shorter name
                // list leaves the extra ids without fdNameValue.
                keyValues = idValue.toString().split("\\" + splitStr);
                if (nameValue != null) {
                    nameValues = nameValue.toString().split("\\" + splitStr);
                }
            }
            if ("ExtendElement".equals(type)) {
                for (int i = 0; i < keyValues.length; i++) {
                    // Blank id segments are skipped, such as the empty first piece produced when
                    // the id string starts with the separator.
                    if (StringUtils.isBlank(keyValues[i])) {
                        continue;
                    }
                    Map oneValue = new HashMap();
                    oneValue.put("fdId", IDGenerator.generateID());
                    oneValue.put("fdParent", entity);
                    oneValue.put("fdIdValue", keyValues[i]);
                    if (i < nameValues.length) {
                        oneValue.put("fdNameValue", nameValues[i]);
                    }
                    m_value.add(oneValue);
                }
                return;
            }
            // For entity-typed elements, each id is passed to the template's load under the entity
            // name held in type, and the returned object joins the collection.
            for (int j = 0; j < keyValues.length; j++) {
                if (StringUtils.isBlank(keyValues[j])) {
                    continue;
                }
                Object oneValue = getHibernateTemplate().load(type, keyValues[j]);
                m_value.add(oneValue);
            }
            return;
        }

        if ("ExtendElement".equals(type)) {
            // A single "ExtendElement" value is spread across two columns, the property name
            // suffixed with "_id" and "_name", each wrapped in separators by formatValue.
            entity.put(extendProperty.getName() + "_id", formatValue(idValue, splitStr));
            entity.put(extendProperty.getName() + "_name", formatValue(nameValue, splitStr));
        } else if (idValue == null) {
            entity.put(extendProperty.getName(), null);
        } else {
            if (StringUtil.isNotNull(splitStr)) {
                // Only the first id is kept for an entity reference. Example: "u1;u2" with ";"
                // loads u1.
                idValue = idValue.toString().split("\\" + splitStr)[0];
            }
            entity.put(extendProperty.getName(), getHibernateTemplate().load(type, idValue.toString()));
        }
    }

    /**
     * Returns null for null or empty strings, and the value unchanged when no separator is set.
     * Otherwise it makes sure the string starts and ends with the separator. Example: ";" and
     * "a;b" give ";a;b;", and ";a;" stays as it is.
     */
    private Object formatValue(Object value, String splitStr) {
        if (value == null) {
            return null;
        }
        if (value instanceof String && StringUtil.isNull((String) value)) {
            return null;
        }
        if (StringUtil.isNull(splitStr)) {
            return value;
        }
        String m_value = value.toString();
        if (!m_value.startsWith(splitStr)) {
            m_value = splitStr + m_value;
        }
        if (!m_value.endsWith(splitStr)) {
            m_value += splitStr;
        }
        return m_value;
    }

    private void deleteExtendData(IExtendDataModel model,
            SysDictExtendModel dictExtendModel) throws Exception {

        String entityName = dictExtendModel.getEntityName();
        if (StringUtil.isNull(entityName)) {
            return;
        }

        // Uses the lazy path, so the existence query runs before a proxy is loaded and a missing
        // row results in no delete call.
        Object entity = loadEntity(model.getFdId(), entityName, true);
        if (entity != null) {
            getHibernateTemplate().delete(entity);
        }
        // The flush pushes the pending delete to the database at this point rather than at the end
        // of the session, and it runs even when nothing was deleted.
        getHibernateTemplate().flush();
    }

    /**
     * Entity rows are handled as Maps keyed by entity name. The lazy mode first runs an HQL
     * existence check on fdId and returns null when no row matches. Only after that does it call
     * load, which can return an uninitialised proxy. The eager mode relies on get, which returns
     * null for a missing row.
     */
    private Map loadEntity(String fdId, String entityName, boolean lazy) {
        if (lazy) {
            String hql = "select fdId from " + entityName + " where fdId=:fdId";
            if (HibernateWrapper.getSession(this).createQuery(hql)
                    .setParameter("fdId", fdId).list().isEmpty()) {
                return null;
            }
            return (Map) getHibernateTemplate().load(entityName,
                    fdId);
        } else {
            return (Map) getHibernateTemplate().get(entityName, fdId);
        }
    }

    /**
     * Runs with isAdd=false, so only properties flagged for recalculation on save, or on draft
     * save, are recomputed. No event bean is involved here.
     */
    @Override
    public void recalculateExtendFields(IBaseModel model) throws Exception {

        SysDictExtendModel dictExtendModel = getDictExtendModel(model);
        if (dictExtendModel == null) {
            return;
        }
        IExtendDataModel extendModel = (IExtendDataModel) model;
        ContextData contextData = new ContextData(model);
        FormulaParser parser = FormulaParser.getInstance(contextData, new VarProvider(sysMetadataParser),
                ModelUtil.getModelClassName(model));
        Map dataMap = extendModel.getExtendDataModelInfo().getModelData();
        recalculateExtendFields(false, null, dictExtendModel, dataMap, parser);
    }

    /**
     * Recomputes a single sub-table row, or its index object, against the sub-table's element
     * dictionary. Unlike the model-level entry points, it does not check that the model has an
     * extension dictionary.
     */
    @Override
    public void recalculateSubTableFields(IExtendDataModel model, boolean isAdd,
            SysDictExtendSubTableProperty property, Map dataMap) throws Exception {
        ContextData contextData = new ContextData(model);
        FormulaParser parser = FormulaParser.getInstance(contextData, new VarProvider(sysMetadataParser),
                ModelUtil.getModelClassName(model));
        recalculateExtendFields(isAdd, property, property.getElementDictExtendModel(), dataMap, parser);
    }

    @SuppressWarnings("unchecked")
	private void recalculateExtendFields(boolean isAdd,
            SysDictExtendSubTableProperty subTableProperty,
            SysDictExtendModel dictModel, Map dataMap, FormulaParser parser) throws Exception {

        ContextData contextData = null;
        // When a sub-table property is given, the parser's shared ContextData is pointed at this
        // row so formulas resolve row fields. The matching resetSubTable at the end undoes it.
        if (subTableProperty != null) {
            contextData = (ContextData) parser.getContextData();
            contextData.setSubTable(subTableProperty, dataMap);
        }

        List properties = dictModel.getPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            Object property = properties.get(i);
            if (property instanceof SysDictExtendSubTableProperty) {
                SysDictExtendSubTableProperty extendProperty = (SysDictExtendSubTableProperty) property;
                List<Map> children = (List<Map>) dataMap.get(extendProperty.getName());
                // Each sub-table keeps a companion Map stored under the sub-table name plus
                // "_index_". It is created on first use and recalculated like a row, with no row
                // index.
                String indexObjKey = extendProperty.getName() + "_index_";
                Map<?, ?> indexObject = (Map) dataMap.get(indexObjKey);

                // 创建明细表的索引对象，记录每个索引值代表的不同含义，用于同步明细表的数据
                if (indexObject == null) {
                    indexObject = new HashMap<>();
                    dataMap.put(indexObjKey, indexObject);
                }
                // The outer row index is saved and cleared before recursing, then restored after
                // all rows, so nested sub-tables do not leave their own index in the shared
                // context.
                ContextData rowContext = (ContextData) parser.getContextData();
                Object outerRowIndex = rowContext.getOtherData() == null ? null
                        : rowContext.getOtherData().get("currentHandlerRowIndex");
                rowContext.putOtherData("currentHandlerRowIndex", null);
                recalculateExtendFields(isAdd, extendProperty,
                        extendProperty.getElementDictExtendModel(), indexObject, parser);

                if (!ArrayUtil.isEmpty(children)) {
                    for (int j = 0; j < children.size(); j++) {
                        if (parser != null && parser.getContextData() != null) {
                            // 记录当前明细表记录的索引值
                            contextData = (ContextData) parser.getContextData();
                            // Row indexes are 1-based strings, so the second child row is
                            // recalculated with "2". concatSubTableRowIndex reads this value.
                            contextData.putOtherData("currentHandlerRowIndex",
                                    j + 1 + "");
                        } else {
                            contextData.putOtherData("currentHandlerRowIndex", null);
                        }
                        recalculateExtendFields(isAdd, extendProperty,
                                extendProperty.getElementDictExtendModel(), children.get(j), parser);
                    }
                }
                rowContext.putOtherData("currentHandlerRowIndex", outerRowIndex);
            } else if (property instanceof SysDictExtendProperty) {
                SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
                // 是否在添加文档时重新计算字段
                boolean isRecalculateOnAdd = isAdd;
                // 是否在编辑更新文档字段时重新计算字段
                boolean isRecalculateOnUpdate = extendProperty.isRecalculateOnSave();
                // 是否在编辑更新草稿时重新计算字段
                boolean isRecalculateDraftOnUpdate = extendProperty.isRecalculateDraftOnSave();
                // On add, every property is recomputed. On update, a property is recomputed only
                // when it is flagged for recalculation on save or on draft save.
                if (!isRecalculateOnAdd && !isRecalculateOnUpdate
                        && !isRecalculateDraftOnUpdate) {
                    continue;
                }
                // 判断当前宏定义字段的计算是否处于流程草稿编辑状态。
                if (!isAdd && !isRecalculateOnUpdate && isRecalculateDraftOnUpdate) {
                    // 编辑保存操作(非添加草稿操作)
                    // 流程状态属性
                    ContextData wfContextData = (ContextData) parser.getContextData();
                    IBaseModel wfModel = wfContextData.getModel();
                    boolean isISysWfMainModel = wfModel instanceof ISysWfMainModel;
                    if (isISysWfMainModel) {
                        // 如果是工作流草稿阶段的重新保存或更新按钮引发的重新计算，需要判断页面的当前状态
                        // 新建一个独立的以读为主的事务处理（用于获取后台被修改的页面状态）
                        TransactionStatus transactionStatus = TransactionUtils.beginNewReadTransaction();
                        try {
                            // 需要重新读取后台的最新文档状态
                            @SuppressWarnings("rawtypes")
                            Class clazz = wfModel.getClass();
                            Serializable id = wfModel.getFdId();
                            Object rtnVal = this.getHibernateTemplate().load(clazz, id);
                            ISysWfMainModel rtnValModel = (ISysWfMainModel) rtnVal;
                            String docStatus = rtnValModel.getDocStatus();
                            // 非草稿状态，忽略计算处理
                            boolean isDrafting = ("11".equals(docStatus) || "10".equals(docStatus));
                            if (!isDrafting) {
                                logger.info("111");
                                // 当前页面为非权威（旧）状态，直接跳过后续处理
                                continue;
                            } else {
                                logger.info("docStatus:" + docStatus);
                            }
                        } catch (Throwable e) {
                            // Any other failure skips the property. When the message reports a
                            // missing row, the error is logged on one line and recalculation
                            // continues.
                            String message = e.getMessage();
                            if (!message.contains("No row with the given identifier exists")) {
                                // 其他异常时跳过该字段的计算
                                continue;
                            }
                            // 找不到自己（实体或者父实体已删除的情况），仅打印单行错误
                            logger.error(String.valueOf(e));
                        } finally {
                            // The separate transaction is always closed: committed normally, or
                            // rolled back when it was marked rollback-only.
                            if (transactionStatus != null) {
                                if (!transactionStatus.isRollbackOnly()) {
                                    TransactionUtils.commit(transactionStatus);
                                } else {
                                    TransactionUtils.rollback(transactionStatus);
                                }
                            }
                        }

                    }
                }

                // -------- （流程页面的）重新计算处理 ---------
                Object value;
                // Formula properties treat their default value as a script evaluated by the
                // parser; other properties copy the default value as it is. The formatted result
                // overwrites the field in dataMap.
                if (extendProperty.isFormula()) {
                    value = parser.parseValueScript(extendProperty.getDefaultValue());
                } else {
                    value = extendProperty.getDefaultValue();
                }
                // 格式化处理
                Object inputVal = sysMetadataParser.formatInputValue(value, extendProperty);
                // 明细表行标处理
                inputVal = concatSubTableRowIndex(inputVal, subTableProperty, extendProperty, parser,
                        contextData);
                dataMap.put(extendProperty.getName(), inputVal);
            }
        }

        List<SysDictAttachmentProperty> attachmentList = dictModel.getAttachmentPropertyList();
        for (SysDictAttachmentProperty sysDictAttachmentProperty : attachmentList) {
        }
        if (subTableProperty != null) {
            contextData.resetSubTable();
        }
    }

    /**
     * 拼接明细表所有
     *
     * @param inputVal 输入值
     * @param subTableProperty 明细表属性
     * @param extendProperty 字典扩展属性
     * @param parser 公式解析器对象
     * @param contextData 上下文数据对象
     * @return 转换后的结果
     */
    private Object concatSubTableRowIndex(Object inputVal,
            SysDictExtendSubTableProperty subTableProperty,
            SysDictExtendProperty extendProperty, FormulaParser parser, ContextData contextData) {
        try {
            // Applies only inside a sub-table row, to "String" properties whose business type is
            // "inputText" and that are flagged for row-index concatenation. Any other case returns
            // the input unchanged.
            if (inputVal == null || subTableProperty == null
                    || !extendProperty.isConcatSubTableRowIndex()
                    || !"inputText".equals(extendProperty.getBusinessType())
                    || !"String".equals(extendProperty.getType()) || parser == null
                    || parser.getContextData() == null) {
                return inputVal;
            }

            contextData = (ContextData) parser.getContextData();
            Map<String, Object> otherData = contextData.getOtherData();
            if (otherData == null || otherData.isEmpty()) {
                return inputVal;
            }

            String index = otherData.get("currentHandlerRowIndex") != null
                    ? otherData.get("currentHandlerRowIndex")
                            .toString()
                    : null;
            // Accepts an optional sign followed by digits. A non-numeric index leaves the value
            // unchanged.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            if (StringUtil.isNotNull(index) && pattern.matcher(index).matches()) {
                // 明细表索引值固定为三位数字，空位补0
                index = String.format("%03d", Integer.parseInt(index));
                inputVal = inputVal.toString() + index.toString();
            }
        } catch (Exception e) {
            // Failures are logged and the input is returned as it was before the concatenation.
            logger.error("拼接明细表所有失败", e);
        }

        return inputVal;
    }

    /**
     * Must be called before any other method, since every path dereferences this parser.
     */
    public void setSysMetadataParser(
            ISysMetadataParser sysMetadataParser) {
        this.sysMetadataParser = sysMetadataParser;
    }

}
