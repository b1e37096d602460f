/*
 * Runs a scheduled sync that brings key data from each registered outer plugin's provider into the
 * local key data store. synchroAll sets a class-wide flag so that only one run proceeds at a time,
 * loads the config, then calls synchro for each plugin. A plugin that fails is logged and skipped.
 * synchro first deletes local records whose ids the provider no longer lists, in a transaction of
 * its own. It then applies records changed since the stored last update time, in batched
 * transactions, and saves the run's start time as the new last update time. The instance fields
 * hold per-run state (job context, timing, counter), so an instance serves one run at a time.
 */
package com.selnotix.kmss.km.keydata.synchro;

import com.selnotix.kmss.km.keydata.base.service.IKmKeydataBaseService;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginOuterData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonKeydata;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncProvider;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSynchroService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.TransactionStatus;

public class KeydataSynchroService implements IKeydataSynchroService {

    private static final Log logger = LogFactory.getLog(KeydataSynchroService.class);

    /**
     * Number of successful updates per transaction; after each multiple the open transaction is
     * committed and a new one begun.
     */
    private static final int batchUpdateSize = 1000;

    private SysQuartzJobContext jobContext = null;

    private IKmKeydataBaseService kmKeydataBaseService;

    private KdsConfig mdsConfig;

    /**
     * Shared by all instances. It is set while a run is active, so an overlapping synchroAll
     * returns at once. It is cleared at the end of synchroAll, when config loading fails, or by
     * reset.
     */
    private static volatile boolean locked = false;

    /**
     * Start of the current plugin's sync in epoch ms, used for progress output and saved as that
     * plugin's last update time.
     */
    private long startTime;

    private long lastEchoTime;

    /**
     * Successful updates in the current plugin's run; records that fail are not counted.
     */
    private int updated;

    private String appKey;

    /**
     * Logs at most once per minute, measured from lastEchoTime, showing the time since startTime
     * as hours, minutes and seconds. For example, 3725 s gives 3725/3600=1 hour, remainder 125,
     * then 125/60=2 minutes, remainder 5 seconds.
     */
    private void echoInfo() {
        long elapsedTime = System.currentTimeMillis() - lastEchoTime;
        if (elapsedTime > 60000) {
            this.lastEchoTime = System.currentTimeMillis();

            String info = "";
            long xxx = (this.lastEchoTime - this.startTime) / 1000;
            if (xxx > 3600) {
                info += xxx / 3600 + "小时,";
                xxx %= 3600;
            }
            if (xxx > 60) {
                info += xxx / 60 + "分钟,";
                xxx %= 60;
            }
            info += xxx + "秒";
            if (this.updated > 0) {
                logger.info(this.appKey + " 主数据同步正在运行：已经运行" + info + ".更新数目:" + this.updated);
            }
            else {
                logger.info(this.appKey + " 主数据同步正在运行：已经运行" + info + ".");
            }
        }
    }

    public void synchro(KeydataPluginOuterData pluginData) throws Exception {
        jobContext.logMessage("\n开始同步 " + pluginData.getName() + " 数据");
        this.startTime = System.currentTimeMillis();
        this.lastEchoTime = System.currentTimeMillis();

        String fdKey = pluginData.getAppKey();
        IKeydataSyncProvider provider = pluginData.getKdsProvider();
        this.appKey = fdKey;

        // Deletions commit in their own transaction before any update starts. A failure here rolls
        // back and rethrows, which skips the updates and the timestamp write for this plugin.
        TransactionStatus deleteStatus = TransactionUtils.beginNewTransaction();
        try {
            handleDeletedDatas(fdKey, provider);
            TransactionUtils.getTransactionManager().commit(deleteStatus);
        } catch (Exception ex) {
            TransactionUtils.getTransactionManager().rollback(deleteStatus);
            throw ex;
        }

        handleUpdatedDatas(fdKey, provider);

        // The start time of this plugin's run is saved, not the end time.
        mdsConfig.setLastUpdateTime(fdKey, this.startTime);
    }

    /**
     * Deletes local ids for this key that are absent from the provider's available ids. For
     * example, local [a,b,c] with provider [b] deletes a and c. removeAll changes modelIds in
     * place, so the service's list must be mutable.
     */
    public void handleDeletedDatas(String fdKey, IKeydataSyncProvider provider) throws Exception {
        jobContext.logMessage("开始处理被删除的数据");
        long start = System.currentTimeMillis();

        List<String> appUuids = (List<String>) provider.getAllAvailableDataIds();

        List<String> modelIds = kmKeydataBaseService.getAllModelIds(fdKey);

        modelIds.removeAll(appUuids);

        kmKeydataBaseService.deleteKeydatas(fdKey, modelIds);
        long finish = System.currentTimeMillis();
        long seconds = (finish - start) / 1000;
        jobContext.logMessage("被删除的数据处理结束，共删除 " + modelIds.size() + " 条数据，耗时： " + seconds + " 秒");
    }

    /**
     * Fetches the records changed since the stored last update time (null when none is stored) and
     * writes each one through the key data service.
     */
    @SuppressWarnings("unchecked")
    public void handleUpdatedDatas(String fdKey, IKeydataSyncProvider provider) throws Exception {
        jobContext.logMessage("开始处理更新的数据");
        this.updated = 0;
        long start = System.currentTimeMillis();

        TransactionStatus updateDtatus = null;
        Throwable t = null;
        try {
            updateDtatus = TransactionUtils.beginNewTransaction();
            echoInfo();
            List updatedDatas = provider.getUpdatedDatas(mdsConfig.getLastUpdateTime(fdKey));

            for (Object data : updatedDatas) {
                echoInfo();
                // With a batch size of 1000, the commit happens before the record that follows the
                // 1000th success. The updated>0 test stops a commit before the first record.
                if ((updated > 0) && (updated % batchUpdateSize == 0)) {
                    TransactionUtils.getTransactionManager().commit(updateDtatus);
                    updateDtatus = TransactionUtils.beginNewTransaction();
                    logger.info("批次提交事务");
                }
                CommonKeydata keyData = (CommonKeydata) data;
                // A failing record is logged and left uncounted, and the loop moves on to the next
                // record.
                try {
                    kmKeydataBaseService.updateKeydata(keyData);
                    updated++;
                } catch (KeydataUnavailableException e) {
                    jobContext.logMessage("主数据同步时异常:modelId=" + keyData.getModelId() + ";" + "主数据中该条数据已被置为无效，需重新启用后才可以同步该数据");
                    logger.warn("主数据同步时异常:modelId=" + keyData.getModelId() + ";" + "主数据中该条数据已被置为无效，需重新启用后才可以同步该数据");
                } catch (Exception e) {
                    e.printStackTrace();
                    jobContext.logMessage("主数据同步时出错:modelId=" + keyData.getModelId() + ";" + "error=" + e.getMessage());
                    logger.warn("主数据同步时出错:modelId=" + keyData.getModelId() + ";" + "error=" + e.getMessage());
                }
            }

            TransactionUtils.getTransactionManager().commit(updateDtatus);
            echoInfo();

            long finish = System.currentTimeMillis();
            long seconds = (finish - start) / 1000;
            jobContext.logMessage("更新的数据处理结束，共更新 " + this.updated + " 条数据，耗时： " + seconds + " 秒");
        } catch (Exception e) {
            t = e;
            throw e;
        } finally {
            if ((t != null) && (updateDtatus != null)) {
                TransactionUtils.rollback(updateDtatus);
            }
        }
    }

    @Override
    public void synchroAll(SysQuartzJobContext context) throws Exception {
        // Checking and setting the flag under the class lock keeps two concurrent callers from
        // both seeing it false.
        synchronized (KeydataSynchroService.class) {
            if (locked) {
                return;
            }
            locked = true;
        }
        this.jobContext = context;

        try {
            // Config is loaded fresh on each run. If loading fails, the flag is released before
            // rethrowing so that later runs are not blocked.
            mdsConfig = new KdsConfig();
        } catch (Exception e) {
            e.printStackTrace();
            jobContext.logError(e);
            locked = false;
            throw e;
        }

        Date start = new Date();
        context.logMessage("主数据同步开始,时间：" + start);

        List<KeydataPluginOuterData> plugins = KeydataPluginUtil.getOuterExtensionList();

        // Plugins run in list order, and a failure in one does not stop the others.
        for (KeydataPluginOuterData pluginData : plugins) {
            try {
                synchro(pluginData);
            } catch (Exception e) {
                e.printStackTrace();
                jobContext.logError(e);
            }
        }

        locked = false;
    }

    /**
     * Marks every row for this key as deleted with a plain JDBC update on a separate connection,
     * outside the TransactionUtils transactions.
     */
    private void flagDeleted(String fdKey) throws Exception {
        DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");

        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            // With auto-commit off, the commit and the rollback in the catch decide the outcome
            // explicitly.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement("update km_keydata_base set fd_flag_deleted = 1 where fd_key = ?");
            ps.setString(1, fdKey);
            ps.executeUpdate();
            conn.commit();
        } catch (Exception ex) {
            conn.rollback();
            throw ex;
        } finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeConnection(conn);
        }
    }

    /**
     * Clears the run flag with no check, so the next synchroAll starts even if a run is still
     * marked active.
     */
    public void reset() {
        locked = false;
    }

    public void setKmKeydataBaseService(IKmKeydataBaseService kmKeydataBaseService) {
        this.kmKeydataBaseService = kmKeydataBaseService;
    }

    public IKmKeydataBaseService getKmKeydataBaseService() {
        return kmKeydataBaseService;
    }

}
