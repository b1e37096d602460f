/*
 * Wraps one list-view search condition: a dictionary property plus a JSON config. The constructor
 * copies the expend, muti, defaultValue and businessType settings from that config, with fallbacks
 * for missing keys. Callers read them through getters and can turn the default value into a where
 * entry.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;

import net.sf.json.JSONObject;

public class ListviewConditionEntry extends ModelingConditionEntry {

	private static final long serialVersionUID = -4392754522992416717L;

	public ListviewConditionEntry(SysDictCommonProperty property,
			JSONObject json) {
		super(property);
		this.json = json;
		// Missing keys fall back to "false" for expend and "true" for muti, while defaultValues
		// and businessType stay null when absent.
		if (json.containsKey("expend")) {
			expend = json.getString("expend");
		} else {
			expend = "false";
		}
		if (json.containsKey("muti")) {
			muti = json.getString("muti");
		} else {
			muti = "true";
		}
		if (json.containsKey("defaultValue")) {
			defaultValues = json.getString("defaultValue");
		}
		if (json.containsKey("businessType")) {
			businessType = json.getString("businessType");
		}
	}

	private String expend;
	private String muti;
	private String defaultValues;
	private String businessType;
	private JSONObject json;

	public String getExpend() {
		return expend;
	}

	public String getMuti() {
		return muti;
	}

	public String getDefaultValues() {
		return defaultValues;
	}

	/**
	 * 业务类型
	 * 
	 * @return
	 */
	public String getBusinessType() {
		// A missing business type is stored as an empty string on first read, so callers never
		// receive null.
		if (businessType == null) {
			businessType = "";
		}
		return businessType;
	}

	public JSONObject getJson() {
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * A new entry is built on every call from the raw defaultValue string, which is null if the
	 * JSON had no such key.
	 */
	public ModelingWhereEntry getWhereEntry() {
		return new ModelingWhereEntry(-1, defaultValues,
				null);
	}

}
