package com.selnotix.kmss.tic.core.sync.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncJobService;

import java.util.Set;

/**
 * The sync jobs: the quartz runner loads a job by its id and runs its functions. The job is bound
 * to its system quartz job by fdQuartzEkp.
 */
public class TicCoreSyncJobServiceImp extends BaseServiceImp implements ITicCoreSyncJobService {

	@Override
	public IBaseModel findByEkpQuartzID(String ekpQuartzID) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ticCoreSyncJob.fdQuartzEkp=:quartzId");
		hqlInfo.setParameter("quartzId", ekpQuartzID);
		return (IBaseModel) findFirstOne(hqlInfo);
	}

	/** Nothing calls it; the functions name no table of their own (fdSyncTableXpath is a path in the answer). */
	@Override
	public Set findTableByQuartzId(String ekpQuartzID) throws Exception {
		throw new UnsupportedOperationException("findTableByQuartzId");
	}

	/** Nothing calls it and no field of the job says what it changes. */
	@Override
	public void updateChgEnabled(String[] functType, boolean isUse) throws Exception {
		throw new UnsupportedOperationException("updateChgEnabled");
	}

	/** Nothing calls it and no field of the job says what it changes. */
	@Override
	public void updateEnableTicCoreSync(String[] functType, Boolean isUse) throws Exception {
		throw new UnsupportedOperationException("updateEnableTicCoreSync");
	}

	/** Nothing calls it and no field of the job says which state it sets. */
	@Override
	public void updateAfterRunJob(String ekpQuartzID) throws Exception {
		throw new UnsupportedOperationException("updateAfterRunJob");
	}
}
