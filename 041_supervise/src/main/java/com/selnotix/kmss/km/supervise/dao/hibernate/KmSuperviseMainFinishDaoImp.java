/*
 * Saves KmSuperviseMainFinish records through the inherited base add. Before saving, it defaults a
 * null creator to the current user and a null creation time to the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseMainFinishDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseMainFinishDaoImp extends BaseDaoImp implements IKmSuperviseMainFinishDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseMainFinish kmSuperviseMainFinish=(KmSuperviseMainFinish)modelObj;
		
		// The defaults apply only to null fields, so a creator or time already set is left as it
		// is.
		if(kmSuperviseMainFinish.getDocCreator()==null){
			kmSuperviseMainFinish.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseMainFinish.getDocCreateTime()==null){
			kmSuperviseMainFinish.setDocCreateTime(new Date());
		}
		
		return super.add(modelObj);
	}
}
