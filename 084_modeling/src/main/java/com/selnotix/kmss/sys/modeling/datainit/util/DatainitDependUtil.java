/*
 * Turns a set of functions, each of which lists the targets it depends on, into a map keyed by
 * target id. Each map value is a JSON object holding that target's id and name and a "dependFuncs"
 * array of the functions that need it. Targets whose ids are in targetIdCrumb are skipped. A
 * function is added to a target's array only once, based on its fdId.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependTargetBo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DatainitDependUtil {

	/**
	 * Example: function A depends on targets X and Y, and function B depends on X. The result is X
	 * with dependFuncs [A, B] and Y with [A]. When the crumb contains Y, only X remains.
	 */
	@SuppressWarnings("all")
	public static Map<String, JSONObject> formatDepend(Set<ModelingDependBo> dependSet,
			Set<String> targetIdCrumb) {
		Map<String, JSONObject> dependMap = new HashMap<String, JSONObject>();
		for (ModelingDependBo bo : dependSet) {
			Set<ModelingDependTargetBo> dependTargets = bo.getDependTargets();
			for (ModelingDependTargetBo appBo : dependTargets) {
				String targetId = appBo.getFdId();
				// A null crumb means that no target is skipped.
				if (targetIdCrumb != null && targetIdCrumb.contains(targetId)) {
					continue;
				}
				if (dependMap.containsKey(targetId)) {
					JSONObject depends = dependMap.get(targetId);
					JSONArray dependFuncs = depends.getJSONArray("dependFuncs");
					boolean isExist = false;
					// A linear scan by fdId, so a function reached twice for the same target is
					// not appended twice.
					Iterator<JSONObject> it = dependFuncs.iterator();
					while (it.hasNext()) {
						JSONObject dependFunc = it.next();
						if (bo.getFdId().equals(dependFunc.getString("fdId"))) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						buildDependFuncs(bo, dependFuncs);
					}
				} else {
					JSONObject depends = new JSONObject();
					depends.put("fdId", targetId);
					depends.put("fdName", appBo.getFdName());
					JSONArray funcArr = new JSONArray();
					buildDependFuncs(bo, funcArr);
					depends.put("dependFuncs", funcArr);
					dependMap.put(targetId, depends);
				}
			}
		}
		return dependMap;
	}

	/**
	 * Each function entry carries fdId, fdName, text and url, in that order.
	 */
	private static void buildDependFuncs(ModelingDependBo bo, JSONArray dependFuncs) {
		JSONObject funcJson = new JSONObject();
		funcJson.put("fdId", bo.getFdId());
		funcJson.put("fdName", bo.getFdName());
		funcJson.put("text", bo.getText());
		funcJson.put("url", bo.getUrl());
		dependFuncs.add(funcJson);
	}
}
