/*
 * Converts a list of models into a JSON array by calling toJson on each element in order. A null
 * or empty list gives an empty array.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * 流程仿真 List转JSONArray 实现类
 *
 */
public class ListToJSONArrayImp implements IListToJSONArray{

    @Override
    public <T> JSONArray convertListToJSONArray(List<T> modes) {
        JSONArray result = new JSONArray();
        if(modes == null || modes.size() <= 0) {
            return result;
        }
        for(T t:modes) {
            // Each element must implement IModelToJson, or the cast throws a ClassCastException.
            IModelToJson modelToJson = (IModelToJson)t;
            result.add(modelToJson.toJson());    
        }
        return result;
    }
}
