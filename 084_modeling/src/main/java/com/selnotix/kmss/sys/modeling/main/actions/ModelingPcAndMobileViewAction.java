/*
 * Merges the PC and mobile view entry points by forwarding the request unchanged to
 * modelingAppView.do with a fixed method parameter. isExitView forwards with method=isExitView,
 * and toView forwards with method=modelView. When the forward succeeds, the target writes the
 * response and null is returned. Only when it throws is an error page saved and the "failure"
 * forward returned.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * pc视图和mobile视图合并，转发至modelingAppView加载对应的视图
 */
public class ModelingPcAndMobileViewAction extends ExtendAction {

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Returns null because neither method here uses a service.
		return null;
	}
	
	public ActionForward isExitView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("PcAndMobileViewAction-isExitView", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			StringBuilder urlRef = new StringBuilder();
			urlRef.append("/sys/modeling/main/modelingAppView.do?method=isExitView");
			// Server-side forward, so the original parameters and attributes reach the target
			// action unchanged.
			request.getRequestDispatcher(urlRef.toString()).forward(request,
					response);
			// Null tells the framework the response has already been produced by the forwarded
			// request.
			return null;
		} catch (NoRecordException e) {
			// A NoRecordException is shown with a fixed message meaning the view does not exist;
			// other errors are shown as they are.
			messages.addError(new KmssMessage("global.message", "该视图不存在"),
					e);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-isExitView", false, this.getClass());
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("failure", mapping, form, request, response);
	}

	public ActionForward toView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("PcAndMobileViewAction-toView", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			StringBuilder urlRef = new StringBuilder();
			// Same pattern as isExitView, except the target method is modelView.
			urlRef.append("/sys/modeling/main/modelingAppView.do?method=modelView");
			request.getRequestDispatcher(urlRef.toString()).forward(request,
					response);
			return null;
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"),
					e);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-toView", false, this.getClass());
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("failure", mapping, form, request, response);
	}

}
