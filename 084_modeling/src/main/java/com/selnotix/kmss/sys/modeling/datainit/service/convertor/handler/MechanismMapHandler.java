/*
 * Before JSON-to-form conversion, beforeJSONToForm moves each top-level entry named in
 * mechanismFormMapping into a mechanismMap object under its mechanism key and deletes the
 * top-level key. After conversion, afterJSONToForm replaces each raw value in the form's mechanism
 * map with a bean of the form class registered for that key. The two steps must run in that order
 * around the conversion, because the second expects the map's values to still be raw JSON data.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.module.core.register.loader.ModuleDictUtil;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MechanismMapHandler {
    private static final Logger log = LoggerFactory.getLogger(MechanismMapHandler.class);
  //处理单独放在mechanismMap中进行导出的机制
    private static Map<String, String> mechanismFormMapping = new HashMap<>();

    static {
        // Keys are top-level property names in the imported JSON, and values are the mechanism
        // keys they are filed under. For example, kmsMultidocSubsideForm ends up as
        // mechanismMap.IKmsMultidocSubsideModel.
        mechanismFormMapping.put("kmArchivesFileTemplateForm", "IKmArchivesFileTemplateModel");
        mechanismFormMapping.put("kmsMultidocSubsideForm", "IKmsMultidocSubsideModel");
        mechanismFormMapping.put("sysNumberMainMappForm", "SysNumberMainMapp");
    }


    /**
     * JSON转为表单前，把机制数据归入mechanismMap
     *
     * @param importContext
     */
    public static void beforeJSONToForm(ImportContext importContext) {
        JSONObject mainJson = importContext.getJson();
        Map<String, Object> mechanismMap = new HashMap<>();
        if (mainJson.containsKey("mechanismMap")) {
            // An existing mechanismMap is reused, so entries that were exported there directly are
            // kept and the lifted entries are merged into it.
            mechanismMap = mainJson.getJSONObject("mechanismMap");
        }
        for (String key : mechanismFormMapping.keySet()) {
            JSONObject json = mainJson.getJSONObject(key);
            // For SysNumberMainMapp, an existing non-null entry in mechanismMap wins, so
            // sysNumberMainMappForm is dropped without overwriting it. The other two keys always
            // overwrite.
            if ("SysNumberMainMapp".equals(mechanismFormMapping.get(key))) {
                if (!mechanismMap.containsKey(mechanismFormMapping.get(key)) || mechanismMap.get(mechanismFormMapping.get(key)) == null) {
                    mechanismMap.put(mechanismFormMapping.get(key), json);
                }
            } else {
                mechanismMap.put(mechanismFormMapping.get(key), json);
            }
            // The top-level key is removed in both branches, so after this call the data exists
            // only under mechanismMap.
            mainJson.remove(key);
        }
        mainJson.put("mechanismMap", mechanismMap);
    }


    /**
     * JSON转为表单后，按机制key找到对应的表单类，把mechanismMap中的数据转换为表单对象
     * @param importContext
     */
    public static void afterJSONToForm(ImportContext importContext) {
        // The map is changed in place, so the form keeps the converted objects.
        Map<String, Object> mechanismMap = importContext.getForm().getMechanismMap();
        if (mechanismMap != null) {
            for (Map.Entry<String, Object> entry : mechanismMap.entrySet()) {
                String mechanismKey = entry.getKey();
                String modelFullName = ModuleDictUtil.getMechanismModelFullNameByKey(mechanismKey);
                if (StringUtil.isNull(modelFullName)) {
                    // A key with no registered model is kept with a null value rather than
                    // removed, and no conversion is attempted for it.
                    mechanismMap.put(entry.getKey(), null);
                    if (log.isDebugEnabled()) {
                        log.debug(mechanismKey + "找不到对应机制ModelName，跳过转换");
                    }
                    continue;
                }
                // The json-lib config targets the form class found for the resolved model name and
                // skips the converter's export-ignore fields. Passing the value through fromObject
                // first means both JSON objects and plain maps can be turned into the bean.
                JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(ModuleDictUtil.getMechanismFormClass(modelFullName), null, importContext.getConvertor().buildExportIgnoreFileds());
                mechanismMap.put(entry.getKey(), JSONObject.toBean(JSONObject.fromObject(entry.getValue()), jc));
            }
        }
    }


}
