/*
 * Runs a mobile password-recovery flow in four requests that share state through the HTTP session.
 * validateAccount checks a session captcha, looks the person up by login name or mobile number,
 * and stores the person under RETRIEVE_PASSWORD_PERSON. sendMobileCode makes a six-digit code and
 * sends it by SMS through the notify pipeline, whose operator writes each sent code to the
 * retrieve-password log; it replies with JSON. validateMobileCode matches the typed code against
 * logs still inside the effective time and sets RETRIEVE_PASSWORD_VALIDATION_PASS. savePwd
 * requires both session attributes before it saves the new password, so the steps must run in that
 * order.
 */
package com.selnotix.kmss.sys.mobile.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.exception.SmsMaxTimesLimitationException;
import com.selnotix.kmss.sys.notify.exception.SmsSendingIntervalTimeException;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendAbstract;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendBuilder;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendOperator;
import com.selnotix.kmss.sys.notify.provider.SmsCodeNotifySendOperator;
import com.selnotix.kmss.sys.notify.provider.SysNotifySendImpl;
import com.selnotix.kmss.sys.notify.provider.SysNotifySmsSendBuilder;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.organization.actions.SysOrgPersonInfoAction;
import com.selnotix.kmss.sys.organization.actions.SysOrgRetrievePasswordAction;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgRetrievePasswordLog;
import com.selnotix.kmss.sys.organization.service.ISysOrgRetrievePasswordLogService;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends the person-info action, so savePwd can use the inherited password-strength checks and
 * person service.
 */
public class SysMobileRetrievePasswordAction extends SysOrgPersonInfoAction {
	private static final Log logger = LogFactory
			.getLog(SysOrgRetrievePasswordAction.class);
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Filled lazily by getServiceImp and shared by the action methods and the anonymous SMS
	 * operator.
	 */
	protected ISysOrgRetrievePasswordLogService sysOrgRetrievePasswordLogService;

	/**
	 * Looks up the bean on the first call and caches it in the field. The request argument is not
	 * read, so the operator can pass null.
	 */
	protected ISysOrgRetrievePasswordLogService getServiceImp(
			HttpServletRequest request) {
		if (sysOrgRetrievePasswordLogService == null) {
			sysOrgRetrievePasswordLogService = (ISysOrgRetrievePasswordLogService) getBean(
					"sysOrgRetrievePasswordLogService");
		}
		return sysOrgRetrievePasswordLogService;
	}

	protected ISysOrgCoreService sysOrgCoreService;

	/**
	 * Same lazy lookup and cache as getServiceImp, for the organization core service that resolves
	 * a person from a login name or mobile number.
	 */
	protected ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * Lazily fetched through SpringBeanUtil rather than the inherited getBean, then cached.
	 */
	protected ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	/**
	 * 产生验证码
	 */
	public static String createRandomVcode() {
		String vcode = "";
		int vcodeLen = 6;
		// Each pass appends one digit from 0 to 9, so the code is always six characters and
		// leading zeros are kept (e.g. "042917").
		for (int i = 0; i < vcodeLen; i++) {
			vcode = vcode + RANDOM.nextInt(10);
		}
		return vcode;

	}

	/**
	 * Masks the middle of a mobile number for display, e.g. "13812345678" becomes "138****5678".
	 * Numbers of seven characters or fewer are returned unchanged, and null or empty input returns
	 * null, which callers treat as "no mobile number".
	 */
	public String getMobileNoStr(String mobileNo) {
		if (StringUtil.isNull(mobileNo)) {
			return null;
		}
		if (mobileNo.length() > 7) {
			// Characters 3 to 6 are replaced by exactly four asterisks, so the masked string keeps
			// the original length.
			mobileNo = mobileNo.substring(0, 3) + "****"
					+ mobileNo.substring(7, mobileNo.length());
		}
		return mobileNo;
	}

	/**
	 * Writes a JSON reply {result, errMsg} straight to the response body; the action methods then
	 * return null so no forward is rendered.
	 */
	private static void forwardResult(boolean result, String errMsg,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		json.accumulate("result", result);
		json.accumulate("errMsg", errMsg);
		// When operation logging is allowed for this call, the same JSON text is recorded as the
		// log message under the send-code operation description.
		if (UserOperHelper.allowLogOper("forwardResult", null)) {
			UserOperHelper
					.setModelNameAndModelDesc(
							null, ResourceUtil
									.getString(
											"sysMobileRetrievePassword.oper.sendMobileCode",
											"sys-mobile"));
			UserOperHelper.logMessage(json.toString());
		}
		// The encoding is set before getWriter is called so the JSON body is written as UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
	}
	
	/**
	 * Same as the three-argument form, but it also adds errCode so the client can branch on a
	 * fixed code instead of the localized message.
	 */
	private static void forwardResult(boolean result,String errCode, String errMsg,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		json.accumulate("result", result);
		json.accumulate("errMsg", errMsg);
		json.accumulate("errCode", errCode);
		if (UserOperHelper.allowLogOper("forwardResult", null)) {
			UserOperHelper
					.setModelNameAndModelDesc(
							null, ResourceUtil
									.getString(
											"sysMobileRetrievePassword.oper.sendMobileCode",
											"sys-mobile"));
			UserOperHelper.logMessage(json.toString());
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
	}

	public Date getDayBegin() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 1);
		return new Date(cal.getTimeInMillis());
	}

	// 1.验证用户
	public ActionForward validateAccount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-validateAccount", true, getClass());
		KmssMessages messages = new KmssMessages();
		String userid = request.getParameter("userid");
		String vCode = request.getParameter("vcode");
		if (UserOperHelper.allowLogOper("validateAccount", null)) {
			UserOperHelper.setModelNameAndModelDesc(null,
					ResourceUtil.getString("module.sys.mobile", "sys-mobile"));
		}
		String errMsg = "";
		// Each failed check returns to the validateUser page with errMsg in the request, and
		// nothing is put into the session.
		if (StringUtil.isNull(userid)) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.userNull",
					"sys-organization");
			request.setAttribute("errMsg", errMsg);
			return mapping.findForward("validateUser");
		}
		if (StringUtil.isNull(vCode)) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.vCodeNull",
					"sys-organization");
			request.setAttribute("errMsg", errMsg);
			return mapping.findForward("validateUser");
		}
		// 验证码判断
		String VALIDATION_CODE = (String) request.getSession()
				.getAttribute("VALIDATION_CODE");
		if (StringUtil.isNull(VALIDATION_CODE)) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.noValidationCodeInSession",
					"sys-organization");
			request.setAttribute("errMsg", errMsg);
			return mapping.findForward("validateUser");
		}

		if (!VALIDATION_CODE.equalsIgnoreCase(vCode)) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.validationCodeError",
					"sys-organization");
			request.setAttribute("errMsg", errMsg);
			// A wrong captcha clears the stored one, so the user must load a new captcha before
			// trying again.
			request.getSession().setAttribute("VALIDATION_CODE", null);
			return mapping.findForward("validateUser");
		}
		try {
			SysOrgPerson person = getSysOrgCoreService()
					.findByLoginNameOrMobileNo(userid);
			// 从session中删除验证码信息
			request.getSession().setAttribute("VALIDATION_CODE", null);
			if (person == null) {
				errMsg = ResourceUtil.getString(request,
						"sysOrgRetrievePassword.error.userNoFound",
						"sys-organization");
				request.setAttribute("errMsg", errMsg);
				return mapping.findForward("validateUser");
			}
			String loginName = person.getFdLoginName();
			String mobileNo = getMobileNoStr(person.getFdMobileNo());
			// A person without a mobile number cannot get an SMS code, so the flow stops here and
			// the person is not stored in the session.
			if (StringUtil.isNull(mobileNo)) {
				errMsg = ResourceUtil.getString(request,
						"sysOrgRetrievePassword.error.userNoMobileNo",
						"sys-organization",
						new Object[] { loginName });
				request.setAttribute("errMsg", errMsg);
				return mapping.findForward("validateUser");
			}
			// userid/loginName/mobileNo
			request.getSession().setAttribute("RETRIEVE_PASSWORD_PERSON",
					person);
			request.setAttribute("loginName", loginName);
			request.setAttribute("mobileNo", mobileNo);
			PasswordSecurityConfig config = new PasswordSecurityConfig();
			// The resend interval from the password security settings is passed to the page, along
			// with the masked number.
			request.setAttribute("reSentIntervalTime",
					config.getReSentIntervalTime());
		} catch (Exception e) {
			// Exceptions from the lookup become messages on the common failure page instead of the
			// validateUser page.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		request.setAttribute("isFirstTimeLoad", "true");
		return mapping.findForward("sendMobileCode");
	}

	/**
	 * Builds the operator that feeds the SMS sender: it gives the fixed code to send and reads and
	 * writes the retrieve-password log records for each person.
	 */
	private ISysNotifySendOperator<SysOrgPerson> getISysNotifySendOperator(
			ISysNotifySendBuilder<SysOrgPerson> builder, final String code)
			throws Exception {

		ISysNotifySendOperator<SysOrgPerson> operator = new SmsCodeNotifySendOperator<SysOrgPerson>(
				builder) {

			@Override
			protected int getSendedLogCount(SysOrgPerson person, Date startTime)
					throws Exception {
				List<SysOrgRetrievePasswordLog> result = getServiceImp(null)
						.findRetrievePasswordLogs(person.getFdId(), startTime);
				return result == null ? 0 : result.size();
			}

			@Override
			protected void saveSendedLog(String code, SysOrgPerson person)
					throws Exception {
				SysOrgRetrievePasswordLog log = new SysOrgRetrievePasswordLog();
				log.setFdCreateTime(new Date());
				log.setFdId(IDGenerator.generateID());
				log.setFdMobileCode(code);
				log.setFdPerson(person);
				getServiceImp(null).add(log);
			}

			@Override
			public String getSmsCode(SysOrgPerson person) {
				return code;
			}

			public HashMap getReplaceMap() {
				return null;
			}

			public ISysNotifyModel getSysNotifyModel() {
				return null;
			}
		};
		return operator;
	}

	// 2.发送验证码到手机
	public ActionForward sendMobileCode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-sendMobileValidationCode", true,
				getClass());
		String errMsg = "";
		String errCode = "";
		boolean result = false;
		// 取得找回密码的用户
		SysOrgPerson person = (SysOrgPerson) request.getSession()
				.getAttribute("RETRIEVE_PASSWORD_PERSON");
		// This handler always answers with JSON. If step 1 has not stored a person in the session,
		// it fails with errCode noUserInSession.
		if (person == null) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.noUserInSession",
					"sys-organization");
			errCode = "noUserInSession";
			forwardResult(result, errCode, errMsg, response);
			return null;
		}
		SysCfgModule sysConfig = SysConfigs.getInstance()
				.getModule("/sys/mobile/");
		// The module display name and the verification-code scene label are looked up here and
		// passed to the SMS builder.
		String moduleSource = ResourceUtil.getString(sysConfig.getMessageKey());
		String scene = ResourceUtil
				.getString("sys-mobile:sys.mobile.notify.scene.verficationCode");
		PasswordSecurityConfig config = null;
		String code = createRandomVcode();
		try {
			config = new PasswordSecurityConfig();
			// The SMS text is built from a message with two arguments: the new code and the
			// effective time. The same string is used as both subject and content.
			String subject = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.send.content",
					"sys-organization",
					new Object[] { code, config.getCodeEffectiveTime() });
			String content = subject;
			ISysNotifySendBuilder<SysOrgPerson> builder = new SysNotifySmsSendBuilder(
					null, moduleSource, scene,
					Arrays.asList(new SysOrgPerson[] { person }), subject,
					content);
			NotifyContextImp context = (NotifyContextImp) builder
					.getNotifyContext();
			// Tags the notify context with the retrieve-password log model class name.
			context.setModelName(SysOrgRetrievePasswordLog.class.getName());
			ISysNotifySendOperator<SysOrgPerson> operator = getISysNotifySendOperator(
					builder, code);
			ISysNotifySendAbstract sendInstantce = new SysNotifySendImpl(
					operator);
			// Sending can end in two distinct exceptions, for the per-day count and for the resend
			// interval. These are mapped below to the overTimes and toOften error codes.
			sendInstantce.send();
			result = true;
		} catch (SmsMaxTimesLimitationException e) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.overTimes",
					"sys-organization",
					new Object[] { config.getMaxTimesOneDay() });
			errCode = "overTimes";
			forwardResult(result, errCode, errMsg, response);
			return null;
		} catch (SmsSendingIntervalTimeException e) {
			errMsg = ResourceUtil.getString(request,
					"sysOrgRetrievePassword.error.toOften",
					"sys-organization",
					new Object[] { config.getReSentIntervalTime() });
			errCode = "toOften";
			forwardResult(result, errCode, errMsg, response);
			return null;
		} catch (Exception e) {
			// Any other failure is logged and answered with the exception message through the form
			// without an errCode.
			logger.error(e);
			errMsg = e.getMessage();
			forwardResult(result, errMsg, response);
			return null;
		}
		// Reached only after a successful send, replying result true with an empty errMsg.
		forwardResult(result, errMsg, response);
		return null;
	}

	// 3.取回密码的验证码或校验
	public ActionForward validateMobileCode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-validateVCode", true, getClass());
		KmssMessages messages = new KmssMessages();
		String mCode = request.getParameter("vcode");
		String errMsg = "";
		if (UserOperHelper.allowLogOper("validateMobileCode", null)) {
			UserOperHelper.setModelNameAndModelDesc(null,
					ResourceUtil.getString("module.sys.mobile", "sys-mobile"));
		}
		try {
			// 系统设置
			PasswordSecurityConfig config = new PasswordSecurityConfig();
			request.setAttribute("reSentIntervalTime",
					config.getReSentIntervalTime());
			// 取得找回密码的用户
			SysOrgPerson person = (SysOrgPerson) request.getSession().getAttribute("RETRIEVE_PASSWORD_PERSON");
			if (person == null) {
				errMsg = ResourceUtil.getString(request,
						"sysOrgRetrievePassword.error.noUserInSession",
						"sys-organization");
				request.setAttribute("errCode", "noUserInSession");
				request.setAttribute("errMsg", errMsg);
				return mapping.findForward("sendMobileCode");
			}
			// The masked number and login name are put back on the request so the code-entry page
			// can redisplay them after an error.
			String mobileNo = getMobileNoStr(person.getFdMobileNo());
			request.setAttribute("loginName", person.getFdLoginName());
			request.setAttribute("mobileNo", mobileNo);
			// 验证码是否为空
			if (StringUtil.isNull(mCode)) {
				errMsg = ResourceUtil.getString(request,
						"sysOrgRetrievePassword.error.mobileCodeNull",
						"sys-organization");
				request.setAttribute("errCode", "mobileCodeNull");
				request.setAttribute("errMsg", errMsg);
				return mapping.findForward("sendMobileCode");
			}
			// 验证码是否过期
			Date availableTime = new Date(new Date().getTime() - config.getCodeEffectiveTime() * 60000L);
			List<SysOrgRetrievePasswordLog> list = getServiceImp(request)
					.findRetrievePasswordLogs(person.getFdId(), availableTime);
			// An empty window means no code is still valid, which is reported as out of date (else
			// branch) rather than as a wrong code.
			if (list != null && !list.isEmpty()) {
				for (SysOrgRetrievePasswordLog log : list) {
					// Each log still inside the window is checked for an exact string match, so
					// any of several recently sent codes is accepted.
					if (mCode.equals(log.getFdMobileCode())) {
						// 匹配成功
						// 删除验证码
						getServiceImp(request).delete(log);
						request.getSession().setAttribute("RETRIEVE_PASSWORD_VALIDATION_PASS",
										"true");
						return mapping.findForward("retrievePassword");
					}
				}
				// 错误次数达到上限时作废已发送的验证码（记录保留，仍计入当天发送次数）
				Integer errorTimes = (Integer) request.getSession().getAttribute("RETRIEVE_PASSWORD_ERROR_TIMES");
				// Wrong attempts are counted in the session, starting at 1 on the first miss.
				errorTimes = errorTimes == null ? 1 : errorTimes + 1;
				// The limit comes from the config's string lock-times setting. If it is 5, the
				// fifth wrong code clears the codes of every log in the window and resets the
				// counter.
				if (errorTimes >= Integer.parseInt(config.getKmssAuthlockTimes())) {
					for (SysOrgRetrievePasswordLog log : list) {
						// Only the code is cleared; the record stays, so it still counts toward
						// the day's send total while no longer matching any input.
						log.setFdMobileCode(null);
						getServiceImp(request).update(log);
					}
					errorTimes = null;
				}
				request.getSession().setAttribute("RETRIEVE_PASSWORD_ERROR_TIMES", errorTimes);
				errMsg = ResourceUtil.getString(request,
						"sysOrgRetrievePassword.error.mobileCodeError",
						"sys-organization");
				request.setAttribute("errCode", "mobileCodeError");
				request.setAttribute("errMsg", errMsg);
				return mapping.findForward("sendMobileCode");
			} else {
				errMsg = ResourceUtil.getString(request,
						"sysOrgRetrievePassword.error.mobileCodeOutOfDate",
						"sys-organization");
				request.setAttribute("errCode", "mobileCodeOutOfDate");
				request.setAttribute("errMsg", errMsg);
				return mapping.findForward("sendMobileCode");
			}
		} catch (Exception e) {
			// Service or parsing exceptions are shown on the failure page instead of the
			// code-entry page.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("sendMobileCode");
	}

	
	public ActionForward savePwd(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		// 当前场景为找回密码
		SysOrgPerson person = (SysOrgPerson) request.getSession().getAttribute("RETRIEVE_PASSWORD_PERSON");
		// The new password is accepted only after validateMobileCode has stored the string "true"
		// under this key for the same session.
		String val=(String)request.getSession().getAttribute("RETRIEVE_PASSWORD_VALIDATION_PASS");
		try {
			if(person==null||!"true".equals(val)){
				// When either session entry is missing, the reply uses errCode "10" with no
				// message.
				forwardResult(false, "10", null, response);
				return null;
			}
			String newPwd = request.getParameter("fdNewPassword");
			if (StringUtil.isNull(newPwd)) {
				throw new KmssException(
						new KmssMessage("errors.required",
								"sys-organization:sysOrgPerson.newPassword"));
			}
			// 校验密码强度
			if("admin".equals(person.getFdLoginName())){//管理员
				adminPasswordStrength(newPwd);
			}else {
				passwordStrength(newPwd);
			}
			RequestContext rc = new RequestContext(request);
			// These request-context parameters mark the save as a password retrieval and name the
			// target person for the password service.
			rc.setParameter("retrievePassword", "true");
			rc.setParameter("targetId", person
					.getFdId());
			rc.setParameter("targetName", person
					.getFdName());
			getPersonService().saveNewPassword(
					person.getFdId(), newPwd, rc);
			request.getSession().removeAttribute("compulsoryChangePassword");
			// 移去session中的记录
			request.getSession().removeAttribute("RETRIEVE_PASSWORD_PERSON");
			request.getSession().removeAttribute("RETRIEVE_PASSWORD_VALIDATION_PASS");
		} catch (Exception e) {
			messages.addError(e);
		}
		try {
			if (messages.hasError()) {
				// If a pwdErrorType request attribute is present, it is sent as the errCode.
				// Otherwise the first error message is resolved for the request locale and sent as
				// errMsg.
				String pwdErrorType = (String)request.getAttribute("pwdErrorType");
				if (StringUtil.isNotNull(pwdErrorType)) {
					forwardResult(false, pwdErrorType, null, response);
				} else {
					KmssMessage message = messages.getMessages().get(0);
					String msg = ResourceUtil.getString(message.getMessageKey(), null,
							request.getLocale(), message.getParameter());
					forwardResult(false, null, msg, response);
				}
				return null;
			}
			forwardResult(true, null, null, response);
		} catch (IOException e) {
			logger.error(e);
		}
		return null;
	}
}
