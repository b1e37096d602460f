/*
 * Finds this DAO's models that are tied to a main model by its class name and id, narrowed by
 * fdKey when a key is given. It deletes them one at a time through delete.
 */
package com.selnotix.kmss.common.dao;

import java.util.Collections;
import java.util.List;

import org.hibernate.Hibernate;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * The DAO of models that belong to the main documents of other modules.
 */
public class BaseCoreInnerDaoImp extends BaseDaoImp implements IBaseCoreDao {

	@Override
	public List getCoreModels(IBaseModel mainModel, String key) throws Exception {
		if (mainModel == null) {
			// With no main model there is nothing to match, so deleteCoreModels deletes nothing.
			return Collections.EMPTY_LIST;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(getModelName());
		String table = hqlInfo.getModelTable();
		StringBuilder where = new StringBuilder();
		where.append(table).append(".fdModelName=:fdModelName and ").append(table)
				.append(".fdModelId=:fdModelId");
		// Hibernate.getClass gives the real class behind a proxy, so the stored name matches the
		// mapped model class.
		hqlInfo.setParameter("fdModelName", Hibernate.getClass(mainModel).getName());
		hqlInfo.setParameter("fdModelId", mainModel.getFdId());
		// A null or empty key matches the rows of every key.
		if (key != null && key.length() > 0) {
			where.append(" and ").append(table).append(".fdKey=:fdKey");
			hqlInfo.setParameter("fdKey", key);
		}
		hqlInfo.setWhereBlock(where.toString());
		return findList(hqlInfo);
	}

	@Override
	public void deleteCoreModels(IBaseModel mainModel) throws Exception {
		List models = getCoreModels(mainModel, null);
		for (Object model : models) {
			delete((IBaseModel) model);
		}
	}
}
