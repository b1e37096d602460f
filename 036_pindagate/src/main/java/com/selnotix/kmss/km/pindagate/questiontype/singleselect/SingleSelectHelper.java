/*
 * Writes one single-select question's statistics into an HSSF sheet as four consecutive rows: a
 * merged title, a merged response/skip line, an option header row and a data row of counts with
 * percentages. It parses the stored statistic JSON into SingleSelectStatistic and the question
 * definition into SingleSelectType. The autoAddOther and autoAddSelectReason flags each add a
 * column, with a hyperlink to the response list page in the header. The caller shares state
 * through params: params[0] is the next sheet row and params[1] the question number. Both are
 * advanced in place, and the same array is returned.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singleselect;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.questiontype.AbstractTypeHelper;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionResService;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.km.pindagate.util.KmPindagateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class SingleSelectHelper extends AbstractTypeHelper{

    /**
     * Replaces the service that the constructor looked up.
     */
    public void setKmPindagateQuestionResService(
			IKmPindagateQuestionResService kmPindagateQuestionResService) {
		this.kmPindagateQuestionResService = kmPindagateQuestionResService;
	}
    
    /**
     * Fetches the response service by bean name, so an instance made with new has it set before
     * any export.
     */
    public SingleSelectHelper(){
    	kmPindagateQuestionResService = (IKmPindagateQuestionResService)SpringBeanUtil.getBean("kmPindagateQuestionResService");
    }

	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook, KmPindagateQuestion question, String fdStatistic, int[] params, HSSFCellStyle questionTitleStyle, HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle) throws Exception {
		JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
		//JSON对象转bean
		SingleSelectStatistic singleSelectStatistic = (SingleSelectStatistic)JSONObject.toBean(fdStatisticObj, SingleSelectStatistic.class);
		
		String fdQuestionDef = question.getFdQuestionDef();// 获取题目定义.
		JSONObject fdQuestionDefObj = JSONObject.fromObject(fdQuestionDef);
		SingleSelectType singleSelectType = (SingleSelectType)JSONObject.toBean(fdQuestionDefObj, SingleSelectType.class);
		
		//题目
		StringBuffer questionName = new StringBuffer();
		// params[1] is passed as the format argument, so the title starts with the question's
		// sequence number.
		questionName.append(ResourceUtil.getString("kmPindagateQuestion.statistic.order", "km-pindagate", null, params[1]));
		questionName.append(question.getFdName());
		questionName.append("(").append(ResourceUtil.getString("kmPindagateQuestion.type.singleselect", "km-pindagate")).append(")");
		// The title spans columns 0 to 7 of the current row.
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], ((short)0), ((short)7)));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		ExportExcelUtil.buildCell(row, questionTitleStyle, questionName.toString(), (short)0);
		
		// Each params[0]++ moves to the next sheet row, so after a full export the caller's row
		// index has grown by four.
		params[0]++;
		//应答.
		String answerString = ResourceUtil.getString("kmPindagateQuestion.statistic.response", "km-pindagate") + singleSelectStatistic.getParticipateNumber() 
								+ ";   " +ResourceUtil.getString("kmPindagateQuestion.statistic.skip", "km-pindagate") + singleSelectStatistic.getNotInvolvedNumber();
		
		
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], ((short)0), ((short)7)));
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		HSSFCell cell = ExportExcelUtil.buildCell(row, normalCellStyle, answerString, (short)0);
		
		params[0]++;
		// The question number advances once per question, after its title is written.
		params[1]++;
		//选择项
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		
		List<String> options = singleSelectStatistic.getOptions();
		HSSFCellStyle cellStyle = normalCellStyle;
		HSSFCellStyle optionCellStyle = ExportExcelUtil.getOptionCellStyle(workbook);
		int optionsSize = options.size();
		if(singleSelectType.isAutoAddOther()){
			optionsSize = optionsSize - 1; //“其它”项不计
		}
		
		//选项表头
		for(int i=0; i<options.size(); i++){
			String cellValue = "";
			if(i == 0){
				cellStyle = secondTitleCellStyle;
				cellValue = ResourceUtil.getString("kmPindagateQuestion.statistic.option", "km-pindagate");//"选项";
			}else{
				cellStyle = optionCellStyle;
				cellValue = options.get(i);
				
			}
			
			cell = ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short)i);

	    }
		
		//加上其它选项
		int cellSize = options.size();
		if(singleSelectType.isAutoAddOther()){

		        String cellValue = ResourceUtil.getString("kmPindagateQuestion.statistic.otherOption", "km-pindagate");
		        // POI column widths are in 1/256ths of a character, so 8000 is about 31
		        // characters.
		        sheet.setColumnWidth(options.size(), 8000);
				// The link cell gets its own underlined copy of optionCellStyle, so the option
				// headers above keep their plain font.
				cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, optionCellStyle);
				HSSFHyperlink link = cell.getHyperlink();
				link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
				StringBuffer address = new StringBuffer();
				// The link is an absolute URL built from the kmss.urlPrefix config value, the list
				// page, the question id and otherText=other.
				address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
				address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
				address.append(question.getFdId());
				address.append("&otherText=other");
				link.setAddress(address.toString());
				// Placed at column options.size(), just right of the last header cell; for options
				// [subject, A, B] that is column 3.
				cell = ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short)cellSize);
				cell.setHyperlink(link);
				cellSize++;
		        

		}
		
		// This column goes at cellSize, which is one further right when the "other" column was
		// added. For three header entries it is column 4 with "other" and column 3 without.
		if(singleSelectType.isAutoAddSelectReason()){
			cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, optionCellStyle);
			cell = ExportExcelUtil.buildCell(row, cellStyle, singleSelectType.getSelectReasonText(), (short)cellSize);
			HSSFHyperlink link = cell.getHyperlink();
			link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
			StringBuffer address = new StringBuffer();
			address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
			address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
			address.append(question.getFdId());
			address.append("&type=selectReason");
			link.setAddress(address.toString());
			cell.setHyperlink(link);
		}
		
		// Data row.
		params[0]++;
		//数据
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		cellStyle = normalCellStyle;
		String cellValue = "";    //最终给表格cell赋值的变量
		List<String> items = singleSelectStatistic.getItems();
		try{
			for(int i=0; i<items.size(); i++){
		    	// items.get(0) is the empty placeholder from statistics, so column 0 holds the
		    	// localized percentage label and counts line up under their option headers.
		    	if(i == 0){ 
		    		cellValue = ResourceUtil.getString("kmPindagateQuestion.statistic.percentage", "km-pindagate");//"百分比";
		    	}else{
		    		cellValue = items.get(i);
		    		cellValue += ResourceUtil.getString("kmPindagateQuestion.statistic.people", "km-pindagate");//人
		    		cellValue += "(";
		    		// Integer.valueOf throws on a non-numeric count. The catch below then prints
		    		// the stack trace, the rest of this row is left unwritten, and params is still
		    		// advanced.
		    		cellValue += KmPindagateUtil.getPercentage(Integer.valueOf(items.get(i)), Integer.valueOf(singleSelectStatistic.getParticipateNumber()));//百分比
		    		cellValue += ")";
		    	} 	
		    	
		    	ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short)i);
		    }
			
			// items and options have the same length as built by statistics, so this lands under
			// the "other" header cell.
			cellSize = items.size();
			//加上其它选项
			if(singleSelectType.isAutoAddOther()){
				
				cellValue = getOtherAnswerString(question);
				// This sets wrapping on the caller's normalCellStyle object itself, so every cell
				// using that style also wraps.
				cellStyle.setWrapText(true);
				ExportExcelUtil.buildCell(row, cellStyle, cellValue, (short)cellSize);
				cellSize++;
			}
			
			if(singleSelectType.isAutoAddSelectReason()){
				
				cellStyle = normalCellStyle;
				cellStyle.setWrapText(true);
				// The select-reason answers go at the next column, under the select-reason header.
				cell = ExportExcelUtil.buildCell(row, cellStyle, getSelectReasonString(question), (short)cellSize);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}//end try catch
		
		params[0]++;
	
	    return params;
	}
	
	

}
