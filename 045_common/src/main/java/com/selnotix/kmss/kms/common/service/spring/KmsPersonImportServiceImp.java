/*
 * Reads an uploaded spreadsheet of people and matches each data row to an existing available
 * person by login name and name, reporting matches and per-row errors as JSON. addData opens the
 * workbook, takes its first sheet and rejects files that cannot be read or hold no data rows;
 * importPerson then finds the name and login-name columns from the header row and checks each
 * later row. Errors build up as "[row;message]" segments in one string. exportErrExcel receives
 * that string back from the request, splits it and writes it into an error spreadsheet, and
 * putAddData logs each entry when find logging is allowed.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.service.IKmsPersonImportService;
import com.selnotix.kmss.kms.common.util.KmsCommonExportUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 导入用户信息
 */
public class KmsPersonImportServiceImp extends BaseServiceImp implements IKmsPersonImportService {
	private Logger logger  = LoggerFactory.getLogger(KmsPersonImportServiceImp.class);



	/**
	 * Returns the same JSON shape on every path: rowNum, success, error.errorInfo, sucNum and
	 * errNum. Early failures report sucNum 0 and errNum 1.
	 */
	@Override
	public JSONObject addData(InputStream inputStream) throws Exception {
		Workbook wb = null;
		Sheet sheet = null;
		KmssMessages messages = new KmssMessages();
		String versionInfo = ResourceUtil.getString("person.import.tip13", "kms-common");
		String dataInfo = ResourceUtil.getString("person.import.tip14", "kms-common");
		JSONObject rstJSON = new JSONObject();
		JSONObject sucJSON = new JSONObject();
		JSONObject errorJSON = new JSONObject();
		String errorStr = "";
		try {

			// Any failure to open the file or get its first sheet is reported with the version
			// tip. sheet is assigned only by the last statement here, so in both catch blocks it
			// is still null and rowNum comes out as 0.
			wb = WorkbookFactory.create(inputStream);
			sheet = wb.getSheetAt(0);
			
		} catch (OfficeXmlFileException e) {
			errorJSON.put("errorInfo", versionInfo);
			rstJSON.put("rowNum", sheet == null ? 0 : sheet.getLastRowNum());
			rstJSON.put("success", sucJSON);
			rstJSON.put("error", errorJSON);
			rstJSON.put("sucNum", 0);
			rstJSON.put("errNum", 1);
			return rstJSON;
		} catch (Exception e) {
			errorJSON.put("errorInfo", versionInfo);
			rstJSON.put("rowNum", sheet == null ? 0 : sheet.getLastRowNum());
			rstJSON.put("success", sucJSON);
			rstJSON.put("error", errorJSON);
			rstJSON.put("sucNum", 0);
			rstJSON.put("errNum", 1);
			return rstJSON;
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
		// getLastRowNum is zero-based, so a sheet holding only the header row gives 0 and is
		// rejected as having no data.
		int rowNum = sheet.getLastRowNum();
		if (rowNum < 1) {
			dataInfo = ResourceUtil.getString("person.import.tip2", "kms-common");
			errorJSON.put("errorInfo", dataInfo);
			rstJSON.put("rowNum", sheet.getLastRowNum());
			rstJSON.put("success", sucJSON);
			rstJSON.put("error", errorJSON);
			rstJSON.put("sucNum", 0);
			rstJSON.put("errNum", 1);
			return rstJSON;
		}
		return importPerson(sheet);
	}

	/**
	 * Scans every row of the sheet. Found people add their id and name to semicolon-joined lists,
	 * and each failing row adds one bracketed segment to the error string.
	 */
	private JSONObject importPerson(Sheet sheet) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject sucJSON = new JSONObject();
		JSONObject errorJSON = new JSONObject();
		String errorStr = "";
		// 登录名下标
		int logNameIndex = 0;
		// 人员名称index下标
		int nameIndex = 0;
		String fdLogName = "";
		String fdName = "";
		String fdIds = new String();
		String fdNames = new String();
		Boolean userFlag = true;
		// 最终显示错误信息
		String error = "";
		int sucNum = 0;
		int errNum = 0;

		//验证登陆名重复的情况下 id是否已经添加过ids不重复
		List<String> ids = new ArrayList<String>();
		// Holds the id of the person matched most recently, checked against ids so that one person
		// is added only once.
		String tmp_id = "";

		// Row 0 is the header; the loop includes the last index, so every data row is visited.
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			int errorIndex = i;
			String docContent = "";
			Row row = sheet.getRow(i);
			if (row != null) {
				int cellNum = row.getLastCellNum();
				// Column positions come from matching header text to localized labels. If either
				// label is missing, its index stays 0. With both at 0, the login branch below is
				// never reached, numFlag cannot exceed 1, and every row fails with tip18.
				if (i == 0) {
					for (int j = 0; j < cellNum; j++) {
						String value = ImportUtil.getCellValue(row.getCell((short) j));
						if (ResourceUtil.getString("person.name", "kms-common").equals(value)) {
							nameIndex = j;
						}
						if (ResourceUtil.getString("person.loginName", "kms-common").equals(value)) {
							logNameIndex = j;
						}
					}
				} else {
					// Counts the non-empty name and login cells. Only when both are filled
					// (numFlag 2) is the person looked up.
					int numFlag = 0;
					for (int j = 0; j < cellNum; j++) {
						if (nameIndex == j) {// 人员名称
							fdName = "";
							fdName = ImportUtil.getCellValue(row.getCell((short) nameIndex));
							if (StringUtil.isNotNull(fdName)) {
								numFlag++;
							}
							docContent += j + ":" + fdName + ",";

						} else if (logNameIndex == j) {// 登录名
							fdLogName = "";
							fdLogName = ImportUtil.getCellValue(row.getCell((short) logNameIndex));
							if (StringUtil.isNotNull(fdLogName)) {
								numFlag++;
							}
							docContent += j + ":" + fdLogName + ",";

						} else {// 其他列值
							String value = ImportUtil.getCellValue(row.getCell((short) j));
							if (StringUtil.isNull(value)) {
								value = "";
								docContent += j + ":" + value + ",";
							} else {
								docContent += j + ":" + value + ",";
							}
						}
					}
					if (numFlag > 1) {
						ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
						HQLInfo info = new HQLInfo();
						// Matches people whose availability flag is true or unset.
						String whereBlock = "sysOrgPerson.fdLoginName=:fdLoginName and (sysOrgPerson.fdIsAvailable is null or sysOrgPerson.fdIsAvailable =:fdIsAvailable )";
						info.setWhereBlock(whereBlock);
						info.setParameter("fdLoginName", fdLogName);
						info.setParameter("fdIsAvailable", true);
						SysOrgPerson sysOrgPerson = new SysOrgPerson();
						List<SysOrgPerson> sysOrgPersonList = sysOrgPersonService.findList(info);
						if (sysOrgPersonList.size() > 0) {
							Boolean personFlag = false;
							// 登录名区分大小写，此处精确匹配
							for (SysOrgPerson person : sysOrgPersonList) {
								if (person.getFdLoginName().equals(fdLogName)) {
									personFlag = true;
									sysOrgPerson = person;
									break;
								}
							}
							if (personFlag) {
								// The name cell must equal the stored name exactly. For example,
								// login "bob" with name "Bobby" when the stored name is "Bob"
								// fails with tip16.
								if (fdName.equals(sysOrgPerson.getFdName())) {
									tmp_id = sysOrgPerson.getFdId() ;
									// A second row resolving to an already added person counts as
									// an error (tip19), not a success.
									if (!ids.contains(tmp_id)) {
										fdIds += tmp_id;
										fdIds += ";";
										fdNames += sysOrgPerson.getFdName();
										fdNames += ";";
										sucNum++;
										ids.add(tmp_id);
									} else {
										// Converts the zero-based index to the one-based row
										// number shown in the sheet; for example, i = 3 is
										// reported as row 4.
										errorIndex = i + 1;
										String message = ResourceUtil.getString("person.import.tip19", "kms-common");
										error += "[" + errorIndex + ";" + message + "]";
										errNum++;
									}
								} else {
									errorIndex = i + 1;
									String message =ResourceUtil.getString("person.import.tip16", "kms-common");
									error += "[" + errorIndex + ";" + fdLogName + ":" + message + "]";
									errNum++;

								}
							} else {
								errorIndex = i + 1;
								String message =ResourceUtil.getString("person.import.tip15", "kms-common");
								error += "[" + errorIndex + ";" + fdLogName + ":" + message + "]";
								errNum++;
							}
						} else {
							errorIndex = i + 1;
							String message =ResourceUtil.getString("person.import.tip15", "kms-common");
							error += "[" + errorIndex + ";" + fdLogName + ":" +message + "]";
							errNum++;
						}
					} else {
						errorIndex = i + 1;
						String message =ResourceUtil.getString("person.import.tip18", "kms-common");
						error += "[" + errorIndex + ";" + message + "]";
						errNum++;
					}
				}
			} else {
				// Rows that are physically absent count as errors, just like rows with a missing
				// name or login.
				errorIndex = i + 1;
				String message = ResourceUtil.getString("person.import.tip18", "kms-common");
				error += "[" + errorIndex + ";" +message + "]";
				errNum++;
			}
		}
		JSONObject rstJSON = new JSONObject();
		// Drops the trailing separator, so "id1;id2;" becomes "id1;id2".
		if (StringUtil.isNotNull(fdIds)) {
			fdIds = fdIds.substring(0,fdIds.length()-1) ;
		}
		if (StringUtil.isNotNull(fdNames)) {
			fdNames = fdNames.substring(0,fdNames.length()-1) ;
		}
		sucJSON.put("ids", fdIds);
		sucJSON.put("names", fdNames);
		if (UserOperHelper.allowLogOper("Action_Find", "") && StringUtil.isNotNull(fdIds)) {
			UserOperContentHelper.putFind(fdIds, fdNames, null);
		}
		errorJSON.put("errorInfo", error);
		// With no gaps, the zero-based last index equals the number of data rows after the header.
		rstJSON.put("rowNum", sheet.getLastRowNum());
		rstJSON.put("success", sucJSON);
		rstJSON.put("error", errorJSON);
		rstJSON.put("sucNum", sucNum);
		rstJSON.put("errNum", errNum);
		return rstJSON;
	}

	/**
	 * Turns the error string produced by importPerson back into rows of a downloadable spreadsheet
	 * with a number column and an error-text column.
	 */
	@Override
	public void exportErrExcel(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String title = ResourceUtil.getString("person.import.tip17", "kms-common") ;
		title = URLEncoder.encode(title, "UTF-8");
		String errorInfo = request.getParameter("errorInfo");
		// String.split drops trailing empty pieces, so "[2;msg][5;bob:msg]" yields "[2;msg" and
		// "[5;bob:msg", with no empty third piece.
		String[] eInfoStr = errorInfo.split("]");
		List<String> eInfoList = Arrays.asList(eInfoStr);
		List<Object[]>  contentList = new ArrayList<Object[]>();
		boolean syslogflag = UserOperHelper.allowLogOper("Action_Find", "");
		for (String eInfoRow : eInfoList) {
			// Removes the leading "[", so "[2;msg" becomes "2;msg" and splits into "2" and "msg".
			eInfoRow = eInfoRow.substring(1,eInfoRow.length());
			String[] eInfoColStr = eInfoRow.split(";");
			// Pieces with a row number fill both columns. A piece without one goes into the
			// error-text column with an empty number column.
			if (eInfoColStr.length>1){	
				contentList.add(eInfoColStr);
			}else{
				Object[] objs = new Object[5] ;
				objs[0] = "";
				objs[1] = eInfoColStr[0];
				contentList.add(objs);
			}
			this.putAddData(syslogflag,eInfoColStr);
		}
		List<String> columnList = new ArrayList<String>();
		columnList.add(ResourceUtil.getString("person.import.Number", "kms-common"));
		columnList.add(ResourceUtil.getString("person.import.error.datas", "kms-common"));
		KmsCommonExportUtil.exportExcel(request,response,columnList,contentList,title) ;
	}
	
	/**
	 * Logs one error entry as a find record when logging is enabled: the row number and text, or
	 * an empty number and the whole text when there is no separate number.
	 */
	private void putAddData(boolean syslogflag, String[] eInfoColStr){
		if(syslogflag == false){
			return;
		}
		//日志记录
		if (eInfoColStr.length>1){
			UserOperContentHelper.putFind(eInfoColStr[0], eInfoColStr[1], null);
		}else{
			UserOperContentHelper.putFind("", eInfoColStr[0], null);
		}
	}
}
