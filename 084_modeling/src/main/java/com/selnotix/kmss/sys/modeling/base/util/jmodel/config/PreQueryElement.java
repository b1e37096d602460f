/*
 * Turns pre-query configuration JSON into PreQueryElement beans, each holding a query target, its
 * where conditions with their combining type, the values to return and a nick name. swapArrayList
 * takes the array under a given key and passes each entry to toDetailEle. toDetailEle copies only
 * the keys that are present and builds the PreQueryBackValue by hand. idx, set through the
 * inherited setter, is the one key read without a presence check.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PreQueryElement extends ActionJson{
	private TextValue target;
	private List<WhereTarget> where;
	private String whereType;
	private PreQueryBackValue backValue;
	private String nickName;
	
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
	public PreQueryBackValue getBackValue() {
		return backValue;
	}
	public void setBackValue(PreQueryBackValue backValue) {
		this.backValue = backValue;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	/**
	 * Returns an empty list, not null, when json is null, when StringUtil.isNull flags the key, or
	 * when the key is absent. Otherwise the result keeps the array's order, so element i comes
	 * from entry i.
	 */
	@SuppressWarnings("rawtypes")
	public static List swapArrayList(JSONObject json, String key) {
		List<PreQueryElement> preQueryEleList = new ArrayList<PreQueryElement>();
		if(json == null || StringUtil.isNull(key) || !json.containsKey(key)) {
			return preQueryEleList;
		}
		
		// getJSONArray throws if the value under the key is not an array, and getJSONObject below
		// throws for any entry that is not an object.
		JSONArray array = json.getJSONArray(key);
		for(int i=0;i<array.size();i++) {
			PreQueryElement item = PreQueryElement.toDetailEle(array.getJSONObject(i));
			preQueryEleList.add(item);
		}
		
		return preQueryEleList;
		
	}
	
	public static PreQueryElement toDetailEle(JSONObject jsonObject) {
		PreQueryElement preQueryEle = new PreQueryElement();
		
		if(jsonObject.containsKey("target")) {
			TextValue target = (TextValue)JSONObject.toBean(jsonObject.getJSONObject("target"), TextValue.class);
			preQueryEle.setTarget(target);
		}
		
		// The JSON key is preQueryWhere, not where; toCollection turns each entry into a
		// WhereTarget bean.
		if(jsonObject.containsKey("preQueryWhere")) {
			preQueryEle.setWhere((List)JSONArray.toCollection(jsonObject.getJSONArray("preQueryWhere"),
					WhereTarget.class));
		}
		
		if(jsonObject.containsKey("whereType")) {
			preQueryEle.setWhereType(jsonObject.getString("whereType"));
		}
		
		if(jsonObject.containsKey("backValue")) {
			// Once backValue is present, all six of its keys are read without checks. A back value
			// lacking count, firstRow, sum, max, min or avg makes json-lib throw instead of
			// leaving that part null.
			JSONObject backValue = jsonObject.getJSONObject("backValue");
			String count = backValue.getString("count");
			String firstRow = backValue.getString("firstRow");
			List<MetaData> sum = (List)JSONArray.toCollection(backValue.getJSONArray("sum"), MetaData.class);
			List<MetaData> max = (List)JSONArray.toCollection(backValue.getJSONArray("max"), MetaData.class);
			List<MetaData> min = (List)JSONArray.toCollection(backValue.getJSONArray("min"), MetaData.class);
			List<MetaData> avg = (List)JSONArray.toCollection(backValue.getJSONArray("avg"), MetaData.class);
			PreQueryBackValue preQueryBackValue = new PreQueryBackValue();
			preQueryBackValue.setCount(count);
			preQueryBackValue.setFirstRow(firstRow);
			preQueryBackValue.setAvg(avg);
			preQueryBackValue.setMax(max);
			preQueryBackValue.setMin(min);
			preQueryBackValue.setSum(sum);
			preQueryEle.setBackValue(preQueryBackValue);
		}
		
		if(jsonObject.containsKey("nickName")) {
			String nickName = jsonObject.getString("nickName");
			preQueryEle.setNickName(nickName);
		}
		
		// idx is required: getInt throws when it is missing or not numeric, so every element must
		// carry its index.
		preQueryEle.setIdx(jsonObject.getInt("idx"));
		return preQueryEle;	
		
	}
	
}
