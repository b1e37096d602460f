/*
 * Saves attention records through the base DAO, first filling in a missing creator and creation
 * time.
 */
package com.selnotix.kmss.sys.lbpmext.attention.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmext.attention.dao.ILbpmExtAttentionDao;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttention;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmExtAttentionDaoImp extends BaseDaoImp implements ILbpmExtAttentionDao{
    
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cast assumes only LbpmExtAttention models reach this DAO; any other model type
        // throws ClassCastException here.
        LbpmExtAttention attention = (LbpmExtAttention) modelObj;
        // Values the caller already set are kept; only nulls are replaced, with the current user
        // and the current time.
        if (attention.getDocCreator() == null) {
            attention.setDocCreator(UserUtil.getUser());
        }
        if (attention.getDocCreateTime()==null) {
            attention.setDocCreateTime(new Date());
        }
        return super.add(attention);
    }
}
