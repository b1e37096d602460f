/*
 * Plain holder of a text portlet's style values. Each value is kept as a string exactly as it was
 * set, with no checking, parsing or defaults, and every field stays null until its setter is
 * called.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

/**
 * Text style of a text portlet of a space.
 */
public class FdTextSetting {

	private String textSize;

	private String textColor;

	private String textStyle;

	/**
	 * A string rather than a boolean, so any text the setter receives is kept as it is.
	 */
	private String textBold;

	private String textAlign;

	private String textDecoration;

	private String textFaceName;

	public String getTextSize() {
		return textSize;
	}

	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}

	public String getTextBold() {
		return textBold;
	}

	public void setTextBold(String textBold) {
		this.textBold = textBold;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public String getTextDecoration() {
		return textDecoration;
	}

	public void setTextDecoration(String textDecoration) {
		this.textDecoration = textDecoration;
	}

	public String getTextFaceName() {
		return textFaceName;
	}

	public void setTextFaceName(String textFaceName) {
		this.textFaceName = textFaceName;
	}
}
