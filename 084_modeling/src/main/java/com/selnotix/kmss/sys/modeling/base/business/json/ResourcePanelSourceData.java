/*
 * Plain holder for one source item's row and column match values, its shown text, and its dialog,
 * css and link JSON objects. It has only accessors, so every value comes from the caller.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import net.sf.json.JSONObject;

public class ResourcePanelSourceData {

	private String matchRow;

	private String matchCol;

	private String showText;

	/**
	 * The dialog, css and link objects are stored by reference through their setters; they are not
	 * copied.
	 */
	private JSONObject dialog;

	private JSONObject css;

	private JSONObject link;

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

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public JSONObject getDialog() {
		return dialog;
	}

	public void setDialog(JSONObject dialog) {
		this.dialog = dialog;
	}

	public JSONObject getCss() {
		return css;
	}

	public void setCss(JSONObject css) {
		this.css = css;
	}

	public JSONObject getLink() {
		return link;
	}

	public void setLink(JSONObject link) {
		this.link = link;
	}


}
