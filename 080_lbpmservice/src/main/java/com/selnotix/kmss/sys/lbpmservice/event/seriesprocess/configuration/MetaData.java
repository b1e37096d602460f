package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration;

import org.json.simple.JSONObject;

/**
 * One side of a parameter mapping: the value (a field name or an expression), its data type
 * (for example "String", "Attachment" or "Attachment[]") and its display text.
 */
public class MetaData {

	private String value;

	private String type;

	private String text;

	/**
	 * Reads "value", "type" and "text" from the JSON object; a null object gives an empty entry.
	 */
	public static MetaData parse(JSONObject json) {
		MetaData data = new MetaData();
		if (json != null) {
			data.value = (String) json.get("value");
			data.type = (String) json.get("type");
			data.text = (String) json.get("text");
		}
		return data;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
