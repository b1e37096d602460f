/*
 * Keeps the sync timestamps in KmImeetingSyncBind rows; each public method runs findBinds,
 * matching owner id and app key, then reads the first row or updates or deletes every row.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSyncBind;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSyncBindService;

import java.util.Date;
import java.util.List;

/**
 * When a person's meetings were last taken in from an outside system: one row a person (modelId)
 * and system key (modelName).
 */
public class KmImeetingSyncBindServiceImp extends BaseServiceImp implements IKmImeetingSyncBindService {

	private List<KmImeetingSyncBind> findBinds(String modelId, String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Named parameters keep values out of the HQL text; modelId matches fdOwner.fdId,
		// modelName matches fdAppKey.
		hqlInfo.setWhereBlock("kmImeetingSyncBind.fdOwner.fdId=:ownerId and kmImeetingSyncBind.fdAppKey=:appKey");
		hqlInfo.setParameter("ownerId", modelId);
		hqlInfo.setParameter("appKey", modelName);
		return findList(hqlInfo);
	}

	@Override
	public Date getSyncroDate(String modelId, String modelName) throws Exception {
		List<KmImeetingSyncBind> binds = findBinds(modelId, modelName);
		// No match gives null; with no ordering set, which of several matches is read is not
		// fixed.
		return binds.isEmpty() ? null : binds.get(0).getFdSyncTimestamp();
	}

	@Override
	public void updateSyncroDate(String modelId, String modelName, Date syncroDate) throws Exception {
		// With no match nothing is written; this method never creates a row.
		for (KmImeetingSyncBind bind : findBinds(modelId, modelName)) {
			bind.setFdSyncTimestamp(syncroDate);
			update(bind);
		}
	}

	@Override
	public void deleteSyncroData(String modelId, String modelName) {
		try {
			for (KmImeetingSyncBind bind : findBinds(modelId, modelName)) {
				delete(bind);
			}
		} catch (Exception e) {
			// Wrapped because this method declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
