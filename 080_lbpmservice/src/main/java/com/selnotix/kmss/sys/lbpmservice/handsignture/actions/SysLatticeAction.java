/*
 * Web action that saves one handwriting-signature record. The latticeId, latticeName, latticeValue
 * and latticeHight parameters of a POST request are copied into a new SysLattice, stamped with the
 * current time and user, and passed to the add method of the sysLatticeService bean.
 */
package com.selnotix.kmss.sys.lbpmservice.handsignture.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmservice.handsignture.model.SysLattice;
import com.selnotix.kmss.sys.lbpmservice.handsignture.service.ISysLatticeService;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysLatticeAction extends ExtendAction {

    private ISysLatticeService sysLatticeService;

    @Override
    protected ISysLatticeService getServiceImp(HttpServletRequest request) {
        // Looks the bean up on first use and caches it in the field for later calls.
        if (sysLatticeService == null) {
            sysLatticeService = (ISysLatticeService) getBean("sysLatticeService");
        }
        return sysLatticeService;
    }

    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        // Checked before any parameter is read, so other methods fail with
        // UnexpectedRequestException and nothing is stored.
        if (!"POST".equals(request.getMethod())) {
            throw new UnexpectedRequestException();
        }
        String fdId = request.getParameter("latticeId");
        String latticeName = request.getParameter("latticeName");
        String latticeValue = request.getParameter("latticeValue");
        String latticeHight = request.getParameter("latticeHight");
        SysLattice sysLattice = new SysLattice();
        // The record id is taken from the request as given; it is not generated here.
        sysLattice.setFdId(fdId);
        sysLattice.setFdFiledName(latticeName);
        sysLattice.setFdValue(latticeValue);
        sysLattice.setDocCreateTime(new Date());
        sysLattice.setDocCreator(UserUtil.getUser());
        sysLattice.setFdHeight(latticeHight);
        getServiceImp(request).add(sysLattice);
        // No forward is returned, and this method writes nothing to the response itself.
        return null;
    }
}
