/*
 * Saves KmImissiveSecretGrade records through BaseDaoImp. Only add is overridden, to set the
 * current user as creator and the present time as creation time.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSecretGradeDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveSecretGrade;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveSecretGradeDaoImp extends BaseDaoImp implements
        IKmImissiveSecretGradeDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveSecretGrade kmImissiveSecretGrade = (KmImissiveSecretGrade) modelObj;
		kmImissiveSecretGrade.setDocCreator(UserUtil.getUser());
		kmImissiveSecretGrade.setDocCreateTime(new Date());
		// Because the values are set before super.add, the parent inserts the record with them and
		// returns its id.
		return super.add(kmImissiveSecretGrade);
	}
   
}
