/*
 * Applies a batch rights change posted from a form. docRightUpdate accepts only POST, hands the
 * DocAuthForm to the changeRightService bean, and then writes an operation log under the form's
 * model name. Any exception on that path becomes an error message instead of escaping. The
 * messages are saved in a return page with a close button, and the forward is "failure" when an
 * error was recorded and "success" otherwise.
 */
package com.selnotix.kmss.sys.right.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.right.forms.DocAuthForm;
import com.selnotix.kmss.sys.right.service.IChangeRightService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 批量修改文档权限：把表单中的可阅读者、可编辑者等权限写到选中的文档上，并记录操作日志。
 */
public class RightDocChangeAction extends BaseAction {

	private IChangeRightService changeRightService;

	/**
	 * Looked up by bean name on first use and cached in the field.
	 */
	protected IChangeRightService getChangeRightService() {
		if (changeRightService == null) {
			changeRightService = (IChangeRightService) getBean("changeRightService");
		}
		return changeRightService;
	}

	public ActionForward docRightUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Any other method goes down the same error path, so a GET ends on the failure
			// forward.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			DocAuthForm docForm = (DocAuthForm) form;
			getChangeRightService().updateDocRight(docForm, new RequestContext(request));
			// Runs only after the update returns without throwing, so a failed update writes no
			// log.
			RightOperationLogUtil.addOperationLog(docForm, docForm.getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		// Saved whether or not there was an error, so both forwards can show the messages.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(KmssReturnPage.BUTTON_CLOSE).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
