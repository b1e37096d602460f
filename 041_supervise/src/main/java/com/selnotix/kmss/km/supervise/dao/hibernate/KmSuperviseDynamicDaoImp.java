/*
 * Saves KmSuperviseDynamic records through the inherited base add. Before saving, it fills in a
 * missing creator with the current user and a missing creation time with the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseDynamicDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseDynamicDaoImp extends BaseDaoImp implements IKmSuperviseDynamicDao{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseDynamic kmSuperviseDynamic=(KmSuperviseDynamic)modelObj;
		
		// Each default applies only when the field is null, so values supplied by the caller
		// survive.
		if(kmSuperviseDynamic.getDocCreator()==null){
			kmSuperviseDynamic.setDocCreator(UserUtil.getUser());
		}
		
		if(kmSuperviseDynamic.getDocCreateTime()==null){
			kmSuperviseDynamic.setDocCreateTime(new Date());
		}
		
		return super.add(kmSuperviseDynamic);
	}
}
