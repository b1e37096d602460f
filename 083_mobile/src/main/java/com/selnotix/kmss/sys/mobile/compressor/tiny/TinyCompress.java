package com.selnotix.kmss.sys.mobile.compressor.tiny;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * One tiny module read from a mobile-tiny json file: its id and the js entries (files, folders or
 * !{id} references to other tiny modules) merged into it.
 */
public class TinyCompress {

	private final String id;

	private final JSONArray jsList;

	public TinyCompress(JSONObject obj) {
		this.id = obj.optString("id", null);
		JSONArray list = obj.optJSONArray("jsList");
		this.jsList = list == null ? new JSONArray() : list;
	}

	public String getId() {
		return id;
	}

	public JSONArray getJsList() {
		return jsList;
	}
}
