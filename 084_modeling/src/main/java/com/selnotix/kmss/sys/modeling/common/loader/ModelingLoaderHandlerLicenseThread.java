/*
 * On the first cluster-ready event, starts one named background thread that runs the modeling
 * license check and then sleeps for a day, over and over. Later events return early through the
 * isInit flag.
 */
package com.selnotix.kmss.sys.modeling.common.loader;

import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseCheckUtil;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class ModelingLoaderHandlerLicenseThread extends ModelingLoaderHandlerAbstract implements ApplicationListener<Event_ClusterReady> {

    private static Logger logger = LoggerFactory.getLogger(ModelingLoaderHandlerLicenseThread.class);

    private boolean isInit = false;

    @Override
    public void onApplicationEvent(Event_ClusterReady event_clusterReady) {
        if (isInit) {
            return;
        }
        isInit = true;
        logger.info("业务建模启动项 ModelingLoaderHandlerLicenseThread  start");

        // 每天执行一次授权校验
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int runCount = 0;
                // runCount rises by one per pass, and the loop exits only when it wraps to
                // Integer.MIN_VALUE. That takes 2^31 passes, about 5.9 million years at one per
                // day.
                while (runCount != Integer.MIN_VALUE) {
                    runCount++;
                    ModelingLicenseCheckUtil.doCheck();
                    // 60 * 60 * 24 = 86,400 seconds, one day.
                    long sleepTimeStamp = 60 * 60 * 24L;
                    try {
                        TimeUnit.SECONDS.sleep(sleepTimeStamp);
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        });
        thread.setName("ModelingLicenseCheckThread");
        thread.start();
        logger.info("业务建模启动项 ModelingLoaderHandlerLicenseThread end");
    }
}
