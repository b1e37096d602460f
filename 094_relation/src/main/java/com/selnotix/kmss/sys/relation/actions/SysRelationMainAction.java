/*
 * Web action for relation records (SysRelationMain). It serves three groups of requests. First, it
 * edits the system-wide template record, keyed by FDKEY_RELATIONSYSTEMTEMPLATE. Second, it shows a
 * record looked up by id or by the owning document's model id, model name and key. Third, it runs
 * preview queries for each relation entry and writes counts, HTML links or JSON straight to the
 * response. Both services are fetched by bean name on first use and cached in fields. Chart
 * entries (type "9") get a chart view URL built from the entry's dynamic-data JSON, with values
 * taken from the current user or the owning document.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.RelaPlugin;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.relation.model.SysRelationText;
import com.selnotix.kmss.sys.relation.service.ISysRelationDocService;
import com.selnotix.kmss.sys.relation.service.ISysRelationMainService;
import com.selnotix.kmss.sys.relation.service.ISysRelationTextService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 关联文档 Action
 */
public class SysRelationMainAction extends ExtendAction {

	private static final Log logger = LogFactory.getLog(SysRelationMainAction.class);

	/**
	 * Key of the system template record. createNewForm repeats this same value as a literal in its
	 * query, so the two must stay equal.
	 */
	public final static String FDKEY_RELATIONSYSTEMTEMPLATE = "relationSystemTemplate";

	/**
	 * Filled lazily by getServiceImp; read that method rather than this field, which is null until
	 * the first call.
	 */
	protected ISysRelationMainService sysRelationMainService;

	private ISysRelationDocService sysRelationDocService;

	@Override
	protected ISysRelationMainService getServiceImp(
			HttpServletRequest request) {
		// The bean is looked up on the first call and cached, so later calls reuse the same
		// instance.
		if (sysRelationMainService == null) {
			sysRelationMainService = (ISysRelationMainService) getBean(
					"sysRelationMainService");
		}
		return sysRelationMainService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Resets the form before it is filled, so values from an earlier request do not carry over
		// into this one.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		// Searches for an existing template record. If one is found, the "add" screen edits it
		// instead of creating a second template.
		List<?> results = getServiceImp(request).findList(
				"sysRelationMain.fdKey = 'relationSystemTemplate'", "");
		if (results != null && !results.isEmpty()) {
			SysRelationMain sysRelationMain = (SysRelationMain) results.get(0);
			rtnForm = getServiceImp(request)
					.convertModelToForm((IExtendForm) form, sysRelationMain,
							new RequestContext(request));
			// Stores the filled form under its form name so the page reads the loaded values
			// rather than the blank form.
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
			return (ActionForm) rtnForm;
		}
		// No template exists yet, so a blank form is returned carrying only the template key;
		// saving it creates the template.
		SysRelationMainForm sysRelationMainForm = (SysRelationMainForm) form;
		sysRelationMainForm
				.setFdKey(SysRelationMainAction.FDKEY_RELATIONSYSTEMTEMPLATE);
		return sysRelationMainForm;
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST may change the template; any other method is raised as
			// UnexpectedRequestException and ends on the edit page.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			SysRelationMainForm sysRelationMainForm = (SysRelationMainForm) form;
			// The key is forced to the template key whatever the request sent, so this method only
			// ever writes the template record.
			sysRelationMainForm.setFdKey(FDKEY_RELATIONSYSTEMTEMPLATE);
			getServiceImp(request).update(sysRelationMainForm,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			// On failure, messages are saved to the return page and the user goes back to the edit
			// forward with the submitted form.
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String forward = request.getParameter("forward");
		try {
			// The "forward" parameter lets the caller pick the page name; it defaults to "view".
			if (StringUtil.isNull(forward)) {
				forward = "view";
			}
			form.reset(mapping, request);
			IBaseModel model = null;
			IExtendForm rtnForm = null;
			String id = request.getParameter("fdId");
			// A given fdId wins; otherwise the record is looked up through the owning document's
			// model id, model name and optional key.
			if (StringUtil.isNotNull(id)) {
				model = getServiceImp(request).findByPrimaryKey(id, null, true);
			} else {
				model = findByModelIdModelNameFdKey(request);
			}
			if (model != null) {
				rtnForm = getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
			}
			// When no record matches, the reset form is shown, so the page renders empty rather
			// than failing.
			if (rtnForm == null) {
				rtnForm = (IExtendForm) form;
			}
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward(forward, mapping, form, request, response);
	}

	//根据模块id、模块名称查找唯一的关联实体类
	private IBaseModel findByModelIdModelNameFdKey(HttpServletRequest request)
			throws Exception {
		IBaseModel model = null;
		String modelId = request.getParameter("currModelId");
		String modelName = request.getParameter("currModelName");
		String fdKey = request.getParameter("fdKey");
		// Both model id and model name must be present, or null is returned with no query. Each
		// value has its single quotes doubled so it stays inside its quoted string literal in the
		// where clause. If several rows match, the first one is used.
		if (StringUtil.isNotNull(modelId) && StringUtil.isNotNull(modelName)) {
			String whereBlock = "sysRelationMain.fdModelId = '" + modelId.replace("'", "''")
					+ "' and sysRelationMain.fdModelName = '" + modelName.replace("'", "''") + "'";
			if (StringUtil.isNotNull(fdKey)) {
				whereBlock += " and sysRelationMain.fdKey = '" + fdKey.replace("'", "''") + "'";
			}
			List<?> results = getServiceImp(request).findList(whereBlock, "");

			if (results != null && !results.isEmpty()) {
				model = (IBaseModel) results.get(0);
			}
		}
		return model;
	}

	public ActionForward getResultCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Writes only the total row count of the search as plain text, for example "12". A null
		// page writes "0".
		String result = "";
		PrintWriter out = response.getWriter();
		try {
			Page page = getServiceImp(request)
					.findResult(new RequestContext(request));

			if (page != null) {
				result = String.valueOf(page.getTotalrows());
			} else {
				result = "0";
			}
		} catch (Exception e) {
			// The finally block prints whatever result holds when it runs, so a failed search
			// writes "?" before null is returned.
			result = "?";
			return null;
		} finally {
			out.print(result);
			out.flush();
			out.close();
		}
		return null;
	}

	public ISysRelationDocService getSysRelationDocService() {
		if (sysRelationDocService == null) {
			sysRelationDocService = (ISysRelationDocService) getBean(
					"sysRelationDocService");
		}
		return sysRelationDocService;
	}

	public ActionForward preview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();

		try {
			int loadIndex = 0;
			// loadIndex picks which entry[n] of the submitted entries is previewed; it defaults to
			// 0. A value that is not a number goes to the error messages.
			if (StringUtil.isNotNull(request.getParameter("loadIndex"))) {
				loadIndex = Integer
						.parseInt(request.getParameter("loadIndex"));
			}
			Page page = getServiceImp(request).findPreviewResult(
					new RequestContext(request), loadIndex);
			UserOperHelper.allowLogOper("previw",
					getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);
			// Entry type "9" is a chart entry. Its chart type, chart id and dynamic data are
			// turned into a view URL, which is stored on the request and handed to the doc service
			// together with the chart id.
			String type = request.getParameter("entry[" + loadIndex + "].fdType");
			if(StringUtil.isNotNull(type)&&"9".equals(type)){
				String fdCCType = request.getParameter("entry[" + loadIndex + "].fdCCType");
				String fdChartId = request.getParameter("entry[" + loadIndex + "].fdChartId");
				String fdDynamicData = request.getParameter("entry[" + loadIndex + "].fdDynamicData");
				String url = getUrl(request, fdCCType, fdChartId,fdDynamicData);
				request.setAttribute("chartUrl", url);
				request.setAttribute("authChartId", fdChartId);
				getSysRelationDocService().updateAuthRelationDoc(request, url, fdChartId);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
		}
		// This branch runs even when the search above failed. For type "3" the moduleModelName
		// parameter is used as a primary key, and the record found must be a
		// SysRelationForeignModule.
		String fdType = request.getParameter("fdType");
		if ("3".equals(fdType)) {
			String moduleModelName = request.getParameter("moduleModelName");
			SysRelationForeignModule sysRelationForeignModule = (SysRelationForeignModule) getServiceImp(
					request).findByPrimaryKey(moduleModelName, null, true);
			if (sysRelationForeignModule != null) {
				// If the module's search engine bean has a registered "resultJsp", the request is
				// sent through redirect.jsp to that page instead of the normal results forward.
				Map<String, String> map = RelaPlugin.getSerachExtionMap().get(
						sysRelationForeignModule.getFdSearchEngineBean());
				if (map != null) {
					String resultJsp = map.get("resultJsp");

					if (StringUtil.isNotNull(resultJsp)) {
						request.setAttribute("redirectto", resultJsp);
						return new ActionForward(
								"/resource/jsp/redirect.jsp");
					}
				}
			}
		}
		return getActionForward("relationResults", mapping, form, request,
				response);
	}

	/**
	 * Returns "" when there is no chart id. The base URL points at the chart view, or at the
	 * custom chart view when fdType is "custom". Without dynamic data the base URL is returned
	 * unchanged.
	 */
	private String getUrl(HttpServletRequest request,String fdType,String fdId,String fdDynamicData) {
		String viewUrl = "";
		if(StringUtil.isNull(fdId)){
			return viewUrl;
		}
		viewUrl="dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view&fdId=" + fdId + "&showButton=0&showCriteria=0";
		if("custom".equals(fdType)){
			viewUrl="dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=view&fdId=" + fdId + "&showButton=0&showCriteria=0";
		}
		try{
			if(StringUtil.isNotNull(fdDynamicData)){
				boolean flag = true;
				Map<String,String> map = new HashMap<String,String>();
				JSONObject jo = JSONObject.fromObject(fdDynamicData);
				List<String> keys = new ArrayList(jo.keySet());
				// Each "x_text" key with non-empty text adds its prefix x to map. Any "_param" key
				// whose value is "11" clears flag and switches to formula resolution. Example:
				// {"a|b_text":"Name","a|b_value":"7","a|b_param":"1"} gives map {a|b} and flag
				// true.
				for(String key:keys){
					if(key.indexOf("_text") != -1){
						// key is reassigned to the prefix here, so the "_param" test below only
						// sees keys without "_text".
						key = key.split("_text")[0];
						if(jo.get(key+"_text") != null && StringUtil.isNotNull(jo.get(key+"_text").toString())){
							map.put(key, key);
						}
					}
					if(key.indexOf("_param") != -1){
						if(jo.getString(key).equals("11")){//没有选择条件项，则进行公式解析
							flag = false;
						}
					}
				}
				JSONObject rtnJson = new JSONObject();
				// Fixed values: in the example above, rtnJson becomes {"a.b":"7"} ('|' turned into
				// '.'), which is URL-encoded and appended as db_dynamic.
				if(flag){
					for(String key:map.keySet()){
						rtnJson.put(key.replaceAll("\\|","."), jo.getString(key+"_value"));
					}
					viewUrl = viewUrl + "&db_dynamic=" + URLEncoder.encode(rtnJson.toString(),"UTF-8");
					return viewUrl;
				}
				// Formula values are resolved against the owning document named by fdModelId and
				// fdModelName. A null model skips this block, and the base URL is returned.
				String fdModelName = request.getParameter("fdModelName");
				String fdModelId = request.getParameter("fdModelId");
				IBaseModel model = null;
				if(StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)){
					model = getServiceImp(request).findByPrimaryKey(fdModelId, fdModelName, true);
				}
				String modelUrl = ModelUtil.getModelUrl(model);
				// The user must be able to GET the document's URL; if the document has no URL, or
				// access fails, a KmssException is thrown before any value is read.
				if(model != null && (StringUtil.isNull(modelUrl) || !UserUtil.checkAuthentication(modelUrl, "GET"))){
					throw new KmssException(new KmssMessage("sys-relation:sysRelationDoc.noRightViewCurrentDoc"));
				}
				if(model != null){
					SysOrgPerson person = UserUtil.getUser();
					String suffix = "#cri.q=";
					String pro = null;
					String proval = null;
					for(String key:map.keySet()){
						pro = jo.getString(key+"_value");
						// A value in braces refers to the current user. "date_datetime" is
						// replaced by the current date and time; otherwise the braces are stripped
						// and the named user property is read, for example "{fdName}" gives the
						// user's fdName.
						if(pro.indexOf("{") != -1){
							if(pro.indexOf("date_datetime") != -1){
								proval = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
							}else{
								if(pro.startsWith("{")){pro = pro.substring(1,pro.length());}
								if(pro.endsWith("}")){pro = pro.substring(0,pro.length()-1);};
								proval = BeanUtils.getProperty(person,pro);
							}
						}else{
							Map promap = BeanUtils.describe(model);
							// A plain value is a document property. Extended-data models are read
							// from their model data only when the name is not a described bean
							// property and has no dot; otherwise BeanUtils reads the property
							// path.
							if(model instanceof IExtendDataModel && !promap.containsKey(pro) && pro.indexOf(".") == -1){
								IExtendDataModel data = (IExtendDataModel)model;
								proval = (String) data.getExtendDataModelInfo().getModelData().get(pro);
							}else{
								proval = BeanUtils.getProperty(model,pro);
							}

						}
						if(StringUtil.isNull(proval)){proval = "";}
						// Builds "#cri.q=k1:v1;k2:v2". The pair order follows HashMap iteration,
						// and a missing value becomes an empty string.
						if(suffix.equals("#cri.q=")){
							suffix = suffix + key + ":" +proval;
						}else{
							suffix = suffix + ";" + key + ":" +proval;
						}
					}
					viewUrl = viewUrl + suffix;
					return viewUrl;
				}
			}
		}catch(Exception e){
			// Every failure, including the permission KmssException, is logged and rethrown as a
			// RuntimeException; preview then adds it to its error messages.
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return viewUrl;
	}

	public ActionForward previewResultCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		StringBuffer result = new StringBuffer();
		int totalRow = 0;
		// totalRow is parsed before the try block, so a missing or non-numeric value throws before
		// the writer is opened.
		totalRow = Integer.parseInt(request.getParameter("totalRow"));
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		try {
			// For each entry 0..totalRow-1, the preview search is run again and one clickable link
			// is written. The link shows the escaped module name and the count, for example
			// "Docs(5)", or "(0)" when the page is null.
			for (int i = 0; i < totalRow; i++) {

				String fdModuleName = request
						.getParameter("entry[" + i + "].fdModuleName1");
				Page page = getServiceImp(request).findPreviewResult(
						new RequestContext(request), i);

				result.append("<a style='text-decoration: none;' "
						+ "href='#' onclick='loadSysRelationEntiry(" + i
						+ ",this)' >");
				if (fdModuleName != null) {
					result.append(escapeHtml(fdModuleName));
				}
				if (page != null) {
					result.append("(");
					result.append(String.valueOf(page.getTotalrows()));
					result.append(")");
				} else {
					result.append("(0)");
				}
				result.append("</a>");
				result.append("<br>");
			}
		} catch (Exception e) {
			// On error, "(error)" is added after the links already built, and the finally block
			// still prints them.
			result.append("(error)");
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			out.print(result);
			out.flush();
			out.close();
		}
		return null;
	}

	/**
	 * Escapes the five HTML-significant characters so a module name cannot break the link markup.
	 * text must not be null, which the caller checks before calling.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public ActionForward updateRelation(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject obj = new JSONObject();
		try {

			SysRelationMainForm sysRelationMainForm = (SysRelationMainForm) form;
			AutoArrayList sysRelationEntryFormList = sysRelationMainForm
					.getSysRelationEntryFormList();

			if (sysRelationEntryFormList != null
					&& sysRelationEntryFormList.size() > 0) {
				// Entries are renumbered 0, 1, 2... in list order before saving, so the stored
				// fdIndex follows the submitted order.
				for (int i = 0; i < sysRelationEntryFormList.size(); i++) {
					SysRelationEntryForm sysRelationEntryForm = (SysRelationEntryForm) sysRelationEntryFormList
							.get(i);
					sysRelationEntryForm.setFdIndex(i + "");
				}
			}

			UserOperHelper.logUpdate(getServiceImp(request).getModelName());
			getServiceImp(request).update(sysRelationMainForm,
					new RequestContext(request));

			// The JSON reply is {"state":true,"msg":...} on success, or state false with the
			// exception message. Messages are also saved to the return page.
			obj.put("state", true);
			obj.put("msg", ResourceUtil.getString("return.optSuccess"));

		} catch (Exception e) {
			logger.error("更新关联文档异常:", e);
			messages.addError(e);
			obj.put("msg", e.getMessage());
			obj.put("state", false);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		KmssReturnPage returnPage = KmssReturnPage.getInstance(request);
		returnPage.addMessages(messages).save(request);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}
	
	public ActionForward textValue(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			String fdId = request.getParameter("fdId");
			ISysRelationTextService sysRelationTextService = (ISysRelationTextService)SpringBeanUtil.getBean("sysRelationTextService");
			String des = "";
			JSONObject result = new JSONObject();
			// Existence is checked first, so an unknown fdId yields {"textValue":""} rather than a
			// failed lookup.
			boolean exist = sysRelationTextService.getBaseDao().isExist(sysRelationTextService.getModelName(), fdId);
			if(exist){
				SysRelationText text = (SysRelationText)sysRelationTextService.findByPrimaryKey(fdId);
				if(text != null){
					des = text.getFdDescription();
				}
			}
			result.put("textValue", des);
			response.setContentType("application/json;charset=utf-8");  
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result.toString());
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
