/*
 * Exports an asset apply task's details to an .xls workbook and encodes a download file name for
 * the browser. buildAssetWorkBook calls createAssetSheet once per detail list. Each sheet gets a
 * bold, bordered header row of seven localized titles, then one row per detail. Status codes
 * become localized text through getFdStatusDesc and getAssetStatusDesc. createStyle builds the
 * centered and left-aligned data-cell styles, once per sheet.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

public class AssetExcelUtil {
	/**
	 * The User-Agent is upper-cased before matching, so "Trident" and "Edge" match "TRIDENT" and
	 * "EDGE". Matching browsers get a UTF-8 URL-encoded name. All others get the UTF-8 bytes
	 * reread as ISO-8859-1 characters, so the header carries the raw UTF-8 bytes.
	 */
	public static String encodeFileName(HttpServletRequest request, String oldFileName) throws UnsupportedEncodingException {
		String userAgent = request.getHeader("User-Agent").toUpperCase();
		// MSIE IE浏览器 Trident IE EDGE Edge浏览器 Firefox firefox浏览器 Safari safari 浏览器
		if (userAgent.indexOf("MSIE") > -1 || userAgent.indexOf("TRIDENT") > -1 || userAgent.indexOf("EDGE") > -1) {
			oldFileName = URLEncoder.encode(oldFileName, "UTF-8");
			// URLEncoder turns spaces into "+", so they are rewritten. For example, "a b.xls"
			// becomes "a+b.xls" and then "a%20b.xls".
			oldFileName = oldFileName.replace("+", "%20");
		} else {
			oldFileName = new String(oldFileName.getBytes("UTF-8"), "ISO8859-1");
		}
		return oldFileName;
	}
	
	/**
	 * 创建单元格样式
	 *
	 * @param workBook
	 * @param align 对齐方式
	 * @return
	 */
	private static CellStyle createStyle(Workbook workBook, short align) {
		// Each call adds a new style to the workbook: thin borders on all four sides, wrapped text
		// and vertical centering. Only the horizontal alignment comes from the argument.
		CellStyle style = workBook.createCellStyle();
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setWrapText(true);
		// 对齐方式
		style.setAlignment(align);
		// 纵向居中
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		return style;
	}
	
	/**
	 * 生成excel文档
	 * 
	 * @param assetApplyTask
	 * @param sheet1TaskDetailList
	 * @param sheet2TaskDetailList
	 * @param sheet3TaskDetailList
	 * @return
	 */
	public static HSSFWorkbook buildAssetWorkBook(KmAssetApplyTask assetApplyTask, List<KmAssetApplyTaskDetail> sheet1TaskDetailList, List<KmAssetApplyTaskDetail> sheet2TaskDetailList, List<KmAssetApplyTaskDetail> sheet3TaskDetailList) {
		// 声明一个工作薄
		HSSFWorkbook wb = new HSSFWorkbook();
		// 我完成的
		createAssetSheet(ResourceUtil.getString("km-asset:kmAssetApplyTask.export.sheet_1"), wb, assetApplyTask, sheet1TaskDetailList);
		// 已完成需取消的
		createAssetSheet(ResourceUtil.getString("km-asset:kmAssetApplyTask.export.sheet_2"), wb, assetApplyTask, sheet2TaskDetailList);
		// 我未完成的
		createAssetSheet(ResourceUtil.getString("km-asset:kmAssetApplyTask.export.sheet_3"), wb, assetApplyTask, sheet3TaskDetailList);
		// Sheets appear in the order of the three calls, each named from a resource key. The names
		// must differ, because HSSFWorkbook.createSheet rejects a duplicate sheet name.
		return wb;
	}
	
	/**
	 * Row 0 holds the header and data starts at row 1. The bold font and header style are created
	 * again for every sheet, so a three-sheet export adds three of each.
	 */
	private static void createAssetSheet(String sheetName, HSSFWorkbook wb, KmAssetApplyTask assetApplyTask, List<KmAssetApplyTaskDetail> dataList) {
		HSSFSheet sheet = wb.createSheet(sheetName);
		// Column width is counted in characters, so every column starts 20 characters wide.
		sheet.setDefaultColumnWidth(20);
		// 生成一个字体
		HSSFFont defaultFont = wb.createFont();
		// The bold font is used only by the header style. Data cells use the styles from
		// createStyle, which set no font.
		defaultFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		// 把字体应用到当前的样式
		HSSFCellStyle defaultStyle = wb.createCellStyle();
		defaultStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 对齐方式
		defaultStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 纵向居中
		defaultStyle.setFont(defaultFont);
		// 设置边框
		defaultStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);// 底边框
		defaultStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);// 左边框
		defaultStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);// 右边框
		defaultStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);// 顶边框
		// 声明一行 产生标题行
		HSSFRow titleRow = sheet.createRow(0);
		// 定义标题行高
		titleRow.setHeight((short) (20 * 20));
		HSSFCell cell = null;
		// 序号
		cell = titleRow.createCell(0);
		// Header columns 0 to 6 must stay in the same order as the cells written per detail row
		// below.
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetApplyTaskDetail.fdOrder"));
		cell.setCellStyle(defaultStyle);
		// 当前状态（已完成/未完成/已完成可取消）
		cell = titleRow.createCell(1);
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetApplyTaskDetail.fdStatus"));
		cell.setCellStyle(defaultStyle);
		// 配置状态（正常/维修中/待工程/待处置/失效）
		cell = titleRow.createCell(2);
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetCard.fdAssetStatus"));
		cell.setCellStyle(defaultStyle);
		// 资产编码
		cell = titleRow.createCell(3);
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetCard.fdCode"));
		cell.setCellStyle(defaultStyle);
		// 名称
		cell = titleRow.createCell(4);
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetApplyTaskDetail.fdName"));
		cell.setCellStyle(defaultStyle);
		// 资产分类类型
		cell = titleRow.createCell(5);
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetCard.fdAssetCategory"));
		cell.setCellStyle(defaultStyle);
		// 规格型号
		cell = titleRow.createCell(6);
		cell.setCellValue(ResourceUtil.getString("km-asset:kmAssetCard.fdStandard"));
		cell.setCellStyle(defaultStyle);

		// A null or empty list leaves the sheet with just the header row.
		if (dataList != null && dataList.size() > 0) {
			// 居中样式
			CellStyle cellStyle_aliCenter = createStyle(wb, HSSFCellStyle.ALIGN_CENTER);
			// 居左样式
			CellStyle cellStyle_aliLeft = createStyle(wb, HSSFCellStyle.ALIGN_LEFT);
			// Both data styles are created before the loop, so the workbook gains two styles per
			// sheet rather than two per row.
			HSSFRow recordRow = null;
			HSSFCell recordcell = null;
			// Heights are in twips, 1/20 of a point. Here 19 * 20 = 380 twips gives 19-point data
			// rows, against 20 * 20 = 400 twips (20 points) for the header.
			int columnHeight = 19 * 20;
			// 循环输出明细数据
			int index = 1;
			// index is both the row number and the sequence value. The first detail goes to row 1
			// with sequence 1, just under the header at row 0.
			for (KmAssetApplyTaskDetail taskItem : dataList) {
				recordRow = sheet.createRow(index);
				recordRow.setHeight((short) columnHeight);
				// 序号
				recordcell = recordRow.createCell(0);
				recordcell.setCellStyle(cellStyle_aliCenter);
				recordcell.setCellValue(index);
				// 当前状态
				recordcell = recordRow.createCell(1);
				recordcell.setCellStyle(cellStyle_aliCenter);
				// The status text comes from the detail's own fdStatus through getFdStatusDesc.
				recordcell.setCellValue(getFdStatusDesc(taskItem.getFdStatus(), assetApplyTask.getFdStatus()));
				// 配置状态
				recordcell = recordRow.createCell(2);
				recordcell.setCellStyle(cellStyle_aliCenter);
				// Columns 2, 3, 5 and 6 are read from the detail's asset card. Column 5 goes one
				// step further, to the card's category name.
				recordcell.setCellValue(getAssetStatusDesc(taskItem.getFdAssetCard().getFdAssetStatus()));
				// 资产编码
				recordcell = recordRow.createCell(3);
				recordcell.setCellStyle(cellStyle_aliCenter);
				recordcell.setCellValue(taskItem.getFdAssetCard().getFdCode());
				// 名称
				recordcell = recordRow.createCell(4);
				// The name column is the only left-aligned data cell; every other column is
				// centered.
				recordcell.setCellStyle(cellStyle_aliLeft);
				recordcell.setCellValue(taskItem.getFdName());
				// 资产分类类型
				recordcell = recordRow.createCell(5);
				recordcell.setCellStyle(cellStyle_aliCenter);
				recordcell.setCellValue(taskItem.getFdAssetCard().getFdAssetCategory().getFdName());
				// 规格型号
				recordcell = recordRow.createCell(6);
				recordcell.setCellStyle(cellStyle_aliCenter);
				recordcell.setCellValue(taskItem.getFdAssetCard().getFdStandard());
				index++;
			}
		}
	}
	
	/**
	 * Maps asset status codes "1" to "5" to localized text. Any other value, including null, gives
	 * an empty string, because equals is called on the literal.
	 */
	private static String getAssetStatusDesc(String fdAssetStatus) {
		if("1".equals(fdAssetStatus)) {
			// 正常
			return ResourceUtil.getString("km-asset:fdAssetStatus.enums.status1");
		}else if("2".equals(fdAssetStatus)) {
			// 维修中
			return ResourceUtil.getString("km-asset:fdAssetStatus.enums.status2");
		}else if("3".equals(fdAssetStatus)) {
			// 待工程
			return ResourceUtil.getString("km-asset:fdAssetStatus.enums.status3");
		}else if("4".equals(fdAssetStatus)) {
			// 待处置
			return ResourceUtil.getString("km-asset:fdAssetStatus.enums.status4");
		}else if("5".equals(fdAssetStatus)) {
			// 失效
			return ResourceUtil.getString("km-asset:fdAssetStatus.enums.status5");
		}else {
			return "";
		}
	}
	
	/**
	 * Maps detail status codes "1" to "4" to localized text. Other values and null give an empty
	 * string. The taskStatus argument is not read here.
	 */
	private static String getFdStatusDesc(String fdStatus, String taskStatus) {
		if("1".equals(fdStatus)) {
			// 已完成
			return ResourceUtil.getString("km-asset:kmAssetApplyTask.export.sheet_0");
		}else if("2".equals(fdStatus)) {
			// 未完成
			return ResourceUtil.getString("km-asset:enumeration_km_asset_apply_task_detail_fd_status_2");
		}else if("3".equals(fdStatus)) {
			// 需要取消
			return ResourceUtil.getString("km-asset:enumeration_km_asset_apply_task_detail_fd_status_3");
		}else if("4".equals(fdStatus)) {
			// 达标
			return ResourceUtil.getString("km-asset:enumeration_km_asset_apply_task_detail_fd_status_4");
		}else {
			return "";
		}
	}
}
