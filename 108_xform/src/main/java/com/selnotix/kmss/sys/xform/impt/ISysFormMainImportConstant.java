/*
 * Shared string constants for form import. The first group names HTML table elements (table, tr,
 * td) and attributes for an id, form design data, values, row and column position, and column and
 * row spans. fd_type names the attribute for the form control type, and the next three constants
 * are values of that type. The style group holds CSS property names for text alignment, color,
 * font family, font weight, size and style, text decoration, and background color.
 */
package com.selnotix.kmss.sys.xform.impt;

public interface ISysFormMainImportConstant {

	public static final String TABLE_ELEMENT = "table";
	public static final String TR_ELEMENT = "tr";
	public static final String TD_ELEMENT = "td";
	public static final String ID_ATTRIBUTE = "id";
	public static final String FORMDESIGN_ATTRIBUTE = "formdesign";
	public static final String FD_VALUES_ATTRIBUTE = "fd_values";
	public static final String ROW_ATTRIBUTE = "row";
	public static final String COLUMN_ATTRIBUTE = "column";
	public static final String COLSPAN_ATTRIBUTE = "colspan";
	public static final String ROWSPAN_ATTRIBUTE = "rowspan";
	
	public static final String XFORMTYPE_ATTRIBUTE = "fd_type";
	public static final String DETAILSTABLE = "detailsTable";
	public static final String STANDARDTABLE = "standardTable";
	public static final String TEXTLABEL = "textLabel";
	
	//样式
	public static final String STYLE_ATTRIBUTE = "style";
	public static final String TEXT_ALIGN_ATTRIBUTE = "text-align";
	public static final String COLOR_ATTRIBUTE = "color";
	public static final String FONT_FAMILY = "font-family";
	public static final String FONT_WEIGHT_ATTRIBUTE = "font-weight";
	public static final String FONT_SIZE_ATTRIBUTE = "font-size";
	public static final String FONT_STYLE_ATTRIBUTE = "font-style";
	public static final String TEXT_DECORATION_ATTRIBUTE = "text-decoration";
	public static final String BACK_GROUNDCOLOR = "background-color";
	
}
