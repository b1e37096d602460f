/*
 * Shows and saves meeting reminders for attendees. showHastenMeeting asks the meeting service for
 * the attendees as one "ids|names" string, splits it, trims each half, and places the result on
 * the form for the reminder page. saveHastenMeeting hands the submitted form to the meeting
 * service, but only when person ids are present. The action binds no service of its own; both
 * methods get the meeting service lazily through getKmMeetingMainServiceImp.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainHastenMeetingForm;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 会议催办--会议管理Action
 * 
 * 
 */
public class KmMeetingMainHastenMeetingAction extends ExtendAction {

	// 取会议的基类实例
	protected IKmMeetingMainService kmMeetingMainService;

	// 取得KmMeetingMainService对象
	protected IBaseService getKmMeetingMainServiceImp(HttpServletRequest request) {
		// 如果对象为空
		if (kmMeetingMainService == null) {
			// 取得KmMeetingMainService对象
			kmMeetingMainService = (IKmMeetingMainService) getBean("kmMeetingMainService");
		}
		// 返回KmMeetingMainService对象
		return kmMeetingMainService;
	}

	/**
	 * 显示会议催办页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showHastenMeeting(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 记录计时
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			// Stay empty when the service returns null, so the page then opens with no attendees.
			String Ids = "";// 与会人员ID
			String Names = "";// 与会人员名称
			IKmMeetingMainService kmMeetingMainService = (IKmMeetingMainService) this.getKmMeetingMainServiceImp(request);
			// The value holds ids and names separated by "|", and each half ends in one extra
			// character. For a value such as "p1;p2;|Ann;Bob;", the code below yields "p1;p2" and
			// "Ann;Bob".
			String PersonIdsNames = kmMeetingMainService.getMeetingPerson(fdId);
			// 与会人员ID 与会人员名称
			if (PersonIdsNames != null) {
				// split takes a regex, so "|" must be escaped. A value without "|", or with an
				// empty half, throws here or in substring; the exception is caught and the failure
				// page is shown.
				String[] tmpArr = PersonIdsNames.split("\\|");
				// 与会人员ID
				Ids = tmpArr[0];
				Ids = Ids.substring(0, Ids.length() - 1);
				// 与会人员名称
				Names = tmpArr[1];
				Names = Names.substring(0, Names.length() - 1);
			}
			// 会议表单
			KmMeetingMainHastenMeetingForm kmMeetingMainHastenMeetingForm = (KmMeetingMainHastenMeetingForm) form;
			kmMeetingMainHastenMeetingForm.setFdHastenMeetingPersonIds(Ids);// 与会人员ID
			kmMeetingMainHastenMeetingForm.setFdHastenMeetingPersonNames(Names);// 与会人员名称
		} catch (Exception e) {
			messages.addError(e);
		}
		// 记录计时
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		// On success the forward is the page mapped as "showHastenMeeting", which reads the filled
		// form.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("showHastenMeeting", mapping, form, request, response);
		}
	}

	/**
	 * Returns null because this action's methods reach the meeting service through
	 * getKmMeetingMainServiceImp instead.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * 保存会议催办
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveHastenMeeting(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			// 催办人员ID
			String hastenPersonIds = "";
			KmMeetingMainHastenMeetingForm kmMeetingMainHastenMeetingForm = (KmMeetingMainHastenMeetingForm) form;
			// 催办人员ID
			if (kmMeetingMainHastenMeetingForm.getFdHastenMeetingPersonIds() != null) {
				hastenPersonIds = kmMeetingMainHastenMeetingForm.getFdHastenMeetingPersonIds();
			}
			IKmMeetingMainService KmMeetingMainService = (IKmMeetingMainService) this.getKmMeetingMainServiceImp(request);
			// 判断人员ID是否为空
			if (StringUtil.isNotNull(hastenPersonIds)) {
				KmMeetingMainService.saveHastenMeeting(fdId, kmMeetingMainHastenMeetingForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The failure page is chosen only when the save threw; either way the collected messages
		// are saved for the return page.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}

	}
}
