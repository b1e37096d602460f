package com.selnotix.kmss.sys.webservice2.util;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

/**
 * A service's json-lib answer (JSONObject, JSONArray), which JAXB cannot write, as its JSON text.
 */
public class JsonTextAdapter extends XmlAdapter<String, JSON> {

	@Override
	public JSON unmarshal(String text) {
		return text == null ? null : JSONSerializer.toJSON(text);
	}

	@Override
	public String marshal(JSON json) {
		return json == null ? null : json.toString();
	}
}
