/*
 * Serves an HTTP request that joins a hosted video meeting. It reads the meeting id and meeting
 * code parameters and passes them to the meeting service, which it looks up lazily. It then writes
 * the returned JSON text straight into the response body.
 */
package com.selnotix.kmss.third.alimeeting.actions;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.alimeeting.service.IAliMeetingService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AliMeetingAction extends ExtendAction {

    private IAliMeetingService aliMeetingService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The service bean is looked up once and cached in the field, so later requests reuse it.
        if (aliMeetingService == null) {
            aliMeetingService = (IAliMeetingService) getBean("aliMeetingService");
        }
        return aliMeetingService;
    }

    public ActionForward joinAliyunMeeting(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        String meetingInfoStr = "";
        try {
            String fdMeetingId = request.getParameter("fdMeetingId");
            String fdMeetingCode = request.getParameter("fdMeetingCode");
            JSON meetingInfo = ((IAliMeetingService) getServiceImp(request)).joinAliyunMeeting(fdMeetingId, fdMeetingCode);
            meetingInfoStr = meetingInfo.toString();
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(meetingInfoStr);
        response.getWriter().flush();
        response.getWriter().close();

        // The response has already been written and closed, so no forward is returned.
        return null;
    }


}
