/*
 * Flat DAO that stamps audit fields on a KmProviderMain before passing it to BaseDaoImp. On add, a
 * creator or create time supplied by the caller is kept, but the alter time is always reset.
 * Update only refreshes the alter time, and no alteror is set on either path.
 */
package com.selnotix.kmss.km.provider.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.provider.dao.IKmProviderMainDao;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmProviderMainDaoImp extends BaseDaoImp implements IKmProviderMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmProviderMain model = (KmProviderMain) modelObj;
		if (model.getDocCreator() == null) {
			model.setDocCreator(UserUtil.getUser());
		}
		if (model.getDocCreateTime() == null) {
			model.setDocCreateTime(new Date());
		}
		// Unlike the creator and create time, the alter time is overwritten even when the caller
		// has already set one.
		model.setDocAlterTime(new Date());
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmProviderMain model = (KmProviderMain) modelObj;
		model.setDocAlterTime(new Date());
		super.update(modelObj);
	}

}
