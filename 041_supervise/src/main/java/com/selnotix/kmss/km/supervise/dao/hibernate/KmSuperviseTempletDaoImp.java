/*
 * Saves KmSuperviseTemplet records through the inherited base add. Before saving, it defaults a
 * null creator to the current user and a null creation time to the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseTempletDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseTempletDaoImp extends BaseDaoImp implements IKmSuperviseTempletDao{
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseTemplet kmSuperviseTemplet=(KmSuperviseTemplet)modelObj;
		
		// Each check fills only a null field, leaving values set by the caller unchanged.
		if(kmSuperviseTemplet.getDocCreator()==null){
			kmSuperviseTemplet.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseTemplet.getDocCreateTime()==null){
			kmSuperviseTemplet.setDocCreateTime(new Date());
		}
		
		return super.add(kmSuperviseTemplet);
	}

}
