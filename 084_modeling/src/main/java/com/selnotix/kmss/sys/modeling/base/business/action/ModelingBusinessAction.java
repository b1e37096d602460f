/*
 * Web action for business views of a modeling app, such as gantt charts, selected by the "type"
 * and "businessId" request parameters. ModelingBusinessUtil resolves the business record by type,
 * and most endpoints check its isAuthEnabled answer before doing work. Two list-view hooks are
 * overridden so the inherited list and export logic can run against a business view: getServiceImp
 * resolves the service of the view's main model, and getModelingSearchModel turns gantt settings
 * into an ad-hoc ModelingAppListview. The index action forwards to a page named after the type.
 * The data and save actions write JSON straight to the response and return null.
 */
package com.selnotix.kmss.sys.modeling.base.business.action;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.actions.BaseListviewAction;
import com.selnotix.kmss.sys.modeling.base.business.json.GanttConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingBusinessUtil;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingGanttUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingBusinessAction extends BaseListviewAction {

	private static Logger logger = LoggerFactory.getLogger(ModelingBusinessAction.class);

	@Override
	protected IModelingAppModelMainBaseService getServiceImp(HttpServletRequest request) {
		// Both parameters pick the business record; lookup errors are logged and, like a missing
		// record, make this return null.
		String fdId = request.getParameter("businessId");
		String type = request.getParameter("type");

		ModelingBusinessAbstract modelingBusiness = null;
		try {
			modelingBusiness = (ModelingBusinessAbstract) ModelingBusinessUtil.getServiceImp(type)
					.findByPrimaryKey(fdId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		if (modelingBusiness == null) {
			return null;
		}
		// The data dictionary entry for the record's main model names the Spring bean serving that
		// model's documents.
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(modelingBusiness.getModelMain().getFdMainModelName());
		return (IModelingAppModelMainBaseService) getBean(dictModel.getServiceBean());
	}

	@Override
	protected ModelingAppListviewBase getModelingSearchModel(HttpServletRequest request) throws Exception {
		String fdId = request.getParameter("businessId");
		String type = request.getParameter("type");

		// Unlike getServiceImp, lookup failures here propagate to the caller.
		ModelingBusinessAbstract modelingBusiness = (ModelingBusinessAbstract) ModelingBusinessUtil
				.getServiceImp(type).findByPrimaryKey(fdId);
		ModelingAppModel fdModel = modelingBusiness.getModelMain();
		// 将业务视图配置转换为列表视图
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(fdModel.getFdMainModelName());
		// Only gantt views are translated. Any other type, or a gantt whose config fails to build,
		// gets a list view that carries just the model name, with no where block, conditions,
		// order or auth flag.
		if ("gantt".equals(type)) {
			ModelingGantt modelingGantt = (ModelingGantt) modelingBusiness;
			GanttConfig config = new GanttConfig();
			if (ModelingGanttUtil.buildGanttConfig(modelingGantt, config)) {
				listView.setFdName(modelingGantt.getFdName());
				listView.setFdModel(fdModel);
				listView.setFdWhereBlock(config.getFdWhere());
				listView.setFdWhereType(config.getFdCustomWhereType());
				listView.setFdCondition(config.getCondition());
				listView.setFdOrderBy(config.getFdOrderBy());
				listView.setFdAuthEnabled(modelingGantt.getFdAuthEnabled());
			}
		}

		return listView;
	}

	public ActionForward index(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		String type = request.getParameter("type");
		// Without a type there is no view to build, so the failure page is shown with an empty
		// message list.
		if(StringUtil.isNull(type)) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		try {
			// 这里需要告知是哪种类型的视图，实现方根据type来构建对应视图
			String businessId = request.getParameter("businessId");
			// A view that fails this check goes to the e403 forward before any view data is built.
			if(!ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
				return getActionForward("e403", mapping, form, request, response);
			}
			ModelingBusinessUtil.buildIndex(type, request);
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}

		// The forward name equals the view type, for example "gantt", unless a "forward" parameter
		// overrides it.
		return getActionForward(type, mapping, form, request, response);

	}

	/**
	 * 获取甘特图数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward indexData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		KmssMessages messages = new KmssMessages();
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=utf-8");
		
		String type = request.getParameter("type");
		String today = request.getParameter("today");
		JSONObject json = new JSONObject();
		// A missing type, or a failed auth check below, is answered with a 403 status inside the
		// JSON body, not as an HTTP status.
		if(StringUtil.isNull(type)) {
			json.put("status", "403");
			response.getWriter().write(json.toString());
			return null;
		}
		try {
			// 这里需要告知是哪种类型的视图，实现方根据type来构建对应视图
			String businessId = request.getParameter("businessId");
			if(!ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
				json.put("status", "403");
				response.getWriter().write(json.toString());
				return null;
			}
			// buildIndex leaves its output on the request: a "result" JSONObject and a
			// "headerCategory" string. Those are read back here, and the caller's "today" value is
			// echoed with them.
			ModelingBusinessUtil.buildIndex(type, request);
			json = (JSONObject) request.getAttribute("result");
			String headerCategory = (String) request.getAttribute("headerCategory");
			json.put("headerCategory", headerCategory);
			json.put("today", today);
			// Escaped because the content type is text/html rather than JSON.
			response.getWriter().write(toHtmlSafeJson(json));
		} catch (NoRecordException e) {
			// Errors are collected here and answered with an error status below.
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			// Errors give HTTP 500 with no body. Any output already written before the failure
			// stays in the response.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return null;
	}

	/**
	 * 保存甘特图自定义颜色
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward saveGanttCustomColor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		KmssMessages messages = new KmssMessages();
		response.setCharacterEncoding("UTF-8");
		String type = request.getParameter("type");
		JSONObject json = new JSONObject();
		if(StringUtil.isNull(type)) {
			json.put("status", "403");
			response.getWriter().write(json.toString());
			return null;
		}
		try {
			// 这里需要告知是哪种类型的视图，实现方根据type来构建对应视图
			String businessId = request.getParameter("businessId");
			// When the check fails nothing is saved, but the empty JSON object is still written
			// and the status stays 200.
			if(ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
				ModelingBusinessUtil.saveGanttCustomColor(type, request);
			}
			response.getWriter().write(json.toString());
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	/**
	 * 保存时间级别
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward saveGanttTimeDimension(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		KmssMessages messages = new KmssMessages();
		response.setCharacterEncoding("UTF-8");
		String type = request.getParameter("type");
		JSONObject json = new JSONObject();
		if(StringUtil.isNull(type)) {
			json.put("status", "403");
			response.getWriter().write(json.toString());
			return null;
		}
		try {
			// 这里需要告知是哪种类型的视图，实现方根据type来构建对应视图
			String businessId = request.getParameter("businessId");
			if(ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
				ModelingBusinessUtil.saveGanttTimeDimension(type, request);
			}
			response.getWriter().write(json.toString());
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	/**
	 * 保存里程碑
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward saveMilepost(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		KmssMessages messages = new KmssMessages();
		response.setCharacterEncoding("UTF-8");
		String type = request.getParameter("type");
		JSONObject json = new JSONObject();
		if(StringUtil.isNull(type)) {
			json.put("status", "403");
			response.getWriter().write(json.toString());
			return null;
		}
		try {
			// 这里需要告知是哪种类型的视图，实现方根据type来构建对应视图
			String businessId = request.getParameter("businessId");
			if(ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
				// The body is the JSON that saveMilepost returns, or "{}" when the auth check
				// fails.
				json = ModelingBusinessUtil.saveMilepost( request);
			}
			response.getWriter().write(json.toString());
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	/**
	 * 删除里程碑
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward deleteMilepost(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		KmssMessages messages = new KmssMessages();
		response.setCharacterEncoding("UTF-8");
		String type = request.getParameter("type");
		JSONObject json = new JSONObject();
		if(StringUtil.isNull(type)) {
			json.put("status", "403");
			response.getWriter().write(json.toString());
			return null;
		}
		try {
			// 这里需要告知是哪种类型的视图，实现方根据type来构建对应视图
			String businessId = request.getParameter("businessId");
			if(ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
				ModelingBusinessUtil.deleteMilepost(request);
			}
			response.getWriter().write(json.toString());
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
	
	@Override
	public ActionForward exportResult(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String businessId = request.getParameter("businessId");
		String type = request.getParameter("type");
		// Export reuses the inherited logic, which queries through the converted list view from
		// getModelingSearchModel.
		if(!ModelingBusinessUtil.isAuthEnabled(businessId, type)) {
			return getActionForward("e403", mapping, form, request, response);
		}
		return super.exportResult(mapping, form, request, response);
	}
	
	private static String toHtmlSafeJson(JSONObject json) {
		return json.toString().replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026");
	}

	@Override
	protected ActionForward getActionForward(String defaultForward, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A non-empty "forward" parameter replaces whatever forward name the action chose,
		// including "failure" and "e403".
		String para = request.getParameter("forward");
		if (!StringUtil.isNull(para)) {
			defaultForward = para;
		}
		return mapping.findForward(defaultForward);
	}

}
