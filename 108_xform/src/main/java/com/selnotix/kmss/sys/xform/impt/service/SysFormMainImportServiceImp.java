/*
 * Builds Excel import templates from the dictionary properties of the form file named by
 * modelName, and reads an uploaded workbook back into one JSON object keyed by field name. Fields
 * listed in the template model's fdUnImportFieldIds are dropped from the main table, from
 * sub-tables and from sub-table rows alike. Sheet 0 is read as a plain data sheet when its name
 * equals its A1 text; otherwise it is read as a layout sheet by re-parsing the template's designer
 * HTML and mapping single-control cells to fields. Detail sheets are found by matching their A1
 * text to the sub-table label, so templates and imports must resolve labels with the same locale
 * and language map. Every check adds to one KmssMessages, and both the outcome script and the
 * error callback go out through rep.error.
 */
package com.selnotix.kmss.sys.xform.impt.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.sys.transport.service.spring.SysTransportTableUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.impt.ISysFormMainImportService;
import com.selnotix.kmss.sys.xform.impt.ProblemReporter;
import com.selnotix.kmss.sys.xform.impt.wrapper.ControlWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TableWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TdWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TrWrapper;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 流程表单的Excel导入. 模板: 主表一个Sheet(标题行, 列名行, 一行数据), 每个明细表一个Sheet(标题行, 列名行,
 * 每行一条明细); 布局模板中主表为按表单布局生成的Sheet, 值填在标签旁的单元格. 导入时读出表单数据
 * (主表字段, 明细表为行的列表), 校验后以脚本交给页面, 错误信息通过callback返回, 与明细表导入相同.
 * 参数: modelName 为表单文件路径, fdTemplateModelId/fdTemplateModelName 为流程模板(其 fdUnImportFieldIds
 * 中以分号分隔的字段不导入).
 */
public class SysFormMainImportServiceImp extends BaseServiceImp implements
		ISysFormMainImportService {

	/**
	 * Resource key used as the main sheet title and also as the download file name.
	 */
	private static final String MAIN_SHEET_TITLE = "sys-xform-base:xformMainImport.mainTableSheetTitle";

	/**
	 * Looked up from the Spring context on every call instead of being injected.
	 */
	private DictLoadService getDictLoadService() {
		return (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
	}

	@Override
	public List<SysDictExtendProperty> getXFormProperty(String fid) throws Exception {
		List<SysDictExtendProperty> properties = new ArrayList<SysDictExtendProperty>();
		SysDictExtendModel dict = StringUtil.isNull(fid) ? null
				: getDictLoadService().loadDictByFileName(fid);
		if (dict != null) {
			for (Object property : dict.getPropertyList()) {
				if (property instanceof SysDictExtendProperty) {
					properties.add((SysDictExtendProperty) property);
				}
			}
		}
		return properties;
	}

	/**
	 * isDetails 为 true 时只有明细表的Sheet(主表由布局Sheet承载)
	 */
	@Override
	public WorkBook getTemplate(RequestContext request, boolean isDetails)
			throws Exception {
		// Labels and sheet titles are resolved in the user's locale, which import also uses, so a
		// template must be imported by a user with the same language for titles to match.
		Locale locale = ResourceUtil.getLocaleByUser();
		String fileName = request.getParameter("modelName");
		Map langMap = getLangMap(fileName);
		List<String> unImport = getUnImportFieldIds(request);
		List<SysDictExtendProperty> properties = getXFormProperty(fileName);
		String mainTitle = ResourceUtil.getString(MAIN_SHEET_TITLE, locale);
		WorkBook book = new WorkBook();
		book.setLocale(locale);
		// The main title names the file even when isDetails leaves out the main sheet.
		book.setFilename(mainTitle);
		if (!isDetails) {
			book.addSheet(buildSheet(mainTitle, getFields(properties, unImport), langMap, locale));
		}
		for (SysDictExtendProperty property : properties) {
			// A sub-table listed in unImport is skipped as a whole; otherwise its row fields are
			// filtered against the same list.
			if (property instanceof SysDictExtendSubTableProperty
					&& !unImport.contains(property.getName())) {
				book.addSheet(buildSheet(getLabel(property, langMap, locale),
						getRowFields((SysDictExtendSubTableProperty) property, unImport),
						langMap, locale));
			}
		}
		return book;
	}

	/**
	 * Adds one column per field in list order, with required fields in red font. The column index
	 * i keys the dropdown options so each list lines up with its column. The empty content list
	 * leaves a header-only sheet.
	 */
	private Sheet buildSheet(String title, List<SysDictExtendProperty> fields,
			Map langMap, Locale locale) throws Exception {
		Sheet sheet = new Sheet();
		sheet.setTitle(title);
		for (int i = 0; i < fields.size(); i++) {
			SysDictExtendProperty field = fields.get(i);
			Column col = new Column();
			col.setTitle(getLabel(field, langMap, locale));
			col.setRedFont(field.isNotNull());
			sheet.addColumn(col);
			String[] options = getOptions(field);
			if (options.length > 0) {
				// The options are the text before '|' in each entry, e.g. enumValues "Yes|1;No|0"
				// gives the dropdown Yes, No; readValue later maps the chosen text back.
				sheet.getSelectContentMap().put(i, options);
			}
		}
		sheet.setContentList(new ArrayList());
		return sheet;
	}

	@Override
	public void importFormDataByExcel(InputStream is, RequestContext request,
			ProblemReporter rep) throws Exception {
		KmssMessages messages = new KmssMessages();
		Locale locale = ResourceUtil.getLocaleByUser();
		Workbook wb = null;
		try {
			// Any failure to open the stream as a workbook is reported as a file error, and the
			// stream is closed on both paths.
			wb = WorkbookFactory.create(is);
		} catch (Exception e) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.file"));
		} finally {
			IOUtils.closeQuietly(is);
		}
		JSONObject data = new JSONObject();
		if (wb != null) {
			String fileName = request.getParameter("modelName");
			Map langMap = getLangMap(fileName);
			List<String> unImport = getUnImportFieldIds(request);
			List<SysDictExtendProperty> properties = getXFormProperty(fileName);
			// The first sheet is always taken as the main table, in either the data or the layout
			// format.
			org.apache.poi.ss.usermodel.Sheet mainSheet = wb.getSheetAt(0);
			// A missing first row makes getText return "", so the sheet then falls through to
			// layout reading.
			if (mainSheet.getSheetName().equals(getText(mainSheet, 0, 0))) {
				List<Map<String, String>> rows = readRows(mainSheet,
						getFields(properties, unImport), langMap, locale, messages);
				if (!rows.isEmpty()) {
					// Only the first non-empty data row fills the main table; any further rows are
					// read and checked but ignored.
					data.putAll(rows.get(0));
				}
			} else {
				readLayout(mainSheet, request, properties, unImport, langMap, data, messages);
			}
			for (SysDictExtendProperty property : properties) {
				if (!(property instanceof SysDictExtendSubTableProperty)
						|| unImport.contains(property.getName())) {
					continue;
				}
				String title = getLabel(property, langMap, locale);
				// Every sheet, including sheet 0, is a candidate; the first whose A1 equals the
				// label wins. A sub-table with no matching sheet gets no key at all.
				for (int s = 0; s < wb.getNumberOfSheets(); s++) {
					if (title.equals(getText(wb.getSheetAt(s), 0, 0))) {
						// The rows are stored as a JSON array of field-to-value maps under the
						// sub-table's name.
						data.put(property.getName(), JSONArray.fromObject(readRows(wb.getSheetAt(s),
								getRowFields((SysDictExtendSubTableProperty) property, unImport),
								langMap, locale, messages)));
						break;
					}
				}
			}
			// A readable file that yields no values at all, with no other errors, is reported as
			// empty.
			if (!messages.hasError() && data.isEmpty()) {
				messages.addError(new KmssMessage("sys-transport:sysTransport.import.file.notNull"));
			}
		}
		// On any error the data is not sent to the page; only the failure status is set.
		if (messages.hasError()) {
			rep.error("<script>parent.showResultTr();parent.changeImportStatus(\"uploadFailure\");</script>");
		} else {
			// The data object's toString is inserted directly as a JavaScript object literal.
			rep.error("<script>parent.changeImportStatus(\"uploading\");parent.setImportDataAndXform("
					+ data + ");</script>");
		}
		// The callback is always sent, with "[]" when there are no errors.
		rep.error("<script>parent.callback('" + getErrors(messages, locale) + "');</script>");
	}

	/**
	 * 第1行为标题, 第2行为列名(字段的标签), 第3行起为数据, 空行跳过
	 */
	private List<Map<String, String>> readRows(org.apache.poi.ss.usermodel.Sheet sheet,
			List<SysDictExtendProperty> fields, Map langMap, Locale locale,
			KmssMessages messages) throws Exception {
		// Row index 1, the second sheet row, must hold the column labels; if it is missing the
		// sheet is reported as not being the template.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Row titleRow = sheet.getRow(1);
		if (titleRow == null) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.fileNotTemplate"));
			return rows;
		}
		Map<Integer, SysDictExtendProperty> columns = new HashMap<Integer, SysDictExtendProperty>();
		// Each header cell is compared with every field label. When two fields share a label, the
		// later field in the list takes that column, and headers that match no label are ignored.
		for (int j = 0; j < titleRow.getLastCellNum(); j++) {
			String title = ImportUtil.getCellValue(titleRow.getCell(j));
			for (SysDictExtendProperty field : fields) {
				if (title.equals(getLabel(field, langMap, locale))) {
					columns.put(j, field);
				}
			}
		}
		// The sheet is rejected when no header matches any field, which includes a sub-table whose
		// row model has no fields.
		if (columns.isEmpty()) {
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.file.notMatchColum"));
			return rows;
		}
		// getLastRowNum is inclusive, so the last row is read too; data starts at index 2, the
		// third sheet row.
		for (int i = 2; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			Map<String, String> data = new HashMap<String, String>();
			// A row is skipped when every mapped cell is blank, so trailing empty rows produce
			// neither records nor required-field errors.
			boolean empty = true;
			for (Map.Entry<Integer, SysDictExtendProperty> column : columns.entrySet()) {
				Cell cell = row == null ? null : row.getCell(column.getKey());
				empty = empty && StringUtil.isNull(ImportUtil.getCellValue(cell));
			}
			if (empty) {
				continue;
			}
			for (Map.Entry<Integer, SysDictExtendProperty> column : columns.entrySet()) {
				Cell cell = row == null ? null : row.getCell(column.getKey());
				// i + 1 turns the 0-based index into the row number the user sees, e.g. index 2 is
				// reported as row 3. Columns come from a HashMap, so errors within a row are not
				// in column order.
				readValue(cell, column.getValue(), i + 1, langMap, locale, data, messages);
			}
			// The row is kept even when readValue reported errors for it; the errors alone stop
			// the data from reaching the page.
			rows.add(data);
		}
		return rows;
	}

	/**
	 * 布局模板: 表单主表的每一行为Sheet的一行, 只有一个控件(绑定了标签)的单元格中为该字段的值
	 */
	private void readLayout(org.apache.poi.ss.usermodel.Sheet sheet, RequestContext request,
			List<SysDictExtendProperty> properties, List<String> unImport, Map langMap,
			JSONObject data, KmssMessages messages) throws Exception {
		// The context gets the language map and properties so the parser can bind controls to
		// fields; unImport keeps excluded fields from being bound.
		SysFormMainImportHtmlParseContext context = new SysFormMainImportHtmlParseContext();
		context.setLangMap(langMap);
		context.setDictExtendPropertys(properties);
		SysFormMainImportHtmlParseImp parser = new SysFormMainImportHtmlParseImp(
				getDesignerHtml(request), unImport);
		parser.setSysFormMainImportContextImp(context);
		boolean found = false;
		for (TableWrapper table : parser.parseHtml().getTableWrappers()) {
			// Detail tables are not read from the layout sheet; their data comes from their own
			// sheets.
			if (table.isDetailTable()) {
				continue;
			}
			List<TrWrapper> trs = table.getTrWrappers();
			// HTML row index i is used directly as sheet row index i, so the layout sheet must
			// keep the form's row order with no rows added above it.
			for (int i = 0; i < trs.size(); i++) {
				for (TdWrapper td : trs.get(i).getTdWrappers()) {
					List<ControlWrapper> controls = td.getControlWrappers();
					// Only cells with no label, exactly one control bound to a field and a known
					// start column hold a value; every other cell is skipped.
					if (td.isContainLabel() || controls.size() != 1
							|| controls.get(0).getDictExtendProperty() == null
							|| td.getColStartIndex() == null) {
						continue;
					}
					// A cell counts as found even when its value is blank, so a blank but
					// well-formed layout sheet is not rejected here.
					found = true;
					Row row = sheet.getRow(i);
					readValue(row == null ? null : row.getCell(td.getColStartIndex()),
							controls.get(0).getDictExtendProperty(), i + 1, langMap,
							ResourceUtil.getLocaleByUser(), data, messages);
				}
			}
		}
		if (!found) {
			// No readable cell means the sheet does not match this form's layout.
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.fileNotTemplate"));
		}
	}

	/**
	 * 必填和数字的校验; 下拉等选项字段的显示值换为其值
	 */
	private void readValue(Cell cell, SysDictExtendProperty field, int rowNo, Map langMap,
			Locale locale, Map data, KmssMessages messages) throws Exception {
		// The value comes from the cell converted with the field and locale, and is then handled
		// as text.
		String value = ImportUtil.getCellValue(cell, field, locale).toString();
		String label = getLabel(field, langMap, locale);
		// A blank value adds an error only for a required field; either way no key is stored for
		// it.
		if (StringUtil.isNull(value)) {
			if (field.isNotNull()) {
				messages.addError(new KmssMessage("sys-transport:sysTransport.import.dataError.null", rowNo, label));
			}
			return;
		}
		// Numbers are checked by BigDecimal parsing, e.g. "12.5" passes and "12,5" fails. Enum
		// fields are skipped because their cell holds the option text, and an invalid number is
		// not stored.
		if (field.isNumber() && !field.isEnum()) {
			try {
				new BigDecimal(value);
			} catch (NumberFormatException e) {
				messages.addError(new KmssMessage("sys-transport:sysTransport.import.dataError.notNum", rowNo, label));
				return;
			}
		}
		// Maps the option text back to the stored part after '|': with "Yes|1;No|0" a cell "No"
		// becomes "0". Values with no matching option are kept as typed.
		if (StringUtil.isNotNull(field.getEnumValues())) {
			for (String option : field.getEnumValues().split(";")) {
				if (option.contains("|") && value.equals(option.substring(0, option.indexOf("|")))) {
					value = option.substring(option.indexOf("|") + 1);
					break;
				}
			}
		}
		// data is either a row map from readRows or the main JSON object from readLayout.
		data.put(field.getName(), value);
	}

	/**
	 * 主表(或明细表)中可导入的字段: 简单字段, 不在不导入的字段中
	 */
	private List<SysDictExtendProperty> getFields(List properties, List<String> unImport) {
		List<SysDictExtendProperty> fields = new ArrayList<SysDictExtendProperty>();
		for (Object property : properties) {
			if (property instanceof SysDictExtendSimpleProperty
					&& !unImport.contains(((SysDictExtendSimpleProperty) property).getName())) {
				fields.add((SysDictExtendSimpleProperty) property);
			}
		}
		return fields;
	}

	private List<SysDictExtendProperty> getRowFields(SysDictExtendSubTableProperty table,
			List<String> unImport) {
		// A sub-table without an element model yields no fields; the template sheet then has no
		// columns and import rejects it.
		SysDictExtendModel rowModel = table.getElementDictExtendModel();
		return getFields(rowModel == null ? new ArrayList() : rowModel.getPropertyList(), unImport);
	}

	private String[] getOptions(SysDictExtendProperty field) {
		String values = field.getEnumValues();
		// Returns an empty array when there are no enum values, so buildSheet adds no dropdown.
		// Entries without '|' are used whole.
		if (StringUtil.isNull(values)) {
			return new String[0];
		}
		String[] options = values.split(";");
		for (int i = 0; i < options.length; i++) {
			if (options[i].contains("|")) {
				options[i] = options[i].substring(0, options[i].indexOf("|"));
			}
		}
		return options;
	}

	/**
	 * Label priority is the multi-language label for the user's language, then the property label,
	 * then the property name. HTML entities are unescaped so a header typed as "&" matches a label
	 * stored as "&amp;".
	 */
	private String getLabel(SysDictExtendProperty property, Map langMap, Locale locale)
			throws Exception {
		String label = null;
		if (langMap != null && !langMap.isEmpty()) {
			label = LangUtil.getValueFromJSON(langMap, property.getName(), "label",
					locale.getLanguage());
		}
		if (StringUtil.isNull(label)) {
			label = property.getLabel();
		}
		return label == null ? property.getName() : StringEscapeUtils.unescapeHtml(label);
	}

	private Map getLangMap(String fileName) {
		// Returns an empty map when multi-language is off or no file is named, which makes
		// getLabel fall back to the property label.
		if (SysLangUtil.isLangEnabled() && StringUtil.isNotNull(fileName)) {
			return SysTransportTableUtil.getXformMultiLang(fileName);
		}
		return new HashMap();
	}

	private IBaseModel getTemplateModel(RequestContext request) throws Exception {
		String fdTemplateId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		// Null when either parameter is missing, which leaves the unImport list empty.
		if (StringUtil.isNull(fdTemplateId) || StringUtil.isNull(fdTemplateModelName)) {
			return null;
		}
		return findByPrimaryKey(fdTemplateId, fdTemplateModelName, true);
	}

	private List<String> getUnImportFieldIds(RequestContext request) throws Exception {
		List<String> ids = new ArrayList<String>();
		IBaseModel model = getTemplateModel(request);
		// Read by reflection so any template model with an fdUnImportFieldIds property works;
		// "a;b" gives [a, b].
		if (model != null && PropertyUtils.isReadable(model, "fdUnImportFieldIds")) {
			Object value = PropertyUtils.getProperty(model, "fdUnImportFieldIds");
			if (value != null && StringUtil.isNotNull(value.toString())) {
				ids.addAll(ArrayUtil.convertArrayToList(value.toString().split(";")));
			}
		}
		return ids;
	}

	/**
	 * 流程模板的表单(主表单)的设计HTML
	 */
	private String getDesignerHtml(RequestContext request) throws Exception {
		// Selects the template's main form, the one whose fdParentForm is null, and uses the first
		// result. It returns "" when there is none or the HTML is null.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysFormTemplate.class.getName());
		hqlInfo.setWhereBlock("fdModelName = :fdModelName"
				+ " and fdModelId = :fdModelId and fdParentForm.fdId is null");
		hqlInfo.setParameter("fdModelName", request.getParameter("fdTemplateModelName"));
		hqlInfo.setParameter("fdModelId", request.getParameter("fdTemplateModelId"));
		List list = findList(hqlInfo);
		if (ArrayUtil.isEmpty(list)) {
			return "";
		}
		String html = ((SysFormTemplate) list.get(0)).getFdDesignerHtml();
		return html == null ? "" : html;
	}

	private String getText(org.apache.poi.ss.usermodel.Sheet sheet, int row, int col) {
		// A missing row reads as "", so callers can compare titles without null checks.
		Row r = sheet.getRow(row);
		return r == null ? "" : ImportUtil.getCellValue(r.getCell(col));
	}

	/**
	 * 错误信息(按用户语言)的JSON数组, 可放入页面脚本的单引号字符串中
	 */
	private String getErrors(KmssMessages messages, Locale locale) {
		// Each message is resolved with its parameters in the user's locale; an unresolved key is
		// shown as the key itself.
		JSONArray errors = new JSONArray();
		for (KmssMessage message : messages.getMessages()) {
			String text = ResourceUtil.getString(message.getMessageKey(), null, locale,
					message.getParameter());
			errors.add(text == null ? message.getMessageKey() : text);
		}
		// Backslashes are doubled before quotes are escaped so the JSON fits inside a
		// single-quoted script string. Doing it the other way round would double the backslashes
		// just added; "it's" becomes "it\'s".
		return errors.toString().replace("\\", "\\\\").replace("'", "\\'");
	}
}
