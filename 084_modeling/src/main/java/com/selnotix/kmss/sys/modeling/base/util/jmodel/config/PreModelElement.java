/*
 * Describes an upstream-model configuration: the preModel field name, a match logic string and a
 * list of WhereTarget query conditions. swapArrayList walks a JSON array under a key and builds
 * each element through toDetailEle, which copies only the keys that are present.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * preModel
 */
public class PreModelElement extends ActionJson {
	/**
	 * preModel字段
	 */
	private String name;

	/**
	 * 匹配逻辑
	 */
	private String preModelWhereType;

	/**
	 * preModel查询条件
	 */
	private List<WhereTarget> preModelWhere;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns an empty list, never null, when json is null, when the key fails
	 * StringUtil.isNotNull, or when the key is absent. A non-array value under the key makes
	 * getJSONArray throw JSONException.
	 */
	public static List swapArrayList(JSONObject json, String key) {
		List<PreModelElement> preModelEleList = new ArrayList<>();
		if (json != null && StringUtil.isNotNull(key)
				&& json.containsKey(key)) {
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.size(); i++) {
				PreModelElement item = PreModelElement
						.toDetailEle(array.getJSONObject(i));
				preModelEleList.add(item);
			}
			return preModelEleList;
		}
		return preModelEleList;
	}

	/**
	 * Takes conditions from the preModelWhere key and the match logic from preModelWhereType; e.g.
	 * {"name":"f","id":"1"} yields a null condition list. No key is required, so an empty object
	 * gives an instance whose name, id, condition list and match logic are all null.
	 */
	public static PreModelElement toDetailEle(JSONObject jsonObject) {
		PreModelElement preModelEle = new PreModelElement();
		if (jsonObject.containsKey("preModelWhere")) {
			preModelEle.setPreModelWhere((List<WhereTarget>) JSONArray.toCollection(
					jsonObject.getJSONArray("preModelWhere"), WhereTarget.class));
		}
		if (jsonObject.containsKey("name")) {
			preModelEle.setName(jsonObject.getString("name"));
		}
		if (jsonObject.containsKey("id")) {
			preModelEle.setId(jsonObject.getString("id"));
		}
		if (jsonObject.containsKey("preModelWhereType")) {
			preModelEle.setPreModelWhereType(jsonObject.getString("preModelWhereType"));
		}
		return preModelEle;
	}

	public String getPreModelWhereType() {
		return preModelWhereType;
	}

	public void setPreModelWhereType(String preModelWhereType) {
		this.preModelWhereType = preModelWhereType;
	}

	public List<WhereTarget> getPreModelWhere() {
		return preModelWhere;
	}

	public void setPreModelWhere(List<WhereTarget> preModelWhere) {
		this.preModelWhere = preModelWhere;
	}
}
