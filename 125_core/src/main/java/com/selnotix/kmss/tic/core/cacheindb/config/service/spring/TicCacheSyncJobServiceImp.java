/*
 * Looks up cache sync jobs by relation id and, when a key is given, by key as well, returning the
 * first match or null.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheSyncJob;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheSyncJobService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * TIC CORE TIC-缓存库同步任务 Service实现
 */
public class TicCacheSyncJobServiceImp extends BaseServiceImp implements ITicCacheSyncJobService {
    /**
     * A blank fdKey leaves only the relation-id condition, so any job under that relation may be
     * returned. The where block is assigned after the optional clause is appended.
     */
    @Override
    public TicCacheSyncJob findByFuncId(String fdFuncId, String fdKey)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String hql = " ticCacheSyncJob.fdRelationId=:fdFuncId";
        hqlInfo.setParameter("fdFuncId", fdFuncId);
        if (StringUtil.isNotNull(fdKey)) {
            hql += " and ticCacheSyncJob.fdKey=:fdKey";
            hqlInfo.setParameter("fdKey", fdKey);
        }
        hqlInfo.setWhereBlock(hql);
        List<TicCacheSyncJob> lists = this.findList(hqlInfo);
        if (lists != null && !lists.isEmpty()) {
            return lists.get(0);
        }
        return null;
    }
}
