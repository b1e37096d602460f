/*
 * HTTP endpoints for application versions. Four JSON endpoints each take the List_Selected
 * parameter, reject it when empty and pass it to the version service: check, copy, copy status and
 * switch. Each builds a JSON object with status plus result or title and writes it as UTF-8 bytes.
 * The list page is narrowed to versions that share the base version id of the application named by
 * fdAppId. data switches to a dialog view on request.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.datainit.service.spring.ModelingDatainitHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ModelingAppVersionAction extends ExtendAction {
	public static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ModelingAppModelAction.class);

	private IModelingAppVersionService modelingAppVersionService;

	/**
	 * The version service bean is fetched on first use and cached in the field for later calls.
	 */
	@Override
	public IModelingAppVersionService getServiceImp(HttpServletRequest request) {
		if (modelingAppVersionService == null) {
			modelingAppVersionService = (IModelingAppVersionService) getBean("modelingAppVersionService");
		}
		return modelingAppVersionService;
	}

	private IModelingApplicationService modelingApplicationService;

	/**
	 * The application service is cached the same way and is used by changeFindPageHQLInfo to load
	 * the application.
	 */
	public IModelingApplicationService getModelingApplicationService() {
		if (modelingApplicationService == null) {
			modelingApplicationService = (IModelingApplicationService) getBean("modelingApplicationService");
		}
		return modelingApplicationService;
	}

	/**
	 * 校验选中的应用能否复制新版本
	 */
	public ActionForward checkAddNewVersionApps(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The raw selection string is passed unparsed; its format is left to the service.
		String List_Selected = request.getParameter("List_Selected");

		JSONObject json = new JSONObject();
		try {
			// A null or empty selection is thrown here so the catch below reports it as status
			// false with the exception message.
			if (StringUtil.isNull(List_Selected)) {
				throw new IllegalArgumentException("List_Selected is null");
			}
			JSONObject result = getServiceImp(request).checkAddNewVersionApps(request, List_Selected);
			json.put("status", true);
			json.put("result", result);
		} catch (Exception e) {
			json.put("status", false);
			// The title joins the localized failure text, a full-width colon and the exception
			// message.
			json.put("title", ResourceUtil.getString("sys-modeling-base:modeling.page.operation.failed") + "：" + e.getMessage());
			logger.error("操作失败", e);
		}
		// The JSON is written as UTF-8 bytes straight to the output stream, and returning null
		// tells the framework not to forward to a page.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		os.write(json.toString().getBytes(StandardCharsets.UTF_8));
		os.flush();
		os.close();
		return null;
	}
	/**
	 * 复制新版本
	 */
	public ActionForward addNewVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String List_Selected = request.getParameter("List_Selected");

		JSONObject json = new JSONObject();
		try {
			if (StringUtil.isNull(List_Selected)) {
				throw new IllegalArgumentException("List_Selected is null");
			}
			// The boolean from the service becomes status and picks the success or failure title.
			boolean flag = getServiceImp(request).addNewVersion(request, List_Selected);
			json.put("status", flag);
			if(flag) {
				// Data init runs only after a successful copy; if it throws, the catch reports
				// status false with copyFail even though the copy returned true.
				ModelingDatainitHelper.init();
				json.put("title", ResourceUtil.getString("sys-modeling-base:modelingAppVersion.copySuccess"));
			}else{
				json.put("title", ResourceUtil.getString("sys-modeling-base:modelingAppVersion.copyFail"));
			}
		} catch (Exception e) {
			json.put("status", false);
			// Unlike the other endpoints, this failure title leaves out the exception message.
			json.put("title", ResourceUtil.getString("sys-modeling-base:modelingAppVersion.copyFail"));
			logger.error("复制失败", e);
		}
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		os.write(json.toString().getBytes(StandardCharsets.UTF_8));
		os.flush();
		os.close();
		return null;
	}

	/**
	 * 获取复制新版本的状态
	 */
	public ActionForward getAddNewVersionStatus(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String List_Selected = request.getParameter("List_Selected");

		JSONObject json = new JSONObject();
		try {
			if (StringUtil.isNull(List_Selected)) {
				throw new IllegalArgumentException("List_Selected is null");
			}
			// The service result is returned as is under result with status true.
			JSONObject result = getServiceImp(request).getAddNewVersionStatus(request, List_Selected);
			json.put("status", true);
			json.put("result", result);
		} catch (Exception e) {
			json.put("status", false);
			json.put("title", ResourceUtil.getString("sys-modeling-base:table.fail") + "：" + e.getMessage());
			logger.error("获取复制新版本状态失败",e);
		}
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		os.write(json.toString().getBytes(StandardCharsets.UTF_8));
		os.flush();
		os.close();
		return null;
	}

	/**
	 * 切换版本
	 */
	public ActionForward switchVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String List_Selected = request.getParameter("List_Selected");

		JSONObject json = new JSONObject();
		try {
			if (StringUtil.isNull(List_Selected)) {
				throw new IllegalArgumentException("List_Selected is null");
			}
			// The switch returns nothing, so success means only that no exception was thrown.
			getServiceImp(request).updateSwitchVersion(List_Selected);
			json.put("status", true);
			json.put("title", ResourceUtil.getString("sys-modeling-base:modelingAppVersion.switchSuccess"));
		} catch (Exception e) {
			json.put("status", false);
			json.put("title", ResourceUtil.getString("sys-modeling-base:modelingAppVersion.switchFail") + "：" + e.getMessage());
			logger.error("切换失败",e);
		}
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		os.write(json.toString().getBytes(StandardCharsets.UTF_8));
		os.flush();
		os.close();
		return null;
	}
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The inherited filter is kept and the base version condition is added to it with " and ".
		super.changeFindPageHQLInfo(request, hqlInfo);
		String fdAppId = request.getParameter("fdAppId");
		// An fdAppId that matches no application stops the list with NoRecordException.
		if(!getModelingApplicationService().getBaseDao().isExist(ModelingApplication.class.getName(), fdAppId)){
			throw new NoRecordException();
		}
		String fdBaseVersionId = null;
		ModelingApplication app = (ModelingApplication) getModelingApplicationService().findByPrimaryKey(fdAppId);
		// An application without a version leaves fdBaseVersionId null, and the parameter is then
		// bound as null in the equality test.
		if(app.getFdVersion()!=null) {
			fdBaseVersionId = app.getFdVersion().getFdBaseVersionId();
		}
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ", "modelingAppVersion.fdBaseVersionId=:fdBaseVersionId");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdBaseVersionId", fdBaseVersionId);
	}

	@Override
	public ActionForward data(ActionMapping mapping, ActionForm form, HttpServletRequest request,
							  HttpServletResponse response) throws Exception {
		ActionForward forward = super.data(mapping, form, request, response);
		// A failure forward from the parent is passed back unchanged before the dialog check.
		if("failure".equals(forward.getName())){
			return forward;
		}
		// Only the exact string "true" in isDialog selects the dialogData forward; any other value
		// keeps the normal one.
		if("true".equals(request.getParameter("isDialog"))){
			return getActionForward("dialogData", mapping, form, request, response);
		}
		return forward;
	}
}
