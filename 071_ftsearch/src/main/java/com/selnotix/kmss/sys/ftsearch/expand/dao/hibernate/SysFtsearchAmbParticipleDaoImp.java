/*
 * Fills in creator and creation time on new records when absent, then hands the record to
 * BaseDaoImp's normal add.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchAmbParticipleDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchAmbParticiple;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysFtsearchAmbParticipleDaoImp extends BaseDaoImp implements
		ISysFtsearchAmbParticipleDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast fails with ClassCastException for any other model type; only null fields are
		// filled, so values set by the caller are kept.
		SysFtsearchAmbParticiple createInfoModel = (SysFtsearchAmbParticiple)modelObj;
		if (createInfoModel.getDocCreator() == null) {
			createInfoModel.setDocCreator(UserUtil.getUser());
		}
		if(createInfoModel.getDocCreateTime() == null){
			createInfoModel.setDocCreateTime(new Date());
		}

		
		return super.add(modelObj);
	}
	 
}
