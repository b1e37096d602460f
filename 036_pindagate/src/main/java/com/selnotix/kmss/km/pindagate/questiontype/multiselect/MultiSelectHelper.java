/*
 * Exports one multi-select question's results into an HSSF sheet. exportResultExcel reads the JSON
 * statistic built by MultiSelectStatistic and the question's JSON definition. It then writes four
 * rows from params[0]: a merged title, a merged answered/skipped line, a header row of options
 * with link cells for other and select-reason answers, and a row of counts with percentages plus
 * the collected other and select-reason texts. params[0] ends past those rows and params[1] goes
 * up by one, so the caller can chain questions. getOtherAnswerString gathers other-flagged
 * responses through the question-response service.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multiselect;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.pindagate.model.KmPindagateConfig;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.questiontype.AbstractTypeHelper;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionResService;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.km.pindagate.util.KmPindagateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class MultiSelectHelper extends AbstractTypeHelper {

	/**
	 * Setter for injection; it replaces the bean the constructor looked up, which
	 * getOtherAnswerString uses for its query.
	 */
	public void setKmPindagateQuestionResService(
			IKmPindagateQuestionResService kmPindagateQuestionResService) {
		this.kmPindagateQuestionResService = kmPindagateQuestionResService;
	}

	public MultiSelectHelper() {
		// Looks the response service up by bean name in the Spring context, so an instance made
		// with new already has one.
		kmPindagateQuestionResService = (IKmPindagateQuestionResService) SpringBeanUtil
				.getBean("kmPindagateQuestionResService");
	}

	/**
	 * Writes this question's block starting at row params[0] and returns the same array, mutated.
	 * params[1] is the ordinal shown in the title. Column 0 of the header and counts rows holds
	 * labels and columns 1 onward the options. The column just past the last option holds the
	 * other link and other-answer text, and select reason takes the next free column.
	 */
	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic,
			int[] params, HSSFCellStyle questionTitleStyle,
			HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle)
			throws Exception {
		// Both the statistic and the definition are JSON strings mapped onto beans by toBean, so
		// their keys must match the bean property names.
		JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
		MultiSelectStatistic multiSelectStatistic = (MultiSelectStatistic) JSONObject
				.toBean(fdStatisticObj, MultiSelectStatistic.class);
		String fdQuestionDef = kmPindagateQuestion.getFdQuestionDef();
		JSONObject fdQuestionDefObj = JSONObject.fromObject(fdQuestionDef);
		MultiSelectType multiSelectType = (MultiSelectType) JSONObject.toBean(
				fdQuestionDefObj, MultiSelectType.class);

		// 题目名称
		StringBuffer questionName = new StringBuffer();
		// params[1] fills the placeholder of the order label; the title is that prefix, the
		// question name, then the type label in parentheses.
		questionName
				.append(ResourceUtil
						.getString("kmPindagateQuestion.statistic.order",
								"km-pindagate", null, params[1]));
		questionName.append(kmPindagateQuestion.getFdName());
		questionName.append("("
				+ ResourceUtil.getString("kmPindagateQuestion.type.multiselect",
						"km-pindagate") + ")");

		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		HSSFCell cell = ExportExcelUtil.buildCell(row, questionTitleStyle,
				questionName.toString(), (short) 0);
		// Each params[0]++ moves the write position down one row, and the caller reads the new
		// position from the returned array.
		params[0]++;

		// 答题人统计
		String answerString = ResourceUtil.getString(
				"kmPindagateQuestion.statistic.response", "km-pindagate")
				+ multiSelectStatistic.getParticipateNumber()
				+ ";   "
				+ ResourceUtil.getString("kmPindagateQuestion.statistic.skip",
						"km-pindagate")
				+ multiSelectStatistic.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		cell = ExportExcelUtil.buildCell(row, normalCellStyle, answerString,
				(short) 0);
		params[0]++;

		// 选项统计
		params[1]++; // 序号加一
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		// options[0] is the question subject, which the header shows as a label instead, so
		// options.size() is also the first column after the last option; cellSize starts there.
		List<String> options = multiSelectStatistic.getOptions();
		int cellSize = options.size();
		HSSFCellStyle cellStyle = normalCellStyle;
		HSSFCellStyle optionCellStyle = ExportExcelUtil
				.getOptionCellStyle(workbook);// 设置选项样式
		// Column 0 gets the option label in secondTitleCellStyle and every later column its option
		// text in the option style; when autoAddOther is set, options already ends with the
		// definition's other text, which gets a plain column here.
		for (int i = 0; i < options.size(); i++) {
			String cellValue = "";
			cell = row.createCell(i);
			if (i == 0) {
				cellStyle = secondTitleCellStyle;
				cellValue = ResourceUtil
						.getString("kmPindagateQuestion.statistic.option",
								"km-pindagate");
			} else {
				cellStyle = optionCellStyle;
				if (i == options.size()) {
					cellValue = ResourceUtil.getString(
							"kmPindagateQuestion.statistic.otherOption",
							"km-pindagate");
					sheet.setColumnWidth(i, 8000);
					cellStyle.getFont(workbook).setUnderline(
							HSSFFont.U_SINGLE);
				} else {
					cellValue = options.get(i);
				}
			}
			cell = ExportExcelUtil.buildCell(row, cellStyle, cellValue,
					(short) i);
			// 其他选项需加超链接
			if (i == options.size()) {
				HSSFHyperlink link = cell.getHyperlink();
				link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
				StringBuffer address = new StringBuffer();
				address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
				address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
				address.append(kmPindagateQuestion.getFdId());
				address.append("&otherText=other");
				link.setAddress(address.toString());
				cell.setHyperlink(link);
			}
		}
		// 自动添加 选择其他选项，应将其加入以上选择题项统计行和超链接添加
		if (multiSelectType.isAutoAddOther()) {
			String cellValue = ResourceUtil.getString(
					"kmPindagateQuestion.statistic.otherOption",
					"km-pindagate");
			sheet.setColumnWidth(cellSize, 8000);
			// Starts from the style the header loop used last, which is optionCellStyle unless
			// options holds only the subject.
			cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, cellStyle);
			cell = ExportExcelUtil.buildCell(row, cellStyle, cellValue,
					(short) cellSize);
			HSSFHyperlink link = cell.getHyperlink();
			link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
			StringBuffer address = new StringBuffer();
			// The link address is the configured kmss.urlPrefix, then the response list action
			// filtered to this question id and its other texts.
			address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
			address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
			address.append(kmPindagateQuestion.getFdId());
			address.append("&otherText=other");
			link.setAddress(address.toString());

			cell.setHyperlink(link);
			cellSize++;
		}

		// 自动添加 填写原因选择项，需同样管理
		if (multiSelectType.isAutoAddSelectReason()) {
			// The link cell gets its own underlined copy of optionCellStyle.
			cellStyle = ExportExcelUtil.getLinkCellStyle(workbook, optionCellStyle);
			// The select-reason link sits at cellSize, after the options and any other column, and
			// its URL filters with type=selectReason instead of otherText.
			cell = ExportExcelUtil.buildCell(row, cellStyle,
					multiSelectType.getSelectReasonText(), (short) cellSize);
			HSSFHyperlink link = cell.getHyperlink();
			link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
			StringBuffer address = new StringBuffer();
			address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
			address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
			address.append(kmPindagateQuestion.getFdId());
			address.append("&type=selectReason");

			link.setAddress(address.toString());
			cell.setHyperlink(link);
		}
		params[0]++;

		// 选项数结果统计
		row = sheet.createRow(params[0]);
		// normalCellStyle is the style object passed in, so setWrapText below turns wrapping on
		// for every cell that uses it, including the summary row above.
		cellStyle = normalCellStyle;
		String cellValue = "";
		// items runs parallel to options: items[0] is an empty placeholder and items[i] is the
		// count string for options[i], so both lists have the same size.
		List<String> items = multiSelectStatistic.getItems();
		try {
			// Runs one past the last item, so the final index, equal to options.size(), gets the
			// other-answer text. Example: two options counted "3" and "1" out of 10 participants
			// give: label, "3"+people+"("+getPercentage(3,10)+")",
			// "1"+people+"("+getPercentage(1,10)+")", then the other text.
			for (int i = 0; i < items.size() + 1; i++) { // 选项数加其他、填写原因等
				if (i == 0) {
					cellValue = ResourceUtil.getString(
							"kmPindagateQuestion.statistic.percentage",
							"km-pindagate");
				} else if (i == options.size()) {
					cellValue = getOtherAnswerString(kmPindagateQuestion);
					cellStyle.setWrapText(true);
				} else {
					// Integer.valueOf throws NumberFormatException on a non-numeric count, which
					// ends the row early through the catch below.
					cellValue = items.get(i)+ResourceUtil.getString(
							"kmPindagateQuestion.statistic.people",
							"km-pindagate") +"("
							+ KmPindagateUtil.getPercentage(Integer.valueOf(items.get(i)).intValue(),
									Integer.valueOf(multiSelectStatistic
											.getParticipateNumber()).intValue())+")";
				}
				cell = ExportExcelUtil.buildCell(row, cellStyle, cellValue,
						(short) i);
			}

			// 自动添加 填写原因选择项，需同样管理
			if (multiSelectType.isAutoAddSelectReason()) {
				// The select-reason text goes under its header link: column items.size() without
				// an other column and items.size()+1 with one. Example: three items plus other
				// give items.size() 5, so the text lands in column 6.
				cellStyle = normalCellStyle;
				cellStyle.setWrapText(true);
				int index = items.size();
				if (multiSelectType.isAutoAddOther()) {
					index = items.size() + 1;
				}
				ExportExcelUtil.buildCell(row, cellStyle,
						this.getSelectReasonString(kmPindagateQuestion),
						(short) index);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the export continues with a partly filled
			// counts row and params[0] still advances.
			e.printStackTrace();
		}
		params[0]++; // 换行写下一个题
		return params;
	}
	
	/**
	 * Builds one text from this question's responses flagged fdIsOther. Each entry is the other
	 * text, four spaces, the respondent, the department in parentheses and the creation time,
	 * ended by CRLF. When the survey does not record participants, respondent and department
	 * become ****.
	 */
	@Override
	protected String getOtherAnswerString(KmPindagateQuestion kmPindagateQuestion)
			throws Exception {
		String questionId = kmPindagateQuestion.getFdId();
		KmPindagateMain kmPindagateMain = kmPindagateQuestion.getKmPindagateMain();
		StringBuffer otherAnswerString = new StringBuffer();
		String rtnStr = "";
		String whereBlock = "kmPindagateQuestionRes.fdQuestionId=:questionId";
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"kmPindagateQuestionRes.fdIsOther =:fdIsOther ");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("questionId", questionId);
		hqlInfo.setParameter("fdIsOther", Boolean.TRUE);
		KmPindagateConfig config = new KmPindagateConfig();
		// The row size comes from the configured other-answer size; parseInt throws if that
		// setting is not numeric, and the text covers the single page findPage returns.
		hqlInfo.setRowSize(Integer.parseInt(config.getOtherAnwerSize()));
		Page page = kmPindagateQuestionResService.findPage(hqlInfo);
		List<KmPindagateQuestionRes> resList = page.getList();
		for (KmPindagateQuestionRes res : resList) {
			otherAnswerString.append(res.getFdOther() + "    ");
			if(kmPindagateMain.getFdRecordPartic()){
				otherAnswerString.append(res.getFdQuetionairRes()
						.getDocCreator().getFdName());
			}else{
				otherAnswerString.append("****");
			}
			otherAnswerString.append("   (");
			// A creator without a parent leaves the parentheses empty.
			SysOrgElement dept = res.getFdQuetionairRes().getDocCreator()
					.getFdParent();
			if(kmPindagateMain.getFdRecordPartic()){
				otherAnswerString.append((dept == null) ? "" : dept.getFdName());
			}else{
				otherAnswerString.append("****");
			}
			otherAnswerString.append(")");
			otherAnswerString.append(DateUtil.convertDateToString(res.getFdQuetionairRes()
					.getFdCreateTime(), DateUtil.PATTERN_DATETIME));
			otherAnswerString.append("\r\n");
			// Past 32000 characters rtnStr holds the first 32000 plus "...", below Excel's
			// 32,767-character cell limit; later entries recompute the same prefix, so the cut
			// does not move.
			if (otherAnswerString.length() > 32000) {
				rtnStr = otherAnswerString.substring(0, 32000) + "...";
			}
		}
		// rtnStr is still empty when the cap was never reached, so the whole buffer is returned,
		// which is empty when no responses matched.
		if ("".equals(rtnStr)) {
			rtnStr = otherAnswerString.toString();
		}
		return rtnStr;
	}
}
