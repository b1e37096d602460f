/*
 * Turns one worksheet of an Excel workbook into a table container. support accepts only the first
 * sheet, and only when its text is empty or has no "#". doParser finds the sheet named by that
 * text and reads its merged regions once. It then walks every row and non-null cell, giving each
 * cell its own child context, and buildTdContent appends that cell's <td> to a shared StringBuffer
 * and collects any control parsed from it. Finally the container gets a generated id, the name,
 * the "type" parameter of this parser's extension, the size totals, the controls and the HTML
 * wrapped in <table>.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportContainer;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParser;
import com.selnotix.kmss.sys.xform.impt.SysFormExcelUtil;
import com.selnotix.kmss.sys.xform.impt.SysFormImportPlugin;
import com.selnotix.kmss.sys.xform.impt.service.SysFormImportParseContextImpl;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportTableControler;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel表单导入表格数据解析
 *
 */
public class SysFormImportTableParser
        extends AbstractSysFormImportContainerParser {

    /**
     * 是否第一个Sheet大标签，为该标签表示特征匹配
     */
    @Override
    public boolean support(ISysFormImportParseContext context) {
        // Only a sheet-level context for sheet index 0 qualifies; for example, text "Form#1" is
        // rejected, while "Form" or empty text is accepted.
        if (context.isSheet()
                && context.getSheetIndex() == 0
                && ((StringUtil.isNotNull(context.getText())
                        && context.getText().indexOf("#") == -1)
                        || StringUtil.isNull(context.getText()))) {
            return true;
        }
        return false;
    }

    /**
     * doParser casts this result to SysFormImportTableControler, so an override must still return
     * that type.
     */
    protected ISysFormImportContainer createContainer() {
        return new SysFormImportTableControler();
    }

    /**
     * 根据大标签解析小标签
     * 
     * @param colContext
     * @return
     */
    private ISysFormImportControler resolveControler(
            ISysFormImportParseContext colContext) {
        // Stays null when the plugin has no parser for this context or the context has no current
        // cell; callers then leave _wgtId empty and add nothing to the control list.
        ISysFormImportControler tmpControl = null;
        ISysFormImportParser parser = SysFormImportPlugin
                .getParser(colContext);
        if (parser != null && colContext.getCurCell() != null) {
            tmpControl = (ISysFormImportControler) parser.doParser(colContext);
        }
        return tmpControl;
    }

    /**
     * 获取合并单元格的信息
     * 
     * @param sheet
     * @return
     */
    private List<CellRangeAddress> getCombineCell(Sheet sheet) {
        // Copied once per sheet so buildTdContent can scan every region for each cell without
        // querying the sheet again.
        List<CellRangeAddress> list = new ArrayList<CellRangeAddress>();
        // 获得一个 sheet 中合并单元格的数量
        int sheetmergerCount = sheet.getNumMergedRegions();
        // 遍历所有的合并单元格
        for (int i = 0; i < sheetmergerCount; i++) {
            // 获得合并单元格保存进list中
            CellRangeAddress re = sheet.getMergedRegion(i);
            list.add(re);
        }
        return list;
    }

    @Override
    public ISysFormImportContainer doParser(
            ISysFormImportParseContext context) {
        // The context text is used as the sheet name; when no sheet has that name the method falls
        // through and returns null.
        Sheet sheet = context.getWorkBook().getSheet(context.getText());
        IExtension ext = SysFormImportPlugin
                .getExtensionByParser(this);
        if (sheet != null) {
            SysFormImportTableControler container = (SysFormImportTableControler) createContainer();
            container.setId(IDGenerator.generateID());
            // Any "#" is stripped from the name, though support only lets through text without
            // one.
            container.setName(context.getText().replace("#", ""));
            container
                    .setType((String) Plugin.getParamValue(ext, "type"));
            // rowNum counts the rows the iterator returns; buildTdContent is given the sheet row
            // index to compare with merged-region rows.
            int rowNum = 0;
            // Holds the largest getLastCellNum seen, which in POI is one past the row's last cell
            // index.
            int maxColum = 0;
            // Shared buffer for all rows; buildTdContent appends each cell's <td> into it between
            // the <tr> and </tr> written here.
            StringBuffer sb = new StringBuffer();
            List<ISysFormImportControler> controls = new ArrayList<ISysFormImportControler>();
            List<CellRangeAddress> ranges = getCombineCell(sheet);
            // The POI row iterator returns only rows that exist in the sheet, so skipped rows
            // produce no <tr>.
            Iterator<Row> rows = sheet.rowIterator();
            while (rows.hasNext()) {
                Row row = rows.next();
                sb.append("<tr>");
                // Missing cells within the row get no context and no <td>.
                for (int colNum = 0; colNum < row.getLastCellNum(); colNum++) {
                    Cell cell = row.getCell(colNum);
                    if (cell != null) {
                        String value = SysFormExcelUtil.getCellText(cell);
                        // The child context is marked as not a sheet and shares the sheet index
                        // and workbook; setting the current cell lets resolveControler parse it.
                        SysFormImportParseContextImpl colContext = new SysFormImportParseContextImpl(
                                value, false, context.getSheetIndex(),
                                context.getWorkBook());
                        colContext.setCurCell(cell);
                        buildTdContent(ranges, controls, colContext, sb, row.getRowNum(),
                                colNum, value);
                        colContext = null;
                    }
                }
                if (row.getLastCellNum() > maxColum) {
                    maxColum = row.getLastCellNum();
                }
                sb.append("</tr>");
                rowNum++;
            }
            // Widths are summed in POI's unit of 1/256 of a character, over columns 0 through
            // maxColum inclusive.
            int width = 0;
            for (int i = 0; i <= maxColum; i++) {
                width += sheet.getColumnWidth(i);
            }
            container.setMaxWidth(width);
            // maxColumn is stored as maxColum plus one, and maxRow as the count of rows the
            // iterator returned.
            container.setMaxColumn(maxColum + 1);
            container.setMaxRow(rowNum);
            container.setControlers(controls);
            // Every iterated row appends "<tr>", so layout HTML is set whenever the sheet yielded
            // at least one row.
            if (sb.length() > 0) {
                container.setLayoutHtml(new StringBuilder("<table>")
                        .append(sb.toString()).append("</table>").toString());
            }
            return container;
        }
        return null;
    }

    /**
     * 生成单元格的td内容，合并单元格只在其左上角单元格输出
     * 
     * @param listCombineCell
     * @param controls
     * @param colContext
     * @param sb
     * @param rowIndex
     * @param cellIndex
     * @param value
     */
    public void buildTdContent(List<CellRangeAddress> listCombineCell,
            List<ISysFormImportControler> controls,
            ISysFormImportParseContext colContext, StringBuffer sb,
            int rowIndex, int cellIndex, String value) {
        // Empty text becomes a non-breaking space so the cell still renders; any other text is
        // escaped before going into the markup.
        if (StringUtil.isNull(value)) {
            value = "&nbsp;";
        } else {
            value = escapeHtml(value);
        }
        // Set when a merged region has dealt with this cell, either by writing its spanning <td>
        // or by leaving out a covered cell.
        boolean flag = false;
        Sheet sheet = colContext.getCurCell().getSheet();
        // The first region that contains the cell decides the outcome, since both branches break.
        for (CellRangeAddress r : listCombineCell) {
            int rowFrom = r.getFirstRow();
            int rowTo = r.getLastRow();
            int cellFrom = r.getFirstColumn();
            int cellTo = r.getLastColumn();
            // For the top-left cell of a region, for example rows 2 to 3 and columns 1 to 3, this
            // writes column="1,2,3", row="2,3", the summed width of columns 1 to 3, colspan="3"
            // and rowspan="2".
            if (rowIndex == rowFrom && cellIndex == cellFrom) {
                sb.append("<td");
                sb.append(" column=\"").append(getRangeIndex(cellFrom, cellTo))
                        .append("\"");
                sb.append(" row=\"").append(getRangeIndex(rowFrom, rowTo))
                        .append("\"");
                sb.append(" _width=\"")
                        .append(getColumnWidth(sheet, cellFrom, cellTo))
                        .append("\"");
                if (cellTo > cellFrom) {
                    sb.append(" colspan=\"").append(cellTo - cellFrom + 1)
                            .append("\"");
                }
                if (rowTo > rowFrom) {
                    sb.append(" rowspan=\"").append(rowTo - rowFrom + 1)
                            .append("\"");
                }
                // A control is parsed only for the top-left cell, so one merged region yields at
                // most one control.
                ISysFormImportControler control = resolveControler(colContext);
                if (control != null) {
                    controls.add(control);
                }
                sb.append(" _wgtId=\"").append(control != null ? control.getId() : "").append("\">");
                sb.append(value).append("</td>");
                flag = true;
                break;
            } else if ((rowIndex >= rowFrom && rowIndex <= rowTo)
                    && (cellIndex >= cellFrom && cellIndex <= cellTo)) {
                // Cells covered by a region other than its top-left one write nothing, because the
                // spanning <td> already occupies their place.
                flag = true;
                break;
            }
        }
        // A cell outside every region gets a plain <td> carrying its single sheet row and column
        // index and its own column width, with no span attributes.
        if (!flag) {
            ISysFormImportControler control = resolveControler(colContext);
            if (control != null) {
                controls.add(control);
            }
            sb.append(new StringBuilder("<td row=\"").append(rowIndex)
                    .append("\" column=\"").append(cellIndex).append("\"")
                    .toString());
            sb.append(" _width=\"").append(sheet.getColumnWidth(cellIndex))
                    .append("\"");
            sb.append(" _wgtId=\"").append(control != null ? control.getId() : "").append("\">");
            sb.append(value).append("</td>");
        }
    }

    /**
     * 将单元格文本转为HTML文本
     * 
     * @param text
     * @return
     */
    private String escapeHtml(String text) {
        // Replaces &, <, >, double and single quote with entities and copies every other
        // character; for example, a<b becomes a&lt;b.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&#39;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 获取合并的范围
     * 
     * @param start
     * @param end
     * @return
     */
    private String getRangeIndex(int start, int end) {
        // Lists every index from start to end inclusive, separated by commas; for example, 2 and 4
        // give "2,3,4", with the leading comma dropped by substring(1).
        String range = "";
        for (int i = start; i <= end; i++) {
            range += "," + i;
        }
        if (StringUtil.isNotNull(range)) {
            range = range.substring(1);
        }
        return range;
    }

    /**
     * 获取合计的宽度
     * 
     * @param start
     * @param end
     * @return
     */
    private int getColumnWidth(Sheet sheet, int start, int end) {
        // Sums the POI widths of columns start through end inclusive, giving the merged cell's
        // _width.
        int width = 0;
        for (int i = start; i <= end; i++) {
            width += sheet.getColumnWidth(i);
        }
        return width;
    }

}
