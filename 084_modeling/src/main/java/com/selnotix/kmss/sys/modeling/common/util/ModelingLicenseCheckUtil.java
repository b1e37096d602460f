/*
 * Runs the license check chain with at most one run at a time per JVM, guarded by a static
 * AtomicBoolean. Only the cluster node where the dispatcher modelingLicenseDispatcher runs locally
 * proceeds. All IModelingLicenseCheck beans are then sorted by CheckOrderUtil and run in that
 * order.
 */
package com.selnotix.kmss.sys.modeling.common.util;

import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.modeling.common.service.IModelingLicenseCheck;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 低代码平台授权校验方法
 */
public class ModelingLicenseCheckUtil {
    private static Logger logger = LoggerFactory.getLogger(ModelingLicenseCheckUtil.class);

    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    public static void doCheck() {
        // A call made while another run is in progress returns at once instead of waiting. The
        // finally block clears the flag even after the early return on a non-local node.
        if (isRunning.compareAndSet(false, true)) {
            try {
                // 判断是否启动调度
                DispatcherCenter dc = DispatcherCenter.getInstance();
                if (!dc.isRunOnLocal(
                        "modelingLicenseDispatcher")) {
                    return;
                }
                List<IModelingLicenseCheck> beansForType = SpringBeanUtil
                        .getBeansForType(IModelingLicenseCheck.class);

                // 排序
                CheckOrderUtil.sortDataList(beansForType);

                if(beansForType == null || beansForType.isEmpty()) {
                    return;
                }
                for(int i=0; i< beansForType.size();i++) {
                    try {
                        IModelingLicenseCheck modelingLicenseCheck = beansForType.get(i);
                        // A failing check is logged and the loop continues, so later checks still
                        // run.
                        modelingLicenseCheck.check();
                    }catch (Exception e) {
                        logger.error("ModelingLicenseCheckThread run error",e);
                    }
                }
            }catch (Exception e) {
                logger.error("ModelingLicenseCheckThread doCheck error", e);
            }finally {
                isRunning.set(false);
            }
        }

    }

}
