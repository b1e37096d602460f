/*
 * Models a detail-table configuration: the detail field name, a match logic string, and two
 * WhereTarget lists, one for query conditions and one for the results to pass on. swapArrayList
 * reads a JSON array under a key and turns each element into a DetailEle through toDetailEle,
 * which copies only the keys that are present.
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
 * 明细表配置
 */
public class DetailEle extends ActionJson {
	/**
	 * 明细表字段
	 */
	private String name;

	/**
	 * 匹配逻辑
	 */
	private String detailWhereType;

	/**
	 * 当前表查询条件
	 */
	private List<WhereTarget> where;

	/**
	 * 传递结果
	 */
	private List<WhereTarget> target;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetailWhereType() {
		return detailWhereType;
	}

	public void setDetailWhereType(String detailWhereType) {
		this.detailWhereType = detailWhereType;
	}

	public List<WhereTarget> getWhere() {
		return where;
	}

	public void setWhere(List<WhereTarget> where) {
		this.where = where;
	}

	public List<WhereTarget> getTarget() {
		return target;
	}

	public void setTarget(List<WhereTarget> target) {
		this.target = target;
	}

	/**
	 * Returns an empty list, never null, when json is null, when the key fails
	 * StringUtil.isNotNull, or when the key is absent. If the value under the key is not an array,
	 * getJSONArray throws JSONException, and each element must be a JSON object.
	 */
	public static List swapArrayList(JSONObject json, String key) {
		List<DetailEle> detailEleList = new ArrayList<>();
		if (json != null && StringUtil.isNotNull(key)
				&& json.containsKey(key)) {
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.size(); i++) {
				DetailEle item = DetailEle
						.toDetailEle(array.getJSONObject(i));
				detailEleList.add(item);
			}
			return detailEleList;
		}
		return detailEleList;
	}

	/**
	 * Builds a fresh instance and fills only the keys present, so a missing key leaves its field
	 * null; e.g. {"name":"a"} gives null where and target lists. json-lib converts each array
	 * element to a WhereTarget bean by matching its properties.
	 */
	public static DetailEle toDetailEle(JSONObject jsonObject) {
		DetailEle detailEle = new DetailEle();
		if (jsonObject.containsKey("where")) {
			detailEle.setWhere((List<WhereTarget>) JSONArray.toCollection(
					jsonObject.getJSONArray("where"), WhereTarget.class));
		}
		if (jsonObject.containsKey("target")) {
			detailEle.setTarget((List<WhereTarget>) JSONArray.toCollection(
					jsonObject.getJSONArray("target"), WhereTarget.class));
		}
		if (jsonObject.containsKey("name")) {
			detailEle.setName(jsonObject.getString("name"));
		}
		// id belongs to ActionJson and is set through its inherited setter.
		if (jsonObject.containsKey("id")) {
			detailEle.setId(jsonObject.getString("id"));
		}
		if (jsonObject.containsKey("detailWhereType")) {
			detailEle.setDetailWhereType(jsonObject.getString("detailWhereType"));
		}
		return detailEle;
	}
}
