/*
 * Keeps per-field search weights for eight known fields in a static map. The map starts with
 * built-in defaults and is overlaid by values stored in the system configuration. getBoosting
 * reads the stored values into the shared map, and setBoosting merges new values into it and saves
 * the whole map. The two remaining methods turn a field's entry into a float boost, falling back
 * to 1.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 全文检索字段boosting权重配置，保存在系统配置表中
 */
public class FieldBoostingUtil {
    private static Logger log = Logger
            .getLogger(FieldBoostingUtil.class);
    private static final String FIELD_BOOST_CONFIG = "com.selnotix.kmss.sys.ftsearch.fieldBoostConfig";
    private static Map<String, String> fieldBoostingMap = new HashMap<String, String>();
    /**
     * Only these fields are read back from the stored configuration, and only they receive a
     * configured boost in setFieldBoosting.
     */
    private static List<String> keySet = new ArrayList<String>();
    private static ISysAppConfigService sysAppConfigService = null;

    static {

        try {
            // The bean lookup runs first, so if it throws, keySet stays empty and setFieldBoosting
            // passes every field's own boost through unchanged.
            sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
                    .getBean("sysAppConfigService");
            keySet.add("title");
            keySet.add("subject");
            keySet.add("creator");
            keySet.add("fileName");
            keySet.add("fullText");
            keySet.add("keyword");
            keySet.add("content");
            keySet.add("fdDescription");
            
            fieldBoostingMap.put("title","9");     
            fieldBoostingMap.put("subject","9");
            fieldBoostingMap.put("creator","1");
            fieldBoostingMap.put("fileName","1");
            fieldBoostingMap.put("fullText","1");
            fieldBoostingMap.put("keyword","15");
            fieldBoostingMap.put("content","1");
            fieldBoostingMap.put("fdDescription","1");
        } catch (Exception e) {
            log.error("boosting config load failed,please confirm it!", e);
        }
    }

    public static Map<String, String> getBoosting() throws Exception {
        // Every call queries the store, and a stored value overwrites the default: keyword stored
        // as "20" replaces "15". The same static map is returned to all callers.
        Map map = sysAppConfigService.findByKey(FIELD_BOOST_CONFIG);
        for (String key : keySet) {
            Object obj = map.get(key);
            if (obj != null) {
                fieldBoostingMap.put(key, obj.toString());
            }
        }
        
        return fieldBoostingMap;
    }
    
    public static void setBoosting(Map<String, String> boostingMap) throws Exception {
        if ((boostingMap == null) || boostingMap.isEmpty()) {
            return;
        }
        
        // Keys outside keySet are stored as well and stay in the in-memory map, but getBoosting
        // never reloads them from the store.
        for (String key : boostingMap.keySet()) {
            fieldBoostingMap.put(key, boostingMap.get(key));
        }
        
        sysAppConfigService.add(FIELD_BOOST_CONFIG, fieldBoostingMap);
    }
    
    /*
     * 获取指定的域权重值 默认权重为1
     */
    public static float getFieldBoosting(String fieldName) throws Exception {
        if (fieldName == null) {
            return 1F;
        }
        float boostingValue = 1F;
        String boost = getBoosting().get(fieldName);
        if (boost != null) {
            try {
                // For example "9" gives 9.0; an unparsable value is logged and the default of 1 is
                // kept.
                boostingValue = Float.parseFloat(boost);
            } catch (Exception e) {
                log.error("字段: " + fieldName + "boosting转换异常 ：" + boost, e);
            }
        }
        return boostingValue;
    }

    /**
     * The boost a field gets in the index schema: the configured weight for the fields that have
     * one (title, subject, keyword ...), the field's own boost for the others and when the
     * configuration cannot be read.
     */
    public static float setFieldBoosting(String fieldName, float boost) {
        // A field without a configured weight keeps its own boost: fdName with 2.0 returns 2.0.
        if (fieldName == null || !keySet.contains(fieldName)) {
            return boost;
        }
        try {
            return getFieldBoosting(fieldName);
        } catch (Exception e) {
            log.error("boosting config load failed: " + fieldName, e);
            return boost;
        }
    }
}
