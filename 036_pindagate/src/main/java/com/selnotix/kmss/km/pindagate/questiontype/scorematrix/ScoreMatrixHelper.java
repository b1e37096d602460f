/*
 * Writes the Excel export block for one score-matrix question: a merged title row, a row with
 * response and skip counts, a header row of item titles, and one row per score option with counts
 * and percentages. It rebuilds the question definition as ScoreMatrixType and the computed
 * statistics as ScoreMatrixStatistic from their JSON strings. params is a cursor shared with the
 * caller: params[0] is the next sheet row to write and params[1] is the question number. Both are
 * advanced in place, and the same array is returned.
 */
package com.selnotix.kmss.km.pindagate.questiontype.scorematrix;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.questiontype.AbstractTypeHelper;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.km.pindagate.util.KmPindagateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ScoreMatrixHelper extends AbstractTypeHelper {

    /**
     * Example trace: with params {5, 3} and four option rows, the title goes in row 5, the counts
     * in row 6, the header in row 7 and the data in rows 8 to 11, and the method returns {12, 4}.
     */
    @Override
    public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
            KmPindagateQuestion kmPindagateQuestion, String fdStatistic,
            int[] params, HSSFCellStyle questionTitleStyle,
            HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle)
            throws Exception {
        String fdQuestionDef = kmPindagateQuestion.getFdQuestionDef();
        // 设置题目标题
        JSONObject fdQuestionDefObj = JSONObject.fromObject(fdQuestionDef);
        ScoreMatrixType scoreMatrixType = (ScoreMatrixType) JSONObject.toBean(
                fdQuestionDefObj, ScoreMatrixType.class);
        // 统计出评分矩阵题选项的信息
        JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
        // The statistic JSON is read back into the bean that ScoreMatrixStatistic.statistics
        // serializes, so options holds the subject followed by item titles, and each items row
        // holds an option label followed by one count per item.
        ScoreMatrixStatistic singleMatrixStatistic = (ScoreMatrixStatistic) JSONObject
                .toBean(fdStatisticObj,
                        ScoreMatrixStatistic.class);

        StringBuffer questionName = new StringBuffer();
        questionName.append(ResourceUtil.getString(
                "kmPindagateQuestion.statistic.order", "km-pindagate", null,
                params[1]));// 第1题
        questionName.append(kmPindagateQuestion.getFdName());
        questionName
                .append("("
                        + ResourceUtil.getString(
                                "kmPindagateQuestion.type.scorematrix",
                                "km-pindagate") + ")");// 问题名称(评分矩阵)
        // The title row and the count row are merged across columns 0 to 7 so their text spans the
        // block.
        sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
        HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
        ExportExcelUtil.buildCell(row, questionTitleStyle, questionName
                .toString(), (short) 0);
        params[0]++;// 位移一行，开始对此题目的回复数进行统计
        // 回复数详情(eg:回复数71，略过54)
        String answerString = ResourceUtil.getString(
                "kmPindagateQuestion.statistic.response", "km-pindagate")
                + singleMatrixStatistic.getParticipateNumber()
                + ";   "
                + ResourceUtil.getString(
                        "kmPindagateQuestion.statistic.skip", "km-pindagate")
                + singleMatrixStatistic.getNotInvolvedNumber();
        sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
        row = ExportExcelUtil.buildRow(sheet, params[0]);
        ExportExcelUtil.buildCell(row, normalCellStyle, answerString, (short) 0);
        // 开始设置数组，位移行
        params[0]++;
        // The question number advances once per question, so the next exported question gets the
        // following number.
        params[1]++;
        row = ExportExcelUtil.buildRow(sheet, params[0]);// 新建一行
        List<String> options = singleMatrixStatistic.getOptions();
        // cellSize is the header width: one leading label column plus one column per item. When
        // the select-reason column is present, it goes at this index.
        int cellSize = options.size();
        HSSFCellStyle cellStyle = normalCellStyle;// 初始化数据
        HSSFCellStyle optionCellStyle = ExportExcelUtil
                .getOptionCellStyle(workbook);// 选项居中样式
        // 填写字段名，例如：问题选项《收入从何而来》、该部门/机构…、你所在机构的当地经理
        for (int i = 0; i < options.size(); i++) {
            String cellValue = "";
            // Index 0 of options holds the matrix subject, but the header shows a localized label
            // there instead. The remaining entries are item titles.
            if (i == 0) {// 第一格显示为“题目选项”
                cellStyle = secondTitleCellStyle;
                cellValue = ResourceUtil.getString(
                        "kmPindagateQuestion.statistic.questionOption",
                        "km-pindagate");// 问题选项
            } else {
                // 项目标题始终居中
                cellStyle = optionCellStyle;
                cellValue = options.get(i);
            }
            ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short) i);
        }
        // 判断是不是需要显示选择了"其它"之后对应的文本输入框
        if (scoreMatrixType.isAutoAddSelectReason()) {
            HSSFCell cell;
            cellStyle = optionCellStyle;// 标题居中先
            // 给单元格添加超链接
            // 给样式添加下划线
            cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, cellStyle);// 设置字体样式
            // The select-reason header is an underlined hyperlink built from the configured
            // kmss.urlPrefix. It points to the response list for this question's id with
            // type=selectReason.
            cell = ExportExcelUtil.buildCell(row, cellStyle,
                    scoreMatrixType.getSelectReasonText(), (short) cellSize);// 如果填写了“其它”，文本输入框的填写信息
            HSSFHyperlink link = cell.getHyperlink(); // 得到超链接
            link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
            StringBuffer address = new StringBuffer();
            address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
            address
                    .append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list");
            address.append("&questionId=");
            address.append(kmPindagateQuestion.getFdId());
            address.append("&type=selectReason");
            link.setAddress(address.toString());
            // 将link放到cell里
            cell.setHyperlink(link);
        }
        // 填写数据区，例如《收入从何而来》后的数据、该部门/机构…后的数据、你所在机构的当地经理后的数据
        params[0]++;
        String cellValue = "";
        List<List<String>> items = singleMatrixStatistic.getItems();
        for (int i = 0; i < items.size(); i++) {
            row = ExportExcelUtil.buildRow(sheet, params[0]);// 新建一行
            for (int j = 0; j < items.get(i).size(); j++) {// 填写内容，例如：包括薪水、福利在内的
                // 等
                if (j == 0) {
                    // Column 0 is the option label with its score; the remaining columns are
                    // per-item counts.
                    cellValue = items.get(i).get(j);
                } else {
                    cellStyle = optionCellStyle;
                    // Counts are stored as strings and parsed back with Integer.valueOf, so a
                    // non-integer value raises NumberFormatException. The cell shows the count,
                    // the localized people suffix, and in parentheses the percentage from
                    // KmPindagateUtil against the participant count.
                    cellValue = items.get(i).get(j)
                            + ResourceUtil.getString(
                                    "kmPindagateQuestion.statistic.people",
                                    "km-pindagate")
                            + "("
                            + KmPindagateUtil
                                    .getPercentage(
                                            Integer.valueOf(
                                                    items.get(i).get(j))
                                                    .intValue(),
                                            Integer.valueOf(
                                                    singleMatrixStatistic
                                                            .getParticipateNumber())
                                                    .intValue()) + ")";// 回复数后加“人”
                }
                ExportExcelUtil.buildCell(row, normalCellStyle, cellValue,
                        (short) j);
            }
            // 需要显示选择原因时，将选择原因合并显示在选项之后
            if (i == 0 && scoreMatrixType.isAutoAddSelectReason()) {
                // 将文本框填写的信息显示在选项之后
                cellStyle = normalCellStyle;
                // cellStyle is the same object as normalCellStyle here, so turning on wrapping
                // also affects every cell written with normalCellStyle, both in this block and
                // after it.
                cellStyle.setWrapText(true);// 行宽可变
                String value = getSelectReasonString(kmPindagateQuestion);
                ExportExcelUtil.buildCell(row, cellStyle, value,
                        (short) cellSize);
                // The select-reason text is written once, in the first data row, and column
                // cellSize is merged down over all items.size() data rows so the text sits beside
                // the whole table; for example, three data rows starting at row 8 merge rows 8 to
                // 10.
                sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum() + items.size() - 1, (short) cellSize, (short) cellSize));// 合并单元格
            }
            params[0]++;
        }
        // Returning the mutated array lets the caller continue writing below this block.
        return params;
    }
}
