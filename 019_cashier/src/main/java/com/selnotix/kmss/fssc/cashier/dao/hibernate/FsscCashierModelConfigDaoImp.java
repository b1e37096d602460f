/*
 * Stamps model config records on insert. Before delegating to BaseDaoImp.add, it fills the creator
 * with UserUtil.getUser() and the create time with the current moment. Each field is set only when
 * it is null, so values already set by callers are kept.
 */
package com.selnotix.kmss.fssc.cashier.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.cashier.dao.IFsscCashierModelConfigDao;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscCashierModelConfigDaoImp extends BaseDaoImp implements IFsscCashierModelConfigDao{
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscCashierModelConfig fsscCashierModelConfig = (FsscCashierModelConfig)modelObj;
		if(fsscCashierModelConfig.getDocCreator()==null){
			fsscCashierModelConfig.setDocCreator(UserUtil.getUser());
		}
		if(fsscCashierModelConfig.getDocCreateTime()==null){
			fsscCashierModelConfig.setDocCreateTime(new Date());
		}
		return super.add(fsscCashierModelConfig);
	}
	
	
}
