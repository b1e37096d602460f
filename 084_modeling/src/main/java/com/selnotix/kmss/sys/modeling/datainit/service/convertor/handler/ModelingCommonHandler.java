/*
 * Fills in the creator and creation time of an imported model by reflection. A field-name map
 * turns the logical keys creator and createTime into setter names. The creator is loaded as a
 * SysOrgPerson using the process runtime's doc creator id, and the time is the process runtime's
 * start time. Each step has its own try block, so a model that lacks one setter still gets the
 * other.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingCommonHandler {
    
    private static final Logger logger = LoggerFactory.getLogger(ModelingCommonHandler.class);
    private final static Map<String,String> DEFAULT_FIELD_NAME_MAP = new HashMap<>();
    
    static {
        // These are the default mappings from logical key to model field. For example, creator
        // maps to docCreator, which produces the setter setDocCreator.
        DEFAULT_FIELD_NAME_MAP.put("creator", "docCreator");
        DEFAULT_FIELD_NAME_MAP.put("createTime", "docCreateTime");
    }
    
    /**
     * Returns the static map itself, not a copy, so a caller that adds to it changes the defaults
     * for every later caller.
     */
    public static Map<String, String> getDefaultFieldNameMap() {
        return DEFAULT_FIELD_NAME_MAP;
    }
    /***
     * 设置填充创建人和创建时间的工具方法
     * @param importContext
     * @param service
     * @param fieldNameMap
     */
    public static void initCreateInfo(ImportContext importContext,IBaseService service,Map<String,String> fieldNameMap) {
        try {
            //设置创建人
            String methodName = getSetMethodName(fieldNameMap, "creator");
            // A null name means the caller's map has no creator entry, so this step is skipped.
            if (methodName != null) {
                // getMethod only finds a public method whose single parameter type is exactly
                // SysOrgPerson. Otherwise it throws NoSuchMethodException, which is only logged at
                // debug level below.
                Method m = importContext.getModel().getClass().getMethod(methodName, SysOrgPerson.class);
                if (m != null) {
                    SysOrgPerson person = (SysOrgPerson)service.findByPrimaryKey(importContext.getProcessRuntime().getDocCreatorId(), SysOrgPerson.class, false);
                    m.invoke(importContext.getModel(), person);
                }
            }
        } catch (NoSuchMethodException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("忽略："+e+" "+importContext.getModel().getClass());
            } 
        } catch (Exception e) {
            // Any other failure, such as an error while invoking the setter, is logged and does
            // not stop the creation-time step that follows.
            logger.error(e.getMessage(), e);
        }
        try {
            //设置创建时间
            String methodName = getSetMethodName(fieldNameMap, "createTime");
            if (methodName != null) {
                Method m = importContext.getModel().getClass().getMethod(methodName, Date.class);
                if (m != null) {
                    // Every model handled with the same ProcessRuntime gets the same creation
                    // time.
                    m.invoke(importContext.getModel(), importContext.getProcessRuntime().getStartTime());
                }
            }
        } catch (NoSuchMethodException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("忽略："+e+" "+importContext.getModel().getClass());
            } 
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    
    /**
     * Builds a JavaBean setter name by upper-casing the first character of the mapped field. For
     * example, createTime mapped to docCreateTime gives setDocCreateTime, and a key absent from
     * the map gives null.
     */
    private static String getSetMethodName(Map<String,String> fieldNameMap,String key) {
        if (!fieldNameMap.containsKey(key)) {
            return null;
        }
        String fieldName = fieldNameMap.get(key);
        fieldName = "set" + fieldName.substring(0, 1).toUpperCase()
                + fieldName.substring(1);
        return fieldName;
    }
}
