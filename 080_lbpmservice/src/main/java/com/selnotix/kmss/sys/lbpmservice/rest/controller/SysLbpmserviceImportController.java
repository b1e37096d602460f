/*
 * Renders iframe and mobile pages for imported process data by running a step of the action layer
 * and then forwarding to a JSP. Each handler resolves the action for the request, runs one action
 * step with its mapping and form, and forwards to a fixed page. Any exception, whether from the
 * action or from the forward, is caught and recorded as an error message on a return page saved in
 * the request. The request is then sent to the shared error JSP instead.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.rest.controller.ForwardController;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys-lbpmservice/sysLbpmserviceImport")
public class SysLbpmserviceImportController extends ForwardController {

	/**
	 * The method returns void, so the page comes only from the JSP forward.
	 */
	@ResponseBody
	@RequestMapping("iframeView")
	public void iframeView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			ExtendAction action = getAction(request);
			// The action step runs first, so whatever it sets on the request is in place when the
			// JSP is rendered.
			action.view(getActionMapping(request, action), getFormInstance(request, action), request, response);
			String url = "/sys/lbpmservice/import/sysLbpmProcess_iframe_view.jsp";
			forward(request, response, url);
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			// The error is attached to a return page that is saved on the request with
			// addButton(1) applied, before the forward to the common error page.
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
			request.getRequestDispatcher("/resource/jsp/error.jsp").forward(request, response);
		}
	}

	@ResponseBody
	@RequestMapping("iframeEdit")
	public void iframeEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			ExtendAction action = getAction(request);
			action.edit(getActionMapping(request, action), getFormInstance(request, action), request, response);
			// Edit and add share this edit JSP, and only the action step before the forward
			// differs.
			String url = "/sys/lbpmservice/import/sysLbpmProcess_iframe_edit.jsp";
			forward(request, response, url);
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
			request.getRequestDispatcher("/resource/jsp/error.jsp").forward(request, response);
		}
	}

	@ResponseBody
	@RequestMapping("iframeAdd")
	public void iframeAdd(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			ExtendAction action = getAction(request);
			// Runs the action's add step instead of edit, then forwards to the same edit page that
			// iframeEdit uses.
			action.add(getActionMapping(request, action), getFormInstance(request, action), request, response);
			String url = "/sys/lbpmservice/import/sysLbpmProcess_iframe_edit.jsp";
			forward(request, response, url);
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
			request.getRequestDispatcher("/resource/jsp/error.jsp").forward(request, response);
		}
	}

	@ResponseBody
	@RequestMapping("lbpmAuditNoteView")
	public void lbpmAuditNoteView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			ExtendAction action = getAction(request);
			action.add(getActionMapping(request, action), getFormInstance(request, action), request, response);
			// Forwards to the mobile audit-note view page, and errors follow the same error-page
			// path as the iframe handlers.
			String url = "/sys/lbpmservice/mobile/lbpm_audit_note/import/view.jsp";
			forward(request, response, url);
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
			request.getRequestDispatcher("/resource/jsp/error.jsp").forward(request, response);
		}
	}

}
