/*
 * Lets the current user request an SMS verification code sent to the mobile number stored on their
 * authentication entity, then check a submitted code, both through the verification-code service.
 * Each endpoint catches every failure and answers through forwardResult with a small JSON object
 * of result and errMsg, returning null so no page is forwarded. Service lookups are lazy and
 * cached on the action instance.
 */
package com.selnotix.kmss.sys.authentication.identity.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenRpLogService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysVerificationCodeService;
import com.selnotix.kmss.util.SpringBeanUtil;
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

public class SysValidationCodeAction extends ExtendAction {

	private Logger logger = LoggerFactory.getLogger(SysValidationCodeAction.class);

	private ISysAuthenRpLogService sysAuthenRpLogService;
	
	private ISysVerificationCodeService sysVerificationCodeService;
	
	private ISysAuthenEntityService sysAuthenEntityService;

	/**
	 * Shares its cached field with getSysAuthenRpLogService, so whichever runs first performs the
	 * lookup.
	 */
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {

		if (sysAuthenRpLogService == null) {
			sysAuthenRpLogService = (ISysAuthenRpLogService) getBean("sysAuthenRpLogService");
		}
		return sysAuthenRpLogService;
	}

	/**
	 * 向当前用户配置的手机号发送短信验证码
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward sendMobileValidationCode (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Records a timing mark on entry.
		TimeCounter.logCurrentTime("Action-sendMobileValidationCode", true, this.getClass());
		String errMsg = "";
		boolean result = true;
		try {
			// A null entity or blank mobile number aborts before any code is sent, reported as
			// result false with the exception's message.
			SysAuthenEntity sysAuthenEntity = this.getSysAuthenEntityService().saveAndGetEntity();
			if(sysAuthenEntity == null || StringUtil.isNull(sysAuthenEntity.getFdMobileNo())) {
				throw new RuntimeException("手机号未配置");
			}
			String mobile = sysAuthenEntity.getFdMobileNo();
			String email = request.getParameter("email");
			request.getParameter("type");
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("email", email);
			// The channel is fixed to 1, SysNotifyEnum's SMS code, regardless of the request.
			json.put("type", "1");// type可选值，1：短信，2：邮件
			JSONObject obj = getISysVerificationCodeService().sendValidationCode(json, request);
			// Only a reply whose status is the string 0 counts as failure, taking its errMsg; a
			// null reply or any other status is treated as sent.
			if (obj != null && "0".equals(obj.getString("status"))) {
				result = false;
				errMsg = obj.getString("errMsg");
			}
		} catch (Exception e) {
			result= false;
			errMsg=e.getMessage();
		}
		forwardResult(result, errMsg, response);
		return null;
	}
	
	/**
	 * 校验验证码是否正确
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward validateMobileCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean result = true;
		String errMsg = "";
		try {
			// The mobile number comes from the stored entity, not from the request.
			SysAuthenEntity sysAuthenEntity = this.getSysAuthenEntityService().saveAndGetEntity();
			if(sysAuthenEntity == null || StringUtil.isNull(sysAuthenEntity.getFdMobileNo())) {
				throw new RuntimeException("手机号未配置");
			}
			String mobile = sysAuthenEntity.getFdMobileNo();
			String email = request.getParameter("email");
			String type = request.getParameter("type");
			String vcode = request.getParameter("vcode");
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("email", email);
			// Here type is taken from the request, unlike sendMobileValidationCode, which fixes it
			// to 1.
			json.put("type", type);
			json.put("vcode", vcode);
			// result stays true for both a match and a mismatch; only errMsg tells them apart, and
			// false means the check itself threw.
			if (getISysVerificationCodeService().validateMobileCode(json)) {
				result = true;
				errMsg = "校验成功";
			} else {
				result = true;
				errMsg = "校验失败";
			}
		} catch (Exception e) {
			result = false;
			errMsg = e.getMessage();
		}
		forwardResult(result, errMsg, response);
		return null;
	}
	
	protected ISysVerificationCodeService getISysVerificationCodeService() {
		if(sysVerificationCodeService == null) {
			sysVerificationCodeService = (ISysVerificationCodeService)SpringBeanUtil.getBean("sysVerificationCodeService");
		}
		return sysVerificationCodeService;
	}
	
	/**
	 * accumulate on a fresh object simply sets each key, giving {"result":..., "errMsg":...}; only
	 * the encoding is set here, not a content type.
	 */
	private static void forwardResult(boolean result, String errMsg, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		json.accumulate("result", result);
		json.accumulate("errMsg", errMsg);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
	}
	
	/**
	 * Same reply with an added errCode field.
	 */
	private static void forwardResult(boolean result, String errCode, String errMsg, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		json.accumulate("result", result);
		json.accumulate("errMsg", errMsg);
		json.accumulate("errCode", errCode);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
	}

	protected ISysAuthenRpLogService getSysAuthenRpLogService() {
		if (sysAuthenRpLogService == null) {
			sysAuthenRpLogService = (ISysAuthenRpLogService) getBean("sysAuthenRpLogService");
		}
		return sysAuthenRpLogService;
	}
	
	/**
	 * Lazily fetched and cached; both endpoints call it first.
	 */
	public ISysAuthenEntityService getSysAuthenEntityService() {
		if(sysAuthenEntityService == null) {
			sysAuthenEntityService = (ISysAuthenEntityService)getBean("sysAuthenEntityService");
		}
		return sysAuthenEntityService;
	}
}
