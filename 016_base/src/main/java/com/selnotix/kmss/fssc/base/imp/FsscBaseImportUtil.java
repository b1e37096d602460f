/*
 * Reads, checks, converts and writes the finance base-data models as Excel sheets. The column
 * layout comes from one FsscBaseImportContext per model, cached in CONTEXTS. getDataList produces
 * rows in that layout, and validateData, parseData and recalucateTreeRelations all index into
 * those rows by column number. recalucateTreeRelations needs the add and update lists that
 * parseData has filled. toValue and toText read and write the same cell format, and the style and
 * data-validation helpers build the downloadable template.
 */
package com.selnotix.kmss.fssc.base.imp;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportColumn;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportContext;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.imp.interfaces.IFsscBaseImportValidator;
import com.selnotix.kmss.fssc.base.imp.validator.FsscBaseValidateContext;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * 费控基础数据的Excel导入、导出：第1列为序号，之后依次为导入设置中的各列（列号为getFdColumn）。
 * 对象属性按编码（fdCode）或名称引用，多值以分号分隔。
 */
public class FsscBaseImportUtil {

	/**
	 * Prefix for validator class names. validateData appends the validator name with its first
	 * letter capitalised, then "Validator", so the name "required" loads the prefix followed by
	 * RequiredValidator.
	 */
	private static final String VALIDATOR_PACKAGE = "com.selnotix.kmss.fssc.base.imp.validator.FsscBaseImport";

	/**
	 * Contexts are keyed by model class name and kept for the life of the class, so dictionary
	 * changes made after a model's first load are not seen.
	 */
	private static final Map<String, FsscBaseImportContext> CONTEXTS = new ConcurrentHashMap<String, FsscBaseImportContext>();

	/**
	 * 模型的导入设置（缓存）
	 */
	public static FsscBaseImportContext getImportContext(String modelName) throws Exception {
		FsscBaseImportContext context = CONTEXTS.get(modelName);
		// The first request for a model builds its context from the data dictionary. If the model
		// has no dictionary entry, the constructor throws IllegalArgumentException and nothing is
		// cached.
		if (context == null) {
			context = new FsscBaseImportContext(modelName);
			CONTEXTS.put(modelName, context);
		}
		return context;
	}

	/**
	 * 读取上传文件第一页第2行起的数据行（跳过空行），每行为序号列及各导入列的文本
	 */
	public static List<List<Object>> getDataList(FormFile file, String modelName) throws Exception {
		FsscBaseImportContext context = getImportContext(modelName);
		// One extra column holds the serial number at index 0. Every row list therefore has size
		// columns+1, so the indexes from getFdColumn (1 to size) are always in range for parseData
		// and recalucateTreeRelations.
		int columnCount = context.getFdColumns().size() + 1;
		List<List<Object>> dataList = new ArrayList<List<Object>>();
		InputStream input = file.getInputStream();
		try {
			// Only the first sheet is read; WorkbookFactory accepts both .xls and .xlsx input.
			Sheet sheet = WorkbookFactory.create(input).getSheetAt(0);
			// Starts at index 1 to skip the title row; getLastRowNum is inclusive, hence the <=
			// test.
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				List<Object> data = new ArrayList<Object>();
				boolean blank = true;
				// Cells to the right of the configured columns are ignored.
				for (int j = 0; j < columnCount; j++) {
					String value = getCellStringValue(row.getCell(j));
					data.add(value);
					// The serial column (j == 0) does not count, so a row holding only a serial
					// number is dropped as blank.
					if (j > 0 && StringUtil.isNotNull(value)) {
						blank = false;
					}
				}
				if (!blank) {
					dataList.add(data);
				}
			}
		} finally {
			// The upload stream is closed even when the workbook cannot be parsed.
			input.close();
		}
		return dataList;
	}

	/**
	 * 按各列的校验器（FsscBaseImport + 名称 + Validator）校验，每个有错误的行一条消息
	 */
	public static List<FsscBaseImportMessage> validateData(List<List<Object>> dataList, String modelName)
			throws Exception {
		FsscBaseImportContext context = getImportContext(modelName);
		List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();
		// Each row gets its own message, which is added to the result only if some check failed.
		for (int i = 0; i < dataList.size(); i++) {
			FsscBaseImportMessage message = new FsscBaseImportMessage();
			boolean hasError = false;
			for (FsscBaseImportColumn col : context.getFdColumns()) {
				for (FsscBaseValidateContext val : col.getFdValidators()) {
					// A fresh validator is loaded by reflection for every check. For example, the
					// name "radio" gives the prefix followed by RadioValidator, and a missing
					// class raises ClassNotFoundException out of validateData.
					IFsscBaseImportValidator validator = (IFsscBaseImportValidator) Class.forName(
							VALIDATOR_PACKAGE + StringUtil.getString(val.getFdName()).substring(0, 1).toUpperCase()
									+ val.getFdName().substring(1) + "Validator").newInstance();
					validator.setContext(val);
					// Checking continues after a failure, so one message collects every failing
					// check, each written as "title：text" with the text from
					// message.validation.<name>.
					if (!validator.validate(context, col, dataList.get(i))) {
						hasError = true;
						message.addMoreMsg(getTitleText(context, col) + "："
								+ ResourceUtil.getString("message.validation." + val.getFdName(), "fssc-base"));
					}
				}
			}
			if (hasError) {
				// {0} is the position in dataList plus one, counted after blank rows were dropped.
				// With sheet rows 2 and 4 filled and row 3 empty, the data in sheet row 4 is
				// reported as row 2.
				message.addFailMsg(ResourceUtil.getString("message.validation.rowNum", "fssc-base")
						.replace("{0}", String.valueOf(i + 1)));
				messages.add(message);
			}
		}
		return messages;
	}

	/**
	 * 把数据行转为模型：按关键列（getFdKeyColumn，分号分隔的属性名）找到已有记录时更新，否则新建
	 */
	public static void parseData(List<List<Object>> dataList, List<IBaseModel> addList,
			List<IBaseModel> updateList, String modelName) throws Exception {
		FsscBaseImportContext context = getImportContext(modelName);
		SysDictModel dict = context.getFdDict();
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		// An empty key setting gives no keys, so every row becomes a new model; "fdCode;fdCompany"
		// gives two keys.
		String[] keys = StringUtil.isNull(context.getFdKeyColumn()) ? new String[0]
				: context.getFdKeyColumn().split(";");
		for (List<Object> data : dataList) {
			IBaseModel model = null;
			if (keys.length > 0) {
				HQLInfo hqlInfo = new HQLInfo();
				String where = "";
				for (int k = 0; k < keys.length; k++) {
					// Keys are only names of properties that have a column (see
					// FsscBaseImportContext), so keyCol is found.
					FsscBaseImportColumn keyCol = context.getColumnByProperty(keys[k]);
					where = StringUtil.linkString(where, " and ", tableName + "." + keys[k] + "=:key" + k);
					// Builds for example "<table>.fdCode=:key0 and <table>.fdCompany=:key1". Each
					// key value goes through toValue, so a company key is matched as the company
					// model found by its code or name.
					hqlInfo.setParameter("key" + k, toValue(dict.getPropertyMap().get(keys[k]),
							(String) data.get(keyCol.getFdColumn())));
				}
				hqlInfo.setWhereBlock(where);
				List<?> found = service.findList(hqlInfo);
				// When several records match, the first one returned is the one updated.
				if (!found.isEmpty()) {
					model = (IBaseModel) found.get(0);
				}
			}
			boolean isNew = model == null;
			if (isNew) {
				// New models come from the model class's no-argument constructor.
				model = (IBaseModel) Class.forName(modelName).newInstance();
			}
			for (FsscBaseImportColumn col : context.getFdColumns()) {
				// Unused columns, which are the read-only ones, are never written.
				if ("Unused".equals(col.getFdType())) {
					continue;
				}
				SysDictCommonProperty property = dict.getPropertyMap().get(col.getFdName());
				// Skips names missing from the dictionary or without a setter. An empty cell still
				// writes null, or an empty list, over an existing value.
				if (property == null || !PropertyUtils.isWriteable(model, col.getFdName())) {
					continue;
				}
				PropertyUtils.setProperty(model, col.getFdName(),
						toValue(property, (String) data.get(col.getFdColumn())));
			}
			(isNew ? addList : updateList).add(model);
		}
	}

	/**
	 * 文本转为属性值：数字、布尔（是/true/1）、日期（yyyy-MM-dd），对象属性按编码或名称查找，列表属性以分号分隔
	 */
	private static Object toValue(SysDictCommonProperty property, String text) throws Exception {
		// An empty cell or unknown property gives an empty list for a list property and null
		// otherwise. With a null property the instanceof test is false, so the result is null.
		if (property == null || StringUtil.isNull(text)) {
			return property instanceof SysDictListProperty ? new ArrayList<Object>() : null;
		}
		String type = property.getType();
		// Types under the platform's model packages are references. Each semicolon-separated item
		// is trimmed and looked up, and items without a match are dropped: "C01; X" with only C01
		// existing gives one model.
		if (type.startsWith("com.selnotix.kmss")) {
			List<Object> models = new ArrayList<Object>();
			for (String item : text.split(";")) {
				Object found = findByCodeOrName(type, item.trim());
				if (found != null) {
					models.add(found);
				}
			}
			if (property instanceof SysDictListProperty) {
				return models;
			}
			// A single reference takes the first found item, or null when none matched.
			return models.isEmpty() ? null : models.get(0);
		} else if ("Boolean".equalsIgnoreCase(type)) {
			// Only "true" (any case), "1" or "是" give true; any other text gives false.
			return "true".equalsIgnoreCase(text) || "1".equals(text) || "是".equals(text);
		} else if ("Integer".equalsIgnoreCase(type)) {
			// Parsed through BigDecimal, so "12.0" and "12.7" both become 12 because intValue
			// drops the fraction. Non-numeric text throws NumberFormatException out of parseData.
			return new BigDecimal(text).intValue();
		} else if ("Long".equalsIgnoreCase(type)) {
			return new BigDecimal(text).longValue();
		} else if ("Double".equalsIgnoreCase(type)) {
			return Double.valueOf(text);
		} else if ("BigDecimal".equalsIgnoreCase(type)) {
			return new BigDecimal(text);
		} else if (property.isDateTime()) {
			return DateUtil.convertStringToDate(text, DateUtil.PATTERN_DATE);
		}
		// Any other type, such as String, keeps the cell text unchanged.
		return text;
	}

	/**
	 * Looks up one record of modelName through the generic KmssBaseService bean. It matches on
	 * fdCode when the dictionary has that property and on fdName otherwise, and returns the first
	 * match or null.
	 */
	private static Object findByCodeOrName(String modelName, String value) throws Exception {
		IBaseService service = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		String tableName = ModelUtil.getModelTableName(modelName);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		Map<String, SysDictCommonProperty> properties = com.selnotix.kmss.sys.config.dict.SysDataDict
				.getInstance().getModel(modelName).getPropertyMap();
		String field = properties.containsKey("fdCode") ? "fdCode" : "fdName";
		hqlInfo.setWhereBlock(tableName + "." + field + "=:value");
		hqlInfo.setParameter("value", value);
		List<?> list = service.findList(hqlInfo);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 树形数据：按"fdParent"列中的上级编码关联上级（先在本次导入的数据中找，再在已有数据中找）
	 */
	public static void recalucateTreeRelations(String modelName, List<IBaseModel> addList,
			List<IBaseModel> updateList, List<List<Object>> dataList) throws Exception {
		FsscBaseImportContext context = getImportContext(modelName);
		FsscBaseImportColumn parentCol = context.getColumnByProperty("fdParent");
		FsscBaseImportColumn codeCol = context.getColumnByProperty("fdCode");
		// Without both an fdParent and an fdCode column, rows cannot be linked, so nothing is
		// done.
		if (parentCol == null || codeCol == null) {
			return;
		}
		List<IBaseModel> models = new ArrayList<IBaseModel>();
		models.addAll(addList);
		// Updated models are put into the map after new ones, so when two share a code, the
		// updated model is kept.
		models.addAll(updateList);
		Map<String, IBaseModel> byCode = new HashMap<String, IBaseModel>();
		for (IBaseModel model : models) {
			byCode.put(String.valueOf(PropertyUtils.getProperty(model, "fdCode")), model);
		}
		// Rows are matched back to models by their code text; rows with no matching model or no
		// parent code are skipped.
		for (List<Object> data : dataList) {
			String code = (String) data.get(codeCol.getFdColumn());
			String parentCode = (String) data.get(parentCol.getFdColumn());
			IBaseModel model = byCode.get(code);
			if (model == null || StringUtil.isNull(parentCode)) {
				continue;
			}
			// Looks in this import first, so a parent created in the same sheet can be linked
			// before it is saved; otherwise it uses an existing record found by code or name.
			Object parent = byCode.get(parentCode);
			if (parent == null) {
				parent = findByCodeOrName(modelName, parentCode);
			}
			// The property write goes through setFdParent, which in the tree models shown runs
			// ModelUtil.checkTreeCycle.
			if (parent instanceof IBaseTreeModel && model instanceof IBaseTreeModel) {
				PropertyUtils.setProperty(model, "fdParent", parent);
			}
		}
	}

	/**
	 * 列标题：属性的显示名称，取不到时为属性名
	 */
	public static String getTitleText(FsscBaseImportContext context, FsscBaseImportColumn col) {
		// The label comes from the dictionary's resource key; it falls back to the property name
		// when the key or its text is empty.
		SysDictCommonProperty property = context.getFdDict().getPropertyMap().get(col.getFdName());
		if (property != null && StringUtil.isNotNull(property.getMessageKey())) {
			String text = ResourceUtil.getString(property.getMessageKey());
			if (StringUtil.isNotNull(text)) {
				return text;
			}
		}
		return col.getFdName();
	}

	/**
	 * 导出的单元格文本：对象为编码（没有时为名称），列表以分号连接，布尔为是/否，日期为yyyy-MM-dd
	 */
	public static String getContentText(FsscBaseImportContext context, FsscBaseImportColumn col,
			IBaseModel model) throws Exception {
		// A property without a getter exports as an empty cell.
		if (!PropertyUtils.isReadable(model, col.getFdName())) {
			return "";
		}
		return toText(PropertyUtils.getProperty(model, col.getFdName()));
	}

	private static String toText(Object value) throws Exception {
		if (value == null) {
			return "";
		} else if (value instanceof Collection) {
			// Each element follows the same rules: two companies coded C01 and C02 give "C01;C02",
			// which toValue reads back as the same list.
			List<String> texts = new ArrayList<String>();
			for (Object item : (Collection<?>) value) {
				texts.add(toText(item));
			}
			return StringUtil.join(texts, ";");
		} else if (value instanceof IBaseModel) {
			// Reference text is fdCode, then fdName when the code is null or unreadable, and fdId
			// as a last resort.
			Object text = PropertyUtils.isReadable(value, "fdCode") ? PropertyUtils.getProperty(value, "fdCode")
					: null;
			if (text == null && PropertyUtils.isReadable(value, "fdName")) {
				text = PropertyUtils.getProperty(value, "fdName");
			}
			return text == null ? ((IBaseModel) value).getFdId() : text.toString();
		} else if (value instanceof Boolean) {
			// Yes/no text comes from the message.yes and message.no resources.
			return ResourceUtil.getString((Boolean) value ? "message.yes" : "message.no");
		} else if (value instanceof Date) {
			return DateUtil.convertDateToString((Date) value, DateUtil.PATTERN_DATE);
		}
		return value.toString();
	}

	/**
	 * 标题样式：加粗、居中、细边框
	 */
	public static CellStyle getTitleStyle(Workbook workbook) {
		// Starts from the content style, so titles keep the thin borders and text format. Each
		// call creates a new style and font in the workbook.
		CellStyle style = getNormalStyle(workbook);
		Font font = workbook.createFont();
		font.setBold(true);
		style.setFont(font);
		style.setAlignment(CellStyle.ALIGN_CENTER);
		return style;
	}

	/**
	 * 内容样式：细边框、文本格式
	 */
	public static CellStyle getNormalStyle(Workbook workbook) {
		CellStyle style = workbook.createCellStyle();
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setBorderRight(CellStyle.BORDER_THIN);
		// "@" is Excel's text format, so typed codes such as 001 keep their leading zeros.
		style.setDataFormat(workbook.createDataFormat().getFormat("@"));
		return style;
	}

	/**
	 * 模板中前columnCount列（第2行起）只接受文本
	 */
	public static DataValidation setString(int columnCount) {
		// Covers rows 1 to 65535, everything below the title in an .xls sheet, and columns 0 to
		// columnCount-1.
		CellRangeAddressList regions = new CellRangeAddressList(1, 65535, 0, columnCount - 1);
		// A text length of at least 0 accepts any entry. HSSFDataValidation applies to .xls
		// workbooks.
		DVConstraint constraint = DVConstraint.createNumericConstraint(
				DataValidationConstraint.ValidationType.TEXT_LENGTH,
				DataValidationConstraint.OperatorType.GREATER_OR_EQUAL, "0", null);
		return new HSSFDataValidation(regions, constraint);
	}

	/**
	 * 单元格的文本
	 */
	public static String getCellStringValue(Cell cell) {
		// Cell text comes from the platform's ImportUtil.getCellValue.
		return ImportUtil.getCellValue(cell);
	}
}
