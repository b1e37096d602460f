/*
 * Writes one score question's statistics into an HSSF sheet as four or more rows: a merged title,
 * a merged response and skip line, an option header row and a row of counts. The question
 * definition is parsed into a ScoreType for item scores and the select-reason flag. The stored
 * answer JSON is parsed back into the ScoreStatistic that its statistics method produced. The int
 * array is a shared cursor: index[0] is the next sheet row and index[1] the question's order
 * number. Both are advanced in place, and the same array is returned for the next question.
 */
package com.selnotix.kmss.km.pindagate.questiontype.score;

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
 * 数字打分题处理类
 */
public class ScoreHelper extends AbstractTypeHelper {

	/**
	 * 打分题匹配结果
	 * <p>
	 * 通过type定义生成表头，通过statistic定义生成数据行
	 * </p>
	 * 
	 * @param sheet
	 * @param workbook
	 * @param question
	 * @param answerRes
	 * @param index
	 * @param questionTitleStyle
	 * @param normalCellStyle
	 * @param secondTitleCellStyle
	 * @return
	 * @throws Exception
	 */
	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion question, String answerRes, int[] index,
			HSSFCellStyle questionTitleStyle,
			HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle)throws Exception {

		String questionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(questionDef);
		ScoreType type =(ScoreType) JSONObject.toBean(jsonObj,ScoreType.class);
		JSONObject jsonObj1 = JSONObject.fromObject(answerRes);
		ScoreStatistic statistic =(ScoreStatistic) JSONObject.toBean(jsonObj1,ScoreStatistic.class);
		
		StringBuffer questionTiltle = new StringBuffer();
		questionTiltle.append(ResourceUtil.getString(
				"kmPindagateQuestion.statistic.order", "km-pindagate", null,
				new Object[] { index[1] }));
		questionTiltle.append(question.getFdName());
		questionTiltle.append("(").append(
				ResourceUtil.getString("kmPindagateQuestion.type.score",
						"km-pindagate")).append(")");

		// The title spans columns 0 to 7 of the current row, and the text sits in column 0.
		sheet.addMergedRegion(new CellRangeAddress(index[0], index[0], (short) 0, (short) 7));
		HSSFRow titleRow =ExportExcelUtil.buildRow(sheet, index[0]);
		ExportExcelUtil.buildCell(titleRow,questionTitleStyle,questionTiltle.toString(),(short) 0);
		index[0]++;
		// Shows the responder count and the not-involved count taken from the stored statistic.
		String response=ResourceUtil.getString("kmPindagateQuestion.statistic.response","km-pindagate")+statistic.getParticipateNumber()+";"+"   "+ResourceUtil.getString("kmPindagateQuestion.statistic.skip","km-pindagate")+statistic.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(index[0], index[0], (short) 0, (short) 7));
		HSSFRow writeRow = ExportExcelUtil.buildRow(sheet,index[0]);
		ExportExcelUtil.buildCell(writeRow,normalCellStyle,response,(short)0);
		index[0]++;
		// The order number moves on here so the next exported question gets the next number.
		index[1]++;
		
		HSSFRow titleNewRow = ExportExcelUtil.buildRow(sheet,index[0]);;
		List<String> options =statistic.getOptions();
		int cellCount =options.size();
		HSSFCellStyle currentStyle =normalCellStyle;
		HSSFCellStyle option =ExportExcelUtil.getOptionCellStyle(workbook);
		// Position 0 of options holds the subject, so column 0 gets a label instead. Option i
		// pairs with type item i-1, whose element 1 is its score. Example: options ["Q","A","B"]
		// and items [["A","5"],["B","3"]] give header cells label, "A(5…)", "B(3…)".
		for(int i=0;i<options.size();i++){
			String cellText ="";
			if(i==0){
				currentStyle =secondTitleCellStyle;
				cellText =ResourceUtil.getString("kmPindagateQuestion.statistic.option","km-pindagate");
			}else{
				currentStyle=option;
				cellText=options.get(i);
				cellText += "(" +(String) ((List) type.getItems().get(i-1)).get(1) +ResourceUtil.getString("kmPindagateQuestion.statistic.score","km-pindagate")+")";
			}
			ExportExcelUtil.buildCell(titleNewRow,currentStyle,cellText,(short) i);
		}
		//自动增加填空单元格
		if(type.isAutoAddSelectReason()){
			currentStyle =option;
			//单元格下划线（只用在这一格的样式副本上）
			HSSFCell cell =ExportExcelUtil.buildCell(titleNewRow,ExportExcelUtil.getLinkCellStyle(workbook,currentStyle),type.getSelectReasonText(),(short)cellCount);
			//单元格点击添加超链接
			HSSFHyperlink hlink=cell.getHyperlink();
			// The link opens the response list of this question, filtered to select reasons, and
			// is built from the kmss.urlPrefix setting and the question id.
			hlink=new HSSFHyperlink(HSSFHyperlink.LINK_URL);
			StringBuffer address=new StringBuffer();
			address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
			address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
			address.append(question.getFdId());
			address.append("&type=selectReason");
			hlink.setAddress(address.toString());
			cell.setHyperlink(hlink);
		}
		index[0]++;
		// Element 0 of items is the empty placeholder written by statistics, so column k lines up
		// with header column k.
		HSSFRow entityRow = sheet.createRow(index[0]);
		List<String> result = statistic.getItems();
		String cellText="";
		try {
			for (int k = 0; k < result.size(); k++) {
				if(k==0){
					cellText=ResourceUtil.getString("kmPindagateQuestion.statistic.percentage","km-pindagate");
				}else{
					// Each cell shows the count, the people label and its share of participants.
					// Example: count "2" with 5 participants passes getPercentage(2, 5).
					cellText=result.get(k) + ResourceUtil.getString("kmPindagateQuestion.statistic.people","km-pindagate") + "(" + KmPindagateUtil.getPercentage(Integer.valueOf(result.get(k)), Integer.valueOf(statistic.getParticipateNumber()))+ ")";
				}
				// Uses whichever style the header loop or the reason block last set.
				ExportExcelUtil.buildCell(entityRow,currentStyle,cellText,(short)k);
			}
			//填空值
			if(type.isAutoAddSelectReason()){
				currentStyle =normalCellStyle;
				//填空值自动换行
				currentStyle.setWrapText(true);
				ExportExcelUtil.buildCell(entityRow,currentStyle,getSelectReasonString(question),(short)cellCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		index[0]++;
		return index;
	}
}
