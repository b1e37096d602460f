/*
 * Serves the web requests for application model records in the modeling module. It handles
 * listing, the frame header, base-info saving, table-name setup, and editing of the number, print,
 * import, archives and payment mechanisms, plus copying, name and count checks and quick default
 * configuration. Service beans are fetched by name on first use and kept in fields. Page handlers
 * collect errors in KmssMessages and forward to "failure" or a named page; ajax handlers either
 * put JSON in the "lui-source" attribute or write the response body themselves and return null.
 * Mechanism updates reload the stored model, convert it to a fresh form, merge one key of the
 * mechanism JSON through setMechanismJson, save, and redirect back to the edit page.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingDefaultAuthService;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingSystemAddDefaultUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingModelCountCheckUtil;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingFormDatainitService;
import com.selnotix.kmss.sys.modeling.datainit.service.spring.ModelingDatainitHelper;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateCoreService;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateForm;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateCoreService;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each handler takes the mapping, form, request and response and returns a named forward, or null
 * when it has already written the response body. The service fields below start null and are
 * filled by their getters the first time one is needed.
 */
public class ModelingAppModelAction extends ModelingAppModelBaseAction {

    public static final Logger logger = LoggerFactory.getLogger(ModelingAppModelAction.class);

	protected IModelingAppModelService modelingAppModelService;

	private IModelingFormDatainitService modelingFormDatainitService;

	private IXMLDataBean dictBean;

	protected ISysModelingDefaultAuthService modelingDefaultAuthService;

	protected ISysFormDbTableService sysFormDbTableService;
	protected ISysPrintTemplateCoreService sysPrintTemplateCoreService;
	protected ISysPrintTemplateService sysPrintTemplateService;
	protected ISysFormTemplateCoreService sysFormTemplateCoreService;

	/**
	 * Looks up the "modelingAppModelService" bean on the first call and reuses the field
	 * afterwards. The request argument plays no part in the lookup. Nearly every handler reaches
	 * the model service through this method.
	 */
	@Override
	protected IModelingAppModelService getServiceImp(HttpServletRequest request) {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	/**
	 * Same lazy lookup pattern as getServiceImp. This service is used by copyForm to duplicate a
	 * model's data.
	 */
	public IModelingFormDatainitService getModelingFormDatainitService() {
		if (modelingFormDatainitService == null) {
			modelingFormDatainitService = (IModelingFormDatainitService) getBean(
					"modelingFormDatainitService");
		}
		return modelingFormDatainitService;
	}

	/**
	 * The "sysFormDictVarTree" bean is queried by viewFormInfo with tempType and tempId parameters
	 * to list a form's fields with their labels.
	 */
	public IXMLDataBean getDictBean() {
		if (dictBean == null) {
			dictBean = (IXMLDataBean) getBean("sysFormDictVarTree");
		}
		return dictBean;
	}

	/**
	 * Supplies the service that updateDefaultAuth hands the submitted form to.
	 */
	protected ISysModelingDefaultAuthService getDefaultAuthServiceImp(HttpServletRequest request) {
		if (modelingDefaultAuthService == null) {
			modelingDefaultAuthService = (ISysModelingDefaultAuthService) getBean(
					"sysModelingDefaultAuthService");
		}
		return modelingDefaultAuthService;
	}

	/**
	 * Used by loadActionForm to read an already created table name for a model that has form
	 * templates.
	 */
	public ISysFormDbTableService getSysFormDbTableService() {
		if (sysFormDbTableService == null) {
			sysFormDbTableService = (ISysFormDbTableService) getBean("sysFormDbTableService");
		}
		return sysFormDbTableService;
	}

	/**
	 * Print core service shared by editPrint, createPrint, viewPrint and updatePrint, which use it
	 * to load, create, add and update print template data.
	 */
	public ISysPrintTemplateCoreService getSysPrintTemplateCoreService() {
		if (sysPrintTemplateCoreService == null) {
			sysPrintTemplateCoreService = (ISysPrintTemplateCoreService) getBean("sysPrintTemplateCoreService");
		}
		return sysPrintTemplateCoreService;
	}

	/**
	 * Used for the model name written to the operation log in listPrint, and for the count query
	 * in checkPrintTemplateAtt.
	 */
	public ISysPrintTemplateService getSysPrintTemplateService() {
		if (sysPrintTemplateService == null) {
			sysPrintTemplateService = (ISysPrintTemplateService) getBean("sysPrintTemplateService");
		}
		return sysPrintTemplateService;
	}

	public ISysFormTemplateCoreService getSysFormTemplateCoreService() {
		if (sysFormTemplateCoreService == null) {
			sysFormTemplateCoreService = (ISysFormTemplateCoreService) getBean(
					"sysFormTemplateCoreService");
		}
		return sysFormTemplateCoreService;
	}

	/**
	 * Narrows the standard paged list query after the base class has prepared it. The where text
	 * starts with "1=1" so each optional filter can simply be appended with " and ". For example,
	 * with only fdAppId=A the block becomes "1=1 and <alias>.fdApplication.fdId=:fdAppId", and
	 * with no parameters it stays "1=1".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Points the query at the model managed by this action's service.
		hqlInfo.setModelName(getServiceImp(request).getModelName());

		StringBuffer whereBf = new StringBuffer();
		whereBf.append("1=1");
		// The model table alias from hqlInfo is the prefix of every property path in the filters
		// below.
		String tableName = hqlInfo.getModelTable();
		String fdAppId = request.getParameter("fdAppId");
		if (StringUtil.isNotNull(fdAppId)) {
			whereBf.append(new StringBuilder(" and ")
					.append(tableName)
					.append(".fdApplication.fdId=:fdAppId")
					.toString());
			// The id is bound as a named parameter; only the parameter placeholder appears in the
			// HQL text.
			hqlInfo.setParameter("fdAppId", fdAppId);
		}
		String fdAppModelId = request.getParameter("fdAppModelId");
		if (StringUtil.isNotNull(fdAppModelId)) {
			whereBf.append(new StringBuilder(" and ")
					.append(tableName)
					.append(".fdId=:fdAppModelId")
					.toString());
			// When both filters are given they combine with "and", so the list holds at most the
			// one model of that id and only if it belongs to that application.
			hqlInfo.setParameter("fdAppModelId", fdAppModelId);
		}
		hqlInfo.setWhereBlock(whereBf.toString());
	}

	/**
	 * Fills the form through loadActionForm, which here also settles the table name, then shows
	 * the "viewInfo" page. Any load error is saved with a return button and sends the user to
	 * "failure".
	 */
	public ActionForward viewInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-viewInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewInfo", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("viewInfo", mapping, form, request, response);
	}

	/**
	 * 表关系，关系数据Tab获取模块列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward listModelToRealtion(ActionMapping mapping, ActionForm form,
										  HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Builds its own query instead of the base list query: paging and ordering from the
		// request, optional application and name filters, and a version filter. The result page is
		// put in "queryPage" for the "relationSet_data" view.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false; // 是否按照降序排序
			// Only "down", in any letter case, selects descending order; any other value or no
			// value keeps ascending order.
			if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}

			// Defaults are page 0 and the system-wide row size from SysConfigParameters.
			int pageno = 0, rowsize = SysConfigParameters.getRowSize();

			// A value is used only when it parses to a positive number. "3" gives page 3, while
			// "0" or "-2" keep the default. A non-numeric value makes parseInt throw, and the
			// catch below turns that into the failure page.
			if (s_pageno != null && s_pageno.length() > 0
					&& Integer.parseInt(s_pageno) > 0) {
				pageno = Integer.parseInt(s_pageno);
			}

			if (s_rowsize != null && s_rowsize.length() > 0
					&& Integer.parseInt(s_rowsize) > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// The sort column is kept only when HQLUtil.isPropertyList accepts it. Otherwise no
			// ordering is passed to the query.
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			// The direction is added after the check above, so "fdName" with ordertype "down"
			// becomes "fdName desc".
			if (isReserve && orderby != null) {
				orderby += " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			// 过滤逻辑
			String whereBlock = "1=1";
			// Filter values are read from the request's criteria parameters through CriteriaValue
			// rather than directly from plain request parameters.
			CriteriaValue cv = new CriteriaValue(request);

			// 当前模块ID（应用ID）
			String fdApplication = cv.poll("fdApplication");
			if (StringUtil.isNotNull(fdApplication)) {
			    // The application filter needs this join so "fdApplication.fdId" can be referenced
			    // in the where block.
			    hqlInfo.setJoinBlock("left join modelingAppModel.fdApplication fdApplication");
			    whereBlock += " and fdApplication.fdId = :fdAppId";
			    hqlInfo.setParameter("fdAppId", fdApplication);
			}

			// 模块名称
			String _fdName = cv.poll("_fdName");
			if (StringUtil.isNotNull(_fdName)) {
			    whereBlock += " and modelingAppModel.fdName like :fdName";
			    // The name is wrapped in wildcards on both sides, so "order" matches any model
			    // name containing "order".
			    hqlInfo.setParameter("fdName", '%' + _fdName + '%');
			}

			// 只取应用无版本或版本状态为草稿、现行的记录
			hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(), " ",
                    "left join modelingAppModel.fdApplication.fdVersion fdVersion"));
			// The version join is appended to any join block already set by the application
			// filter, so both joins are kept. Because it is a left join, models whose application
			// has no version get a null fdVersion and pass the first test. Versioned ones pass
			// only in the draft or current status.
			whereBlock += " and (fdVersion is null or fdVersion.fdStatus = :draStatus" +
                    " or fdVersion.fdStatus = :curStatus)";
			// "dra" and "cur" are the stored status codes for the draft and current version
			// states.
			hqlInfo.setParameter("draStatus", "dra");
			hqlInfo.setParameter("curStatus", "cur");
			hqlInfo.setWhereBlock(whereBlock);

			Page page = getServiceImp(request).findPage(hqlInfo);
			// The rows read are recorded through UserOperHelper under the service's model name.
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("relationSet_data", mapping, form, request, response);
	}

	/**
	 * Creates a model from ajax-submitted base info. When the application already holds the
	 * maximum number of models, or a model of the same name exists, the method forwards to
	 * "lui-source" without setting that attribute. The caller then gets no JSON body from this
	 * call.
	 */
	public ActionForward saveBaseInfoByAjax(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sets the operation log module before the service save so the save is logged against
		// ModelingAppModel.
		OperLogUtil.setModule(ModelingAppModel.class);
		ModelingAppModelUtil modelingAppModelUtil = new ModelingAppModelUtil();
		String fdAppId = request.getParameter("fdAppId");
		String modelName = request.getParameter("modelName");

		if (ModelingModelCountCheckUtil.checkMoreThanMaxCount(fdAppId)) {
			return getActionForward("lui-source", mapping, form, request, response);
		}

		// The name check is scoped to the given application id.
		boolean isExistSameName = modelingAppModelUtil.isExistAppModelName(fdAppId, modelName);
		if (!isExistSameName) {
			JSONObject appCounts = getServiceImp(request).saveBaseInfoByAjax(request);
			// Only a result whose "status" is "00" counts as a successful save. Only then is
			// ModelingDatainitHelper.init() run; any other status is passed to the page unchanged.
			if(!appCounts.isEmpty() && appCounts.containsKey("status") && "00".equals(appCounts.getString("status"))) {
				ModelingDatainitHelper.init();
			}
			request.setAttribute("lui-source", appCounts);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Prepares the header data for a model's frame page. When fdId is empty the frame is still
	 * shown, just without any of these attributes.
	 */
	public ActionForward frame(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-frame", true, getClass());

		KmssMessages messages = new KmssMessages();

		try {

			// 获取当前记录的ID
			String id = request.getParameter("fdId");

			if (!StringUtil.isNull(id)) {
				ModelingAppModel model = (ModelingAppModel) getServiceImp(
						request).findByPrimaryKey(id);

				// Lists every model of the same application so the frame can offer switching
				// between sibling models.
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setJoinBlock(
						"left join modelingAppModel.fdApplication fdApplication ");
				hqlInfo.setWhereBlock("fdApplication.fdId = :fdAppId");
				hqlInfo.setParameter("fdAppId",
						model.getFdApplication().getFdId());
				// Only two columns are selected, so each element of modelList carries a model id
				// and name instead of a full entity.
				hqlInfo.setSelectBlock(
						"modelingAppModel.fdId,modelingAppModel.fdName");
				List modelList = getServiceImp(request).findList(hqlInfo);

				String appName = model.getFdApplication().getFdName();
				// The version text is appended directly after the application name in the
				// "appName" attribute.
				String fdVersionText = VersionUtil.buildVersionText(
						model.getFdApplication().getFdVersion());

				request.setAttribute("appName",
						new StringBuilder(String.valueOf(appName)).append(fdVersionText).toString());
				request.setAttribute("modelList", modelList);
				request.setAttribute("id", model.getFdId());
				request.setAttribute("appId", model.getFdApplication().getFdId());
				request.setAttribute("icon", model.getFdIcon());
				request.setAttribute("name", model.getFdName());
				request.setAttribute("enableFlow", model.getFdEnableFlow());
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-frame", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("frame", mapping, form, request, response);
	}

	/**
	 * Saves the edited model through the service, accepting only POST. Before saving, the stored
	 * record is converted into a fresh form. Its print template form and its "SysNumberMainMapp"
	 * numbering mechanism are then copied into the request form. The update therefore carries the
	 * stored values for those two parts, not whatever the request form held for them.
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		// firstSave stays true when the record has no table name yet, or when no record was found.
		// The edit page receives it in the redirect URL.
		Boolean firstSave = true;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			OperLogUtil.setModule(ModelingAppModel.class);
			ModelingAppModelForm reqForm = (ModelingAppModelForm)form;
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(reqForm.getFdId(), null, true);
			if (model != null) {
				if (model.getFdTableName() != null) {
					firstSave = false;
				}
				ModelingAppModelForm mainForm = new ModelingAppModelForm();
				RequestContext requestContext = new RequestContext(request);
				mainForm = (ModelingAppModelForm) getServiceImp(request).convertModelToForm(mainForm, model, requestContext);
				reqForm.setSysPrintTemplateForm(mainForm.getSysPrintTemplateForm());
				// Copies from the stored form into the request form, the reverse direction of the
				// copy in updateNumber.
				ModuleCenter.copyMechanism("SysNumberMainMapp", mainForm, reqForm);
			}
			// This runs whether or not a stored record was found above. In the not-found case
			// nothing is copied into the form first.
			getServiceImp(request).update((IExtendForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			// On error the user returns to the "edit" page with the messages, not to a failure
			// page.
			return getActionForward("edit", mapping, form, request, response);
		}
		IExtendForm mainForm = (IExtendForm) form;
		ModelingAppModelForm appModelForm = (ModelingAppModelForm) form;
		Boolean fdEnableFlow = appModelForm.getFdEnableFlow();
		// A null flag is sent as false so the URL never contains "null".
		fdEnableFlow = fdEnableFlow == null ? false : fdEnableFlow;
		// For example fdId "abc", flow enabled and an existing table produce
		// "...method=edit&fdId=abc&enableFlow=true&firstSave=false".
		String url = new StringBuilder("/sys/modeling/base/modelingAppModel.do?method=edit&fdId=")
				.append(mainForm.getFdId())
				.append("&enableFlow=")
				.append(fdEnableFlow)
				.append("&firstSave=")
				.append(firstSave)
				.toString();
		request.setAttribute("redirectto", url);
		return getActionForward("successAndRedirect", mapping, form, request, response);
	}

	/**
	 * Passes the posted xml and the fdFormId parameter to the service check and returns its
	 * fastjson result through "lui-source". There is no catch here, so any exception goes to the
	 * caller's error handling.
	 */
	public ActionForward checkBaseDatahbm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xml = request.getParameter("xml");
		String fdId = request.getParameter("fdFormId");
		com.alibaba.fastjson.JSONObject json = getServiceImp(request).checkBaseDatahbm(xml, fdId);
		request.setAttribute("lui-source", json);

		return getActionForward("lui-source", mapping, form,  request, response);
	}

	/**
	 * Saves default permission settings from the submitted form, accepting only POST. It forwards
	 * to "success" or "failure".
	 */
	public ActionForward updateDefaultAuth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateDefaultAuth", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getDefaultAuthServiceImp(request).updateRight((IExtendForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateDefaultAuth", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward findFormByAppId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The service reads what it needs from the request itself; this action only adds the view
		// type.
		JSONObject appCounts = getServiceImp(request).findFormByAppId(request);
		String viewTypeForm = request.getParameter("c.viewTypeForm");
		// When "c.viewTypeForm" is absent or empty the view type defaults to "1".
		appCounts.put("viewTypeForm", StringUtil.isNull(viewTypeForm) ? "1" : viewTypeForm);
		request.setAttribute("lui-source", appCounts);

		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Gets the model service again through SpringBeanUtil, this time as an IXMLDataBean. It keeps
	 * only the "value" entry of each returned row: rows {value:"a"} and {value:"b"} produce
	 * ["a","b"]. The array is written straight to the response and null is returned, so no view is
	 * rendered.
	 */
	public ActionForward findFormByAppIdAjax(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		IXMLDataBean xdb = (IXMLDataBean) SpringBeanUtil.getBean("modelingAppModelService");
		List<Map<String, String>> modes =xdb.getDataList(new RequestContext(request));
		JSONArray array = new JSONArray();
		for (Map<String, String> mode : modes) {
			array.add(mode.get("value"));
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(array.toString());
		return null;
	}

	/**
	 * Writes the service's JSON straight into the response as UTF-8 and returns null instead of
	 * forwarding.
	 */
	public ActionForward findFormNumAndAppIsSelfBuild(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject appInfo = getServiceImp(request).findFormNumAndAppIsSelfBuild(request);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(appInfo.toString());
		return null;
	}

	/**
	 * After the base class fills the form, supplies a table name when the form has none. A model
	 * with form templates gets its existing table name, and the name field is marked "noShow". A
	 * model without templates gets a proposed name that the page may edit.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);

		ModelingAppModelForm modelForm = (ModelingAppModelForm) form;
		String fdTableName = modelForm.getFdTableName();
		if (StringUtil.isNull(fdTableName)) {
			AutoHashMap templateForms = modelForm.getSysFormTemplateForms();
			if (templateForms != null && !templateForms.isEmpty()) {
				// Reads the fdTable value of the table records whose fdModelId equals this model's
				// id. Only the first returned value is used, and nothing changes when none exist.
				List value = getSysFormDbTableService().findValue("fdTable",
						new StringBuilder("fdModelId='")
								.append(modelForm.getFdId())
								.append("'")
								.toString(),
						null);
				if (value != null && !value.isEmpty()) {
					modelForm.setFdTableName(String.valueOf(value.get(0)));
					request.setAttribute("tableNameShowStatus", "noShow");
				}
			} else {
				// Precondition: the id must be at least 20 characters long, because the proposal
				// takes its last 20 characters.
				String fdId = modelForm.getFdId();
				// For a 32-character id the result is "ekp_" followed by characters 12 to 31 of
				// the id.
				modelForm.setFdTableName(new StringBuilder("ekp_")
						.append(fdId.substring(fdId.length() - 20))
						.toString());
				request.setAttribute("tableNameShowStatus", "edit");
			}
		}
	}

	/**
	 * Answers whether a table name is already taken, as ReturnJson through "lui-source". An empty
	 * name and any exception both become an error message in the same JSON; the exception is also
	 * logged.
	 */
	public ActionForward isTableNameExist(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		ReturnJson rs = ReturnJson.getInstance();
		try {
			String tableName = request.getParameter("tableName");
			if (StringUtil.isNull(tableName)) {
				rs.errMsg("tableName不能为空！");
			} else {
				getServiceImp(request).isTableNameExist(tableName, rs);
			}
		} catch (Exception e) {
			rs.errMsg(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		request.setAttribute("lui-source", rs.getRtnJson());
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Tells the edit-form page whether the application already has forms. The "isEmpty" attribute
	 * is true when the service's "formInfos" array has no entries.
	 */
	public ActionForward editForm(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject appCounts = getServiceImp(request).findFormByAppId(request);
		JSONArray formInfos = appCounts.getJSONArray("formInfos");

		request.setAttribute("isEmpty", formInfos.isEmpty());

		return getActionForward("editForm", mapping, form, request, response);
	}

	/**
	 * Shows a model's database table mapping with readable field names. The dictionary bean is
	 * queried with the table form's form type and form id, and each returned entry's name and
	 * label go into the "dictNames" map.
	 */
	public ActionForward viewFormInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-viewFormInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			SysFormDbTableForm tableForm = getServiceImp(request).getDbTableForm(mapping, request);
			IXMLDataBean dataBean = getDictBean();
			RequestContext rc = new RequestContext();
			rc.setParameter("tempType", tableForm.getFdFormType());
			rc.setParameter("tempId", tableForm.getFdFormId());
			List<Map<String, Object>> propertis = dataBean.getDataList(rc);
			Map<String, String> pNames = new HashMap<String, String>();
			for (Map<String, Object> p : propertis) {
				String name = (String) p.get("name");
				String label = (String) p.get("label");
				// A name with a dot loses everything up to the first dot, and its label is cut the
				// same way at the label's own first dot. For example "detail.fdAmount" labelled
				// "Detail.Amount" becomes "fdAmount" → "Amount". A label without a dot gives index
				// -1, so substring(0) keeps it whole.
				int index = name.indexOf(".");
				if (index > -1) {
					name = name.substring(index + 1);
					index = label.indexOf(".");
					label = label.substring(index + 1);
				}
				pNames.put(name, label);
			}
			// fdParent is added after the loop, so it always carries the resource label and
			// replaces any label from the dictionary.
			pNames.put("fdParent",
					ResourceUtil.getString("sysFormDbColumn.fdParent.parent", "sys-xform"));
			request.setAttribute("dictNames", pNames);

			// The table form is stored under the attribute name that getFormName derives from it,
			// where the view page looks it up.
			request.setAttribute(getFormName(tableForm, request), tableForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewFormInfo", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("viewFormInfo", mapping, form, request, response);
	}

	/**
	 * Deletes one model by fdId through an ajax GET; any other method raises
	 * UnexpectedRequestException. The service records its outcome in the ReturnJson. An empty id
	 * or an exception becomes an error message, and the JSON is always returned through
	 * "lui-source".
	 */
	public ActionForward deleteByAjax(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ReturnJson rs = ReturnJson.getInstance();
		try {
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if(StringUtil.isNull(id)) {
				rs.errMsg("记录id不能为空！");
			} else {
				// The operation log module is set before the delete so the deletion is logged
				// against ModelingAppModel.
				OperLogUtil.setModule(ModelingAppModel.class);
				getServiceImp(request).delete(id, rs);
			}
		} catch (Exception e) {
			rs.errMsg(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		request.setAttribute("lui-source", rs.getRtnJson());
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Opens the numbering mechanism page. loadActionForm runs before the id check, so a missing
	 * fdId can fail either there or at the NoRecordException below. The page receives the model's
	 * form template id when one exists, and its whole mechanism config as a JSON object.
	 */
	public ActionForward editNumber(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-editMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			loadActionForm(mapping, form, request, response);
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);

			SysFormTemplate xform = getServiceImp(request).getFormByModelId(id);
			if (xform != null) {
				request.setAttribute("xformId", xform.getFdId());
			}

			// An empty stored config becomes an empty JSON object, so the page always gets a
			// "mechanism" attribute.
			if (StringUtil.isNotNull(model.getFdMechanismConfig())) {
				JSONObject json = JSONObject.fromObject(model.getFdMechanismConfig());
				request.setAttribute("mechanism", json);
			} else {
				request.setAttribute("mechanism", new JSONObject());
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("进入编号机制页面失败", e);
		}
		TimeCounter.logCurrentTime("Action-editMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editNumber", mapping, form, request, response);
	}

	/**
	 * Saves the numbering mechanism, accepting only POST. The stored record is converted to a
	 * fresh form, the submitted numbering mechanism is copied onto it, and only the "number" key
	 * of the mechanism JSON is merged. That form is then saved, so the other settings on the
	 * stored record are written back as they were loaded.
	 */
	public ActionForward updateNumber(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean isEnableFlow = false;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				ModelingAppModelForm mainForm = new ModelingAppModelForm();
				mainForm = (ModelingAppModelForm) getServiceImp(request)
						.convertModelToForm(mainForm, model, new RequestContext(request));
				// The enable-flow flag comes from the stored record, not from the request, and
				// goes into the redirect URL.
				isEnableFlow = mainForm.getFdEnableFlow();

				ModelingAppModelForm reqForm = (ModelingAppModelForm) form;
				// 编号机制配置信息同步
				ModuleCenter.copyMechanism("SysNumberMainMapp", reqForm, mainForm);
				// setMechanismJson must run before update, because it also sets the operation log
				// method to "open" or "close" when the numbering deployment flag changes.
				mainForm.setFdMechanismConfig(setMechanismJson(
						reqForm.getFdMechanismConfig(),
						mainForm.getFdMechanismConfig(),
                        "number"));
				OperLogUtil.setShowModule("mechanismNumber");
				getServiceImp(request).update(mainForm,
						new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("编号机制提交失败", e);
		}
		TimeCounter.logCurrentTime("Action-updateMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			// On error the request is forwarded to "editMechanism" with the saved messages.
			return getActionForward("editMechanism", mapping, form, request,
					response);
		}
		// After saving, the browser is redirected back to editNumber for the same fdId.
		String url = new StringBuilder("/sys/modeling/base/modelingAppModel.do?method=editNumber&fdId=")
				.append(request.getParameter("fdId"))
				.append("&enableFlow=")
				.append(isEnableFlow)
				.toString();
		request.setAttribute("redirectto", url);
		return getActionForward("successAndRedirect", mapping, form, request,
				response);
	}

	/**
	 * Opens the print mechanism page in one of two modes. With fdPrintId it loads that print
	 * template and targets "editNewPrint". Without it, it exposes the mechanism config JSON for
	 * "editPrint". In both modes the converted form is stored under its form name, and that name
	 * is also stored as "formName".
	 */
	public ActionForward editPrint(ActionMapping mapping, ActionForm form,
								   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-print", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			loadActionForm(mapping, form, request, response);
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);

			IExtendForm rtnForm = getServiceImp(request).convertModelToForm(
					(IExtendForm) form, model, new RequestContext(request));

			String fdPrintId = request.getParameter("fdPrintId");
			if (StringUtil.isNotNull(fdPrintId)) {
				SysPrintTemplateForm sysPrintTemplateForm = ((ISysPrintTemplateForm)rtnForm).getSysPrintTemplateForm();
				// The word-mode check runs before loadPrintForm, so it looks at the print template
				// form produced by convertModelToForm.
				if (wordModePrint(sysPrintTemplateForm)) {
					request.setAttribute("_isHidePrintMode", "true");
				} else {
					request.setAttribute("_isHidePrintMode", "false");
				}
				getSysPrintTemplateCoreService().loadPrintForm(rtnForm, fdPrintId, new RequestContext(request));

				boolean enableFlow = ((ModelingAppModelForm)rtnForm).getFdEnableFlow();
				request.setAttribute("enableFlow", enableFlow);
			} else {
				if (StringUtil.isNotNull(model.getFdMechanismConfig())) {
					JSONObject json = JSONObject.fromObject(model.getFdMechanismConfig());
					request.setAttribute("mechanism", json);
				} else {
					request.setAttribute("mechanism", new JSONObject());
				}
			}
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
			request.setAttribute("formName", getFormName(rtnForm, request));
		} catch (Exception e) {
			messages.addError(e);
			logger.error("进入打印机制页面失败", e);
		}
		TimeCounter.logCurrentTime("Action-print", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// The forward is chosen by reading fdPrintId again, matching the branch taken above.
		if (StringUtil.isNotNull(request.getParameter("fdPrintId"))) {
			return getActionForward("editNewPrint", mapping, form, request,
					response);
		}
		return getActionForward("editPrint", mapping, form, request, response);
	}

	/**
	 * Prepares a blank print template for the model named by fdModelId. The model is converted to
	 * a form, word mode is flagged for the page, and the print core service fills the new template
	 * into that form before "editNewPrint" is shown.
	 */
	public ActionForward createPrint(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-createPrint", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelId = request.getParameter("fdModelId");
			if (StringUtil.isNull(fdModelId)) {
				throw new NoRecordException();
			}
			ModelingAppModel model = (ModelingAppModel) getServiceImp(
					request).findByPrimaryKey(fdModelId, ModelingAppModel.class, true);
			IExtendForm rtnForm = getServiceImp(request).convertModelToForm(
					(IExtendForm) form, model, new RequestContext(request));

			SysPrintTemplateForm sysPrintTemplateForm = ((ISysPrintTemplateForm)rtnForm).getSysPrintTemplateForm();
			if (wordModePrint(sysPrintTemplateForm)) {
				request.setAttribute("_isHidePrintMode", "true");
			} else {
				request.setAttribute("_isHidePrintMode", "false");
			}
			getSysPrintTemplateCoreService().createPrintForm(rtnForm);
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
			request.setAttribute("formName", getFormName(rtnForm, request));

			boolean enableFlow = ((ModelingAppModelForm)rtnForm).getFdEnableFlow();
			request.setAttribute("enableFlow", enableFlow);
		} catch (Exception e) {
			messages.addError(e);
			logger.error("新建打印机制模板失败", e);
		}
		TimeCounter.logCurrentTime("Action-createPrint", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editNewPrint", mapping, form, request, response);
	}

	/**
	 * Returns true when the template's print mode is "2" or when any related template has mode
	 * "2". For example, mode "1" with related modes "1" and "2" gives true, and a null form gives
	 * false. The related-template list must not be null for non-"2" templates, because the loop
	 * reads it directly.
	 */
	private boolean wordModePrint(SysPrintTemplateForm sysPrintTemplateForm) {
		if (sysPrintTemplateForm == null) {
			return false;
		}
		// 该模板是office模板
		if ("2".equals(sysPrintTemplateForm.getFdPrintMode())) {
			return true;
		}
		// 该模板有office关联模板
		List<SysPrintTemplateForm> relTemplates = sysPrintTemplateForm.getFdRelTemplates();
		for (SysPrintTemplateForm relTemplate : relTemplates) {
			if ("2".equals(relTemplate.getFdPrintMode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows one print template of a model read-only. It loads the template named by fdPrintId into
	 * the converted form and exposes the flow flag, the form, its name and the model id for
	 * "viewPrint".
	 */
	public ActionForward viewPrint(ActionMapping mapping, ActionForm form,
								   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-viewPrint", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			loadActionForm(mapping, form, request, response);
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);

			IExtendForm rtnForm = getServiceImp(request).convertModelToForm(
					(IExtendForm) form, model, new RequestContext(request));

			String fdPrintId = request.getParameter("fdPrintId");
			getSysPrintTemplateCoreService().loadPrintForm(rtnForm, fdPrintId, new RequestContext(request));

			boolean enableFlow = ((ModelingAppModelForm)rtnForm).getFdEnableFlow();
			request.setAttribute("enableFlow", enableFlow);
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
			request.setAttribute("formName", getFormName(rtnForm, request));
			if (model != null) {
				request.setAttribute("modelId", model.getFdId());
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("进入打印机制页面失败", e);
		}
		TimeCounter.logCurrentTime("Action-viewPrint", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("viewPrint", mapping, form, request, response);
	}

	/**
	 * 模块已绑定的模板列表
	 */
	public ActionForward listPrint(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Before listing, checkPrintTemplateAtt removes online-edit attachments when no mode-"2"
		// template remains. The page of templates related to fdModelId then goes to "queryPage",
		// logged under the print template model name.
		TimeCounter.logCurrentTime("Action-listPrint", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelId = request.getParameter("fdModelId");
			if (StringUtil.isNull(fdModelId)) {
				throw new NoRecordException();
			}
			checkPrintTemplateAtt(fdModelId);
			Page page = getServiceImp(request).findRelTemplatePage(fdModelId, form, request);
			UserOperHelper.logFindAll(page.getList(), getSysPrintTemplateService().getModelName());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
			logger.error("查询打印机制模板异常", e);
		}

		TimeCounter.logCurrentTime("Action-listPrint", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listPrint", mapping, form, request, response);
	}

	/**
	 * Counts the print templates of this model whose print mode is "2". When the count is 0, every
	 * attachment stored on the model under the key "sysprint_editonline" is deleted; a count of 1
	 * or more leaves them in place. The count comes back as a Long in the first list element.
	 */
	public void checkPrintTemplateAtt(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setWhereBlock("sysPrintTemplate.fdModelId = :fdModelId and sysPrintTemplate.fdPrintMode = :fdPrintMode ");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdPrintMode", "2");

		List value = getSysPrintTemplateService().findValue(hqlInfo);
		if (value != null && !value.isEmpty() && ((Long)value.get(0)).longValue()==0) {
			ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean(
					"sysAttMainService");
			// Attachments are looked up by the fully qualified model class name together with the
			// model id and the attachment key.
			String modelName = "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel";
			List<SysAttMain> attMainList = sysAttMainCoreInnerService.findByModelKey(modelName,
					fdModelId,
					"sysprint_editonline");
			if (attMainList != null && attMainList.size() > 0) {
				for (SysAttMain sysAttMain : attMainList) {
					sysAttMainCoreInnerService.delete(sysAttMain);
				}
			}
		}
	}

	/**
	 * 数据初始化方式 > 打印机制 配置页面提交与新建或编辑数据初始化方式机制模板两种提交数据结构的适配
	 */
	public ActionForward updatePrint(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Accepts both submission shapes, selected by operType. "create" and "update" come from
		// the template editor and are delegated to updateMainForm. "config" merges only the
		// "print" key of the mechanism config. Any other value also replaces the print template
		// form with the submitted one. The form is then turned back into a model and saved through
		// the print core service.
		TimeCounter.logCurrentTime("Action-updatePrint", true, getClass());
		KmssMessages messages = new KmssMessages();
		String operType = request.getParameter("operType");
		boolean isEnableFlow = false;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			// For a new template the owning model id arrives as fdModelId instead of fdId.
			if ("create".equals(operType)) {
				id = request.getParameter("fdModelId");
			}
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			ModelingAppModelForm reqForm = (ModelingAppModelForm) form;
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				ModelingAppModelForm mainForm = new ModelingAppModelForm();
				RequestContext requestContext = new RequestContext(request);
				mainForm = (ModelingAppModelForm) getServiceImp(request).convertModelToForm(mainForm, model, requestContext);
				isEnableFlow = mainForm.getFdEnableFlow();

				boolean isUpdate = true;
				// updateMainForm returns whether the template already exists. For "create" a false
				// result later selects add instead of update.
				if (StringUtil.isNotNull(operType) && ("create".equals(operType) || "update".equals(operType))) {
					isUpdate = getSysPrintTemplateCoreService().updateMainForm(mainForm, reqForm, operType);
				} else if (StringUtil.isNotNull(operType) && "config".equals(operType)) {
					OperLogUtil.setShowModule("mechanismPrint");
					// The merge starts from the stored entity's config read directly from the
					// model, not from the converted form.
					mainForm.setFdMechanismConfig(setMechanismJson(
							reqForm.getFdMechanismConfig(),
							model.getFdMechanismConfig(),
                            "print"));
				} else {
					OperLogUtil.setShowModule("mechanismPrint");
					mainForm.setSysPrintTemplateForm(reqForm.getSysPrintTemplateForm());
					mainForm.setFdMechanismConfig(setMechanismJson(
							reqForm.getFdMechanismConfig(),
							model.getFdMechanismConfig(),
                            "print"));
				}
				// convertFormToModel gets a null model, so the print core service receives the
				// model built from the merged form.
				model = (ModelingAppModel) getServiceImp(request).convertFormToModel(mainForm, null, requestContext);
				if ("create".equals(operType) && !isUpdate) {
					getSysPrintTemplateCoreService().add(model);
				} else {
					getSysPrintTemplateCoreService().update(model);
				}
				// Every successful path is logged as "update", including the add case.
				OperLogUtil.log(model, "update");
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("打印机制提交失败", e);
		}
		TimeCounter.logCurrentTime("Action-updatePrint", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			// On error, template-editor submissions return to "editNewPrint" and the other shapes
			// to "editPrint".
			if ("create".equals(operType) || "update".equals(operType)) {
				return getActionForward("editNewPrint", mapping, form, request, response);
			}
			return getActionForward("editPrint", mapping, form, request, response);
		}
		// -- S 判断该打印机制是数据初始化 跳转到新建数据初始化模板 --//
		if ("create".equals(operType) || "update".equals(operType)) {
			// Template-editor submissions end on "success" without a redirect.
			return getActionForward("success", mapping, form, request, response);
		}

		// -- S 点打印机制主要页面配置，跳转字段不新开页面 --//
		String url = new StringBuilder("/sys/modeling/base/modelingAppModel.do?method=editPrint&fdId=")
				.append(request.getParameter("fdId"))
				.append("&enableFlow=")
				.append(isEnableFlow)
				.toString();
		// The redirect uses the request's fdId and the stored enable-flow flag to reopen
		// editPrint.
		request.setAttribute("redirectto", url);
		return getActionForward("successAndRedirect", mapping, form, request, response);
	}

	/**
	 * Opens the import mechanism page with the model's mechanism config as JSON, or an empty
	 * object when none is stored.
	 */
	public ActionForward editImport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-editMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			loadActionForm(mapping, form, request, response);
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);
			if (StringUtil.isNotNull(model.getFdMechanismConfig())) {
				JSONObject json = JSONObject.fromObject(model.getFdMechanismConfig());
				request.setAttribute("mechanism", json);
			} else {
				request.setAttribute("mechanism", new JSONObject());
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("进入导入机制页面失败", e);
		}
		TimeCounter.logCurrentTime("Action-editMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editImport", mapping, form, request, response);
	}

	/**
	 * Ajax switch for the import mechanism, answered as {status, title} written directly to the
	 * response. There is no method check here. The "import" key is merged into the stored config
	 * and the entity itself is updated, not a converted form. When no record matches the id,
	 * nothing is saved but status true is still returned.
	 */
	public ActionForward updateImport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		try {
			String id = request.getParameter("fdId");
			String fdMechanismConfig = request.getParameter("fdMechanismConfig");
			if (StringUtil.isNull(id)) {
				json.put("status", false);
				json.put("title", "记录id不能为空！");
			} else {
				ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);
				if (model != null) {
					model.setFdMechanismConfig(setMechanismJson(
							fdMechanismConfig,
							model.getFdMechanismConfig(),
                            "import"));
					OperLogUtil.setShowModule("mechanismImport");
					getServiceImp(request).update(model);
				}
				json.put("status", true);
				json.put("title", "操作成功");
			}
		} catch (Exception e) {
			json.put("status", false);
			json.put("title", e.getMessage());
			logger.error("导入机制切换开关ajax失败", e);
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 获取新的机制配置，并格式化成新的json
	 * @param newFdMechanismConfig
	 * @param oldFdMechanismConfig
	 * @param key 对应机制的key
	 * @return
	 */
	private String setMechanismJson(String newFdMechanismConfig, String oldFdMechanismConfig, String key) {
		// Merges one mechanism into a stored config, keyed by mechanism name. The operation log
		// method becomes "close" when the key was deployed in the old config but not in the new
		// one, and "open" in the reverse case. For example, old {"number":{...},"print":{A}}
		// merged with new {"print":{B}} under key "print" gives {"number":{...},"print":{B}}, so
		// other mechanisms survive.
		try {
			JSONObject newJSON = JSONObject.fromObject(newFdMechanismConfig);
			JSONObject oldJSON = JSONObject.fromObject(oldFdMechanismConfig);
			if (ModelingAppModelUtil.hasDeployMechanism(oldFdMechanismConfig, key)
					&& !ModelingAppModelUtil.hasDeployMechanism(newFdMechanismConfig, key)) {
				OperLogUtil.setMethod("close");
			}

			if (!ModelingAppModelUtil.hasDeployMechanism(oldFdMechanismConfig, key)
					&& ModelingAppModelUtil.hasDeployMechanism(newFdMechanismConfig, key)) {
				OperLogUtil.setMethod("open");
			}

			// When the submitted JSON lacks the key, the old config is returned unchanged even if
			// other keys were submitted.
			if (!newJSON.containsKey(key)) {
				return oldFdMechanismConfig;
			}

			// With no stored config the whole submitted JSON is used, including any extra keys it
			// holds.
			if (oldJSON.isEmpty()) {
				return newJSON.toString();
			} else {
				oldJSON.put(key, newJSON.get(key));
				return oldJSON.toString();
			}

		} catch (Exception e) {
			// Any parse or merge failure is logged and the old config is returned, so a bad
			// submission leaves the stored config unchanged.
			logger.error("从提交的form中提取对应机制的配置设置到旧form的机制配置失败", e);
		}
		return oldFdMechanismConfig;
	}

	/**
	 * 模块数据复制
	 */
	public ActionForward copyForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Copies a model's data through the datainit service, passing isSameCopy as received. It
		// answers {status, title} as UTF-8 JSON and returns null. A missing fdAppModelId throws
		// inside the try, so it produces the same failure JSON as a failed copy.
		String fdAppModelId = request.getParameter("fdAppModelId");
		String isSameCopy = request.getParameter("isSameCopy");
		JSONObject json = new JSONObject();
		try {
			if (StringUtil.isNull(fdAppModelId)) {
				throw new IllegalArgumentException("fdAppModelId is null");
			}
			OperLogUtil.setModule(ModelingAppModel.class);
			OperLogUtil.setMethod("copy");
			boolean flag = getModelingFormDatainitService().copyForm(fdAppModelId, isSameCopy);
			json.put("status", flag);
			if (flag) {
				// ModelingDatainitHelper.init() runs only after a successful copy, as in
				// saveBaseInfoByAjax.
				ModelingDatainitHelper.init();
				json.put("title", "复制成功");
			} else {
				json.put("title", "复制失败，请查看后台日志或联系管理员");
			}
		} catch (Exception e) {
			json.put("status", false);
			json.put("title", "复制失败，请查看后台日志或联系管理员");
			logger.error("复制失败", e);
		}

		// Content type and encoding are set before the output stream is taken. The bytes are
		// encoded as UTF-8 explicitly, to match the header.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		os.write(json.toString().getBytes(StandardCharsets.UTF_8));
		os.flush();
		os.close();

		return null;
	}

	/**
	 * Writes {isExistSameName, title} for a name within an application. The title is built whether
	 * or not the name exists, so the page must use the flag to decide whether to show it. A
	 * missing fdAppId or any other failure sets status 500 and writes no body.
	 */
	public ActionForward validateSameName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		ModelingAppModelUtil modelingAppModelUtil = new ModelingAppModelUtil();
		JSONObject json = new JSONObject();
		String fdAppId = request.getParameter("fdAppId");
		String modelName = request.getParameter("modelName");
		try {
			if (StringUtil.isNull(fdAppId)) {
				throw new IllegalArgumentException("fdAppId is null");
			}
			boolean isExistSameName = modelingAppModelUtil.isExistAppModelName(fdAppId, modelName);
			json.put("isExistSameName", isExistSameName);
			json.put("title", new StringBuilder("“").append(modelName).append("”已存在").toString());
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			messages.addError(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	/**
	 * Writes {isMoreThanMaxCount, title}, with the title taken from the resource bundle. The same
	 * check also guards saveBaseInfoByAjax. On failure the error is logged and no body is written,
	 * and no error status is set.
	 */
	public ActionForward validateMaxCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		String fdAppId = request.getParameter("fdAppId");
		try {
			if (StringUtil.isNull(fdAppId)) {
				throw new IllegalArgumentException("fdAppId is null");
			}
			boolean isMoreThanMaxCount = ModelingModelCountCheckUtil.checkMoreThanMaxCount(fdAppId);
			json.put("isMoreThanMaxCount", isMoreThanMaxCount);
			json.put("title", ResourceUtil.getString("sys-modeling-base:modeling.model.isMoreThanMaxCount"));
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			messages.addError(e);
		}
		return null;
	}

	public ActionForward findModelByIdCollection(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Pairs each id in preNodeId with the nodeSettingId entry at the same position. Blank ids
		// are skipped, but the index still advances, so pairing stays positional: "a,,b" with
		// "x,y,z" yields a with x and b with z. Both parameters are required, and nodeSettingId
		// needs an entry at every position of a non-blank id. String.split drops trailing empty
		// entries, so "a,b," splits into two ids.
		TimeCounter.logCurrentTime("Action-findModelByIdCollection", true, getClass());

		String preNodeId = request.getParameter("preNodeId");
		String nodeSettingId = request.getParameter("nodeSettingId");
		String[] preNodeIdArr = preNodeId.split(",");
		String[] nodeSettingIdArr = nodeSettingId.split(",");
		JSONArray rtn = new JSONArray();
		for (int i = 0; i < preNodeIdArr.length; i++) {
			String id = preNodeIdArr[i];
			if (StringUtil.isNotNull(id)) {
				JSONObject rtnObj = new JSONObject();
				ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id);
				rtnObj.put("fdId", model.getFdId());
				rtnObj.put("fdName", model.getFdName());
				// The application name is read through the model's application, so each listed
				// model must have one.
				rtnObj.put("fdAppName", model.getFdApplication().getFdName());
				rtnObj.put("nodeSettingId", nodeSettingIdArr[i]);
				rtn.add(rtnObj);
			}
		}
		request.setAttribute("lui-source", rtn);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Opens the archives mechanism page. It exposes the form template id when one exists, the
	 * model id, and the mechanism config JSON, or an empty object when none is stored.
	 */
	public ActionForward editArchives(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-editMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			loadActionForm(mapping, form, request, response);
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			SysFormTemplate xform = getServiceImp(request).getFormByModelId(id);
			if (xform != null) {
				request.setAttribute("xformId", xform.getFdId());
			}
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);
			request.setAttribute("modelId", model.getFdId());
			if (StringUtil.isNotNull(model.getFdMechanismConfig())) {
				JSONObject json = JSONObject.fromObject(model.getFdMechanismConfig());
				request.setAttribute("mechanism", json);
			} else {
				request.setAttribute("mechanism", new JSONObject());
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("进入归档机制页面失败", e);
		}
		TimeCounter.logCurrentTime("Action-editMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editArchives", mapping, form, request, response);
	}

	/**
	 * Saves the archives mechanism the same way updateNumber saves numbering. The
	 * "KmArchivesFileTemplate" mechanism is copied from the request onto the stored form, only the
	 * "archives" key is merged, and the browser is redirected back to editArchives.
	 */
	public ActionForward updateArchives(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean isEnableFlow = false;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				ModelingAppModelForm mainForm = new ModelingAppModelForm();
				mainForm = (ModelingAppModelForm) getServiceImp(request)
						.convertModelToForm(mainForm, model, new RequestContext(request));
				isEnableFlow = mainForm.getFdEnableFlow();

				ModelingAppModelForm reqForm = (ModelingAppModelForm) form;
				// 归档机制配置信息同步
				ModuleCenter.copyMechanism("KmArchivesFileTemplate", reqForm, mainForm);
				mainForm.setFdMechanismConfig(setMechanismJson(reqForm.getFdMechanismConfig(),
						mainForm.getFdMechanismConfig(),
                        "archives"));
				OperLogUtil.setShowModule("mechanismArchives");
				getServiceImp(request).update(mainForm, new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("归档机制提交失败", e);
		}
		TimeCounter.logCurrentTime("Action-updateMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("editMechanism", mapping, form, request,
					response);
		}
		String url = new StringBuilder("/sys/modeling/base/modelingAppModel.do?method=editArchives&fdId=")
				.append(request.getParameter("fdId"))
				.append("&enableFlow=")
				.append(isEnableFlow)
				.toString();
		request.setAttribute("redirectto", url);
		return getActionForward("successAndRedirect", mapping, form, request,
				response);
	}

	/**
	 * 进入支付机制界面
	 */
	public ActionForward editPayment(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		// Mirrors editArchives for the payment page: form template id, model id and mechanism
		// config JSON, forwarding to "editPayment".
		TimeCounter.logCurrentTime("Action-editMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			loadActionForm(mapping, form, request, response);
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			SysFormTemplate xform = getServiceImp(request).getFormByModelId(id);
			if (xform != null) {
				request.setAttribute("xformId", xform.getFdId());
			}
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(id, null, true);
			request.setAttribute("modelId", model.getFdId());
			if (StringUtil.isNotNull(model.getFdMechanismConfig())) {
				JSONObject json = JSONObject.fromObject(model.getFdMechanismConfig());
				request.setAttribute("mechanism", json);
			} else {
				request.setAttribute("mechanism", new JSONObject());
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("进入支付机制页面失败", e);
		}
		TimeCounter.logCurrentTime("Action-editMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editPayment", mapping, form, request, response);
	}

	/**
	 * 保存支付机制管理
	 */
	public ActionForward updatePayment(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		// Unlike the number and archives saves, no ModuleCenter mechanism is copied. Only the
		// "payment" key of the submitted config is merged into the stored form before saving.
		TimeCounter.logCurrentTime("Action-updateMechanism", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean isEnableFlow = false;
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				ModelingAppModelForm mainForm = new ModelingAppModelForm();
				mainForm = (ModelingAppModelForm) getServiceImp(request)
						.convertModelToForm(mainForm, model, new RequestContext(request));
				isEnableFlow = mainForm.getFdEnableFlow();

				ModelingAppModelForm reqForm = (ModelingAppModelForm) form;
				mainForm.setFdMechanismConfig(setMechanismJson(
						reqForm.getFdMechanismConfig(),
						mainForm.getFdMechanismConfig(),
                        "payment"));
				OperLogUtil.setShowModule("mechanismPayment");
				getServiceImp(request).update(mainForm, new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("支付机制提交失败", e);
		}
		TimeCounter.logCurrentTime("Action-updateMechanism", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("editMechanism", mapping, form, request,
					response);
		}
		// After saving, the browser returns to editPayment with the stored enable-flow flag.
		String url = new StringBuilder("/sys/modeling/base/modelingAppModel.do?method=editPayment&fdId=")
				.append(request.getParameter("fdId"))
				.append("&enableFlow=")
				.append(isEnableFlow)
				.toString();
		request.setAttribute("redirectto", url);
		return getActionForward("successAndRedirect", mapping, form, request,
				response);
	}

	public ActionForward saveSystemQuickConfig (
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception{

		// Applies a default setup to the model named by fdModelId and reports through ReturnJson.
		// Any failure becomes an error message in the same JSON and is logged.
		ReturnJson rs = ReturnJson.getInstance();
		KmssMessages messages = new KmssMessages();
		String  fdId = request.getParameter("fdModelId");
		try {
			ModelingAppModel model = (ModelingAppModel)getServiceImp(request).findByPrimaryKey(fdId,ModelingAppModel.class,true);
			// The list view is created first because its id is needed when the navigation entry is
			// added.
			String listViewId = ModelingSystemAddDefaultUtil.addListView(model);
			ModelingSystemAddDefaultUtil.addAppView(mapping,form,request,response);
			ModelingSystemAddDefaultUtil.addAppNav(model,listViewId);
			// The business administrator is added for the model's application, not for the model
			// itself.
			ModelingSystemAddDefaultUtil.addBusinessAdministrator(model.getFdApplication().getFdId());
		} catch (Exception e) {
			messages.addError(e);
			rs.errMsg(e.getMessage());
			logger.error("自动配置失败",e);
		}
		request.setAttribute("lui-source",rs.getRtnJson());
		return getActionForward("lui-source",mapping,form,request,response);
	}

	public  ActionForward chickIsHaveConfig(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception{
		// Loads the model by fdModelId and returns ModelingSystemAddDefaultUtil's fastjson answer
		// about the model's existing configuration through "lui-source". There is no catch, so
		// lookup errors reach the caller.
		String  fdId = request.getParameter("fdModelId");
		ModelingAppModel model = (ModelingAppModel)getServiceImp(request).findByPrimaryKey(fdId,ModelingAppModel.class,true);
		com.alibaba.fastjson.JSONObject havaConfig = ModelingSystemAddDefaultUtil.chickIsHaveConfig(model);
		request.setAttribute("lui-source",havaConfig);
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
