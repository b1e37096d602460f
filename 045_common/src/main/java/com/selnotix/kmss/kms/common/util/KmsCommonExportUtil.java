/*
 * Writes a one-sheet Excel workbook straight to the HTTP response. Header cells follow columnList
 * order, rows come from contentList, and the workbook uses the request's locale.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通用数据导出类
 */
public class KmsCommonExportUtil {

	public static void exportExcel(HttpServletRequest request,
			HttpServletResponse resp, List<String> columnList,
			List<Object[]> contentList, String title) throws Exception {
		// 导出Excel
		WorkBook workBook = new WorkBook();
		workBook.setLocale(request.getLocale());
		Sheet sheet = new Sheet();
		// 写内容
		sheet.setContentList(contentList);

		// 写头部分
		for (String item : columnList) {
			Column col = new Column();
			col.setTitle(item);
			// Every header column is marked with red font.
			col.setRedFont(true);
			sheet.addColumn(col);
		}

		// The title is URL-decoded (UTF-8) for the sheet title, while the still-encoded title is
		// passed as the file name.
		sheet.setTitle(URLDecoder.decode(title, "UTF-8"));
		workBook.addSheet(sheet);
		workBook.setFilename(title);
		ExcelOutput output = new ExcelOutputImp();
		output.output(workBook, resp);

	}

}
