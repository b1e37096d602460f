/*
 * Carries a label's text styling as plain strings beside the inherited id, name and type. Nothing
 * here validates or converts the values, so readers parse them themselves; fontSize, for example,
 * keeps its unit, as in "11px".
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

/**
 * 文本标签控件, 带单元格的对齐方式和字体样式
 */
public class SysFormImportLabelControler extends AbstractSysFormImportControler {

	/**
	 * 水平对齐: left、center、right
	 */
	private String align;

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * 垂直对齐: top、middle、bottom
	 */
	private String valign;

	public String getValign() {
		return valign;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}

	/**
	 * Held as a string like italic and underline below, not as a boolean, so callers must compare
	 * its text.
	 */
	private String bold;

	public String getBold() {
		return bold;
	}

	public void setBold(String bold) {
		this.bold = bold;
	}

	private String italic;

	public String getItalic() {
		return italic;
	}

	public void setItalic(String italic) {
		this.italic = italic;
	}

	private String underline;

	public String getUnderline() {
		return underline;
	}

	public void setUnderline(String underline) {
		this.underline = underline;
	}

	/**
	 * 字体颜色, 如 #FF0000
	 */
	private String color;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * 字号, 如 11px
	 */
	private String fontSize;

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
}
