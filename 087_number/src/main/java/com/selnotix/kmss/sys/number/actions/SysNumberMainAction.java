/*
 * Web action for number-generation rules (SysNumberMain records). It lists rules, hiding template
 * rules and optionally filtering by module and by a name search. It also prepares new and cloned
 * edit forms, answers AJAX checks (existing rule, flow limits, flow start), writes one rule as
 * JSON and picks between two view pages. Every handler reaches the rule service through
 * getServiceImp, which fetches the service bean on first use and keeps it in a field. Failures in
 * list-style handlers are collected in KmssMessages and sent to the "failure" forward; the AJAX
 * handlers write straight to the response or to the "lui-source" request attribute.
 */
package com.selnotix.kmss.sys.number.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.number.forms.SysNumberMainForm;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 编号生成规则 Action
 */
public class SysNumberMainAction extends ExtendAction {
	/**
	 * Left null until getServiceImp first runs. Handlers cast it back to ISysNumberMainService to
	 * reach the rule-specific operations.
	 */
	protected ISysNumberMainService sysNumberMainService;

	private Logger logger = LoggerFactory
			.getLogger(SysNumberMainAction.class);

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up only once. Later calls reuse the stored instance.
		if (sysNumberMainService == null) {
			sysNumberMainService = (ISysNumberMainService) getBean("sysNumberMainService");
		}
		return sysNumberMainService;
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 模块名称
		String modelName = request.getParameter("modelName");
		// Exposed as a request attribute so the rendered list page knows which module it is
		// showing.
		request.setAttribute("modelName", modelName);
		ActionForward list = super.list(mapping, form, request, response);
		
		// super.list runs first in both branches, so the query results are already in the request.
		// With newUi=true the same data is rendered through the "listUi" forward instead of the
		// default one.
		if("true".equals(request.getParameter("newUi"))){
			return getActionForward("listUi", mapping,form, request, response);
		}
		return list;
	}
	

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String modelName = request.getParameter("modelName");
		//模块名
		if (StringUtil.isNotNull(modelName)) {
			// setWhereBlock replaces any where block built by the superclass. Only non-template
			// rules (fdTemplateFlag=0) are listed, and when modelName is given they are further
			// limited to that module.
			hqlInfo.setWhereBlock(" sysNumberMain.fdTemplateFlag=0 and sysNumberMain.fdModelName=:modelName");
			hqlInfo.setParameter("modelName", modelName);
		} else {
			hqlInfo.setWhereBlock(" sysNumberMain.fdTemplateFlag=0 ");
		}
		// The default ordering applies only when neither the request nor the superclass has set an
		// order.
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy("sysNumberMain.fdOrder asc,sysNumberMain.docCreateTime asc");
		}
		CriteriaValue cv = new CriteriaValue(request);
		// Criteria from the request are applied after the base filter and default order are in
		// place.
		CriteriaUtil.buildHql(cv, hqlInfo, SysNumberMain.class);
		
		// 规则名称
		String fdName =  request.getParameter("fdSearchName"); 
		// The name search is appended with " and ", which relies on a where block already being
		// set; one of the branches above always sets it. For example, fdSearchName=abc adds
		// "fdName like :fdName" with the value "%abc%".
		if( StringUtil.isNotNull(fdName)) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+" and sysNumberMain.fdName like :fdName");
			hqlInfo.setParameter("fdName", "%"+fdName+"%");
		}
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return super.save(mapping, form, request, response);
	}

	/**
	 * 异构系统
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The superclass form is assumed to be a SysNumberMainForm. The module name from the
		// request is copied onto it so the new rule belongs to that module.
		ActionForm frm = super.createNewForm(mapping, form, request, response);
		String isCustom = request.getParameter("isCustom");
		// 异构系统的缺省模板的处理
		SysNumberMainForm mainForm = (SysNumberMainForm) frm;
		mainForm.setFdModelName(request.getParameter("modelName"));
		// With isCustom=1 both flags become "1". The rule is then a template, so the list query,
		// which keeps only fdTemplateFlag=0, will not show it.
		if (isCustom != null && "1".equals(isCustom)) {
			mainForm.setFdDefaultFlag("1");
			mainForm.setFdTemplateFlag("1");
		}
		return mainForm;
	}

	/**
	 * 复制克隆功能
	 */
	public ActionForward clone(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Clone flow: build a fresh form, then, if cloneModelId names an existing rule, copy that
		// rule into the form and mark it as default. A missing id or a record that cannot be found
		// leaves the plain new form.
		TimeCounter.logCurrentTime("Action-clone", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String cloneModelId = request.getParameter("cloneModelId");
			SysNumberMainForm newForm = (SysNumberMainForm) createNewForm(
					mapping, form, request, response);
			if (!StringUtil.isNull(cloneModelId)) {
				IBaseModel model = getServiceImp(request).findByPrimaryKey(
						cloneModelId, null, true);
				if (model != null) {
					UserOperHelper.logFind(model);
					newForm = (SysNumberMainForm) getServiceImp(request)
							.cloneModelToForm(newForm, model,
									new RequestContext(request));
					newForm.setFdDefaultFlag("1");
				}
			}

			// newForm can only be null here if createNewForm or cloneModelToForm returned null.
			// The NoRecordException is caught just below and reported through the failure page.
			if (newForm == null) {
				throw new NoRecordException();
			} else {
				// The form is stored under its form name only when it is a different object from
				// the incoming one, so the edit page reads the cloned values.
				if (newForm != form) {
					request.setAttribute(getFormName(newForm, request),
							newForm);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-clone", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	/**
	 * 是否存在旧规则
	 */
	public ActionForward isExistsNumberRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// fdContent must be present: URL-decoding a null value throws before the try block, so
		// that error reaches the caller instead of being swallowed.
		String modelId = request.getParameter("modelId");
		String modelName = request.getParameter("modelName");
		String fdContent = URLDecoder.decode(request
				.getParameter("fdContent"), "UTF-8");
		String templateId = request.getParameter("templateId");
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// The service result is printed as-is and null is returned because the response is already
		// written. Any exception is swallowed, which leaves the body empty.
		try {
			response.getWriter()
					.print(
							((ISysNumberMainService) getServiceImp(request))
									.isExistsNumberRule(modelId, modelName,
											fdContent, templateId));
		} catch (Exception e) {
		}
		return null;
	}

	// 根据fdId查询编号主对象，以JSON输出
	public ActionForward getSysNumberMainModel(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The JSON is assembled by hand with four string fields. Only double quotes in fdContent
		// are escaped; for example, a"b is written as "a\"b". The other values are inserted
		// unchanged.
		String fdId = request.getParameter("fdId");
		SysNumberMain mainModel = (SysNumberMain) ((ISysNumberMainService) getServiceImp(request))
				.getSysNumberMain(fdId);
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		if (mainModel != null) {
			StringBuilder jsonBuilder = new StringBuilder();
			jsonBuilder.append("{");
			jsonBuilder.append("\"fdId\":\"").append(mainModel.getFdId())
					.append("\",");
			jsonBuilder.append("\"fdDefaultFlag\":\"").append(
					mainModel.getFdDefaultFlag()).append("\",");
			jsonBuilder.append("\"fdTemplateFlag\":\"").append(
					mainModel.getFdTemplateFlag()).append("\",");
			jsonBuilder.append("\"fdContent\":\"").append(
					mainModel.getFdContent().replace("\"", "\\\"")).append(
					"\"");
			jsonBuilder.append("}");
			out.print(jsonBuilder);
			if (logger.isDebugEnabled()) {
				logger.debug("SysNumberMain-json:" + jsonBuilder.toString());
			}
			out.flush();
		}
		// The writer is closed in both branches. When no rule matches, the client receives an
		// empty body.
		out.close();
		return null;
	}
	
	public ActionForward validateFlowLimits(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime(
				"Action-validateFlowLimits", true, this.getClass());
		String mainId = request.getParameter("mainId");
		String limit = request.getParameter("limit");
		try{
			response.getWriter();
			
			// The service answer "1" becomes isOk=true and any other value becomes false. On an
			// exception the attribute is never set, and the "lui-source" forward still runs.
			String isOk = ((ISysNumberMainService) getServiceImp(request)).validateFlowLimits(mainId, limit);
			
			JSONObject count = new JSONObject();
			count.accumulate("isOk", "1".equals(isOk));
			request.setAttribute("lui-source", count);
		}catch (Exception e){
			
		}
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime(
				"Action-validateFlowLimits", false, this.getClass());
		return mapping.findForward("lui-source");
	}
	
	public ActionForward validateFlowStart(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime(
				"Action-validateFlowStart", true, this.getClass());
		String mainId = request.getParameter("mainId");
		try{
			response.getWriter();
			
			// Same handling as validateFlowLimits: "1" maps to isOk=true, and an exception leaves
			// the "lui-source" attribute unset.
			String isOk = ((ISysNumberMainService) getServiceImp(request)).validateFlowStart(mainId);
			
			JSONObject count = new JSONObject();
			count.accumulate("isOk", "1".equals(isOk));
			request.setAttribute("lui-source", count);
		}catch (Exception e){
			
		}
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime(
				"Action-validateFlowStart", false, this.getClass());
		return mapping.findForward("lui-source");
	}
	
	public ActionForward view(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime(
				"Action-view", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime(
				"Action-view", false, this.getClass());
		// Load errors go to the failure page with a return button added through addButton(0).
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			String source = request.getParameter("source");
			// Requests with source=kmReview are shown through the "viewToOld" forward; every other
			// successful load uses "view".
			if (StringUtil.isNotNull(source) && "kmReview".equals(source)) {
				return getActionForward("viewToOld", mapping, form, request, response);
			}
			return getActionForward("view", mapping, form, request, response);
		}
	}

}
