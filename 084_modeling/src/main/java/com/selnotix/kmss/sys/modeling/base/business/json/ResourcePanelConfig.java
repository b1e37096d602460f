/*
 * Holds a resource-panel layout built in two halves from json-lib objects. buildTableConfig reads
 * the title, condition, row and column axes and the header filters. buildSourceConfig reads the
 * source filters, shown text, row and column match fields, drill-through settings, dialog and
 * colours. Each axis keeps its category, its type, and the config found under the key named by
 * that category. mainBase, main, target and throughHref are not filled by either builder and must
 * be set through setters. The two builders write disjoint fields, so they can be called in either
 * order.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ResourcePanelConfig {

	private ModelingAppModelMainBase mainBase;

	private TextValue title;

	private String condition;

	private String rowCategory;

	private String rowType;

	/**
	 * Either the object stored under the row's category key, or a wrapper holding that value under
	 * "data".
	 */
	private JSONObject rowConfig;

	private String colCategory;

	private String colType;

	/**
	 * Same shape as rowConfig, taken from the column definition.
	 */
	private JSONObject colConfig;

	private List<WhereTarget> tableWhere; // 表头筛选where

	private List<WhereTarget> sourceWhere;

	/**
	 * Field name, optionally followed by "|" and a sub-field name, as assembled in
	 * buildSourceConfig.
	 */
	private String matchRow;

	private String matchCol;

	private TextValue show;

	private JSONObject through; // 穿透查询JSONObject

	/**
	 * Not filled by either builder; only the setter assigns it.
	 */
	private String throughHref;

	private JSONObject dialog;

	private JSONArray color;

	// 主模型
	private ModelingAppModel main;

	// 目标模型
	private ModelingAppModel target;

	public ModelingAppModelMainBase getMainBase() {
		return mainBase;
	}

	public void setMainBase(ModelingAppModelMainBase mainBase) {
		this.mainBase = mainBase;
	}

	public ModelingAppModel getMain() {
		return main;
	}

	public void setMain(ModelingAppModel main) {
		this.main = main;
	}

	public ModelingAppModel getTarget() {
		return target;
	}

	public void setTarget(ModelingAppModel target) {
		this.target = target;
	}

	public TextValue getTitle() {
		return title;
	}

	public void setTitle(TextValue title) {
		this.title = title;
	}

	public String getRowCategory() {
		return rowCategory;
	}

	public void setRowCategory(String rowCategory) {
		this.rowCategory = rowCategory;
	}

	public String getRowType() {
		return rowType;
	}

	public void setRowType(String rowType) {
		this.rowType = rowType;
	}

	public JSONObject getRowConfig() {
		return rowConfig;
	}

	public void setRowConfig(JSONObject rowConfig) {
		this.rowConfig = rowConfig;
	}

	public String getColCategory() {
		return colCategory;
	}

	public void setColCategory(String colCategory) {
		this.colCategory = colCategory;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}

	public JSONObject getColConfig() {
		return colConfig;
	}

	public void setColConfig(JSONObject colConfig) {
		this.colConfig = colConfig;
	}

	public List<WhereTarget> getTableWhere() {
		return tableWhere;
	}

	public void setTableWhere(List<WhereTarget> tableWhere) {
		this.tableWhere = tableWhere;
	}

	public List<WhereTarget> getSourceWhere() {
		return sourceWhere;
	}

	public void setSourceWhere(List<WhereTarget> sourceWhere) {
		this.sourceWhere = sourceWhere;
	}

	public String getMatchRow() {
		return matchRow;
	}

	public void setMatchRow(String matchRow) {
		this.matchRow = matchRow;
	}

	public String getMatchCol() {
		return matchCol;
	}

	public void setMatchCol(String matchCol) {
		this.matchCol = matchCol;
	}

	public TextValue getShow() {
		return show;
	}

	public void setShow(TextValue show) {
		this.show = show;
	}

	public JSONObject getThrough() {
		return through;
	}

	public void setThrough(JSONObject through) {
		this.through = through;
	}

	public String getThroughHref() {
		return throughHref;
	}

	public void setThroughHref(String throughHref) {
		this.throughHref = throughHref;
	}

	public JSONObject getDialog() {
		return dialog;
	}

	public void setDialog(JSONObject dialog) {
		this.dialog = dialog;
	}

	public JSONArray getColor() {
		return color;
	}

	public void setColor(JSONArray color) {
		this.color = color;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * Only show, through, dialog and color are optional here. matchRow and matchCol are read with
	 * getJSONObject without a presence check, so the source object must carry both.
	 */
	public void buildSourceConfig(JSONObject source) {
		this.sourceWhere = WhereTarget.swapArrayList(source, "where");
		if (source.containsKey("show")) {
			// Maps the show object onto a TextValue bean by property name; when the key is absent,
			// an earlier show value is kept.
			this.show = (TextValue) JSONObject.toBean(source.getJSONObject("show"), TextValue.class);
		}

		JSONObject matchRowJson = source.getJSONObject("matchRow");
		// Combines field and fieldSub as "field|fieldSub". For example, field "fdA" with fieldSub
		// "fdB" gives "fdA|fdB". A fieldSub that StringUtil.isNotNull rejects leaves just "fdA".
		this.matchRow = matchRowJson.getString("field");
		if (matchRowJson.containsKey("fieldSub")) {
			String rowSub = matchRowJson.getString("fieldSub");
			if (StringUtil.isNotNull(rowSub)) {
				this.matchRow = matchRow + "|" + matchRowJson.getString("fieldSub");
			}
		}


		JSONObject matchColJson = source.getJSONObject("matchCol");
		// Built the same way as matchRow, from the matchCol object.
		this.matchCol = matchColJson.getString("field");
		if (matchColJson.containsKey("fieldSub")) {
			String colSub = matchColJson.getString("fieldSub");
			if (StringUtil.isNotNull(colSub)) {
				this.matchCol = matchCol + "|" + matchColJson.getString("fieldSub");
			}
		}

		// The condition parses as (isThrough is "1") or (view is present). So {isThrough:"0"} is
		// dropped to null, while {isThrough:"0", view:...} and {isThrough:"1"} are both kept.
		if (source.containsKey("through")) {
			this.through = source.getJSONObject("through");
			// 未开启穿透且未配置视图时不保留穿透配置
			if (!(this.through.containsKey("isThrough") && "1".equals(this.through.getString("isThrough"))
					|| this.through.containsKey("view"))) {
				this.through = null;
			}
		}

		// optJSONObject and optJSONArray return null when the key is missing or holds another
		// type. Unlike show, these two fields are therefore overwritten with null on every call.
		this.dialog = source.optJSONObject("dialog");
        this.color = source.optJSONArray("color");
	}

	/**
	 * title and condition are optional, but the row and col objects are required; each also needs
	 * a category and a type.
	 */
	public void buildTableConfig(JSONObject table) {

		if (table.containsKey("title")) {
			this.title = (TextValue) JSONObject.toBean(table.getJSONObject("title"), TextValue.class);
		}

		if (table.containsKey("condition")) {
			this.condition = table.getString("condition");
		}

		JSONObject row = table.getJSONObject("row");
		this.rowCategory = row.getString("category");
		this.rowType = row.getString("type");

		// The axis config sits under a key named by the category value itself. With category
		// "dept", the entry row.dept is used. A JSON object is taken as is; an array or plain
		// value is wrapped as {"data": value}, so callers always receive a JSONObject.
		Object rc = row.get(rowCategory);
		if (rc instanceof JSONObject) {
			this.rowConfig = (JSONObject) rc;
		} else {
			JSONObject rcJson = new JSONObject();
			rcJson.put("data", rc);
			this.rowConfig = rcJson;
		}

		JSONObject col = table.getJSONObject("col");
		this.colCategory = col.getString("category");
		this.colType = col.getString("type");

		// Resolved the same way as the row: the value under the key named by colCategory, wrapped
		// under "data" when it is not an object.
		Object cc = col.get(colCategory);
		if (cc instanceof JSONObject) {
			this.colConfig = (JSONObject) cc;
		} else {
			JSONObject ccJson = new JSONObject();
			ccJson.put("data", cc);
			this.colConfig = ccJson;
		}

		this.tableWhere = WhereTarget.swapArrayList(table, "where");
	}

}
