/*
 * Converts OperationParameters to a JSON string and back, skipping transient fields both ways so
 * the two methods agree on which fields are carried. json2Obj uses a class map so that entries of
 * the additionOperations collection are rebuilt as AdditionOperationParameters. It then repairs
 * the parameter field when it was stored as nested JSON.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.AdditionOperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * OperationParameters实体类 和 json字符串相互转换的工具类。
 * 在流程暂挂功能中，需要该工具。
 * 
 */
public abstract class OperationParametersUtil {


	public static String obj2Json(OperationParameters oparam) {
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setIgnoreTransientFields(true);
		JSONObject json = JSONObject.fromObject(oparam, jsonConfig);
		return json.toString();
	}

	public static OperationParameters json2Obj(String json) {
		// 1、将json转换为JSONObject对象。
		JSONObject json2 = JSONObject.fromObject(json);
		// 2、将AdditionOperationParameters设置为JsonConfig的ClassMap，以供toBean函数调用。
		Map<String, Class<?>> map = new HashMap<String, Class<?>>(1);
		// Without this mapping, json-lib would not know the element type and could not rebuild the
		// list entries as AdditionOperationParameters.
		map.put("additionOperations", AdditionOperationParameters.class);
		// 3、设定toBean采用的配置。
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setIgnoreTransientFields(true);
		jsonConfig.setRootClass(OperationParameters.class);
		jsonConfig.setClassMap(map);
		// 4、调用toBean方法，返回目标对象。
		OperationParameters oparam = (OperationParameters) JSONObject.toBean(json2,jsonConfig);
		// json-lib reads a nested parameter text back as an object, which toBean cannot put into the string
		if (json2.get("parameter") instanceof JSONObject) {
			// getString returns the nested object's JSON text, so a stored {"a":1} comes back as
			// the string {"a":1}.
			oparam.setParameter(json2.getString("parameter"));
		}
		return oparam;
	}
}
