package com.selnotix.kmss.sys.modeling.base.util.jmodel.abst;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Base of the JSON config items of business triggers: an id, a position (idx) and the key that
 * links an item to the values passed in when the trigger runs.
 */
public abstract class ActionJson implements Cloneable {

	private String id;

	private int idx;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	/**
	 * The key of an item of one trigger: the trigger (behavior) id, the kind of item (target,
	 * where, ...) and the item's own id, joined by "_".
	 */
	public String getKey(String triggerId, String type, String wId) {
		return new StringBuilder(String.valueOf(triggerId)).append('_').append(type).append('_')
				.append(wId).toString();
	}

	/**
	 * The JSON array under key as a list of clazz; empty when json is null, the key is empty or
	 * absent.
	 */
	public static <T> List<T> swapArrayList(JSONObject json, String key, Class<T> clazz) {
		if (json != null && StringUtil.isNotNull(key) && json.containsKey(key)) {
			JSONArray array = json.getJSONArray(key);
			return new ArrayList<T>(JSONArray.toCollection(array, clazz));
		}
		return new ArrayList<T>();
	}

	@Override
	protected ActionJson clone() throws CloneNotSupportedException {
		return (ActionJson) super.clone();
	}

	@Override
	public String toString() {
		return "ActionJson{id='" + this.id + '\'' + ", idx=" + this.idx + '}';
	}
}
