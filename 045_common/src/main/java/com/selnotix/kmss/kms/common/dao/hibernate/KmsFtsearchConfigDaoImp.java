/*
 * Keeps a newly saved default KmsFtsearchConfig as the only default. After each add or update
 * through this DAO, a config with fdIsDefault true has that flag cleared on every other row by one
 * bulk HQL update.
 */
package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.dao.IKmsFtsearchConfigDao;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;

public class KmsFtsearchConfigDaoImp extends BaseDaoImp implements IKmsFtsearchConfigDao {

	@Override
	public void clearDefaultFlag(KmsFtsearchConfig ftsearchConfig) {
		// Saving a non-default config leaves the other rows untouched.
		if (!ftsearchConfig.getFdIsDefault()) {
			return;
		}

		StringBuffer sb = new StringBuffer(50);
		sb.append("update KmsFtsearchConfig set fdIsDefault = false");
		// The saved config is excluded by its fdId, so its own true flag survives the update.
		sb.append(" where fdId != :fdId");
		sb.append(" and fdIsDefault = true");

		getHibernateSession().createQuery(sb.toString())
				.setString("fdId", ftsearchConfig.getFdId()).executeUpdate();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
		// Runs after the inherited save, so the saved row is written before the other rows are
		// cleared.
		clearDefaultFlag((KmsFtsearchConfig) modelObj);
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String id = super.add(modelObj);
		clearDefaultFlag((KmsFtsearchConfig) modelObj);
		return id;
	}

}
