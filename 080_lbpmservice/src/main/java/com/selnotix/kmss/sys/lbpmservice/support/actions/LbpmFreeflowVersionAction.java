/*
 * Tracks per-user, per-process free-flow editing records and answers whether a process can be
 * edited. saveOrUpdateFreeflowVersion looks for the current user's record for fdProcessId whose
 * docAlterTime falls inside a freeze window read from LbpmSettingDefault. It refreshes that
 * timestamp if a record is found, otherwise it adds a new record. isCanEdit hands the decision to
 * the service. deleteVersionOnConfirm removes the user's records for the process through a named
 * statement run by the AccessManager bean.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFreeflowVersion;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmFreeflowVersionService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmFreeflowVersionAction extends ExtendAction {

    protected ILbpmFreeflowVersionService lbpmFreeflowVersionService;

    /**
     * The narrowed return type lets isCanEdit call the service method without a cast; the bean is
     * fetched once and cached in the field.
     */
    @Override
    protected ILbpmFreeflowVersionService getServiceImp(
            HttpServletRequest request) {
        if (lbpmFreeflowVersionService == null) {
            lbpmFreeflowVersionService = (ILbpmFreeflowVersionService) getBean(
                    "lbpmFreeflowVersionService");
        }
        return lbpmFreeflowVersionService;
    }


    public ActionForward saveOrUpdateFreeflowVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        String fdProcessId = request.getParameter("fdProcessId");
        HQLInfo hqlInfo = new HQLInfo();
        // Matches only the caller's record for this process that was altered within the freeze
        // window, so older records are ignored.
        hqlInfo.setWhereBlock("fdProcessId=:fdProcessId "
                + "and docAlterTime>=:time and docCreator.fdId = :docCreatorId");
        hqlInfo.setParameter("fdProcessId", fdProcessId);
        hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        LbpmSettingDefault settingDefault = new LbpmSettingDefault();
        Calendar cal = Calendar.getInstance();
        // The window is given in minutes as a string. For example, a setting of "30" moves the
        // cutoff 30 minutes back, so a record altered at 10:00 still matches until 10:30. A
        // non-numeric value throws NumberFormatException, which is not caught.
        cal.add(Calendar.MINUTE,
                -Integer.parseInt(settingDefault.getFreezeFreeFlowTime()));
        hqlInfo.setParameter("time", cal.getTime());
        LbpmFreeflowVersion freeflowVersion = (LbpmFreeflowVersion) getServiceImp(
				request).findFirstOne(hqlInfo);
        // With no recent record, a new one is added even if older records for the same process
        // exist outside the window; those are left in place.
        if (freeflowVersion == null) {
            LbpmFreeflowVersion lbpmFreeflowVersion = new LbpmFreeflowVersion();
            lbpmFreeflowVersion.setDocCreator(UserUtil.getUser());
            lbpmFreeflowVersion.setDocCreateTime(new Date());
            lbpmFreeflowVersion.setDocAlterTime(new Date());
            lbpmFreeflowVersion.setFdProcessId(fdProcessId);
            getServiceImp(request).add(lbpmFreeflowVersion);
        } else {
            LbpmFreeflowVersion lbpmFreeflowVersion = freeflowVersion;
            lbpmFreeflowVersion.setDocAlterTime(new Date());
            getServiceImp(request).update(lbpmFreeflowVersion);
        }
        // Prints true once add or update returns; failures throw instead of printing false.
        response.getWriter().print(true);
        return null;
    }

    public ActionForward isCanEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");
        String fdProcessId = request.getParameter("fdProcessId");
        // Prints whatever the service returns for the given process id, without checking it here.
        response.getWriter().print(
				getServiceImp(request).isCanEdit(fdProcessId));
        return null;
    }

    public ActionForward deleteVersionOnConfirm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        String fdProcessId = request.getParameter("fdProcessId");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("fdProcessId", fdProcessId);
        values.put("docCreatorId", UserUtil.getUser().getFdId());
        AccessManager accessManager = (AccessManager) SpringBeanUtil
                .getBean("accessManager");
        // Runs the statement registered under this name, binding fdProcessId and the current
        // user's id, so only that user's rows are targeted.
        accessManager.execute("LbpmFreeflowVersion.deleteByProcessIdAndDocCreatorId",
                values);
        // Nothing is written to the response body; the client receives an empty reply.
        return null;
    }
}
