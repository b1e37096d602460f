/*
 * Declares spreadsheet import for a model. Configs are found by model or app id, a workbook
 * template is built for a locale, and importData reads an input stream and returns the collected
 * messages. threadImportData takes a thread context with a start and end index, and importRowData
 * takes one row with a shared ImportContext and the thread context. Collected messages can then be
 * saved for the request as spreadsheet or JSON text.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.service.spring.ImportContext;
import com.selnotix.kmss.sys.modeling.base.service.spring.ImportDataThreadContext;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;

public interface IModelingImportConfigService extends  IBaseService {

	JSONObject findConfigs(String fdModelId) throws Exception;

	List<ModelingImportConfig> findByAppModelId(String fdModelId) throws Exception;

	List<ModelingImportConfig> findByAppId(String fdAppId) throws Exception;

	void deleteByAppModelId(String fdModelId) throws Exception;

	WorkBook buildWorkBook(String fdModelId, Locale locale, HttpServletRequest request)
			throws Exception;

	KmssMessages importData(InputStream inputStream, String charsetname, Locale locale,boolean isBatchImport,
			String datas, String fromStr, HttpServletRequest request)
			throws Exception;
	
	/**
	 * Same inputs as the overload above, plus a matchFields string.
	 */
	KmssMessages importData(InputStream inputStream, String charsetname, Locale locale,boolean isBatchImport,
			String datas, String fromStr,HttpServletRequest request , String matchFields)
			throws Exception;

	void threadImportData(ImportDataThreadContext idContext, int start, int end)  throws Exception;
	
	 void importRowData(ImportContext context, Row row, ImportDataThreadContext tContext) throws Exception;
	
	 /**
	  * This and the next method both turn the collected messages into a String for the request.
	  */
	 String saveExcelError(KmssMessages messages, HttpServletRequest request);
	
	 String saveExcelErrorJson(KmssMessages messages, HttpServletRequest request);
	
	 /**
	  * Renders a single message as text.
	  */
	 String getMessageInfo(KmssMessage msg);

	 /**
	  * Adds to the given messages instead of returning new ones.
	  */
	 void updateOld(IExtendForm exForm, RequestContext request, KmssMessages messages) throws Exception;

}
