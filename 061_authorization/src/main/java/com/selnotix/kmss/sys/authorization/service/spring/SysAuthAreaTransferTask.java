/*
 * Worker that migrates one module at a time until the shared waiting queue in
 * SysAuthAreaTransferInfo is empty. Several instances run at once over the same static queues.
 * Each module path moves from waiting to running and then to success or failure. The mapping and
 * area list given at construction are shared by all workers created in the same transfer.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaTransferInfo;
import com.selnotix.kmss.sys.authorization.model.TableInfo;
import com.selnotix.kmss.sys.authorization.service.ISQLExecutor;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 制度区域组件-数据迁移-任务
 */
public class SysAuthAreaTransferTask implements Runnable {

    private static final Logger logger = LoggerFactory
            .getLogger(SysAuthAreaTransferTask.class);

    /**
     * Null when all modules go to one area; passed through unchanged to the SQL executor.
     */
    private final List<SysAuthAreaInfo> areaInfoList;

    private final JdbcTemplate jdbcTempalte;

    private final ModuleTableMapping mapping;

    SysAuthAreaTransferTask(JdbcTemplate jdbcTempalte, ModuleTableMapping mapping,
            List<SysAuthAreaInfo> areaInfoList) {
        this.areaInfoList = areaInfoList;
        this.jdbcTempalte = jdbcTempalte;
        this.mapping = mapping;
    }

    @Override
    public void run() {
        // 任务队列
        while (SysAuthAreaTransferInfo.waittingModuleQueue != null
                && !SysAuthAreaTransferInfo.waittingModuleQueue.isEmpty()) {
            // poll returns null on an empty queue instead of throwing, which the null check below
            // relies on.
            String modulePath = SysAuthAreaTransferInfo.waittingModuleQueue
                    .poll();
            // 其他线程可能已取走最后一个模块
            if (modulePath == null) {
                break;
            }
            try {
                // 迁移
                logger.info(modulePath + "：迁移数据开始");
                SysAuthAreaTransferInfo.runningModuleQueue.add(modulePath);
                Set<TableInfo> tableInfoSet = mapping.getModuleTableInfoMap()
                        .get(modulePath);
                Object[] params = new Object[]{tableInfoSet, areaInfoList};
                // The executor bean is looked up by name for every module. Its params hold the
                // table set first and the area list second.
                ISQLExecutor executor = (ISQLExecutor) SpringBeanUtil
                        .getBean("areaUpdateSQLExecutor");
                executor.execute(jdbcTempalte, params);
                SysAuthAreaTransferInfo.runningModuleQueue.remove(modulePath);
                SysAuthAreaTransferInfo.successModuleQueue.add(modulePath);
                logger.info(modulePath + "：执行数据迁移成功");
            } catch (Exception e) {
                // Any exception ends only this module: it moves from running to failure and the
                // loop continues with the next one.
                SysAuthAreaTransferInfo.runningModuleQueue.remove(modulePath);
                SysAuthAreaTransferInfo.failureModuleQueue.add(modulePath);
                logger.error(modulePath + "：执行数据迁移失败", e);
            }
        }
    }
}
