/*
 * Serves the web actions for gantt views bound to a modeling app model: it builds the list query,
 * prepares new and stored forms, saves and updates records, and copies selected records. Both
 * createNewForm and loadActionForm end in setXFormData, which reads the form's model id and its
 * JSON config and copies form, flow, widget, dictionary and table settings into request attributes
 * for the page. Save and update hand the form to the gantt service, then return a script that
 * reloads the gantt index page for the same model inside the parent window's trigger_iframe. Each
 * service is looked up on first use and cached in a field.
 */
package com.selnotix.kmss.sys.modeling.base.business.action;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingGanttAction extends ModelingFieldMappingDataAction {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Filled on the first getServiceImp call and reused after that, so the bean lookup runs once
	 * per action instance.
	 */
	private IModelingGanttService modelingGanttService;

	@Override
	public IModelingGanttService getServiceImp(HttpServletRequest request) {
		if (modelingGanttService == null) {
			modelingGanttService =
					(IModelingGanttService) getBean("modelingGanttService");
		}
		return modelingGanttService;
	}

	protected IModelingAppModelService modelingAppModelService;
	private ModelingAppListviewModelDictService modelingAppListviewModelDictService;
	/**
	 * Static, so the first lookup in getSysModelingOperationService is shared by every instance of
	 * this action; it goes through SpringBeanUtil because a static method cannot call the instance
	 * getBean.
	 */
	private static ISysModelingOperationService sysModelingOperationService;

	protected IModelingAppModelService getModelingAppModelService(
			HttpServletRequest request) {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) getBean(
					"modelingAppModelService");
		}
		return modelingAppModelService;
	}

	public ModelingAppListviewModelDictService
			getModelingAppListviewModelDictService() {
		if (modelingAppListviewModelDictService == null) {
			modelingAppListviewModelDictService =
					(ModelingAppListviewModelDictService) getBean(
							"modelingAppListviewModelDictService");
		}
		return modelingAppListviewModelDictService;
	}

	public static ISysModelingOperationService getSysModelingOperationService() {
		if (sysModelingOperationService == null) {
			sysModelingOperationService =
					(ISysModelingOperationService) SpringBeanUtil
							.getBean("sysModelingOperationService");
		}
		return sysModelingOperationService;
	}

	/**
	 * Adds to the generic request-driven query: ordering, an optional version filter, date and
	 * model conditions, then equality filters on the model id and model name.
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo, ModelingGantt.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		// Without a modelMain.fdId parameter, rows are limited to applications that have no
		// version or whose version status is the literal "dra" or "cur".
		if (StringUtil.isNull(request.getParameter("modelMain.fdId"))) {
			hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(),
					" ", "left join modelingGantt.modelMain.fdApplication.fdVersion fdVersion"));
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(),
					" and ", " (fdVersion is null or fdVersion.fdStatus = :draStatus or fdVersion.fdStatus = :curStatus)"));
			hqlInfo.setParameter("draStatus", "dra");
			hqlInfo.setParameter("curStatus", "cur");
		}
		SysModelingUtil.buildHqlInfoDate(hqlInfo, request,
				ModelingGantt.class);
		SysModelingUtil.buildHqlInfoModel(hqlInfo, request);
		String whereBlock = hqlInfo.getWhereBlock();
		// The fallback "1=1 " lets the later clauses always begin with " and"; with only
		// fdModelId=abc given, the block becomes "1=1  and  modelingGantt.modelMain.fdId =
		// :fdModelId" bound to abc.
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}
		String fdModelId = request.getParameter("fdModelId");
		if (!StringUtil.isNull(fdModelId)) {
			whereBlock += " and  modelingGantt.modelMain.fdId = :fdModelId";
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		// 按模型名称查询
		String modelName = request.getParameter("fdModelName");
		if (!StringUtil.isNull(modelName)) {
			whereBlock += " and modelingGantt.modelMain.fdName= :fdModelName";
			hqlInfo.setParameter("fdModelName", modelName);
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The model id must be set on the form before setXFormData, which reads it back to find
		// the form template, flow info and dictionary data.
		ModelingGanttForm modelingGanttForm = (ModelingGanttForm) super.createNewForm(
				mapping, form, request, response);
		getServiceImp(request).initFormSetting((IExtendForm) form, new RequestContext(request));
		String modelMainId = request.getParameter("fdModelId");
		modelingGanttForm.setModelMainId(modelMainId);
		setXFormData(request, modelingGanttForm);

		return modelingGanttForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		// Runs after the parent has filled the form from the stored record, so setXFormData uses
		// the stored model id rather than a request parameter.
		setXFormData(request, (ModelingGanttForm) form);
	}

	/**
	 * Reads configuration for the form's model and publishes it only as request attributes; the
	 * form itself is not changed.
	 */
	private void setXFormData(HttpServletRequest request,
			ModelingGanttForm form) throws Exception {
		String modelMainId = form.getModelMainId();
		ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
		SysFormTemplate xform = appModelUtil.getFormByModelId(modelMainId);
		request.setAttribute("xformId", xform.getFdId());
		JSONObject flowInfo = appModelUtil.getFlowInfoByModelId(modelMainId);
		request.setAttribute("flowInfo", flowInfo);
		ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
		JSONObject mainWidgets = dictDataUtil.getDictData(modelMainId);
		request.setAttribute("widgets", mainWidgets);
		// A fresh context that carries only fdAppModelId, so the dictionary service sees the model
		// id and none of the incoming request parameters.
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("fdAppModelId", modelMainId);
		ViewActionUtil.setModelXformId(request, modelMainId);
		List<String> modelDictList = getModelingAppListviewModelDictService().getDataList(requestInfo);
		// Uses entry 0 as modelDict and entry 2 as allField, so a non-empty list must hold at
		// least three entries.
		if (!ArrayUtil.isEmpty(modelDictList)) {
			request.setAttribute("modelDict", modelDictList.get(0));
			request.setAttribute("allField", modelDictList.get(2));
		}

		// 表格配置项
		JSONObject fdConfigJson =
				JSONObject.fromObject(form.getFdConfig());
		// Only keys present in the "table" sub-object become attributes; a missing key leaves its
		// attribute unset, and a config with no "table" key adds none of them.
		if (fdConfigJson != null && fdConfigJson.containsKey("table")) {
			JSONObject table = (JSONObject) fdConfigJson.get("table");
			if (table != null) {
				if (table.containsKey("fdDisplay")) {
					request.setAttribute("fdDisplay", table.get("fdDisplay"));
				}
				if (table.containsKey("fdCondition")) {
					request.setAttribute("condition", table.get("fdCondition"));
				}
				if (table.containsKey("fdAuthEnabled")) {
					request.setAttribute("fdAuthEnabled",
							table.get("fdAuthEnabled"));
				}
				if (table.containsKey("fdOrderBy")) {
					request.setAttribute("fdOrderBy", table.get("fdOrderBy"));
				}
				if (table.containsKey("fdCustomWhereType")) {
					request.setAttribute("fdCustomWhereType",
							table.get("fdCustomWhereType"));
				}
			}
		}
	}

	/**
	 * A failed or non-POST update saves the error messages and returns to the edit page; on
	 * success the dialog case forwards to success and every other case forwards to
	 * successAndRedirect with a reload script.
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		String isInDialog = request.getParameter("isInDialog");
		try {
			// Any method but POST raises an exception that the catch below turns into a message,
			// so the service is never called for it.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).update((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			// Only the exact value "true" counts; any other value, or none, takes the redirect
			// path.
			if (StringUtil.isNotNull(isInDialog) && "true".equals(isInDialog)) {
				return getActionForward("success", mapping, form, request,
						response);
			}
			ModelingGanttForm modelingGanttForm = (ModelingGanttForm) form;
			// The model id is URL-encoded before it goes into the quoted URL, so a value such as
			// a&b becomes a%26b and cannot break the query string or the string literal.
			String script = "var url = Com_Parameter.ContextPath+'sys/modeling/"
					+ "base/views/business/gantt/gantt_index.jsp?fdModelId="
					+ encodeUrlParam(modelingGanttForm.getModelMainId())
					+ "';\n"
					+ "\t\t\tvar iframe = window.parent.document.getElementById(\"trigger_iframe\");\n"
					+ "\t\t\t$(iframe).attr(\"src\",url);";
			request.setAttribute("runScript", script);
			return getActionForward("successAndRedirect", mapping, form,
					request, response);
		}
	}

	/**
	 * Same flow as update without the dialog branch: the service adds a new record and success
	 * always forwards to successAndRedirect with the reload script.
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).add((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			ModelingGanttForm modelingGanttForm = (ModelingGanttForm) form;
			String script =
					"var url = Com_Parameter.ContextPath+'sys/modeling/base/views/business/gantt/gantt_index.jsp?fdModelId="
							+ encodeUrlParam(modelingGanttForm.getModelMainId())
							+ "';\n"
							+ "\t\t\tvar iframe = window.parent.document.getElementById(\"trigger_iframe\");\n"
							+ "\t\t\t$(iframe).attr(\"src\",url);";
			request.setAttribute("runScript", script);
			return getActionForward("successAndRedirect", mapping, form,
					request, response);
		}
	}

	/**
	 * Builds a blank form for a new gantt view, pre-filled with the model's default operations
	 * when fdModelId is given, and stores it under the form name so the edit page can find it.
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		// Never reassigned, so success always forwards to edit.
		String forword = "edit";
		try {
			ModelingGanttForm mainForm = (ModelingGanttForm) createNewForm(
					mapping, form, request, response);
			String fdModelId = request.getParameter("fdModelId");
			mainForm.setModelMainId(fdModelId);
			if (StringUtil.isNotNull(fdModelId)) {
				// Both calls are skipped when fdModelId is empty, leaving the operation lists and
				// app id unset.
				dealWithOperationWhenCreate(mainForm, request, fdModelId);
				ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
			}
			request.setAttribute(getFormName(mainForm, request), mainForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward(forword, mapping, form, request, response);
		}
	}

	/**
	 * String.valueOf turns a null id into the text "null", so encoding never gets a null argument.
	 */
	private static String encodeUrlParam(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * 新建时处理关联的操作
	 */
	private void dealWithOperationWhenCreate(ModelingGanttForm mainForm,
			HttpServletRequest request, String fdModelId) throws Exception {
		// Appends to whatever the form already holds, treating null as empty; each id and name
		// gets a trailing ";", so existing "a;" plus operations x and y gives "a;x;y;".
		StringBuilder listOperationIds = new StringBuilder(
				mainForm.getListOperationIds() == null ? ""
						: mainForm.getListOperationIds());
		StringBuilder listOperationNames = new StringBuilder(
				mainForm.getListOperationNames() == null ? ""
						: mainForm.getListOperationNames());
		// The two type codes go to getDefOperation as strings, in this order.
		String[] type = { String.valueOf(6),
				String.valueOf(0) };
		List<SysModelingOperation> listOperation = getSysModelingOperationService().getDefOperation(
				fdModelId, type);
		// With no default operations found, the form's lists are left exactly as they were.
		if (!ArrayUtil.isEmpty(listOperation)) {
			for (SysModelingOperation oper : listOperation) {
				listOperationIds.append(oper.getFdId()).append(";");
				listOperationNames.append(oper.getFdName())
						.append(";");
			}
			mainForm.setListOperationIds(listOperationIds.toString());
			mainForm.setListOperationNames(listOperationNames.toString());
		} else {
			return;
		}
	}

	/**
	 * Copies each record whose id arrives in List_Selected; it accepts POST only, and the result
	 * page shows button 1 whether or not the copy failed.
	 */
	public ActionForward copyView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-copyView", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// The operation log is set to multi-record mode with method "copy" before copyDoc
			// runs, so the copy is logged under that method.
			OperLogUtil.setMultiLog(true);
			OperLogUtil.setMethod("copy");
			// When no ids are selected the copy is skipped and the action still reports success.
			if (ids != null) {
				getServiceImp(request).copyDoc(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-copyView", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Adds the model's operations to the request after the standard edit handling, using the model
	 * id the parent has loaded into the form.
	 */
	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward edit = super.edit(mapping, form, request, response);
		ModelingGanttForm modelingGanttForm = (ModelingGanttForm) form;
		ViewActionUtil.setModelOperation(request, modelingGanttForm.getModelMainId());
		return edit;
	}

}
