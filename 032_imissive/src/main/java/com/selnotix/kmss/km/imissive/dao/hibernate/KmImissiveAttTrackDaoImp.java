/*
 * Saves KmImissiveAttTrack records through BaseDaoImp. Each new record is stamped with the current
 * user as creator and the present time as creation time.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveAttTrackDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveAttTrackDaoImp extends BaseDaoImp implements IKmImissiveAttTrackDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveAttTrack kmImissiveAttTrack = (KmImissiveAttTrack) modelObj;
		kmImissiveAttTrack.setDocCreator(UserUtil.getUser());
		kmImissiveAttTrack.setDocCreateTime(new Date());
		// Stamping happens before super.add, so the stored row carries these values and any
		// creator or time set by the caller is overwritten.
		return super.add(kmImissiveAttTrack);
	}
   
}
