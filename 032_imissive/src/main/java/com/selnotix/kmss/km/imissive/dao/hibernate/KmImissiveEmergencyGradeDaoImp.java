/*
 * Saves KmImissiveEmergencyGrade records through BaseDaoImp, filling in creator and creation time
 * on add; all other operations are inherited unchanged.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveEmergencyGradeDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveEmergencyGrade;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveEmergencyGradeDaoImp extends BaseDaoImp implements IKmImissiveEmergencyGradeDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveEmergencyGrade kmImissiveEmergencyGrade = (KmImissiveEmergencyGrade) modelObj;
		// Both values come from the current session user and clock, replacing whatever the caller
		// set, before the parent performs the insert.
		kmImissiveEmergencyGrade.setDocCreator(UserUtil.getUser());
		kmImissiveEmergencyGrade.setDocCreateTime(new Date());
		return super.add(kmImissiveEmergencyGrade);
	}
   
}
