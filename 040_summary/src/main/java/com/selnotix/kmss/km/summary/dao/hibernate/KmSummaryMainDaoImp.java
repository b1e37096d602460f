/*
 * Stamps audit fields on summary records and then hands them to the inherited add and update.
 * Creation fields are filled in only when they are missing, so preset values survive. Alteration
 * fields are rewritten on every update.
 */
package com.selnotix.kmss.km.summary.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.summary.dao.IKmSummaryMainDao;
import com.selnotix.kmss.km.summary.model.KmSummaryMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 总结 DAO接口实现
 */
public class KmSummaryMainDaoImp extends BaseDaoImp implements
		IKmSummaryMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSummaryMain kmSummaryMain = (KmSummaryMain) modelObj;
		if(kmSummaryMain.getDocCreator()==null)
		{
		    kmSummaryMain.setDocCreator(UserUtil.getUser());
		}
			if(kmSummaryMain.getDocCreateTime()==null)
		{
			kmSummaryMain.setDocCreateTime(new Date());
		}
		
		return super.add(kmSummaryMain);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmSummaryMain kmSummaryMain = (KmSummaryMain) modelObj;
		// This is set unconditionally, so any alteror the caller passes in is replaced.
		kmSummaryMain.setDocAlteror(UserUtil.getUser());
		kmSummaryMain.setDocAlterTime(new Date());
		super.update(kmSummaryMain);
	}

}
