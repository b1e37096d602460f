/*
 * Runs one cluster heartbeat per doRun call. It first waits out the remaining sleep time, then
 * refreshes server state through the cluster server service and then through the dispatcher
 * center. Finally it works out the next wait so that beats stay about HEARTBEAT_TIME apart.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherCenterImp;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.util.SpringBeanUtil;

public class HeartbeatThread extends AbstractThread implements SysClusterConstants {
    
    /**
     * Configured in seconds with a default of 15, and stored in milliseconds (15000).
     */
    private static final int HEARTBEAT_TIME = ConfigFileUtils.getKmssConfigInt("kmss.cluster.heartbeatTime", 15) * 1000;
    
    private long sleepTime = HEARTBEAT_TIME;
    
    /** 集群服务器服务类 */
    private ISysClusterServerService sysClusterServerService;
    
    public HeartbeatThread() {
        super("ekp_cluster_heartbeat");
        sysClusterServerService = (ISysClusterServerService) SpringBeanUtil.getBean("sysClusterServerService");
    }

    @Override
    public void doRun() {
        try {
            // A refresh that overran the interval leaves sleepTime at zero or below, so the next
            // beat starts at once.
            if (sleepTime > 0) {
                Thread.sleep(sleepTime);
            }
            long t = System.currentTimeMillis();
            try {
                sysClusterServerService.doRefreshServer();
                
                DispatcherCenterImp dispatcherCenter = (DispatcherCenterImp) DispatcherCenter.getInstance();
                dispatcherCenter.doRefreshServer();
            } finally {
                // Subtracts the refresh time from the interval: a 4000 ms refresh gives 11000, and
                // a 20000 ms one gives -5000. The min caps the value when the clock went
                // backwards. Because this runs in finally, a failed refresh still sets it.
                sleepTime = Math.min(HEARTBEAT_TIME - System.currentTimeMillis() + t, HEARTBEAT_TIME);
            }
        } catch (InterruptedException e) {
            // 不抛出异常
        } catch (Throwable e) {
            if (Logger.get().isDebugEnabled()) {
                Logger.get().debug("刷新心跳时发生错误！", e);
            }
        }
    }
}
