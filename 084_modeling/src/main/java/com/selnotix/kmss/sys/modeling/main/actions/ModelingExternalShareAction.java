/*
 * Serves a form that is shared with outside users. It is keyed by the fdAppModelId request
 * parameter. add first asks the share service whether sharing is enabled, then builds a blank form
 * and puts the upload limits from the stored share config into request attributes. save runs the
 * service's pre-save checks against the request cookies and always answers with a JSON object
 * under the "lui-source" attribute. edit only resets the form. dataValidate hands the form to a
 * validation service. Each service is looked up by bean name on first use and then kept in its
 * field.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainService;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.basic.ExternalShareFromConfig;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalShareConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShare;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalShareService;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppDataValidateMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 对外分享Action
 * </p>
 */
public class ModelingExternalShareAction extends ModelingFieldMappingDataAction {

	private static final Logger logger = LoggerFactory.getLogger(ModelingExternalShareAction.class);

	protected IModelingExternalShareService modelingExternalShareService;

	private ISysAnonymMainService sysAnonymMainService;

	private IModelingAppSimpleMainService modelingAppSimpleMainService;

	/**
	 * Same interface as modelingAppSimpleMainService but bound to a different bean,
	 * "modelingAppSimpleMainOprService".
	 */
	private IModelingAppSimpleMainService modelingAppSimpleMainOprService;
	private IModelingAppDataValidateMainService modelingAppDataValidateMainService;

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IModelingExternalShareService getServiceImp(HttpServletRequest request) {
		// The first call fetches the bean by name and stores it, and later calls reuse the stored
		// instance; the four getters below follow the same pattern.
		if (modelingExternalShareService == null) {
			modelingExternalShareService = (IModelingExternalShareService) getBean("modelingExternalShareService");
		}
		return modelingExternalShareService;
	}

	public ISysAnonymMainService getSysAnonymMainService() {
		if (sysAnonymMainService == null) {
			sysAnonymMainService = (ISysAnonymMainService) getBean("sysAnonymMainService");
		}
		return sysAnonymMainService;
	}

	public IModelingAppSimpleMainService getModelingAppSimpleMainService() {
		if (modelingAppSimpleMainService == null) {
			modelingAppSimpleMainService = (IModelingAppSimpleMainService) getBean("modelingAppSimpleMainService");
		}
		return modelingAppSimpleMainService;
	}

	public IModelingAppSimpleMainService getModelingAppSimpleMainOprService() {
		if (modelingAppSimpleMainOprService == null) {
			modelingAppSimpleMainOprService = (IModelingAppSimpleMainService) getBean("modelingAppSimpleMainOprService");
		}
		return modelingAppSimpleMainOprService;
	}

	public IModelingAppDataValidateMainService getModelingAppDataValidateMainService() {
		if (modelingAppDataValidateMainService == null) {
			modelingAppDataValidateMainService = (IModelingAppDataValidateMainService) getBean(
					"modelingAppDataValidateMainService");
		}
		return modelingAppDataValidateMainService;
	}

	/**
	 * 新建Form对象
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The base class prepares the form first; initFormSetting then fills in its settings from
		// the request context.
		super.createNewForm(mapping, form, request, response);
		RequestContext requestContext = new RequestContext(request);
		this.getModelingAppSimpleMainService().initFormSetting((IExtendForm) form, requestContext);
		String fdModelId = request.getParameter("fdAppModelId");

		// Null when the model has no share record; the four upload-limit attributes are then
		// simply not set, and only the button label below is provided.
		IBaseModel baseModel = this.getServiceImp(request).findExternalShareByModelId(fdModelId);

		if (baseModel != null) {
			ModelingExternalShare modelingExternalShare = (ModelingExternalShare) baseModel;
			// The share settings are kept as a serialized config string on the record and parsed
			// here to read the form-level options.
			ExternalShareConfig externalShareConfig = new ExternalShareConfig(modelingExternalShare.getFdConfig());
			ExternalShareFromConfig externalShareFromConfig = externalShareConfig.getExternalShareFromConfig();
			request.setAttribute("fileMaxSize", externalShareFromConfig.getFileMaxSize());
			request.setAttribute("singleFileSize", externalShareFromConfig.getSingleFileSize());
			request.setAttribute("fileLimitCount", externalShareFromConfig.getFileLimitCount());
			request.setAttribute("fileEnabledType", externalShareFromConfig.getFileEnabledType());
		}
		request.setAttribute("saveButtonText", ResourceUtil.getString("button.save"));

		// Returns the same instance it was given, so in add the check newForm != form is false and
		// no extra form attribute is stored.
		return form;

	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Only clears the form fields; no record is looked up by id, so edit shows the form as
		// reset.
		form.reset(mapping, request);
	}

	/**
	 * 重写编辑方法（loadActionForm只重置表单，不查询数据）
	 */

	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A NoRecordException goes straight to the "noRecord" page; any other exception is
			// collected and leads to "failure" below.
			loadActionForm(mapping, form, request, response);
		} catch (NoRecordException ne) {
			messages.addError(ne);
			TimeCounter.logCurrentTime("Action-edit", false, this.getClass());
			return getActionForward("noRecord", mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * 重写新增方法（查看是否开启对外分享 若没有开启，则提示。）
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdModelId = request.getParameter("fdAppModelId");
		// When the share is disabled, the request never reaches form creation and only gets the
		// "isTokenLinkMsg" notice on the failure page.
		Boolean isEnable = this.getServiceImp(request).checkExternalShareFromIsEnable(fdModelId);

		if (!isEnable) {
			messages.addMsg(new KmssMessage("sys-modeling-main:modelingExternalShare.isTokenLinkMsg"));
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);

		}

		try {
			// Errors while building the form are logged and then shown on the failure page instead
			// of the edit page.
			ActionForm newForm = createNewForm(mapping, form, request, response);
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error(e.getMessage(), e);
		}
		TimeCounter.logCurrentTime("Action-add", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// Forwards to "simpleMainEdit" rather than "edit", so new shared forms use the simple-main
		// edit view.
		return getActionForward("simpleMainEdit", mapping, form, request, response);
	}

	/**
	 * 对外分享表单新建校验
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		TimeCounter.logCurrentTime("Action-save", true, this.getClass());
		// Set before any branch because every path below replies with JSON through "lui-source".
		response.setContentType("text/html; charset=utf-8");
		// 返回json对象
		JSONObject rtnJson = new JSONObject();
		try {

			Cookie[] cookies = request.getCookies();

			String fdModelId = request.getParameter("fdAppModelId");

			// doCheckSave receives the client's cookies and returns the flags tested below, plus
			// an optional commitLimitCookie.
			HashMap<String, Object> resultMap = this.getServiceImp(request).doCheckSave(fdModelId, cookies);
			// Checks run in a fixed order: disabled, ended, total commit limit, then per-commit
			// limit. The first true flag returns status "-1" with its message. If a key is
			// missing, the cast and unboxing throw, and the catch turns this into the generic
			// failure reply.
			if (!((Boolean) resultMap.get("isEnable"))) {
				rtnJson.put("status", "-1");
				rtnJson.put("msg", ResourceUtil.getString("sys-modeling-main:modelingExternalShare.isTokenLinkMsg"));
				request.setAttribute("lui-source", rtnJson);
				return getActionForward("lui-source", mapping, form, request, response);
			}

			if (((Boolean) resultMap.get("isEnd"))) {
				rtnJson.put("status", "-1");
				// Unlike the other checks, the ended message comes from the service result
				// ("endNotification") rather than from a resource key.
				rtnJson.put("msg", resultMap.get("endNotification"));

				request.setAttribute("lui-source", rtnJson);
				return getActionForward("lui-source", mapping, form, request, response);
			}

			if (((Boolean) resultMap.get("isTotalCommitLimit"))) {
				rtnJson.put("status", "-1");
				rtnJson.put("msg", ResourceUtil.getString("sys-modeling-main:modelingExternalShare.isTotalCommitLimitMsg"));
				request.setAttribute("lui-source", rtnJson);
				return getActionForward("lui-source", mapping, form, request, response);
			}
			if (((Boolean) resultMap.get("isCommitLimit"))) {
				rtnJson.put("status", "-1");
				rtnJson.put("msg", ResourceUtil.getString("sys-modeling-main:modelingExternalShare.isCommitLimitMsg"));
				request.setAttribute("lui-source", rtnJson);
				return getActionForward("lui-source", mapping, form, request, response);
			}

			// commitLimitCookie
			Cookie cookie = (Cookie) resultMap.get("commitLimitCookie");
			// Added before the POST check, so a non-POST request that passes the limits still
			// receives the cookie before being rejected.
			if (cookie != null) {
				response.addCookie(cookie);
			}
			// Only POST requests reach the save; any other method throws
			// UnexpectedRequestException, which ends in the generic failure reply.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// The check result map is handed on to the service, and the service's JSON reply
			// replaces rtnJson entirely.
			rtnJson = this.getServiceImp(request).addExternalShareForm((IExtendForm) form, request, resultMap);

		} catch (Exception e) {
			// Every exception produces the same status "-1" and upload-failure message from the
			// sys-modeling-base bundle; the details only go to the log.
			rtnJson.put("status", "-1");
			rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.result.fail", "sys-modeling-base"));
			logger.error("对外分享文档提交失败", e);
		}
		TimeCounter.logCurrentTime("Action-save", false, this.getClass());
		request.setAttribute("lui-source", rtnJson);
		return getActionForward("lui-source", mapping, form, request, response);

	}

	public ActionForward dataValidate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			// The form must be a ModelingAppModelMainBaseForm, and the result is a net.sf.json
			// object, not the fastjson type used in save.
			net.sf.json.JSONObject rtn = this.getModelingAppDataValidateMainService()
					.dataValidate((ModelingAppModelMainBaseForm) form, new RequestContext(request));
			request.setAttribute("lui-source", rtn);
		} catch (Exception e) {
			logger.error("【业务建模唯一性校验】 error,{}", e);
			// On failure the client gets a ReturnJson error carrying the uniqueness-check error
			// message instead of the validation result.
			ReturnJson rsJson = ReturnJson.getInstance();
			rsJson.errMsg(ResourceUtil.getString("sys-modeling-main:modeling.data.uniqueness.verification.error.tips"));
			request.setAttribute("lui-source", rsJson.getRtnJson());
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

}
