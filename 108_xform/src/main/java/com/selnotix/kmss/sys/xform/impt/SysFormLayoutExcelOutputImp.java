/*
 * Renders the data template into a memory buffer through the inherited stream output and reopens
 * those bytes as an HSSF workbook. A layout generator then adds sheets to that workbook using the
 * parsed form HTML, and the result is sent to the browser as an .xls attachment.
 */
package com.selnotix.kmss.sys.xform.impt;

import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 导出流程Excel布局模板: 先按 ExcelOutputImp 生成数据模板, 再按表单HTML的表格布局在前面加上布局Sheet
 */
public class SysFormLayoutExcelOutputImp extends ExcelOutputImp {

	private ISysFormMainImportHtmlParse sysFormMainImportHtmlParse;

	public void setSysFormMainImportHtmlParse(
			ISysFormMainImportHtmlParse sysFormMainImportHtmlParse) {
		this.sysFormMainImportHtmlParse = sysFormMainImportHtmlParse;
	}

	@Override
	public void output(WorkBook workbook, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		output(workbook, bytes);
		HSSFWorkbook book = new HSSFWorkbook(
				new ByteArrayInputStream(bytes.toByteArray()));
		SysFormLayoutExcelGenerator generator = new SysFormLayoutExcelGenerator();
		// The parser must be injected through the setter before output runs, otherwise this call
		// throws a NullPointerException.
		generator.setHtmlParseContext(sysFormMainImportHtmlParse.parseHtml());
		generator.setWorkbook(book);
		generator.buildExcel();
		String filename = workbook.getFilename() == null ? "Noname"
				: workbook.getFilename();
		// URLEncoder turns spaces into '+', which browsers keep literally in file names, so they
		// become %20; "My Form" gives "My%20Form.xls".
		String name = URLEncoder.encode(filename + ".xls", "UTF-8").replace("+", "%20");
		response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		// Sends both the plain filename and the UTF-8 filename* form so the encoded name reaches
		// clients that read either one.
		response.addHeader("Content-Disposition", "attachment;filename=\""
				+ name + "\";filename*=UTF-8''" + name);
		book.write(response.getOutputStream());
	}
}
