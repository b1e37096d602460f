/*
 * Manages a user's second-factor settings: a verification password and a bound mobile number, both
 * held on one SysAuthenEntity obtained from the entity service's saveAndGetEntity. The page-entry
 * methods add and addPhone choose a forward based on whether that field is already set. The JSON
 * handlers save, update, savePhone and updatePhone repeat that check, validate request parameters,
 * write the entity back, and reply with status 200 or 500 plus a localized message. The password
 * handlers compare against a code kept in the session under SYS_Verify_VALIDATION_CODE, while the
 * phone handlers check an SMS code through the verification-code service, which
 * sendMobileValidationCode asks to send. The inherited edit, view, saveadd, list, data, delete and
 * deleteall entry points are overridden to throw.
 */
package com.selnotix.kmss.sys.authentication.identity.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenVerifyForm;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenVerifyService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysVerificationCodeService;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAuthenVerifyAction extends ExtendAction {

	private Logger logger = LoggerFactory.getLogger(SysAuthenVerifyAction.class);

	/**
	 * Each service reference starts null and is looked up by bean name the first time its getter
	 * runs, then reused by later calls on this action instance.
	 */
	private ISysAuthenVerifyService sysAuthenVerifyService;
	private ISysAuthenEntityService sysAuthenEntityService;

	private ISysVerificationCodeService sysVerificationCodeService;

	/**
	 * The base action calls this to reach the verify service, and createNewForm casts the result
	 * back to ISysAuthenVerifyService to initialize form settings.
	 */
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (sysAuthenVerifyService == null) {
			sysAuthenVerifyService = (ISysAuthenVerifyService) getBean("sysAuthenVerifyService");
		}
		return sysAuthenVerifyService;
	}

	public ISysAuthenEntityService getSysAuthenEntityService() {
		if (sysAuthenEntityService == null) {
			sysAuthenEntityService = (ISysAuthenEntityService) getBean("sysAuthenEntityService");
		}
		return sysAuthenEntityService;
	}

	/**
	 * Left empty so the inherited page query keeps its default conditions.
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {

	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form built by the base class is returned after the verify service has applied
		// initFormSetting, with a RequestContext wrapping the current request.
		SysAuthenVerifyForm sysAuthenVerifyForm = (SysAuthenVerifyForm) super
				.createNewForm(mapping, form, request, response);
		((ISysAuthenVerifyService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return sysAuthenVerifyForm;
	}

	/**
	 * add 步骤: 1.判断个人是否已经设置了二次认证密码 2.未设置则走默认的 add 流程，已设置则 forward
	 * 到 passEdit
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A non-null entity with a non-empty stored password means a password already exists, so
		// the user goes to the change page; a null entity or an empty password falls through to
		// the default add flow.
		SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService().saveAndGetEntity();
		if (sysAuthenEntity != null
				&& !StringUtil.isNull(sysAuthenEntity.getFdVerifyPwd())) {
			return getActionForward("passEdit", mapping, form, request,
					response);
		}
		return super.add(mapping, form, request, response);
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// An empty string here means success. Any exception in the try block replaces it with the
		// exception message, or with toString() when the message is empty, and that switches the
		// reply to status 500.
		String errorMessage = "";
		try {
			SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
					.saveAndGetEntity();
			// Stops save from overwriting an existing password; changing one must go through
			// update, which also checks the old password.
			if (sysAuthenEntity != null
					&& StringUtil.isNotNull(sysAuthenEntity.getFdVerifyPwd())) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:have.is.setting.fdVerifyPwd}"));
			}

			String fdVerifyPwd = request.getParameter("fdVerifyPwd");
			String fdVerifyQpwd = request.getParameter("fdVerifyQpwd");
			String fdVerifyNumber = request.getParameter("fdVerifyNumber");

			// The code the user typed must be present before it is compared with the code stored
			// in the session.
			if (StringUtil.isNull(fdVerifyNumber)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:verification.code.cannot.be.empty}"));
			}
			String VALIDATION_CODE = (String) request.getSession()
					.getAttribute("SYS_Verify_VALIDATION_CODE");

			// With no code in the session, none was generated for this session, so there is
			// nothing to compare against.
			if (StringUtil.isNull(VALIDATION_CODE)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:is.not.generate.fdVerifyPwd}"));
			}
			// The comparison ignores case, so a session value of aB3d accepts the input AB3D.
			if (!VALIDATION_CODE.equalsIgnoreCase(fdVerifyNumber)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:generate.fdVerifyPwd.error}"));
			}

			if (StringUtil.isNull(fdVerifyPwd)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:generate.fdVerifyPwd.cannot.be.empty}"));
			}

			// The new password and its confirmation must match exactly, including case, unlike the
			// verification code.
			if (!fdVerifyPwd.equals(fdVerifyQpwd)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:the.two.passwords.are.inconsistent}"));
			}

			// This is a first-time setup: the new entity is tied to the current user's id and the
			// person model class name, so later saveAndGetEntity calls can locate it.
			if (sysAuthenEntity == null) {
				sysAuthenEntity = new SysAuthenEntity();
				sysAuthenEntity.setFdModelId(UserUtil.getKMSSUser().getUserId());
				sysAuthenEntity.setFdModelName("com.selnotix.kmss.sys.organization.model.SysOrgPerson");
			}

			// Only the MD5 digest of the password is stored, which is why update hashes the typed
			// old password before comparing.
			sysAuthenEntity.setFdVerifyPwd(MD5Util.getMD5String(fdVerifyPwd));
			getSysAuthenEntityService().update(sysAuthenEntity);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			errorMessage = StringUtil.isNotNull(e.getMessage()) ? e.getMessage() : e.toString();

		}

		// The reply is always JSON with a status and a message, on both success and failure,
		// because errors are caught above rather than propagated.
		JSONObject returnData = new JSONObject();

		if (StringUtil.isNotNull(errorMessage)) {
			returnData.put("status", "500");
			returnData.put("message",
					ResourceUtil.getMessage(
							"{sys-authentication-identity:save.error.cause}")
							+ errorMessage);
		} else {
			returnData.put("status", "200");
			returnData.put("message", ResourceUtil.getMessage(
					"{sys-authentication-identity:have.setting.fdVerifyPwd.success}"));
		}

		// The encoding is set before getWriter is called; under the servlet API, setting it
		// afterwards would not change the writer's encoding.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(returnData.toString());

		// Returns no forward because the JSON body has already been written to the response.
		return null;
	}

	/**
	 * 修改设置过的二次认证密码
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String errorMessage = "";
		try {
			SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
					.saveAndGetEntity();
			// Update is only allowed once a password exists; the first password must be created
			// through save.
			if (sysAuthenEntity == null
					|| StringUtil.isNull(sysAuthenEntity.getFdVerifyPwd())) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:have.not.setting.fdVerifyPwd}"));
			}

			String fdVerifyOldPwd = request.getParameter("fdVerifyOldPwd");
			String fdVerifyPwd = request.getParameter("fdVerifyPwd");
			String fdVerifyQpwd = request.getParameter("fdVerifyQpwd");
			String fdVerifyNumber = request.getParameter("fdVerifyNumber");

			if (StringUtil.isNull(fdVerifyNumber)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:verification.code.cannot.be.empty}"));
			}

			String VALIDATION_CODE = (String) request.getSession()
					.getAttribute("SYS_Verify_VALIDATION_CODE");

			// The session code check matches save, so an expired or never-generated code is
			// rejected before any password check.
			if (StringUtil.isNull(VALIDATION_CODE)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:is.not.generate.fdVerifyPwdd}"));
			}
			if (!VALIDATION_CODE.equalsIgnoreCase(fdVerifyNumber)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:generate.fdVerifyPwd.error}"));
			}

			if (StringUtil.isNull(fdVerifyPwd)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:generate.fdVerifyPwd.cannot.be.empty}"));
			}

			if (!fdVerifyPwd.equals(fdVerifyQpwd)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:the.two.passwords.are.inconsistent}"));
			}

			// The old password is checked last, so a wrong code or a mismatched confirmation is
			// reported before a wrong old password.
			if (StringUtil.isNull(fdVerifyOldPwd)) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:old.fdVerifyPwd.cannot.be.empty}"));
			}

			// The typed old password is hashed the same way as at storage time and compared with
			// the stored digest. For example, typing the correct password yields the same digest,
			// so the check passes.
			if (!MD5Util.getMD5String(fdVerifyOldPwd).equals(sysAuthenEntity.getFdVerifyPwd())) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:old.fdVerifyPwd.error}"));
			}

			sysAuthenEntity.setFdVerifyPwd(MD5Util.getMD5String(fdVerifyPwd));
			getSysAuthenEntityService().update(sysAuthenEntity);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			errorMessage = StringUtil.isNotNull(e.getMessage()) ? e.getMessage() : e.toString();

		}

		JSONObject returnData = new JSONObject();

		if (StringUtil.isNotNull(errorMessage)) {
			returnData.put("status", "500");
			returnData.put("message",
					ResourceUtil.getMessage("{sys-authentication-identity:update.fdVerifyPwd.error.cause}")
							+ errorMessage);
		} else {
			returnData.put("status", "200");
			returnData.put("message", ResourceUtil
					.getMessage("{sys-authentication-identity:update.fdVerifyPwd.error.success}"));
		}

		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(returnData.toString());

		return null;
	}

	/**
	 * 进入手机号绑定页面：已绑定则 forward 到 phoneAgainEdit，否则 forward 到 phoneEdit
	 * 
	 * @param mapping  注册参数
	 * @param form     请求表单
	 * @param request  Servlet请求
	 * @param response 响应请求
	 * @return 页面跳转
	 * @throws Exception
	 */
	public ActionForward addPhone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
				.saveAndGetEntity();
		// A stored mobile number sends the user to the rebinding page; a missing entity or an
		// empty number sends them to the first-binding page.
		if (sysAuthenEntity != null
				&& !StringUtil.isNull(sysAuthenEntity.getFdMobileNo())) {
			return getActionForward("phoneAgainEdit", mapping, form, request,
					response);
		}
		return getActionForward("phoneEdit", mapping, form, request, response);
	}

	/**
	 * 二次认证绑定手机号保存操作
	 * 
	 * @param mapping  注册参数
	 * @param form     请求表单
	 * @param request  Servlet请求
	 * @param response 响应请求
	 * @return 返回结果到前台
	 * @throws Exception
	 */
	public ActionForward savePhone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String errorMessage = "";
		try {
			SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
					.saveAndGetEntity();
			// Rejects a second binding attempt; changing an existing number goes through
			// updatePhone.
			if (sysAuthenEntity != null
					&& StringUtil.isNotNull(sysAuthenEntity.getFdMobileNo())) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:mobile.number.is.bound}"));
			}

			String fdPhone = request.getParameter("fdPhone");
			if (StringUtil.isNull(fdPhone)) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:mobile.number.cannot.be.empty}"));
			}

			String vcode = request.getParameter("vcode");
			if (StringUtil.isNull(vcode)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:verification.code.cannot.be.empty}"));
			}
			// The SMS code must match the number being bound, not just any code sent earlier,
			// because both values are passed to the verification service.
			if (!isValidate(fdPhone, vcode)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:verification.code.error}"));
			} else {
				// The entity is created only when none exists; it is keyed the same way as in
				// save, so one entity holds both the password and the phone number.
				if (sysAuthenEntity == null) {
					sysAuthenEntity = new SysAuthenEntity();
					sysAuthenEntity
							.setFdModelId(UserUtil.getKMSSUser().getUserId());
					sysAuthenEntity.setFdModelName(
							"com.selnotix.kmss.sys.organization.model.SysOrgPerson");
				} // 存储手机号
				sysAuthenEntity.setFdMobileNo(fdPhone);

				getSysAuthenEntityService().update(sysAuthenEntity);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			errorMessage = StringUtil.isNotNull(e.getMessage()) ? e.getMessage() : e.toString();

		}

		JSONObject returnData = new JSONObject();

		if (StringUtil.isNotNull(errorMessage)) {
			returnData.put("status", "500");
			returnData.put("message",
					ResourceUtil.getMessage(
							"{sys-authentication-identity:save.error.cause}")
							+ errorMessage);
		} else {
			returnData.put("status", "200");
			returnData.put("message", ResourceUtil.getMessage(
					"{sys-authentication-identity:bind.phone.number.success}"));
		}

		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(returnData.toString());

		return null;
	}

	/**
	 * 重新绑定二次认证手机号
	 * 
	 * @param mapping  注册参数
	 * @param form     请求表单
	 * @param request  Servlet请求
	 * @param response 响应请求
	 * @return 返回结果到前台
	 * @throws Exception
	 */
	public ActionForward updatePhone(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String errorMessage = "";

		try {
			SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
					.saveAndGetEntity();
			// Rebinding requires an existing entity with a number; without one, the user must bind
			// through savePhone.
			if (sysAuthenEntity == null
					|| StringUtil.isNull(sysAuthenEntity.getFdMobileNo())) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:not.bind.phone.number}"));
			}
			// 数据库中原有的手机号
			sysAuthenEntity.getFdMobileNo();

			// 这里是输入传递过来的数据
			String fdPhone = request.getParameter("fdPhone");

			if (StringUtil.isNull(fdPhone)) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:mobile.number.cannot.be.empty}"));
			}
			String vcode = request.getParameter("vcode");
			if (StringUtil.isNull(vcode)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:verification.code.cannot.be.empty}"));
			}
			// The new number must pass the SMS check with the code sent to that new number before
			// it replaces the stored one.
			if (!isValidate(fdPhone, vcode)) {
				throw new RuntimeException(ResourceUtil.getMessage(
						"{sys-authentication-identity:verification.code.error}"));
			} else {
				// 存储手机号
				sysAuthenEntity.setFdMobileNo(fdPhone);

				getSysAuthenEntityService().update(sysAuthenEntity);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			errorMessage = StringUtil.isNotNull(e.getMessage()) ? e.getMessage() : e.toString();

		}
		JSONObject returnData = new JSONObject();
		if (StringUtil.isNotNull(errorMessage)) {
			returnData.put("status", "500");
			returnData.put("message", ResourceUtil
					.getMessage("{sys-authentication-identity:again.bind.error.cause}")
					+ errorMessage);
		} else {
			returnData.put("status", "200");
			returnData.put("message", ResourceUtil.getMessage(
					"{sys-authentication-identity:again.bind.phone.number.success}"));
		}
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(returnData.toString());

		return null;
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward sendMobileValidationCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Records timing for this request through TimeCounter, keyed by the given label.
		TimeCounter.logCurrentTime("Action-sendMobileValidationCode", true, getClass());
		String errMsg = "";
		boolean result = true;
		try {
			String mobile = request.getParameter("mobile");
			if (StringUtil.isNull(mobile)) {
				throw new RuntimeException(ResourceUtil
						.getMessage("{sys-authentication-identity:mobile.number.cannot.be.empty}"));
			}
			// The type value 1 matches the one isValidate sends, so codes issued here are the ones
			// later checked when binding a phone.
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("type", "1");
			JSONObject obj = getISysVerificationCodeService().sendValidationCode(json, request);
			// A null reply counts as success; only a status of 0 marks failure, and in that case
			// the service's errMsg is passed back to the client.
			if (obj != null) {
				String status = obj.getString("status");
				if ("0".equals(status)) {
					result = false;
					errMsg = obj.getString("errMsg");
				}
			}
		} catch (Exception e) {
			// Any exception, including an empty mobile number, becomes result false with the
			// exception message as errMsg.
			result = false;
			errMsg = e.getMessage();
		}
		// Unlike the other handlers, this one replies with result and errMsg fields instead of
		// status and message.
		forwardResult(result, errMsg, response);
		return null;
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Any request routed to the generic edit entry fails with this exception instead of
		// showing an edit page.
		throw new RuntimeException("没有权限");
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
							 HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The generic view page is also blocked, so this action's own forwards are its only page
		// entries.
		throw new RuntimeException("没有方法");
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// saveadd is blocked, leaving save as the only way to create a password.
		throw new RuntimeException("没有方法");
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Listing through the generic list entry is refused.
		throw new RuntimeException("没有方法");
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The generic data entry is refused as well.
		throw new RuntimeException("没有方法");
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Deleting a single record through the generic entry is refused, so a stored password or
		// number cannot be removed through this action.
		throw new RuntimeException("没有删除权限");
	}

	/**
	 * 不开放此方法
	 */
	@Override
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Bulk deletion is refused as well.
		throw new RuntimeException("没有删除权限");
	}

	/**
	 * Looked up through SpringBeanUtil rather than the inherited getBean used by the other
	 * getters; it is cached after the first call.
	 */
	protected ISysVerificationCodeService getISysVerificationCodeService() {
		if (sysVerificationCodeService == null) {
			sysVerificationCodeService = (ISysVerificationCodeService) SpringBeanUtil
					.getBean("sysVerificationCodeService");
		}
		return sysVerificationCodeService;
	}

	/**
	 * 自定义验证，对传过来的手机号，验证码进行对比验证
	 */
	public boolean isValidate(String mobile, String vcode) {
		// Builds the same request shape as sendMobileValidationCode, type 1 plus mobile, and adds
		// the typed vcode; the service's boolean decides whether the bind may proceed.
		JSONObject json = new JSONObject();
		json.put("type", "1");
		json.put("vcode", vcode);
		json.put("mobile", mobile);
		return getISysVerificationCodeService().validateMobileCode(json);
	}

	/**
	 * Writes a JSON body such as {"result":true,"errMsg":""}; accumulate on a fresh object adds
	 * each key once, so it behaves like put here.
	 */
	private static void forwardResult(boolean result, String errMsg,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		json.accumulate("result", result);
		json.accumulate("errMsg", errMsg);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
	}

}
