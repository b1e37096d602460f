/*
 * Pushes document read counts from the read log into the search index, one document key per main
 * document. updateIndexDocReadCount is the entry point: a static flag and a class-level lock let
 * only one run proceed at a time, and the run needs the index-finished config row to exist. On the
 * first run, when no progress time is stored yet, initIndexDocReadCount pages through the main
 * document ids of each indexed model, from the earliest read log date up to the read log's own
 * last count time, and then stores that end time. Later runs move forward from the stored time in
 * 30-minute windows and commit the new time after each window, so a failed run resumes from the
 * last committed window.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.ftsearch.exception.ClusterStatusException;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchDocReadCountDao;
import com.selnotix.kmss.sys.ftsearch.expand.service.IsysFtsearchDocReadCountService;
import com.selnotix.kmss.sys.ftsearch.interfaces.IUpdateESIndex;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 索引文档阅读量更新
 */
public class SysFtsearchDocReadCountServiceImp extends BaseServiceImp implements IsysFtsearchDocReadCountService {
    private static final Log logger = LogFactory.getLog(SysFtsearchDocReadCountServiceImp.class);

    /**
     * App config key that, together with FD_FIELD, holds the end time of the last processed
     * window; both the initial pass and each incremental window write it.
     */
    private static final String FD_KEY = "com.selnotix.kmss.sys.ftsearch.expand.service.IsysFtsearchDocReadCountService";

    private static final String FD_FIELD = "lastUpdateIndexReadCountTime";

    /**
     * The same pattern both writes and parses the stored times, so the two sides must stay in
     * step.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Number of main document ids fetched per page in the initial pass.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Rows are counted across pages or windows, and once at least 300 have piled up the run sleeps
     * SLEEP_TIME milliseconds and the count resets. For example, three initial-pass pages of 100
     * ids reach 300 and trigger one 10 ms pause.
     */
    private static final int DO_SIZE = 300; // 执行多少次进行休息

    private static final int SLEEP_TIME = 10; // 休息时间

    /**
     * Static, so every instance shares it, and volatile, so the unsynchronized check in
     * updateIndexDocReadCount sees writes from other threads; the finally block there clears it
     * after each run.
     */
    private static volatile boolean locked = false;

    private ISysAppConfigService sysAppConfigService;

    private IUpdateESIndex updateESIndex;

    public ISysAppConfigService getSysAppConfigService() {
        return sysAppConfigService;
    }

    public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
        this.sysAppConfigService = sysAppConfigService;
    }

    /**
     * Looks up the index bean again on each call, but only when the engine type is unset,
     * "indexByES" or "elasticsearch"; for any other type it returns whatever the field already
     * holds. The field is also what the update methods call directly, so this getter must run
     * before them.
     */
    public IUpdateESIndex getUpdateESIndex() {
        String type = ResourceUtil.getKmssConfigString("sys.ftsearch.config.engineType");
        if (StringUtil.isNull(type) || "indexByES".equals(type) || "elasticsearch".equals(type)) {
            try {
                updateESIndex = (IUpdateESIndex) SpringBeanUtil.getBean("updateESIndexService");
            } catch (Exception e) {
                // A failed lookup clears the field, and updateIndexDocReadCount treats that as
                // "skip this run".
                updateESIndex = null;
                logger.debug("updateESIndexService Bean获取不到", e);
            }
        }
        return updateESIndex;
    }

    /**
     * 初始化索引文档阅读量
     *
     * @param startDate
     *            开始日期
     */
    private void initIndexDocReadCount(Date startDate) throws Exception {
        // The initial pass covers startDate up to the earlier of now and the read log's last count
        // time.
        logger.info("========== 开始更新索引文档阅读量  ==========");
        long startTime = System.currentTimeMillis();
        ISysFtsearchDocReadCountDao dao = (ISysFtsearchDocReadCountDao) getBaseDao();
        Date endDate = new Date(startTime);
        // 与 阅读日志 的 更新日期 比较取最小值
        Date lastUpdateReadCountDate = this.getLastUpdateReadCountTime();
        // With no read-log time, nothing is written, and no progress time is stored, so the next
        // run tries the initial pass again.
        if (lastUpdateReadCountDate == null) {
            locked = false;
            return;
        }
        // Example: now is 10:00 and the read log last counted at 09:45, so endDate becomes 09:45.
        if (endDate.getTime() > lastUpdateReadCountDate.getTime()) {
            endDate = lastUpdateReadCountDate;
        }
        int doCount = 0;
        // A model is kept only if it also appears as a configured full-text search key.
        List<String> models = new ArrayList<>(); // 取建立索引的model
        List<String> modelNames = dao.getModelNames();
        Set<String> ftsearches = SysConfigs.getInstance().getFtSearchs().keySet();
        for (String model : modelNames) {
            for (String searchmodel : ftsearches) {
                if (model.equals(searchmodel)) {
                    models.add(model);
                }
            }
        }
        for (String model : models) {
            int maxResults = PAGE_SIZE;
            int firstResult = 0;
            List<String> ids = null;
            for (int page = 0;; page++) {
                // Offsets step by PAGE_SIZE; page 2 starts at row 200. A failed id query abandons
                // only this model, and an empty page ends it.
                firstResult = maxResults * page;
                try {
                    ids = dao.getMainDocIds(model, startDate, endDate, maxResults, firstResult);
                } catch (Exception e) {
                    logger.error("更新索引文档阅读量:获取主文档ID失败,model=" + model, e);
                    break;
                }
                if (ids == null || ids.size() <= 0) {
                    break; // 跳出循环
                }
                doCount += ids.size();
                // Ids a and b become ",'a','b'", and substring(1) drops the leading comma to give
                // "'a','b'".
                StringBuilder strIds = new StringBuilder();
                for (String id : ids) {
                    strIds.append(",'" + id + "'");
                }
                List<Object[]> data = null;
                try {
                    data = dao.getMainModelCountByIds(model, strIds.substring(1));
                } catch (Exception e) {
                    logger.error("更新索引文档阅读量:获取主文档阅读数失败,model=" + model, e);
                    // A failed count lookup skips only this page; paging goes on with the next
                    // offset.
                    continue; // 续页操作还是要进行
                }
                if (data == null || data.size() <= 0) {
                    continue; // 续页操作还是要进行
                }
                // 更新document
                for (Object[] array : data) {
                    // Each row is [document id, count]; rows with a missing id or a blank count
                    // are skipped.
                    if (array[0] == null || array[1] == null || StringUtil.isNull(array[1].toString())) {
                        continue;
                    }
                    // Same model_id key format as the incremental path builds from its [id, model]
                    // rows.
                    String docKey = model + "_" + array[0];
                    long count = Long.parseLong(array[1].toString());
                    try {
                        updateESIndex.updateDocReadCount(docKey, count);
                    } catch (ClusterStatusException e) {
                        // Rethrown to updateIndexDocReadCount, whose outer catch logs it; the
                        // progress time is then not stored.
                        throw e;
                    } catch (Throwable e) {
                        // Exceptions are matched by class name. A missing index node aborts the
                        // whole pass and a document absent from the index is just skipped; any
                        // other error aborts too, so the next run redoes the initial pass.
                        if (e.getClass().getName().equals("org.elasticsearch.client.transport.NoNodeAvailableException")) {
                            logger.error("不能连接ES", e);
                            locked = false;
                            return;
                        } else if (e.getClass().getName().equals("org.elasticsearch.index.engine.DocumentMissingException")) {
                            continue;
                        } else {
                            logger.error("更新docKey=" + docKey + "," + "阅读数：" + count + " 出错", e);
                            locked = false;
                            return;
                        }
                    }
                }
                try {
                    // Throttle check, run after each page; an interrupted sleep is only logged.
                    if (doCount >= DO_SIZE) {
                        Thread.sleep(SLEEP_TIME);
                        doCount = 0;
                    }
                } catch (Exception e) {
                    logger.warn("休眠异常", e);
                }
            }
        }

        // 执行完毕更新：起始时间
        Map valueMap = new HashMap();
        // Stored in its own new transaction only after every model finishes; on failure it rolls
        // back and rethrows to the caller.
        String endDateStr = DateUtil.convertDateToString(endDate, DATE_PATTERN);
        valueMap.put(FD_FIELD, endDateStr);
        TransactionStatus status = null;
        try {
            status = TransactionUtils.beginNewTransaction();

            this.sysAppConfigService.add(FD_KEY, valueMap);
            TransactionUtils.commit(status);
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            throw e;
        }

        logger.info("========== 结束更新索引文档阅读量  ==========");
        if (logger.isDebugEnabled()) {
            logger.debug("更新索引文档阅读量总耗时：" + ((System.currentTimeMillis() - startTime) / 1000) + " s");
        }
    }

    /**
     * 更新索引文档阅读量
     */
    @Override
    public void updateIndexDocReadCount() throws Exception {
        // Cheap check without the lock, so a run already in progress makes later calls return at
        // once.
        if (locked) {
            return;
        }
        // Returns before taking the lock when there is no index service or it is not ready.
        if (this.getUpdateESIndex() == null || !updateESIndex.isReady()) {
            return;
        }
        // The check is repeated under the class lock, so of two threads that both passed the first
        // check, only one sets the flag and continues.
        synchronized (SysFtsearchDocReadCountServiceImp.class) {
            if (locked) {
                return;
            }
            locked = true;
        }
        try {
            // 索引未创建完毕不执行
            String type = "com.selnotix.kmss.sys.ftsearch.db.SearchConfig";
            String node = "indexFinishedFlag";
            String whereBlock = "fdKey = '" + type + "' and fdField = '" + node + "'";
            List indexFinishFlagList = this.sysAppConfigService.findList(whereBlock, null);
            if (indexFinishFlagList == null || indexFinishFlagList.size() <= 0) {
                locked = false;
                return;
            }
            // 首次加载时执行初始化
            ISysFtsearchDocReadCountDao dao = (ISysFtsearchDocReadCountDao) this.getBaseDao();
            List sysAppConfigList = this.sysAppConfigService
                    .findList("fdKey='" + FD_KEY + "' and fdField='" + FD_FIELD + "'", null);
            // With no stored progress time, the run does only the initial pass, from the earliest
            // read log date, and returns; incremental windows begin on the next run.
            if (ArrayUtil.isEmpty(sysAppConfigList)) {
                Date minDate = dao.getReadLogMinDate(); // 最小日期
                try {
                    this.initIndexDocReadCount(minDate);
                } catch (Exception e) {
                    logger.error("初始化索引文档阅读量失败", e);
                    locked = false;
                    return;
                }
                locked = false;
                return;
            }
            logger.info("========== 开始更新索引文档阅读量  ==========");
            long startRunTime = System.currentTimeMillis();
            // 上次更新的结束日期作为本次的开始日期
            Map configMap = this.sysAppConfigService.findByKey(FD_KEY);
            Date currentStartTime = null; // 读取配置中的开始日期
            Object value = configMap.get(FD_FIELD);
            if (value != null) {
                currentStartTime = DateUtil.convertStringToDate(value.toString(), DATE_PATTERN);
            }
            Calendar cal = DateUtil.getCalendar(currentStartTime);
            // Example: stored 09:00 and read log last counted 09:10 gives an end of 09:30. The
            // clamp below lowers it to 09:10, so one window 09:00–09:10 runs and 09:10 is stored.
            cal.add(Calendar.MINUTE, 30);
            Date currentEndTime = cal.getTime(); // 末次更新结束日期+30分钟

            // 与 阅读日志 的 最新更新日期 比较取最小值
            Date lastUpdateReadCountDate = this.getLastUpdateReadCountTime();
            if (lastUpdateReadCountDate == null) {
                locked = false;
                return;
            }
            // The clamp applies only to the first window; later windows end exactly 30 minutes
            // after their start.
            if (currentEndTime.getTime() > lastUpdateReadCountDate.getTime()) {
                currentEndTime = lastUpdateReadCountDate;
            }
            int doCount = 0;
            for (;;) {
                // Example: stored 08:00 and read log 09:10 gives windows 08:00–08:30 and
                // 08:30–09:00. The next end, 09:30, passes 09:10 and stops the loop, so
                // 09:00–09:10 waits for a later run.
                if (currentEndTime.getTime() > lastUpdateReadCountDate.getTime()) {
                    break; // 跳出循环
                }
                logger.debug("读取阅读日志...");
                // 读取指定时间段的 阅读日志
                List<Object[]> readInfoList = dao.getReadLogCount(currentStartTime, currentEndTime);
                if (readInfoList != null) {
                    doCount += readInfoList.size();
                    for (Object[] readInfo : readInfoList) {
                        if (readInfo[0] == null || readInfo[1] == null) {
                            continue;
                        }
                        Long readCount = 0L;
                        String docKey = readInfo[1] + "_" + readInfo[0];
                        long mainModelCnt;
                        try {
                            mainModelCnt = dao.getMainModelCount(readInfo[0].toString(), readInfo[1].toString());
                            if (mainModelCnt >= 0) { // -1为查询错误，则不更新
                                readCount = mainModelCnt; // 总阅读数
                                updateESIndex.updateDocReadCount(docKey, readCount);
                            }
                        } catch (ClusterStatusException e) {
                            // Rethrown to the outer catch, which logs it and ends the run; windows
                            // already committed are kept.
                            throw e;
                        } catch (Exception e) {
                            // Handled as in the initial pass: a missing node or an unknown error
                            // ends the run, while a document absent from the index is skipped.
                            if (e.getClass().getName().equals("org.elasticsearch.client.transport.NoNodeAvailableException")) {
                                locked = false;
                                logger.error("不能连接ES", e);
                                return;
                            } else if (e.getClass().getName().equals("org.elasticsearch.index.engine.DocumentMissingException")) {
                                continue;
                            } else {
                                logger.error("更新docKey=" + docKey + "," + "阅读数：" + readCount + " 出错", e);
                                locked = false;
                                return;
                            }
                        }
                    }
                }
                // 更新当前开始日期
                Map valueMap = new HashMap();
                String endDateStr = DateUtil.convertDateToString(currentEndTime, DATE_PATTERN);
                valueMap.put(FD_FIELD, endDateStr);
                TransactionStatus status = null;
                try {
                    status = TransactionUtils.beginNewTransaction();

                    this.sysAppConfigService.add(FD_KEY, valueMap);
                    TransactionUtils.commit(status);
                } catch (Exception e) {
                    if (status != null) {
                        TransactionUtils.rollback(status);
                    }
                    throw e;
                }
                // The next window starts where this one ended.
                currentStartTime = currentEndTime;
                cal = DateUtil.getCalendar(currentEndTime);
                cal.add(Calendar.MINUTE, 30);
                currentEndTime = cal.getTime();
                // Throttle counted by read log rows, checked once per window.
                if (doCount >= DO_SIZE) {
                    Thread.sleep(SLEEP_TIME);
                    doCount = 0;
                }
            }
            logger.info("========== 结束更新索引文档阅读量  ==========");
            if (logger.isDebugEnabled()) {
                logger.debug("更新索引文档阅读量总耗时：" + ((System.currentTimeMillis() - startRunTime) / 1000) + " s");
            }
        } catch (Exception e) {
            // Catches everything not handled above, including the rethrown cluster status errors
            // and failed progress saves; the finally block then frees the flag for the next run.
            logger.error("更新索引文档阅读量任务异常", e);
        } finally {
            locked = false;
        }
    }

    /**
     * Reads the read log's last count time from that service's own config entry. Any failure
     * prints the stack trace and returns null, which both callers treat as "do nothing this run".
     */
    private Date getLastUpdateReadCountTime() {
        try {
            // These locals shadow the class constants of the same name and refer to the read log's
            // config, not this class's.
            String FD_KEY = "com.selnotix.kmss.sys.readlog.service.sysReadLogService";
            String FD_FIELD = "lastUpdateReadCountTime";
            Map configMap = this.sysAppConfigService.findByKey(FD_KEY);
            Date endDate = null;
            Object value = configMap.get(FD_FIELD);
            if (value != null) {
                endDate = DateUtil.convertStringToDate(value.toString(), DATE_PATTERN);
            }
            return endDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
