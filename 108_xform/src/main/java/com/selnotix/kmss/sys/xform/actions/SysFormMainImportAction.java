/*
 * Web action that moves form records between Excel and the system, and hands every step to the
 * import service bean. getImportSetting reports a template's import settings as JSON.
 * exportTemplate writes a plain workbook. exportFormLayoutExcelTemplate parses the template's
 * designer HTML, leaves out the fields listed as not to be imported, and writes a layout workbook.
 * uploadFormData passes an uploaded Excel stream to the service, and on any exception it sends the
 * parent page a script that reports the stack trace.
 */
package com.selnotix.kmss.sys.xform.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.transport.form.SysTransportImportUploadForm;
import com.selnotix.kmss.sys.transport.service.spring.SysTransportTableUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.impt.ISysFormMainImportService;
import com.selnotix.kmss.sys.xform.impt.ProblemReporter;
import com.selnotix.kmss.sys.xform.impt.SysFormLayoutExcelOutputImp;
import com.selnotix.kmss.sys.xform.impt.service.SysFormMainImportHtmlParseContext;
import com.selnotix.kmss.sys.xform.impt.service.SysFormMainImportHtmlParseImp;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainImportAction extends ExtendAction {
	private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Filled by the first getServiceImp call and reused on later calls.
	 */
	private ISysFormMainImportService sysFormMainImportService;

	@Override
	protected ISysFormMainImportService getServiceImp(
			HttpServletRequest request) {
		// The request argument is never read here, which is why getHtml can pass null.
		if (sysFormMainImportService == null) {
			sysFormMainImportService = (ISysFormMainImportService) getBean(
					"sysFormMainImportService");
		}
		return sysFormMainImportService;
	}

	/**
	 * Returns the designer HTML of the top-level template (one whose fdParentForm is null) for the
	 * model id and name. It returns an empty string when nothing matches, and the first list entry
	 * when several match.
	 */
	public String getHtml(String fdModelId, String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysFormTemplate.class.getName());
		String whereBlock = "fdModelName = :fdModelName"
				+ " and fdModelId = :fdModelId and fdParentForm.fdId is null";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		List list = getServiceImp(null).findList(hqlInfo);
		String html = "";
		if (ArrayUtil.isEmpty(list)) {
			// 未找到表单模板
			return html;
		}
		SysFormTemplate formTemplate = (SysFormTemplate) list.get(0);
		html = formTemplate.getFdDesignerHtml();
		return html;
	}

	/**
	 * 获取导入设置
	 */
	public ActionForward getImportSetting(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String fdTemplateId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request
				.getParameter("fdTemplateModelName");
		IBaseModel model = getServiceImp(request).findByPrimaryKey(fdTemplateId,
				fdTemplateModelName, true);
		// Both properties are read only when PropertyUtils finds them readable, so a model with
		// neither of them yields the empty JSON object {}.
		String fdIsImport = "fdIsImport";
		String fdUnImportFieldIds = "fdUnImportFieldIds";
		JSONObject jsonObject = new JSONObject();
		if (PropertyUtils.isReadable(model, fdIsImport)) {
			jsonObject
					.put(fdIsImport, PropertyUtils.getProperty(model, fdIsImport));
		}
		if (PropertyUtils.isReadable(model, fdUnImportFieldIds)) {
			jsonObject.put(fdUnImportFieldIds,
					PropertyUtils.getProperty(model, fdUnImportFieldIds));
		}
		// The JSON is the whole response body, so the method returns null instead of a forward.
		response.getWriter().print(jsonObject);
		return null;
	}

	/**
	 * 导出流程Excel模板
	 */
	public ActionForward exportTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestInfo = new RequestContext(request);
		// Same service call as the layout export, except that the flag passed here is false and
		// the layout export passes true.
		WorkBook book = getServiceImp(request).getTemplate(
				requestInfo, false);
		// 导出
		ExcelOutputImp output = new ExcelOutputImp();
		output.output(book, request, response);
		return null;
	}

	/**
	 * 导出流程Excel布局模板
	 */
	public ActionForward exportFormLayoutExcelTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RequestContext requestInfo = new RequestContext(request);
		// 模块名称
		String fileName = requestInfo.getParameter("modelName");
		String fdTemplateId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request
				.getParameter("fdTemplateModelName");
		IBaseModel model = getServiceImp(request).findByPrimaryKey(fdTemplateId,
				fdTemplateModelName, true);
		boolean isLangEnabled = SysLangUtil.isLangEnabled();
		// Stays an empty map when multilingual support is off, so the parse context never receives
		// a null map.
		Map langMap = new HashMap();
		if(isLangEnabled){
			//获取字段对应的多语言
			langMap = SysTransportTableUtil.getXformMultiLang(fileName);
		}
		// Only models implementing ISysFormTemplateModel are exported; for any other model nothing
		// is written and null is returned.
		if (model instanceof ISysFormTemplateModel) {
			String html = getHtml(fdTemplateId, fdTemplateModelName);
			List<SysDictExtendProperty> list = getServiceImp(request).getXFormProperty(fileName);
			// 简单上下文
			SysFormMainImportHtmlParseContext sysFormMainImportContextImp = new SysFormMainImportHtmlParseContext();
			sysFormMainImportContextImp.setLangMap(langMap);
			sysFormMainImportContextImp.setHtmlContent(html);
			sysFormMainImportContextImp.setDictExtendPropertys(list);
			// Despite its name, this list ends up holding the ids from fdUnImportFieldIds, the
			// fields not to import. It stays empty when that property is unreadable or null.
			List<String> importFieldIds = new ArrayList<String>();
			String fdUnImportFieldIds = "fdUnImportFieldIds";
			if (PropertyUtils.isReadable(model, fdUnImportFieldIds)
					&& PropertyUtils.getProperty(model, fdUnImportFieldIds) != null) {
				// 获取不导入的字段
				String fdUnImportFieldIdsProperty = PropertyUtils
						.getProperty(model, fdUnImportFieldIds).toString();
				// The ids are semicolon-separated, so "a;b;" gives [a, b], because String.split
				// drops trailing empty segments.
				String[] propertyNameArray = fdUnImportFieldIdsProperty
						.split(";");
				importFieldIds = ArrayUtil
						.convertArrayToList(propertyNameArray);
			}
			// 流程表单解析器
			SysFormMainImportHtmlParseImp sysFormMainImportServiceImp = new SysFormMainImportHtmlParseImp(
					html, importFieldIds);
			// The context, holding the HTML, language map and dictionary properties, must be
			// attached before the output object uses this parser.
			sysFormMainImportServiceImp
					.setSysFormMainImportContextImp(sysFormMainImportContextImp);
			WorkBook book = getServiceImp(request).getTemplate(
					requestInfo, true);
			// 导出
			SysFormLayoutExcelOutputImp output = new SysFormLayoutExcelOutputImp();
			output.setSysFormMainImportHtmlParse(sysFormMainImportServiceImp);
			output.output(book, request, response);
		}
		return null;
	}

	/**
	 * 导入表单记录页面
	 */
	public ActionForward importFormData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// messages is freshly created and nothing is added before the check, so the code goes
		// straight to the upload forward.
		KmssMessages messages = new KmssMessages();
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("upload", mapping, form, request, response);
	}

	/**
	 * 导入表单记录
	 */
	public void uploadFormData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 实现提示
		ProblemReporter problemHandler = new ProblemReporter(response);
		// The reporter is created outside the try so that the catch block can still report
		// failures on the same response.
		try {
			SysTransportImportUploadForm dataForm = (SysTransportImportUploadForm) form;
			FormFile file = dataForm.getFile();
			// 初始化导入信息
			InputStream inputStream = file.getInputStream();
			// 读取模板
			RequestContext requestInfo = new RequestContext(request);
			// Encoding and content type are set before the service runs, because problemHandler,
			// which wraps this response, is handed to the service.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			getServiceImp(request).importFormDataByExcel(inputStream,
					requestInfo, problemHandler);
		} catch (Exception e) {
			logger.error("Excel导入异常!");
			// The stack trace is XML-escaped, wrapped in a JSON array and embedded in a script
			// that calls parent-frame functions to mark the upload failed and show the message.
			List<String> errorList = new ArrayList<String>();
			errorList.add(StringUtil.XMLEscape(getTrace(e)));
			e.printStackTrace();
			problemHandler
					.error("<script>parent.changeImportStatus(\"uploadFailure\");parent.showResultTr();parent.changeImportStatus(\"uploadFailure\");parent.callback('Excel导入异常:"
							+ JSONArray.fromObject(errorList) + "');</script>");
		}
	}

	/**
	 * 获取异常的栈信息
	 */
	public String getTrace(Throwable throwable) {
		// Prints the stack trace, including any chained causes, into an in-memory writer and
		// returns the buffered text as one string.
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		throwable.printStackTrace(writer);
		StringBuffer buffer = stringWriter.getBuffer();
		return buffer.toString();
	}
}
