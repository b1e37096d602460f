/*
 * Serves three workflow flowchart requests: download of the blank import template, import of an
 * uploaded Excel sheet, and export of node settings to an .xls file. Work is passed to the
 * flowchart import service, which is fetched by bean name on first use and kept in a field. Export
 * also uses the template service, fetched the same way. Import replies with a script that hands
 * the JSON result to the parent window. Export streams the workbook, or forwards to a failure or
 * fallback page.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.forms.LbpmFlowchartImportForm;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.ILbpmFlowchartImportService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LbpmFlowchartImportAction extends ExtendAction {
	private ILbpmFlowchartImportService lbpmFlowchartImportService;
	
	@Override
	protected ILbpmFlowchartImportService getServiceImp(HttpServletRequest request) {
		// Looked up once and then reused, whatever request is passed in.
		if (this.lbpmFlowchartImportService == null) {
			this.lbpmFlowchartImportService = (ILbpmFlowchartImportService) this.getBean("lbpmFlowchartImportService");
		}
		return this.lbpmFlowchartImportService;
	}

	protected ILbpmTemplateService lbpmTemplateService;
	
	protected ILbpmTemplateService getLbpmTemplateServiceImp() {
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) getBean("lbpmTemplateService");
		}
		return lbpmTemplateService;
	}

	public void downloadTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		getServiceImp(request).downloadTemplate(request, response);
	}

	public void loadExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		LbpmFlowchartImportForm impotForm = (LbpmFlowchartImportForm) form;
		FormFile file = impotForm.getUploadFile();
		JSONObject result = new JSONObject();
		try {
			result = this.getServiceImp(request).loadExcel(request, file);
		} catch (Exception e) {
			result.put("status", "01");
			String errorLog = e.getMessage();
			result.put("errorlog", errorLog);
			// The catch fills status and errorlog into the still-empty result. Returning here
			// still runs the finally block, so the error is sent back like a normal result.
			return;
		} finally {
			response.setCharacterEncoding("UTF-8");
			// Status "00" means success; any other status has its errorlog written to the
			// operation log.
			if (!"00".equals(result.getString("status"))) {
				UserOperHelper.logMessage(result.getString("errorlog"));
			}
			// Calls loadError on the parent window with the whole result, on success as well. Each
			// < is replaced by a JavaScript unicode escape so that text such as </script> inside a
			// value cannot end the script block early.
			response.getWriter()
					.write(new StringBuilder("<script>")
							.append("parent.loadError(").append(result.toString().replace("<", "\\u003c")).append(");")
							.append("</script>").toString());
		}
	}
	
	/**
	 * 导出当前节点Excel
	 */
	public ActionForward doExportNodesExcel(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter
				.logCurrentTime(
						"Action-doExportNodesExcel",
						true,
						this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// fdIds is split on ';'. Type 1 reads the parts as template ids and type 2 reads them
			// as model ids. Type 3 passes the whole string unchanged to the template service, and
			// any other type sets no list here.
			String type = request.getParameter("type");
			String ids = request.getParameter("fdIds");
			RequestContext requestContext = new RequestContext(request);
			String eventType = "";
			if ("1".equals(type)) {
				// 选中流程
				eventType = ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.nodes2Excel.workflow");
				List<Map<String, String>> templateList = new ArrayList<Map<String, String>>();
				for (String id : ids.split(";")) {
					LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateServiceImp().findByPrimaryKey(id);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", lbpmTemplate.getFdId());
					map.put("modelSubject", lbpmTemplate.getFdName());
					map.put("modelId", lbpmTemplate.getFdModelId());
					templateList.add(map);
				}
				request.setAttribute("templateList", templateList);
			} else if ("2".equals(type)) {
				// 选中模板
				eventType = ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.nodes2Excel.template");
				getLbpmTemplateServiceImp().setTemplateRequestAttribute(ids, requestContext);
				// 排序
				List<Map<String, String>> sorts = new ArrayList<Map<String, String>>();
				List<Map<String, String>> list = (List<Map<String, String>>) requestContext.getAttribute("templateList");
				Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
				for (Map<String, String> map : list) {
					maps.put(map.get("modelId"), map);
				}
				// Reorders the list to follow fdIds, matching on modelId. For example, ids "b;a"
				// over a list a, b gives b, a. An unmatched id adds null, and a repeated modelId
				// keeps only the last map.
				for (String id : ids.split(";")) {
					sorts.add(maps.get(id));
				}
				requestContext.setAttribute("templateList", sorts);
			} else if ("3".equals(type)) {
				// 选中分类
				eventType = ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.nodes2Excel.category");
				getLbpmTemplateServiceImp().setCategoryRequestAttribute(ids, requestContext);
			}

			List<Map<String, String>> list = (List<Map<String, String>>) requestContext.getAttribute("templateList");
			if (!ArrayUtil.isEmpty(list)) {
				// Only the first entry names the file: modelSubject "Plan" gives "Plan.xls". A
				// null first entry writes nothing, yet the method still returns null below.
				Map<String, String> infoMap = list.get(0);
				if (infoMap != null) {
					String filename = infoMap.get("modelSubject") + ".xls";
					// Clears headers and buffered output set earlier, before the Excel headers are
					// added.
					response.reset();
					response.setContentType("application/vnd.ms-excel;");
					// 中文
					String userAgent = request.getHeader("User-Agent");
					// IE and Edge user agents also contain "Mozilla", so they must be tested
					// first; they get a URL-encoded name. Other Mozilla agents get the UTF-8 bytes
					// reread as ISO-8859-1, so the raw bytes reach the header.
					if (userAgent.contains("MSIE")
							|| (userAgent.contains("rv") && userAgent
									.contains("Trident"))
							|| userAgent.contains("Edge")) {
						filename = URLEncoder.encode(filename, "UTF-8");
					} else if (userAgent.contains("Mozilla")) {
						filename = new String(filename.getBytes("UTF-8"),
								"ISO8859-1");
					} else {
						filename = URLEncoder.encode(filename, "UTF-8");
					}
					response.addHeader("Content-Disposition",
							"attachment;filename=\"" + filename + "\"");
					HSSFWorkbook workBook = getServiceImp(request).getFlowchartExportExcel(requestContext);
					workBook.write(response.getOutputStream());
				}
				// Null means the response is already written; the closing time log is skipped on
				// this path.
				return null;
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter
				.logCurrentTime(
						"Action-doExportNodesExcel",
						false,
						this.getClass());
		// Any exception shows the failure page with a back button. An empty list with no error
		// goes to exportNodesExcel2Page.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("exportNodesExcel2Page", mapping, form,
				request, response);
	}
}
