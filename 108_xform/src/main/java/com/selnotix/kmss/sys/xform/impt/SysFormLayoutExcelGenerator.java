/*
 * Turns the parsed layout of an HTML form into the main-table layout sheet of an Excel workbook.
 * Callers set the parse context and the workbook first, then call buildExcel, which skips detail
 * tables, makes a sheet, merges spanned cells and writes each label cell. The label font and the
 * background are built from the CSS-like JSON style of the cell and its control, and each rgb()
 * color is written into a palette slot that ColorIncreaseUtil hands out. A cell holding one
 * String-typed control gets the text data format instead of a label.
 */
package com.selnotix.kmss.sys.xform.impt;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.xform.impt.service.SysFormMainImportHtmlParseContext;
import com.selnotix.kmss.sys.xform.impt.wrapper.ControlWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TableWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TdWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TrWrapper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Locale;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.web.util.HtmlUtils;

public class SysFormLayoutExcelGenerator {

    private SysFormMainImportHtmlParseContext htmlParseContext;

    public void setHtmlParseContext(
                                    SysFormMainImportHtmlParseContext htmlParseContext) {
        this.htmlParseContext = htmlParseContext;
    }

    private HSSFWorkbook workbook;

    public void setWorkbook(HSSFWorkbook workbook) {
        this.workbook = workbook;
    }

    /**
     * Adds one merged region per td spanning more than one cell (POI refuses a region of one
     * cell). A null or empty row list adds nothing.
     */
    public void addMergedRegion(HSSFSheet sheet, List<TrWrapper> trWrappers) {
        if (ArrayUtil.isEmpty(trWrappers)) {
            return;
        }

        for (TrWrapper trWrapper : trWrappers) {
            List<TdWrapper> tdWrappers = trWrapper.getTdWrappers();
            for (TdWrapper tdWrapper : tdWrappers) {
                CellRangeAddress region = instanceMergedRegion(tdWrapper);
                if (region.getNumberOfCells() > 1) {
                    sheet.addMergedRegion(region);
                }
            }
        }
    }

    /**
     * Maps the td's row and column start and end indexes straight into a POI range, so a td at row
     * 0, columns 1 to 3 gives rows 0-0, columns 1-3, which is three cells.
     */
    public CellRangeAddress instanceMergedRegion(TdWrapper tdWrapper) {
        Integer colStartIndex = tdWrapper.getColStartIndex();
        Integer colEndIndex = tdWrapper.getColEndIndex();
        Integer rowStartIndex = tdWrapper.getRowStartIndex();
        Integer rowEndIndex = tdWrapper.getRowEndIndex();
        CellRangeAddress cellRangeAddress = new CellRangeAddress(rowStartIndex,
                rowEndIndex, colStartIndex, colEndIndex);

        return cellRangeAddress;
    }
    /**
     * 主表的布局Sheet
     *
     */
    public HSSFWorkbook buildExcel() throws Exception {

        List<TableWrapper> tableWrappers = htmlParseContext.getTableWrappers();

        // Called once per build, before buildStyle and buildFontStyle ask ColorIncreaseUtil for
        // palette slots.
        ColorIncreaseUtil.beginColorIndex();

        Locale locale = ResourceUtil.getLocaleByUser();
        String mainTableSheetName = ResourceUtil.getString("sys-xform-base:xformMainImport.mainTableSheetTitle",locale);
        for (TableWrapper tableWrapper : tableWrappers) {

            // A detail table has no rows here: its data has a sheet of the template. The main
            // table's sheet is moved to the front and selected.
            if (tableWrapper.isDetailTable()) {
                continue;
            }
            // The sheet is created in the workbook set beforehand, so buildExcel needs both
            // setters called first.
            HSSFSheet sheet = workbook.createSheet(mainTableSheetName);
            workbook.setSheetOrder(mainTableSheetName, 0);
            workbook.setSelectedTab(0);

            List<TrWrapper> trWrappers = tableWrapper.getTrWrappers();

            int maxColNum = tableWrapper.getMaxColNum();

            // 添加融合单元格
            addMergedRegion(sheet, trWrappers);

            // Rows are created by list position, so the i-th TrWrapper becomes sheet row i.
            for (int i = 0; i < trWrappers.size(); i++) {
                
                HSSFRow row = sheet.createRow(i);
                sheet.setColumnWidth(i, 10000);
                TrWrapper trWrapper = trWrappers.get(i);
                List<TdWrapper> tdWrappers = trWrapper.getTdWrappers();

                int wrapperSize = tdWrappers.size();
                int maxLineNum = 0;
                // Only the first min(maxColNum, td count) tds of a row are written, and each goes
                // to its own colStartIndex rather than to j. A column covered by a merge from an
                // earlier td gets no cell of its own.
                for (int j = 0; j < maxColNum; j++) {

                    if (j < wrapperSize) {
                        TdWrapper tdWrapper = tdWrappers.get(j);
                        Integer colStartIndex = tdWrapper.getColStartIndex();

                        HSSFCell cell = row.createCell(colStartIndex);
                        JSONObject styleObj = tdWrapper.getStyleObj();

                        // 若该单元格包含label
                        if (tdWrapper.isContainLabel()) {
                            // 获取样式对象
                            HSSFCellStyle cellStyle = buildStyle(workbook,
                                    styleObj);

                            // A label cell takes its font from the control it applies to, but its
                            // border, fill and alignment from the td's own style.
                            ControlWrapper canApplyControlWrapper = tdWrapper
                                    .getCanApplyControlWrapper();
                            boolean isNotNull = canApplyControlWrapper
                                    .isRequired();

                             String label = tdWrapper.getLabel();
                             // Line breaks are counted on the raw label before unescaping. For
                             // example "Name<br/>Age" gives lineNum 1 and the label text
                             // "NameAge".
                             int lineNum = countSubStr(label, "<br/>");
                             maxLineNum = lineNum > maxLineNum ? lineNum : maxLineNum;
                             label = HtmlUtils.htmlUnescape(label).replaceAll("<br/>", "");

                             buildFontStyle(workbook, cellStyle,
                                              canApplyControlWrapper.getStyleObj(),
                                              label, isNotNull, cell);
                             cell.setCellStyle(cellStyle);
                        } else if (tdWrapper.getControlWrappers().size() == 1) {
                        	 SysDictExtendProperty dictExtendProperty = tdWrapper.getControlWrappers().get(0).getDictExtendProperty();
                             // Excel's "@" format keeps values typed into this cell as text, so
                             // input such as a leading zero is not turned into a number.
                             if(dictExtendProperty != null && dictExtendProperty.getType().equals("String")){
                            	 //如果是字符串类型，则表格需要设置为文本格式
                           		 HSSFCellStyle cellStyle = workbook.createCellStyle();
                                 HSSFDataFormat format = workbook.createDataFormat();
                                 cellStyle.setDataFormat(format.getFormat("@"));
                                 cell.setCellStyle(cellStyle);
                            }
                        }

                    }
                }
            }
        }
        return workbook;
    }

    /**
     * 计算字符串包含某些字符的个数
     * 
     * @param str
     *            目标字符串
     * @param subStr
     *            被包含的字符串
     * @return 返回包含字符串个数
     */
    public static int countSubStr(String str, String subStr) {
        int count = 0;
        while (str.indexOf(subStr) >= 0) {
            str = str.substring(str.indexOf(subStr) + subStr.length());
            count++;
        }
        return count;
    }

    /**
     * Builds the label font and writes the rich text value into cell. With an rgb() color, the font
     * goes onto the rich text; otherwise it goes onto cellStyle. Required labels get "(*)" with a
     * red star.
     */
    private HSSFCellStyle buildFontStyle(HSSFWorkbook wb,
            HSSFCellStyle cellStyle, JSONObject styleObj, String cellValue,
            boolean isNotNull, HSSFCell cell) {

        // 先构建字体类型
        HSSFFont font = wb.createFont();
        // With no font-family key, a fixed default family name is used.
        String fontFamily = styleObj.optString("font-family", "微软雅黑");
        font.setFontName(fontFamily.trim());

        // 构建字体是否加粗
        String fontWeight = styleObj.optString("font-weight", "");
        // Any non-empty font-weight turns bold on, even "normal". The same holds for font-style
        // with italic and text-decoration with underline below.
        if (StringUtil.isNotNull(fontWeight)) {
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        }

        // 构建字体是否倾斜
        String fontStyle = styleObj.optString("font-style", "");
        if (StringUtil.isNotNull(fontStyle)) {
            font.setItalic(true);
        }

        // 构建字体是否有下划线
        String textDecoration = styleObj.optString("text-decoration", "");
        if (StringUtil.isNotNull(textDecoration)) {
            font.setUnderline(HSSFFont.U_SINGLE);
        }

        // 构建字体的大小
        String fontSize = styleObj.optString("font-size", "");
        if (StringUtil.isNotNull(fontSize)) {
            // The value must be a whole number once "px" is removed: "14px" becomes 14 points,
            // while "12.5px" or "1em" makes parseInt throw.
            fontSize = fontSize.replace("px", "");
            int parseInt = Integer.parseInt(fontSize);
            font.setFontHeightInPoints((short) parseInt);
        }

        if (isNotNull) {
            // The marker is added before the rich string is built, so the label ends with "(*)"
            // and the offsets below count from that end.
            cellValue += "(*)";
        }

        HSSFRichTextString richString = new HSSFRichTextString(cellValue);

        // 构建字体颜色
        boolean fontApplied = false;
        String color = styleObj.optString("color", "");
        if (StringUtil.isNotNull(color)) {
            
            int beginIndex = color.indexOf("(");
            int endIndex = color.indexOf(")");
            // Only a value shaped like rgb(r, g, b) with three parts is used. For example
            // "rgb(255, 0, 0)" gives 255, 0 and 0, and the byte cast turns 255 into -1, which the
            // palette reads as unsigned 255.
            if (beginIndex > 0 && endIndex > beginIndex) {
                String rgbStr = color.substring(beginIndex + 1, endIndex);
                String[] rgbArr = rgbStr.split(",");
                if (rgbArr.length == 3) {
                    HSSFPalette customPalette = wb.getCustomPalette();
                    int r = Integer.parseInt(rgbArr[0].trim());
                    int g = Integer.parseInt(rgbArr[1].trim());
                    int b = Integer.parseInt(rgbArr[2].trim());
                    short colorIndexIncrease = ColorIncreaseUtil
                            .getColorIndexIncrease();
                    customPalette.setColorAtIndex(colorIndexIncrease, (byte) r,
                            (byte) g, (byte) b);
                    ColorIncreaseUtil.setFlag(colorIndexIncrease);
                    font.setColor(colorIndexIncrease);
                    fontApplied = true;

                    // For a required label the colored font covers only the label text, not the
                    // "(*)" suffix. For "Name(*)", which has length 7, it covers offsets 0 to 4.
                    if (isNotNull) {
                        richString
                                .applyFont(0, cellValue.length() - 3, font);
                    } else {
                            richString.applyFont(font);
                        }
                    }
            }

        }
        // Without a usable color the font goes onto the cell style, so it applies to the whole
        // cell text.
        if (!fontApplied) {
            cellStyle.setFont(font);
        }
        if (isNotNull) {
            // 字体是必填 加个红星
            HSSFFont aFont = wb.createFont();
            aFont.setColor(HSSFFont.COLOR_RED);
            // The range length-2 to length-1 covers just the "*" inside "(*)". This run is applied
            // last, so it overrides the font that the style or the earlier run gives the star.
            richString.applyFont(cellValue.length() - 2, cellValue.length() - 1,
                    aFont);
        }
        cell.setCellValue(richString);
        return cellStyle;
    }

    /**
     * Builds the border colors, the optional solid rgb() background and the horizontal alignment
     * from the td's style. Each call creates a new style in the workbook.
     */
    private HSSFCellStyle buildStyle(HSSFWorkbook wb, JSONObject styleObj) {

        HSSFCellStyle style = wb.createCellStyle();
        style.setTopBorderColor(IndexedColors.BLACK.index);
        style.setBottomBorderColor(IndexedColors.BLACK.index);
        style.setLeftBorderColor(IndexedColors.BLACK.index);
        style.setRightBorderColor(IndexedColors.BLACK.index);


        String backgroundColor = styleObj.optString("background-color", "");

        if (StringUtil.isNotNull(backgroundColor)) {

            int beginIndex = backgroundColor.indexOf("(");
            int endIndex = backgroundColor.indexOf(")");
            if (beginIndex > 0 && endIndex > beginIndex) {
                String rgbStr = backgroundColor.substring(beginIndex + 1,
                        endIndex);
                String[] rgbArr = rgbStr.split(",");
                if (rgbArr.length == 3) {
                    HSSFPalette customPalette = wb.getCustomPalette();
                    byte r = (byte) Integer.parseInt(rgbArr[0].trim());
                    byte g = (byte) Integer.parseInt(rgbArr[1].trim());
                    byte b = (byte) Integer.parseInt(rgbArr[2].trim());
                    short colorIndexIncrease = ColorIncreaseUtil
                            .getColorIndexIncrease();
                    customPalette.setColorAtIndex(colorIndexIncrease, r, g, b);
                        // A fill color shows only together with the solid fill pattern set on the
                        // next line.
                        style.setFillForegroundColor(colorIndexIncrease);
                        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                    }
            }

        }

        String textAlign = styleObj.optString("text-align", "");
        // A trailing semicolon is removed so that "center;" still matches. The switch is
        // case-sensitive, so "CENTER" falls to left.
        textAlign = textAlign.replaceAll(";", "");
        short defaultTextAlign = HSSFCellStyle.ALIGN_LEFT;

        // The alignment is set only when a text-align value exists. Otherwise the style keeps
        // POI's default alignment.
        if (StringUtil.isNotNull(textAlign)) {
            switch (textAlign) {
            case "left":
                defaultTextAlign = HSSFCellStyle.ALIGN_LEFT;
                break;
            case "right":
                defaultTextAlign = HSSFCellStyle.ALIGN_RIGHT;
                break;
            case "center":
                defaultTextAlign = HSSFCellStyle.ALIGN_CENTER;
                break;
            default:
                defaultTextAlign = HSSFCellStyle.ALIGN_LEFT;
                break;
            }
            style.setAlignment(defaultTextAlign);
        }

        return style;
    }

}
