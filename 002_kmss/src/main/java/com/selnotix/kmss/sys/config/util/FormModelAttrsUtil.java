/*
 * Lists which readable, non-indexed properties of a model class have a counterpart on its form
 * class or in the model's own conversion rules. getAttrsRelation instantiates the model and its
 * form, reads the form's properties with getClassAttrs, and parses the model's toFormPropertyMap
 * with mappingAnalysis into four lookup maps keyed by model property name. A model property is
 * kept, mapped to its own name, when the form or any of those four maps holds it. Classes are
 * created through their no-argument constructors, so each class named here needs one.
 */
package com.selnotix.kmss.sys.config.util;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取Model与Form的属性对应关系
 */
public class FormModelAttrsUtil {
    /**
     * mappingAnalysis does not use this logger; it prints its failures to standard error instead.
     */
    private final Logger logger = LoggerFactory
            .getLogger(FormModelAttrsUtil.class);

    /**
     * 获取model中与form或转换关系对应的属性并返回map
     * 
     * @param modelName
     *            model名称
     * @return 只返回form或转换关系中有对应的model属性
     */
    public Map getAttrsRelation(String modelName) {
        // Each matched model property maps to itself, e.g. a model property fdName that the form
        // also has gives "fdName" -> "fdName", so the key set carries all the information.
        Map relationMap = new HashMap<String, Object>();// 返回结果
        Map formAttrMap = new HashMap<String, Object>(); // 表单类属性
        try {
            // A null or blank name gives an empty map rather than null.
            if (!StringUtil.isNotNull(modelName)) {
                return relationMap;
            }
            // If the class cannot be loaded, loadClass returns null and this call throws; the
            // outer catch logs it and the empty map is returned.
            Object modelObj = loadClass(modelName).newInstance();
            if (modelObj == null) {
                return relationMap;
            }
            // A model that is not an IBaseModel yields an empty map, since no form class can be
            // asked for.
            if (modelObj instanceof IBaseModel) {
                // 获取表单类
                Class<?> cls = ((IBaseModel) modelObj).getFormClass();
                if (cls != null) {
                    // The form is instantiated so getClassAttrs can call its getters; the "class"
                    // property from getClass is readable too, so "class" ends up in the result.
                    Object formObj = cls.newInstance();
                    // 获取表单类的属性
                    formAttrMap = getClassAttrs(formAttrMap, formObj);
                    // 基础类转换类型映射
                    Map mappingMap = mappingAnalysis(modelName);
                    // These casts and the containsKey calls below rely on mappingAnalysis putting
                    // all four maps into its result before parsing, so none of them is null even
                    // when parsing failed.
                    Map baseMap = (Map) mappingMap.get("baseMap");// 基础类转换的属性
                    Map modelMap = (Map) mappingMap.get("modelMap");// 模型类转换的属性
                    Map detailMap = (Map) mappingMap.get("detailMap");// 明细表转换的属性
                    Map modelKeysMap = (Map) mappingMap.get("modelKeysMap");// 明细表转换的关键字数据
                 // 获取模型类属性
                    PropertyDescriptor[] sProperties = PropertyUtils
                            .getPropertyDescriptors(modelObj);
                    String sPropertyName = null;
                    for (int i = 0; i < sProperties.length; i++) { // 遍历所有属性
                        sPropertyName = sProperties[i].getName();
                        try {
                            if (PropertyUtils.isReadable(modelObj,
                                    sPropertyName)) { // 监测属性是否可以读取数据
                                if (!(sProperties[i] instanceof IndexedPropertyDescriptor)) { // 判断属性是否不是数组
                                    // Every branch stores the same pair, so the order of the
                                    // checks does not change the result; the branches only tell
                                    // which source matched.
                                    if (formAttrMap.containsKey(sPropertyName)
                                            || baseMap
                                                    .containsKey(sPropertyName)) {
                                        // 表单类中 或者 基础类转换关系中有该属性
                                        relationMap.put(sPropertyName,
                                                sPropertyName);
                                    } else if (modelMap
                                            .containsKey(sPropertyName)) {
                                        // 模型类转换关系中有该属性
                                        relationMap.put(sPropertyName,
                                                sPropertyName);
                                    } else if (detailMap
                                            .containsKey(sPropertyName)) {
                                        // 明细类转换关系中有该属性
                                        relationMap.put(sPropertyName,
                                                sPropertyName);
                                    } else if (modelKeysMap
                                            .containsKey(sPropertyName)) {
                                        // 关键字转换关系中有该属性
                                        relationMap.put(sPropertyName,
                                                sPropertyName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A property that fails is logged and skipped, and the loop goes on
                            // with the next one.
                            logger.warn("获取属性" + sPropertyName + "的对应值出错！", e);
                        }
                    }
                } else {
                    // Null here marks a model whose form class is null, while an empty map marks
                    // the other early exits and failures.
                    return null;
                }
            }
        } catch (Exception e) {
            // Any other failure is logged, and the entries gathered so far are still
            // returned.
            logger.error("获取" + modelName + "的属性对应关系出错！", e);
        }
        return relationMap;
    }

    /**
     * 
     * @param attrMap
     *            存放属性的Map
     * @param modelObj
     *            对象实例
     * @return 该对象的属性Map
     */
    public Map getClassAttrs(Map attrMap, Object modelObj) {
        // 获取属性
        PropertyDescriptor[] sProperties = PropertyUtils
                .getPropertyDescriptors(modelObj);
        // Entries are added to the caller's map and the same map is returned, so existing entries
        // stay and a property of the same name overwrites them.
        String sPropertyName = null;
        for (int i = 0; i < sProperties.length; i++) { // 遍历所有属性
            sPropertyName = sProperties[i].getName();
            try {
                if (PropertyUtils.isReadable(modelObj, sPropertyName)) { // 监测属性是否可以读取数据
                    Object value = null;
                    if (!(sProperties[i] instanceof IndexedPropertyDescriptor)) { // 判断属性是否不是数组
                        // Each getter is actually invoked; one that throws is logged below and its
                        // property is left out.
                        value = PropertyUtils.getProperty(modelObj,
                                sPropertyName);
                        attrMap.put(sPropertyName, value);
                    }
                }
            } catch (Exception e) {
                logger.warn("获取属性" + sPropertyName + "的对应值出错！", e);
            }
        }

        return attrMap;
    }

    /**
     * 基础类转换类型
     * 
     * @param modelName
     *            model类名
     */
    public Map mappingAnalysis(String modelName) {
        // key - value 形式
        // key===属性名 value===属性类型
        Map mappingMap = new HashMap();
        Map baseMap = new HashMap();// 基础类转换类型
        Map modelMap = new HashMap();// 模型类转换类型
        Map detailMap = new HashMap();// 明细类处理
        Map modelKeysMap = new HashMap();// 明细类定义关键字处理，主要用来根据关键字取值
        // The four maps go into the result before parsing starts, so callers always find them, and
        // whatever was added before an exception stays in them.
        mappingMap.put("baseMap", baseMap);
        mappingMap.put("modelMap", modelMap);
        mappingMap.put("detailMap", detailMap);
        mappingMap.put("modelKeysMap", modelKeysMap);
        try {
            Class lsTempClass = null;
            lsTempClass = ClassUtils.forName(modelName); // 根据类名称modelName获取Class对象
            // An instance is needed because the conversion rules are read through the
            // toFormPropertyMap getter.
            Object object = lsTempClass.newInstance(); // 获取Class对象的实例化对象
            // 获取属性
            PropertyDescriptor[] sProperties = PropertyUtils
                    .getPropertyDescriptors(lsTempClass);
            for (int i = 0; i < sProperties.length; i++) { // 遍历所有属性
                String sPropertyName = sProperties[i].getName();
                // Only the property named toFormPropertyMap is used; a model without it yields
                // four empty maps.
                if ("toFormPropertyMap".equals(sPropertyName)) {
                    ModelToFormPropertyMap map = (ModelToFormPropertyMap) PropertyUtils
                            .getProperty(object, "toFormPropertyMap");
                    // The list gives the model-side keys in order and the map gives the conversion
                    // for each key; a null list or map throws here and ends parsing.
                    List<String> ls = map.getPropertyList();
                    Map pMap = map.getPropertyMap();
                    for (String p : ls) {
                        if (StringUtil.isNotNull(p)) {
                            // Dotted key "fdDept.fdName" with form name "fdDeptName" splits at the
                            // first dot into model "fdDept" and attrName "fdName", so
                            // modelMap["fdDept"] gets fdName -> fdDeptName; "a.b.c" gives model
                            // "a" and attrName "b.c".
                            if (p.contains(".")) { // .key == formKey
                                Map keyForm = new HashMap();
                                String model = p.substring(0, p.indexOf("."));
                                String attrName = p.substring(
                                        p.indexOf(".") + 1, p.length());
                                // The value for a dotted key must be a String; any other type
                                // throws ClassCastException and the remaining entries are not
                                // parsed.
                                String formName = (String) pMap.get(p);
                                keyForm.put("key", attrName);
                                keyForm.put("formKey", formName);
                                // Later keys with the same prefix are added to the same inner map.
                                if (modelMap.containsKey(model)) {
                                    Map keyFormMap = (Map) modelMap.get(model);
                                    keyFormMap.put(attrName, formName);
                                } else {
                                    Map keyFormMap = new HashMap();
                                    keyFormMap.put(attrName, formName);
                                    modelMap.put(model, keyFormMap);
                                }
                            } else {
                                Object obj = pMap.get(p);
                                if (obj != null) {
                                    if (obj instanceof ModelConvertor_ModelListToFormList) {// 属性是明细明类型的集合
                                        String formsName = ((ModelConvertor_ModelListToFormList) obj)
                                                .getTPropertyName();
                                        // The key maps to the name of the form-side list property.
                                        detailMap.put(p, formsName);
                                    } else if (obj instanceof ModelConvertor_ModelListToString) {// 属性是要关联的关键字类型
                                        Map keyForm = new HashMap();
                                        String s = ((ModelConvertor_ModelListToString) obj)
                                                .getSPropertyName();
                                        String t = ((ModelConvertor_ModelListToString) obj)
                                                .getTPropertyName();
                                        // Source and target names are colon-separated lists paired
                                        // by position up to the shorter one: "fdId:fdName" with
                                        // "ids:names:extra" gives fdId -> ids and fdName -> names,
                                        // and "extra" is dropped.
                                        String[] sK = s.split(":");
                                        String[] tK = t.split(":");
                                        int len = sK.length < tK.length ? sK.length
                                                : tK.length;
                                        for (int j = 0; j < len; j++) {
                                            String sV = sK[j];
                                            String tV = tK[j];
                                            keyForm.put(sV, tV);
                                        }
                                        modelKeysMap.put(p, keyForm);
                                    } else if (obj instanceof String
                                            || obj instanceof ModelConvertor_Common) {// 属性是基础类型
                                        // String and ModelConvertor_Common values are stored
                                        // unchanged; values of any other type, and null values,
                                        // leave the key out of all four maps.
                                        baseMap.put(p, obj);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The partly filled maps are still returned.
            e.printStackTrace();
        }
        return mappingMap;
    }
    
    private Class<?> loadClass(String name) {
        try {
            // Uses this class's own class loader; any Throwable, linkage errors included, is
            // logged and turned into null.
            return FormModelAttrsUtil.class.getClassLoader().loadClass(name);
        } catch (Throwable e) {
            logger.error("加载类" + name + "出错！", e);
            return null;
        }
    }
}
