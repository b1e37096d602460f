/*
 * Stores each mass-data control's JSON in its own record, keyed by main model class name, main
 * model id and control id, and moves that data between the browser and Excel files. getMassData,
 * update and delete all build the same three-field HQL filter and act only on the first match.
 * Template download and export write a workbook whose columns come from a JSON column map, with
 * headers and cells iterated in the same key order. Upload reads the first sheet back into records
 * shaped as key to {value}, collects problems in KmssMessages and reports them as markup in the
 * result object.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.massdata.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.sys.xform.base.model.controls.massdata.SysFormMassData;
import com.selnotix.kmss.sys.xform.base.service.controls.massdata.ISysFormMassDataService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class SysFormMassDataServiceImp extends BaseServiceImp
		implements ISysFormMassDataService {

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject getMassData(HttpServletRequest request) throws Exception {
		JSONObject rs = new JSONObject();
		String mainModelName = request.getParameter("mainModelName");
		String mainFormId = request.getParameter("mainFormId");
		String controlId = request.getParameter("controlId");
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock((new StringBuilder(String.valueOf(tableName)))
				.append(".fdMainModelName=:mainModelName").append(" and ")
				.append(tableName).append(".fdMainModelId=:mainFormId")
				.append(" and ").append(tableName)
				.append(".fdControlId=:controlId").toString());
		hql.setParameter("mainModelName", mainModelName);
		hql.setParameter("mainFormId", mainFormId);
		hql.setParameter("controlId", controlId);
		List records = findList(hql);
		if (records.size() > 0) {
			String massData = ((SysFormMassData) records.get(0)).getFdMassData();
			if (StringUtil.isNotNull(massData))
				rs = JSONObject.fromObject(massData);
		}
		return rs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String update(IBaseModel model, String controldId, Object val)
			throws Exception {
		String recordId = "";
		String modelName = ModelUtil.getModelClassName(model);
		String value = "";
		String modelId = model.getFdId();
		// Any value that is not a String, null included, is stored as the empty string.
		if (val != null && val instanceof String) {
			value = (String) val;
		}
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock((new StringBuilder(String.valueOf(tableName)))
				.append(".fdMainModelName=:fdMainModelName and ")
				.append(tableName).append(".fdMainModelId=:fdMainModelId and ")
				.append(tableName).append(".fdControlId=:fdControlId")
				.toString());
		hql.setParameter("fdMainModelName", modelName);
		hql.setParameter("fdMainModelId", modelId);
		hql.setParameter("fdControlId", controldId);
		List records = findList(hql);
		// An existing record always keeps its id. Its text is overwritten only when the new value
		// parses as a JSON object, so a non-JSON value leaves the stored data untouched and just
		// returns the id.
		if (records.size() > 0) {
			SysFormMassData sysFormMassData = (SysFormMassData) records.get(0);
			recordId = sysFormMassData.getFdId();
			if (isjson(value)) {
				sysFormMassData.setFdMassData(value);
				getBaseDao().update(sysFormMassData);
			}
		} else {
			SysFormMassData sysFormMassData = new SysFormMassData();
			sysFormMassData.setFdControlId(controldId);
			sysFormMassData.setFdMainModelName(modelName);
			sysFormMassData.setFdMainModelId(modelId);
			sysFormMassData.setFdMassData(value);
			recordId = add(sysFormMassData);
		}
		return recordId;
	}

    /**
     * True when json-lib can build a JSONObject from the text; any exception it throws means
     * false.
     */
    private boolean isjson(String string) {
        try {
            JSONObject.fromObject(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

	@Override
	public void downloadTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Locale locale = ResourceUtil.getLocaleByUser();
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		sheet.setTitle(ResourceUtil.getString("sys-xform:sysFormMassData.downloadTemplate"));
		JSONObject columnInfos = getColumnInfos(request);
		buildTitle(sheet, columnInfos);
		sheet.setContentList(new ArrayList<>());
		workbook.addSheet(sheet);
		workbook.setFilename(sheet.getTitle());
		ExcelOutputImp output = new ExcelOutputImp();
		output.output(workbook, request, response);
	}

	@SuppressWarnings("unchecked")
	private void buildTitle(Sheet sheet, JSONObject columnInfos) {
		Iterator<String> keys = columnInfos.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Column col = new Column();
			col.setTitle(columnInfos.getJSONObject(key).getString("title"));
			sheet.addColumn(col);
		}
	}

	@Override
	public void uploadExcel(FormFile file, JSONObject rs,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		Workbook wb = createWorkBook(file, messages);
		if (wb == null) {
			rs.put("status", "0");
			rs.put("msg", msg2String(messages));
			return;
		}
		org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
		JSONObject columnInfos = getColumnInfos(request);
		JSONArray records = new JSONArray();
		readSheet(sheet, columnInfos, records, messages);
		JSONObject excelData = new JSONObject();
		excelData.put("records", records);
		rs.put("excel", excelData);
		if (messages.hasError()) {
			rs.put("status", "0");
			rs.put("msg", msg2String(messages));
		}
	}

	/**
	 * Falls back to an empty map when the parameter is absent, which gives a template with no
	 * columns and an upload in which no header matches.
	 */
	private JSONObject getColumnInfos(HttpServletRequest request) {
		JSONObject columns = null;
		String columnInfosStr = request.getParameter("columnInfos");
		if (StringUtil.isNotNull(columnInfosStr))
			columns = JSONObject.fromObject(columnInfosStr);
		else
			columns = new JSONObject();
		return columns;
	}

	/**
	 * Each message becomes a span followed by a line break, for display as HTML.
	 */
	private String msg2String(KmssMessages messages) {
		List<KmssMessage> msgList = messages.getMessages();
		StringBuilder rtnVal = new StringBuilder();
		for (int i = 0; i < msgList.size(); i++) {
			KmssMessage msg = msgList.get(i);
			String msgInfo = getMessageInfo(msg);
			rtnVal.append("<span class=msglist>");
			rtnVal.append(msgInfo);
			rtnVal.append("</span>");
			rtnVal.append("<br style=\"font-size:18px\">");
		}
		return rtnVal.toString();
	}

	private String getMessageInfo(KmssMessage msg) {
		// When the first parameter is a JSONObject, all parameters are ignored and only the key's
		// text is returned. Otherwise nested KmssMessage parameters are first resolved recursively
		// and replaced in params by their text before formatting.
		Object params[] = msg.getParameter();
		if (params != null) {
			if (params[0] instanceof JSONObject) {
				return ResourceUtil.getString(msg.getMessageKey());
			}
			for (int i = 0; i < params.length; i++)
				if (params[i] instanceof KmssMessage)
					params[i] = getMessageInfo((KmssMessage) params[i]);

			return ResourceUtil.getString(msg.getMessageKey(), null,
					null, params);
		} else {
			return ResourceUtil.getString(msg.getMessageKey());
		}
	}

	private void readSheet(org.apache.poi.ss.usermodel.Sheet sheet,
			JSONObject columnInfos, JSONArray records, KmssMessages messages) {
		// Row 0 is the header, and each later row up to getLastRowNum becomes one record, even a
		// blank one. Only columns whose header matches a configured title are kept. For example,
		// headers Name and Note with the map {c1:{title:Name}} give {c1:{value:"Bob"}} and drop
		// Note.
		if (validateSheet(sheet, columnInfos, messages)) {
			Row titleRow = sheet.getRow(0);
			Map<String, String> colTitle2Key = buildColMapping(titleRow,
					columnInfos);
			// Stops with an error and no records when no header matches any configured title.
			if (colTitle2Key.isEmpty()) {
				messages.addError(new KmssMessage("sys-xform:sysFormMassData.upload.err.noValidCol"));
				return;
			}
			int lastRowNum = sheet.getLastRowNum();
			int lastColNum = titleRow.getLastCellNum();
			for (int i = 1; i <= lastRowNum; i++) {
				Row row = sheet.getRow(i);
				JSONObject rowData = new JSONObject();
				for (short j = 0; j < lastColNum; j++) {
					String titleTxt = ImportUtil.getCellValue(titleRow
							.getCell(j));
					// Duplicate header text maps to a single key, so a later column with the same
					// header overwrites the earlier value in rowData.
					if (colTitle2Key.containsKey(titleTxt)) {
						String columnKey = colTitle2Key
								.get(titleTxt);
						JSONObject colInfo = new JSONObject();
						// blank rows are not stored in the sheet
						Cell cell = row != null ? row.getCell(j) : null;
						String value = "";
						if (cell != null)
							value = getCellValue(cell,
									columnInfos.getJSONObject(columnKey),
									messages);

						colInfo.put("value", value);
						rowData.put(columnKey, colInfo);
					}
				}

				records.add(rowData);
			}

			return;
		}
	}

	private String getCellValue(Cell cell, JSONObject colInfo,
			KmssMessages messages) {
		String val = "";
		String type = colInfo.getString("type");
		switch (cell.getCellType()) {
		case 0:
			// Numeric cells in Date, DateTime or Time columns are formatted as dates, not as
			// numbers.
			if (isDate(type)) {
				val = getExcelDateValue(type, cell, messages);
				break;
			}
			// read the number as displayed text, then restore the numeric cell
			Double d = Double.valueOf(cell.getNumericCellValue());
			cell.setCellType(1);
			val = cell.getRichStringCellValue().getString();
			cell.setCellValue(d.doubleValue());
			cell.setCellType(0);
			break;

		case 4:
			val = (new Boolean(cell.getBooleanCellValue())).toString();
			break;

		case 3:
		case 5:
			break;

		case 1:
		default:
			val = cell.getRichStringCellValue().getString();
			break;
		}
		val = ImportUtil.formatString(val.trim());
		return val;
	}

	private String getExcelDateValue(String type, Cell cell,
			KmssMessages messages) {
		String val = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					ResourceUtil.getString((new StringBuilder(
							"date.format.")).append(type.toLowerCase())
							.toString()));
			val = sdf.format(cell.getDateCellValue());
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(new KmssMessage("sys-xform:sysFormMassData.upload.err.dateFormatError",
					String.valueOf(cell.getNumericCellValue())));
		}
		return val;
	}

	/**
	 * Each case is confirmed with equals, so the match is case-sensitive and only exactly Date,
	 * DateTime or Time return true.
	 */
	private boolean isDate(String type) {
		boolean isDate = false;
		String s = type;
		switch (type.hashCode()) {
		case 2122702:
			if (!s.equals("Date"))
				break;
			isDate = true;
			break;

		case 1857393595:
			if (!s.equals("DateTime"))
				break;
			isDate = true;
			break;

		case 2606829:
			if (!s.equals("Time"))
				break;
			isDate = true;
			break;
		}
		return isDate;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> buildColMapping(Row titleRow,
			JSONObject columnInfos) {
		Map<String, String> colTitle2Key = new HashMap<>();
		for (int i = 0; i < titleRow.getLastCellNum(); i++) {
			String cellValue = ImportUtil.getCellValue(titleRow
					.getCell((short) i));
			Iterator<String> infoKeys = columnInfos.keys();
			while (infoKeys.hasNext()) {
				String key = infoKeys.next();
				if (columnInfos.getJSONObject(key).getString("title")
						.equals(cellValue)) {
					colTitle2Key.put(cellValue, key);
					break;
				}
			}
		}
		return colTitle2Key;
	}

	private boolean validateSheet(org.apache.poi.ss.usermodel.Sheet sheet,
			JSONObject columnInfos, KmssMessages messages) {
		boolean noError = true;
		if (sheet.getLastRowNum() <= 0) {
			KmssMessage message = new KmssMessage("sys-xform:sysFormMassData.upload.err.notNull");
			messages.addError(message);
			noError = false;
		}
		return noError;
	}

	private Workbook createWorkBook(FormFile file, KmssMessages messages)
			throws Exception {
		Workbook wb = null;
		InputStream input = file.getInputStream();
		try {
			wb = WorkbookFactory.create(input);
		} catch (IOException e) {
			if (e.getMessage() != null && e.getMessage().startsWith("Invalid header signature")) {
				KmssMessage message = new KmssMessage("sys-transport:sysTransport.import.file");
				messages.addError(message);
			} else {
				messages.addError(new KmssMessage("sys-transport:sysTransport.import.file"));
			}
		} catch (OfficeXmlFileException e) {
			KmssMessage message = new KmssMessage("sys-transport:sysTransport.import.file.version.error");
			messages.addError(message);
		} catch (InvalidFormatException e) {
			e.printStackTrace();
			messages.addError(new KmssMessage("sys-transport:sysTransport.import.file"));
		} finally {
			input.close();
		}
		return wb;
	}

	@Override
	public void excelExport(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Locale locale = ResourceUtil.getLocaleByUser();
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		JSONObject config = JSONObject.fromObject(request.getParameter("cfg"));
		JSONObject columnInfos = config.getJSONObject("columns");
		buildTitle(sheet, columnInfos);
		JSONArray datas = config.getJSONArray("data");
		buildExcelContent(columnInfos, datas, sheet);
		sheet.setTitle(config.getString("label"));
		workbook.addSheet(sheet);
		workbook.setFilename(sheet.getTitle());
		ExcelOutputImp output = new ExcelOutputImp();
		output.output(workbook, request, response);
	}

	@SuppressWarnings("unchecked")
    private void buildExcelContent(JSONObject columnInfos, JSONArray datas,
			Sheet sheet) {
		for (int i = 0; i < datas.size(); i++) {
			JSONObject record = datas.getJSONObject(i);
			List excelRow = new ArrayList<>();
			Iterator<String> keys = columnInfos.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (record.containsKey(key))
					excelRow.add(record.getJSONObject(key).getString("value"));
				else
					excelRow.add("");
			}
			if (!excelRow.isEmpty())
				sheet.addContent(excelRow);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void delete(IBaseModel model, String controldId)
			throws Exception {
		String recordId = "";
		String modelName = ModelUtil.getModelClassName(model);
		String value = "";
		String modelId = model.getFdId();
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock((new StringBuilder(String.valueOf(tableName)))
				.append(".fdMainModelName=:fdMainModelName and ")
				.append(tableName).append(".fdMainModelId=:fdMainModelId and ")
				.append(tableName).append(".fdControlId=:fdControlId")
				.toString());
		hql.setParameter("fdMainModelName", modelName);
		hql.setParameter("fdMainModelId", modelId);
		hql.setParameter("fdControlId", controldId);
		List records = findList(hql);
		if (records.size() > 0) {
			SysFormMassData sysFormMassData = (SysFormMassData) records.get(0);
			delete(sysFormMassData);
		}
	}
}
