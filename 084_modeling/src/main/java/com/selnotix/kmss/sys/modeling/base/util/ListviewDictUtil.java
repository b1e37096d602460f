/*
 * Finds the label object for a list-view property in a JSON array of dictionary entries, matching
 * the property against each entry's c_id.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ListviewDictUtil {

	public static JSONObject getDictExtendPropertyLabel(JSONArray langInfo, String propertyName) {
		for (int i = 0; i < langInfo.size(); i++) {
			JSONObject obj = langInfo.getJSONObject(i);
			if (!obj.containsKey("c_id")) {
				continue;
			}
			// A property matches an entry's own c_id, or that c_id with "_text" appended, so
			// "fd_a_text" matches an entry whose c_id is "fd_a".
			boolean flag = (obj.getString("c_id").equals(propertyName)) || (propertyName.contains("_text") && (obj.getString("c_id") + "_text").equals(propertyName));
			if (flag) {
				JSONObject option = obj.getJSONObject("c_option");
				if (option != null) {
					JSONObject label = null;
					// When an option has both keys, "content" takes precedence over "label".
					if (option.containsKey("content")) {
						label = option.getJSONObject("content");
					} else if (option.containsKey("label")) {
						label = option.getJSONObject("label");
					}
					if (label != null) {
						return label;
					}
				}
				// The first matching entry ends the search even if it has no label, so null is
				// returned rather than checking later entries.
				break;
			}

		}

		return null;
	}
}
