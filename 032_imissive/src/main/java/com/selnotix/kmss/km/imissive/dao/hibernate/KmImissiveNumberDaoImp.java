/*
 * Saves KmImissiveNumber records through BaseDaoImp. Each add stamps the current user as creator
 * and the present time as creation time before inserting.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveNumberDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumber;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveNumberDaoImp extends BaseDaoImp implements IKmImissiveNumberDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveNumber kmImissiveNumber = (KmImissiveNumber) modelObj;
		kmImissiveNumber.setDocCreator(UserUtil.getUser());
		kmImissiveNumber.setDocCreateTime(new Date());
		// The id returned by the parent's insert is passed straight back to the caller.
		return super.add(kmImissiveNumber);
	}
   
}
