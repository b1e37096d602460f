/*
 * Writes one single-choice matrix question's statistics into an Excel sheet. It parses the stored
 * statistic JSON into SingleMatrixStatistic and the question definition JSON into
 * SingleMatrixType. It then writes a merged title row, a merged participation row, a header row of
 * row labels and one row per option with counts and percentages. The params array is a shared
 * cursor: params[0] is the next sheet row and params[1] the question number. Both are advanced in
 * place and the same array is returned, so the caller can continue with the next question.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singlematrix;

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

/**
 * 表格单选题辅助实现类<br>
 */
public class SingleMatrixHelper extends AbstractTypeHelper {

	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic,
			int[] params, HSSFCellStyle questionTitleStyle,
			HSSFCellStyle normalCellStyle,
			HSSFCellStyle secondTitleCellStyle) throws Exception {
		// json解析
		JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
		// The statistic JSON is the one produced by SingleMatrixStatistic.statistics. Its options
		// list starts with the subject followed by the row labels, and each items entry is an
		// option label followed by one count per row label.
		SingleMatrixStatistic singleMatrixStatistic = (SingleMatrixStatistic) JSONObject
				.toBean(fdStatisticObj, SingleMatrixStatistic.class);

		// json questionDef
		String fdQuestionDef = kmPindagateQuestion.getFdQuestionDef();
		JSONObject fdQuestionDefObj = JSONObject.fromObject(fdQuestionDef);
		SingleMatrixType singleMatrixType = (SingleMatrixType) JSONObject
				.toBean(fdQuestionDefObj, SingleMatrixType.class);

		// 题目名称
		StringBuffer questionName = new StringBuffer();
		questionName.append(ResourceUtil.getString(
				"kmPindagateQuestion.statistic.order", "km-pindagate", null,
				params[1]));
		questionName.append(kmPindagateQuestion.getFdName());
		questionName.append("("
				+ ResourceUtil.getString("kmPindagateQuestion.type.singlematrix",
						"km-pindagate") + ")");
		// The title and participation rows span columns 0 through 7, whatever the number of
		// columns the matrix has.
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		ExportExcelUtil.buildCell(row, questionTitleStyle,
				questionName.toString(), (short) 0);
		params[0]++;

		// 参与人数,跳过人数
		String answerString = ""
				+ ResourceUtil.getString("kmPindagateQuestion.statistic.response",
						"km-pindagate") + singleMatrixStatistic.getParticipateNumber() + ";   "
				+ ResourceUtil.getString("kmPindagateQuestion.statistic.skip",
						"km-pindagate") + singleMatrixStatistic.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		ExportExcelUtil.buildCell(row, normalCellStyle, answerString,
				(short) 0);
		params[0]++;
		// The question number is advanced only after the title has used it, so the next question
		// gets the next number.
		params[1]++;

		// 选项
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		List<String> options = singleMatrixStatistic.getOptions();
		int cellSize = options.size();
		HSSFCellStyle cellStyle = normalCellStyle;
		HSSFCellStyle optionCellStyle = ExportExcelUtil
				.getOptionCellStyle(workbook);
		for (int i = 0; i < options.size(); i++) {
			String cellValue = "";
			// Index 0 of options holds the subject, so the first header cell shows the localized
			// option caption instead.
			if (i == 0) {
				cellStyle = secondTitleCellStyle;
				cellValue = ResourceUtil.getString(
						"kmPindagateQuestion.statistic.questionOption",
						"km-pindagate");
			} else {
				cellStyle = optionCellStyle;
				cellValue = options.get(i);
			}
			ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short) i);
		}
		// The reason column sits at index cellSize, directly after the last header cell. For
		// example, with options of size 4, the reason header goes in column 4.
		if (singleMatrixType.isAutoAddSelectReason()) {
			// 如果定义了问卷可以自动为为调查问卷表格单选题自动加入选择理由,统计页面增加链接
			cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, optionCellStyle);// 设置下划线
			HSSFCell cell2 = ExportExcelUtil.buildCell(row, cellStyle,
					singleMatrixType.getSelectReasonText(), (short) cellSize);
			HSSFHyperlink link = cell2.getHyperlink();
			// The link address is kmss.urlPrefix plus the question-response list action, filtered
			// by this question's id and type=selectReason.
			link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
			StringBuffer address = new StringBuffer();
			address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
			address
					.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
			address.append(kmPindagateQuestion.getFdId());
			address.append("&type=selectReason");
			link.setAddress(address.toString());
			cell2.setHyperlink(link);
		}
		params[0]++;

		String cellValue = "";
		List<List<String>> items = singleMatrixStatistic.getItems();
		// Each items entry becomes one sheet row: column 0 is the option label, and every later
		// column is a count for one row label.
		for (int i = 0; i < items.size(); i++) {
			row = ExportExcelUtil.buildRow(sheet, params[0]);
			for (int j = 0; j < items.get(i).size(); j++) {
				if (j == 0) {
					cellValue = items.get(i).get(j);
				} else {
					cellValue = items.get(i).get(j);
					cellValue += ResourceUtil.getString(
							"kmPindagateQuestion.statistic.people",
							"km-pindagate");
					cellValue += "(";
					// The count text is parsed with Integer.valueOf, so each count cell must hold
					// a plain integer, as statistics() writes. The cell text is the count, the
					// localized people label, and in parentheses the percentage of
					// participateNumber.
					cellValue += KmPindagateUtil.getPercentage(Integer
							.valueOf(items.get(i).get(j)).intValue(),
							Integer.valueOf(
									singleMatrixStatistic.getParticipateNumber())
									.intValue());

					cellValue += ")";
				}
				ExportExcelUtil.buildCell(row, normalCellStyle, cellValue,
						(short) j);
			}

			// The select-reason text is written once, in the first data row, and merged down over
			// all option rows. For example, with 3 items starting at sheet row 10, column cellSize
			// is merged from row 10 to row 12.
			if (i == 0 && singleMatrixType.isAutoAddSelectReason()) {
				// 设置选择理由
				cellStyle = normalCellStyle;
				// This sets wrapping on the shared normalCellStyle object itself, so every cell
				// using that style is affected.
				cellStyle.setWrapText(true);
				ExportExcelUtil.buildCell(row, cellStyle, this
						.getSelectReasonString(kmPindagateQuestion),
						(short) cellSize);
				sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row
						.getRowNum()
						+ items.size() - 1, (short) cellSize, (short) cellSize));
			}

			params[0]++;
		}
		return params;
	}

}
