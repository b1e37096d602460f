/*
 * Holds settings read from a json-lib table object. Most are strings: table name, condition,
 * display and display text, ordering, colour programme, time dimension, start and end time fields,
 * where clause, custom where type, and view flag and id. Two are nested JSON objects.
 * buildTableConfig copies each key that is present onto the field of the same name. mainBase never
 * comes from the JSON and must be set through its setter. Calling buildTableConfig again with
 * another object overlays it: fields whose keys are absent keep their earlier values.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;

import net.sf.json.JSONObject;

public class GanttConfig {

	/**
	 * Not filled by buildTableConfig; only the setter assigns it.
	 */
	private ModelingAppModelMainBase mainBase;

	private String tableName;

	private String condition;

	private String fdDisplay;

	private String fdDisplayText;

	private String fdOrderBy;

	private String colorProgramme;

	private String timeDimension;

	private String startTimeField;

	private String endTimeField;

	/**
	 * Kept as a raw json-lib object; this class reads none of its keys, so its shape is up to the
	 * code that consumes it.
	 */
	private JSONObject showField;

	/**
	 * Stored as a raw json-lib object like showField; no key inside it is checked here.
	 */
	private JSONObject progress;

	/**
	 * Filled from the fdWhere key independently of condition; this class never combines the two.
	 */
	private String fdWhere;

	private String fdCustomWhereType;

	private String fdViewFlag;

	private String fdViewId;

	public ModelingAppModelMainBase getMainBase() {
		return mainBase;
	}

	public void setMainBase(ModelingAppModelMainBase mainBase) {
		this.mainBase = mainBase;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getFdDisplay() {
		return fdDisplay;
	}

	public void setFdDisplay(String fdDisplay) {
		this.fdDisplay = fdDisplay;
	}

	public String getFdDisplayText() {
		return fdDisplayText;
	}

	public void setFdDisplayText(String fdDisplayText) {
		this.fdDisplayText = fdDisplayText;
	}

	public String getFdOrderBy() {
		return fdOrderBy;
	}

	public void setFdOrderBy(String fdOrderBy) {
		this.fdOrderBy = fdOrderBy;
	}

	public String getColorProgramme() {
		return colorProgramme;
	}

	public void setColorProgramme(String colorProgramme) {
		this.colorProgramme = colorProgramme;
	}

	public String getTimeDimension() {
		return timeDimension;
	}

	public void setTimeDimension(String timeDimension) {
		this.timeDimension = timeDimension;
	}

	public String getStartTimeField() {
		return startTimeField;
	}

	public void setStartTimeField(String startTimeField) {
		this.startTimeField = startTimeField;
	}

	public String getEndTimeField() {
		return endTimeField;
	}

	public void setEndTimeField(String endTimeField) {
		this.endTimeField = endTimeField;
	}

	public JSONObject getShowField() {
		return showField;
	}

	public void setShowField(JSONObject showField) {
		this.showField = showField;
	}

	public JSONObject getProgress() {
		return progress;
	}

	public void setProgress(JSONObject progress) {
		this.progress = progress;
	}

	public String getFdWhere() {
		return fdWhere;
	}

	public void setFdWhere(String fdWhere) {
		this.fdWhere = fdWhere;
	}

	public String getFdCustomWhereType() {
		return fdCustomWhereType;
	}

	public void setFdCustomWhereType(String fdCustomWhereType) {
		this.fdCustomWhereType = fdCustomWhereType;
	}

	public String getFdViewFlag() {
		return fdViewFlag;
	}

	public void setFdViewFlag(String fdViewFlag) {
		this.fdViewFlag = fdViewFlag;
	}

	public String getFdViewId() {
		return fdViewId;
	}

	public void setFdViewId(String fdViewId) {
		this.fdViewId = fdViewId;
	}

	/**
	 * Each key is tested with containsKey before it is read, so a missing key neither throws from
	 * getString nor clears an earlier value. For example, a table holding only tableName and
	 * fdOrderBy changes exactly those two fields and leaves the other thirteen as they were.
	 */
	public void buildTableConfig(JSONObject table) {
		if(table.containsKey("tableName")){
			this.tableName = table.getString("tableName");
        }
		if(table.containsKey("condition")){
			this.condition = table.getString("condition");
        }
		if(table.containsKey("fdDisplay")){
			this.fdDisplay = table.getString("fdDisplay");
        }
		if(table.containsKey("fdDisplayText")){
			this.fdDisplayText = table.getString("fdDisplayText");
        }
		if(table.containsKey("fdOrderBy")){
			this.fdOrderBy = table.getString("fdOrderBy");
        }
		if(table.containsKey("colorProgramme")){
			this.colorProgramme = table.getString("colorProgramme");
        }
		if(table.containsKey("timeDimension")){
			this.timeDimension = table.getString("timeDimension");
        }
		if(table.containsKey("startTimeField")){
			this.startTimeField = table.getString("startTimeField");
        }
		if(table.containsKey("endTimeField")){
			this.endTimeField = table.getString("endTimeField");
        }
		// showField and progress are read with getJSONObject rather than getString, so these two
		// keys must hold JSON objects; a plain string or number here makes json-lib throw instead
		// of being stored.
		if(table.containsKey("showField")){
			this.showField = table.getJSONObject("showField");
        }
		if(table.containsKey("progress")){
			this.progress = table.getJSONObject("progress");
        }
		if(table.containsKey("fdWhere")){
			this.fdWhere = table.getString("fdWhere");
        }
		if(table.containsKey("fdCustomWhereType")){
			this.fdCustomWhereType = table.getString("fdCustomWhereType");
        }
		if(table.containsKey("fdViewFlag")){
			this.fdViewFlag = table.getString("fdViewFlag");
        }
		if(table.containsKey("fdViewId")){
			this.fdViewId = table.getString("fdViewId");
        }

	}

}
