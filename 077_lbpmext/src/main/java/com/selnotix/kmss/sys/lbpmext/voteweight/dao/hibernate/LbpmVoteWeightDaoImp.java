/*
 * Stamps audit fields on vote weight records before handing them to the base DAO. On add it sets
 * the creation time and creator, and on update it sets the alteror and alteration time. Each value
 * is taken from the current user and the clock.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmext.voteweight.dao.ILbpmVoteWeightDao;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmVoteWeightDaoImp extends BaseDaoImp
        implements ILbpmVoteWeightDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Any model that is not an LbpmVoteWeight fails here with a ClassCastException before
        // anything is stored.
        LbpmVoteWeight voteWeight = (LbpmVoteWeight) modelObj;
        voteWeight.setFdCreateTime(new Date());
        voteWeight.setFdCreator(UserUtil.getUser());
        return super.add(voteWeight);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        LbpmVoteWeight voteWeight = (LbpmVoteWeight) modelObj;
        voteWeight.setDocAlteror(UserUtil.getUser());
        voteWeight.setDocAlterTime(new Date());
        super.update(modelObj);
    }

}
