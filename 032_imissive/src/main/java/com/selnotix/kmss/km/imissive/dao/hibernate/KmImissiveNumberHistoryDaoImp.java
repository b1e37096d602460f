/*
 * Saves KmImissiveNumberHistory records through BaseDaoImp, exposed under the IKmImissiveNumberDao
 * interface. Only add is overridden, to stamp creator and creation time.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveNumberDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberHistory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveNumberHistoryDaoImp extends BaseDaoImp implements
        IKmImissiveNumberDao {
	
	@Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveNumberHistory kmImissiveNumberHistory = (KmImissiveNumberHistory) modelObj;
		kmImissiveNumberHistory.setDocCreator(UserUtil.getUser());
		kmImissiveNumberHistory.setDocCreateTime(new Date());
		// The creator and time set above replace any values the caller supplied, then the parent
		// inserts and returns the id.
		return super.add(kmImissiveNumberHistory);	
	}

}
