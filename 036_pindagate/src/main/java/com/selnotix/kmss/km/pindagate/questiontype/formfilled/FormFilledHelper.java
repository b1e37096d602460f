/*
 * Builds Excel output with Apache POI for form-style questions, whose definition JSON holds an
 * items array (rows, each starting with a row title) and an options array (column headers), and
 * whose answers are strings of entries such as forms1_2_3:value. exportResultExcel writes a
 * summary block into an existing sheet, with all responses' values merged per key and a link to a
 * detail sheet. createTableResult adds one detail sheet per form-filled question, and
 * qestionResListValue fills it with one block per response. These methods share an int[] num
 * cursor: num[0] is the next row index and num[1] a running question ordinal, and both are changed
 * in place and returned. getAnswers splits an answer string into key:value entries, and
 * getAnswerMap merges those entries across responses.
 */
package com.selnotix.kmss.km.pindagate.questiontype.formfilled;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.common.usermodel.Hyperlink;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class FormFilledHelper extends AbstractTypeHelper {

	/**
	 * Writes the summary block for one question, starting at row num[0]. It adds a linked title
	 * row, a counts row, an options header row, one row per item and a row linking to the detail
	 * sheet. num[0] ends on the row after the block and num[1] goes up by one. statistic is the
	 * question's statistics JSON, which is read into FormFilledStatistic.
	 */
	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook wb,
			KmPindagateQuestion question, String statistic, int[] num,
			HSSFCellStyle oddCellStyle, HSSFCellStyle evenCellStyle,
			HSSFCellStyle titleCellStyle) throws Exception {
		String questionId = question.getFdId();
		IKmPindagateQuestionResService questionResService = (IKmPindagateQuestionResService) SpringBeanUtil
		.getBean("kmPindagateQuestionResService");
		List<KmPindagateQuestionRes> questionResList = questionResService
		.findQuestionResByQuestionId(questionId);
		JSONObject statisticObj = JSONObject.fromObject(statistic);
		// 转化成对象
		FormFilledStatistic sta = (FormFilledStatistic) JSONObject.toBean(statisticObj,
				FormFilledStatistic.class);
		// Copies every top-level field of the definition as a string, so items and options can be
		// read below as JSON array text.
		JSONObject jsonItemMap = JSONObject.fromObject(question.getFdQuestionDef());
		Iterator<String> iterator = jsonItemMap.keys();
		Map<String, String> map = new HashMap<String, String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			map.put(key, jsonItemMap.getString(key));
		}
		// 创建全局合并行（题目、作答人数、跳过人数）
		StringBuffer realTopic = new StringBuffer();
		// num[1] fills the ordinal placeholder of the order message, so the caller controls the
		// question number shown.
		realTopic.append(ResourceUtil.getString("kmPindagateQuestion.statistic.order", "km-pindagate", null, num[1]));
		realTopic.append(question.getFdName());
		realTopic.append("(" + ResourceUtil.getString("kmPindagateQuestion.type.formfilled", "km-pindagate") + ")");
		realTopic.append("（点击查看更多）");
		sheet.addMergedRegion(new CellRangeAddress(num[0], num[0], (short)0, (short)7));
		HSSFRow titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
		// 创建超链接---题目头部
		oddCellStyle.getFont(wb).setUnderline(HSSFFont.U_SINGLE);
		HSSFCell titleCell = ExportExcelUtil.buildCell(titleRow, oddCellStyle,realTopic.toString(),(short)0);
		HSSFHyperlink link = titleCell.getHyperlink();
		// The title links to the web list of responses for this question, built from the
		// configured URL prefix and the question id.
		link = new HSSFHyperlink(Hyperlink.LINK_URL);
		StringBuffer sbTitleHyperlink = new StringBuffer();
		sbTitleHyperlink.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
		sbTitleHyperlink.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
		sbTitleHyperlink.append(question.getFdId());
		link.setAddress(sbTitleHyperlink.toString());
		titleCell.setHyperlink(link);
		num[0]++;
		// 创建作答人数和跳过人数(合并)
		String peopleNumStr = ResourceUtil.getString("kmPindagateQuestion.statistic.response", "km-pindagate") + sta.getParticipateNumber() + ";   " + ResourceUtil.getString("kmPindagateQuestion.statistic.skip", "km-pindagate") + sta.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(num[0], num[0], (short)0, (short)7));
		titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
		ExportExcelUtil.buildCell(titleRow, evenCellStyle,peopleNumStr,(short)0);
		num[0]++;
		// The title and counts rows are done, and num[1] moves to the next question's ordinal.
		num[1]++;
		titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
		// The remaining cells of this block use evenCellStyle in place of the underlined title
		// style.
		oddCellStyle=evenCellStyle;
		String itemsStr =map.get("items");
		String optionsStr =map.get("options");	
		// The header row is filled only when both items and options are present; otherwise it
		// stays empty but is still passed over by the increment below.
		if(StringUtil.isNotNull(itemsStr) && StringUtil.isNotNull(optionsStr)){
			// options is an array of arrays, and each non-empty inner entry becomes the next
			// header cell from column 1, with column 0 holding the option-table label. For options
			// [["A","","B"],["C"]], the header cells A, B and C land in columns 1, 2 and 3.
			JSONArray itemsJson1 = JSONArray.fromObject(optionsStr);
			int itemsInt1 = itemsJson1.size();
			String[] itemsArray1 = new String[itemsInt1];
			short line = 0;
		    for(int i=0;i < itemsInt1;i++){
		    	itemsArray1[i] = itemsJson1.get(i).toString();
		    	JSONArray itemsJson2 = JSONArray.fromObject(itemsArray1[i]);
		    	String[] itemsArray2 = new String[itemsArray1[0].length()];
		    	if(i==0){
		    		 ExportExcelUtil.buildCell(titleRow, titleCellStyle,ResourceUtil.getString("kmPindagateQuestion.statistic.questionOptionTable", "km-pindagate"),(short)0);
		    	}
		    	 for(int j=0; j < itemsJson2.size(); j++){
		    		 itemsArray2[j] = itemsJson2.get(j).toString();
			    		if(StringUtil.isNotNull(itemsArray2[j])){
			    		     short number =  ++line;
							 ExportExcelUtil.buildCell(titleRow, oddCellStyle,itemsArray2[j],number);	
			    		}
		    	 }
		    }
	    }
	    num[0]++;
	    // Each element of items is itself an array whose first entry is the row title, written in
	    // column 0.
	    JSONArray itemsJson = JSONArray.fromObject(itemsStr);
		int allNum = itemsJson.size();
		String[] allItemsStr = new String[allNum];
		for(int i=0; i<allNum; i++){
			int numbers = 1;
			int numberTitile = 0;
			titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
			allItemsStr[i] = itemsJson.get(i).toString();
			JSONArray allItemsJson = JSONArray.fromObject(allItemsStr[i]);
			int strNumber = 0;
			String titStr = allItemsJson.get(0).toString();
			//列头
			if(StringUtil.isNotNull(titStr)){
				ExportExcelUtil.buildCell(titleRow, oddCellStyle,titStr,(short)numberTitile++);
			}
			//列内容
			HashMap<String, String> fdAnswerMap = getAnswerMap(questionResList);
			if(!fdAnswerMap.isEmpty()){
				String[] splitValue = fdAnswerMap.keySet().toArray(new String[0]);
				for (int c = 0; c < splitValue.length; c++) {
					String content = splitValue[c];
					// Keys have the form formsA_B_C, so the part after the first underscore, B, is
					// the item row: forms3_1_2 goes to row 1. A key without that part makes the
					// index or the parse throw.
					String[] split2 = content.split(":");
					String str = split2[0];
					String[] split3 = str.split("_");
					strNumber = Integer.parseInt(split3[1]);
					// Matching values fill columns 1 onward in the map's insertion order, which
					// follows the first time each key was seen.
					if(strNumber == i){
						 ExportExcelUtil.buildCell(titleRow, oddCellStyle,fdAnswerMap.get(str),(short)numbers++);	
					}
				}
			}
			strNumber++;
			num[0]++;
		}
		// The closing row links inside the workbook to A1 of this question's detail sheet, and its
		// name must match the one createTableResult gives that sheet.
		sheet.addMergedRegion(new CellRangeAddress(num[0], num[0], (short)0, (short)7));
		titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
		HSSFCell titleCells = ExportExcelUtil.buildCell(titleRow, titleCellStyle,"(点击查看结果)",(short)0);
		Hyperlink linkResult= new HSSFHyperlink(Hyperlink.LINK_DOCUMENT);
		String sheetName ="第"+(question.getFdOrder()+1)+"题汇总";
		linkResult.setAddress("#"+sheetName+"!A1");
		titleCells.setHyperlink((org.apache.poi.ss.usermodel.Hyperlink) linkResult);
			num[0]++;
			
		return num;
	}
	
	/**
	 * Joins all non-empty answers into one string, splits it with getAnswers and groups values by
	 * the text before the first colon, joining repeated keys with semicolons. Answers forms1_0_0:a
	 * and forms1_0_0:b join to forms1_0_0:aforms1_0_0:b, which splits back into two entries and
	 * gives {forms1_0_0=a;b}. With no non-empty answers, the map is empty.
	 */
	public HashMap<String,String> getAnswerMap( List<KmPindagateQuestionRes> questionResList){
		String fdAnswerValue = "";
		List<String> resLis = new ArrayList<String>();
		for (KmPindagateQuestionRes ques : questionResList) {
			String fdAnswer = ques.getFdAnswer();
			if (StringUtil.isNull(ques.getFdAnswer())){
				continue;
			}
			// Answers are appended with no separator; getAnswers finds the entry boundaries again
			// through the key pattern.
			fdAnswerValue = fdAnswerValue + fdAnswer;
		}
		resLis.add(fdAnswerValue);
		HashMap<String,String> fdAnswerMap = new LinkedHashMap<String, String>();
		for(String fdAnswer : resLis) {
			if (StringUtil.isNull(fdAnswer)) {
                continue;
			}
			String[] split = getAnswers(fdAnswer);
			for (int c = 0; c < split.length; c++) {
				String content = split[c];
				// An entry without a colon gives idx -1, and substring then throws.
				int idx = content.indexOf(":");
				String s1 = content.substring(0, idx);
				String s2 = content.substring(idx + 1);
				String value = fdAnswerMap.get(s1);
				// An empty stored value counts as absent and is replaced, not appended to.
				if(StringUtil.isNull(value)) {
					fdAnswerMap.put(s1, s2);
				} else {
					value = value + ";" + s2;
					fdAnswerMap.put(s1, value);
				}
			}
		}
		return fdAnswerMap;
		
	}
	/**
	 * Builds the respondent label as name, department in parentheses, then the submission time.
	 * When the survey does not record participants, both name and department show as four
	 * asterisks, and a creator with no parent gives empty parentheses.
	 */
	protected static String getOtherAnswerString(KmPindagateQuestionRes res,
			KmPindagateMain kmPindagateMain)
			throws Exception {
    	StringBuffer otherAnswerString = new StringBuffer();
    	String rtnStr = "";
    	if(kmPindagateMain.getFdRecordPartic()){
    		otherAnswerString.append(res.getFdQuetionairRes().getDocCreator().getFdName());
    		
    	}else {
    		otherAnswerString.append("****");
    	}
    	otherAnswerString.append("   (");
    	if(kmPindagateMain.getFdRecordPartic()){
	    	SysOrgElement dept = res.getFdQuetionairRes().getDocCreator().getFdParent();
	    		otherAnswerString.append(dept==null?"":dept.getFdName());
	    	
    	}else {
    		otherAnswerString.append("****");
    	}
    	otherAnswerString.append(")   ");
    	otherAnswerString.append(DateUtil.convertDateToString(res
				.getFdQuetionairRes().getFdCreateTime(),
				DateUtil.PATTERN_DATETIME));
    	rtnStr = otherAnswerString.toString();
		return rtnStr;
	}
	/**生成每道题的结果*/
	public static int[] createTableResult(int i, HSSFWorkbook wb,
			List questionList, JSONObject statisticJson, HSSFCellStyle subjectCellStyle,
			HSSFCellStyle normalCellStyle, HSSFCellStyle titleCellStyle)
			throws Exception {
		// i must be the index of the workbook's last sheet, because each form-filled question adds
		// a sheet and i is advanced before that sheet is named. The caller's i is not changed,
		// since Java passes it by value. The returned num is the cursor after the last sheet, or
		// {0,0} when no question is form-filled.
		int[] num = new int[2];
		//子题目样式
		HSSFCellStyle styleTitle = wb.createCellStyle();
		// A centred style for the merged respondent cells in the detail sheets.
		styleTitle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		styleTitle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		int len = questionList.size();
		for (int j = 0; j < len; j++) {
			KmPindagateQuestion kmPindagateQuestion = (KmPindagateQuestion) questionList.get(j);
			String fdType = kmPindagateQuestion.getFdType();
			if("formfilled".equals(fdType)){
				HSSFSheet sheet = wb.createSheet();
				i++;
				// The name uses fdOrder+1 and is the target of the summary block's closing link.
				wb.setSheetName(i, "第"+(kmPindagateQuestion.getFdOrder()+1)+"题汇总");
				//题目占一行（点击查看更多），作答人数和跳过人数各占一行（合并），进入第一子题
					num[0] = 0;
					num[1] = 1;
					qestionResListValue(sheet, wb,styleTitle,statisticJson,
							kmPindagateQuestion,num,subjectCellStyle,normalCellStyle,titleCellStyle);
					
			}
				
		}
		return num;
	}
	
   	/**
   	 * Fills a detail sheet with linked title and counts rows spanning columns 0 to 11, then one
   	 * block for each response with a non-empty answer. statisticJson holds one statistics entry
   	 * per question id.
   	 */
   	public static int[] qestionResListValue(HSSFSheet sheet, HSSFWorkbook wb, HSSFCellStyle styleTitle,JSONObject statisticJson,
			KmPindagateQuestion kmPindagateQuestion, int[] num,
			HSSFCellStyle subjectCellStyle, HSSFCellStyle normalCellStyle, HSSFCellStyle titleCellStyle)
			throws Exception {
    	String questionId =  kmPindagateQuestion.getFdId();
    	KmPindagateMain kmPindagateMain = kmPindagateQuestion.getKmPindagateMain();
		// 根据问卷问题找到所有回答
		IKmPindagateQuestionResService questionResService = (IKmPindagateQuestionResService) SpringBeanUtil
		.getBean("kmPindagateQuestionResService");
		List<KmPindagateQuestionRes> questionResList = questionResService.findQuestionResByQuestionId(questionId);
		//创建全局合并行（题目、作答人数、跳过人数）
		StringBuffer realTopic = new StringBuffer();
		// Unlike the summary, the ordinal here comes from fdOrder+1, not from num[1].
		realTopic.append(ResourceUtil.getString("kmPindagateQuestion.statistic.order", "km-pindagate", null, (kmPindagateQuestion.getFdOrder()+1)));
		realTopic.append(kmPindagateQuestion.getFdName());
		realTopic.append("(" + ResourceUtil.getString("kmPindagateQuestion.type.formfilled", "km-pindagate") + ")");
		realTopic.append("（点击查看更多）");
		sheet.addMergedRegion(new CellRangeAddress(num[0], num[0], (short)0, (short)11));
		HSSFRow titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
		// 创建超链接---题目头部
		subjectCellStyle.getFont(wb).setUnderline(HSSFFont.U_SINGLE);
		HSSFCell titleCell = ExportExcelUtil.buildCell(titleRow, subjectCellStyle,realTopic.toString(),(short)0);
		HSSFHyperlink link = titleCell.getHyperlink();
		link = new HSSFHyperlink(Hyperlink.LINK_URL);
		StringBuffer sbTitleHyperlink = new StringBuffer();
		sbTitleHyperlink.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
		sbTitleHyperlink.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
		sbTitleHyperlink.append(kmPindagateQuestion.getFdId());
		link.setAddress(sbTitleHyperlink.toString());
		titleCell.setHyperlink(link);
		num[0]++;
		//创建作答人数和跳过人数（合并）
		JSONObject statisticObj = JSONObject.fromObject(statisticJson.get(questionId));
		// 转化成对象
		FormFilledStatistic sta = (FormFilledStatistic) JSONObject.toBean(statisticObj,FormFilledStatistic.class);
		String peopleNumStr = ResourceUtil.getString("kmPindagateQuestion.statistic.response", "km-pindagate") + sta.getParticipateNumber() + ";   " + ResourceUtil.getString("kmPindagateQuestion.statistic.skip", "km-pindagate") + sta.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(num[0], num[0], (short)0, (short)11));
		titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
		ExportExcelUtil.buildCell(titleRow, normalCellStyle,peopleNumStr,(short)0);
		num[0]++;
		num[1]++;
		subjectCellStyle=normalCellStyle;
		//根每道题回答人数进行遍历数据
	  	int leng = questionResList.size();
	  	for (int j = 0; j < leng; j++) {
	  		KmPindagateQuestionRes res = questionResList.get(j);
	  		// The row is built before the empty-answer check; a skipped response leaves num[0] as
	  		// it is, so the next response reuses that row.
	  		titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
	  		if(StringUtil.isNull(res.getFdAnswer())){
	  			continue;
	  		}
    		JSONObject jsonItemMap = JSONObject.fromObject(kmPindagateQuestion.getFdQuestionDef());
            Iterator<String> iterator = jsonItemMap.keys();
            Map<String,String> map = new HashMap<String,String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonItemMap.getString(key));
            }
            String itemsStr =map.get("items");
			String optionsStr =map.get("options");	
			JSONArray itemsJson = JSONArray.fromObject(itemsStr);
			int itemsInt = itemsJson.size();
			String[] itemsArray = new String[itemsInt];
			//合并列
			ExportExcelUtil.buildCell(titleRow,styleTitle,getOtherAnswerString(res,kmPindagateMain),(short)0); 
			int k = num[0];
			sheet.addMergedRegion(new CellRangeAddress(num[0], k+itemsJson.size(), (short)0, (short)4));
			num[0]++;
			if(StringUtil.isNotNull(itemsStr) && StringUtil.isNotNull(optionsStr)){
				JSONArray itemsJson1 = JSONArray.fromObject(optionsStr);
				int itemsInt1 = itemsJson1.size();
			    String[] itemsArray1 = new String[itemsInt1];
			    // Header cells start at column 5 with the option-table label, and non-empty
			    // options follow from column 6, since line is incremented before each use.
			    short line =5;
			    for(int i=0;i < itemsInt1;i++){
			    	itemsArray1[i] = itemsJson1.get(i).toString();
			    	JSONArray itemsJson2 = JSONArray.fromObject(itemsArray1[i]);
			    	String[] itemsArray2 = new String[itemsArray1[0].length()];
			    	if(i==0){
			    		 ExportExcelUtil.buildCell(titleRow, titleCellStyle,ResourceUtil.getString("kmPindagateQuestion.statistic.questionOptionTable", "km-pindagate"),line);
			    	}
			    	 for(int w=0; w < itemsJson2.size(); w++){
			    		 itemsArray2[w] = itemsJson2.get(w).toString();
				    		if(StringUtil.isNotNull(itemsArray2[w])){
				    		     line =(short) (line+1);
								 short number =  line;
								 ExportExcelUtil.buildCell(titleRow, subjectCellStyle,itemsArray2[w],number);	
				    		}
			    	 }
			    }
			    // Each item row puts its title at column 5 and this response's values for that row
			    // from column 6, chosen by the middle number of the key as in the summary.
			    for(int e=0; e<itemsJson.size(); e++){
					int numbers = 6,numberTitile = 5;
					titleRow = ExportExcelUtil.buildRow(sheet, num[0]);
					itemsArray[e] = itemsJson.get(e).toString();
					JSONArray rowItemsJson = JSONArray.fromObject(itemsArray[e]);
					int strNumber = 0;
					String titStr = rowItemsJson.get(0).toString();
					//列头
					if(StringUtil.isNotNull(titStr)){
						ExportExcelUtil.buildCell(titleRow, normalCellStyle,titStr,(short)numberTitile++);
					}
					//列内容
					String fdAnswer = res.getFdAnswer();
					// Values come from this single response only, not merged, so a key repeated
					// within one answer gives separate cells.
					String[] splitValue = getAnswers(fdAnswer);
					for (int c = 0; c < splitValue.length; c++) {
						String content = splitValue[c];
						// As in getAnswerMap, an entry without a colon makes substring throw.
						int idx = content.indexOf(":");
						String s1 = content.substring(0, idx);
						String s2 = content.substring(idx + 1);
						String[] split3 = s1.split("_");
						strNumber = Integer.parseInt(split3[1]);
						if(strNumber == e){
							ExportExcelUtil.buildCell(titleRow, normalCellStyle,s2,(short)numbers++);
						}
					}
					strNumber++;
					num[0]++;
				}
			}
	  }
     return num;
    }
   
    /**
     * Answer keys are forms followed by three underscore-separated numbers, and the middle number
     * selects the item row.
     */
    private static String formfilledPatternStr = "forms(\\d+)_(\\d+)_(\\d+)";
    private static Pattern formfilledPattern = Pattern.compile(formfilledPatternStr);
    
    /**
     * Splits an answer into key:value entries, falling back to the &___ separator when no key
     * matches. Otherwise it splits on the keys themselves, so each non-empty piece is the text
     * after a key, and that piece, minus a trailing &___, is appended to the next key in order.
     * For forms1_0_0:a&___forms1_0_1:b, the pieces are "", ":a&___" and ":b", giving forms1_0_0:a
     * and forms1_0_1:b.
     */
    public static String[] getAnswers(String answer) {
    	  List<String> group = new ArrayList<String>();
		    Matcher matcher = formfilledPattern.matcher(answer);
		    while(matcher.find()) {
		    	group.add(matcher.group()); 	
		    }
		    if(CollectionUtils.isEmpty(group)) {
		    	return answer.split("&___");
		    }
		    String[] split = answer.split(formfilledPatternStr);
		    int i = 0;
		    for(String str : split) {
		    	// Empty pieces, such as the one before a leading key, are skipped and do not use
		    	// up a key, so the pairing needs every key to be followed by non-empty text.
		    	if(StringUtil.isNotNull(str)) {
		    		if(str.endsWith("&___")) {
		    			str = str.substring(0, str.length()- 4);
		    		}
		    		group.set(i, group.get(i) + str);
		    		i++;
		    	}
		    }
		    return group.toArray(new String[0]);
    }


}
