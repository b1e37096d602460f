/*
 * Handles every cell that is not marked with a leading '#', blank cells included, and turns it
 * into a label control. The label copies the cell's alignment, font weight, italics, underline,
 * color and size from its Excel style. It overrides support because labels have no controlName
 * prefix.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.SysFormExcelUtil;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportLabelControler;
import com.selnotix.kmss.util.StringUtil;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;

public class SysFormImportLabelParser
		extends
			AbstractSysFormImportControlerParser {

	@Override
	public boolean support(ISysFormImportParseContext context) {
		// Sheet contexts are never labels. Text that is null or empty, or that does not begin with
		// '#', is accepted; "#abc" is left for the other parsers.
		if (!context.isSheet()) {
			if ((StringUtil.isNotNull(context.getText())
					&& context.getText().indexOf("#") != 0)
					|| StringUtil.isNull(context.getText())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected ISysFormImportControler createNewControler(
			ISysFormImportParseContext context) {
		SysFormImportLabelControler label = new SysFormImportLabelControler();
		// Without a current cell the label gets no styling; the detail table parser always
		// attaches one.
		if (context.getCurCell() != null) {
			CellStyle style = context.getCurCell().getCellStyle();
			// 水平方向
			switch (style.getAlignment()) {
				// Any other horizontal alignment, such as general or justify, falls through to
				// "left".
				case CellStyle.ALIGN_LEFT :
					label.setAlign("left");
					break;
				case CellStyle.ALIGN_CENTER :
					label.setAlign("center");
					break;
				case CellStyle.ALIGN_RIGHT :
					label.setAlign("right");
					break;
				default :
					label.setAlign("left");
					break;
			}
			// 垂直方向
			switch (style.getVerticalAlignment()) {
				// Excel's vertical center maps to HTML "middle"; other values such as justify also
				// fall back to "middle".
				case CellStyle.VERTICAL_TOP :
					label.setValign("top");
					break;
				case CellStyle.VERTICAL_CENTER :
					label.setValign("middle");
					break;
				case CellStyle.VERTICAL_BOTTOM :
					label.setValign("bottom");
					break;
				default :
					label.setValign("middle");
					break;
			} 
			// 字体
			Font font = context.getWorkBook()
					.getFontAt(style.getFontIndex());
			// Bold, italic and underline are stored as the string "true" and left unset otherwise;
			// any underline style other than none counts.
			if (font.getBoldweight() == Font.BOLDWEIGHT_BOLD) {
				label.setBold("true");
			}
			if (font.getItalic()) {
				label.setItalic("true");
			}
			if (font.getUnderline() != Font.U_NONE) {
				label.setUnderline("true");
			}// 字体颜色
			// The color is "#" followed by whatever getColor returns. The font size that follows
			// is the point height with a "px" suffix, so an 11-point font gives "11px".
			label.setColor(
					new StringBuilder("#")
					.append(SysFormExcelUtil.getColor(context.getWorkBook(), font))
					.toString());
			// 字号
			label.setFontSize(new StringBuilder(
					String.valueOf(font.getFontHeightInPoints()))
					.append("px").toString());
		}
		return label;
	}

}
