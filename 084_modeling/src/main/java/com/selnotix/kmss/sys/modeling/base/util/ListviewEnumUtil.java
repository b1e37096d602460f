/*
 * Supplies list-view configuration data in three ways. It reads six operator and input enumeration
 * types from the column enum registry and turns their values into localized labels, either as
 * keyed arrays of value/text objects or as one flat value-to-label map. It maps placeholder
 * operator tokens such as !{equal} to SQL-style operators. getAllEnum builds a new result on every
 * call, while getAllEnumNoKey and getOperatorMappingRelation fill shared static objects once,
 * under the class lock, and then return those same objects. It also builds dotted display names
 * for a chain of form fields through the data dictionary.
 */
package com.selnotix.kmss.sys.modeling.base.util;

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

public class ListviewEnumUtil {

    /**
     * Matches the separator that getPropertyByFieldAndType splits on; there it has to be escaped
     * as \\| because String.split takes a regular expression.
     */
    public static final String FIELD_SPLIT = "|";

    public static final String FIELD_VALUE_TYPE_FIX = "!{fix}";

    public static final String FIELD_VALUE_TYPE_EMPTY = "!{empty}";

    public static final String FIELD_VALUE_TYPE_DYNAMIC = "!{dynamic}";

    public static final String FIELD_VALUE_TYPE_FORMULA = "!{formula}";

    /**
     * Filled lazily by getOperatorMappingRelation and returned directly, so every caller gets this
     * same instance.
     */
    public static final Map<String, String> relationMap = new HashMap<>();

    /**
     * Cache for getAllEnumNoKey: one flat map from enum value to localized label, covering all six
     * types.
     */
    public static final JSONObject allEnumNoKey = new JSONObject();

    /**
     * Returns one entry per type, each an array of {value, text} objects; nothing is cached, so
     * labels are resolved again on each call.
     */
    public static JSONObject getAllEnum() throws Exception {
        JSONObject resultJSON = new JSONObject();
        ColumnEnums columnEnums = EnumerationTypeUtil.newInstance()
                .getColumnEnums();
        // 文本/关键字特有操作符
        Type stringType = columnEnums
                .findType("sys_modeling_listview_operator_string");
        putTypeToResult(resultJSON, "operatorString", stringType);
        // 数字/计算特有操作符
        Type numType = columnEnums
                .findType("sys_modeling_listview_operator_num");
        putTypeToResult(resultJSON, "operatorNum", numType);
        // 时间特有操作符
        Type timeType = columnEnums
                .findType("sys_modeling_listview_operator_time");
        putTypeToResult(resultJSON, "operatorTime", timeType);
        // 枚举类型字段（枚举/组织架构/单选/复选）特有操作符
        Type enumType = columnEnums
                .findType("sys_modeling_listview_operator_enum");
        putTypeToResult(resultJSON, "operatorEnum", enumType);
        // 自定义输入方式 枚举
        Type inputType = columnEnums
                .findType("sys_modeling_listview_inputType");
        putTypeToResult(resultJSON, "inputValue", inputType);
        // 固定条件过滤方式
        Type predefindedWhereType = columnEnums
                .findType("sys_modeling_listview_predefindedWhereType_enum");
        putTypeToResult(resultJSON, "predefindedWhereType", predefindedWhereType);
        return resultJSON;
    }

    /**
     * 获取约定的操作符与实际操作符的关联关系
     */
    public static synchronized Map<String,String> getOperatorMappingRelation() {
        // The emptiness check inside a synchronized method means the entries are written once, by
        // the first caller.
        if (relationMap.isEmpty()) {
            relationMap.put("!{notequal}","<>");
            relationMap.put("!{equal}","=");
            // Unlike the other entries, this one is a pattern with a !{value} placeholder rather
            // than a bare operator.
            relationMap.put("!{contain}","%!{value}%");
            relationMap.put("!{less}","<");
            relationMap.put("!{lessEqual}","<=");
            relationMap.put("!{more}",">");
            relationMap.put("!{moreEqual}",">=");
            // The numbered variants resolve to the same operators as their plain forms.
            relationMap.put("!{less2}","<");
            relationMap.put("!{more2}",">");
            relationMap.put("!{lessEqual2}","<=");
            relationMap.put("!{moreEqual2}",">=");
        }
        return relationMap;
    }

    /**
     * 根据约定的操作符key获取实际的操作符
     *
     */
    public static String getOperator(String key) throws Exception {
        Map<String, String> relationMap = getOperatorMappingRelation();
        if (relationMap.containsKey(key)) {
            return relationMap.get(key);
        }
        // An unknown or null key yields an empty string, not null.
        return "";
    }

    public static synchronized JSONObject getAllEnumNoKey() throws Exception {
        // All types are merged into one object, so a value that appears in two types keeps the
        // label of the type loaded later.
        if(allEnumNoKey.isEmpty()){
            ColumnEnums columnEnums = EnumerationTypeUtil.newInstance().getColumnEnums();
            // 文本/关键字特有操作符
            Type stringType = columnEnums.findType("sys_modeling_listview_operator_string");
            putTypeToResult(allEnumNoKey, "", stringType);
            // 数字/计算特有操作符
            Type numType = columnEnums.findType("sys_modeling_listview_operator_num");
            putTypeToResult(allEnumNoKey, "", numType);
            // 时间特有操作符
            Type timeType = columnEnums.findType("sys_modeling_listview_operator_time");
            putTypeToResult(allEnumNoKey, "", timeType);
            // 枚举类型字段（枚举/组织架构/单选/复选）特有操作符
            Type enumType = columnEnums.findType("sys_modeling_listview_operator_enum");
            putTypeToResult(allEnumNoKey, "", enumType);
            // 自定义输入方式 枚举
            Type inputType = columnEnums.findType("sys_modeling_listview_inputType");
            putTypeToResult(allEnumNoKey, "", inputType);
            // 固定条件过滤方式
            Type predefindedWhereType = columnEnums.findType("sys_modeling_listview_predefindedWhereType_enum");
            putTypeToResult(allEnumNoKey, "", predefindedWhereType);
        }
        return allEnumNoKey;
    }

    private static void putTypeToResult(JSONObject resultJSON, String key,
            Type type) {
        // An existing key is left untouched, so a named group is never rebuilt within the same
        // result.
        if (resultJSON.containsKey(key)) {
            return;
        }
        // An empty key selects flat mode, in which each value becomes a property of resultJSON
        // itself.
        if (StringUtil.isNull(key)) {
            for (int i = 0; i < type.getValueLabels().size(); i++) {
                ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
                String _bundle = valueLabel.getBundle();
                // A value label with no bundle of its own falls back to the bundle declared on its
                // type.
                if (StringUtil.isNull(_bundle)) {
                    _bundle = type.getBundle();
                }
                String label = ResourceUtil.getString(
                        valueLabel.getLabelKey(),
                        _bundle);
                resultJSON.put(valueLabel.getValue(), label);
            }
        } else {
            JSONArray array = new JSONArray();
            for (int i = 0; i < type.getValueLabels().size(); i++) {
                JSONObject valueJSON = new JSONObject();
                ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
                String _bundle = valueLabel.getBundle();
                if (StringUtil.isNull(_bundle)) {
                    _bundle = type.getBundle();
                }
                String label = ResourceUtil.getString(
                        valueLabel.getLabelKey(),
                        _bundle);
                valueJSON.put("value", valueLabel.getValue());
                valueJSON.put("text", label);
                array.add(valueJSON);
            }
            resultJSON.put(key, array);
        }
    }

    /**
     * 根据表单字段与类型获取以"."连接的字段显示名
     *
     */
    public static String getPropertyByFieldAndType(String fdModelName,String field,String fieldType) {
        String result = "";
        // The model name is put in front so that each field segment pairs with the model that owns
        // it. For field "a|b", fieldType "M2" and fdModelName "M1", fieldType becomes "M1|M2",
        // pairing a with M1 and b with M2. fieldType therefore needs at least one segment fewer
        // than field.
        fieldType=fdModelName+"|"+fieldType;
        String[] fieldArray = field.split("\\|");
        String[] fieldTypeArray = fieldType.split("\\|");
        StringBuffer propertyText = new StringBuffer();
        for (int j = 0; j < fieldArray.length; j++) {
            propertyText.append(getPropertyText(fieldArray[j],fieldTypeArray[j]) + ".");
        }
        // Drops the trailing dot. A segment whose text can't be resolved still adds an empty part,
        // e.g. "Name..Dept".
        if (propertyText.length() > 0) {
            result = propertyText.substring(0, propertyText.length()-1);        }
        return result;
    }

    /**
     * 根据表单字段与类型获取字段名
     *
     */
    public static String getPropertyText(String fdPropertyName,String fdModelName) {
        // Despite its name, the second argument is the model looked up in the data dictionary; a
        // blank argument, an unknown model or an unknown property all give "".
        if (StringUtil.isNotNull(fdPropertyName) && StringUtil.isNotNull(fdModelName)){
            SysDictModel sysDictModel = SysDataDict.getInstance().getModel(fdModelName);
            if(sysDictModel!=null && sysDictModel.getPropertyMap().containsKey(fdPropertyName)){
                SysDictCommonProperty sysDictCommonProperty = sysDictModel.getPropertyMap().get(fdPropertyName);
                return ResourceUtil.getString(sysDictCommonProperty.getMessageKey());
            }
        }
        return "";
    }
}
