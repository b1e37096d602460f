/*
 * Handles leadership instructions on a supervise main document. It filters instruction lists by
 * main document and type, saves a new instruction from POSTed parameters, shows the instruction
 * page, and returns instructions as JSON. The instruction service is fetched from the bean
 * container on first use and cached in a field.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseInstructionForm;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseInstructionService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class KmSuperviseInstructionAction extends ExtendAction {

	private IKmSuperviseInstructionService kmSuperviseInstructionService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service is looked up only once; later calls reuse the cached instance.
		if (kmSuperviseInstructionService == null) {
			kmSuperviseInstructionService = (IKmSuperviseInstructionService) getBean(
					"kmSuperviseInstructionService");
		}
		return kmSuperviseInstructionService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// 1.获取查询条件信息
		String whereBlock = hqlInfo.getWhereBlock();
		String fdMainId = request.getParameter("fdMainId");
		String fdType = request.getParameter("fdType");
		// Without "fdMainId" the list is not limited to one main document.
		if (StringUtil.isNotNull(fdMainId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseInstruction.kmSuperviseMain.fdId=:fdMainId");
			hqlInfo.setParameter("fdMainId", fdMainId);
		}
		// 如果是查询领导批示的话，添加限定条件
		if (StringUtil.isNotNull(fdType)){
			// Type "1" matches only that exact value. Any other value also matches instructions
			// with no type, so "2" returns type 2 and untyped rows.
			if ("1".equals(fdType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmSuperviseInstruction.fdType=:fdType");
				hqlInfo.setParameter("fdType", fdType);
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"(kmSuperviseInstruction.fdType=:fdType or kmSuperviseInstruction.fdType is null)");
				hqlInfo.setParameter("fdType", fdType);
			}
		}
		// Unlike the other actions in this package, this method leaves the sort order untouched.
		hqlInfo.setWhereBlock(whereBlock);
	}

	/**
	 * 保存批示
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveInstruction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String desc = request.getParameter("desc");  //批示内容
			String fdMainId = request.getParameter("fdMainId");
			String fdType = request.getParameter("fdType");
			// The parameters are read first, but nothing is saved unless the method is POST; any
			// other method throws, the error is collected and the failure page follows.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			IKmSuperviseInstructionService instructionService = (IKmSuperviseInstructionService) getServiceImp(
					request);
			// The service receives the content, type and main document id exactly as sent,
			// including nulls.
			instructionService.saveInstruction(desc, fdType, fdMainId);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The return page is saved with button 1 whether or not saving failed; only the chosen
		// forward differs.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request,
					response);
		}
	}
	
	
	public ActionForward showInstruction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-showInstruction", true,
				getClass());
		KmssMessages messages = new KmssMessages();
			try {
				String fdMainId = request.getParameter("fdMainId");
				// The main id is put on the form only when present, so the page can show that
				// document's instructions.
				if (StringUtil.isNotNull(fdMainId)) {
					KmSuperviseInstructionForm kmSuperviseInstructionForm = (KmSuperviseInstructionForm) form;
					kmSuperviseInstructionForm.setFdMainId(fdMainId);
				}
			} catch (Exception e) {
				messages.addError(e);
			}

			TimeCounter.logCurrentTime("Action-showInstruction", false,
					getClass());
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return getActionForward("failure", mapping, form, request,
						response);
			} else {
				return getActionForward("showInstruction", mapping, form, request,
						response);
			}
		}
	
	/**
	 * 批示详情JSON
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAllInstructions(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
			try {
				String fdMainId = request.getParameter("fdMainId");
				String fdType = request.getParameter("fdType");
				String rowSize = request.getParameter("rowSize");
				// With no main id the method returns null at once and writes nothing to the
				// response.
				if(StringUtil.isNull(fdMainId)){
					return null;
				}
				IKmSuperviseInstructionService instructionService = (IKmSuperviseInstructionService) getServiceImp(
						request);
				// "rowSize" is passed on as a raw string; the service decides how to read it.
				JSONObject rtnObj = instructionService.getAllInstructions(fdMainId, fdType, rowSize);
				// The encoding must be set before the writer is first fetched, or the writer keeps
				// its default encoding.
				response.setCharacterEncoding("UTF-8");
				response.getWriter().append(rtnObj.toString());
				response.getWriter().flush();
				response.getWriter().close();
			} catch (Exception e) {
				// Errors are logged and the failure page is shown.
				messages.addError(e);
				e.printStackTrace();
			}
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return getActionForward("failure", mapping, form, request,
						response);
			}
			// Null means the JSON has already been written to the response and no forward is
			// needed.
			return null;
	}
	
}
