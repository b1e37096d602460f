/*
 * Builds Excel workbooks from data-dictionary metadata and model data, and streams them to the
 * HTTP response through ExcelOutputImp. buildWorkBook turns a stored export configuration into one
 * sheet: the configured properties become columns, and each model becomes a row of string values.
 * The detail-table methods build one of three things: an empty import template, an export of a
 * saved record's detail rows, or an export of rows posted from an edit page. Each of these three
 * adds a sample sheet copied from a help workbook on disk as the second sheet. Column headers come
 * from dictionary labels or, when multi-language is enabled, from the xform language map.
 * formatValue turns stored xform values into display text.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.transport.dao.ISysTransportExportDao;
import com.selnotix.kmss.sys.transport.model.SysTransportExportConfig;
import com.selnotix.kmss.sys.transport.model.SysTransportExportProperty;
import com.selnotix.kmss.sys.transport.service.ISysTransportExportService;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.KmssEnumFormat;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysTransportExportServiceImp extends BaseServiceImp implements ISysTransportExportService {

	/**
	 * The cast succeeds only when the injected base DAO implements ISysTransportExportDao;
	 * otherwise the first call throws ClassCastException.
	 */
	private ISysTransportExportDao getDao() {
		return (ISysTransportExportDao) getBaseDao();
	}

	@SuppressWarnings("unchecked")
	@Override
	public WorkBook buildWorkBook(String fdId, Locale locale) throws Exception {
		// Passing null makes the three-argument overload load every record of the configured model
		// instead of using a list supplied by the caller.
		return buildWorkBook(fdId, locale, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public WorkBook buildWorkBook(String fdId, Locale locale, List modelList) throws Exception {
		// The configuration's model name picks the dictionary model, whose property map supplies
		// the title and type of every column below.
		SysTransportExportConfig config = (SysTransportExportConfig) findByPrimaryKey(fdId);

		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel dictModel = dataDict.getModel(config.getFdModelName());
		Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();

		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		// The localized model name plus the localized export-data suffix becomes both the sheet
		// title and the file name.
		String title = ResourceUtil.getString(dictModel.getMessageKey(), locale);
		title += ResourceUtil.getString("sys-transport:sysTransport.export.data", locale);
		sheet.setTitle(title);
		// columns
		List propertyList = config.getPropertyList();
		for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
			SysTransportExportProperty property = (SysTransportExportProperty) iter.next();
			// Each configured name is looked up by the same string later used to read row values,
			// so column i and cell i always refer to the same property.
			SysDictCommonProperty commonProperty = propertyMap.get(property.getFdName());
			Column col = new Column();
			col.setTitle(ResourceUtil.getString(commonProperty.getMessageKey(), locale));
			// Simple extend properties get their scale appended to the type, so type Double with
			// scale 2 becomes the column type "Double2".
			if (commonProperty instanceof SysDictExtendSimpleProperty) {
				col.setType(commonProperty.getType() + ((SysDictExtendSimpleProperty) commonProperty).getScale());
			} else {
				col.setType(commonProperty.getType());
			}
			sheet.addColumn(col);
		}
		// rows
		List contentList = new ArrayList();
		String modelName = null;
		// A null list means exporting everything, and the model name comes from the dictionary. An
		// empty list leaves modelName null. Otherwise the class of the first element names the
		// model for operation logging.
		if (modelList == null) {
			modelList = getDao().getAllByModelName(dictModel.getModelName());
			modelName = dictModel.getModelName();
		} else if (!modelList.isEmpty()) {
			modelName = ModelUtil.getModelClassName(modelList.get(0));
		}
		// The export is logged only when the helper allows an "export" operation for this model
		// name; the whole list being exported is logged.
		boolean allowLogOper = UserOperHelper.allowLogOper("export", modelName);
		if (allowLogOper) {
			UserOperHelper.setModelNameAndModelDesc(modelName);
			UserOperHelper.logFindAll(modelList, modelName);
		}
		for (Iterator modelIterator = modelList.iterator(); modelIterator.hasNext();) {
			Object model = modelIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("model.getClass()=" + model.getClass().getName());
			}
			// One array per model, sized to the property list so that index i matches column i.
			// The ";" passed to ModelUtil is the separator argument for the property string.
			Object[] values = new Object[propertyList.size()];
			for (int i = 0; i < propertyList.size(); i++) {
				SysTransportExportProperty property = (SysTransportExportProperty) propertyList.get(i);
				String propertyName = property.getFdName();
				values[i] = ModelUtil.getModelPropertyString(model, propertyName, ";", locale);
			}
			contentList.add(values);
		}
		sheet.setContentList(contentList);
		workbook.addSheet(sheet);
		workbook.setFilename(title);
		return workbook;
	}

	/**
	 * The logger is used for debug output of model classes and for edit-page ids that have no
	 * dictionary property. It is an instance field, so it is initialized before any method runs,
	 * even though it is declared after its first use.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void deTableDownloadTemplate(HttpServletRequest request, HttpServletResponse response, Locale locale)
			throws Exception {
		// Produces an import template: a header-only sheet with a tip line and no data rows,
		// followed by the sample sheet.
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = detailTableGetTitle(request);
		// The tip uses the request locale, while the workbook uses the locale argument, and
		// detailTableGetTitle uses the user locale for column titles; these may differ.
		String tip = ResourceUtil.getString("sys-transport:sysTransport.export.tip", request.getLocale());
		sheet.setTip(tip);
		sheet.setIfCreateSheetTipLine(true);
		sheet.setContentList(new ArrayList());
		workbook.addSheet(sheet);
		Sheet sampleSheet = getSampleSheet();
		workbook.addSheet(sampleSheet);
		// The file name follows the title from detailTableGetTitle, which stays empty when isXform
		// is missing or not recognized.
		workbook.setFilename(sheet.getTitle());
		ExcelOutputImp output = new ExcelOutputImp();
		output.output(workbook, request, response);
	}

	// Builds the sample sheet from the bundled help workbook
	protected Sheet getSampleSheet() throws IOException {
		// If reading the help workbook fails, the stack trace is printed and only the titled,
		// empty sample sheet is returned, so the download still goes ahead.
		InputStream inputFile = null;
		Sheet sampleSheet = new Sheet();
		sampleSheet.setTitle(ResourceUtil.getString("sys-transport:sysTransport.exportTitle.sample"));
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		org.apache.poi.ss.usermodel.Workbook wb = null;
		try {
			// The path is resolved under the web content directory, and only the first sheet of
			// the help workbook is copied.
			inputFile = new FileInputStream(
					new File(ConfigLocationsUtil.getWebContentPath() + "/sys/xform/impt/help/detailTableExportSample.xlsx"));
			wb = WorkbookFactory.create(inputFile);
			sheet = wb.getSheetAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeQuietly accepts null, so cleanup is safe to run even when opening the file or
			// parsing the workbook failed.
			IOUtils.closeQuietly(wb);
			IOUtils.closeQuietly(inputFile);
		}
		if (sheet == null) {
			return sampleSheet;
		}
		String tip = ResourceUtil.getString("sys-transport:sysTransport.exportDesc.desc");
		sampleSheet.setTip(tip);
		sampleSheet.setIfCreateSheetTipLine(true);
		List sampleList = new ArrayList();
		// header row
		Row titleRow = sheet.getRow(0);
		// Row 0 of the help sheet supplies the column titles. getLastCellNum is one past the last
		// cell index, so a strict < covers every cell.
		for (int i = 0; i < titleRow.getLastCellNum(); i++) {
			Column col = new Column();
			col.setTitle(ImportUtil.getCellValue(titleRow.getCell(i)));
			sampleSheet.addColumn(col);
		}
		// data rows
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// Data rows start at index 1, and getLastRowNum is the index of the last row, hence
			// the <= in the loop.
			Row row = sheet.getRow(i);
			List subSampleList = new ArrayList();
			for (int j = 0; j < row.getLastCellNum(); j++) {
				Cell cell = row.getCell(j);
				String contentCell = "";
				// Numeric cells with a date format go through getExactlyDateValue so they keep a
				// date or time form rather than a serial number; all other cells use
				// ImportUtil.getCellValue.
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(cell)) {
					contentCell = getExactlyDateValue(cell);
				} else {
					contentCell = ImportUtil.getCellValue(cell);
				}
				subSampleList.add(contentCell);
			}
			sampleList.add(subSampleList);
		}
		sampleSheet.setContentList(sampleList);
		return sampleSheet;
	}

	// Formats a date cell as date, time or date-time depending on its built-in format
	protected String getExactlyDateValue(Cell cell) {
		String cellString = "";

		short dataFormat = cell.getCellStyle().getDataFormat();

		SimpleDateFormat sdf = null;
		// The value is always formatted as "yyyy-MM-dd HH:mm" first and then cut at fixed
		// positions, so the offsets below depend on this pattern.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		cellString = sdf.format(cell.getDateCellValue());
		// For the built-in "h:mm" format, characters 11 to 16 are the HH:mm part. For "m/d/yy",
		// characters 0 to 10 are the yyyy-MM-dd part. Any other format keeps the full date-time.
		if (dataFormat == HSSFDataFormat.getBuiltinFormat("h:mm")) {
			cellString = cellString.substring(11, 16);
		} else if (dataFormat == HSSFDataFormat.getBuiltinFormat("m/d/yy")) {
			cellString = cellString.substring(0, 10);
		}

		return cellString;
	}

	/**
	 * Builds a header-only sheet from the request parameters modelName, itemName, isXform and
	 * propertyName, a comma-separated list of property names. propertyName is required: if it is
	 * missing, split throws NullPointerException. For xform tables, the select options are
	 * collected per column index so the template can offer dropdowns.
	 */
	protected Sheet detailTableGetTitle(HttpServletRequest request) throws Exception {
		Sheet sheet = new Sheet();
		// Column titles use the logged-in user's locale, while the sheet title uses the request
		// locale.
		Locale locale = ResourceUtil.getLocaleByUser();
		String propertyName = request.getParameter("propertyName");
		String modelName = request.getParameter("modelName");
		String isXform = request.getParameter("isXform");
		SysDataDict dataDict = SysDataDict.getInstance();
		String[] propertyNameArray = propertyName.split(",");
		String title = "";
		// column index -> dropdown options
		Map<Integer, String[]> contentSelectMap = new HashMap<>();
		// If isXform is empty or has a value other than undefined, false or true, no columns are
		// added and the title stays empty.
		if (StringUtil.isNotNull(isXform)) {
			if ("undefined".equalsIgnoreCase(isXform) || "false".equalsIgnoreCase(isXform)) {
				SysDictModel dictModel = dataDict.getModel(modelName);
				title = ResourceUtil.getString(dictModel.getMessageKey(), request.getLocale());
				title += ResourceUtil.getString("sys-transport:sysTransport.import.data", request.getLocale());
				// The form's item name is converted to the dictionary property of the detail
				// table; getDictPropertyByName then resolves the requested names inside that
				// table.
				SysDictCommonProperty detailTable = getCommonDetailTableProperty(dictModel, request);
				List<SysDictCommonProperty> propertyList = new ArrayList<SysDictCommonProperty>();
				propertyList = SysTransportTableUtil.getDictPropertyByName(detailTable, propertyNameArray, false, null,
						locale);
				for (Iterator<SysDictCommonProperty> iterator = propertyList.iterator(); iterator.hasNext();) {
					SysDictCommonProperty property = iterator.next();

					Column col = new Column();
					col.setTitle(ResourceUtil.getString(property.getMessageKey(), locale));
					// required columns are shown in red
					if (property.isNotNull()) {
						col.setRedFont(true);
					}
					// An enum-typed property gets a KmssEnumFormat carrying its enum type, so the
					// column is tied to that enumeration.
					if(StringUtil.isNotNull(property.getEnumType())) {
						KmssEnumFormat format = new KmssEnumFormat();
						format.setEnumType(property.getEnumType());
						col.setFormat(format);
					}
					sheet.addColumn(col);
				}
			} else if ("true".equalsIgnoreCase(isXform)) {
				// Multi-language labels are used only when the feature is on and the language map
				// returned for the model is non-empty; otherwise the plain label is used.
				boolean isLangEnabled = SysLangUtil.isLangEnabled();
				Map langMap = new HashMap();
				if (isLangEnabled) {
					langMap = SysTransportTableUtil.getXformMultiLang(modelName);
				}

				String itemName = request.getParameter("itemName");
				SysDictExtendSubTableProperty xformDetailTable = SysTransportTableUtil
						.getXformDetailTableProperty(modelName, itemName);
				title = ResourceUtil.getString("sys-transport:sysTransport.xformExportTemplet", request.getLocale()) + "_";
				if (isLangEnabled && langMap != null && !langMap.isEmpty()) {
					title += LangUtil.getValueFromJSON(langMap, xformDetailTable.getName(), "label",
							locale.getLanguage());
				} else {
					title += xformDetailTable.getLabel();
				}
				List<SysDictExtendProperty> propertyList = SysTransportTableUtil.getXformPropertyByName(
						xformDetailTable, ArrayUtil.convertArrayToList(propertyNameArray), false, null, locale);
				// i counts the columns added so far, so keys in contentSelectMap match column
				// positions. It advances for every property, whether or not it is a select.
				int i = 0;
				for (Iterator<SysDictExtendProperty> iterator = propertyList.iterator(); iterator.hasNext();) {
					SysDictExtendProperty property = iterator.next();
					if ("select".equals(property.getBusinessType())) {
						String values = property.getEnumValues();
						if (StringUtils.isNotBlank(values)) {
							// For example, enum values "A|1;B|2;C" yield the options A, B and C.
							String[] lines = values.split(";");
							String[] contentList = new String[lines.length];
							// keep only the label part of "label|value"
							for (int v = 0; v < lines.length; v++) {
								if (lines[v].contains("|")) {
									contentList[v] = lines[v].substring(0, lines[v].indexOf("|"));
								} else {
									contentList[v] = lines[v];
								}
							}
							// A string made only of separators, such as ";;", splits into zero
							// entries and is not added.
							if (contentList.length > 0) {
								contentSelectMap.put(i, contentList);
							}
						}
					}

					Column col = new Column();
					String colTitle = "";
					if (isLangEnabled && langMap != null && !langMap.isEmpty()) {
						colTitle = LangUtil.getValueFromJSON(langMap, property.getName(), "label", locale.getLanguage());
					} else {
						colTitle = property.getLabel();
					}
					// Labels may be HTML-escaped in the form definition, and unescaping turns
					// "&amp;" into "&" for the Excel header.
					col.setTitle(StringEscapeUtils.unescapeHtml(colTitle));
					if (property.isNotNull()) {
						col.setRedFont(true);
					}
					sheet.addColumn(col);
					i++;
				}
			}
		}

		// The select map is set even when it is empty, for example for plain models.
		sheet.setSelectContentMap(contentSelectMap);
		sheet.setTitle(title);
		return sheet;
	}

	/**
	 * Looks up the detail table property of a plain (non-xform) model.
	 */
	private SysDictCommonProperty getCommonDetailTableProperty(SysDictModel dictModel, HttpServletRequest request) {
		// Returns the matched property, or null when the converted item name is not a key in the
		// model's property map.
		SysDictCommonProperty dictCommonProperty = new SysDictCommonProperty();
		String modelName = request.getParameter("modelName");
		String itemName = request.getParameter("itemName");
		Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
		itemName = SysTransportTableUtil.transportFormNameToModelName(modelName, itemName);
		dictCommonProperty = propertyMap.get(itemName);
		if (dictCommonProperty != null) {
			return dictCommonProperty;
		}
		return null;
	}

	@Override
	public void detailsTableExportData(HttpServletRequest request, HttpServletResponse response, Locale locale)
			throws Exception {
		// The locale argument is replaced by the logged-in user's locale for everything below.
		locale = UserUtil.getKMSSUser().getLocale();
		// "field" is a JSON array of objects holding fieldId and fieldType. An empty array returns
		// without writing anything to the response.
		JSONArray fieldArray = JSONArray.fromObject(request.getParameter("field"));
		if (fieldArray.size() <= 0) {
			return;
		}
		WorkBook workbook = new WorkBook();
		Sheet sheet = new Sheet();
		String tip = ResourceUtil.getString("sys-transport:sysTransport.export.tip", request.getLocale());
		sheet.setTip(tip);
		sheet.setIfCreateSheetTipLine(true);
		workbook.setLocale(locale);
		List contentList = new ArrayList();
		String title = "";
		String modelName = request.getParameter("modelName");
		String itemName = request.getParameter("itemName");
		String fdId = request.getParameter("fdId");
		Boolean isXform = false;
		if (StringUtil.isNotNull(request.getParameter("isXform"))
				&& "true".equalsIgnoreCase(request.getParameter("isXform"))) {
			isXform = true;
		}
		// Fetches the record whose fdId matches the request. A matching record must exist, because
		// get(0) below throws IndexOutOfBoundsException on an empty result.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		String whereBlock = hqlInfo.getModelTable() + ".fdId=:fdId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdId", fdId);
		List itemList = findList(hqlInfo);
		if (isXform) {
			// For xform exports the record must implement IExtendDataModel. Its extend file path
			// locates the form definition that describes the detail table.
			IExtendDataModel extendModel = (IExtendDataModel) itemList.get(0);
			String filePath = extendModel.getExtendFilePath();

			SysDictExtendSubTableProperty xformDetailTable = SysTransportTableUtil
					.getXformDetailTableProperty(filePath, itemName);
			Map nameToProperty = xformDetailTable.getElementDictExtendModel().getPropertyMap();
			List attachInfo = xformDetailTable.getElementDictExtendModel().getAttachmentPropertyList();
			// titleList keeps the client's column order, and fieldMap gives each field's control
			// type.
			List titleList = parseFieldToId(fieldArray);
			Map fieldMap = parseFieldToMap(fieldArray);
			// attachment fields are not exported
			for (int i = 0; i < attachInfo.size(); i++) {
				// List.remove(Object) removes only the first occurrence, so an attachment id sent
				// twice still leaves one column.
				SysDictAttachmentProperty dictAttachmentPropery = (SysDictAttachmentProperty) attachInfo.get(i);
				if (titleList.contains(dictAttachmentPropery.getName())) {
					titleList.remove(dictAttachmentPropery.getName());
				}
			}
			ExtendDataModelInfo dataInfo = extendModel.getExtendDataModelInfo();
			Map modelData = dataInfo.getModelData();
			// The detail rows are stored in the model data under itemName as a list of maps, one
			// map per row.
			List detailTable = (ArrayList) modelData.get(itemName);
			String[] expControls = { "costCenter", "expenseItem", "project", "vehicle", "currency", "wbs", "innerOrder",
					"area" };
			for (int i = 0; i < detailTable.size(); i++) {
				Map<String, Object> dataMap = (HashMap<String, Object>) detailTable.get(i);
				List fieldList = new ArrayList();
				for (int j = 0; j < titleList.size(); j++) {
					String fieldId = (String) titleList.get(j);
					String val = "";
					// A field missing from a row exports as an empty string.
					if (dataMap.containsKey(fieldId)) {
						// Every exported fieldId found in a row needs a fieldType in the request;
						// otherwise indexOf throws NullPointerException.
						String type = (String) fieldMap.get(fieldId);
						Object value = dataMap.get(fieldId);
						// Relation controls keep their display text under fieldId plus "_text".
						// For example, field "fd_a" reads "fd_a_text"; if that key is missing the
						// value is null and formatValue returns "".
						if (type.indexOf("xform_relation_") > -1) {
							value = dataMap.get(fieldId + "_text");
						}
						if ("placeholder".equals(type)
								&& dataMap.containsKey(fieldId + "_text")) {
							value = dataMap.get(fieldId + "_text");
						}
						// these controls store their display text under "_name"
						if (Arrays.asList(expControls).contains(type)) {
							// For example, a costCenter field "fd_c" exports the value stored
							// under "fd_c_name".
							value = dataMap.get(fieldId + "_name");
						}
						val = formatValue(fieldId, value, nameToProperty);
					}
					fieldList.add(val);
				}
				contentList.add(fieldList);
			}
			boolean isLangEnabled = SysLangUtil.isLangEnabled();
			Map langMap = new HashMap();
			if (isLangEnabled) {
				langMap = SysTransportTableUtil.getXformMultiLang(filePath);
			}

			// Headers are built after the rows but walk the same titleList, so each header sits
			// above its cells.
			for (int i = 0; i < titleList.size(); i++) {
				String fieldName = (String) titleList.get(i);
				Column col = new Column();
				if (nameToProperty.containsKey(fieldName)) {
					SysDictExtendProperty property = (SysDictExtendProperty) nameToProperty.get(fieldName);
					String colTitle = "";
					if (isLangEnabled && langMap != null && !langMap.isEmpty()) {
						colTitle = LangUtil.getValueFromJSON(langMap, property.getName(), "label",
								locale.getLanguage());
					} else {
						colTitle = property.getLabel();
					}
					if (property.isNotNull()) {
						col.setRedFont(true);
					}
					col.setTitle(StringEscapeUtils.unescapeHtml(colTitle));
					// A Double with scale 2 gets the type "Double2", while a Double with a
					// negative scale gets a null type.
					if (property instanceof SysDictExtendSimpleProperty) {
						col.setType(property.getType() + ((SysDictExtendSimpleProperty) property).getScale());
						if ("Double".equals(property.getType())) {
							if (((SysDictExtendSimpleProperty) property).getScale() < 0) {
								col.setType(null);
							}
						}
					} else {
						col.setType(property.getType());
					}
				} else {
					// A field unknown to the dictionary still gets a column, with this fixed red
					// header, so the cells stay aligned.
					col.setTitle("\u7279\u6b8a\u5b57\u6bb5\u65e0\u6cd5\u89e3\u6790\uff0c\u8bf7\u624b\u52a8\u8f93\u5165");
					col.setRedFont(true);
				}
				sheet.addColumn(col);
			}
			if (isLangEnabled && langMap != null && !langMap.isEmpty()) {
				title = LangUtil.getValueFromJSON(langMap, xformDetailTable.getName(), "label",
						locale.getLanguage());
			} else {
				title = xformDetailTable.getLabel();
			}
			// The title is the table label, "_" and the localized suffix, prefixed with the
			// document subject when the record has one; it also becomes the file name.
			title = title + "_" + ResourceUtil
					.getString("sys-transport:sysTransport.export.Exceldata", request.getLocale());
			if (extendModel instanceof IDocSubjectModel) {
				title = ((IDocSubjectModel) extendModel).getDocSubject() + "_" + title;
			}

			sheet.setTitle(title);
		} else {
			// plain model: export every declared field via reflection
			IBaseModel baseModel = (IBaseModel) itemList.get(0);
			// Only fields declared on the concrete class are read, not inherited ones.
			// setAccessible lets Field.get read private fields below.
			Field[] fields = baseModel.getClass().getDeclaredFields();
			Field.setAccessible(fields, true);

			for (Field field : fields) {
				Column col = new Column();
				col.setTitle(field.getName());
				// The type string "class java.lang.String" becomes the column type "String", by
				// taking the text after the last dot.
				String clz = field.getType().toString();
				col.setType(clz.substring(clz.lastIndexOf(".") + 1));
				sheet.addColumn(col);
			}
			for (Iterator iterator = itemList.iterator(); iterator.hasNext();) {
				IBaseModel ibModel = (IBaseModel) iterator.next();
				List fieldList = new ArrayList();
				for (Field field : fields) {
					// Cells hold the raw field objects in declaration order, matching the columns
					// built above.
					fieldList.add(field.get(ibModel));
				}
				contentList.add(fieldList);
			}
			// Non-xform exports use this fixed title, which also becomes the file name.
			title = "test";
		}
		sheet.setContentList(contentList);
		sheet.setTitle(title);
		workbook.addSheet(sheet);
		// The sample sheet is always appended as the second sheet, even for non-xform exports.
		Sheet sampleSheet = getSampleSheet();
		workbook.addSheet(sampleSheet);
		workbook.setFilename(sheet.getTitle());
		ExcelOutputImp output = new ExcelOutputImp();
		output.output(workbook, request, response);
	}

	// fieldId -> fieldType
	protected Map parseFieldToMap(JSONArray fieldArray) {

		// put replaces an existing key, so a fieldId sent twice keeps the fieldType of its last
		// occurrence.
		Map map = new ArrayMap();
		for (int i = 0; i < fieldArray.size(); i++) {
			JSONObject fieldJSON = JSONObject.fromObject(fieldArray.get(i));
			map.put(fieldJSON.get("fieldId"), fieldJSON.get("fieldType"));
		}
		return map;
	}

	// fieldId -> dimensionType, only for fields that have one
	protected Map parseDateFieldToMap(JSONArray fieldArray) {

		// Only entries that carry dimensionType are included; all other fields are absent from the
		// map.
		Map map = new ArrayMap();
		for (int i = 0; i < fieldArray.size(); i++) {
			JSONObject fieldJSON = JSONObject.fromObject(fieldArray.get(i));
			if (fieldJSON.containsKey("dimensionType")) {
				map.put(fieldJSON.get("fieldId"), fieldJSON.get("dimensionType"));
			}
		}
		return map;
	}

	// field ids in the order given by the client
	protected List parseFieldToId(JSONArray fieldArray) {
		// Ids keep the request order, and duplicates are kept, so each occurrence yields its own
		// column.
		List resultList = new ArrayList();
		for (int i = 0; i < fieldArray.size(); i++) {
			JSONObject fieldJSON = JSONObject.fromObject(fieldArray.get(i));
			resultList.add(fieldJSON.get("fieldId"));
		}
		return resultList;

	}

	/**
	 * Returns "" when the field is not in the dictionary or the value is null. Otherwise, enum,
	 * date-time, org element and number are tested in that order, and any other property falls
	 * back to toString.
	 */
	protected String formatValue(String fieldId, Object val, Map nameToProperty) {
		String result = "";
		if (nameToProperty.containsKey(fieldId)) {
			if (val != null) {
				SysDictExtendProperty extendProperty = (SysDictExtendProperty) nameToProperty.get(fieldId);
				if (extendProperty.isEnum()) {
					String enumValues = extendProperty.getEnumValues();
					// Stored values are ";" separated, and duplicates are dropped so each label
					// appears once. For example, enum "Yes|1;No|0" with value "1;0;1" gives
					// "Yes;No".
					String[] enumArray = enumValues.split(";");
					String[] valArray = val.toString().split(";");
					// distinct selected values
					List valList = new ArrayList();
					for (int x = 0; x < valArray.length; x++) {
						if (!valList.contains(valArray[x])) {
							valList.add(valArray[x]);
						}
					}
					boolean isNum = false;
					if (extendProperty.isNumber()) {
						isNum = true;
					}
					// map each value to its "label|value" label
					for (int j = 0; j < valList.size(); j++) {
						for (int i = 0; i < enumArray.length; i++) {
							String enumValue = enumArray[i];
							// Every enum entry must contain "|"; an entry without one makes index
							// 1 throw ArrayIndexOutOfBoundsException.
							String[] enumValueArray = enumValue.split("\\|");
							// For number enums, the option value is normalized before comparison,
							// so option "1" becomes "1.0" and only matches a stored "1.0".
							if (isNum) {
								BigDecimal bg = new BigDecimal(enumValueArray[1]);
								DecimalFormat df = new DecimalFormat("###0.0###########");
								enumValueArray[1] = df.format(bg);
							}
							if (enumValueArray[1].equals(valList.get(j))) {
								result += (enumValueArray[0] + ";");
								break;
							}
						}
					}
					// Drops the trailing ";" left by the last appended label.
					if (result.length() > 0) {
						result = result.substring(0, result.length() - 1);
					}
					return result;
				} else if (extendProperty.isDateTime()) {
					// The value must be a java.util.Date here. The offsets below expect the
					// resource pattern to give a ten-character date, then one separator, then the
					// time.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							(ResourceUtil.getString("date.format.datetime")));
					result = dateFormat.format((Date) val);
					String dateType = extendProperty.getType();
					String dimension = extendProperty.getDimension();
					if ("Date".equalsIgnoreCase(dateType)) {
						result = result.substring(0, 10);
						// yearMonth and year dimensions convert the ten-character date back to a
						// Date with the date pattern, then reformat it with the coarser pattern.
						if ("yearMonth".equalsIgnoreCase(dimension)) {
							Date date = com.selnotix.kmss.util.DateUtil.convertStringToDate(result,
									ResourceUtil.getString("date.format.date"));
							result = com.selnotix.kmss.util.DateUtil.convertDateToString(date,
									ResourceUtil.getString("date.format.yearMonth"));
						}
						if ("year".equalsIgnoreCase(dimension)) {
							Date date = com.selnotix.kmss.util.DateUtil.convertStringToDate(result,
									ResourceUtil.getString("date.format.date"));
							result = com.selnotix.kmss.util.DateUtil.convertDateToString(date,
									ResourceUtil.getString("date.format.year"));
						}
					} else if ("Time".equalsIgnoreCase(dateType)) {
						result = result.substring(11);
					}
				} else if (extendProperty instanceof SysDictExtendElementProperty) {
					// Org values are either a SysOrgElement, which exports fdName, or a map. A map
					// without "name" exports "".
					if (val instanceof SysOrgElement) {
						SysOrgElement sysOrgElement = (SysOrgElement) val;
						result = sysOrgElement.getFdName();
					} else {
						Map person = (Map) val;
						if (person.containsKey("name")) {
							result = (String) person.get("name");
						}
					}
				} else if (extendProperty.isNumber()) {
					// By default the integer part is followed by up to three decimals, so 1.23456
					// gives "1.235". A positive scale fixes the digits, so scale 2 turns 3.1 into
					// "3.10". A scale above 19 exceeds the template and makes substring throw.
					String formatInt = "#####0";
					String formatDigit = ".###";
					String templateDigit = "0000000000000000000";
					if (extendProperty instanceof SysDictExtendSimpleProperty) {
						int scale = ((SysDictExtendSimpleProperty) extendProperty).getScale();
						if (scale > 0) {
							formatDigit = "." + templateDigit.substring(0, scale);
						}
					}
					// DecimalFormat rounds half-even by default, so 2.345 with scale 2 becomes
					// "2.34".
					BigDecimal bg = new BigDecimal(val.toString());
					DecimalFormat df = new DecimalFormat(formatInt + formatDigit);
					result = df.format(bg);
				} else {
					result = val.toString();
				}
			}
		}
		return result;
	}

	@Override
	public void detailsTableExportDataInEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// "export" is a JSON object with "ids", the column ids, and "data", the rows, each an
		// array of {id, value}. Content is built only when isXform is true; otherwise the output
		// is an empty untitled sheet plus the sample sheet.
		Locale locale = UserUtil.getKMSSUser().getLocale();
		WorkBook workbook = new WorkBook();
		Sheet sheet = new Sheet();
		workbook.setLocale(locale);
		List contentsList = new ArrayList();

		String title = "";
		String export = request.getParameter("export");
		JSONObject obj = JSONObject.fromObject(export);
		String itemName = request.getParameter("itemName");
		String fileName = request.getParameter("fileName");
		String isXform = request.getParameter("isXform");
		if (StringUtil.isNotNull(isXform) && "true".equalsIgnoreCase(isXform)) {
			boolean isLangEnabled = SysLangUtil.isLangEnabled();
			Map langMap = new HashMap();
			if (isLangEnabled) {
				langMap = SysTransportTableUtil.getXformMultiLang(fileName);
			}

			String tip = ResourceUtil.getString("sys-transport:sysTransport.export.tip", request.getLocale());
			sheet.setTip(tip);
			sheet.setIfCreateSheetTipLine(true);
			SysDictExtendSubTableProperty dictExtendSubTableProperty = SysTransportTableUtil
					.getXformDetailTableProperty(fileName, itemName);
			if (isLangEnabled && langMap != null && !langMap.isEmpty()) {
				title = LangUtil.getValueFromJSON(langMap, dictExtendSubTableProperty.getName(), "label",
						locale.getLanguage());
			} else {
				title = dictExtendSubTableProperty.getLabel();
			}

			title += "_" + ResourceUtil.getString("sys-transport:sysTransport.export.Exceldata", request.getLocale());
			sheet.setTitle(title);

			JSONArray datas = obj.getJSONArray("data");
			JSONArray ids = obj.getJSONArray("ids");

			Map propertyMap = dictExtendSubTableProperty.getElementDictExtendModel().getPropertyMap();
			// Ids without a dictionary property get no column and only a log line.
			for (int i = 0; i < ids.size(); i++) {
				Column col = new Column();
				String type = "";
				if (propertyMap.containsKey(ids.getString(i))) {
					SysDictExtendProperty sysDictExtendProperty = (SysDictExtendProperty) propertyMap
							.get(ids.getString(i));
					String colTitle = "";
					if (isLangEnabled && langMap != null && !langMap.isEmpty()) {
						colTitle = LangUtil.getValueFromJSON(langMap, sysDictExtendProperty.getName(), "label",
								locale.getLanguage());
					} else {
						colTitle = sysDictExtendProperty.getLabel();
					}
					col.setTitle(StringEscapeUtils.unescapeHtml(colTitle));
					if (sysDictExtendProperty.isNotNull()) {
						col.setRedFont(true);
					}
					if (sysDictExtendProperty instanceof SysDictExtendSimpleProperty) {
						type = sysDictExtendProperty.getType()
								+ ((SysDictExtendSimpleProperty) sysDictExtendProperty).getScale();
						if ("Double".equals(sysDictExtendProperty.getType())) {
							if (((SysDictExtendSimpleProperty) sysDictExtendProperty).getScale() < 0) {
								type = null;
							}
						}
					} else {
						type = sysDictExtendProperty.getType();
					}
					col.setType(type);
					sheet.addColumn(col);
				} else {
					logger.info("\u7279\u6b8a\u5b57\u6bb5\u65e0\u6cd5\u89e3\u6790\uff0c\u8bf7\u624b\u52a8\u8f93\u5165");
				}
			}

			for (int i = 0; i < datas.size(); i++) {
				JSONArray data = datas.getJSONArray(i);
				List contentList = new ArrayList();
				for (int j = 0; j < data.size(); j++) {
					JSONObject dataObject = data.getJSONObject(j);
					// Whether a cell is kept depends on the id at the same position j, while its
					// type is looked up by the cell's own "id". So cells must follow the ids
					// order, and a row longer than ids makes getString throw.
					if (propertyMap.containsKey(ids.getString(j))) {
						SysDictExtendProperty sysDictExtendProperty = (SysDictExtendProperty) propertyMap
								.get(dataObject.get("id"));
						if ("DateTime".equals(sysDictExtendProperty.getType())) {
							String datetimeStr = dataObject.getString("value");
							if (StringUtil.isNotNull(datetimeStr)) {
								// normalize the user's date-time format
								try {
									// The date-time text is parsed with the user's pattern and
									// rewritten as "yyyy-MM-dd HH:mm"; text that fails to parse is
									// kept unchanged.
									String dateTimePattern = ResourceUtil.getString("date.format.datetime",
											ResourceUtil.getLocaleByUser());
									SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern);
									Date dateTimeTemp = sdf.parse(datetimeStr);
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									contentList.add(dateFormat.format(dateTimeTemp));
								} catch (Exception e) {
									contentList.add(datetimeStr);
								}
							} else {
								contentList.add(datetimeStr);
							}
						} else {
							// All other property types export the posted value text unchanged.
							contentList.add(dataObject.getString("value"));
						}
					}
				}
				contentsList.add(contentList);
			}
		}
		sheet.setContentList(contentsList);

		sheet.setTitle(title);
		workbook.addSheet(sheet);
		Sheet sampleSheet = getSampleSheet();
		workbook.addSheet(sampleSheet);
		// The workbook file name equals the sheet title, which is empty when isXform is not
		// "true".
		workbook.setFilename(sheet.getTitle());
		ExcelOutputImp output = new ExcelOutputImp();
		output.output(workbook, request, response);
	}

}
