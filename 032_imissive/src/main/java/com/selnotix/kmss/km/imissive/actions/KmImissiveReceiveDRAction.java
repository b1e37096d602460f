/*
 * Serves the pages for entering and saving distribution and report opinions on a received
 * document. The two display handlers, distribute and report, load the document named by the
 * fdMainId parameter, fill the shared form from KmImissiveConfigUtil settings, and pick which
 * content editor the page uses. The two update handlers accept only POST and pass the form to
 * updateDeliver, with "1" for distribution and "2" for report. Every handler collects exceptions
 * into KmssMessages instead of throwing them, then chooses its forward by whether an error was
 * recorded.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveDRForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 收文处理Action
 */
public class KmImissiveReceiveDRAction extends ExtendAction {

	/**
	 * Receive-document service, filled on first use by getReceiveMainServiceImp; read it through
	 * that method, never directly.
	 */
	protected IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	protected IKmImissiveReceiveMainService getReceiveMainServiceImp() {
		if (kmImissiveReceiveMainService == null) {
			// Looked up by bean name only while the field is still null, so the container lookup
			// happens once per action instance.
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) getBean(
					"kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}

	@Override
	protected IBaseService getServiceImp(
			HttpServletRequest request) {
		return null;
	}

	/**
	 * 分发意见
	 */
	public ActionForward distribute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Paired with the closing logCurrentTime after the try block; that call runs on both
		// success and error, so the timing log is always closed.
		TimeCounter.logCurrentTime("Action-distribute", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdMainId = request.getParameter("fdMainId");
			// If the lookup fails, or returns nothing and getFdNeedContent below then fails, the
			// exception lands in messages and the failure page is shown.
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getReceiveMainServiceImp()
					.findByPrimaryKey(fdMainId);
			KmImissiveReceiveDRForm kmImissiveReceiveDRForm = (KmImissiveReceiveDRForm) form;
			kmImissiveReceiveDRForm.setFdMainId(fdMainId);
			String mobile = request.getParameter("mobile");
			// For mobile requests a setting is kept only when it equals "1"; any other value, null
			// included, becomes "". For example, a read-opinion setting of "0" gives "", while "1"
			// gives "1".
			if ("true".equals(mobile)) {
				kmImissiveReceiveDRForm
						.setFdReadOpinion("1"
								.equals(KmImissiveConfigUtil.getReadOpinion())
										? KmImissiveConfigUtil
												.getReadOpinion()
										: "");
				kmImissiveReceiveDRForm
						.setFdDeliverOpinion("1".equals(
								KmImissiveConfigUtil.getDeliverOpinion())
										? KmImissiveConfigUtil
												.getDeliverOpinion()
										: "");
				kmImissiveReceiveDRForm
						.setFdAttAuthFlag("1"
								.equals(KmImissiveConfigUtil.getAttAuthFlag())
										? KmImissiveConfigUtil
												.getAttAuthFlag()
										: "");
			} else {
				// Non-mobile pages receive the raw setting values unchanged, including null.
				kmImissiveReceiveDRForm.setFdReadOpinion(
						KmImissiveConfigUtil.getReadOpinion());
				kmImissiveReceiveDRForm.setFdDeliverOpinion(
						KmImissiveConfigUtil.getDeliverOpinion());
				kmImissiveReceiveDRForm
						.setFdAttAuthFlag(KmImissiveConfigUtil.getAttAuthFlag());
			}
			// An fdNeedContent of exactly "0" selects the "mainonline" content key; any other
			// value, null included, selects "editonline".
			if ("0".equals(kmImissiveReceiveMain.getFdNeedContent())) {
				request.setAttribute("fdContentKey", "mainonline");
			} else {
				request.setAttribute("fdContentKey", "editonline");
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-distribute", false, getClass());
		if (messages.hasError()) {
			// The error page keeps the collected messages and gets button 0 before forwarding to
			// "failure".
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("distribute", mapping, form, request, response);
	}

	/**
	 * 上报意见
	 */
	public ActionForward report(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-report", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Does the same preparation as distribute but forwards to "report". Any change to the
			// form setup should be made in both handlers.
			String fdMainId = request.getParameter("fdMainId");
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getReceiveMainServiceImp()
					.findByPrimaryKey(fdMainId);
			KmImissiveReceiveDRForm kmImissiveReceiveDRForm = (KmImissiveReceiveDRForm) form;
			kmImissiveReceiveDRForm.setFdMainId(fdMainId);
			String mobile = request.getParameter("mobile");
			if ("true".equals(mobile)) {
				kmImissiveReceiveDRForm
						.setFdReadOpinion("1"
								.equals(KmImissiveConfigUtil.getReadOpinion())
										? KmImissiveConfigUtil
												.getReadOpinion()
										: "");
				kmImissiveReceiveDRForm
						.setFdDeliverOpinion("1".equals(
								KmImissiveConfigUtil.getDeliverOpinion())
										? KmImissiveConfigUtil
												.getDeliverOpinion()
										: "");
				kmImissiveReceiveDRForm
						.setFdAttAuthFlag("1"
								.equals(KmImissiveConfigUtil.getAttAuthFlag())
										? KmImissiveConfigUtil
												.getAttAuthFlag()
										: "");
			} else {
				kmImissiveReceiveDRForm.setFdReadOpinion(
						KmImissiveConfigUtil.getReadOpinion());
				kmImissiveReceiveDRForm.setFdDeliverOpinion(
						KmImissiveConfigUtil.getDeliverOpinion());
				kmImissiveReceiveDRForm
						.setFdAttAuthFlag(KmImissiveConfigUtil.getAttAuthFlag());
			}
			if ("0".equals(kmImissiveReceiveMain.getFdNeedContent())) {
				request.setAttribute("fdContentKey", "mainonline");
			} else {
				request.setAttribute("fdContentKey", "editonline");
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-report", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("report", mapping, form, request, response);
	}

	/**
	 * 更新分发意见
	 */
	public ActionForward updateDistribute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateDistribute", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A non-POST request throws here, so it follows the same error path as a failed
			// update.
			if ("POST".equals(request.getMethod())) {
				KmImissiveReceiveDRForm kmImissiveReceiveDRForm = (KmImissiveReceiveDRForm) form;
				// The "1" argument tells updateDeliver this is a distribution opinion;
				// updateReport passes "2" instead.
				getReceiveMainServiceImp().updateDeliver("1",
						kmImissiveReceiveDRForm, request);
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-updateDistribute", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			// On error the user is returned to the distribute input page with the messages, not
			// sent to the generic failure forward.
			return getActionForward("distribute", mapping, form, request,
					response);
		}
		KmssReturnPage rtnPage = KmssReturnPage.getInstance(request);
		// Sets top.returnValue to true in the page script, so the window that opened this page can
		// tell that the save succeeded.
		rtnPage.addScriptCode("top.returnValue=true;");
		rtnPage.addMessages(messages).addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 更新上报意见
	 */
	public ActionForward updateReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-updateReport", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("POST".equals(request.getMethod())) {
				KmImissiveReceiveDRForm kmImissiveReceiveDRForm = (KmImissiveReceiveDRForm) form;
				// The "2" argument marks the update as a report opinion.
				getReceiveMainServiceImp().updateDeliver("2",
						kmImissiveReceiveDRForm, request);
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateReport", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			// A failed save goes back to the report input page with the collected messages.
			return getActionForward("report", mapping, form, request, response);
		}
		KmssReturnPage rtnPage = KmssReturnPage.getInstance(request);
		rtnPage.addScriptCode("top.returnValue=true;");
		rtnPage.addMessages(messages).addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

}
