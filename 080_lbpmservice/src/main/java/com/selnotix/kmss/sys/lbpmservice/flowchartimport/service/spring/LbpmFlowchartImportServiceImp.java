/*
 * Builds and reads the Excel workbook that describes a workflow flowchart as one row per node.
 * downloadTemplate and getFlowchartExportExcel produce an .xls with a node-definition sheet and a
 * help sheet; the export fills its rows from a template's latest process definition. loadExcel
 * reads such a sheet back: buildNodeMapInfo turns rows into XML node elements and an adjacency map
 * of next-node ids, then buildLine walks that map depth-first from N1 to emit line elements and
 * place nodes. Line ids come from the shared lineIndex counter, which the build methods reset
 * before each walk and loadExcel reads afterwards.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractRule;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.ILbpmFlowchartImportService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.GetOperTypesByNodeService;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.poi.SheetAddMergedRegionUtils;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Extends the generic base service so findByPrimaryKey and getBaseDao serve the template and
 * organization lookups. The extension-attribute rules and the template service are fetched from
 * the Spring context on first use rather than injected.
 */
public class LbpmFlowchartImportServiceImp extends BaseServiceImp implements ILbpmFlowchartImportService{
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Next number for generated line ids (L1, L2, ...). It is instance state shared across calls:
	 * bulidProcessInfo sets it before building lines, buildLineInfo advances it for every line it
	 * creates, and loadExcel then writes lineIndex-1 as the highest id used. loadExcel is
	 * synchronized so two imports on the same instance don't interleave these updates.
	 */
	private int lineIndex = 1;

	/**
	 * Streams a fresh template workbook as an .xls attachment. Both sheets are built before the
	 * response is touched. Any failure while encoding the name or writing is only logged, so the
	 * caller sees no exception.
	 */
	@Override
	public void downloadTemplate(HttpServletRequest request, HttpServletResponse response) {

		//创建Excel工作薄
		HSSFWorkbook workbook = new HSSFWorkbook();

		//创建sheet来填充数据
		buildNodeDefinitionSheet(workbook);
		buildHelpInfoSheet(workbook);

		try {
			String filename ="流程图导入模板.xls";
			// Clears any buffered output and headers so that only the workbook bytes and the
			// headers set below are sent.
			response.reset();
			response.setContentType("application/vnd.ms-excel;");
			String userAgent = request.getHeader("User-Agent");
			// IE (MSIE, or Trident with rv) and Edge user agents get the name percent-encoded as
			// UTF-8. Other agents containing Mozilla get the UTF-8 bytes re-read as ISO-8859-1, so
			// the header carries the raw UTF-8 bytes. Anything else falls back to
			// percent-encoding. The IE and Edge tests come first because those agent strings also
			// contain Mozilla.
			if (userAgent.contains("MSIE") || (userAgent.contains("rv") && userAgent.contains("Trident")) || userAgent.contains("Edge")) {
				filename = URLEncoder.encode(filename, "UTF-8");
			} else if(userAgent.contains("Mozilla")) {
				filename = new String(filename.getBytes("UTF-8"), "ISO8859-1");
			} else {
				filename = URLEncoder.encode(filename, "UTF-8");
			}
			response.addHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");
			workbook.write(response.getOutputStream());
		} catch (Exception e) {
			logger.error("下载流程图导入模板失败！", e);
		} 
	}

	/**
	 * Fills the node-definition sheet with a worked sample. Rows 1 to 5 hold N1, N2, a conditional
	 * branch N4 fanning out to N5 and N6, and two approval nodes that both point to N3.
	 * buildNodeDefinitionSheetEnd then adds N3 at row 6 and the instruction row at row 7.
	 */
	private void buildNodeDefinitionSheet(HSSFWorkbook workbook) {
		//节点定义
		HSSFSheet sheet = buildNodeDefinitionSheetTitle(workbook);
		// Row 0 is the header written by buildNodeDefinitionSheetTitle. Each sample block creates
		// its row at rownum and then advances it.
		int rownum = 1;
		//内容单元格样式
		HSSFCellStyle contentStyle = buildStyle(workbook, "content", null);

		//样例行：开始节点
		{
			HSSFRow row2 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell20 = row2.createCell(0); 
			cell20.setCellValue("N1");//(必填字段),不可修改
			cell20.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell21 = row2.createCell(1);
			cell21.setCellValue("开始节点");
			cell21.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell22 = row2.createCell(2);
			cell22.setCellValue("开始节点");//(必填字段,下拉列表)
			cell22.setCellStyle(contentStyle);//设置单元格样式
			// Columns 3 to 16 stay empty but still get the bordered style, so the grid looks
			// complete across the whole table.
			for (int i = 3; i <= 16; i++) {
				HSSFCell cell23 = row2.createCell(i);
				cell23.setCellStyle(contentStyle);//设置单元格样式
			}
		}
		//样例行：起草节点
		{
			HSSFRow row3 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell30 = row3.createCell(0); 
			cell30.setCellValue("N2");//(必填字段),不可修改
			cell30.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell31 = row3.createCell(1);
			cell31.setCellValue("起草节点");
			cell31.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell32 = row3.createCell(2);
			cell32.setCellValue("起草节点");//(必填字段,下拉列表)
			cell32.setCellStyle(contentStyle);//设置单元格样式
			for (int i = 3; i <= 16; i++) {
				HSSFCell cell33 = row3.createCell(i);
				cell33.setCellStyle(contentStyle);//设置单元格样式
			}
		}
		//样例行：条件分支
		{
			HSSFRow row4 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell40 = row4.createCell(0); 
			cell40.setCellValue("N4");//(必填字段)
			cell40.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell41 = row4.createCell(1);
			cell41.setCellValue("条件分支");
			cell41.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell42 = row4.createCell(2);
			cell42.setCellValue("条件分支");//(必填字段,下拉列表)
			cell42.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell43 = row4.createCell(3);
			cell43.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell44 = row4.createCell(4);
			cell44.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell45 = row4.createCell(5);
			cell45.setCellValue("N5;N6");//分支时多个下一节点编号用;连接
			cell45.setCellStyle(contentStyle);//设置单元格样式
			for (int i = 6; i <= 16; i++) {
				HSSFCell cell46 = row4.createCell(i);
				cell46.setCellStyle(contentStyle);//设置单元格样式
			}
		}
		//样例行：审批节点
		{
			HSSFRow row5 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell50 = row5.createCell(0); 
			cell50.setCellValue("N5");//(必填字段)
			cell50.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell51 = row5.createCell(1);
			cell51.setCellValue("审批节点");
			cell51.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell52 = row5.createCell(2);
			cell52.setCellValue("审批节点");//(必填字段,下拉列表)
			cell52.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell53 = row5.createCell(3);
			cell53.setCellValue("王二");//(非必填字段)
			cell53.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell54 = row5.createCell(4);
			cell54.setCellValue("串行");//(下拉列表)
			cell54.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell55 = row5.createCell(5);
			cell55.setCellValue("N3");//(非必填字段),值为空时默认下一行
			cell55.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell56 = row5.createCell(6);
			// Extension-attribute cells start at column 6 and use name:value. buildNodeMapInfo
			// splits them at the first colon and hands the value to the AbstractRule with that
			// name.
			cell56.setCellValue("编辑主文档:1");//(非必填字段)
			cell56.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell57 = row5.createCell(7);
			cell57.setCellValue("自动转办处理人:张三");//(非必填字段)
			cell57.setCellStyle(contentStyle);//设置单元格样式
			for (int i = 8; i <= 16; i++) {
				HSSFCell cell58 = row5.createCell(i);
				cell58.setCellStyle(contentStyle);//设置单元格样式
			}
		}
		//样例行：审批节点
		{
			HSSFRow row6 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell60 = row6.createCell(0); 
			cell60.setCellValue("N6");//(必填字段)
			cell60.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell61 = row6.createCell(1);
			cell61.setCellValue("审批节点");
			cell61.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell62 = row6.createCell(2);
			cell62.setCellValue("审批节点");//(必填字段,下拉列表)
			cell62.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell63 = row6.createCell(3);
			cell63.setCellValue("张三;李四"); //(非必填字段)
			cell63.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell64 = row6.createCell(4);
			cell64.setCellValue("串行");//(下拉列表)
			cell64.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell65 = row6.createCell(5);
			cell65.setCellValue("N3");//(非必填字段),值为空默认下一行
			cell65.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell66 = row6.createCell(6);
			cell66.setCellValue("处理人为空时自动跳过:1");//(非必填字段)
			cell66.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell67 = row6.createCell(7);
			cell67.setCellValue("催办处理人:1d;10h;30m");//(非必填字段)
			cell67.setCellStyle(contentStyle);//设置单元格样式
			for (int i = 8; i <= 16; i++) {
				HSSFCell cell68 = row6.createCell(i);
				cell68.setCellStyle(contentStyle);//设置单元格样式
			}
		}

		buildNodeDefinitionSheetEnd(workbook, sheet, rownum);

	}

	/**
	 * Shared by the template and the export. It appends the fixed N3 end row and the instruction
	 * row at rownum, merges the instruction row across columns 0 to 16, then sizes the columns.
	 * buildNodeMapInfo relies on the last row being the instructions, because it reads only rows 1
	 * to lastRowNum-1.
	 */
	private void buildNodeDefinitionSheetEnd(HSSFWorkbook workbook,
			HSSFSheet sheet, int rownum) {
		//内容单元格样式
		HSSFCellStyle contentStyle = buildStyle(workbook, "content", null);
		//结束节点行
		{
			HSSFRow row7 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell70 = row7.createCell(0); 
			cell70.setCellValue("N3");//(必填字段),不可修改
			cell70.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell71 = row7.createCell(1);
			cell71.setCellValue("结束节点");
			cell71.setCellStyle(contentStyle);//设置单元格样式
			HSSFCell cell72 = row7.createCell(2);
			cell72.setCellValue("结束节点");//(必填字段,下拉列表)
			cell72.setCellStyle(contentStyle);//设置单元格样式
			for (int i = 3; i <= 16; i++) {
				HSSFCell cell73 = row7.createCell(i);
				cell73.setCellStyle(contentStyle);//设置单元格样式
			}
		}

		//说明行
		{
			HSSFRow row8 = sheet.createRow(rownum);
			// Row height is in twentieths of a point, so 11*256 = 2816 gives about 141 points for
			// the wrapped multi-line instructions.
			row8.setHeight((short)(11*256)); 
			rownum++;
			HSSFCell cell8 = row8.createCell(0); 
			cell8.setCellValue("说明：\r\n"
					+ "1、节点编号N1,N2,N3，分别对应开始节点，起草节点，结束节点，请勿更改！\r\n"
					+ "2、处理人/下一节点编号有多个请以';'连接！\r\n"
					+ "3、下一节点编号为空，默认取下一行节点编号。\r\n"
					+ "4、启动并行分支和结束并行分支必须配置关联节点ID这一扩展属性，样例： 关联节点ID:N5！\r\n"
					+ "5、"
					+ "自由子流程、即席子流程、嵌入子流程节点、动态子流程节点"
					+ "必须配置组开始和组结束节点ID的扩展属性，且不能与节点编号重复，"
					+ "若为更新流程图，请勿修改！\r\n"
					+ "6、扩展属性请参考帮助信息样例，若不合规范，则默认忽略！请按顺序设置！\r\n"
					+ "7、说明行请勿删除！节点配置请放在说明行前！");//添加的说明 
			cell8.setCellStyle(buildStyle(workbook, "tip", null));
			for (int i = 1; i <= 16; i++) {
				HSSFCell cell81 = row8.createCell(i);
				cell81.setCellStyle(contentStyle);//设置单元格样式
			}
		}
		// rownum has already moved past the instruction row, so rownum-1 addresses it.
		SheetAddMergedRegionUtils.addMergedRegion(sheet, new CellRangeAddress(rownum-1, rownum-1, 0, 16));

		//设置每列的宽度
		for (int columnNum = 0; columnNum <= 16; columnNum++) {
			// Widths are in 1/256 of a character. Each column starts from its current width and
			// grows to the widest cell's GBK byte length plus 3, so a Chinese character counts as
			// two. For example, a four-character node type is 8 bytes and gives width 11. The scan
			// stops before the last row, which leaves out the merged instruction row (rows 0 to 6
			// in the template). The result is capped at 100 characters.
			int columnWidth = sheet.getColumnWidth(columnNum) / 256;
			for (int rowNum = 0; rowNum < rownum-1; rowNum++) {
				HSSFRow currentRow = sheet.getRow(rowNum);

				if (currentRow.getCell(columnNum) != null) {
					HSSFCell currentCell = currentRow.getCell(columnNum);

					int length = 0;
					try {
						length = currentCell.toString().getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();	
						// If GBK is unavailable, that cell is assumed to be 8 bytes long.
						length = 8;
					}
					if (columnWidth < length+3) {
						columnWidth = length+3;
					}
				}
			}
			int sheetColumnWidth = columnWidth < 100 ? columnWidth : 100;
			sheet.setColumnWidth(columnNum, sheetColumnWidth * 256);
		}

	}

	/**
	 * Creates the node-definition sheet with its header row and two dropdown validations: the
	 * node-type list on column 2 and the transfer-mode list on column 4, each covering rows 1 to
	 * 500. The dropdown values are the display labels from getNodeTypeMap and getProcessTypeMap in
	 * insertion order. These are the labels that getNodeTypeByName and getProcessType map back to
	 * keys on import.
	 */
	private HSSFSheet buildNodeDefinitionSheetTitle(HSSFWorkbook workbook) {
		//节点定义
		HSSFSheet sheet = workbook.createSheet("节点定义");
		//节点类型下拉单元格
		Map<String, String> map = getNodeTypeMap();
		String[] textlist= new String[map.size()];
		int index = 0;
		for (String key : map.keySet()) {
			textlist[index] = map.get(key);
			index++;
		}
		// 指定 节点类型 下拉的单元格索引位置
		DVConstraint constraint = DVConstraint.createExplicitListConstraint(textlist);
		// Only rows 1 to 500 of column 2 carry the dropdown; cells beyond that accept free text.
		CellRangeAddressList regions = new CellRangeAddressList(1, 500, 2, 2); 
		// 设置节点类型单元格下拉框
		HSSFDataValidation data_validation_list = new HSSFDataValidation(regions, constraint);
		// 将具有下拉框的单元格 列添增加到该sheet中.
		sheet.addValidationData(data_validation_list);
		//流转方式下拉单元格
		Map<String, String> processTypemap = getProcessTypeMap();
		String[] list= new String[processTypemap.size()];
		int index2 = 0;
		for (String key : processTypemap.keySet()) {
			list[index2] = processTypemap.get(key);
			index2++;
		}
		// 指定 流转方式 下拉的单元格索引位置
		DVConstraint constraint2 = DVConstraint.createExplicitListConstraint(list);  
		CellRangeAddressList regions2 = new CellRangeAddressList(1, 500, 4, 4); 
		// 设置流转方式单元格下拉框
		HSSFDataValidation data_validation = new HSSFDataValidation(regions2, constraint2);
		// 将具有下拉框的单元格 列添增加到该sheet中.
		sheet.addValidationData(data_validation);  

		//标题单元格样式
		HSSFCellStyle titleStyle = buildStyle(workbook, "title", null);
		//标题单元格样式和附加属性单元格字体颜色
		HSSFCellStyle redTitleStyle = buildStyle(workbook, "title", "red");

		// 第一行创建表头标题栏
		HSSFRow row1 = sheet.createRow(0);
		HSSFCell cell10 = row1.createCell(0);
		cell10.setCellValue("节点编号");//(必填字段)
		cell10.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell11 = row1.createCell(1);
		cell11.setCellValue("节点名称");
		cell11.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell12 = row1.createCell(2);
		cell12.setCellValue("节点类型");//(必填字段)
		cell12.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell13 = row1.createCell(3);
		cell13.setCellValue("处理人");//(非必填字段)
		cell13.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell14 = row1.createCell(4);
		cell14.setCellValue("流转方式");//(下拉列表)
		cell14.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell15 = row1.createCell(5);
		cell15.setCellValue("下一节点编号");//值为空时默认下一行
		cell15.setCellStyle(titleStyle);//设置单元格样式
		// Columns 6 to 15 are headed as extension attributes 1 to 10, and column 16 marks that
		// more can follow. The import reads attributes up to the row's last cell, not just these
		// ten.
		for (int i = 1; i <= 10; i++) {
			HSSFCell cell16 = row1.createCell(5+i);
			cell16.setCellValue("扩展属性"+i);
			cell16.setCellStyle(redTitleStyle);//设置单元格样式
		}
		HSSFCell cell17 = row1.createCell(16);
		cell17.setCellValue("......");
		cell17.setCellStyle(redTitleStyle);//设置单元格样式


		return sheet;

	}

	/**
	 * Builds the help sheet listing every AbstractRule bean, with one row per attribute of each
	 * rule. Each row shows the attribute's description, its value and a name:value sample that can
	 * be pasted into the node sheet. Attributes flagged as default are drawn in the red style. A
	 * closing instruction row explains the key:value format, and columns are sized as in the node
	 * sheet but with one character of padding.
	 */
	private void buildHelpInfoSheet(HSSFWorkbook workbook) {
		// 帮助信息sheet
		HSSFSheet sheet = workbook.createSheet("帮助信息");
		//标题单元格样式
		HSSFCellStyle titleStyle = buildStyle(workbook, "title", null);
		//行标题单元格样式
		HSSFCellStyle rowTitleStyle = buildStyle(workbook, "rowTitle", null);
		//内容单元格样式
		HSSFCellStyle contentStyle = buildStyle(workbook, "content", null);
		//红色内容单元格样式
		HSSFCellStyle redContentStyle = buildStyle(workbook, "content", "red");

		// 第一行创建表头
		int rownum = 0;
		HSSFRow row = sheet.createRow(rownum);
		rownum++;
		// 创建第一列
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("人工节点扩展属性说明");
		cell.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell1 = row.createCell(1);
		cell1.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell2 = row.createCell(2);
		cell2.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell3 = row.createCell(3);
		cell3.setCellStyle(titleStyle);//设置单元格样式
		// Merges the title across the four columns of row 0. rownum was already advanced, hence
		// rownum-1.
		SheetAddMergedRegionUtils.addMergedRegion(sheet, new CellRangeAddress(rownum-1, rownum-1, 0, 3));

		HSSFRow row2 = sheet.createRow(rownum);
		rownum++;
		HSSFCell cell20 = row2.createCell(0); 
		cell20.setCellValue("属性名称");
		cell20.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell21 = row2.createCell(1);
		cell21.setCellValue("值描述");
		cell21.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell22 = row2.createCell(2);
		cell22.setCellValue("value");
		cell22.setCellStyle(titleStyle);//设置单元格样式
		HSSFCell cell23 = row2.createCell(3);
		cell23.setCellValue("样例");
		cell23.setCellStyle(titleStyle);//设置单元格样式

		List<AbstractRule> rules = getAbstractRules();
		for (int i = 0; i < rules.size(); i++) {
			AbstractRule rule = rules.get(i);
			int size = rule.getAttributeList().size();
			// The first attribute fills the rule's own row and the rest follow underneath, so each
			// rule needs at least one attribute.
			LbpmFlowchartImportAttribute firstAttribute = rule.getAttributeList().get(0);

			HSSFRow row3 = sheet.createRow(rownum);
			rownum++;
			HSSFCell cell30 = row3.createCell(0); 
			cell30.setCellValue(rule.getName());
			cell30.setCellStyle(rowTitleStyle);//设置单元格样式
			HSSFCell cell31 = row3.createCell(1);
			cell31.setCellValue(firstAttribute.getDesc());
			if (firstAttribute.isDefault()) {
				cell31.setCellStyle(redContentStyle);//设置单元格样式
			} else {
				cell31.setCellStyle(contentStyle);//设置单元格样式
			}
			HSSFCell cell32 = row3.createCell(2);
			cell32.setCellValue(firstAttribute.getValue());
			if (firstAttribute.isDefault()) {
				cell32.setCellStyle(redContentStyle);//设置单元格样式
			} else {
				cell32.setCellStyle(contentStyle);//设置单元格样式
			}
			HSSFCell cell33 = row3.createCell(3);
			cell33.setCellValue(rule.getName() + ":" + firstAttribute.getValue());
			if (firstAttribute.isDefault()) {
				cell33.setCellStyle(redContentStyle);//设置单元格样式
			} else {
				cell33.setCellStyle(contentStyle);//设置单元格样式
			}
			if (size > 1) {
				// Column 0 of the rule's rows is merged so the rule name spans all its attributes.
				// For a rule first written at row 4 with 3 attributes, rownum is 5 here and the
				// merge covers rows 4 to 5+3-2 = 6.
				SheetAddMergedRegionUtils.addMergedRegion(sheet, new CellRangeAddress(rownum-1, rownum+size-2, 0, 0));
				for (int j = 1; j < size; j++) {
					LbpmFlowchartImportAttribute attribute = rule.getAttributeList().get(j);
					HSSFRow row4 = sheet.createRow(rownum);
					rownum++;
					HSSFCell cell40 = row4.createCell(0); 
					cell40.setCellStyle(contentStyle);//设置单元格样式
					HSSFCell cell41 = row4.createCell(1);
					cell41.setCellValue(attribute.getDesc());
					if (attribute.isDefault()) {
						cell41.setCellStyle(redContentStyle);//设置单元格样式
					} else {
						cell41.setCellStyle(contentStyle);//设置单元格样式
					}
					HSSFCell cell42 = row4.createCell(2);
					cell42.setCellValue(attribute.getValue());
					if (attribute.isDefault()) {
						cell42.setCellStyle(redContentStyle);//设置单元格样式
					} else {
						cell42.setCellStyle(contentStyle);//设置单元格样式
					}
					HSSFCell cell43 = row4.createCell(3);
					cell43.setCellValue(rule.getName() + ":" + attribute.getValue());
					if (attribute.isDefault()) {
						cell43.setCellStyle(redContentStyle);//设置单元格样式
					} else {
						cell43.setCellStyle(contentStyle);//设置单元格样式
					}
				}
			}
		}
		HSSFRow row5 = sheet.createRow(rownum);
		row5.setHeight((short)(3*256)); 
		rownum++;
		HSSFCell cell5 = row5.createCell(0); 
		cell5.setCellValue("说明：人工节点扩展属性在节点定义中使用，以key:value形式，0d;0h;0m表示0天0时0分，1;80表示投票规则为达到通过率，通过率为80%");
		cell5.setCellStyle(buildStyle(workbook, "tip", null));
		HSSFCell cell51 = row5.createCell(1);
		cell51.setCellStyle(contentStyle);//设置单元格样式
		HSSFCell cell52 = row5.createCell(2);
		cell52.setCellStyle(contentStyle);//设置单元格样式
		HSSFCell cell53 = row5.createCell(3);
		cell53.setCellStyle(contentStyle);//设置单元格样式
		SheetAddMergedRegionUtils.addMergedRegion(sheet, new CellRangeAddress(rownum-1, rownum-1, 0, 3));

		//设置每列的宽度
		for (int columnNum = 0; columnNum <= 3; columnNum++) {
			int columnWidth = sheet.getColumnWidth(columnNum) / 256;
			for (int rowNum = 0; rowNum < rownum-1; rowNum++) {
				HSSFRow currentRow = sheet.getRow(rowNum);

				if (currentRow.getCell(columnNum) != null) {
					HSSFCell currentCell = currentRow.getCell(columnNum);

					int length = 0;
					try {
						length = currentCell.toString().getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();	
						length = 8;
					}
					if (columnWidth < length+1) {
						columnWidth = length+1;
					}
				}
			}
			int sheetColumnWidth = columnWidth < 100 ? columnWidth : 100;
			sheet.setColumnWidth(columnNum, sheetColumnWidth * 256);
		}
	}

	/**
	 * Creates a new style and font in the workbook on each call; all of them have thin black
	 * borders and the same font family. type selects title (12pt bold, centered, cornflower fill),
	 * rowTitle (10pt bold), content (10pt) or tip (10pt bold, wrapping, tip font colour). color
	 * "red" sets that same font colour index on any type. An unrecognised type gets borders only
	 * and no font.
	 */
	private HSSFCellStyle buildStyle(HSSFWorkbook wb,String type,String color) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.index);
		style.setBottomBorderColor(IndexedColors.BLACK.index);
		style.setLeftBorderColor(IndexedColors.BLACK.index);
		style.setRightBorderColor(IndexedColors.BLACK.index);
		HSSFFont font = wb.createFont();
		font.setFontName("微软雅黑");
		if ("red".equals(color)) {
			font.setColor((short)10);
		}

		if ("title".equals(type)) {

			style.setAlignment(CellStyle.ALIGN_CENTER);
			font.setFontHeightInPoints((short) 12);
			font.setBold(true);
			style.setFont(font);
			style.setFillForegroundColor(IndexedColors.CORNFLOWER_BLUE.getIndex());//背景色
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);

		} else if ("rowTitle".equals(type)) {

			style.setAlignment(CellStyle.ALIGN_LEFT);
			style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);//垂直居中对齐
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			style.setFont(font);

		} else if ("content".equals(type)) {

			style.setAlignment(CellStyle.ALIGN_LEFT);
			style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);//垂直居中对齐
			font.setFontHeightInPoints((short) 10);
			style.setFont(font);

		} else if ("tip".equals(type)) {

			font.setColor((short)10);
			style.setAlignment(CellStyle.ALIGN_LEFT);
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			style.setFont(font);
			style.setWrapText(true);
		}
		return style;
	}

	/**
	 * Parses an uploaded .xls and returns JSON with status "00" and the flowchart XML in process,
	 * or "01" with a message in errorlog. Only the first sheet is read. Parameter flag "0" builds
	 * a new chart from the bundled process template. Any other value, including a missing one,
	 * updates the chart passed in flowChartXml.
	 */
	@Override
	public synchronized JSONObject loadExcel(HttpServletRequest request, FormFile file)
			throws Exception {
		JSONObject result = new JSONObject();
		InputStream input = file.getInputStream();

		HSSFWorkbook wb = null;
		HSSFSheet nodeSheet = null;

		try {
			// The cast accepts only the binary .xls workbook. For an .xlsx upload, WorkbookFactory
			// returns a different workbook class, the cast throws, and the outer catch reports a
			// non-standard template.
			wb = (HSSFWorkbook)WorkbookFactory.create(input);
			nodeSheet = wb.getSheetAt(0);

			if (nodeSheet != null) {
				//节点定义sheet数据不能为空
				if (nodeSheet.getLastRowNum() <= 0) {
					result.put("status", "01");
					result.put("errorlog", "导入的节点定义sheet的数据不能为空！");
					result.put("process", "");
					return result;
				}
				//解析excel构建流程图
				Document process = null;
				try {
					String flag = request.getParameter("flag");
					//新建流程图
					if ("0".equals(flag)) {
						process = bulidProcessInfo(nodeSheet);
					} else {
						process = bulidProcessInfo(nodeSheet, request);
					}
					// Both builders return a document whose first child is the process element
					// holding the nodes and lines children.
					Node processInfo = process.getFirstChild();
					Node nodes = XMLUtils.findDirectNamedChild(processInfo, "nodes");
					//获取当前最大nodeIndex和lineIndex
					int maxNodeIndex = 0;
					Pattern p = Pattern.compile("(\\d+)");
					for (Node node : XMLUtils.childrenIterable(nodes)) {
						String nodeId = XMLUtils.getIdValue(node);
						Matcher m = p.matcher(nodeId);
						if (m.find()){
							int id = Integer.parseInt(m.group(1));
							if(id > maxNodeIndex){
								maxNodeIndex = id;
							}
						}
					}
					XMLUtils.setAttrValue(processInfo, "nodesIndex", maxNodeIndex+"");
					XMLUtils.setAttrValue(processInfo, "linesIndex", (lineIndex-1)+"");
				} catch (Exception e) {
					result.put("status", "01");
					result.put("errorlog", StringUtil.isNotNull(e.getMessage())?e.getMessage():"构建流程图信息出错！");
					result.put("process", "");
					return result;
				}				

				result.put("status", "00");// 接口返回状态：00成功，01失败
				result.put("process", XMLUtils.toString(process));
				result.put("errorlog", "");
			}
			return result;
		} catch (Exception e) {
			// A file that isn't an OLE2 document surfaces as an exception whose message starts
			// with Invalid header signature. Only that case gets the extra log line; every failure
			// here returns the same generic message.
			if (e.getMessage() != null && e.getMessage().startsWith("Invalid header signature")) {
				logger.error("上传文件格式错误！系统预期的文件为Excel文件格式。请勿上传其他类型的文件，或将其他类型文件的扩展名修改成xls后上传。");
			}
			result.put("status", "01");
			result.put("errorlog", "上传文件非标准模板！");
			result.put("process", "");
			return result;
		} finally {
			// Closes the workbook and the upload stream on every return path, including early ones.
			IOUtils.closeQuietly(wb, null);
			IOUtils.closeQuietly(input);
		}
	}

	/**更新流程图，通过excel构建流程图*/
	private Document bulidProcessInfo(HSSFSheet nodeSheet, HttpServletRequest request) throws Exception {
		// Merges the sheet rows into an existing chart XML. Nodes already present keep their
		// element and are updated in place, and new ids get fresh elements. Lines that already
		// exist are left alone, and old nodes and lines the sheet no longer references are removed
		// afterwards.
		String flowChartXml = request.getParameter("flowChartXml");
		if (StringUtil.isNull(flowChartXml)) {
			throw new Exception("需要更新的流程图不能为空！");
		}
		Document document = XMLUtils.parse(flowChartXml);
		Node process = document.getFirstChild();
		Node nodes = XMLUtils.findDirectNamedChild(process, "nodes");
		Node lines = XMLUtils.findDirectNamedChild(process, "lines");

		// Old edges are grouped by start id. New line ids continue after the largest number found
		// in the existing line ids, e.g. L3 and L9 make the next one L10.
		Map<String, Set<String>> oldLineInfos = new LinkedHashMap<String, Set<String>>();
		int lineSize = 0;
		Pattern linePattern = Pattern.compile("(\\d+)");
		for (Node line : XMLUtils.childrenIterable(lines)) {
			Matcher lineMatcher = linePattern.matcher(XMLUtils.getIdValue(line));
			if (lineMatcher.find()) {
				lineSize = Math.max(lineSize, Integer.parseInt(lineMatcher.group(1)));
			}
			String startNodeId = XMLUtils.getAttrValue(line, "startNodeId");
			String endNodeId = XMLUtils.getAttrValue(line, "endNodeId");
			if(StringUtil.isNotNull(startNodeId) && StringUtil.isNotNull(endNodeId)){
				//组装脑图数据
				if(oldLineInfos.containsKey(startNodeId)){
					oldLineInfos.get(startNodeId).add(endNodeId);
				}else{
					Set<String> endNodeIdSet = new LinkedHashSet<String>();
					endNodeIdSet.add(endNodeId);
					oldLineInfos.put(startNodeId, endNodeIdSet);
				}
			}
		}

		Map<String, Set<String>> lineInfos = new LinkedHashMap<String, Set<String>>();
		Map<String, String> nodeTypeInfos = new LinkedHashMap<String, String>();

		//构建节点
		buildNodeMapInfo(document, nodeSheet, lineInfos, nodeTypeInfos, true);

		//构建线条
		lineIndex = lineSize + 1;		
		// Line ids resume after the highest existing number so they don't collide. oldLineInfos is
		// passed so buildLineInfo records existing edges instead of recreating them, and targets
		// of old edges keep their coordinates.
		Map<String,Set<String>> lineMap = new LinkedHashMap<String,Set<String>>();
		buildLine(lineInfos, "N1", document, lineMap, oldLineInfos);

		//删除不再存在的节点和线条
		for (String oldStartNodeId : oldLineInfos.keySet()) {
			// An old start id that no longer starts any edge in the sheet is treated as deleted.
			// Every line touching it, in either direction, is removed, and then its node element.
			if(!lineInfos.containsKey(oldStartNodeId)){
				for (Node line : XMLUtils.childrenIterable(lines)) {
					String startNodeId = XMLUtils.getAttrValue(line, "startNodeId");
					String endNodeId = XMLUtils.getAttrValue(line, "endNodeId");
					if(oldStartNodeId.equals(startNodeId) || oldStartNodeId.equals(endNodeId)){
						lines.removeChild(line);
					}
				}
				nodes.removeChild(getNodeByNodeId(document, oldStartNodeId));
				continue;
			}
			// For start ids that remain, each old edge whose target is no longer listed loses its
			// line. The break removes one line per missing start/target pair.
			for(String oldEndNodeId : oldLineInfos.get(oldStartNodeId)){
				if(!lineInfos.get(oldStartNodeId).contains(oldEndNodeId)){
					for (Node line : XMLUtils.childrenIterable(lines)) {
						String startNodeId = XMLUtils.getAttrValue(line, "startNodeId");
						String endNodeId = XMLUtils.getAttrValue(line, "endNodeId");
						if(oldStartNodeId.equals(startNodeId) && oldEndNodeId.equals(endNodeId)){
							lines.removeChild(line);
							break;
						}
					}
				}
			}
		}

		return document;
	}
	
	/**
	 * Turns each data row into a node element and fills two maps shared with the caller:
	 * nodeTypeInfos maps node id to internal type key, and lineInfos maps node id to an ordered
	 * set of next ids. After the rows it checks whole-chart rules: N1, N2 and N3 present, manual
	 * decision nodes only after review, sign, draft or robtodo nodes, split and join nodes linked
	 * to each other, and group ids set on subflow nodes. A broken rule throws an exception whose
	 * message is shown to the user.
	 */
	private void buildNodeMapInfo(Document document, HSSFSheet nodeSheet, Map<String, Set<String>> lineInfos,
			Map<String, String> nodeTypeInfos, boolean isUpdate) throws Exception {
		// 节点sheet，最后一行为说明行
		for (int i = 1; i <= nodeSheet.getLastRowNum() - 1; i++) {
			// Row 0 is the header and the last row is the instructions, so only rows 1 to
			// lastRowNum-1 are read. Blank or missing rows in between are skipped without error.
			HSSFRow row = nodeSheet.getRow(i);
			if (!isEmptyRow(row)) {
				String nodeId = getCellValueByIndex(row, 0);
				String nodeType = getCellValueByIndex(row, 2);
				//必填字段不能为空
				if (StringUtil.isNotNull(nodeId) && StringUtil.isNotNull(nodeType)) {
					// A repeated node id fails the whole import. The type label is stored as its
					// internal key; an unknown label becomes an empty string, which matches none
					// of the type checks below.
					if(nodeTypeInfos.containsKey(nodeId)){
						throw new Exception("节点编号" + nodeId + "请勿重复！");
					}
					nodeTypeInfos.put(nodeId, getNodeTypeByName(nodeType));
				} else {
					// Errors quote i+1 so the row number matches what Excel shows.
					throw new Exception("第" + (i + 1) + "行节点编号或节点类型不能为空！");
				}

				Node node = null;

				Node process = document.getFirstChild();
				Node nodes = XMLUtils.findDirectNamedChild(process, "nodes");
				//更新流程图构建流程图信息
				if(isUpdate){
					// In update mode, an id that already exists in the chart must keep its type.
					// The element name is the internal type key, so a changed dropdown value
					// throws.
					node = getNodeByNodeId(document, nodeId);
					if (node == null) {
						if("startNode".equals(getNodeTypeByName(nodeType)) ||
								"draftNode".equals(getNodeTypeByName(nodeType)) || 
								"endNode".equals(getNodeTypeByName(nodeType))) {
							throw new Exception("新增的节点" + nodeId + "不能是开始节点、起草节点、结束节点！");
						}
						node = appendNewNode(document, nodes, nodeType, nodeId);
					} else {
						if (!getNodeTypeByName(nodeType).equals(node.getNodeName())) {
							throw new Exception("请勿修改" + nodeId + "的节点类型！");
						}
					}
				} else {
					//开始节点、起草节点、结束节点已存在于模板中
					if("N1".equals(nodeId) || "N2".equals(nodeId) || "N3".equals(nodeId)){
						// In create mode, N1, N2 and N3 come from the bundled process template and
						// are reused whatever their row says. Any other id gets a new element, and
						// that element can't be a start, draft or end node.
						node = getNodeByNodeId(document, nodeId);
					} else {
						if("startNode".equals(getNodeTypeByName(nodeType)) ||
								"draftNode".equals(getNodeTypeByName(nodeType)) || 
								"endNode".equals(getNodeTypeByName(nodeType))) {
							throw new Exception("开始节点、起草节点、结束节点对应ID为N1、N2、N3，请勿更改！");
						}
						node = appendNewNode(document, nodes, nodeType, nodeId);
					}
				}

				String nodeName = getCellValueByIndex(row, 1);
				if (StringUtil.isNotNull(nodeName)) {
					// Double quotes are turned into the &quot; entity text before the name is
					// stored as an attribute.
					nodeName = nodeName.replaceAll("\"", "&quot;");
					//获取原来的名称
					String oldName = XMLUtils.getAttrValue(node, "name");
					XMLUtils.setAttrValue(node, "name", nodeName);
					//名称变更话修改langs
					String langs = XMLUtils.getAttrValue(node, "langs");
					// When the name changes and multilingual labels exist, they are kept in step.
					// With kmss.lang.suportEnabled set to true, the old name is replaced inside
					// langs; otherwise langs is cleared.
					if(StringUtil.isNotNull(langs) && 
							!nodeName.equals(oldName)){
						if("true".equals(ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled"))) {
							XMLUtils.setAttrValue(node, "langs", langs.replace(oldName, nodeName));
						} else {
							XMLUtils.setAttrValue(node, "langs", "");
						}
					}
				}

				String handlerNames = getCellValueByIndex(row, 3);
				String oldHandlerNames = XMLUtils.getAttrValue(node, "handlerNames");
				// Handlers are looked up only when the cell differs from the stored handlerNames,
				// so re-importing unchanged names costs no query. If none of the names resolve,
				// the node keeps its previous handlers.
				if (StringUtil.isNotNull(handlerNames) && !handlerNames.equals(oldHandlerNames)) {
					Map<String, List<String>> orgInfo = getOrgByName(handlerNames);
					//没有对应处理人 跳过
					if(ArrayUtil.isEmpty(orgInfo.get("fdIds")) || ArrayUtil.isEmpty(orgInfo.get("fdNames"))){
						//不做处理
					} else {
						// Ids and names are joined with ';' in the same order, because
						// getOrgByName returns them as parallel lists.
						XMLUtils.setAttrValue(node, "handlerIds",
								ArrayUtil.concat(
										ArrayUtil.toStringArray(orgInfo.get("fdIds").toArray()),
										';'));
						XMLUtils.setAttrValue(node, "handlerNames",
								ArrayUtil.concat(
										ArrayUtil.toStringArray(orgInfo.get("fdNames").toArray()),
										';'));
					}
				}

				String transfer = getCellValueByIndex(row, 4);
				if (StringUtil.isNotNull(transfer)) {
					// getProcessType matches by containment, so a cell holding part of a label
					// still maps. An unmatched value writes an empty processType.
					XMLUtils.setAttrValue(node, "processType", getProcessType(transfer));
				}

				// 扩展属性，遇到空单元格即停止
				for (int j = 6; j < row.getLastCellNum(); j++) {
					// Attribute cells run from column 6 to the row's last cell, and reading stops
					// at the first blank one, so attributes after a gap are ignored. Each cell is
					// split at its first colon: Name:1d;10h;30m gives key Name and value
					// 1d;10h;30m. An unknown key, a value the rule's check rejects, or text
					// without a colon is logged and skipped rather than failing the import.
					String exp = getCellValueByIndex(row, j);
					if (StringUtil.isNotNull(exp)) {
						if(exp.contains(":")){
							String key = exp.substring(0, exp.indexOf(":"));
							String value = exp.substring(exp.indexOf(":") + 1);
							AbstractRule rule = getRuleByName(key);
							if (rule != null) {
								if (rule.check(value)) {
									rule.setValue(node, value);
								}else{
									logger.error("扩展属性“" + key + "”不合理，已忽略");
								}
							}else{
								logger.error("扩展属性“" + key + "”不存在，已忽略");
							}
						} else {
							logger.error("扩展属性“" + exp + "”格式不正确，已忽略");
						}						
					} else {
						break;
					}
				}

				// An empty next-id cell defaults to the id in the following row, but only if that
				// row lies inside the data range and isn't blank. Otherwise every node except N3
				// fails.
				String endNodeId = getCellValueByIndex(row, 5);
				//下一节点编号为空时，默认下一行
				if(StringUtil.isNull(endNodeId)){
					//是否有下一行
					if(i+1 <= nodeSheet.getLastRowNum()-1 && !isEmptyRow(nodeSheet.getRow(i+1))){
						endNodeId = getCellValueByIndex(nodeSheet.getRow(i+1), 0);
					}
				}
				//除结束节点外，下一节点编号不能为空
				if(!"N3".equals(nodeId) && StringUtil.isNull(endNodeId)){
					throw new Exception("第" + (i + 1) + "行下一节点编号为空且下一行节点编号也为空！");
				}

				//组装节点脑图数据
				if (StringUtil.isNotNull(nodeId) && StringUtil.isNotNull(endNodeId)) {
					// Several targets are split on ';' into an insertion-ordered set, so a
					// repeated target collapses to one edge and the written order decides the
					// order lines are built in.
					String[] endNodeIds = endNodeId.split(";");
					if (lineInfos.containsKey(nodeId)) {
						for (int n = 0; n < endNodeIds.length; n++) {
							lineInfos.get(nodeId).add(endNodeIds[n]);
						}
					} else {
						Set<String> endNodeIdSet = new LinkedHashSet<String>();
						for (int n = 0; n < endNodeIds.length; n++) {
							endNodeIdSet.add(endNodeIds[n]);
						}
						lineInfos.put(nodeId, endNodeIdSet);
					}
				}
			}
		}
		//节点必须包含开始节点、起草节点、结束节点
		if (!(nodeTypeInfos.containsKey("N1") && nodeTypeInfos.containsKey("N2") && nodeTypeInfos.containsKey("N3"))) {
			throw new Exception("必须包含开始节点、起草节点、结束节点！");
		}
		//人工决策节点只能放在审批、签字、起草、抢办节点后
		for (String key : lineInfos.keySet()) {
			// The check uses the source node's type, so a manual decision reached from any other
			// type, including a branch node, throws. Targets not defined in the sheet have a null
			// type and pass.
			String startNodeType = nodeTypeInfos.get(key);
			Set<String> endNodeIds = lineInfos.get(key);
			for (String endNodeId : endNodeIds) {
				String endNodeType  = nodeTypeInfos.get(endNodeId);
				if ("manualBranchNode".equals(endNodeType)) {
					if(!"reviewNode".equals(startNodeType) && !"signNode".equals(startNodeType) 
							&& !"draftNode".equals(startNodeType) && !"robtodoNode".equals(startNodeType)){
						throw new Exception(endNodeId + "人工决策不能放在" + key + "后");
					}
				}
			}
		}
		//校验并行分支节点以及自由子流程、即席子流程、嵌入子流程节点、动态子流程节点
		for (String key : nodeTypeInfos.keySet()) {
			// Split and join nodes must point at each other through relatedNodeIds. For example,
			// split N7 holding N9 and join N9 holding N7 passes. A one-way link, a link to an id
			// not in the sheet, or a link to the same kind of node throws. The attribute is read
			// from the element, so it reflects what the extension attributes or the existing chart
			// set.
			if("splitNode".equals(nodeTypeInfos.get(key)) || "joinNode".equals(nodeTypeInfos.get(key))){
				//启动并行分支与结束并行分支必须互相关联
				boolean isExitRelation = false;
				Node splitNode = getNodeByNodeId(document, key);
				if(splitNode != null){
					String relatedNodeId = XMLUtils.getAttrValue(splitNode, "relatedNodeIds");
					if(StringUtil.isNotNull(relatedNodeId)
							&& nodeTypeInfos.containsKey(relatedNodeId)
							&& (("splitNode".equals(nodeTypeInfos.get(key)) && "joinNode".equals(nodeTypeInfos.get(relatedNodeId)))
									|| "joinNode".equals(nodeTypeInfos.get(key)) && "splitNode".equals(nodeTypeInfos.get(relatedNodeId)))){
						Node relatedNode = getNodeByNodeId(document, relatedNodeId);
						if(relatedNode != null){
							String relatedNodeId2 = XMLUtils.getAttrValue(relatedNode, "relatedNodeIds");
							if(key.equals(relatedNodeId2)){
								isExitRelation = true;
							}
						}
					}
				}
				if(!isExitRelation){
					throw new Exception("请设置并行分支节点" + key + "的关联节点ID！");
				}
			}else if("freeSubFlowNode".equals(nodeTypeInfos.get(key)) ||
					"embeddedSubFlowNode".equals(nodeTypeInfos.get(key)) ||
					"adHocSubFlowNode".equals(nodeTypeInfos.get(key)) ||
					"dynamicSubFlowNode".equals(nodeTypeInfos.get(key))){
				// Subflow nodes need group start and end ids in startNodeId and endNodeId; dynamic
				// ones also need splitNodeId and joinNodeId. These ids become edges in lineInfos:
				// start to end, or start, split, join, end for dynamic nodes. An update therefore
				// counts them as current and keeps their lines and nodes instead of deleting them.
				Node subNode = getNodeByNodeId(document, key);
				if(subNode != null){
					String endNodeId = XMLUtils.getAttrValue(subNode, "endNodeId");
					String startNodeId = XMLUtils.getAttrValue(subNode, "startNodeId");
					if((!StringUtil.isNotNull(startNodeId)) || (!StringUtil.isNotNull(endNodeId))) {
						throw new Exception("请设置" + getNodeNameByType(nodeTypeInfos.get(key)) + key + "的组开始节点ID和组结束节点ID！");
					} else {
						//维护关联对象的组装
						if("dynamicSubFlowNode".equals(nodeTypeInfos.get(key))){
							String splitNodeId = XMLUtils.getAttrValue(subNode, "splitNodeId");
							String joinNodeId = XMLUtils.getAttrValue(subNode, "joinNodeId");
							if((!StringUtil.isNotNull(splitNodeId)) || (!StringUtil.isNotNull(joinNodeId))) {
								throw new Exception("请设置" + getNodeNameByType(nodeTypeInfos.get(key)) + key + "的内置并行分支开始节点ID和内置并行分支结束节点ID！");
							} else {
								if (lineInfos.containsKey(startNodeId)) {
									lineInfos.get(startNodeId).add(splitNodeId);
								} else {
									Set<String> endNodeIdSet = new LinkedHashSet<String>();
									endNodeIdSet.add(splitNodeId);
									lineInfos.put(startNodeId, endNodeIdSet);
								}
								if (lineInfos.containsKey(splitNodeId)) {
									lineInfos.get(splitNodeId).add(joinNodeId);
								} else {
									Set<String> endNodeIdSet = new LinkedHashSet<String>();
									endNodeIdSet.add(joinNodeId);
									lineInfos.put(splitNodeId, endNodeIdSet);
								}
								if (lineInfos.containsKey(joinNodeId)) {
									lineInfos.get(joinNodeId).add(endNodeId);
								} else {
									Set<String> endNodeIdSet = new LinkedHashSet<String>();
									endNodeIdSet.add(endNodeId);
									lineInfos.put(joinNodeId, endNodeIdSet);
								}

							}		
						} else {
							if (lineInfos.containsKey(startNodeId)) {
								lineInfos.get(startNodeId).add(endNodeId);
							} else {
								Set<String> endNodeIdSet = new LinkedHashSet<String>();
								endNodeIdSet.add(endNodeId);
								lineInfos.put(startNodeId, endNodeIdSet);
							}
						}
						//设置组内节点ID并校验重复
						Node process = document.getFirstChild();
						Node nodes = XMLUtils.findDirectNamedChild(process, "nodes");
						// The group's child elements, found by groupNodeId and groupNodeType, are
						// given the configured ids. An id that collides with a node id from the
						// sheet throws.
						for (Node node : XMLUtils.childrenIterable(nodes)) {
							if(XMLUtils.getAttrValue(node, "groupNodeId").equals(key)
									&& XMLUtils.getAttrValue(node, "groupNodeType").equals(nodeTypeInfos.get(key))){
								if("groupStartNode".equals(node.getNodeName())){
									XMLUtils.setAttrValue(node, "id", startNodeId);
									if(nodeTypeInfos.containsKey(startNodeId)){
										throw new Exception("节点编号" + startNodeId + "请勿重复！");
									}
								} else if("groupEndNode".equals(node.getNodeName())){
									XMLUtils.setAttrValue(node, "id", endNodeId);
									if(nodeTypeInfos.containsKey(endNodeId)){
										throw new Exception("节点编号" + endNodeId + "请勿重复！");
									}
								}
								if("dynamicSubFlowNode".equals(nodeTypeInfos.get(key))){
									String splitNodeId = XMLUtils.getAttrValue(subNode, "splitNodeId");
									String joinNodeId = XMLUtils.getAttrValue(subNode, "joinNodeId");
									if("splitNode".equals(node.getNodeName())){
										XMLUtils.setAttrValue(node, "id", splitNodeId);
										if(nodeTypeInfos.containsKey(splitNodeId)){
											throw new Exception("节点编号" + splitNodeId + "请勿重复！");
										}
									} else if("joinNode".equals(node.getNodeName())){
										XMLUtils.setAttrValue(node, "id", joinNodeId);
										if(nodeTypeInfos.containsKey(joinNodeId)){
											throw new Exception("节点编号" + joinNodeId + "请勿重复！");
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**新增流程图，通过excel构建流程图*/
	private Document bulidProcessInfo(HSSFSheet nodeSheet) throws Exception {

		// Starts from the bundled process.xml under the web content root, which supplies N1, N2
		// and N3. The stream is closed whether or not parsing succeeds.
		String root = ConfigLocationsUtil.getWebContentPath();
		String processPath = root + "/sys/lbpmservice/support/lbpm_flowchartimport/xml/process.xml";
		File file = new File(processPath);
		FileInputStream inputStream = new FileInputStream(file);
		Document document = null;
		try {
			document = XMLUtils.parse(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}


		Map<String, Set<String>> lineInfos = new LinkedHashMap<String, Set<String>>();
		Map<String, String> nodeTypeInfos = new LinkedHashMap<String, String>();

		//构建节点
		buildNodeMapInfo(document, nodeSheet, lineInfos, nodeTypeInfos, false);

		//构建线条
		lineIndex = 1;		
		// lineIndex restarts at 1 and no old edges are passed, so every edge found from N1 gets a
		// new line and a computed position.
		Map<String,Set<String>> lineMap = new LinkedHashMap<String,Set<String>>();
		buildLine(lineInfos, "N1", document, lineMap, null);

		return document;
	}

	/**
	 * Depth-first walk of lineInfos from startNodeId. lineMap records every edge already handled,
	 * so each edge is built once, and a loop back to an earlier node stops once all its edges are
	 * recorded. Targets are visited in the order listed, which drives the horizontal placement of
	 * siblings in buildLineInfo. Edges whose source can't be reached from the starting id are not
	 * built by this walk.
	 */
	private void buildLine(Map<String, Set<String>> lineInfos, String startNodeId, Document document, 
			Map<String, Set<String>> lineMap, Map<String, Set<String>> oldLineInfos) throws Exception {
		if (lineInfos.containsKey(startNodeId)) {
			for (String endNodeId : lineInfos.get(startNodeId)) {
				//已构建的线条不再构建
				if(lineMap.containsKey(startNodeId) && lineMap.get(startNodeId).contains(endNodeId)){
					continue;
				}
				//构建线条
				buildLineInfo(lineInfos, document, startNodeId, endNodeId, lineMap, oldLineInfos);

				//构建下一节点的子节点
				buildLine(lineInfos, endNodeId, document, lineMap, oldLineInfos);
			}
		}
	}	

	/**构建线条*/
	private void buildLineInfo(Map<String, Set<String>> lineInfos, Document document, String startNodeId, 
			String endNodeId, Map<String, Set<String>> lineMap, Map<String, Set<String>> oldLineInfos) throws Exception {
		// Creates one line element from startNodeId to endNodeId. It adds the internal lines of a
		// subflow group when the source is a subflow node, positions the target if it hasn't been
		// placed yet, and records the edge in lineMap.
		Node process = document.getFirstChild();
		Node lines = XMLUtils.findDirectNamedChild(process, "lines");

		// A non-null oldLineInfos marks update mode. That also changes the placement rules below.
		boolean isUpdate = oldLineInfos == null?false:true;
		//已存在的不再构建线条
		if(isUpdate){
			// In update mode, an edge already in the old chart is only recorded, so its existing
			// line and id are kept.
			if(oldLineInfos.containsKey(startNodeId) && oldLineInfos.get(startNodeId).contains(endNodeId)){
				if(lineMap.containsKey(startNodeId)){
					lineMap.get(startNodeId).add(endNodeId);
				}else{
					Set<String> endNodeIdSet = new HashSet<String>();
					endNodeIdSet.add(endNodeId);
					lineMap.put(startNodeId, endNodeIdSet);				
				}
				return;
			}	
		}

		Node line = document.createElement("line");
		// Ids use the shared counter: with lineIndex 5, this line is L5 and the counter becomes 6.
		XMLUtils.setAttrValue(line, "id", "L" + lineIndex);
		lineIndex = lineIndex + 1;
		XMLUtils.setAttrValue(line, "startNodeId", startNodeId);
		XMLUtils.setAttrValue(line, "endNodeId", endNodeId);
		XMLUtils.setAttrValue(line, "startPosition", "3");
		XMLUtils.setAttrValue(line, "endPosition", "1");
		lines.appendChild(line);

		//自由子流程、即席子流程、嵌入子流程节点、动态子流程节点，补充组内节点之间的线条
		{
			// Only a subflow node as the source of the new line triggers this. Its group ids come
			// from its startNodeId and endNodeId attributes, plus splitNodeId and joinNodeId for
			// dynamic nodes, each internal line taking the next counter value.
			Node node = getNodeByNodeId(document, startNodeId);
			if(node != null){
				String nodeType = node.getNodeName();
				if(
						"freeSubFlowNode".equals(nodeType) ||
						"embeddedSubFlowNode".equals(nodeType) ||
						"adHocSubFlowNode".equals(nodeType) ||
						"dynamicSubFlowNode".equals(nodeType)
						){
					String groupEndNodeId = XMLUtils.getAttrValue(node, "endNodeId");
					String groupStartNodeId = XMLUtils.getAttrValue(node, "startNodeId");
					//动态子流程
					if("dynamicSubFlowNode".equals(nodeType)){
						String splitNodeId = XMLUtils.getAttrValue(node, "splitNodeId");
						String joinNodeId = XMLUtils.getAttrValue(node, "joinNodeId");
						//groupStart->split
						{
							Node gline = document.createElement("line");
							XMLUtils.setAttrValue(gline, "id", "L" + lineIndex);
							lineIndex = lineIndex + 1;
							XMLUtils.setAttrValue(gline, "startNodeId", groupStartNodeId);
							XMLUtils.setAttrValue(gline, "endNodeId", splitNodeId);
							XMLUtils.setAttrValue(gline, "startPosition", "3");
							XMLUtils.setAttrValue(gline, "endPosition", "1");
							lines.appendChild(gline);
							//组装脑图数据
							if(lineMap.containsKey(groupStartNodeId)){
								lineMap.get(groupStartNodeId).add(splitNodeId);
							}else{
								Set<String> endNodeIdSet = new HashSet<String>();
								endNodeIdSet.add(splitNodeId);
								lineMap.put(groupStartNodeId, endNodeIdSet);
							}
						}
						//split->join
						{
							Node _gline = document.createElement("line");
							XMLUtils.setAttrValue(_gline, "id", "L" + lineIndex);
							lineIndex = lineIndex + 1;
							XMLUtils.setAttrValue(_gline, "startNodeId", splitNodeId);
							XMLUtils.setAttrValue(_gline, "endNodeId", joinNodeId);
							XMLUtils.setAttrValue(_gline, "startPosition", "3");
							XMLUtils.setAttrValue(_gline, "endPosition", "1");
							lines.appendChild(_gline);
							//组装脑图数据
							if(lineMap.containsKey(splitNodeId)){
								lineMap.get(splitNodeId).add(joinNodeId);
							}else{
								Set<String> endNodeIdSet = new HashSet<String>();
								endNodeIdSet.add(joinNodeId);
								lineMap.put(splitNodeId, endNodeIdSet);
							}
						}
						//join->groupEnd
						{
							Node __gline = document.createElement("line");
							XMLUtils.setAttrValue(__gline, "id", "L" + lineIndex);
							lineIndex = lineIndex + 1;
							XMLUtils.setAttrValue(__gline, "startNodeId", joinNodeId);
							XMLUtils.setAttrValue(__gline, "endNodeId", groupEndNodeId);
							XMLUtils.setAttrValue(__gline, "startPosition", "3");
							XMLUtils.setAttrValue(__gline, "endPosition", "1");
							lines.appendChild(__gline);
							//组装脑图数据
							if(lineMap.containsKey(joinNodeId)){
								lineMap.get(joinNodeId).add(groupEndNodeId);
							}else{
								Set<String> endNodeIdSet = new HashSet<String>();
								endNodeIdSet.add(groupEndNodeId);
								lineMap.put(joinNodeId, endNodeIdSet);
							}
						}
					}else{
						Node gline = document.createElement("line");
						XMLUtils.setAttrValue(gline, "id", "L" + lineIndex);
						lineIndex = lineIndex + 1;
						XMLUtils.setAttrValue(gline, "startNodeId", groupStartNodeId);
						XMLUtils.setAttrValue(gline, "endNodeId", groupEndNodeId);
						XMLUtils.setAttrValue(gline, "startPosition", "3");
						XMLUtils.setAttrValue(gline, "endPosition", "1");
						lines.appendChild(gline);
						//组装脑图数据
						if(lineMap.containsKey(groupStartNodeId)){
							lineMap.get(groupStartNodeId).add(groupEndNodeId);
						}else{
							Set<String> endNodeIdSet = new HashSet<String>();
							endNodeIdSet.add(groupEndNodeId);
							lineMap.put(groupStartNodeId, endNodeIdSet);
						}
					}
				}}}

		//构建节点坐标		
		boolean isExit = false;
		// A target already reached by another recorded edge, or in update mode by any old edge,
		// keeps its coordinates, so only first-time targets are placed. lineMap is updated after
		// this check, so the current edge doesn't count.
		for (String key : lineMap.keySet()) {
			if(lineMap.get(key).contains(endNodeId)){
				isExit = true;
				break;
			}
		}
		//若是更新，则增加旧线条的数据进行校验
		if(isUpdate){
			for (String key : oldLineInfos.keySet()) {
				if(oldLineInfos.get(key).contains(endNodeId)){
					isExit = true;
					break;
				}
			}
		}
		//已存在的节点不再重新定位
		if(!isExit){
			Node startNode = getNodeByNodeId(document, startNodeId);
			Node endNode = getNodeByNodeId(document, endNodeId);
			if(endNode == null){
				throw new Exception("目标节点" + endNodeId + "不存在");
			}
			String x = XMLUtils.getAttrValue(startNode, "x");
			String y = XMLUtils.getAttrValue(startNode, "y");
			//分支节点坐标定位
			if(lineMap.containsKey(startNodeId) && !isUpdate){
				XMLUtils.setAttrValue(endNode, "x", (Integer.parseInt(x) + 160*lineMap.get(startNodeId).size()) + "");
			}else{
				XMLUtils.setAttrValue(endNode, "x", x);
			}
			XMLUtils.setAttrValue(endNode, "y", (Integer.parseInt(y) + (isUpdate?45:80)) + "");
		}
		//组装脑图数据
		if(lineMap.containsKey(startNodeId)){
			lineMap.get(startNodeId).add(endNodeId);
		}else{
			Set<String> endNodeIdSet = new HashSet<String>();
			endNodeIdSet.add(endNodeId);
			lineMap.put(startNodeId, endNodeIdSet);
		}

	}

	/**
	 * Cached by getAbstractRules on first use. Its order sets the rows of the help sheet and the
	 * column order of exported attributes.
	 */
	private List<AbstractRule> abstractRules = null;

	/**
	 * Loaded from the Spring context by type the first time, then reused for the life of this
	 * instance.
	 */
	private List<AbstractRule> getAbstractRules() {
		if (abstractRules == null) {
			abstractRules = SpringBeanUtil.getBeansForType(AbstractRule.class);
		}
		return abstractRules;
	}

	/**
	 * Linear search by rule display name. One alternative label is first rewritten to the name a
	 * rule is registered under, so both spellings resolve. A name with no matching rule returns
	 * null.
	 */
	private AbstractRule getRuleByName(String name) {
		if ("自动转办时间".equals(name)) {
			name = "事物自动转办时间";
		}
		List<AbstractRule> rules = getAbstractRules();
		for (AbstractRule rule : rules) {
			if (rule.getName().equals(name)) {
				return rule;
			}
		}
		return null;
	}

	@Override
	public Map<String, List<String>> getOrgByName(String name)throws Exception {
		String[] names = name.split(";");
		List<String> myIds = new ArrayList<String>();
		List<String> myNames = new ArrayList<String>();
		for (String fdName : names) {
			//按登录名查找人员
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fdId,fdName");
			hqlInfo.setModelName(SysOrgPerson.class.getName());
			hqlInfo.setWhereBlock(SysOrgHQLUtil.buildWhereBlock(8, 
					"lower(sysOrgPerson.fdLoginName)=:fdLoginName", "sysOrgPerson"));
			hqlInfo.setParameter("fdLoginName", fdName.toLowerCase());
			List person = getBaseDao().findValue(hqlInfo);
			if (ArrayUtil.isEmpty(person)) {
				//按名称查找其它组织架构元素
				hqlInfo = new HQLInfo();
				hqlInfo.setSelectBlock("fdId");
				hqlInfo.setModelName(SysOrgElement.class.getName());
				hqlInfo.setWhereBlock(SysOrgHQLUtil.buildWhereBlock(44,
						"sysOrgElement.fdName=:fdName", "sysOrgElement"));
				hqlInfo.setParameter("fdName", fdName);
				List element = getBaseDao().findValue(hqlInfo);
				if (!ArrayUtil.isEmpty(element)) {
					if(!myIds.contains(element.get(0).toString())){
						myIds.add(element.get(0).toString());
						myNames.add(fdName);
					}
				} else {
					logger.error("处理人“" + fdName + "”不存在，已忽略该处理人");
				}
			} else {
				Object obj = person.get(0);
				// A two-column select yields Object[] rows of id and name. Any other row shape is
				// skipped.
				if (obj instanceof Object[]) {
					if (!myIds.contains(((Object[]) obj)[0].toString())) {
						myIds.add(((Object[]) obj)[0].toString());
						myNames.add(((Object[]) obj)[1].toString());
					}
				}
			}
		}
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		map.put("fdIds", myIds);
		map.put("fdNames", myNames);
		return map;
	}

	/**
	 * Loads the node skeleton <type>.xml for the display label and returns its root element. That
	 * element still belongs to the separate parsed document, so callers must import it, as
	 * appendNewNode does, before inserting. For review, sign, vote, check and robtodo nodes, the
	 * first operation type offered by getOperTypesByNodeService becomes the operations refId. An
	 * empty list leaves operations untouched.
	 */
	private Node getNewNodeByNodeType(String nodeType) throws Exception {
		String type = getNodeTypeByName(nodeType);
		String root = ConfigLocationsUtil.getWebContentPath();
		String nodePath = root + "/sys/lbpmservice/support/lbpm_flowchartimport/xml/" + type + ".xml";
		File file = new File(nodePath);
		FileInputStream inputStream = new FileInputStream(file);
		Document process = null;
		try {
			process = XMLUtils.parse(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		Node node =  process.getFirstChild();
		//审批节点、签字节点、投票节点、检查节点、抢办节点设置处理方式类型
		if ("reviewNode".equals(type) 
				|| "signNode".equals(type) 
				|| "voteNode".equals(type)
				|| "checkNode".equals(type)
				|| "robtodoNode".equals(type)) {
			GetOperTypesByNodeService bean = (GetOperTypesByNodeService) SpringBeanUtil.getBean("getOperTypesByNodeService");
			RequestContext requestInfo = new RequestContext();
			// The lookup gets a fresh request context holding only nodeType. robtodo nodes ask
			// with the review node's type, so they receive the review node's list.
			requestInfo.setParameterMap(new HashMap());
			//抢办节点使用审批节点的处理方式
			if ("robtodoNode".equals(type)) {
				type = "reviewNode";
			}
			requestInfo.setParameter("nodeType", type);
			List<HashMap<String, String>> dataList = (List<HashMap<String, String>>)bean.getDataList(requestInfo);
			if (!ArrayUtil.isEmpty(dataList)) {
				Node operations = XMLUtils.findDirectNamedChild(node, "operations");
				if (operations == null) {
					operations = process.createElement("operations");
					node.appendChild(operations);
				}
				XMLUtils.setAttrValue(operations, "refId", dataList.get(0).get("value"));
			}
		}
		return node;		
	}

	/**
	 * Maps a display label back to its internal key. An unknown label yields an empty string.
	 */
	private String getNodeTypeByName(String nodeType) {
		Map<String, String> map = getNodeTypeMap();
		for (String key : map.keySet()) {
			if (map.get(key).equals(nodeType)) {
				return key;
			}
		}
		return "";
	}

	/**
	 * Reverse of getNodeTypeByName, used in error messages and in the export's type column.
	 * Unknown keys give an empty string.
	 */
	private String getNodeNameByType(String nodeKey) {
		Map<String, String> map = getNodeTypeMap();
		for (String key : map.keySet()) {
			if (key.equals(nodeKey)) {
				return map.get(key);
			}
		}
		return "";
	}

	/**
	 * Internal type key to display label, built anew on each call. Insertion order is the order of
	 * the node-type dropdown. The keys are also the element names compared with getNodeName and
	 * the skeleton file names loaded by getNewNodeByNodeType.
	 */
	private Map<String, String> getNodeTypeMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("reviewNode", "审批节点");
		map.put("signNode", "签字节点");
		map.put("sendNode", "抄送节点");
		map.put("voteNode", "投票节点");
		map.put("robtodoNode", "抢办节点");
		map.put("autoBranchNode", "条件分支");
		map.put("manualBranchNode", "人工决策");
		map.put("splitNode", "启动并行分支");
		map.put("joinNode", "结束并行分支");
		map.put("startSubProcessNode", "启动子流程节点");
		map.put("recoverSubProcessNode", "回收子流程节点");
		map.put("robotNode", "机器人节点");
		map.put("checkNode", "检查节点");
		map.put("freeSubFlowNode", "自由子流程节点");
		map.put("embeddedSubFlowNode", "嵌入子流程节点");
		map.put("adHocSubFlowNode", "即席子流程节点");
		map.put("dynamicSubFlowNode", "动态子流程节点");
		map.put("startNode", "开始节点");
		map.put("draftNode", "起草节点");
		map.put("endNode", "结束节点");	
		return map;
	}

	/**
	 * Returns the key of the first label that contains the cell text, so a cell holding only the
	 * first part of the third label still maps to 2. No match gives an empty string.
	 */
	private String getProcessType(String processType) {
		Map<String, String> map = getProcessTypeMap();
		for (String key : map.keySet()) {
			if (map.get(key).contains(processType)) {
				return key;
			}			
		}
		return "";
	}
	
	/**
	 * Key to label for the export's transfer-mode column. An unknown key gives an empty string.
	 */
	private String getProcessTypeByKey(String processKey) {
		Map<String, String> map = getProcessTypeMap();
		for (String key : map.keySet()) {
			if (key.equals(processKey)) {
				return map.get(key);
			}			
		}
		return "";
	}

	/**
	 * Keys 0, 1 and 2 are the processType values stored on nodes. The labels appear in this order
	 * in the transfer-mode dropdown.
	 */
	private Map<String, String> getProcessTypeMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("0", "串行");
		map.put("1", "并行");
		map.put("2", "会审/签");
		return map;
	}

	/**
	 * Appends a new node of the sheet's type under nodes and returns the node to configure.
	 */
	private Node appendNewNode(Document document, Node nodes, String nodeType, String nodeId) throws Exception {
		// The skeleton comes from another document, so importNode copies it into this one before
		// anything is appended.
		Node node = getNewNodeByNodeType(nodeType);
		node = document.importNode(node, true);
		String type = getNodeTypeByName(nodeType);
		//自由子流程、即席子流程、嵌入子流程节点、动态子流程节点，同时插入父子两个节点
		if(
				"freeSubFlowNode".equals(type) ||
				"embeddedSubFlowNode".equals(type) ||
				"adHocSubFlowNode".equals(type) ||
				"dynamicSubFlowNode".equals(type)
		){
			// A subflow skeleton's root wraps several elements, and each is moved under nodes. The
			// one named after the type becomes the returned node and takes the row's id. The rest
			// are tagged with groupNodeId so buildNodeMapInfo can later assign their group ids.
			for (Node sNode : XMLUtils.childrenIterable(node)) {
				nodes.appendChild(sNode);
				if(sNode.getNodeName().equals(type)){
					XMLUtils.setAttrValue(sNode, "id", nodeId);
					node = sNode;
				} else {
					XMLUtils.setAttrValue(sNode, "groupNodeId", nodeId);
				}
			}
		} else {
			nodes.appendChild(node);
			XMLUtils.setAttrValue(node, "id", nodeId);
		}
		return node;
	}

	/**
	 * Linear scan of the direct children of nodes, comparing ids. It returns null when absent,
	 * which callers use to tell new ids from existing ones.
	 */
	private Node getNodeByNodeId(Document document, String nodeId) {
		Node process = document.getFirstChild();
		Node nodes = XMLUtils.findDirectNamedChild(process, "nodes");
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			if (XMLUtils.getIdValue(node).equals(nodeId)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns the cell's text via ImportUtil, or an empty string for a missing or blank cell, so
	 * callers never get null from it.
	 */
	private String getCellValueByIndex(HSSFRow row, int index) {
		HSSFCell cell = row.getCell(index);
		if (cell != null) {
			if (StringUtil.isNotNull(ImportUtil.getCellValue(cell))) {
				return ImportUtil.getCellValue(cell);	
			}			
		}
		return "";
	}

	/**
	 * A row is empty when it doesn't exist or none of its cells has text. Such rows are skipped on
	 * import and don't supply a default next id.
	 */
	private boolean isEmptyRow(HSSFRow row) {
		if (row == null) {
			return true;
		}
		for(int j=0;j<row.getLastCellNum();j++){   
			HSSFCell cell = row.getCell(j);  
			if(cell != null){
				if (StringUtil.isNotNull(ImportUtil.getCellValue(cell))) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public HSSFWorkbook getFlowchartExportExcel(RequestContext requestContext) throws Exception {
		List<Map<String,String>> list = (List<Map<String,String>>)requestContext.getAttribute("templateList");
		//创建Excel工作薄
		HSSFWorkbook workbook = new HSSFWorkbook();
		if(!ArrayUtil.isEmpty(list)){
			try {
				//创建sheet来填充数据
				buildNodeDefinitionSheet(workbook, requestContext);
				buildHelpInfoSheet(workbook);

			} catch (Exception e) {
				e.printStackTrace();
				logger.error("导出流程图失败！");
			}			
		}
		return workbook;	
	}

	/**
	 * Writes one row for each node of the template's latest process definition that has outgoing
	 * edges, ordered by depth from the initial node. Each row holds the node's handlers, transfer
	 * mode, next ids and every rule value its XML holds. buildNodeDefinitionSheetEnd then adds the
	 * N3 row and the instructions. If the template has no definition, no node sheet is created.
	 */
	private void buildNodeDefinitionSheet(HSSFWorkbook workbook, RequestContext requestContext) throws Exception {
		List<Map<String, String>> list = (List<Map<String, String>>)requestContext.getAttribute("templateList");
		if(!ArrayUtil.isEmpty(list)){
			Map<String, String> infoMap = list.get(0);
			if(infoMap != null){
				LbpmTemplate lbpmTemplate = (LbpmTemplate) findByPrimaryKey(infoMap.get("id"),
						LbpmTemplate.class.getName(), true);
				ProcessDefinitionInfo pdInfo = getLbpmTemplateServiceImp().getLastDefinitionByTemplate(lbpmTemplate);
				if(pdInfo != null) {
					ProcessDefinition definition = pdInfo.getDefinition();
					Map<String, Integer> levelMap = new LinkedHashMap<String, Integer>();
					Map<String, Set<String>> lineMap = new LinkedHashMap<String, Set<String>>();
					// The depth-first pass from the initial node fills levelMap with the deepest
					// level each node is reached at, and lineMap with the targets of each node in
					// transition order.
					buildNodeInfo(definition, definition.getInitial().getId(), levelMap, lineMap, 0);
					// newMap is an effectively final alias so the comparator can read the levels.
					// Returning 1 for equal levels keeps nodes on the same level from being merged
					// as one key, and ties keep their lineMap order.
					Map<String, Integer> newMap = levelMap;
					//按节点层级排序，同层级不合并
					Map<String, Set<String>> sortMap = new TreeMap<String, Set<String>>(new Comparator<String>() { 
						@Override
						public int compare(String key1, String key2) {  
							// Levels compare as Integer: N1 at level 1 sorts before N2 at level 2.
							int compareTo = newMap.get(key1).compareTo(newMap.get(key2)); 
							return compareTo == 0 ? 1:compareTo;  
						}  
					});
					sortMap.putAll(lineMap);
					// Because the comparator never reports equality, lookups on sortMap would
					// miss. The sorted entries are therefore copied into a LinkedHashMap, which
					// keeps the order and supports get.
					Map<String, Set<String>> nodeMap = new LinkedHashMap<String, Set<String>>();
					nodeMap.putAll(sortMap);

					//节点定义
					HSSFSheet sheet = buildNodeDefinitionSheetTitle(workbook);
					//内容单元格样式
					HSSFCellStyle contentStyle = buildStyle(workbook, "content", null);
					//填充节点定义数据
					int rownum = 1;{
						// Attribute values come from the detailed XML of the same definition,
						// matched to each NodeDefinition by id. A node missing from either side
						// gets no row.
						String flowChartXml = pdInfo.getDetailDefinitionXml();
						Document document = XMLUtils.parse(flowChartXml);

						for (String key : nodeMap.keySet()) {
							NodeDefinition nodeDefinition = definition.findActivity(key);
							Node node = getNodeByNodeId(document, key);
							if(nodeDefinition != null && node != null){
								HSSFRow row = sheet.createRow(rownum);
								rownum++;

								//节点编号
								HSSFCell cell00 = row.createCell(0); 
								cell00.setCellValue(nodeDefinition.getId());
								cell00.setCellStyle(contentStyle);//设置单元格样式
								//节点名称
								HSSFCell cell01 = row.createCell(1);
								cell01.setCellValue(nodeDefinition.getName());
								cell01.setCellStyle(contentStyle);//设置单元格样式
								//节点类型
								HSSFCell cell02 = row.createCell(2);
								cell02.setCellValue(getNodeNameByType(nodeDefinition.getType()));
								cell02.setCellStyle(contentStyle);//设置单元格样式
								//处理人
								{
									HSSFCell cell03 = row.createCell(3);
									String handlerNames = XMLUtils.getAttrValue(node, "handlerNames");
									// Handler names are exported only when handlerSelectType is
									// org; otherwise the cell stays blank.
									if(StringUtil.isNotNull(handlerNames) && "org".equals(XMLUtils.getAttrValue(node, "handlerSelectType"))){
										cell03.setCellValue(handlerNames);
									}
									cell03.setCellStyle(contentStyle);//设置单元格样式
								}
								//流转方式
								{
									HSSFCell cell04 = row.createCell(4);
									String processType = XMLUtils.getAttrValue(node, "processType");
									if(StringUtil.isNotNull(processType)){
										cell04.setCellValue(getProcessTypeByKey(processType));
									}
									cell04.setCellStyle(contentStyle);//设置单元格样式
								}
								//下一节点编号
								HSSFCell cell05 = row.createCell(5);
								// Targets are joined with ';' in lineMap order, so N5 and N6 give
								// N5;N6, matching the split the import applies.
								Set<String> endNodes = nodeMap.get(key);
								String endNodeId = "";
								int index = 0;
								for(String nodeId : endNodes){
									endNodeId = endNodeId + nodeId;
									index = index + 1;
									if(index != endNodes.size()){
										endNodeId = endNodeId + ";";
									}
								}
								cell05.setCellValue(endNodeId);
								cell05.setCellStyle(contentStyle);//设置单元格样式
								//扩展属性
								{
									// Each rule with a value on this node gets the next column
									// from 6 onwards, written as name:value, in getAbstractRules
									// order. Remaining columns up to 16 get blank bordered cells.
									// With more than eleven such rules, the cells run past column
									// 16.
									int ruleNum = 6;
									List<AbstractRule> rules = getAbstractRules();
									for (AbstractRule rule : rules) {
										if(StringUtil.isNotNull((rule.getValue(node)))){
											HSSFCell cell06 = row.createCell(ruleNum);
											cell06.setCellValue(rule.getName() + ":" + rule.getValue(node));
											cell06.setCellStyle(contentStyle);//设置单元格样式
											ruleNum = ruleNum + 1;
										}
									}
									if(ruleNum <= 16){
										for (int i = ruleNum; i <= 16; i++) {
											HSSFCell cell07 = row.createCell(i);
											cell07.setCellStyle(contentStyle);//设置单元格样式
										}
									}
								}

							}
						}
					}

					buildNodeDefinitionSheetEnd(workbook, sheet, rownum);

				}
			}
		}

	}

	/**
	 * Records startNodeId at level+1, so the initial node gets 1, keeping the largest level seen
	 * when several paths reach a node. It then recurses into each target not yet recorded as an
	 * edge from this node. The finished node and unknown ids stop the walk, so the end node never
	 * becomes a key in lineMap. Because each edge is recursed into once, loops terminate.
	 */
	private void buildNodeInfo(ProcessDefinition definition, String startNodeId, Map<String, Integer> levelMap,
			Map<String, Set<String>> lineMap, int level) {
		level++;
		if(levelMap.containsKey(startNodeId)){
			if(levelMap.get(startNodeId) < level){
				levelMap.put(startNodeId, level);
			}
		}else{
			levelMap.put(startNodeId, level);
		}
		NodeDefinition startNode = definition.findActivity(startNodeId);
		//结束节点不处理
		if(startNode == null || definition.getFinished().getId().equals(startNode.getId())){
			return;
		}
		for (NodeDefinition endNode : getNodeChildrens(startNode)) {
			String endNodeId = endNode.getId();
			if(!lineMap.containsKey(startNodeId) || !lineMap.get(startNodeId).contains(endNodeId)){
				if(lineMap.containsKey(startNodeId)){
					lineMap.get(startNodeId).add(endNodeId);
				}else{
					Set<String> endNodeIdSet = new LinkedHashSet<String>();
					endNodeIdSet.add(endNodeId);
					lineMap.put(startNodeId, endNodeIdSet);
				}
				//递归子节点
				buildNodeInfo(definition, endNodeId, levelMap, lineMap, level);
			}
		}
		return;
	}

	/**
	 * Returns the destinations of the node's outgoing transitions, in the order the definition
	 * gives them.
	 */
	private List<NodeDefinition> getNodeChildrens(NodeDefinition node) {
		List<NodeDefinition> childrens = new ArrayList<NodeDefinition>();
		List<LineTransition> sransitions = node.getOutgoingTransitions();
		for (LineTransition line : sransitions ) {
			childrens.add(line.getDestination());
		}
		return childrens;
	}

	protected ILbpmTemplateService lbpmTemplateService;

	/**
	 * Looked up from the Spring context by bean name on first use, then reused.
	 */
	protected ILbpmTemplateService getLbpmTemplateServiceImp() {
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService");
		}
		return lbpmTemplateService;
	}

}
