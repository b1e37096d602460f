/*
 * Filters form field definitions against two fixed name lists: workflow fields and predefined
 * approval fields. Callers pass a JSON array, the key to read from each element and one of the
 * lists. Matching elements are removed from the array in place and their text labels returned.
 * removeTexts can then strip those labels from a semicolon-joined text.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * ClassName: FlowFieldsFilterUtil
 * 流程相关字段以及默认值的过滤
 *
 */
public class FlowFieldsFilterUtil {

    // 流程相关字段
    private static List<String> flowFields = new ArrayList<>();
    static {
        flowFields.add("docStatus");
        flowFields.add("LbpmExpecterLog_fdNode");
        flowFields.add("LbpmExpecterLog_fdHandler");
    }

    /**
     * Returns the shared static list itself, so a caller that changes it changes the filter for
     * every later caller.
     */
    public static List<String> getFlowFields(){
        return flowFields;
    }

    private static List<String> predefinedFields = new ArrayList<>();
    static {
        predefinedFields.add("approval");
        predefinedFields.add("approved");
    }

    public static List<String> getPredefinedFields(){
        return predefinedFields;
    }

     /**
	 * 从jsonArray中删除元素(jsonKey对应的值)，返回删除的JSONObject中text对应的值
	 * @param jsonArray
	 * @param jsonKey： column_name|property_name
	 * @param fields： flowFields|predefinedFields：
	 */
    @SuppressWarnings("unchecked")
	public static List<String> removeFromArrayIfContainsFlowField(JSONArray jsonArray, String jsonKey, List<String> fields){
        List<String> removedText = new ArrayList<>();
        // Matches are collected first and removed after the loop, because removing from jsonArray
        // while iterating over it could break the iteration.
        List<JSONObject> delJSON = new ArrayList<>();
        for (Object o : jsonArray){
            // Each element must be a JSONObject; any other element type fails the cast.
            JSONObject jsonObject = (JSONObject) o;
            if(isContainsFlowField(jsonObject, jsonKey, fields)) {
                delJSON.add(jsonObject);
            }
        }
        if(!delJSON.isEmpty()){
            for(JSONObject json : delJSON){
                // Elements without a text key are still removed but add nothing to the returned
                // list, so the list can be shorter than the number removed.
                if(json.containsKey("text"))
                    removedText.add(json.getString("text"));
                jsonArray.remove(json);
            }
            return removedText;
        }
        return removedText;
    }

    /**
     * Drops the whole ";"-separated entries of text that equal a removed text, e.g. "A;B;C"
     * without "B" becomes "A;C".
     */
    public static String removeTexts(String text, List<String> removedText) {
        // The limit of -1 keeps empty entries, so "A;;B" splits into three parts and empty parts
        // survive the join; removeAll drops every occurrence of a removed text, not just the
        // first.
        List<String> kept = new ArrayList<>(Arrays.asList(text.split(";", -1)));
        kept.removeAll(removedText);
        return String.join(";", kept);
    }

    /**
	 * 是否包含过虑字段
	 * @param json
	 * @param jsonKey：column_name|property_name
	 * @param fields：flowFields|predefinedFields
	 */
    public static boolean isContainsFlowField(JSONObject json, String jsonKey, List<String> fields){
        if(json.containsKey(jsonKey)){
            // Matching is by substring, so a value such as "fd_docStatus_1" matches "docStatus".
            // An element without jsonKey gives false.
            String field = json.getString(jsonKey);
            for(String f : fields)
                if(field.contains(f))
                    return true;
            return fields.contains(field);
        }else
            return false;
    }

}
