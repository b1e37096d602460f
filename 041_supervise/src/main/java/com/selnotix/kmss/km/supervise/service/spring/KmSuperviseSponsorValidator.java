/*
 * Allows access to a supervision task only when the current user is the task's sponsor or the
 * sponsor of the supervision the task belongs to. The task is loaded from the "fdId" request
 * parameter.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmSuperviseSponsorValidator implements IAuthenticationValidator{
    private Logger logger = LoggerFactory.getLogger(KmSuperviseSponsorValidator.class);
    
    /**
     * Injected through the setter and required by validate to load the task.
     */
    private IKmSuperviseTaskService kmSuperviseTaskService;
    public void setKmSuperviseTaskService(
            IKmSuperviseTaskService kmSuperviseTaskService) {
        this.kmSuperviseTaskService = kmSuperviseTaskService;
    }


    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception{
        String fdTaskId = validatorContext.getParameter("fdId");
        KmSuperviseTask kmSuperviseTask = (KmSuperviseTask) kmSuperviseTaskService.findByPrimaryKey(fdTaskId);
        // An id that matches no task denies access instead of throwing.
        if (kmSuperviseTask == null) {
            return false;
        }
        // The task's own sponsor may be absent; then only the supervision sponsor's id can grant
        // access.
        String fdId = kmSuperviseTask.getFdSponsor() == null ? null : kmSuperviseTask.getFdSponsor().getFdId();
        String fd_sponsor_id = kmSuperviseTask.getFdSupervise().getFdSponsor().getFdId();
        String curId = UserUtil.getUser().getFdId();
        // 当前用户为任务发起人或督办发起人时通过
        if((StringUtil.isNotNull(fdId) && fdId.equals(curId)) || (StringUtil.isNotNull(fd_sponsor_id) && fd_sponsor_id.equals(curId))){
            return true;
        }
        return false;
    }

}
