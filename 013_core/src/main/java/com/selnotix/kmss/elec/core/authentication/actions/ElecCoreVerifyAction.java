/*
 * Runs a face-verification handshake between a page that shows a QR code and the device that scans
 * it, joined through the static cache. getFaceVerifyCode builds a QR link keyed by a millisecond
 * timestamp, but only for an authenticated user. Opening that link calls faceVerify. It finds or
 * creates a verification task, stores the task's fail and success counts in the cache, marks the
 * timestamp as scanned and redirects to the external verification page. The showing page polls
 * isSweep to get the task id, then polls faceResult, which compares the cached counts with the
 * stored task.
 */
package com.selnotix.kmss.elec.core.authentication.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.authentication.DefaultPersonAuthentication;
import com.selnotix.kmss.elec.core.authentication.IAuthenticationService;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationCoreInnerModel;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationManagementService;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationVO;
import com.selnotix.kmss.elec.core.authentication.model.ElecCoreFaceVerifyTask;
import com.selnotix.kmss.elec.core.authentication.service.IElecCoreFaceVerifyTaskService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ElecCoreVerifyAction extends ExtendAction {

	/**
	 * Shared by all requests and instances of this action. Keys are "isSweep" or "taskFdId" plus
	 * the timestamp, or a task id plus "failCount" or "successCount".
	 */
	static KmssCache cache = new KmssCache(ElecCoreFaceVerifyTask.class);
	private IElecCoreFaceVerifyTaskService elecCoreFaceVerifyTaskService;

	/**
	 * Looks up the Spring bean on first call and keeps it in the field for later calls.
	 */
	public IElecCoreFaceVerifyTaskService getElecCoreFaceVerifyTaskService() {
		if (elecCoreFaceVerifyTaskService == null) {
			elecCoreFaceVerifyTaskService = (IElecCoreFaceVerifyTaskService) SpringBeanUtil
					.getBean("elecCoreFaceVerifyTaskService");
		}
		return elecCoreFaceVerifyTaskService;
	}

	/**
	 * Returns no base service; the methods below get their services from
	 * getElecCoreFaceVerifyTaskService and ElecPlugin.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public ActionForward getFaceVerifyCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		String personId = UserUtil.getUser().getFdId();
		/**
		 * 是否认证的标识
		 */
		boolean isAuth = false;
		/**
		 * 当前登录人已经认证的参数
		 */
		IPersonAuthenticationManagementService personAuthenticationManagementService = ElecPlugin
				.getPersonAuthenticationManagementService();
		// With no management service registered, the user counts as not authenticated, so no QR
		// code is built.
		if (personAuthenticationManagementService != null) {
			isAuth = personAuthenticationManagementService.isAuth(personId);
		}
		request.setAttribute("isAuth", isAuth);

		if (isAuth) {
			// This timestamp is the only key that ties the scanning request to the polling page.
			// For example, timeMillis 12345 gives the cache key "isSweep12345".
			String timeMillis = String.valueOf(new Date().getTime());
			// Stays false until faceVerify runs for this timestamp, so isSweep reports "not
			// scanned" until then.
			cache.put("isSweep" + timeMillis, false);
			// faceVerify reads only timeMillis from this link; it takes the person from the user
			// logged in on the scanning request.
			String qrCodeUrl = "elec/core/elec_core_verify/elecCoreVerify.do?method=faceVerify&timeMillis="
					+ timeMillis + "&personId=" + personId;
			request.setAttribute("qrCodeUrl", qrCodeUrl);
			request.setAttribute("timeMillis", timeMillis);
		}

		// Always forwards to face-qrCode; qrCodeUrl and timeMillis are set only when isAuth is
		// true.
		return getActionForward("face-qrCode", mapping, form, request, response);
	}

	public ActionForward faceVerify(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		String timeMillis = request.getParameter("timeMillis");
		// 拼接认证的人员
		String modelId = UserUtil.getUser().getFdId();
		// The same model name is used to match both the authentication record and the task.
		String modelName = "com.selnotix.kmss.sys.organization.model.SysOrgPerson";

		String fdIdentificationNo = "";
		String fdPrincipalName = "";
		String fdId = "";
		HQLInfo hqlInfo = new HQLInfo();
		// Finds the user's personal authentication record for name and ID number; if none exists,
		// both stay empty strings.
		String whereBlock = "elecAuthenPersonal.fdModelId =:fdModelId and elecAuthenPersonal.fdModelName =:fdModelName";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setParameter("fdModelName", modelName);
		IPersonAuthenticationManagementService elecAuthenPersonalServiceImp = ElecPlugin
				.getPersonAuthenticationManagementService();
		IPersonAuthenticationCoreInnerModel elecAuthenPersonal = (IPersonAuthenticationCoreInnerModel) elecAuthenPersonalServiceImp
				.findFirstOne(hqlInfo);
		if (elecAuthenPersonal != null) {
			fdPrincipalName = elecAuthenPersonal.getFdPrincipalName();
			fdIdentificationNo = elecAuthenPersonal.getFdIdentificationNo();
		}
		hqlInfo = new HQLInfo();
		// Reuses a task only if it was created in the last ten minutes, has fewer than 3 failures
		// and has no success. For example, a task created 12 minutes ago, or one with failCount 3,
		// is skipped and a new one is added.
		whereBlock = " elecCoreFaceVerifyTask.modelId =:modelId and elecCoreFaceVerifyTask.modelName =:modelName and "
				+ "elecCoreFaceVerifyTask.docCreateTime >:currentTime and elecCoreFaceVerifyTask.failCount < 3 and elecCoreFaceVerifyTask.successCount < 1";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("modelId", modelId);
		hqlInfo.setParameter("modelName", modelName);
		// 600 * 1000 = 600000 ms, so the cutoff is now minus ten minutes.
		long tenMin = 600 * 1000;
		hqlInfo.setParameter("currentTime", new Date(new Date().getTime() - tenMin));
		ElecCoreFaceVerifyTask elecCoreFaceVerifyTask = (ElecCoreFaceVerifyTask) getElecCoreFaceVerifyTaskService()
				.findFirstOne(hqlInfo);
		if (elecCoreFaceVerifyTask != null) {
			fdId = elecCoreFaceVerifyTask.getFdId();
			// Saves the counts as they stand now, so faceResult can later detect a change by
			// comparing them with the stored task.
			cache.put(fdId + "failCount", elecCoreFaceVerifyTask.getFailCount());
			cache.put(fdId + "successCount", elecCoreFaceVerifyTask.getSuccessCount());
		} else {
			elecCoreFaceVerifyTask = new ElecCoreFaceVerifyTask();
			elecCoreFaceVerifyTask.setModelId(modelId);
			elecCoreFaceVerifyTask.setModelName(modelName);
			fdId = getElecCoreFaceVerifyTaskService().add(elecCoreFaceVerifyTask);
			// A new task starts the comparison at zero for both counts.
			cache.put(fdId + "failCount", 0);
			cache.put(fdId + "successCount", 0);
		}

		IPersonAuthenticationVO vo = new DefaultPersonAuthentication();
		vo.setFdPrincipalName(fdPrincipalName);
		vo.setFdIdentificationNo(fdIdentificationNo);
		// The VO carries the task, not the person, as its model, so a result from the external
		// service is tied to this task.
		vo.setFdModelId(fdId);
		vo.setFdModelName(ElecCoreFaceVerifyTask.class.getName());
		IAuthenticationService service = elecAuthenPersonalServiceImp.getAuthenticationService();
		String personVerifyPageUrl = service.getExternalPersonVerifyPageUrl(vo);
		// Marks the timestamp as scanned and publishes the task id, which the polling page needs
		// to call faceResult.
		cache.put("isSweep" + timeMillis, true);
		cache.put("taskFdId" + timeMillis, fdId);
		response.setContentType("text/html;charset=utf-8");
		response.sendRedirect(personVerifyPageUrl);
		// Returns null because the redirect has already written the response.
		return null;
	}

	/**
	 * Answers a poll with the JSON {resp, taskFdId}. If timeMillis is missing or its cache entries
	 * are gone, it answers false and "".
	 */
	public ActionForward isSweep(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject resp = new JSONObject();
		resp.put("resp", false);
		resp.put("taskFdId", "");
		String timeMillis = request.getParameter("timeMillis");
		if (StringUtil.isNotNull(timeMillis)) {
			boolean result = cache.get("isSweep" + timeMillis) == null ? false
					: (boolean) cache.get("isSweep" + timeMillis);
			String taskFdId = cache.get("taskFdId" + timeMillis) == null ? ""
					: (String) cache.get("taskFdId" + timeMillis);
			resp.put("resp", result);
			resp.put("taskFdId", taskFdId);
		}

		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().println(resp.toString());
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}

	/**
	 * Reports whether the task's counts have moved since faceVerify cached them. Success is
	 * checked after failure, so it overwrites failure when both changed. For example, cached
	 * failCount 0 with a stored failCount of 1 gives resp true and result "fail".
	 */
	public ActionForward faceResult(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resp = new JSONObject();
		resp.put("resp", false);
		resp.put("result", "");
		String fdId = request.getParameter("fdId");
		ElecCoreFaceVerifyTask elecCoreFaceVerifyTask = (ElecCoreFaceVerifyTask) getElecCoreFaceVerifyTaskService()
				.findByPrimaryKey(fdId);

		Integer failCount = (Integer) cache.get(fdId + "failCount");
		Integer successCount = (Integer) cache.get(fdId + "successCount");
		// A null cached count means there is no baseline for this task, so no change is reported
		// for it.
		if (failCount != null && failCount.intValue() != elecCoreFaceVerifyTask.getFailCount()) {
			resp.put("resp", true);
			resp.put("result", "fail");
		}
		if (successCount != null && successCount.intValue() != elecCoreFaceVerifyTask.getSuccessCount()) {
			resp.put("resp", true);
			// The polling page must match this literal exactly.
			resp.put("result", "sueecss");
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().println(resp.toString());
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}

}
