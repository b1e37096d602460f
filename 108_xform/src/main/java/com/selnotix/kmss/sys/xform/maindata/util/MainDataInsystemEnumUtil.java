/*
 * Builds localized option lists for main-data in-system query settings from named column-enum
 * types, and maps operator placeholder tokens to comparison strings. getAllEnum and
 * getAllEnumNoKey both pass enum types through putTypeToResult. With a non-empty key, each type
 * becomes an array of value/text objects under that key. With an empty key, values map straight to
 * labels in one flat object. relationMap and allEnumNoKey are static caches that synchronized
 * getters fill on first use, and getPropertyByFieldAndType turns a pipe-separated property path
 * into dotted message text through the data dictionary.
 */
package com.selnotix.kmss.sys.xform.maindata.util;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.ColumnEnums;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MainDataInsystemEnumUtil {

    public static final String SYS_XFORM_MAIN_DATA_INSYSTEM_FIELD_SPLIT = "|";

    public static final String INSYSTEM_FIELD_VALUE_TYPE_FIX = "!{fix}";

    public static final String INSYSTEM_FIELD_VALUE_TYPE_EMPTY = "!{empty}";

    public static final String INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC = "!{dynamic}";

    // Stays empty until getOperatorMappingRelation first runs; after that, the same instance is
    // returned to every caller.
    public static Map relationMap = new HashMap();

    // Filled once by getAllEnumNoKey, because it only loads when this object is still empty.
    public static JSONObject allEnumNoKey = new JSONObject();

    // Builds a new object on every call, with six keys such as "operatorNum", each holding an
    // array like [{"value":..., "text":...}]; labels are resolved at call time, so nothing is
    // cached here.
    public static JSONObject getAllEnum() throws Exception {
        JSONObject resultJSON = new JSONObject();
        ColumnEnums columnEnums = EnumerationTypeUtil.newInstance()
                .getColumnEnums();
        Type type = columnEnums
                .findType("mainData_insystem_operator_string");
        putTypeToResult(resultJSON, "operatorString", type);
        type = columnEnums.findType("mainData_insystem_operator_num");
        putTypeToResult(resultJSON, "operatorNum", type);
        type = columnEnums.findType("mainData_insystem_operator_time");
        putTypeToResult(resultJSON, "operatorTime", type);
        type = columnEnums.findType("mainData_insystem_operator_enum");
        putTypeToResult(resultJSON, "operatorEnum", type);
        type = columnEnums.findType("mainData_insystem_inputType");
        putTypeToResult(resultJSON, "inputValue", type);

        type = columnEnums.findType("mainData_show_relateType");
        putTypeToResult(resultJSON, "relateType", type);
        return resultJSON;
    }

    // Synchronized so that the empty check and the fill happen together and the map is populated
    // only once. "!{contain}" maps to a template with !{value} wrapped in % signs instead of a
    // plain symbol, and each 2-suffixed key maps to the same symbol as its plain counterpart.
    public static synchronized Map getOperatorMappingRelation() {
        if (relationMap.isEmpty()) {
            relationMap.put("!{equal}", "=");
            relationMap.put("!{contain}", "%!{value}%");
            relationMap.put("!{less}", "<");
            relationMap.put("!{lessEqual}", "<=");
            relationMap.put("!{more}", ">");
            relationMap.put("!{moreEqual}", ">=");
            relationMap.put("!{less2}", "<");
            relationMap.put("!{more2}", ">");
            relationMap.put("!{lessEqual2}", "<=");
            relationMap.put("!{moreEqual2}", ">=");
        }
        return relationMap;
    }

    // An unknown key yields "" rather than null, so callers can concatenate the result directly.
    public static String getOperator(String key) throws Exception {
        Map relationMap = getOperatorMappingRelation();
        if (relationMap.containsKey(key)) {
            return (String) relationMap.get(key);
        }
        return "";
    }

    // Flattens five types into one value-to-label lookup (relateType is left out); if two types
    // share a value, the later type's label replaces the earlier one.
    public static synchronized JSONObject getAllEnumNoKey() throws Exception {
        if (allEnumNoKey.isEmpty()) {
            ColumnEnums columnEnums = EnumerationTypeUtil.newInstance()
                    .getColumnEnums();
            Type type = columnEnums
                    .findType("mainData_insystem_operator_string");
            putTypeToResult(allEnumNoKey, "", type);
            type = columnEnums.findType("mainData_insystem_operator_num");
            putTypeToResult(allEnumNoKey, "", type);
            type = columnEnums.findType("mainData_insystem_operator_time");
            putTypeToResult(allEnumNoKey, "", type);
            type = columnEnums.findType("mainData_insystem_operator_enum");
            putTypeToResult(allEnumNoKey, "", type);
            type = columnEnums.findType("mainData_insystem_inputType");
            putTypeToResult(allEnumNoKey, "", type);
        }
        return allEnumNoKey;
    }

    private static void putTypeToResult(JSONObject resultJSON, String key,
            Type type) {
        // An existing key is never overwritten. With an empty key, the check looks for a "" entry,
        // so a flat merge still runs unless some enum value is itself "".
        if (resultJSON.containsKey(key)) {
            return;
        }
        // An empty key selects flat mode: each enum value becomes its own key with the label as
        // the value.
        if (StringUtil.isNull(key)) {
            for (int i = 0; i < type.getValueLabels().size(); i++) {
                ValueLabel valueLabel = (ValueLabel) type.getValueLabels()
                        .get(i);
                // A value label without its own bundle falls back to the type's bundle, so the
                // message key resolves in the right resource file.
                String _bundle = valueLabel.getBundle();
                if (StringUtil.isNull(_bundle)) {
                    _bundle = type.getBundle();
                }
                String label = ResourceUtil.getString(
                        valueLabel.getLabelKey(), _bundle);
                resultJSON.put(valueLabel.getValue(), label);
            }
        } else {
            JSONArray array = new JSONArray();
            for (int i = 0; i < type.getValueLabels().size(); i++) {
                JSONObject valueJSON = new JSONObject();
                ValueLabel valueLabel = (ValueLabel) type.getValueLabels()
                        .get(i);

                String _bundle = valueLabel.getBundle();
                if (StringUtil.isNull(_bundle)) {
                    _bundle = type.getBundle();
                }
                String label = ResourceUtil.getString(
                        valueLabel.getLabelKey(), _bundle);
                valueJSON.put("value", valueLabel.getValue());
                valueJSON.put("text", label);
                array.add(valueJSON);
            }
            resultJSON.put(key, array);
        }
    }

    // Pairs each path segment with the model it belongs to by prefixing fdModelName to fieldType.
    // For example, model A, field "dept|name" and fieldType "B" give [dept,name] and [A,B], so the
    // result is A.dept's text + "." + B.name's text. fieldType must supply at least one model
    // fewer than field has segments, or the array index runs out.
    public static String getPropertyByFieldAndType(String fdModelName,
            String field, String fieldType) {
        String result = "";
        fieldType = fdModelName + "|" + fieldType;
        String[] fieldArray = field.split("\\|");
        String[] fieldTypeArray = fieldType.split("\\|");
        StringBuffer propertyText = new StringBuffer();
        for (int j = 0; j < fieldArray.length; j++) {
            propertyText.append(
                    getPropertyText(fieldArray[j], fieldTypeArray[j]) + ".");
        }
        // Drops the trailing dot added after the last segment; a segment with no dictionary match
        // contributes an empty piece between dots.
        if (propertyText.length() > 0) {
            result = propertyText.substring(0, propertyText.length() - 1);
        }
        return result;
    }

    // Returns "" when either name is empty, the model is not in the dictionary, or the property is
    // absent from its property map.
    public static String getPropertyText(String fdPropertyName,
            String fdModelName) {
        if (StringUtil.isNotNull(fdPropertyName)
                && StringUtil.isNotNull(fdModelName)) {
            SysDictModel sysDictModel = SysDataDict.getInstance()
                    .getModel(fdModelName);
            if (sysDictModel != null) {
                if (sysDictModel.getPropertyMap().containsKey(fdPropertyName)) {
                    SysDictCommonProperty sysDictCommonProperty = sysDictModel
                            .getPropertyMap().get(fdPropertyName);
                    return ResourceUtil
                            .getString(sysDictCommonProperty.getMessageKey());
                }
            }
        }
        return "";
    }
}
