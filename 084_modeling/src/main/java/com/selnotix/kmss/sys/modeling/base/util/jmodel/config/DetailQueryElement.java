/*
 * Describes a detail-table query item: the target field as a TextValue, a list of WhereTarget
 * conditions and a where type. swapArrayList parses each element of a JSON array under a key
 * through toDetailEle.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 明细表能取配置项
 */
public class DetailQueryElement extends ActionJson {
	private TextValue target;
	private List<WhereTarget> where;
	private String whereType;

	public TextValue getTarget() {
		return target;
	}

	public void setTarget(TextValue target) {
		this.target = target;
	}

	public List<WhereTarget> getWhere() {
		return where;
	}

	public void setWhere(List<WhereTarget> where) {
		this.where = where;
	}

	public String getWhereType() {
		return whereType;
	}

	public void setWhereType(String whereType) {
		this.whereType = whereType;
	}

	/**
	 * Returns an empty list, never null, when json is null, when the key fails
	 * StringUtil.isNotNull, or when the key is absent. A present key whose value is not an array
	 * makes getJSONArray throw.
	 */
	public static List swapArrayList(JSONObject json, String key){
		List<DetailQueryElement> preQueryEleList = new ArrayList<>();
		if(json != null
				&& StringUtil.isNotNull(key) && json.containsKey(key)){
			JSONArray array = json.getJSONArray(key);
			for(int i = 0; i < array.size(); i++){
				DetailQueryElement item = DetailQueryElement.toDetailEle(array.getJSONObject(i));
				preQueryEleList.add(item);
			}
			return  preQueryEleList;
		}
		return  preQueryEleList;
	}

	/**
	 * Reads conditions from the JSON key detailQueryWhere, not where, and binds target to a
	 * TextValue bean. Unlike the other keys, idx is read unconditionally: getInt throws
	 * JSONException when idx is absent or not numeric, so every element must carry it.
	 */
	public static DetailQueryElement toDetailEle(JSONObject jsonObject) {
		DetailQueryElement preQueryEle = new DetailQueryElement();
		if (jsonObject.containsKey("target")) {
			TextValue target = (TextValue)JSONObject.toBean(jsonObject.getJSONObject("target"), TextValue.class);
			preQueryEle.setTarget(target);
		}
		if (jsonObject.containsKey("detailQueryWhere")) {
			preQueryEle.setWhere((List<WhereTarget>) JSONArray.toCollection(
					jsonObject.getJSONArray("detailQueryWhere"), WhereTarget.class));
		}
		if (jsonObject.containsKey("whereType")) {
			preQueryEle.setWhereType(jsonObject.getString("whereType"));
		}
		preQueryEle.setIdx(jsonObject.getInt("idx"));
		return preQueryEle;
	}
}
