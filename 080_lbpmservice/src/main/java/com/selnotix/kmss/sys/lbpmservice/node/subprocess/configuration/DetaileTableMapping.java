/*
 * Turns a JSON array of detail-table mapping objects into DetaileTableMapping beans. Each bean
 * holds master-side and child-side value, type and text strings plus a list of Paramenter entries.
 * parseDetaileTableMappings reads fixed keys from each element, hands the nested parameter array
 * to Paramenter.parseParamenters, and appends the finished bean to a list the caller owns.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration;

import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DetaileTableMapping {

	private String mappingMasterValue;

	private String mappingMasterType;

	private String mappingMasterText;

	private String mappingChildValue;

	private String mappingChildType;

	private String mappingChildText;

	private List<Paramenter> mappingParamenters;

	public String getMappingMasterValue() {
		return mappingMasterValue;
	}

	public void setMappingMasterValue(String mappingMasterValue) {
		this.mappingMasterValue = mappingMasterValue;
	}

	public String getMappingMasterType() {
		return mappingMasterType;
	}

	public void setMappingMasterType(String mappingMasterType) {
		this.mappingMasterType = mappingMasterType;
	}

	public String getMappingMasterText() {
		return mappingMasterText;
	}

	public void setMappingMasterText(String mappingMasterText) {
		this.mappingMasterText = mappingMasterText;
	}

	public String getMappingChildValue() {
		return mappingChildValue;
	}

	public void setMappingChildValue(String mappingChildValue) {
		this.mappingChildValue = mappingChildValue;
	}

	public String getMappingChildType() {
		return mappingChildType;
	}

	public void setMappingChildType(String mappingChildType) {
		this.mappingChildType = mappingChildType;
	}

	public String getMappingChildText() {
		return mappingChildText;
	}

	public void setMappingChildText(String mappingChildText) {
		this.mappingChildText = mappingChildText;
	}

	public List<Paramenter> getMappingParamenters() {
		return mappingParamenters;
	}

	public void setMappingParamenters(List<Paramenter> mappingParamenters) {
		this.mappingParamenters = mappingParamenters;
	}

	/**
	 * Appends one bean per array element to detaileTableMappings and never clears the list, so
	 * entries already in it are kept; a null or empty array adds nothing. Every element must be a
	 * JSONObject and every mapping_* value a String or absent, otherwise the casts throw
	 * ClassCastException. An absent key leaves the matching field null.
	 */
	public static void parseDetaileTableMappings(JSONArray jSONArray, List<DetaileTableMapping> detaileTableMappings) {
		if (jSONArray == null || jSONArray.size() <= 0) {
			return;
		}
		for (int i = 0; i < jSONArray.size(); i++) {
			JSONObject jSONObject = (JSONObject) (jSONArray.get(i));
			DetaileTableMapping detaileTableMapping = new DetaileTableMapping();
			detaileTableMapping.setMappingMasterValue((String) jSONObject.get("mapping_master_value"));
			detaileTableMapping.setMappingMasterType((String) jSONObject.get("mapping_master_type"));
			detaileTableMapping.setMappingMasterText((String) jSONObject.get("mapping_master_text"));
			detaileTableMapping.setMappingChildValue((String) jSONObject.get("mapping_child_value"));
			detaileTableMapping.setMappingChildType((String) jSONObject.get("mapping_child_type"));
			detaileTableMapping.setMappingChildText((String) jSONObject.get("mapping_child_text"));

			JSONArray jsonMappingParamenters = (JSONArray) jSONObject.get("mappingParamenters");
			// A new list is set on every bean, even when the element has no mappingParamenters
			// key, so getMappingParamenters is non-null for beans built here.
			List<Paramenter> paramenters=new ArrayList<Paramenter>();
			Paramenter.parseParamenters(jsonMappingParamenters,
					paramenters, null);
			detaileTableMapping.setMappingParamenters(paramenters);
			detaileTableMappings.add(detaileTableMapping);
		}
	}
}
