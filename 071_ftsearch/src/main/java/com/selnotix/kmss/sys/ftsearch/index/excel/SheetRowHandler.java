/*
 * Turns worksheet cell events into tab-separated text lines for LargeExcelReaderUtil. reset must
 * be called before any callback, because the buffer starts as null.
 */
package com.selnotix.kmss.sys.ftsearch.index.excel;

import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;

public class SheetRowHandler implements XSSFSheetXMLHandler.SheetContentsHandler {

    /**
     * 行数据
     */
    private StringBuilder rowSb = null;

    @Override
    public void cell(String cellReference, String value, XSSFComment comment) {
        if(value != null) {
            // Flattens a cell so it stays on one line and in one column; for example, "a  b\n\tc"
            // becomes "a b c".
            value = value.replaceAll("\n", "");
            value = value.replaceAll(" +"," ");
            value = value.replaceAll("\t+"," ");
        }
        rowSb.append(value).append("\t");
    }

    @Override
    public void endRow(int rowNum) {
        // A row with no cells still adds an empty line.
        rowSb.append("\n");
    }

    @Override
    public void headerFooter(String text, boolean isHeader, String tagName) {
        // Header and footer text is appended without the cell normalisation.
        rowSb.append(text).append("\t");
    }

    @Override
    public void startRow(int rowNum) {

    }

    /**
     * 重置行数据
     */
    public void reset() {
        rowSb = new StringBuilder();
    }

    /**
     * 获取行数据
     */
    public String getRowContent() {
        return rowSb.toString();
    }
}
