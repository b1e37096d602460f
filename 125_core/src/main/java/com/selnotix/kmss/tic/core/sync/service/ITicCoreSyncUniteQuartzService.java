/*
 * Contract for executors that run one sync function of a scheduled job, along with short codes
 * named for the sync modes.
 */
package com.selnotix.kmss.tic.core.sync.service;

import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncJob;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncTempFunc;

public interface ITicCoreSyncUniteQuartzService {


    public static final short SYNC_INCR = 1;

    public static final short SYNC_FULL = 2;

    public static final short SYNC_INCR_DATE = 3;

    public static final short SYNC_INCR_BEFORE_DEL = 4;

    public static final short SYNC_INCR_CONDITION_DEL = 5;

    /**
     * Receives the job, the function's temp configuration and its resolved base function together.
     */
    void executeFuncByTask(TicCoreSyncJob ticCoreSyncJob, TicCoreSyncTempFunc tempFunc, TicCoreFuncBase ticBase) throws Exception;
}
