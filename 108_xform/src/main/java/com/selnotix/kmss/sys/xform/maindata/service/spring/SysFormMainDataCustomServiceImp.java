/*
 * Manages custom data records and their value rows: saving and loading records, Excel template
 * download, export and import, and inline editing of a single row. The download and the export
 * both build header columns through getFieldList and getExcelTitleList. Export then writes the
 * cells of each row in that same column order. The import does not rely on column position. It
 * rebuilds the same labels from the data dictionary and matches the header text of each column
 * against them. Every write goes through update, which stamps the alteror and the alter time on
 * records.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.upload.FormFile;
import com.opensymphony.util.BeanUtils;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.Hibernate;

public class SysFormMainDataCustomServiceImp extends BaseServiceImp implements ISysFormMainDataCustomService {

	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Stamps the current user and time only when someone is logged in and the model is a record;
	 * rows and other models go to the base update unchanged.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (UserUtil.getUser() != null && modelObj instanceof SysFormMainDataCustom) {
			SysFormMainDataCustom template = (SysFormMainDataCustom) modelObj;
			template.setDocAlteror(UserUtil.getUser());
			template.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}

	/**
	 * Plain delegation; the four-argument overload below is the one that reloads rows.
	 */
	@Override
	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy) throws Exception {
		return super.findByPrimaryKey(id, modelInfo, noLazy);
	}

	/**
	 * Returns the base result as is when subListLoad is true or the model is not a record;
	 * otherwise it re-queries the record's rows and swaps them into its list.
	 */
	@Override
	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy, boolean subListLoad) throws Exception {
		IBaseModel baseModel = super.findByPrimaryKey(id, modelInfo, noLazy);
		if (baseModel instanceof SysFormMainDataCustom) {
			if (subListLoad) {
				return baseModel;
			}
			SysFormMainDataCustom sysFormMainDataCustom = (SysFormMainDataCustom) baseModel;
			// Rows come from a separate query on the parent id, taking page 1 of 10000, so at most
			// 10000 rows are placed in the list.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(SysFormMainDataCustomList.class.getName());
			hqlInfo.setPageNo(1);
			hqlInfo.setRowSize(10000);
			hqlInfo.setWhereBlock("sysFormMainDataCustom.fdId=:mainFdId");
			hqlInfo.setParameter("mainFdId", id);
			Page page = findPage(hqlInfo);
			List<SysFormMainDataCustomList> sysFormMainDataCustomLists = page.getList();
			// Forces Hibernate to load the record when noLazy is false, before its collection is
			// read.
			if (!noLazy) {
				Hibernate.initialize(sysFormMainDataCustom);
			}
			// The swap happens only when the mapped collection already holds at least one row; a
			// null or empty collection is returned untouched.
			if (sysFormMainDataCustom != null && CollectionUtils.isNotEmpty(sysFormMainDataCustom.getSysFormMainDataCustomList())) {
				sysFormMainDataCustom.getSysFormMainDataCustomList().clear();
				sysFormMainDataCustom.getSysFormMainDataCustomList().addAll(sysFormMainDataCustomLists);
			}
			return sysFormMainDataCustom;
		}
		return baseModel;
	}

	/**
	 * Writes a sheet with headers and no data rows; a hasSuper parameter of "true" puts the two
	 * cascade columns in front.
	 */
	@Override
	public void downloadTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WorkBook workbook = new WorkBook();
		Locale locale = ResourceUtil.getLocaleByUser();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		sheet.setTitle("自定义数据模板");

		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList";
		List<String> fields = getFieldList(request.getParameter("hasSuper"));
		List titleList = getExcelTitleList(fields, modelName);
		sheet.setColumnList(titleList);
		sheet.setContentList(new ArrayList<>());

		workbook.addSheet(sheet);
		workbook.setFilename(sheet.getTitle());

		ExcelOutputImp output = new ExcelOutputImp();
		// In the test below && binds tighter than ||, so it matches the first token, or rv
		// together with Trident; matches use the default encoding, everything else UTF-8.
		String userAgent = request.getHeader("User-Agent");
		// 判断浏览器为360或是火狐，Chrome浏览器时使用UTF-8格式进行编码,IE浏览器用原生编码，解决下载的excel打开出现乱码的问题
		if (userAgent.contains("MSIE") || userAgent.contains("rv") && userAgent.contains("Trident")) {
			output.output(workbook, response);
		} else {
			output.output(workbook, response, "UTF-8");
		}
	}

	/**
	 * Fixed column order: with "true" in any case the list is [fdCascade, fdValueText, fdValue,
	 * fdOrder]; with null or anything else it is the last three.
	 */
	private List<String> getFieldList(String isCascade) {
		List<String> fields = new ArrayList<>();
		if (StringUtil.isNotNull(isCascade) && isCascade.equalsIgnoreCase("true")) {
			fields.add("fdCascade");
		}
		fields.add("fdValueText");
		fields.add("fdValue");
		fields.add("fdOrder");
		return fields;
	}

	/**
	 * Titles come from each field's message key in the user's locale. For example, with
	 * fdValueText language-supported and two languages whose texts are A and B, the columns are T,
	 * T(A), T(B), then fdValue, then fdOrder.
	 */
	private List<Column> getExcelTitleList(List<String> fields, String modelName) {
		List<Column> titles = new ArrayList<>();
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel dictModel = dataDict.getModel(modelName);
		Map propertyMap = dictModel.getPropertyMap();
		Locale locale = ResourceUtil.getLocaleByUser();
		for (int i = 0; i < fields.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) propertyMap.get(fields.get(i));
			Column col = new Column();
			String title = ResourceUtil.getString(property.getMessageKey(), locale);
			// fdCascade yields two columns, real-value title then show-value title, in the order
			// excelExport writes the linked row's value and text.
			if (property.getName().equals("fdCascade")) {
				col.setTitle(title + ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.realValueTitle", locale));
				titles.add(col);
				Column showCol = new Column();
				showCol.setTitle(title + ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.showValueTitle", locale));
				titles.add(showCol);
			} else {
				col.setTitle(title);
				titles.add(col);
				List<Map<String, String>> supportLangs = MultiLangTextGroupTag.getSupportLangs();
				// A language-supported field gets one extra column per supported language with
				// non-empty text, titled "label(text)"; languages with blank text are skipped.
				if (property != null && property.isLangSupport() && !CollectionUtils.isEmpty(supportLangs)) {
					for (int j = 0; j < supportLangs.size(); j++) {
						String localeSupport = supportLangs.get(j).get("text");
						if (StringUtil.isNull(localeSupport)) {
							continue;
						} else {
							String langText = localeSupport;
							Column colLang = new Column();
							// Same key and locale as title, so the label part equals title.
							String titleLang = ResourceUtil.getString(property.getMessageKey(), locale);
							colLang.setTitle(titleLang + "(" + langText + ")");
							titles.add(colLang);
						}
					}
				}
			}
		}
		return titles;
	}

	/**
	 * Exports every row of the record named by the fdId parameter; cell order must stay in step
	 * with getExcelTitleList, since the headers come from there.
	 */
	@Override
	public void excelExport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		SysFormMainDataCustom sysFormMainDataCustom = (SysFormMainDataCustom) findByPrimaryKey(fdId);
		List<SysFormMainDataCustomList> datas = sysFormMainDataCustom.getSysFormMainDataCustomList();
		WorkBook workbook = new WorkBook();
		Locale locale = ResourceUtil.getLocaleByUser();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		sheet.setTitle("表单自定义数据导出--" + sysFormMainDataCustom.getDocSubject());

		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList";
		// The record's own isCascade flag decides whether cascade columns appear, unlike the
		// template, which reads a request parameter.
		List<String> fields = getFieldList(sysFormMainDataCustom.getIsCascade());
		List<Column> titleList = getExcelTitleList(fields, modelName);
		sheet.setColumnList(titleList);

		List contentList = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			List<String> fieldList = new ArrayList<>();
			SysFormMainDataCustomList data = datas.get(i);
			for (int j = 0; j < fields.size(); j++) {
				String field = fields.get(j);
				// The two cascade cells come from the linked row: its real value, then its display
				// value.
				if (field.equals("fdCascade")) {
					fieldList.add(data.getFdCascade().getFdValue());
					fieldList.add(data.getFdCascade().getFdValueText());
				} else {
					// Other fields are read by property name, and null becomes an empty cell;
					// per-language values then follow to fill the extra language columns.
					Object fieldValue = BeanUtils.getValue(data, field);
					if (fieldValue == null) {
						fieldValue = "";
					}
					fieldList.add(fieldValue.toString());
					List<String> supportValueLangs = getFdValueTextLange(data, field);
					if (!CollectionUtils.isEmpty(supportValueLangs)) {
						for (int z = 0; z < supportValueLangs.size(); z++) {
							fieldList.add(supportValueLangs.get(z));
						}
					}
				}
			}
			contentList.add(fieldList);
		}
		sheet.setContentList(contentList);

		workbook.addSheet(sheet);
		workbook.setFilename(sheet.getTitle());

		ExcelOutputImp output = new ExcelOutputImp();
		// This test adds a third token to the two used for the template.
		String userAgent = request.getHeader("User-Agent");
		// 判断浏览器为360或是火狐，Chrome浏览器时使用UTF-8格式进行编码,IE浏览器用原生编码，解决下载的excel打开出现乱码的问题
		if (userAgent.contains("MSIE") || userAgent.contains("rv") && userAgent.contains("Trident") || userAgent.contains("Edge")) {
			output.output(workbook, response);
		} else {
			output.output(workbook, response, "UTF-8");
		}
	}

	/***
	 * 根据传入的属性名获取模型的显示值的多语言情况
	 * @throws Exception
	 **/
	private List<String> getFdValueTextLange(SysFormMainDataCustomList model, String propName) throws Exception {
		// Looks up propName in the dictionary of the row's own class. When that property is
		// language-supported, it returns one entry per supported language, in order; otherwise it
		// returns an empty list.
		List<String> supportValueLangs = new ArrayList<>();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(model.getClass().getName());
		List<Map<String, String>> supportLangs = MultiLangTextGroupTag.getSupportLangs();
		SysDictCommonProperty prop = dictModel.getPropertyMap().get(propName);
		if (prop != null && prop.isLangSupport() && !CollectionUtils.isEmpty(supportLangs)) {

			for (int i = 0; i < supportLangs.size(); i++) {
				// A blank language value still yields an empty entry so positions stay aligned.
				String langValue = supportLangs.get(i).get("value");
				if (StringUtil.isNull(langValue)) {
					supportValueLangs.add("");
				} else {
					// The key suffix is the part after the first hyphen, e.g. value "en-US" reads
					// "fdValueTextUS"; with no hyphen, indexOf gives -1 and the whole value is
					// used.
					String langText = langValue.substring(langValue.indexOf("-") + 1);
					String value_lang = model.getDynamicMap().get(propName + langText);
					supportValueLangs.add(value_lang);
				}
			}
		} else {
			return supportValueLangs;
		}
		return supportValueLangs;
	}

	/**
	 * Imports from the first sheet into the record named by fdId and returns JSON status "00", or
	 * "01" with errorlog. Header row 0 is matched to dictionary labels, and each later non-blank
	 * row becomes a new item unless a cell rejects it. A flag of "1" replaces existing rows; other
	 * values append.
	 */
	@Override
	public JSONObject loadExcel(HttpServletRequest request, FormFile file) throws Exception {
		JSONObject result = new JSONObject();
		InputStream input = file.getInputStream();
		Workbook wb = null;
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		// Any read failure leaves sheet null, which the check below reports as a format error.
		try {
			wb = WorkbookFactory.create(input);
			sheet = wb.getSheetAt(0);
		} catch (IOException e) {
			if (e.getMessage().startsWith("Invalid header signature")) {
				logger.error("上传文件格式错误！系统预期的文件为Excel文件格式。请勿上传其他类型的文件，或将其他类型文件的扩展名修改成xls后上传。");
			}
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		}

		if (sheet == null) {
			result.put("status", "01");
			result.put("errorlog", "上传文件格式错误！系统预期的文件为Excel文件格式。");
			result.put("datas", "");
			return result;
		}

		// getLastRowNum is zero-based, so a sheet holding only a header row counts as empty.
		if (sheet.getLastRowNum() <= 0) {
			result.put("status", "01");
			result.put("errorlog", "导入的Excel的数据不能为空！");
			result.put("datas", "");
			return result;
		}

		boolean allowLog = UserOperHelper.allowLogOper("loadExcel", SysFormMainDataCustom.class
				.getName());
		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList";
		SysDataDict dataDict = SysDataDict.getInstance();
		String fdId = request.getParameter("fdId");

		String flag = request.getParameter("flag");

		SysFormMainDataCustom sysFormMainDataCustom = (SysFormMainDataCustom) findByPrimaryKey(fdId);
		SysDictModel dictModel = dataDict.getModel(modelName);

		// 处理多语言
		List propertyList = dictModel.getPropertyList();
		List propertyLangsList = new ArrayList<>();
		for (Object obj : propertyList) {
			propertyLangsList.add(obj);
			if (obj instanceof SysDictCommonProperty) {
				SysDictCommonProperty property = (SysDictCommonProperty) obj;
				List<Map<String, String>> supportLangs = MultiLangTextGroupTag.getSupportLangs();
				if (property != null && property.isLangSupport() && !CollectionUtils.isEmpty(supportLangs)) {
					for (int j = 0; j < supportLangs.size(); j++) {
						String localeSupport = supportLangs.get(j).get("text");
						String localeSupportValue = supportLangs.get(j).get("value");
						// Languages missing text or value are skipped, as getExcelTitleList skips
						// blank texts.
						if (StringUtil.isNull(localeSupport) || StringUtil.isNull(localeSupportValue)) {
							continue;
						} else {
							String langText = localeSupport;
							// E.g. fdValueText with value "en-US" and text "English" gives a copy
							// named fdValueTextUS whose options map that name to "English".
							String langTextValue = localeSupportValue.substring(localeSupportValue.indexOf("-") + 1);
							SysDictCommonProperty propertyTemp = new SysDictCommonProperty();
							org.springframework.beans.BeanUtils.copyProperties(property, propertyTemp);
							propertyTemp.setName(property.getName() + langTextValue);
							Map options = new HashMap<>();
							options.put(propertyTemp.getName(), langText);
							propertyTemp.setOptions(options);
							propertyLangsList.add(propertyTemp);
						}
					}
				}
			}
		}

		// For each non-empty header cell, every candidate is compared ignoring case; a later match
		// for the same column overwrites an earlier one.
		Map<Integer, String> indexToPropertyName = new HashMap<>();
		Row titleRow = sheet.getRow(0);
		for (int i = 0; i < titleRow.getLastCellNum(); i++) {
			String cellValue = ImportUtil.getCellValue(titleRow.getCell((short) i));
			if (StringUtil.isNull(cellValue)) {
				continue;
			}
			for (Object obj : propertyLangsList) {
				String propertyName = "";
				String name = "";
				if (obj instanceof SysDictExtendProperty) {
					SysDictExtendProperty property = (SysDictExtendProperty) obj;
					propertyName = property.getName();
					name = property.getLabel();

				} else if (obj instanceof SysDictCommonProperty) {
					SysDictCommonProperty property = (SysDictCommonProperty) obj;
					Map options = property.getOptions();
					String langTxt = "";
					if (options != null) {
						langTxt = "(" + (String) options.get(property.getName()) + ")";
					}
					// Copies carry options, so their label becomes "label(text)", as written on
					// export; properties with null options get no suffix.
					name = ResourceUtil.getString(property.getMessageKey()) + langTxt;
					propertyName = property.getName();
				}
				// fdCascade is skipped when isCascade is "false"; otherwise it matches only the
				// real-value title, so the show-value column of an export is left unmapped.
				if (propertyName.equals("fdCascade")) {
					if (sysFormMainDataCustom.getIsCascade().equals("false")) {
						continue;
					} else {
						name += ResourceUtil.getString("sys-xform-maindata:sysFormMainDataCustom.realValueTitle", ResourceUtil
								.getLocaleByUser());
					}
				}
				if (cellValue.equalsIgnoreCase(name)) {
					indexToPropertyName.put(i, propertyName);
				}
			}
		}

		// Nothing matched, so the record is returned untouched with an error.
		if (indexToPropertyName.size() <= 0) {
			logger.error("没有匹配的列！");
			result.put("status", "01");
			result.put("errorlog", "导入的Excel找不到匹配的列！");
			result.put("datas", "");
			return result;
		}

		List<SysFormMainDataCustomList> sysFormMainDataCustomList = sysFormMainDataCustom.getSysFormMainDataCustomList();
		List<SysFormMainDataCustomList> oldDataList = null;
		String oldIsPage = null;
		// 如果允许记录日志，记录更改之前的日志数据
		if (allowLog) {
			if (sysFormMainDataCustomList != null) {
				oldDataList = new ArrayList<>();
				oldDataList.addAll(sysFormMainDataCustomList);
			}
			oldIsPage = sysFormMainDataCustom.getIsPage();
		}

		// Clearing here also empties realVal below, so a replace import checks duplicates only
		// within the sheet.
		if (flag.equals("1")) {
			sysFormMainDataCustomList.clear();
		}

		Map<String, SysFormMainDataCustomList> cascadeMap = new HashMap<>();
		// For any isCascade other than "true" the map stays empty.
		if (sysFormMainDataCustom.getIsCascade().equals("true")) {
			cascadeMap = buildCascadeMap(sysFormMainDataCustom);
		}
		boolean isError = false;
		StringBuffer errorMessages = new StringBuffer();
		// Seeded with the real values already kept, so a duplicate is caught whether it clashes
		// with an existing row or an earlier sheet row.
		Set<String> realVal = new HashSet<>();// 实际值集合，不能相同，否则无法对应
		for (int i = 0; i < sysFormMainDataCustomList.size(); i++) {
			realVal.add(sysFormMainDataCustomList.get(i).getFdValue());
		}
		StringBuffer repeatRealVal = new StringBuffer();
		// Messages number rows from 1, so sheet index i is reported as row i+1; the first data row
		// is row 2.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			if (isEmptyRow(row)) {
				continue;
			}
			SysFormMainDataCustomList item = new SysFormMainDataCustomList();
			item.setSysFormMainDataCustom(sysFormMainDataCustom);
			boolean isIgnore = false;
			// Columns are visited in HashMap order, and the first failing cell ends the row with
			// break.
			for (Map.Entry<Integer, String> entry : indexToPropertyName.entrySet()) {
				Cell cell = row.getCell(entry.getKey());
				String val = ImportUtil.getCellValue(cell);
				// Line breaks inside a cell are removed before any check.
				val = StringUtil.isNotNull(val) ? val.replaceAll("\r|\n", "") : val;
				String property = entry.getValue();
				// An empty cell rejects the row in every mapped column except fdOrder.
				if (StringUtil.isNull(val) && !"fdOrder".equals(property)) {
					logger.error("第" + (i + 1) + "行第" + (entry.getKey() + 1) + "列不能为空！");
					errorMessages.append("第" + (i + 1) + "行第" + (entry.getKey() + 1) + "列不能为空！\r\n");
					isIgnore = true;
					isError = true;
					break;
				}
				if (property.equals("fdCascade")) {
					if (cascadeMap.containsKey(val)) {
						item.setFdCascade(cascadeMap.get(val));
					} else {
						errorMessages.append("找不到第" + (i + 1) + "行对应的实际值：" + val + "," + "该条数据不进行导入！\r\n");
						isError = true;
						isIgnore = true;
						break;
					}
				} else if (property.equals("fdValue")) {
					// Duplicates are gathered for one summary message instead of one message per
					// row.
					if (!realVal.contains(val)) {
						realVal.add(val);
						BeanUtils.setValue(item, property, val);
					} else {
						repeatRealVal.append(i + 1 + ",");
						isIgnore = true;
						break;
					}
				} else if (property.equals("fdOrder")) {
					// 排序号有误时该行不导入，但继续处理该行的其他列
					try {
						// An empty order cell leaves fdOrder unset.
						if (StringUtil.isNotNull(val)) {
							item.setFdOrder(Long.valueOf(val));
						}
					} catch (Exception e) {
						logger.error("主数据第" + (i + 1) + "对应的排序号" + val + "数据类型为字符串，该条数据不进行导入！");
						errorMessages.append("主数据第" + (i + 1) + "行对应的排序号：" + val + ",数据类型为字符串，该条数据不进行导入" + "\r\n");
						isIgnore = true;
						isError = true;
					}
				} else {
					// 显示值处理
					if (property.contains("fdValueText")) {
						SysDictCommonProperty prop = dictModel.getPropertyMap().get("fdValueText");
						if (prop != null && prop.isLangSupport()) {
							if (!property.equals("fdValueText")) {
								item.getDynamicMap().put(property, val);
							} else {
								BeanUtils.setValue(item, property, val);
							}
						} else {
							BeanUtils.setValue(item, property, val);
						}
					} else {
						BeanUtils.setValue(item, property, val);
					}
				}
			}
			// Rows accepted earlier stay in the list even when later rows fail.
			if (!isIgnore) {
				sysFormMainDataCustomList.add(item);
			}
		}

		if (repeatRealVal.length() > 0) {
			isError = true;
			// Drops the trailing comma, e.g. "3,7," becomes "3,7".
			errorMessages.append("第 " + repeatRealVal.substring(0, repeatRealVal.length() - 1) + " 行实际值已存在,请修改完再导入！" + "\r\n");
		}

		// 如果允许记录日志，记录更改之后的日志数据
		if (allowLog) {
			IUserUpdateOper putUpdate = UserOperContentHelper.putUpdate(sysFormMainDataCustom);
			// Logs the snapshot taken above against the live list after the import.
			putUpdate.putSimple("sysFormMainDataCustomList", oldDataList, sysFormMainDataCustomList);
		}

		// 数据量超过上限时改为分页方式
		String maxNum = request.getParameter("maxNum");
		if (StringUtil.isNotNull(maxNum)) {
			// maxNum must parse as an integer; paging is switched on only when the final row count
			// is strictly larger.
			if (sysFormMainDataCustomList.size() > Integer.valueOf(maxNum)) {
				sysFormMainDataCustom.setIsPage("true");
				// 如果允许记录日志，记录更改之后的日志数据
				if (allowLog) {
					IUserUpdateOper putUpdate = UserOperContentHelper.putUpdate(sysFormMainDataCustom);
					putUpdate.putSimple("isPage", oldIsPage, "true");
				}
			}
		}

		// Saved whenever this point is reached, so accepted rows persist even when the status is
		// "01".
		update(sysFormMainDataCustom);
		if (!isError) {
			result.put("status", "00");
			result.put("datas", "");
		} else {
			result.put("status", "01");
			result.put("errorlog", errorMessages.toString());
		}
		return result;
	}

	private boolean isNumeric(String text) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(text);
		if (isNum.matches()) {
			return true;
		}
		return false;
	}

	/*
	 * 以关联数据的实际值为键，构建关联数据的映射
	 */
	private Map<String, SysFormMainDataCustomList> buildCascadeMap(SysFormMainDataCustom sysFormMainDataCustom) {
		// Keys the cascade record's rows by real value; a repeated real value keeps the last row.
		// This requires the record's cascade record to be set.
		Map<String, SysFormMainDataCustomList> cascadeMap = new HashMap<>();
		SysFormMainDataCustom mainModelCascade = sysFormMainDataCustom.getCascadeCustom();
		List<SysFormMainDataCustomList> cascadeList = mainModelCascade.getSysFormMainDataCustomList();
		for (int i = 0; i < cascadeList.size(); i++) {
			cascadeMap.put(cascadeList.get(i).getFdValue(), cascadeList.get(i));
		}
		return cascadeMap;
	}

	/*
	 * 判断Excel中该行是否是空白行
	 */
	private boolean isEmptyRow(Row row) {
		// A row is blank when it is missing, or when every cell up to getLastCellNum is null or
		// has empty text as ImportUtil reads it.
		if (row == null) {
			return true;
		}
		for (short j = 0; j < row.getLastCellNum(); j++) {
			Cell cell = row.getCell(j);
			if (cell != null && StringUtil.isNotNull(ImportUtil.getCellValue(cell))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void saveEditData(HttpServletRequest request) throws Exception{
		// Applies an inline edit from the JSON in the data parameter to one row; getString
		// requires the keys fdId, fdValueText, fdValue, fdOrder and fdCascadeId to be present.
		String data = request.getParameter("data");
		JSONObject dataJSON = JSONObject.fromObject(data);
		String fdId = dataJSON.getString("fdId");
		SysFormMainDataCustomList sysFormMainDataCustomList = (SysFormMainDataCustomList) findByPrimaryKey(fdId, "com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList", false);
		
		UserOperHelper.logUpdate("com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList");
		IUserUpdateOper updateOper = UserOperContentHelper.putUpdate(sysFormMainDataCustomList);
		
		// 原显示值 fdValueText
		updateOper.putSimple("fdValueText", sysFormMainDataCustomList.getFdValueText(), dataJSON.getString("fdValueText"));
		sysFormMainDataCustomList.setFdValueText(dataJSON.getString("fdValueText"));
		// 原实际值 fdValue
		updateOper.putSimple("fdValue", sysFormMainDataCustomList.getFdValue(), dataJSON.getString("fdValue"));
		sysFormMainDataCustomList.setFdValue(dataJSON.getString("fdValue"));
		// 原排序号 fdOrder
		String fdOrderText = dataJSON.getString("fdOrder");
		// An empty fdOrder clears the order; a non-numeric one throws and aborts before anything
		// is saved.
		Long fdOrder = StringUtil.isNotNull(fdOrderText) ? Long.valueOf(fdOrderText) : null;
		updateOper.putSimple("fdOrder", sysFormMainDataCustomList.getFdOrder(), fdOrder);
		sysFormMainDataCustomList.setFdOrder(fdOrder);
		// 原关联值 fdCascade
		String fdCascadeId = dataJSON.getString("fdCascadeId");
		// fdCascade changes only when a non-empty id is given; otherwise the current link is kept.
		if (StringUtil.isNotNull(fdCascadeId)) {
			SysFormMainDataCustomList fdCascade = (SysFormMainDataCustomList) findByPrimaryKey(fdCascadeId, "com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList", false);
			updateOper.putSimple("fdCascade", sysFormMainDataCustomList.getFdCascade(), fdCascade);
			sysFormMainDataCustomList.setFdCascade(fdCascade);
		}
		
		// update stamps nothing here, because the model is a row rather than a record.
		update(sysFormMainDataCustomList);
	}
}
