/*
 * Writes one multi-matrix question's results into an Excel sheet. It first rebuilds the summary
 * from the stored statistic JSON and parses the question definition. It then writes a merged title
 * row, a merged responders/skipped row, a header row of item labels and one row per option with
 * counts and percentages. params is a shared cursor: params[0] is the next row index and goes up
 * once per written row, while params[1] is the question's order number and goes up once per
 * question. The same array comes back to the caller.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multimatrix;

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

public class MultiMatrixHelper extends AbstractTypeHelper {

	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic,
			int[] params, HSSFCellStyle questionTitleStyle,
			HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle)
			throws Exception {
		// 调查结果统计列表
		JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
		MultiMatrixStatistic multiMatrixStatistic = (MultiMatrixStatistic) JSONObject.toBean(fdStatisticObj,
				MultiMatrixStatistic.class);

		String fdQuestionDef = kmPindagateQuestion.getFdQuestionDef();
		JSONObject fdQuestionDefObj = JSONObject.fromObject(fdQuestionDef);
		MultiMatrixType multiMatrixType = (MultiMatrixType) JSONObject.toBean(fdQuestionDefObj,
				MultiMatrixType.class);
		
		// 问题标题
		StringBuffer questionName = new StringBuffer();
		questionName.append(ResourceUtil.getString(
				"kmPindagateQuestion.statistic.order", "km-pindagate", null,
				params[1]));
		questionName.append(kmPindagateQuestion.getFdName());
		questionName.append("("+
				ResourceUtil.getString("kmPindagateQuestion.type.multimatrix",
						"km-pindagate")+")");
		
		// The title spans columns 0 to 7 of the current row.
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		ExportExcelUtil.buildCell(row, questionTitleStyle,questionName.toString(), (short) 0);
		params[0]++;

		// 作答人数
		String answerString = ResourceUtil.getString(
				"kmPindagateQuestion.statistic.response", "km-pindagate") + 
				multiMatrixStatistic.getParticipateNumber() + ";   "+
				ResourceUtil.getString("kmPindagateQuestion.statistic.skip", "km-pindagate") +
				multiMatrixStatistic.getNotInvolvedNumber();

		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		ExportExcelUtil.buildCell(row, normalCellStyle,answerString, (short) 0);
		params[0]++;
		// 序号
		params[1]++;
		
		// 类别选项
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		List<String> options = multiMatrixStatistic.getOptions();
		int cellSize = options.size();
		String cellValue = "";
		HSSFCellStyle cellStyle = normalCellStyle;
		HSSFCellStyle optionCellStyle = ExportExcelUtil.getOptionCellStyle(workbook);
		
		for(int i = 0;i<options.size();i++){
			// Column 0 shows a fixed resource label instead of options.get(0), which holds the
			// subject, so that the following columns line up with the item labels.
			if (i == 0) {
				cellStyle = secondTitleCellStyle;
				cellValue = ResourceUtil
						.getString("kmPindagateQuestion.statistic.questionOption",
								"km-pindagate");
			} else {
				cellStyle = optionCellStyle;
				cellValue = options.get(i);
			}
			ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short)i);
		}
		// The reason column goes at index cellSize, just right of the last item column. It links
		// to the question-response list page, built from the kmss.urlPrefix config value and the
		// question id.
		if (multiMatrixType.isAutoAddSelectReason()) {
			cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, optionCellStyle);
			HSSFCell cell2 = ExportExcelUtil.buildCell(row, cellStyle, multiMatrixType.getSelectReasonText(),(short) cellSize);
			HSSFHyperlink link = cell2.getHyperlink();
			link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
			// 查看填写理由
			StringBuffer address = new StringBuffer();
			address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
			address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
			address.append(
					kmPindagateQuestion.getFdId());
			address.append("&type=selectReason");

			link.setAddress(address.toString());
			cell2.setHyperlink(link);
		}
		// The header row is done; the data rows start on the next row.
		params[0]++;
		
		// 循环答案
		cellValue = "";
		List<List<String>> items = multiMatrixStatistic.getItems();
		for(int i=0;i<items.size();i++){
			
			row = ExportExcelUtil.buildRow(sheet, params[0]);
			for(int j=0;j<items.get(i).size();j++){
				if(j == 0){
					cellValue =items.get(i).get(j);
				}else{
					// Count cells show the count, the "people" label and a percentage of
					// participateNumber. For example "3" with 12 responders passes 3 and 12 to
					// getPercentage. Integer.valueOf requires numeric strings, which statistics
					// produces.
					cellValue = items.get(i).get(j)+ResourceUtil
							.getString("kmPindagateQuestion.statistic.people", "km-pindagate")
							+"("
							+KmPindagateUtil.getPercentage(
									Integer.valueOf(items.get(i).get(j)), 
									Integer.valueOf(
											multiMatrixStatistic.getParticipateNumber()))+")";
				}
				ExportExcelUtil.buildCell(row, normalCellStyle,cellValue, (short) j);
			}
			// On the first data row only, one cell with the reason text spans all option rows. For
			// example, 4 rows starting at row 10 merge rows 10–13 in column cellSize. cellStyle is
			// the normalCellStyle object itself, so setWrapText changes it for every cell that
			// uses it afterwards.
			if(i==0 && multiMatrixType.isAutoAddSelectReason()){
				cellStyle = normalCellStyle;
				cellStyle.setWrapText(true);
				ExportExcelUtil.buildCell(row, cellStyle, getSelectReasonString(kmPindagateQuestion),
						(short) cellSize);    //选择的理由
				// 合并单元格
				sheet.addMergedRegion(
						new CellRangeAddress(row.getRowNum(), row.getRowNum() + items.size() - 1, (short) cellSize, (short) cellSize));
			}
			params[0]++;
		}
		
		return params;
	}

}
