/*
 * Validates a detail-table Excel upload and answers with inline scripts for the parent page.
 * detailTableValidate opens the first sheet and resolves the importable properties, either from a
 * form detail table or from a data-dictionary model depending on the isXform parameter. It checks
 * the title row, then lets readRows turn each data row into a map of form field names to text.
 * Errors from every stage are localised by saveExcelError and sent to parent.callback; rows reach
 * the page only when there are no errors and at least one row.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 明细表数据导入：读取按导出模板填写的Excel（第1行为标题，第2行为列名，第3行起为数据），
 * 按列名对应到明细表的属性，逐行校验并组装为页面中明细表的行数据。
 */
public class SysTransportImportServiceImp extends BaseServiceImp {

	// 未指定时最多导入的行数
	protected static final int DEFAULT_MAX_ROWS = 200;

	/**
	 * 校验上传的Excel，合格的行以脚本交给页面中的明细表，错误信息通过callback返回
	 */
	public void detailTableValidate(FormFile file, HttpServletRequest request,
			HttpServletResponse response, Locale locale) throws Exception {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		KmssMessages messages = new KmssMessages();
		Sheet sheet = null;
		// The stream is closed in finally whether or not the workbook could be built; on failure
		// the sheet stays null, and the title check is skipped because an error is already
		// recorded.
		InputStream input = file.getInputStream();
		Workbook wb = null;
		try {
			wb = WorkbookFactory.create(input);
			sheet = wb.getSheetAt(0);
		} catch (Exception e) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.file"));
		} finally {
			IOUtils.closeQuietly(input);
		}
		ImportInDetailsContext detailsContext = new ImportInDetailsContext();
		// isXform=true selects the form detail table; any other value, including none, selects the
		// dictionary model.
		List propertyList = "true".equalsIgnoreCase(request.getParameter("isXform"))
				? getExtendProperty(detailsContext, request)
				: detailTableGetProperty(request, detailsContext);
		if (!messages.hasError()) {
			messages.concat(validateTitleRow(propertyList, sheet, request));
		}
		String errorResult = "";
		if (messages.hasError()) {
			errorResult = saveExcelError(messages, request);
			response.getWriter().write(
					"<script>parent.showResultTr();parent.changeImportStatus(\"uploadFailure\");</script>");
		} else {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			KmssMessages contentMessages = readRows(rows, propertyList, sheet, detailsContext, request);
			// readRows adds rows even when their cells produced errors, so the result is all or
			// nothing: no rows are sent unless every row passed.
			if (contentMessages.hasError() || rows.isEmpty()) {
				if (rows.isEmpty() && !contentMessages.hasError()) {
					contentMessages.addError(new KmssMessage("sys-transport:sysTransport.import.file.notNull"));
				}
				errorResult = saveExcelError(contentMessages, request);
				response.getWriter().write(
						"<script>parent.showResultTr();parent.changeImportStatus(\"uploadFailure\");</script>");
			} else {
				response.getWriter().write("<script>parent.changeImportStatus(\"uploading\");"
						+ "parent.setImportDataAndXform(" + JSONArray.fromObject(rows) + ");</script>");
			}
		}
		// Always written last; errorResult stays an empty string on success.
		response.getWriter().write("<script>parent.callback('" + errorResult + "');</script>");
	}

	/**
	 * 逐行读取：必填校验、数字校验，按表单字段名放入行数据；空行跳过
	 */
	protected KmssMessages readRows(List<Map<String, String>> rows, List propertyList, Sheet sheet,
			ImportInDetailsContext detailsContext, HttpServletRequest request) throws Exception {
		KmssMessages messages = new KmssMessages();
		Locale locale = ResourceUtil.getLocaleByUser();
		// Row index 1 holds the column titles and data starts at index 2, matching the template
		// layout.
		Row titleRow = sheet.getRow(1);
		Map labelToProperty = getLabelToPropertyMap(propertyList, titleRow,
				request.getParameter("modelName"));
		if (labelToProperty.isEmpty()) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.file.notMatchColum"));
			return messages;
		}
		// Caps the last row index at max + 1, so at most max row indexes from 2 are scanned, e.g.
		// 200 gives indexes 2 to 201; empty rows that are skipped still use up that range.
		int lastRowNum = Math.min(sheet.getLastRowNum(), getMaxRows(request) + 1);
		for (int i = 2; i <= lastRowNum; i++) {
			Row row = sheet.getRow(i);
			if (isEmptyRow(row)) {
				continue;
			}
			// Each row starts as a copy of the fixed values, so they appear in every row unless a
			// column with the same field name overwrites them.
			Map<String, String> data = new HashMap<String, String>(detailsContext.getDetailTableMap());
			// Columns are walked by title-row width; a column whose title matches no property is
			// ignored, and cells beyond the last title are never read.
			for (int j = 0; j < titleRow.getLastCellNum(); j++) {
				SysDictCommonProperty property = (SysDictCommonProperty) labelToProperty
						.get(ImportUtil.getCellValue(titleRow.getCell(j)));
				if (property == null) {
					continue;
				}
				// Falls back to the property name when no form field name was registered for the
				// property.
				String fieldName = (String) detailsContext.getNamePropertyToNameForm().get(property);
				if (fieldName == null) {
					fieldName = property.getName();
				}
				Cell cell = row.getCell(j);
				String value = ImportUtil.getCellValue(cell, property, locale).toString();
				String label = SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property, locale);
				// Blank cells are never stored and raise an error only when the property is
				// required; error row numbers are i + 1, the 1-based sheet row.
				if (StringUtil.isNull(value)) {
					if (property.isNotNull()) {
						messages.addError(new KmssMessage(
								"sys-transport:sysTransport.import.dataError.null", i + 1, label));
					}
					continue;
				}
				// Enum number properties are exempt from this check; a non-numeric value is
				// reported and left out of the row.
				if (property.isNumber() && !property.isEnum() && !isNumeric(value)) {
					messages.addError(new KmssMessage(
							"sys-transport:sysTransport.import.dataError.notNum", i + 1, label));
					continue;
				}
				data.put(fieldName, value);
			}
			rows.add(data);
		}
		return messages;
	}

	private int getMaxRows(HttpServletRequest request) {
		String max = request.getParameter("maxLimitedNum");
		// A value that is not an integer makes parseInt throw NumberFormatException, which
		// propagates out of readRows.
		return StringUtil.isNotNull(max) ? Integer.parseInt(max.trim()) : DEFAULT_MAX_ROWS;
	}

	/**
	 * 表单明细表（参数modelName为表单文件路径，itemName或detailId为明细表ID，propertyName为逗号分隔的字段）
	 * 中可导入的属性，并在上下文中登记字段名与控件类型
	 */
	protected List getExtendProperty(ImportInDetailsContext detailsContext,
			HttpServletRequest request) throws Exception {
		String itemName = request.getParameter("itemName");
		if (StringUtil.isNull(itemName)) {
			itemName = request.getParameter("detailId");
		}
		SysDictExtendSubTableProperty detailTable = SysTransportTableUtil
				.getXformDetailTableProperty(request.getParameter("modelName"), itemName);
		List<SysDictExtendProperty> properties = SysTransportTableUtil.getXformPropertyByName(
				detailTable, getPropertyNames(request), true, detailsContext,
				ResourceUtil.getLocaleByUser());
		for (SysDictExtendProperty property : properties) {
			// Records each field's business type in idToType under its field name.
			detailsContext.getIdToType().put(property.getName(), property.getBusinessType());
		}
		return properties;
	}

	/**
	 * 普通模型的明细表（参数modelName为模型名，itemName为明细表属性，propertyName为逗号分隔的属性）中的属性
	 */
	protected List detailTableGetProperty(HttpServletRequest request,
			ImportInDetailsContext detailsContext) throws Exception {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(request.getParameter("modelName"));
		List<SysDictCommonProperty> properties = new ArrayList<SysDictCommonProperty>();
		if (dictModel == null) {
			return properties;
		}
		SysDictCommonProperty detailTable = dictModel.getPropertyMap().get(request.getParameter("itemName"));
		// For a list property the columns come from its element model; otherwise, including an
		// unknown item name, they come from the model itself.
		SysDictModel elementModel = detailTable instanceof SysDictListProperty
				? SysDataDict.getInstance().getModel(detailTable.getType()) : dictModel;
		for (String name : getPropertyNames(request)) {
			SysDictCommonProperty property = elementModel.getPropertyMap().get(name);
			// Unknown names are dropped without error; each found property is registered under the
			// name as requested, which readRows uses as the row key.
			if (property != null) {
				properties.add(property);
				detailsContext.getNamePropertyToNameForm().put(property, name);
			}
		}
		return properties;
	}

	private List<String> getPropertyNames(HttpServletRequest request) {
		String propertyName = request.getParameter("propertyName");
		if (StringUtil.isNull(propertyName)) {
			return new ArrayList<String>();
		}
		// Whitespace around commas is removed, so "fdA , fdB" gives fdA and fdB; the returned list
		// is fixed-size.
		return Arrays.asList(propertyName.split("\\s*,\\s*"));
	}

	/**
	 * 文件须有数据，第2行为列名
	 */
	public KmssMessages validateTitleRow(List propertyList, Sheet sheet,
			HttpServletRequest request) throws Exception {
		KmssMessages messages = new KmssMessages();
		// A getLastRowNum of 0 means at most the first row exists, so a sheet with no column-name
		// row and no data is rejected as empty.
		if (sheet == null || sheet.getLastRowNum() <= 0) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.file.notNull"));
		} else if (sheet.getRow(1) == null) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.fileNotTemplate"));
		}
		return messages;
	}

	/**
	 * 列名 -> 属性：列名为属性的显示名称（表单字段为其标签）
	 */
	protected Map getLabelToPropertyMap(List propertyList, Row titleRow, String fileName) {
		Map<String, Object> labelToProperty = new LinkedHashMap<String, Object>();
		if (titleRow == null) {
			return labelToProperty;
		}
		Locale locale = ResourceUtil.getLocaleByUser();
		List<String> titles = new ArrayList<String>();
		// Titles are trimmed by getCellValue and labels are trimmed before comparing; when two
		// properties share a label, the later one replaces the earlier.
		for (int j = 0; j < titleRow.getLastCellNum(); j++) {
			titles.add(ImportUtil.getCellValue(titleRow.getCell(j)));
		}
		for (Object obj : propertyList) {
			SysDictCommonProperty property = (SysDictCommonProperty) obj;
			String label = SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property, locale);
			if (label != null && titles.contains(label.trim())) {
				labelToProperty.put(label.trim(), property);
			}
		}
		return labelToProperty;
	}

	/**
	 * 错误信息（按用户语言）的JSON数组，可放入页面脚本的单引号字符串中
	 */
	protected String saveExcelError(KmssMessages messages, HttpServletRequest request) {
		Locale locale = ResourceUtil.getLocaleByUser();
		JSONArray errors = new JSONArray();
		// Each message key is resolved with its parameters in the user's locale; the raw key is
		// used when no text is found.
		for (KmssMessage message : messages.getMessages()) {
			String text = ResourceUtil.getString(message.getMessageKey(), null, locale,
					message.getParameter());
			errors.add(text == null ? message.getMessageKey() : text);
		}
		// Backslashes are doubled before quotes are escaped; in the reverse order, it's would
		// become it\\'s and the quote would close the script string.
		return errors.toString().replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * 行为空或所有单元格都为空
	 */
	protected boolean isEmptyRow(Row row) {
		if (row == null) {
			return true;
		}
		// POI reports -1 as the first cell index of a row with no cells, and the j >= 0 guard then
		// treats that row as empty.
		for (int j = row.getFirstCellNum(); j >= 0 && j < row.getLastCellNum(); j++) {
			if (StringUtil.isNotNull(ImportUtil.getCellValue(row.getCell(j)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为数字（可带正负号和小数）
	 */
	protected boolean isNumeric(String value) {
		if (StringUtil.isNull(value)) {
			return false;
		}
		try {
			// BigDecimal also accepts a leading sign and exponent notation, so "+5" and "1e3"
			// count as numeric.
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 小数位数不超过scale
	 */
	protected boolean validateScale(String value, int scale) {
		// Non-numeric text passes here; numbers are checked elsewhere.
		if (!isNumeric(value)) {
			return true;
		}
		// Trailing zeros do not count and negative scales are clamped to 0, e.g. "1.500" has scale
		// 1, and "100" becomes 1E+2 with scale -2, counted as 0.
		return Math.max(new BigDecimal(value.trim()).stripTrailingZeros().scale(), 0) <= scale;
	}
}
