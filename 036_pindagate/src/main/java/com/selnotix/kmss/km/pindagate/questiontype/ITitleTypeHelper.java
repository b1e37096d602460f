package com.selnotix.kmss.km.pindagate.questiontype;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 问卷调查题型处理的接口
 */
public interface ITitleTypeHelper {

	/**
	 * 导出填写结果时导出Excel
	 *
	 * @return 返回处理后的本地方法中行和列的标识
	 */
	public int[] exportResultExcel(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateQuestion kmPindagateQuestion, String fdStatistic, int[] params,
			HSSFCellStyle questionTitleStyle, HSSFCellStyle normalCellStyle,
			HSSFCellStyle secondTitleCellStyle) throws Exception;
}
