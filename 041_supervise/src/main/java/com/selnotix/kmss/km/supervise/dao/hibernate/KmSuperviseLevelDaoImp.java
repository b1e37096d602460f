/*
 * Saves KmSuperviseLevel records through the inherited base add. Before saving, it defaults a null
 * creator to the current user and a null creation time to the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseLevelDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseLevelDaoImp extends BaseDaoImp implements IKmSuperviseLevelDao {
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseLevel kmSuperviseLevel=(KmSuperviseLevel)modelObj;
		
		// The creator and time checks are independent, so either one can be filled without
		// touching the other.
		if(kmSuperviseLevel.getDocCreator()==null){
			kmSuperviseLevel.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseLevel.getDocCreateTime()==null){
			kmSuperviseLevel.setDocCreateTime(new Date());
		}
		
		return super.add(modelObj);
	}

}
