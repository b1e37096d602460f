/*
 * Saves KmSuperviseInstruction records through the inherited base add. Before saving, it defaults
 * a null creator to the current user and a null creation time to now.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseInstructionDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseInstruction;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseInstructionDaoImp extends BaseDaoImp implements IKmSuperviseInstructionDao{
       
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseInstruction kmSuperviseInstruction=(KmSuperviseInstruction)modelObj;
		
		if(kmSuperviseInstruction.getDocCreator()==null){
			kmSuperviseInstruction.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseInstruction.getDocCreateTime()==null){
			kmSuperviseInstruction.setDocCreateTime(new Date());
		}
		
		// modelObj is the same object as the cast reference, so the defaults set above are part of
		// what gets saved.
		return super.add(modelObj);
	}
}
