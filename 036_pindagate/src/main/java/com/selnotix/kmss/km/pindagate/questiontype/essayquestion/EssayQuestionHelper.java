/*
 * Exports an essay question to an HSSF sheet as three rows, each merged across columns 0 to 7: a
 * hyperlinked title, a participated/skipped count line, and a tall wrapped cell holding every
 * non-empty answer. The counts come from the JSON statistic string, rebuilt into
 * EssayQuestionStatistic, so its property names must match what that class serialises. The params
 * array carries the current row in params[0] and the question order number in params[1]; it is
 * advanced in place and returned. The answer text comes from an override of getOtherAnswerString
 * that reads all responses instead of only "other" ones.
 */
package com.selnotix.kmss.km.pindagate.questiontype.essayquestion;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.pindagate.model.KmPindagateConfig;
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

public class EssayQuestionHelper extends AbstractTypeHelper {

	/**
	 * Lets the service be injected in place of the one looked up by the constructors.
	 */
	public void setKmPindagateQuestionResService(
			IKmPindagateQuestionResService kmPindagateQuestionResService) {
		this.kmPindagateQuestionResService = kmPindagateQuestionResService;
	}

	public EssayQuestionHelper() {
		kmPindagateQuestionResService = (IKmPindagateQuestionResService) SpringBeanUtil
				.getBean("kmPindagateQuestionResService");
	}

	@Override
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic, int[] params,
			HSSFCellStyle questionTitleStyle,
			HSSFCellStyle normalCellStyle, HSSFCellStyle secondTitleCellStyle)
			throws Exception {
		// 根据json创建bean
		JSONObject fdStatisticObj = JSONObject.fromObject(fdStatistic);
		// Only participateNumber and notInvolvedNumber are read from the rebuilt bean.
		EssayQuestionStatistic essayQuestionStatistic = (EssayQuestionStatistic) JSONObject
				.toBean(fdStatisticObj, EssayQuestionStatistic.class);

		StringBuffer questionName = new StringBuffer();
		// 题序
		questionName.append(ResourceUtil.getString(
				"kmPindagateQuestion.statistic.order", "km-pindagate", null,
				params[1]));

		questionName.append(kmPindagateQuestion.getFdName());
		questionName.append("("
				+ ResourceUtil.getString(
						"kmPindagateQuestion.type.essayquestion",
						"km-pindagate") + ")");
		questionName.append("（点击查看更多）");
		// Title row: the localized order label built from params[1], the name, the localized type,
		// then the click-for-more hint.
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		// This changes the font that questionTitleStyle uses, so every other cell sharing that
		// font in the workbook is underlined too.
		questionTitleStyle.getFont(workbook).setUnderline(
				HSSFFont.U_SINGLE);
		HSSFCell cell = ExportExcelUtil.buildCell(row, questionTitleStyle,
				questionName.toString(), (short) 0);
		// 加入超链接
		HSSFHyperlink link = cell.getHyperlink();
		// The link opens the response list for this question under the configured kmss.urlPrefix.
		link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
		StringBuffer address = new StringBuffer();

		address.append(ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
		address.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
		address.append(kmPindagateQuestion.getFdId());
		link.setAddress(address.toString());
		cell.setHyperlink(link);
		params[0]++; // 参与人数，跳过人数
		String answerString = ResourceUtil
				.getString("kmPindagateQuestion.statistic.response",
						"km-pindagate")
				+ essayQuestionStatistic.getParticipateNumber()
				+ ";   "
				+ ResourceUtil.getString(
						"kmPindagateQuestion.statistic.skip", "km-pindagate")
				+ essayQuestionStatistic
						.getNotInvolvedNumber();
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row = ExportExcelUtil.buildRow(sheet, params[0]); // 参与人数，跳过人数
		cell = ExportExcelUtil.buildCell(row, normalCellStyle,
				answerString, (short) 0);
		// Example: params {5, 2} on entry writes rows 5, 6 and 7 and returns {8, 3}.
		params[0]++; // 移动行
		params[1]++; // 移动题序(只要题目需要参加统计)
		sheet.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7)); // 填空答案
		row = ExportExcelUtil.buildRow(sheet, params[0]); // 填空答案
		// Row height is in twentieths of a point, so 1500 gives a 75-point row for the answer
		// block.
		row.setHeight((short) 1500);
		// Only the local variable is reassigned; setWrapText changes normalCellStyle itself, so
		// every cell using it, including the count row above, wraps text.
		questionTitleStyle = normalCellStyle;
		questionTitleStyle.setWrapText(true);
		cell = ExportExcelUtil.buildCell(row, questionTitleStyle,
				getOtherAnswerString(kmPindagateQuestion), (short) 0);
		params[0]++; // 移动行
		return params;
	}
@Override
protected String getOtherAnswerString(KmPindagateQuestion kmPindagateQuestion) throws Exception {
	StringBuffer otherAnswerString = new StringBuffer();
	String rtnStr = "";
	//所有回答内容
	String whereBlock = "kmPindagateQuestionRes.fdQuestionId=:questionId";
	HQLInfo hqlInfo = new HQLInfo();
	hqlInfo.setWhereBlock(whereBlock);
	hqlInfo.setParameter("questionId", kmPindagateQuestion
			.getFdId());
	KmPindagateConfig config = new KmPindagateConfig();
	// Rows are capped before the empty-answer filter, so skipped blanks still count toward the
	// config limit.
	hqlInfo.setRowSize(Integer.parseInt(config.getOtherAnwerSize()));
	Page page = kmPindagateQuestionResService.findPage(hqlInfo);
	@SuppressWarnings("unchecked")
	List<KmPindagateQuestionRes> resList = page.getList();
	KmPindagateMain kmPindagateMain =kmPindagateQuestion.getKmPindagateMain();
	for (KmPindagateQuestionRes res : resList) {
		if(StringUtil.isNull(res.getFdAnswer())){
			continue;
		}
		otherAnswerString.append(res.getFdAnswer() + "    ");
		if (kmPindagateMain.getFdRecordPartic()) {
			otherAnswerString.append(res.getFdQuetionairRes()
					.getDocCreator().getFdName());
		} else {
			otherAnswerString.append("****");
		}
		otherAnswerString.append("   (");
		if (kmPindagateMain.getFdRecordPartic()) {
			SysOrgElement dept = res.getFdQuetionairRes()
					.getDocCreator().getFdParent();
			otherAnswerString.append(dept == null ? "" : dept.getFdName());
		} else {
			otherAnswerString.append("****");
		}
		otherAnswerString.append(")");

		otherAnswerString.append(DateUtil.convertDateToString(res
				.getFdQuetionairRes().getFdCreateTime(),
				DateUtil.PATTERN_DATETIME));
		otherAnswerString.append("\r\n");
		if (otherAnswerString.length() > 32000) { // 这个长度太大会导致无法写入excel中，
			// 所以应该控制长度，建议32000以内
			rtnStr = otherAnswerString.substring(0, 32000) + "...";
			break;
		}
	}
	if ("".equals(rtnStr)) {
		rtnStr = otherAnswerString.toString();
	}
	return rtnStr;
}
}
