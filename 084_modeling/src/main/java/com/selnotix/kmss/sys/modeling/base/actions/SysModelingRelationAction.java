/*
 * Serves web requests that create, edit, list and draw relations between modeling app models. Some
 * actions forward to a page and others write JSON straight to the response. Page actions collect
 * errors in KmssMessages. On error they forward to "failure" or "edit" with a return page saved on
 * the request. JSON actions build a body with ModelingRelationUtil.getAjaxReturn and return null,
 * so the framework does no forward. The two service beans are looked up on first use and cached in
 * fields. add and edit both end in loadEditOrAdd, which puts the widget data and the form id on
 * the request.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingRelationForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingRelationAction extends ModelingFieldMappingDataAction {

	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Stays null until the first getServiceImp call, which fills it from the bean container.
	 */
	private ISysModelingRelationService sysModelingRelationService;
	private IModelingAppModelService modelingAppModelService;

	@Override
	public ISysModelingRelationService getServiceImp(
			HttpServletRequest request) {
		// The bean lookup happens once; later calls return the cached instance.
		if (sysModelingRelationService == null) {
			sysModelingRelationService = (ISysModelingRelationService) getBean(
					"sysModelingRelationService");
		}
		return sysModelingRelationService;
	}

	/**
	 * Uses the same lazy lookup as getServiceImp; add calls it to load the names of the main and
	 * passive models.
	 */
	public IModelingAppModelService getModelingAppModelServ(
			HttpServletRequest request) {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) getBean(
					"modelingAppModelService");
		}
		return modelingAppModelService;
	}

	/**
	 * The helper first adds generic request-driven conditions for SysModelingRelation, and the
	 * ordering is then derived from whatever order clause that step left. Date filters and model
	 * filters taken from the request are added last.
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				SysModelingRelation.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		SysModelingUtil.buildHqlInfoDate(hqlInfo, request,
				SysModelingRelation.class);
		SysModelingUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form from the parent is cast and given "0" for both show type and source type. The
		// service then applies its initial form settings before the form is returned.
		SysModelingRelationForm sysModelingRelationForm = (SysModelingRelationForm) super.createNewForm(
				mapping, form, request, response);
		// 默认展示方式
		sysModelingRelationForm.setFdShowType("0");
		// 默认来源类型
		sysModelingRelationForm.setFdSourceType("0");

		// 初始化一些表单配置
		getServiceImp(request).initFormSetting((IExtendForm) form,
				new RequestContext(request));

		return sysModelingRelationForm;
	}

	/**
	 * 加载关系图绘制需要的数据
	 */
	public ActionForward relationMap(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds the data for the relation diagram. A non-GET request or a missing fdModelId
		// becomes an error message, which sends the user to the failure page.
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject(); // 关联关系图渲染的数据
		try {
			// The exception is caught below and added to messages, so a wrong method ends on the
			// failure page rather than propagating.
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdModelId");
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				json = getServiceImp(request).getRelationMap(id);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		// The attribute is set even on failure, in which case it holds the empty object created
		// above.
		request.setAttribute("relation", json);
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("relationMap", mapping, form, request,
				response);
	}

	/**
	 * 新建/保存关联关系
	 */
	public ActionForward saveRelation(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The service reads its inputs from the request context itself. Exceptions are not caught
		// here and propagate to the caller. The JSON is written as UTF-8, and returning null tells
		// the framework the response is complete.
		JSONObject returnJson = getServiceImp(request)
				.saveRelation(new RequestContext(request));
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(returnJson.toString());
		return null;
	}

	/**
	 * 删除关联关系
	 */
	public ActionForward deleteRelation(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Works like saveRelation: the service result is written as UTF-8 JSON and no forward
		// follows.
		JSONObject returnJson = getServiceImp(request)
				.deleteRelation(new RequestContext(request));
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(returnJson.toString());
		return null;
	}

	/**
	 * 获取关联模型与被关联模型之间的所有关联关系，以及各控件的关联信息
	 */
	public ActionForward getModelRelations(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			// Both ids are required; the answer is 403 when either is empty.
			String modelMainId = request.getParameter("modelId");
			String modelPassiveId = request.getParameter("passiveId");
			request.getParameter("type");

			if (StringUtil.isNull(modelMainId)
					|| StringUtil.isNull(modelPassiveId)) {
				json = ModelingRelationUtil.getAjaxReturn(403);
			} else {
				// The null second argument asks for every relation of the main model, whatever its
				// passive model; filtering by passiveId happens in the loop.
				List<SysModelingRelation> relationList = getServiceImp(request)
						.listRelation(modelMainId, null);

				JSONObject modelRelation = new JSONObject();
				// 每个控件创建的关联个数、类型及名称
				JSONObject widgetInfos = new JSONObject();
				int relationNumber = 0;

				if (relationList != null) {
					IModelingFieldMappingService modelingFieldMappingService = (IModelingFieldMappingService) getBean(
							"modelingFieldMappingService");
					for (SysModelingRelation relation : relationList) {
						// Only relations to the requested passive model go into the "relation"
						// map, keyed by relation id. Every relation is still counted in
						// widgetInfos. For example, widget w1 with two relations to P and one to Q
						// gives relationNumber 2 when P is requested, but a w1 count of 3.
						if (relation.getModelPassive().getFdId().equals(modelPassiveId)) {
							JSONObject item = new JSONObject();
							Boolean needModified = modelingFieldMappingService
									.isNeedModifiedLocal(SysModelingRelation.class.getName(),
											relation.getFdId());
							item.put("id", relation.getFdId());
							item.put("name", relation.getFdName());
							// A relation with no type is reported as type "0".
							item.put("type", relation.getFdType() == null ? "0" : relation.getFdType());
							item.put("fdShowType", relation.getFdShowType());
							item.put("fdWidgetName", relation.getFdWidgetName());
							item.put("fdWidgetId", relation.getFdWidgetId());
							item.put("needModified", needModified);

							modelRelation.put(relation.getFdId(), item);
							relationNumber++;
						}
						// 控件信息处理
						if (!widgetInfos.containsKey(relation.getFdWidgetId())) {
							widgetInfos.put(relation.getFdWidgetId(), new JSONObject());
						}
						JSONObject widgetInfo = widgetInfos.getJSONObject(relation.getFdWidgetId());
						// The count starts at 1 and adds any stored count, so three relations on
						// one widget end with count 3.
						int count = 1;
						if (widgetInfo.containsKey("count")) {
							count = count + widgetInfo.getInt("count");
						}
						widgetInfo.put("count", count);
						widgetInfo.put("type", relation.getFdType() == null ? "0" : relation.getFdType());
						widgetInfo.put("name", relation.getFdWidgetName());
						widgetInfos.put(relation.getFdWidgetId(), widgetInfo);
					}
				}

				// 返回内容
				json = ModelingRelationUtil.getAjaxReturn(200);
				json.put("relationNumber", relationNumber);
				json.put("widgetInfos", widgetInfos);
				// When no relation matches the passive model, the field is null instead of an
				// empty object.
				json.put("relation", modelRelation.isEmpty() ? null : modelRelation);
			}
		} catch (Exception e) {
			// Any failure yields a 500 body carrying the exception message, and the error is
			// logged.
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 判断模型是否还能新建指定类型的关联
	 */
	public ActionForward canCreateRelation(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			String modelMainId = request.getParameter("modelId");
			String type = request.getParameter("type");

			// Maps the numeric type to the category name the service checks. "1" becomes drilling
			// and "2" becomes filling; any other value, including a missing one, becomes
			// placeholder. save uses the same mapping.
			if ("1".equals(type)) {
				type = "drilling";
			} else if ("2".equals(type)) {
				type = "filling";
			} else {
				type = "placeholder";
			}

			boolean canCreate = getServiceImp(request)
					.canCreateRelation(modelMainId, type);

			// 返回内容
			json = ModelingRelationUtil.getAjaxReturn(200);
			json.put("canCreate", canCreate);
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 获取关联数据
	 */
	public ActionForward relationData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		return null;
	}

	/**
	 * 关联组件配置
	 */
	public ActionForward relationConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// An empty fdAppModelId gives 403. widgetId is passed through unchecked and may be null.
		// The success body is built by hand with success and data keys rather than through
		// getAjaxReturn.
		JSONObject json = new JSONObject();
		try {
			String modelMainId = request.getParameter("fdAppModelId");
			if (StringUtil.isNull(modelMainId)) {
				json = ModelingRelationUtil.getAjaxReturn(403);
			} else {
				String widgetId = request.getParameter("widgetId");
				JSONObject cfg = getServiceImp(request)
						.getRelationConfig(modelMainId, widgetId);
				json.put("success", true);
				json.put("data", cfg);
			}
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 获取关联填充配置
	 */
	public ActionForward relationFillingConfig(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			// Unlike relationConfig, neither id is checked here; they go straight to the service,
			// and any failure becomes a 500 body.
			String modelMainId = request.getParameter("fdAppModelId");
			String widgetId = request.getParameter("widgetId");
			JSONObject cfg = getServiceImp(request)
					.getRelationFillingConfig(modelMainId, widgetId);
			json.put("success", true);
			json.put("data", cfg);
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 编辑加载方法
	 * 
	 * @param request
	 * @param modelMainId
	 * @param modelPassiveId
	 * @throws Exception
	 */
	private void loadEditOrAdd(HttpServletRequest request, String modelMainId, String modelPassiveId)
			throws Exception {

		// Without a main model id nothing is put on the request, so the page gets no widgets, no
		// docStatus entry and no xformId.
		if (StringUtil.isNull(modelMainId)) {
			return;
		}
		ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
		// 被关联/被穿透的模型控件
		JSONObject widgets = getServiceImp(request).getRelationWidgets(modelMainId, modelPassiveId);

		JSONObject widgets_docStatus = new JSONObject();
		// A docStatus pseudo-widget with fixed enum values is offered only when the passive model
		// has flow enabled. Otherwise the attribute is still set to an empty object.
		JSONObject flowJSON = appModelUtil.getFlowInfoByModelId(modelPassiveId);
		if (flowJSON.containsKey("fdEnableFlow") && flowJSON.getBoolean("fdEnableFlow")) {
			JSONObject obj = new JSONObject();
			obj.put("name", "docStatus");
			obj.put("businessType", "docStatus");
			obj.put("label", "文档状态");
			obj.put("type", "String");
			obj.put("enumValues", "待审|20;结束|30;驳回|11;废弃|00");
			widgets_docStatus.put("docStatus", obj);
		}
		request.setAttribute("widgets_docStatus", widgets_docStatus);

		// The form template is looked up by the main model id, not the passive one, and its id is
		// exposed as xformId.
		SysFormTemplate xform = appModelUtil
				.getFormByModelId(modelMainId);
		request.setAttribute("widgets", widgets);// 格式化后的控件
		request.setAttribute("xformId", xform.getFdId());
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form is reset and then filled from the record named by fdId. A missing fdId or an
		// unknown record throws NoRecordException. On success the find is written to the operation
		// log and the form is stored under its form name.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null,
					true);
			if (model != null) {
				rtnForm = getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model, new RequestContext(request));
				UserOperHelper.logFind(model);
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request),
				rtnForm);
	}

	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The start and end calls bracket the whole action so its duration is logged, including
		// failed runs.
		TimeCounter.logCurrentTime("Action-edit", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String forward = "edit";
		try {
			// loadActionForm fills the passed form in place, which is why the same object can be
			// cast and used here.
			loadActionForm(mapping, form, request, response);
			SysModelingRelationForm newForm = (SysModelingRelationForm) form;
			// 获取其他属性
			request.setAttribute("listThroughJson", ModelingRelationUtil.getListThroughJson(newForm));
			request.setAttribute("throughJson", ModelingRelationUtil.getThroughJson(newForm));
			// 响应加载方法
			loadEditOrAdd(request, newForm.getModelMainId(), newForm.getModelPassiveId());
			// fdType picks the page: "1" goes to edit_through, "2" goes to edit_filling, and any
			// other value keeps the plain edit page.
			if ("1".equals(newForm.getFdType())) {
				newForm.setFdType("1");
				forward = "edit_through";
			}
			if ("2".equals(newForm.getFdType())) {
				forward = "edit_filling";
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward(forward, mapping, form, request,
				response);
	}

	/**
	 * 
	 * modelPassiveId 被关联模型ID modelMainId 关联模型ID
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String forward = "edit";
		try {
			// createNewForm may return a different instance from form; it is stored on the request
			// further down when it does.
			SysModelingRelationForm newForm = (SysModelingRelationForm) createNewForm(
					mapping, form, request, response);
			// 获取其他属性
			String modelMainId = request.getParameter("modelId");
			String modelPassiveId = request.getParameter("passiveId");
			String type = request.getParameter("type");

			// When the main and passive ids are equal, the loaded main model is reused as the
			// passive one, so only one lookup happens.
			ModelingAppModel main = (ModelingAppModel) this
					.getModelingAppModelServ(request)
					.findByPrimaryKey(modelMainId);
			ModelingAppModel passive = main;
			if (!modelMainId.equals(modelPassiveId)) {
				passive = (ModelingAppModel) this
						.getModelingAppModelServ(request)
						.findByPrimaryKey(modelPassiveId);
			}

			newForm.setModelMainName(main.getFdName());
			newForm.setModelPassiveName(passive.getFdName());
			// Show type and type are reset to "0" here, so only the type parameter below can
			// change them.
			newForm.setFdShowType("0"); // 默认展示方式
			newForm.setFdType("0");
			// 如果是穿透
			if ("1".equals(type)) {
				newForm.setFdType("1");
				forward = "edit_through";
			}
			// 关联填充
			if ("2".equals(type)) {
				newForm.setFdType("2");
				forward = "edit_filling";
			}
			newForm.setModelMainId(modelMainId);
			newForm.setModelPassiveId(modelPassiveId);
			// 响应加载方法
			loadEditOrAdd(request, modelMainId, modelPassiveId);
			// The new form is put under its form name only when it differs from the framework's
			// form, so the page shows the prepared values.
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward(forward, mapping, form, request,
				response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST is accepted. The form is converted and saved, and the record is then
			// reloaded by fdId so the page shows stored values. On error the user returns to the
			// edit page without a return button.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			IBaseModel relation = getServiceImp(request).convertFormToModel(
					(IExtendForm) form, null, new RequestContext(request));
			getServiceImp(request).update(relation);
			// 加载各级数据。
			loadActionForm(mapping, form, request, response);
			SysModelingRelationForm newForm = (SysModelingRelationForm) form;

			// 获取其他属性
			request.setAttribute("listThroughJson",
					ModelingRelationUtil.getListThroughJson(newForm));
			request.setAttribute("throughJson",
					ModelingRelationUtil.getThroughJson(newForm));
			// 响应加载方法
			loadEditOrAdd(request, newForm.getModelMainId(), newForm.getModelPassiveId());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// 判断是否超过关联上限
			SysModelingRelationForm relationForm = (SysModelingRelationForm) form;
			// fdType is mapped to a limit category, as in canCreateRelation. When the main model
			// has reached its limit, nothing is added; a message from the relationfull key is
			// added instead, and the user returns to the edit page.
			String type = "placeholder";
			if ("1".equals(relationForm.getFdType())) {
				type = "drilling";
			} else if ("2".equals(relationForm.getFdType()))
				type = "filling";
			boolean canCreate = getServiceImp(request)
					.canCreateRelation(relationForm.getModelMainId(), type);
			if (canCreate) {
				getServiceImp(request).add((IExtendForm) form,
						new RequestContext(request));
			} else {
				KmssMessage msg = new KmssMessage(
						"sys-modeling-base:sysModelingRelation.msg.relationfull");
				messages.addError(msg);
			}
		} catch (Exception e) {
			// Errors are logged as well as shown, because the edit page is returned instead of a
			// failure page.
			messages.addError(e);
			logger.error(e.getMessage(), e);
		}
		TimeCounter.logCurrentTime("Action-save", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

}
