/*
 * Looks up the logged-in user's workflow personal setting and returns its default identity id, or
 * an empty string when no setting is found; an access manager can be injected through its setter.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPersonSet;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPersonSetService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

/**
 * 工作流个人设置 Service实现
 */
public class LbpmPersonSetServiceImp extends BaseServiceImp implements ILbpmPersonSetService {
    AccessManager accessManager = null;

    @Override
    public String findDefaultIdentity() throws Exception {
        // Matches LbpmPersonSet rows by creator id against the current user. The DAO is fetched
        // from the Spring context by bean name on every call rather than injected.
        HQLInfo hql = new HQLInfo();
        hql.setModelName(LbpmPersonSet.class.getName());
        hql.setWhereBlock("lbpmPersonSet.fdCreator.fdId =:fdCreatorId");
        hql.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
        IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        LbpmPersonSet personSet = (LbpmPersonSet) baseDao.findFirstOne(hql);
        // Callers get an empty string, not null, when the user has saved no setting.
        if (personSet != null)
            return personSet.getFdDefaultIdentityId();
        else
            return "";
    }


    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }
}
