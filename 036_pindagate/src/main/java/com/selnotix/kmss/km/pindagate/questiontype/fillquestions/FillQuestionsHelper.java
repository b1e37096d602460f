/*
 * Writes one fill-in question's results into an Excel sheet as three merged rows: a hyperlinked
 * title, a row with response and skip counts, and a tall wrapped cell listing individual answers.
 * The int array params is a shared cursor. params[0] is the next sheet row and params[1] is the
 * question's order number; both are advanced and the same array is returned so the caller can
 * place the next question. The answer text comes from getOtherAnswerString, which reads one page
 * of answer records through the service resolved from Spring.
 */
package com.selnotix.kmss.km.pindagate.questiontype.fillquestions;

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
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 填空题帮助类
 */
public class FillQuestionsHelper extends AbstractTypeHelper {

	public void setKmPindagateQuestionResService(IKmPindagateQuestionResService kmPindagateQuestionResService) {
		this.kmPindagateQuestionResService = kmPindagateQuestionResService;
	}

	public FillQuestionsHelper() {
		// The service is fetched from the Spring context when the object is built, so the helper
		// works without injection; the setter above can still replace it afterwards.
		kmPindagateQuestionResService = (IKmPindagateQuestionResService)SpringBeanUtil.getBean("kmPindagateQuestionResService");
	}

	/**
	 * 导出填空题信息
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public int[] exportResultExcel(HSSFSheet sheet,HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic,
			int[] params,HSSFCellStyle questionTitleStyle ,HSSFCellStyle normalCellStyle,HSSFCellStyle secondTitleCellStyle) throws Exception {
		// The stored statistic JSON is rebuilt into a FillQuestionsStatistic bean; only its
		// participate and not-involved counts are read below.
		JSONObject fdStatisticObj = JSONObject
				.fromObject(fdStatistic);
		FillQuestionsStatistic essayQuestionStatistic = (FillQuestionsStatistic) JSONObject
				.toBean(fdStatisticObj, FillQuestionsStatistic.class);

		StringBuffer questionName = new StringBuffer();

		// params[1] is passed as the argument to the order label, so the title carries this
		// question's sequence number.
		questionName.append(ResourceUtil.getString(
				"kmPindagateQuestion.statistic.order", "km-pindagate",null,params[1]));
		questionName.append(kmPindagateQuestion.getFdName());
		questionName.append("(").append(
				ResourceUtil.getString(
						"kmPindagateQuestion.type.fillquestions", "km-pindagate"))
				.append(")");
		questionName.append("（点击查看更多）");
		// Every row this method writes is merged across columns 0 to 7 so the text spans the table
		// width.
		sheet
				.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		HSSFRow row = ExportExcelUtil.buildRow(sheet, params[0]);
		// The underline is set on the font object behind questionTitleStyle itself, so every cell
		// that uses this style shows it underlined, not just this one.
		questionTitleStyle.getFont(workbook).setUnderline((byte) 1);
		HSSFCell cell=ExportExcelUtil.buildCell(row, questionTitleStyle, questionName
				.toString(), (short) 0);
		HSSFHyperlink link = cell.getHyperlink();
		link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
		StringBuffer address = new StringBuffer();
		// The link opens the answer list page for this question, built from the configured
		// kmss.urlPrefix plus the question id.
		address.append(ResourceUtil
				.getKmssConfigString("kmss.urlPrefix"));
		address
				.append("/km/pindagate/km_pindagate_question_res/kmPindagateQuestionRes.do?method=list&questionId=");
		address.append(kmPindagateQuestion.getFdId());
		link.setAddress(address.toString());
		cell.setHyperlink(link);
		// Each written row moves the row cursor forward by one; this method adds three rows in
		// total.
		params[0]++;
		String answerString = ResourceUtil.getString(
				"kmPindagateQuestion.statistic.response", "km-pindagate")
				+ essayQuestionStatistic.getParticipateNumber()
				+ ";   "
				+ ResourceUtil.getString("kmPindagateQuestion.statistic.skip",
						"km-pindagate")
				+ essayQuestionStatistic.getNotInvolvedNumber();
		sheet
				.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row = ExportExcelUtil.buildRow(sheet, params[0]);
		ExportExcelUtil.buildCell(row, normalCellStyle, answerString, (short) 0);
		params[0]++;
		
		// Moving the order number forward here gives the next exported question the next sequence
		// number.
		params[1]++;
		sheet
		.addMergedRegion(new CellRangeAddress(params[0], params[0], (short) 0, (short) 7));
		row=ExportExcelUtil.buildRow(sheet, params[0]);
		// Row height is in twentieths of a point, so 1500 gives a 75-point row for the multi-line
		// answer list.
		row.setHeight((short) 1500);
		// After this assignment both names refer to the normalCellStyle object, so turning on wrap
		// text also affects every other cell that uses the normal style.
		questionTitleStyle=normalCellStyle;
		questionTitleStyle.setWrapText(true);
		ExportExcelUtil.buildCell(row, questionTitleStyle, this.getOtherAnswerString(kmPindagateQuestion), (short)0);
		
		params[0]++;
		return params;
	}

	@Override
	protected String getOtherAnswerString(KmPindagateQuestion kmPindagateQuestion) throws Exception {
		StringBuffer otherAnswerString = new StringBuffer();
		String rtnStr = "";
		String whereBlock = "kmPindagateQuestionRes.fdQuestionId=:questionId";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("questionId", kmPindagateQuestion.getFdId());
		KmPindagateConfig config = new KmPindagateConfig();
		// Integer.parseInt throws NumberFormatException if the configured size is not a whole
		// number.
		hqlInfo.setRowSize(Integer.parseInt(config.getOtherAnwerSize()));
		Page page = this.kmPindagateQuestionResService.findPage(hqlInfo);
		List<KmPindagateQuestionRes> resList = page.getList();
		KmPindagateMain kmPindagateMain = kmPindagateQuestion.getKmPindagateMain();
		for(KmPindagateQuestionRes res:resList){
			if(StringUtil.isNull(res.getFdAnswer())){
				continue;
			}
			otherAnswerString.append(res.getFdAnswer()+"    ");
			if(kmPindagateMain.getFdRecordPartic()){
				otherAnswerString.append(res.getFdQuetionairRes().getDocCreator().getFdName());
			}else{
				otherAnswerString.append("****");
			}
			//部门
			otherAnswerString.append("   (");
			if(kmPindagateMain.getFdRecordPartic()){
				SysOrgElement dept=res.getFdQuetionairRes().getDocCreator().getFdParent();
				// A creator with no parent element gets empty parentheses.
				otherAnswerString.append(dept==null?"":dept.getFdName());
			}else{
				otherAnswerString.append("****");
			}
			otherAnswerString.append(")");
			otherAnswerString.append(DateUtil.convertDateToString(res.getFdQuetionairRes().getFdCreateTime(), DateUtil.PATTERN_DATETIME));
			otherAnswerString.append("\r\n");
			// Excel caps cell text at 32767 characters. If the buffer reaches, say, 32050
			// characters, the first 32000 are kept, "..." is added (32003 in total) and no more
			// answers are read.
			if(otherAnswerString.length()>32000){
				 rtnStr=otherAnswerString.substring(0,32000)+"...";
				break;
			}
		}
		// rtnStr stays empty only when no truncation happened, so the whole buffer is returned.
		if("".equals(rtnStr)){
			rtnStr=otherAnswerString.toString();
		}
		return rtnStr;
	}
}
