/*
 * Stamps rule config records on insert. Before delegating to BaseDaoImp.add, it sets the creator
 * to UserUtil.getUser() and the create time to the current moment. Each field is set only when it
 * is still null, so caller-provided values pass through unchanged.
 */
package com.selnotix.kmss.fssc.cashier.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.cashier.dao.IFsscCashierRuleConfigDao;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscCashierRuleConfigDaoImp extends BaseDaoImp implements IFsscCashierRuleConfigDao{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscCashierRuleConfig fsscCashierRuleConfig = (FsscCashierRuleConfig)modelObj;
		if(fsscCashierRuleConfig.getDocCreator()==null){
			fsscCashierRuleConfig.setDocCreator(UserUtil.getUser());
		}
		if(fsscCashierRuleConfig.getDocCreateTime()==null){
			fsscCashierRuleConfig.setDocCreateTime(new Date());
		}
		return super.add(fsscCashierRuleConfig);
	}
	
}
