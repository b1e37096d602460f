/*
 * Writes one matrix-fill question into an Excel sheet: a linked title row, a row with response and
 * skip counts, a header row naming each respondent who answered, then one row per definition item
 * holding each respondent's answer in that respondent's column. params[0] is the next free row and
 * params[1] is the question's order number. Both are advanced in place, and the same array is
 * returned so the caller can place the next question. getAnswers splits an answer into per-cell
 * pieces by matching "optionN_M" tokens, and getOtherAnswerString labels each respondent.
 */
package com.selnotix.kmss.km.pindagate.questiontype.matrixfilled;

import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.questiontype.AbstractTypeHelper;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionResService;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class MatrixFilledHelper  extends AbstractTypeHelper {

	/**
     * @param kmPindagateQuestionResService
     *            the kmPindagateQuestionResService to set
     */
    public void setKmPindagateQuestionResService(
            IKmPindagateQuestionResService kmPindagateQuestionResService) {
        this.kmPindagateQuestionResService = kmPindagateQuestionResService;
    }
    
    /**
     * Looks up the response service from Spring on construction; the setter can replace it
     * afterwards.
     */
    public MatrixFilledHelper(){
        kmPindagateQuestionResService = (IKmPindagateQuestionResService) SpringBeanUtil
        .getBean("kmPindagateQuestionResService");
    }
    
	
	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic,
			int[] params, HSSFCellStyle questionTitleStyle,
			HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle) throws Exception {
		String questionId = kmPindagateQuestion.getFdId();
		KmPindagateMain kmPindagateMain = kmPindagateQuestion.getKmPindagateMain();
		
		// The order of this list fixes the respondent column order in both loops below.
		List<KmPindagateQuestionRes> questionResList = kmPindagateQuestionResService.findQuestionResByQuestionId(questionId);
		
		
		JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
		// Supplies the participate and skip counts for the summary row.
		MatrixFilledStatistic matrixFilledStatistic = (MatrixFilledStatistic) JSONObject.toBean(fdStatisticObj,MatrixFilledStatistic.class);
		
		String fdQuestionDef = kmPindagateQuestion.getFdQuestionDef();
		JSONObject fdQuestionDefObj = JSONObject.fromObject(fdQuestionDef);
		MatrixFilledType singleSelectType = (MatrixFilledType) JSONObject.toBean(fdQuestionDefObj, MatrixFilledType.class);
		
		StringBuffer questionName = new StringBuffer();
		
		// The localized order prefix takes params[1] as its argument, so params[1] must already
		// hold this question's number.
		questionName.append(ResourceUtil.getString("kmPindagateQuestion.statistic.order", "km-pindagate", null,params[1]));
		//题目名称
		questionName.append(kmPindagateQuestion.getFdName());
		//题目类型
		questionName.append("(");
		//添加详细题目类型，各个类型的题目名字存放到每个类型的resource中去
		questionName.append(ResourceUtil.getString("kmPindagateQuestion.type.matrixfilled","km-pindagate"));
		questionName.append(")");
		questionName.append("（点击查看更多）");
		
		// Merging columns 0 to 7 of the current row lets the title span eight cells. The summary
		// row below is merged the same way.
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		//添加下划线并存储题目详情链接地址
		questionTitleStyle.getFont(workbook).setUnderline(
				HSSFFont.U_SINGLE);
		//第一列放置题目名称
		HSSFCell cell = ExportExcelUtil.buildCell(row, questionTitleStyle, questionName.toString(), (short) 0);
		HSSFHyperlink link = cell.getHyperlink();
		// A new URL link replaces whatever was read from the cell. Its address is the configured
		// URL prefix plus the response list path and this question's ID.
		link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
		
		StringBuffer address = new StringBuffer();
		address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
		address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
		address.append(kmPindagateQuestion.getFdId());
		//存储题目详情链接地址
		link.setAddress(address.toString());
		cell.setHyperlink(link);
		
		
		params[0]++;
		
		String answerString = ResourceUtil.getString("kmPindagateQuestion.statistic.response", "km-pindagate") + matrixFilledStatistic.getParticipateNumber()+";   "+ResourceUtil.getString("kmPindagateQuestion.statistic.skip", "km-pindagate")+matrixFilledStatistic.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		cell = ExportExcelUtil.buildCell(row, normalCellStyle, answerString, (short) 0);

		// The order number advances only here, once per question, while the row index advances for
		// every row written.
		params[0]++;
		params[1]++;
		
		//构造统计内容行
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		
		//第一行标题栏
		matrixFilledStatistic.getOptions();
		questionTitleStyle = normalCellStyle;
		int z=0; 
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		// The raw "items" array is read as a string from the definition JSON. Each element is
		// itself an array whose first string is an item title.
		JSONObject jsonItemMap = JSONObject.fromObject(kmPindagateQuestion.getFdQuestionDef());
		Iterator iterator = jsonItemMap.keys();
		Map<String, String> map = new HashMap<String, String>();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			map.put(key, jsonItemMap.getString(key));
		}
		questionTitleStyle = normalCellStyle;

		String items=map.get("items"); 
		JSONArray itemsJson = JSONArray.fromObject(items);
		String []itemsArray= new String[itemsJson.size()];
		int leng= questionResList.size(); 
		for (int j = 0; j < leng; j++) {
			KmPindagateQuestionRes res = questionResList.get( j);
			questionTitleStyle = normalCellStyle;
			String cellValue="";
			// Column 0 of the header gets the fixed label only on the first pass, so with no
			// responses the header row stays empty.
			if(j==0) {
				questionTitleStyle = secondTitleCellStyle;
				cellValue="选项/调查者";
				ExportExcelUtil.buildCell(row, questionTitleStyle, cellValue,
						(short) 0);
			}
			// Unanswered responses get no column. z counts only answered ones, so columns stay
			// contiguous: responses answered, empty, answered fill columns 1 and 2.
			if(StringUtil.isNull(res.getFdAnswer())){
				continue;
			}
			
			questionTitleStyle = normalCellStyle;

			String otherAnswerString = getOtherAnswerString(res, kmPindagateMain);
			z++;
			ExportExcelUtil.buildCell(row, questionTitleStyle,
					otherAnswerString, (short) z);

		}
		
		params[0]++;
		
		int itemsJsonSize=itemsJson.size();
		int itemsJsonCount=0;
		int count=1;
		List<Integer> addCount=new ArrayList<Integer>();
		// One row per item is created up front and its index saved in addCount, so item e's row
		// can be fetched later by index. Starting at row 5 with 3 items, rows 5 to 7 are made and
		// params[0] ends at 8.
		for(int i=0;i<itemsJsonSize;i++) {
			int j=params[0]++;
			ExportExcelUtil.buildRow(sheet, j);
			addCount.add(j);
		}
		int leng1= questionResList.size(); 
		// count is the respondent's column and grows only for answered responses, which matches z
		// in the header.
		for (int j = 0; j < leng1; j++) {
		  KmPindagateQuestionRes res = questionResList.get( j);
		  if (StringUtil.isNull(res.getFdAnswer())) {
			continue;
			}
		  
			 for(int e = 0;e < itemsJsonSize; e++) {
			     int numberTitile=0;
			     // itemsJsonCount reaches the item count during the first answered response, so
			     // each item's title goes into column 0 once and is skipped after that. A blank
			     // title leaves the cell unset.
			     if(itemsJsonSize>itemsJsonCount) {
					// Rows are fetched from the workbook's first sheet, so this relies on that
					// being the sheet passed in.
					row=workbook.getSheetAt(0).getRow(addCount.get(e));
					itemsJsonCount++;
					itemsArray[e]=itemsJson.get(e).toString();

					JSONArray itemsJson1 = JSONArray.fromObject(itemsArray[e]);
					String []itemsArray1= new String[itemsJsonSize];
					itemsArray1[e]=itemsJson1.get(0).toString();
					if(StringUtil.isNotNull(itemsArray1[e])) {
						ExportExcelUtil.buildCell(row, normalCellStyle,
								itemsArray1[e], (short) numberTitile++);
					}
					

				} 
			     int strNumber=0;
					String fdAnswer = res.getFdAnswer();
					String[] splitValue=MatrixFilledHelper.getAnswers(fdAnswer);

					for(int c=0;c<splitValue.length;c++) {
						String content=splitValue[c]; 
						// A piece without a colon carries no value and is skipped.
						int idx = content.indexOf(":"); 
						if (idx < 0) {
							continue;
						}
						String str = content.substring(0, idx);
						String[] split3 = str.split("_"); 
						// The text before the colon must hold an underscore followed by an
						// integer, otherwise the index or parseInt throws. For example,
						// "option3_1:abc" gives item 1 and value "abc", which is written in this
						// respondent's column of item 1's row.
						strNumber=Integer.parseInt(split3[1]);

						if(strNumber==e) { 
							row=workbook.getSheetAt(0).getRow(addCount.get(e));
							String value="";
							if(idx>-1) {
								value = content.substring(idx + 1);
								
							}

							ExportExcelUtil.buildCell(row, normalCellStyle,
								    value, (short) count);

							}

						}
						strNumber+=1; 

			       
		} 
		 count++;
		}
		
		
		// The row at params[0] is created but params[0] is not advanced, so the next question
		// starts writing on it.
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		
		questionTitleStyle = normalCellStyle;

		return params;
	}
	
	
	/**
	 * Builds "name   (department)   creation time" for the response's creator. When participants
	 * are not recorded, the name and department are both replaced by "****", and a missing parent
	 * department leaves the parentheses empty.
	 */
	protected static String getOtherAnswerString(
            KmPindagateQuestionRes res, KmPindagateMain kmPindagateMain) throws Exception {
        StringBuffer otherAnswerString = new StringBuffer();
        String rtnStr = "";
        if (kmPindagateMain.getFdRecordPartic()) {
            otherAnswerString.append(res.getFdQuetionairRes().getDocCreator().getFdName());
        } else {
            otherAnswerString.append("****");
        }
        otherAnswerString.append("   (");
        if (kmPindagateMain.getFdRecordPartic()) {
            SysOrgElement dept = res.getFdQuetionairRes().getDocCreator().getFdParent();
            otherAnswerString.append(dept == null ? "" : dept.getFdName());
        } else {
           
            otherAnswerString.append("****");
        }

        otherAnswerString.append(")   ");
        otherAnswerString.append(DateUtil.convertDateToString(
                res.getFdQuetionairRes().getFdCreateTime(),
                DateUtil.PATTERN_DATETIME));

        rtnStr = otherAnswerString.toString();

        return rtnStr;
    }
	
	/**
	 * Matches tokens such as "option0_1". The same string is used both to find tokens and to split
	 * the text between them.
	 */
	private static String matrixfilledPatternStr = "option(\\d+)_(\\d+)";

	private static Pattern matrixfilledPattern = Pattern
			.compile(matrixfilledPatternStr);

	/**
	 * 将答案分割为每个选项的答案
	 */
	public static String[] getAnswers(String answer) {
		List<String> group = new ArrayList<String>();
		String[] split;
		// All tokens are collected first. The pieces between them are then appended in order, each
		// non-empty piece to the next token, after any trailing "&___" is cut off. For example,
		// "option0_0:a&___option0_1:b" gives pieces "", ":a&___" and ":b", and the results
		// "option0_0:a" and "option0_1:b".
		Matcher matcher = matrixfilledPattern.matcher(answer);
		while (matcher.find()) {
			group.add(matcher.group());
		}

		if (!CollectionUtils.isEmpty(group)) {
			String[] temp = answer.split(matrixfilledPatternStr);
			int groupIndex = 0;
			for (String str : temp) {
				if (StringUtil.isNotNull(str)) {
					if (str.endsWith("&___")) {
						str = str.substring(0, str.length() - 4);
					}
					group.set(groupIndex,
							group.get(groupIndex) + str);
					groupIndex ++;
					
				}
			}
			split = group.toArray(new String[] {});
		}else {
			// With no token present, the answer is split only on the "&___" separator.
			split = answer.split("&___");
		}
		return split;
	}
}
