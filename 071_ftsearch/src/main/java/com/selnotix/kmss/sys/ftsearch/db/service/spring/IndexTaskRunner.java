/*
 * Runs one full-text indexing pass. It reads changed records of each configured model from the
 * database in blocks of maxBeanblock ids, builds index beans for each record and its attachments,
 * and hands them to a pluggable index engine. index() blocks overlapping runs with a static lock
 * plus a database timestamp probe, then drives multiTransaction, which repeats indexBean over the
 * models until SearchConfig reports finished or the runtime limit passes. indexModel pages ids per
 * model, and indexRecords submits one task per id to a fixed thread pool, waits for the futures
 * and moves the model's last index time forward so the next pass resumes from there. A stop flag
 * kept in app config is polled between models and between futures, and static maps expose the
 * records and attachment streams in progress.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearchAttachment;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.SearchConfig;
import com.selnotix.kmss.sys.ftsearch.db.model.SysLuceneDocKey;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysLuceneDocKeyService;
import com.selnotix.kmss.sys.ftsearch.db.service.IndexTask;
import com.selnotix.kmss.sys.ftsearch.db.service.PreparedBeanDB;
import com.selnotix.kmss.sys.ftsearch.exception.ClusterStatusException;
import com.selnotix.kmss.sys.ftsearch.exception.IndexModelException;
import com.selnotix.kmss.sys.ftsearch.index.IndexBean;
import com.selnotix.kmss.sys.ftsearch.index.IndexContext;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.IndexerFactory;
import com.selnotix.kmss.sys.ftsearch.interfaces.IIndexEngine;
import com.selnotix.kmss.sys.ftsearch.interfaces.INeedIndex;
import com.selnotix.kmss.sys.ftsearch.interfaces.IParticipleSynchronization;
import com.selnotix.kmss.sys.ftsearch.interfaces.IStartESInit;
import com.selnotix.kmss.sys.ftsearch.interfaces.IWordSplitEngine;
import com.selnotix.kmss.sys.ftsearch.util.AttachmentFilterPluginUtil;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.sys.zone.model.SysZonePrivateConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.transaction.TransactionStatus;

/**
 * Instance state (startTime, threadPoolExecutor, reBuildIndex and the lazily resolved services)
 * serves one run at a time. The lock, tuning values and caches are static and shared by every
 * instance and worker thread.
 */
public class IndexTaskRunner implements IndexTask {

	/**
	 * Appended after each answer's content and after each answer id when ask-topic answers are
	 * joined into one string in indexRecord, acting as the separator between entries.
	 */
	private static final char ANSWER_SPLIT = '\032';

	private static final Log logger = LogFactory.getLog(IndexTaskRunner.class);

	/**
	 * Process-local guard, set by index() inside a synchronized block and cleared in its finally.
	 * It is volatile so the unsynchronized fast check sees the latest value. Other processes are
	 * detected through the database by indexIsRunning instead.
	 */
	private static volatile boolean locked = false;

	/**
	 * Block size for every page of ids. A block shorter than this means the data is exhausted, so
	 * a model whose batch comes back exactly full is treated as unfinished and visited again.
	 */
	private static int maxBeanblock = 300;

	/**
	 * Start of the current run in milliseconds, set just before multiTransaction. Both the runtime
	 * limit and the completion log measure from it.
	 */
	private Long startTime = 0L;

	/**
	 * Runtime limit in milliseconds. The default 28800 * 1000 is 28800 seconds, i.e. eight hours,
	 * and the config value is also given in seconds.
	 */
	private static long maxRuntime = 28800 * 1000;

	/**
	 * Core and maximum size of the worker pool. A parse error keeps 1, and any non-positive value
	 * is forced back to 1.
	 */
	private static int indexThreadNum = 1;

	// 当前model索引出现异常的情况
	private static final int CURRNET_MODEL_EXCEPTION = -3;

	// ES服务异常不能继续进行索引的情况
	private static final int SERVER_EXCEPTION = -2;

	// 索引任务已被手动停止
	private static final int HAVE_STOPPED = -4;

	// 当前model索引未完成的情况
	private static final int CURRENT_MODEL_UNFINISH = 1;

	// 当前model索引完成的情况
	private static final int CURRENT_MODEL_FINISHED = 0;

	private static final int RECORD_TIMEOUT = 10;// 操作新建索引文档的超时时间10分钟

	/**
	 * Created fresh in each index() call and shut down in its finally. indexRecords submits to it,
	 * so it must exist before multiTransaction runs.
	 */
	private ThreadPoolExecutor threadPoolExecutor = null;

	/**
	 * Group models cached by group id for the group-authority rules. Entries persist across runs,
	 * and a group that was not found is stored as null, so that id is not queried again.
	 */
	private static Map<String, Object> groupMap = new HashMap<String, Object>();

	/**
	 * Passed into the IndexContext. The value autonomy also selects which completion flag
	 * multiTransaction writes.
	 */
	private String sources;

	/**
	 * Handed to initIndexStruct on the next run and reset to false once used there, so a rebuild
	 * request applies to a single run.
	 */
	private boolean reBuildIndex = false;

	/**
	 * Lower-case extensions counted as images when indexRecord picks up to three image attachment
	 * ids. Only the keys matter; the value 1 just marks presence.
	 */
	private static Map<String, Integer> imgExtMap = new HashMap<String, Integer>();

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setSysAttUploadService(ISysAttUploadService sysAttUploadService) {
		this.sysAttUploadService = sysAttUploadService;
	}

	public void setPreparedBeanDB(PreparedBeanDB preparedBeanDB) {
		this.preparedBeanDB = preparedBeanDB;
	}

	public void setSysLuceneDocKeyService(
			ISysLuceneDocKeyService sysLuceneDocKeyService) {
		this.sysLuceneDocKeyService = sysLuceneDocKeyService;
	}

	public void setTemplateHistoryDao(ISysFormTemplateHistoryDao templateHistoryDao) {
        this.templateHistoryDao = templateHistoryDao;
    }

    static {

		// 根据表配置最大扫描记录数
		String _maxBeanblock = ResourceUtil
				.getKmssConfigString("kmss.ftsearch.maxbeanblock");
		// Parsed with no fallback, so the setting must be a valid integer.
		if (StringUtil.isNotNull(_maxBeanblock)) {
			maxBeanblock = Integer.parseInt(_maxBeanblock);
		}

		// 全文索引任务最大执行时间
		String _maxRuntime = ResourceUtil
				.getKmssConfigString("kmss.ftsearch.maxruntime");
		if (StringUtil.isNotNull(_maxRuntime)) {
			// Configured in seconds: a value of 3600 becomes 3600000 ms, one hour.
			maxRuntime = Long.parseLong(_maxRuntime) * 1000;
		}

		// 创建索引线程数
		String _indexThreadNum = ResourceUtil
				.getKmssConfigString("kmss.ftsearch.indexthreadnum");
		if (StringUtil.isNotNull(_indexThreadNum)) {
			// A non-numeric value leaves the default 1. With "4" the pool gets four threads; "0"
			// or "-2" is reset to 1 below.
			try {
				indexThreadNum = Integer.parseInt(_indexThreadNum);
			} catch (Exception ex) {

			}
			if (indexThreadNum <= 0) {
				indexThreadNum = 1;
			}
		}
		// Extensions are compared after lower-casing, so photo.PNG also matches png.
		imgExtMap.put("bmp", 1);
		imgExtMap.put("jpg", 1);
		imgExtMap.put("jpeg", 1);
		imgExtMap.put("gif", 1);
		imgExtMap.put("png", 1);
		imgExtMap.put("tif", 1);
		imgExtMap.put("tiff", 1);

	}

	/**
	 * Entry point for one run. The order matters: first the cheap static check, then the 10-second
	 * database probe, then a synchronized re-check before taking the lock, so two threads that
	 * both passed the probe cannot both start. The finally block releases the lock and the pool
	 * and clears any pending stop flag, however the run ended.
	 */
	@Override
	public void index() throws Exception {
		if (locked) {
			logger.error("当前索引任务正在运行");
			return;
		}
		try {
			// Blocks for WAIT_TIME. Any failure here aborts the run rather than risking a second
			// concurrent pass.
			boolean isRunning = indexIsRunning();
			if (isRunning) {
				logger.error("当前索引任务正在运行");
				return;
			}
		} catch (Exception ex) {
			logger.error("判断索引任务是否正在运行失败", ex);
			return;
		}
		// Second check under the class monitor, because another thread may have set locked while
		// this one slept in indexIsRunning.
		synchronized (IndexTaskRunner.class) {
			if (locked) {
				logger.error("当前索引任务正在运行");
				return;
			}
			locked = true;
		}
		IndexRunningThread indexRunningThread = null;
		try {
			// Started before any work. The finally block both stops and interrupts it, so it is
			// told to end together with the run.
			indexRunningThread = new IndexRunningThread(this);
			indexRunningThread.setName("IndexRunningThread");
			indexRunningThread.start();
			TransactionStatus status = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				// Index structure setup runs in its own committed transaction before indexing. A
				// failure is rolled back and rethrown, so indexing does not start after a failed
				// setup.
				if (isEsService()) {
					IStartESInit startESInit = (IStartESInit) SpringBeanUtil
							.getBean("startESInit");
					if (startESInit != null) {
						startESInit.initIndexStruct(reBuildIndex);
						reBuildIndex = false;
					}
				}
				TransactionUtils.commit(status);
			} catch (Exception ex) {
				if (status != null) {
					TransactionUtils.rollback(status);
				}
				throw ex;
			}
			// Fixed-size pool. With CallerRunsPolicy, a task the executor rejects is run by the
			// submitting thread in indexRecords itself, which slows submission instead of dropping
			// records.
			threadPoolExecutor = new ThreadPoolExecutor(indexThreadNum,
					indexThreadNum, 10L, TimeUnit.SECONDS,
					new IndexBlockingQueue(maxBeanblock, true),
					new IndexRecordThreadFactory(),
					new ThreadPoolExecutor.CallerRunsPolicy());
			startTime = System.currentTimeMillis();
			// index.type defaults to time when it is unset. The value auto returns right after the
			// pool is built, so no models are scanned in that mode.
			String indexType = StringUtil.isNull(ResourceUtil
					.getKmssConfigString("index.type")) ? "time"
					: ResourceUtil.getKmssConfigString("index.type");
			if (indexType.equalsIgnoreCase("auto")) {
				return;
			}
			// IndexContext supplies the LksConfig. SearchConfig keeps each model's last index time
			// and finish state across passes.
			IndexContext ctx = new IndexContext();
			ctx.setSources(sources);
			LksConfig lc = ctx.getLc();
			SearchConfig sc = new SearchConfig(lc);
			multiTransaction(sc, ctx);
			Thread.sleep(100);
		} catch (Exception ex) {
			logger.error("", ex);
			// When maxRuntime passes, multiTransaction throws TimeoutException, which is only
			// logged. Any other failure propagates after cleanup.
			if (!(ex instanceof TimeoutException)) {
				throw ex;
			}
		} finally {
			if (indexRunningThread != null) {
				indexRunningThread.setStop();
			}
			if (indexRunningThread != null) {
				indexRunningThread.interrupt();
			}
			// Released in finally, so later calls can run again even after a failure.
			locked = false;
			if (threadPoolExecutor != null) {
				// shutdown stops new submissions; tasks already queued still run to completion.
				threadPoolExecutor.shutdown();
			}
			try {
				// Clears a stop request so it cannot cancel the next run. A failure here is only
				// logged.
				deleteIndexTaskStopFlag();
			} catch (Exception ex) {
				logger.error("", ex);
			}
		}
	}

	/**
	 * Removes from the index every document whose key was recorded in the doc-key table, then
	 * deletes those rows, one block per transaction. Each page is read from offset 0 because the
	 * rows of the previous page are already gone. With maxBeanblock 300 and 650 keys it reads 300,
	 * 300 and then 50, and stops. A failed block rolls back and aborts the remaining blocks.
	 */
	private void deleteIndex(IndexContext ctx) throws Exception {
		int deleteSize = 0;
		while (true) {
			TransactionStatus status = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				List records = sysLuceneDocKeyService.findDocKeysPage(0,
						maxBeanblock);
				String[] ids = new String[records.size()];
				ctx.setRecordSize(records.size());
				for (int i = 0; i < records.size(); i++) {
					SysLuceneDocKey docKey = (SysLuceneDocKey) records.get(i);
					// 删除文档
					this.getIndexEngineImp().deleteDocument(ctx,
							docKey.getFdDocKey());
					// Each key is deleted from the index and registered as deleted with the engine
					// before its row id is queued for removal.
					ids[i] = docKey.getFdId();
					// 记录已删除的文档
					this.getIndexEngineImp().addDelDocument(
							docKey.getFdDocKey());
				}
				sysLuceneDocKeyService.delete(ids);
				TransactionUtils.commit(status);
				if (records.size() > 0) {
					deleteSize += records.size();
				}
				// A short block means no rows remain. An exactly full block forces one more read,
				// which may come back empty.
				if (records.size() < maxBeanblock) {
					break;
				}
			} catch (Exception ex) {
				if (status != null) {
					TransactionUtils.rollback(status);
				}
				logger.error("从索引中删除已删除的文档出错", ex);
				throw ex;
			}
		}
		// Commits without optimizing, and only when something was removed.
		if (deleteSize > 0) {
			ctx.setCommitFlag(true);
			ctx.setOptimizeFlag(false);
			this.getIndexEngineImp().finish(ctx);
		}
	}

	/**
	 * Repeats indexBean over all models until SearchConfig reports finished, checking the runtime
	 * limit before each pass. A pass that returns false means a stop request or an engine failure.
	 * In that case the method returns without writing a completion flag, deleting recorded
	 * documents or running the final optimize.
	 */
	private void multiTransaction(SearchConfig sc, IndexContext ctx)
			throws Exception {
		for (;;) {
			if (sc.isFinish()) {
				break;
			}
			Long currentTime = System.currentTimeMillis();
			// Example: with the default limit, a run started at time t ms throws once more than
			// 28800000 ms have passed since t. index() logs this and treats it as a normal end.
			if ((currentTime - startTime) > maxRuntime) {
				throw new TimeoutException("全文索引任务执行时间超过" + (maxRuntime / 1000)
						+ "秒,自动结束。");
			}
			boolean success = indexBean(sc, ctx);
			if (!success) {
				return;
			}
		}
		// Reached only through the break above, so this block runs exactly when SearchConfig
		// reports finished.
		if (sc.isFinish()) {
			// 修改索引完成标记
			TransactionStatus status = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				// For the autonomy source, the autonomyInitIndexFlag row is created or updated to
				// finish. For every other source, the indexFinishedFlag row is added only when
				// none exists and is never updated.
				if ("autonomy".equals(sources)) {
					ISysAppConfigService sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
							.getBean("sysAppConfigService");
					List app = findConfigValue();
					if (app == null || app.size() <= 0) {
						SysAppConfig model = new SysAppConfig();
						model
								.setFdKey(
										"com.selnotix.kmss.sys.ftsearch.db.SearchConfig");
						model.setFdField("autonomyInitIndexFlag");
						model.setFdValue("finish");
						sysAppConfigService.add(model);
					} else {
						SysAppConfig model = (SysAppConfig) app.get(0);
						model.setFdValue("finish");
						sysAppConfigService.update(model);
					}
				} else {
					ISysAppConfigService sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
							.getBean("sysAppConfigService");
					List indexFinishFlagList = findIndexFinishConfigValue();
					if (indexFinishFlagList == null
							|| indexFinishFlagList.size() <= 0) {
						SysAppConfig model = new SysAppConfig();
						model
								.setFdKey(
										"com.selnotix.kmss.sys.ftsearch.db.SearchConfig");
						model.setFdField("indexFinishedFlag");
						model.setFdValue("finish");
						sysAppConfigService.add(model);
					}
				}
				TransactionUtils.commit(status);
			} catch (Exception ex) {
				if (status != null) {
					TransactionUtils.rollback(status);
				}
				throw ex;
			}
			// Documents recorded as deleted are purged only after a complete pass. A last finish
			// call, with optimize on, commit off and the finish flag set, then closes the run.
			deleteIndex(ctx);
			long endTime = System.currentTimeMillis();
			logger.info("全文索引任务执行完成！" + ((endTime - startTime) / 1000));
			ctx.setOptimizeFlag(true);
			ctx.setCommitFlag(false);
			ctx.setFinishFlag(true); // 添加最后结束标识
			this.getIndexEngineImp().finish(ctx);
		}
	}

	/**
	 * One pass over all configured models, in the order of the task map. The stop flag is read
	 * from the database before each model. An unfinished model is committed and saved as it
	 * stands, and the next pass of multiTransaction picks it up again. Returns false only on a
	 * stop request or when indexModel reports HAVE_STOPPED or SERVER_EXCEPTION.
	 */
	private boolean indexBean(SearchConfig sc, IndexContext ctx)
			throws Exception {
		LksConfig lc = ctx.getLc();
		Iterator iter = lc.getTasks().keySet().iterator();
		while (iter.hasNext()) {
			// The flag is removed here once seen, so one request stops one run.
			if (getIndexTaskStopFlag() != null) {
				deleteIndexTaskStopFlag(); // 删除停止标识
				logger.info("已手动停止索引任务！");
				return false;
			}
			String modelName = (String) iter.next();
			// Models finished earlier in this run are skipped, so later passes revisit only
			// unfinished ones.
			if (sc.getModelFinish(modelName)) {
				continue;
			}
			logger.info("全文索引任务正在执行modelName:" + modelName);
			try {
				Map task = (Map) lc.getTasks().get(modelName);
				int modelFinish = indexModel(task, modelName, sc, ctx);
				if (modelFinish == SERVER_EXCEPTION
						|| modelFinish == HAVE_STOPPED) {
					return false;
				}
				// A failed model is marked finished so the run can still complete, and the commit
				// and save steps below are skipped for it.
				if (modelFinish == CURRNET_MODEL_EXCEPTION) {
					sc.setModelFinish(modelName);
					continue;
				} else if (modelFinish == CURRENT_MODEL_FINISHED) {
					sc.setModelFinish(modelName);
				}
				// Commits what the engine buffered for this model and persists SearchConfig, so
				// the time reached survives a stop before the next model.
				ctx.setCommitFlag(true);
				ctx.setOptimizeFlag(false);
				this.getIndexEngineImp().finish(ctx);
				sc.save();
			} catch (Exception ex) {
				// An unexpected error affects only this model for this pass; the loop goes on with
				// the next one.
				logger.error(ex.getMessage(), ex);
			}
			Thread.sleep(10); // 模块之间进行间隔
		}
		return true;
	}

	/**
	 * Indexes one model and returns a status code. The window runs from the model's last index
	 * time to now. If the first block is full, further pages that carry the time reached and the
	 * last id are indexed too, and the method normally returns CURRENT_MODEL_UNFINISH so the next
	 * pass resumes from the updated time. Any Throwable clears the session and marks the model as
	 * failed.
	 */
	private int indexModel(Map task, String modelName, SearchConfig sc,
			IndexContext ctx) throws Exception {
		int finish = CURRENT_MODEL_UNFINISH;// 是否完成
		Date begin = sc.getModelLastIndexTime(modelName);
		Date end = new Date();
		if (logger.isDebugEnabled()) {
			logger.debug("modelName" + modelName);
		}
		List records = null;
		try {
			// 个人空间[指向组织架构时间]
			if ("com.selnotix.kmss.sys.zone.model.SysZonePersonInfo"
					.equals(modelName)) {
				// Personal-space records are indexed in two stages. The first is selected by the
				// organization person timestamp, the second by the space record's own timestamp,
				// and each is paged until a short or missing block.
				String orgPersonLastId = null;
				Date orgPersonBegin = sc
						.getModelLastIndexTime("com.selnotix.kmss.sys.organization.model.SysOrgPerson");
				int i = 0;
				while (true) {
					// Paged by page number i rather than by time. The last id of each block is
					// kept so its person's alter time can be stored afterwards.
					records = preparedBeanDB.getLastIndexRecordsForPerson(task,
							orgPersonBegin, end, i, maxBeanblock);
					if (records != null) {
						if (records.size() >= 1) {
							Object personRecords = records
									.get(records.size() - 1);
							orgPersonLastId = personRecords.toString();
						}
						// 线程创建索引
						finish = indexRecords(task, modelName, sc, ctx, records);
						if (finish == SERVER_EXCEPTION
								|| finish == CURRNET_MODEL_EXCEPTION
								|| finish == HAVE_STOPPED) {
							return finish;
						}
					}
					if (records == null || records.size() < maxBeanblock) {
						break;
					}
					i++;
				}
				// Stores the last person's fdAlterTime as the last index time of the SysOrgPerson
				// model, not of the personal-space model, in its own transaction.
				if (orgPersonLastId != null) {
					TransactionStatus status = null;
					try {
						status = TransactionUtils.beginNewTransaction();
						SysOrgPerson model = (SysOrgPerson) preparedBeanDB
								.getBaseModel(
										"com.selnotix.kmss.sys.organization.model.SysOrgPerson",
										orgPersonLastId);
						if (model != null) {
							Date sysZoneDate = model.getFdAlterTime();
							sc.setModelLastIndexTime(
									"com.selnotix.kmss.sys.organization.model.SysOrgPerson",
									sysZoneDate);
						}
						TransactionUtils.commit(status);
					} catch (Exception ex) {
						if (status != null) {
							TransactionUtils.rollback(status);
						}
						throw ex;
					}
				}
				// Second stage: this window uses the personal-space model's own last index time.
				String sysZoneLastId = null;
				int sysZonePage = 0;
				while (true) {
					records = preparedBeanDB.getLastIndexRecordsForPersonInfo(
							task, begin, end, sysZonePage, maxBeanblock);
					if (records != null) {
						if (records.size() >= 1) {
							Object personRecords = records
									.get(records.size() - 1);
							sysZoneLastId = personRecords.toString();
						}
						// 线程创建索引
						finish = indexRecords(task, modelName, sc, ctx, records);

						if (finish == SERVER_EXCEPTION
								|| finish == CURRNET_MODEL_EXCEPTION
								|| finish == HAVE_STOPPED) {
							return finish;
						}
					}
					if (records == null || records.size() < maxBeanblock) {
						break;
					}
					sysZonePage++;
				}
				if (sysZoneLastId != null) {
					TransactionStatus status = null;
					try {
						status = TransactionUtils.beginNewTransaction();
						SysZonePersonInfo model = (SysZonePersonInfo) preparedBeanDB
								.getBaseModel(
										"com.selnotix.kmss.sys.zone.model.SysZonePersonInfo",
										sysZoneLastId);
						if (model != null) {
							Date sysZoneDate = model.getFdLastModifiedTime();
							// Unlike the first stage, this advances the personal-space model's own
							// time, using fdLastModifiedTime.
							sc.setModelLastIndexTime(modelName, sysZoneDate);
						}
						TransactionUtils.commit(status);
					} catch (Exception ex) {
						if (status != null) {
							TransactionUtils.rollback(status);
						}
						throw ex;
					}
				}
				// Returns the status of the last block indexed, which is finished when that block
				// was short.
				return finish;
			}

			// General path: only ids are selected, starting with the first page of the time
			// window.
			records = preparedBeanDB.getLastIndexRecords(
					"select fdId", task, begin, end, 0, maxBeanblock);

			// 线程创建索引
			finish = indexRecords(task, modelName, sc, ctx, records);

			// A short first block means the window is exhausted, and the status from indexRecords
			// is final.
			if (finish == SERVER_EXCEPTION || finish == CURRNET_MODEL_EXCEPTION
					|| records.size() != maxBeanblock
					|| finish == HAVE_STOPPED) {
				return finish;
			}
			// indexRecords has already moved the model's last index time to the last record of
			// this block, so endDate is that record's timestamp.
			String lastFdId = (String) records.get(records.size() - 1);
			Date endDate = sc.getModelLastIndexTime(modelName);
			if (lastFdId == null || endDate == null) {
				return finish;
			}
			int i = 0;
			while (true) {

				// Pages with the time reached and the last id as arguments. The status of these
				// pages is only checked for error codes and is not stored in finish.
				records = preparedBeanDB.getEndIndexRecords(
						"select fdId", task, endDate, lastFdId, i, maxBeanblock);
				int ret = indexRecords(task, modelName, sc, ctx, records);
				if (ret == SERVER_EXCEPTION || ret == CURRNET_MODEL_EXCEPTION
						|| ret == HAVE_STOPPED) {
					return ret;
				}
				if (records == null || records.size() < maxBeanblock) {
					break;
				}
				i++;
			}
		} catch (Throwable ex) {
			logger.error("modelName = " + modelName + "  " + ex.getMessage(),
					ex);
			// Clears the session so entities from the failed block are not carried into the next
			// model.
			preparedBeanDB.clearSession();
			return CURRNET_MODEL_EXCEPTION;
		}
		return finish;
	}

	/**
	 * Indexes one block of ids in parallel, then waits for each result in submission order.
	 * Returns CURRENT_MODEL_FINISHED for an empty or short block, and CURRENT_MODEL_UNFINISH for a
	 * full block or after a task timeout or failure. Returns HAVE_STOPPED, SERVER_EXCEPTION or
	 * CURRNET_MODEL_EXCEPTION when one of those cuts the block short. The model's last index time
	 * is moved to the record where processing ended.
	 */
	private int indexRecords(Map task, String modelName, SearchConfig sc,
			IndexContext ctx, List records) {
		int finish = CURRENT_MODEL_UNFINISH; 
		if (records == null || records.size() <= 0) {
			return CURRENT_MODEL_FINISHED;
		}
		// With maxBeanblock 300, a block of 120 ids marks the model finished, while a block of
		// exactly 300 leaves it unfinished.
		if (records.size() < maxBeanblock) {
			finish = CURRENT_MODEL_FINISHED;
		}
		List<Future<Integer>> allResults = new ArrayList<Future<Integer>>();
		for (int i = 0; i < records.size(); i++) {
			String fdId = null;
			try {
				Object object = records.get(i);
				fdId = (String) object;
				if (fdId == null) {
					continue;
				}
				final Map finalTask = task;
				final String finalModelName = modelName;
				final SearchConfig finalSc = sc;
				final IndexContext finalCtx = ctx;
				final int finalI = i;
				final String finalModelFdId = fdId;
				final int finalRecordSize = records.size();
				// Documents are keyed as model name, underscore, record id.
				final String finalDocKey = modelName + "_" + fdId;
				Callable<Integer> cal = new Callable<Integer>() {
					// Runs on a worker thread in its own read transaction. It loads the record,
					// delegates to indexRecordCall, and commits unless the transaction was marked
					// rollback-only.
					public Integer call() {
						TransactionStatus status = TransactionUtils
								.beginNewReadTransaction();
						String threadName = Thread.currentThread().getName();
						try {
							logger.debug("开始索引记录:docKey=" + finalDocKey);
							// Lets other code see which document each worker thread is currently
							// indexing.
							currentIndexRecordCache.put(threadName, finalDocKey);
							BaseModel curModel = null;
							if ("com.selnotix.kmss.sys.zone.model.SysZonePersonInfo"
									.equals(finalModelName)) {
								curModel = (BaseModel) preparedBeanDB
										.getPersonInfo(finalModelFdId);
							} else {
								curModel = preparedBeanDB.getBaseModel(
										finalModelName, finalModelFdId);
							}
							int ret = indexRecordCall(finalTask, finalDocKey,
									finalModelName, finalSc, finalCtx,
									finalI, curModel, finalRecordSize);
							logger.debug("完成记录索引:docKey=" + finalDocKey);
							return ret;
						} catch (Throwable ex) {
							logger.error("创建索引出错：docKey:" + finalModelName
									+ '_' + finalModelFdId, ex);
						} finally {
							// The two-argument remove drops the entry only if it still maps to
							// this docKey.
							currentIndexRecordCache.remove(threadName,
									finalDocKey);
							if (status != null) {
								if (!status.isRollbackOnly()) {
									TransactionUtils.commit(status);
								} else {
									TransactionUtils.rollback(status);
								}
							}
						}
						// A failed record yields 0, which the waiting loop treats as success, so
						// one bad record does not stop the block.
						return 0;
					}
				};
				// With CallerRunsPolicy, this call may run the task on the current thread when the
				// executor rejects it.
				Future<Integer> result = threadPoolExecutor.submit(cal);
				allResults.add(result);
			} catch (Exception ex) {
				logger.error("添加索引任务出错docKey=" + modelName + "_" + fdId, ex);
			}
		}
		// Results are awaited in submission order. Only -2 and -3 end the block early; record
		// indexes, 0 or -1 returned by workers all count as success.
		for (int i = 0; i < allResults.size(); i++) {
			Future<Integer> future = allResults.get(i);
			try {
				// The stop flag is read only at every tenth future (0, 10, 20, ...). On a stop,
				// the remaining futures are cancelled, attachment streams are closed, and the last
				// index time is set to the record before this one.
				if (i % 10 == 0) {
					if (getIndexTaskStopFlag() != null) {
						// 停止
						for (int j = i; j < allResults.size(); j++){
							   closeAttStream();
							allResults.get(j).cancel(true);
						}
						if (i > 0) {
							try {
								setLastModifiedTime(
										modelName,
										(String) records
												.get(i - 1),
										(String) task.get("timeField"),
										sc);
							} catch (Throwable ex) {
								String docKey = modelName + "_"
										+ records.get(i - 1);
								logger.error("设置出错记录最后修改时间出错 docKey:"
										+ docKey, ex);
							}
							return HAVE_STOPPED;
						}
						return HAVE_STOPPED;
					}
				}
				// Each record gets at most 10 minutes, measured from when the wait on it begins.
				int callResult = future.get(10, TimeUnit.MINUTES);
				// These codes cancel all later tasks and return at once, without moving the last
				// index time here.
				if (callResult == SERVER_EXCEPTION
						|| callResult == CURRNET_MODEL_EXCEPTION) {
					finish = callResult;
					for (int j = i + 1; j < allResults.size(); j++){
						   closeAttStream();
						allResults.get(j).cancel(true);
					}
					return finish;
				}
			} catch (Throwable e) {
				// Any failure while waiting, a timeout included, cancels this task and all later
				// ones.
				String docKey = modelName + "_" + records.get(i);
				logger.error("创建索引出错 docKey:" + docKey, e);
				for (int j = i; j < allResults.size(); j++){
					   closeAttStream();
					allResults.get(j).cancel(true);
				}
				try {
					// After a timeout, the last index time is set to the stuck record's own time,
					// so the next pass starts from it. For other failures it is set to the
					// previous record, and it is left unchanged when the failing record is the
					// first one.
					if (e instanceof TimeoutException) {
						setLastModifiedTime(modelName, (String) records
								.get(i), (String) task.get("timeField"),
								sc);
					} else if (i > 0) {
						setLastModifiedTime(modelName, (String) records
								.get(i - 1), (String) task.get("timeField"),
								sc);
					}
				} catch (Throwable ex) {
					logger.error("设置出错记录最后修改时间出错 docKey:" + docKey, ex);
				}
				// Reported as unfinished, so indexBean commits what was indexed and
				// multiTransaction runs another pass.
				return CURRENT_MODEL_UNFINISH;
			}
		}
		try {
			// On success, the last index time moves to the last record of the block.
			setLastModifiedTime(modelName, (String) records
					.get(records.size() - 1), (String) task
					.get("timeField"), sc);
		} catch (Throwable ex) {
			String docKey = modelName + "_"
					+ records.get(records.size() - 1);
			logger.error("设置出错记录最后修改时间出错 docKey:" + docKey, ex);
		}
		return finish;
	}

	/**
	 * Closes every attachment stream registered in attInsCache by indexFile, on any worker thread,
	 * not only those of the cancelled tasks. Close errors are logged and the loop continues.
	 */
	private void closeAttStream(){
		for (Map.Entry<String, InputStream> entry : attInsCache.entrySet()) {
		    try{
		    	InputStream ins = entry.getValue();
		    	ins.close();
		    }catch(Exception e){
		    	logger.error("关闭附件输入流失败："+entry.getKey(),e);
		    }
		}
	}
	
	/**
	 * Loads the record in a separate read transaction and reads its time property by name. The
	 * value, converted by changeTimestamp2Date, becomes the model's last index time. A null time
	 * leaves the stored time unchanged, and errors propagate after the transaction ends.
	 */
	private void setLastModifiedTime(String modelName, String fdId,
			String timeField, SearchConfig sc) throws Exception {
		BaseModel curModel = null;
		TransactionStatus status = TransactionUtils
				.beginNewReadTransaction();
		try {
			if ("com.selnotix.kmss.sys.zone.model.SysZonePersonInfo"
					.equals(modelName)) {
				curModel = (BaseModel) preparedBeanDB
						.getPersonInfo(fdId);
			} else {
				curModel = preparedBeanDB.getBaseModel(modelName, fdId);
			}
			Date date = (Date) PropertyUtils.getProperty(curModel,
					timeField);
			if (date != null) {
				date = sc.changeTimestamp2Date(date);
			}
			if (date != null) {
				sc.setModelLastIndexTime(modelName, date);
			}
		} finally {
			if (status != null) {
				if (!status.isRollbackOnly()) {
					TransactionUtils.commit(status);
				} else {
					TransactionUtils.rollback(status);
				}
			}
		}
	}

	/**
	 * Applies per-record rules before the generic indexing. For edition models only the current
	 * version is indexed: a new version has the index entries of its history editions and their
	 * attachments deleted, while any other version is not indexed. Personal-space records have
	 * private fields cleared, and unavailable persons are removed from the index. Returns the
	 * record index i, a value from indexRecord, or SERVER_EXCEPTION.
	 */
	private int indexRecordCall(Map task, String docKey, String modelName,
			SearchConfig sc, IndexContext ctx, int i, BaseModel model,
			int recordSize) throws Exception {
		if (this.isInterface(model.getClass(),
				"com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel")) {
			// BeanUtils returns the property as a string. new Boolean(String) is true only for
			// true in any case, so null or any other value counts as not the new version.
			Boolean bool = new Boolean(BeanUtils.getProperty(model,
					"docIsNewVersion"));
			if (bool.booleanValue()) {
				List historyEditions = ((ISysEditionMainModel) model)
						.getDocHistoryEditions();
				if (historyEditions != null) {
					for (Object object : historyEditions) {
						BaseModel historyModel = (BaseModel) object;
						// A deletion error for one history edition is logged, and the remaining
						// editions are still processed.
						try {
							// 重新删除替换文档。
							String hisDocKey = modelName + "_"
									+ historyModel.getFdId();
							this.getIndexEngineImp().deleteDocument(ctx,
									hisDocKey);
							this.getIndexEngineImp().addDelDocument(hisDocKey);

							List histotyAttList = sysAttMainService
									.findAttListByModel(ModelUtil
											.getModelClassName(historyModel),
											historyModel.getFdId());
							if (histotyAttList != null
									&& histotyAttList.size() > 0) {
								for (int hi = 0; hi < histotyAttList.size(); hi++) {
									SysAttMain attMain = (SysAttMain) histotyAttList
											.get(hi);
									// Attachment keys follow the pattern indexFile uses: class
									// name, main record id and attachment id, joined by
									// underscores.
									String attKey = ModelUtil
											.getModelClassName(historyModel)
											+ "_"
											+ historyModel.getFdId()
											+ "_"
											+ attMain.getFdId();
									this.getIndexEngineImp().deleteDocument(
											ctx, attKey);
								}
							}
						} catch (Exception ex) {
							logger.error("删除历史文档出错，docKey=:" + modelName + "_"
									+ historyModel.getFdId(), ex);
						}
					}
				}
			}
			// A non-current version is not indexed. If it is the last record of the block, its
			// time is still recorded so the window moves past it.
			if (!bool.booleanValue()) {
				if (i == (recordSize - 1)) {
					Date date = (Date) PropertyUtils.getProperty(model,
							(String) task.get("timeField"));
					sc.setModelLastIndexTime(modelName, date);
				}
				return i;
			}
		}
		if ("com.selnotix.kmss.sys.zone.model.SysZonePersonInfo"
				.equals(modelName)) {
			// Contact details are hidden when either the person's own flag or the global setting
			// value 1 asks for it, and the same rule applies to department and post data below.
			// These fields are set to null on the loaded model, so they are missing from what is
			// indexed.
			SysZonePrivateConfig szpConfig = new SysZonePrivateConfig();
			String configDepPrivate = szpConfig.getDataMap().get("isDepInfoPrivate");
			String configContactPrivate = szpConfig.getDataMap().get("isContactPrivate");
			SysZonePersonInfo szPersonInfo = (SysZonePersonInfo) model;
			Boolean cantactPrivate = szPersonInfo.getIsContactPrivate();
			if ((cantactPrivate != null && cantactPrivate)
					|| (configContactPrivate != null && configContactPrivate.equals("1"))) {
				szPersonInfo.getPerson().setFdEmail(null);
				szPersonInfo.getPerson().setFdMobileNo(null);
				szPersonInfo.getPerson().setFdWorkPhone(null);
			}
			Boolean depInfoPrivate = szPersonInfo.getIsDepInfoPrivate();
			if ((depInfoPrivate != null && depInfoPrivate) 
					|| (configDepPrivate != null && configDepPrivate.equals("1"))) {
				if (szPersonInfo.getPerson().getFdParent() != null) {
					szPersonInfo.getPerson().getFdParent().setFdName(null);
				}
				szPersonInfo.getPerson().setFdPosts(null);
			}
			Object person = PropertyUtils.getProperty(model, "person");
			if (person != null) {
				Object isAvailable = PropertyUtils.getProperty(person,
						"fdIsAvailable");
				// A person whose fdIsAvailable reads false is removed from the index and
				// registered as deleted. A failure here is reported as SERVER_EXCEPTION, which
				// stops the run.
				if (isAvailable != null && isAvailable.toString().equalsIgnoreCase("false")) {
					// 已经被删除的记录不进行索引
					try {
						// 重新删除替换文档。
						String personDocKey = modelName + '_'
								+ model.getFdId();
						this.getIndexEngineImp().deleteDocument(ctx,
								personDocKey);
						this.getIndexEngineImp()
								.addDelDocument(personDocKey);
					} catch (Exception ex) {
						logger.error("删除文档出错，docKey=:" + modelName + "_"
								+ model.getFdId(), ex);
						return SERVER_EXCEPTION;
					}
					if (i == (recordSize - 1)) {
						Date date = (Date) PropertyUtils.getProperty(model,
								(String) task.get("timeField"));
						sc.setModelLastIndexTime(modelName, date);
					}
					return i;
				} else {
					// An available person's name is offered to the word splitter as personal
					// dictionary entries with nature nr.
					checkNewWord(((SysOrgPerson) person).getFdName(), "nr");
				}
			}
		}
		// indexRecord returns the record index on success or a status code on failure.
		int successIndex = indexRecord(ctx, modelName, docKey, i, recordSize,
				model, task);
		try {
			// Evicts the model from the Hibernate session behind the attachment DAO, so loaded
			// records do not pile up in that session over a block.
			sysAttMainService.getBaseDao().getHibernateSession().evict(model);
		} catch (Exception e) {
			logger.error("evict model error:modelName:" + modelName + ",docKey:"
					+ docKey, e);
		}
		return successIndex;
	}
	
	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysAttUploadService sysAttUploadService;

	private PreparedBeanDB preparedBeanDB;

	private ISysLuceneDocKeyService sysLuceneDocKeyService;

	private ISysFormTemplateHistoryDao templateHistoryDao;

	/**
	 * True only for ASCII digits and letters. Any other character, CJK included, gives false.
	 */
	private boolean isEnNum(char c) {
		if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z'))
				|| ((c >= 'A') && (c <= 'Z'))) {
			return true;
		}
		return false;
	}

	/**
	 * A run is added as a user word with the given nature only when the engine cannot split it
	 * correctly under the query_personal_ansj setting.
	 */
	private void addNewWord(String same, String nature) throws Exception {
		IWordSplitEngine wordCompare = getWordSplitEngine();
		if (!wordCompare.canSplitCorrect(same, "query_personal_ansj")) {
			getParticipleSynchronization().addUserParticiple(same, nature);
		}
	}

	/**
	 * Breaks a name into runs and passes each run to addNewWord. Listed punctuation becomes spaces
	 * and spaces are collapsed. Each space-separated word is then cut wherever it switches between
	 * ASCII letters or digits and other characters. Example: abc12中文 yields abc12 when 中 starts a
	 * new run, then 中文 when the last character is reached. Null or blank input does nothing.
	 */
	private void checkNewWord(String word, String nature) throws Exception {
		if (word == null || word.trim().length() == 0) {
			return;
		}
		String specialChar = "._-。，,@~&%;:：；,'\"<>#$()+/\\";
		for (int i = 0; i < specialChar.length(); i++) {
			// Each character is escaped with a backslash so the regex treats it literally.
			word = word.replaceAll("\\" + specialChar.charAt(i), " ");
		}
		word = word.replaceAll(" +", " ");
		word = word.trim();
		String[] words = word.split(" ");
		for (int i = 0; i < words.length; i++) {
			if (words[i] == null || words[i].trim().length() <= 0) {
				continue;
			}
			boolean type = isEnNum(words[i].charAt(0));
			StringBuilder same = new StringBuilder();
			for (int j = 0; j < words[i].length(); j++) {
				boolean curType = isEnNum(words[i].charAt(j));
				if (curType == type) {
					same.append(words[i].charAt(j));
					if (j == (words[i].length() - 1)) {
						addNewWord(same.toString(), nature);
					}
				} else {
					addNewWord(same.toString(), nature);
					same = new StringBuilder();
					same.append(words[i].charAt(j));
					type = curType;
				}
			}
		}
	}

	/**
	 * Rebuilds the index entry for one record. The old document is deleted first, then a delete
	 * flag is derived from INeedIndex, the recycle flag and docStatus. If the flag stays null or
	 * 0, an IndexBean with form data, group authority, office content and image ids is added;
	 * otherwise the key is only registered as deleted. Attachments are handled afterwards, except
	 * after a failed first delete or a cluster or model exception.
	 */
	private int indexRecord(IndexContext ctx, String modelName, String docKey,
			int i, int recordSize, BaseModel model, Map task) {
		// 首先删除已经存在的文档
		try {
			// 删除文档
			this.getIndexEngineImp().deleteDocument(ctx, docKey);
		} catch (Exception ex) {
			logger.error("删除文档出错，modelName:" + modelName + ",docKey:" + docKey,
					ex);
			return SERVER_EXCEPTION;
		}
		// Stays -1 when an unexpected error occurs before the main step completes; callers treat
		// that as success.
		int successIndex = -1;
		List attList = new ArrayList();
		Map retMap = null;
		String timeField = (String) task.get("timeField");
		Integer docDeleteFlag = null;
		// 1、用于存放自定义表单数据
		// 2、用于流程表单权限匹配了解析完成的数据
		// 3、用于存放扩展分面属性
		String[] extendData = new String[3];
		List<String> auditlist = new ArrayList<String>();
		List<String> exclusAttKeys = new ArrayList<>();
		try {
			String mmName = ModelUtil.getModelClassName(model);
			try {
				// An attachment lookup failure is logged and leaves the empty list, so the record
				// is still indexed without attachments.
				attList = sysAttMainService.findAttListByModel(mmName,
						model.getFdId());
			} catch (Exception ex) {
				logger.error("获取文档附件出错，modelName:" + modelName + ",docKey:"
						+ docKey, ex);
			}
			if (model instanceof INeedIndex) {
				// A model that says it needs no index gets flag 1, which also keeps the recycle
				// flag below from overriding it.
				boolean isNeed = ((INeedIndex) model).isNeedIndex();
				if (!isNeed) {
					// 不需要创建索引
					docDeleteFlag = 1;
				}
			}
			// 判断是否实现自定义表单扩展属性接口
			if (this.isInterface(model.getClass(),
					"com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel")) {
				try {
				    // Keys of hidden form fields. Attachments with these keys are left out of the
				    // image ids, and indexFile marks them deleted.
				    exclusAttKeys = getExclusionKeys(model);
				} catch (Throwable ex) {
					logger.error("解析自定义表单权限属性出错，docKey:" + mmName
							+ '_' + model.getFdId(), ex);
				}
			}
			// 解析流程审批记录
            if (model instanceof ISysWfMainModel) {
                try {
                    // Collects the ids of audit notes from all processes of the record, so
                    // attachments keyed by a note id are not counted as document images.
                    List processids = preparedBeanDB.findProcessIdsByModelId(model.getFdId());
                    for (Object obj : processids) {
                        List<LbpmAuditNote> auditNotes = lbpmAuditNoteService.findAllByProcessId(obj.toString());
                        if (auditNotes != null) {
                            for (LbpmAuditNote note : auditNotes) {
                                auditlist.add(note.getFdId());
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.error("解析流程审批记录出错，docKey:" + mmName + '_' + model.getFdId(), ex);
                }
            }
			// The recycle flag is read only when INeedIndex did not already set 1. It may hold any
			// value, and only null or 0 counts as live below.
			if (docDeleteFlag == null || docDeleteFlag.intValue() != 1) {
				if (model instanceof ISysRecycleModel) {
					docDeleteFlag = ((ISysRecycleModel) model)
							.getDocDeleteFlag();
				}
			}
			// 状态为60的文档不创建索引
			if (model instanceof BaseAuthModel) {
				// This check runs last, so it overrides a live recycle flag.
				String docstatus = ((BaseAuthModel) model).getDocStatus();
				if (docstatus != null && docstatus.equals("60")) {
					docDeleteFlag = 1;
				}
			}
			if (docDeleteFlag == null || docDeleteFlag.intValue() == 0) {
				// 判断是否实现自定义表单扩展属性接口
				if (this.isInterface(model.getClass(),
						"com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel")) {
					try {
						// A parse failure leaves all three entries null, and the record is still
						// indexed.
						String[] parseData = parseXMLData(model);
						if (parseData != null) {
							extendData = parseData;
						}
					} catch (Throwable ex) {
						logger.error("解析自定义表单或者扩展属性出错，docKey:" + docKey, ex);
					}
				}
				// The authority is stored on both the bean and the shared IndexContext, and only
				// when StringUtil.isNotNull accepts it.
				String groupAthority = getCroupAuthority(model, modelName);
				IndexBean ib = new IndexBean();
				if (StringUtil.isNotNull(groupAthority)) {
					ib.setGroupAthority(groupAthority);
					ctx.setGroupAthority(groupAthority);
				}
				ib.setBaseModel(model);
				ib.setDocKey(docKey);
				ib.setExtendDataXML(extendData[0]);
				ib.setPropertyXml(extendData[1]);
				ib.setExtendFacetProperty(extendData[2]);
				ib.setModelName(modelName);
				// The time field named by the task becomes the document's last alter time.
				Date date = (Date) PropertyUtils.getProperty(model, timeField);
				ib.setLastAlterTime(date);
				if (this
						.isInterface(model.getClass(),
								"com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel")) {
					ib.setStatus(BeanUtils.getProperty(model, "docStatus"));
				}
				StringBuffer answerContent = new StringBuffer();
				StringBuffer answerContentID = new StringBuffer();
				// For ask topics, each answer's content and id are appended followed by
				// ANSWER_SPLIT, giving a sequence of content, separator, content, separator, with
				// a matching id list.
				if ("com.selnotix.kmss.kms.ask.model.KmsAskTopic"
						.equals(modelName)) {
					Collection askPost = (Collection) PropertyUtils.getProperty(
							model, "fdKmsAskPostList");
					for (Iterator it = askPost.iterator(); it.hasNext();) {
						BaseModel askPostModel = (BaseModel) it.next();
						String content = BeanUtils.getProperty(
								askPostModel, "docContent");
						answerContent.append(content + ANSWER_SPLIT);
						String id = askPostModel.getFdId();
						answerContentID.append(id + ANSWER_SPLIT);
					}
					ib.setKmsAskPostList(answerContent.toString());
					ib.setKmsAskPostListIDs(answerContentID.toString());
				}
				try {
					for (Object object2 : attList) {
						SysAttMain sysAttMain = (SysAttMain) object2;
						// indexFile does not index office-type attachments as separate documents.
						// Their text is extracted here and stored as the main document's office
						// content instead.
						if ("office".equals(sysAttMain.getFdAttType())) {
							String typeTemp = FileMimeTypeUtil
									.getContentType(sysAttMain.getFdFileName());
							if (StringUtils.isNotBlank(typeTemp)) {
								Indexer indexer = null;
								String filePathString = null;
								try {
									// Without an in-memory stream the stored file path is used. An
									// attachment with neither gets no indexer and is skipped.
									if (sysAttMain.getInputStream() == null) {
										if (StringUtil.isNotNull(sysAttMain
												.getFdFileId())) {
											filePathString = sysAttUploadService
													.getFileById(
															sysAttMain
																	.getFdFileId())
													.getFdFilePath();
											indexer = IndexerFactory.getIndexer(
													filePathString, typeTemp, ctx
															.getLc());
										}
									} else {
										indexer = IndexerFactory.getIndexer(
												sysAttMain.getInputStream(),
												typeTemp, ctx.getLc());
									}
									if (indexer != null) {
										// The indexer's doc key is the main key plus the
										// attachment id.
										indexer.setDocKey(docKey + "_"
												+ sysAttMain.getFdId());
										String officeString = indexer.getContent();
										if (StringUtils.isNotBlank(officeString)) {
											ib.setOfficeContent(officeString);
										}
									}
								} finally {
									// The extraction stream is closed even when getContent fails;
									// close errors are ignored.
									if (indexer != null
											&& indexer.getStreamToIndex() != null) {
										try {
											indexer.getStreamToIndex().close();
										} catch (Exception e) {

										}
									}
								}
							}
						}
					}
				} catch (Throwable ex) {
	                logger.error("解析嵌入式文档内容出错modelName:" + modelName + ",docKey:" + docKey, ex);
	            }
	            // 解析图片信息
	            try {
	                List<String> imgIds = new ArrayList<String>();
	                if (attList != null) {
	                    for (Object att : attList) {
	                        SysAttMain sysAttMain = (SysAttMain) att;
	                        // Hidden-form attachments and audit-note attachments are not used as
	                        // images.
	                        if ((exclusAttKeys.size() > 0 && exclusAttKeys.contains(sysAttMain.getFdKey())) || auditlist.contains(sysAttMain.getFdKey())) {
	                            continue;
	                        }
	                        String fileName = sysAttMain.getFdFileName();
	                        if (fileName != null && fileName.indexOf(".") > -1) {
	                            int lastIndex = fileName.lastIndexOf(".");
	                            // Requires at least two characters after the last dot. photo.png
	                            // gives lastIndex 5 < 7 and ext png, while x.b gives 1 < 1 and is
	                            // skipped.
	                            if (lastIndex < fileName.length() - 2) {
	                                String ext = fileName.substring(lastIndex + 1).toLowerCase();
	                                if (imgExtMap.get(ext) != null) {
	                                    imgIds.add(sysAttMain.getFdId());
	                                }
	                            }
	                        }
	                        // At most three image ids are collected per document.
	                        if (imgIds.size() >= 3) {
	                            break;
	                        }
	                    }
	                }
	                ib.setImgIds(imgIds);
	            } catch (Throwable ex) {
	                logger.error("解析图片出错modelName:" + modelName + ",docKey:" + docKey, ex);
	            }
				ib
						.setIndexType("com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer");
				// Commit is left off for the main document; the commit happens when indexBean
				// finishes the model's pass.
				ctx.setRecordSize(recordSize);
				ctx.setCommitFlag(false);
				retMap = this.getIndexEngineImp().addDocument(ctx, ib);
			} else {
				// A flagged record is not added, only registered as deleted. The delete at the
				// start of this method has already removed its old entry.
				getIndexEngineImp().addDelDocument(docKey);
			}
			// Reached for both added and flagged records.
			successIndex = i;
		} catch (ClusterStatusException ex) {
			logger.error("集群状态异常", ex);
			// A cluster failure stops the whole run through SERVER_EXCEPTION, and attachments are
			// skipped.
			return SERVER_EXCEPTION;
		} catch (IndexModelException ex) {
			logger.error(
					"创建主文档索引错误modelName:" + modelName + ",docKey:" + docKey,
					ex);
			// A model-level failure marks the whole model as failed for this run.
			return CURRNET_MODEL_EXCEPTION;
		} catch (Throwable ex) {
			logger.error(
					"创建主文档索引错误modelName:" + modelName + ",docKey:" + docKey,
					ex);
		}

		// 索引附件
		try {
			// Forum and answer topics index attachments once per post, passing each post as the
			// main model together with the topic's attachment list. Other models pass themselves.
			Date date = (Date) PropertyUtils.getProperty(model, timeField);
			if ("com.selnotix.kmss.km.forum.model.KmForumTopic"
					.equals(modelName)) {
				Collection list = (Collection) PropertyUtils.getProperty(model,
						"forumPosts");
				for (Iterator it = list.iterator(); it.hasNext();) {
					BaseModel om = (BaseModel) it.next();
					indexFile(om, date, modelName, ctx, retMap, attList,
							extendData, docDeleteFlag, exclusAttKeys);
				}
			} else if ("com.selnotix.kmss.km.answer.model.KmAnswerTopic"
					.equals(modelName)) {
				Collection list = (Collection) PropertyUtils.getProperty(model,
						"answerPosts");
				for (Iterator it = list.iterator(); it.hasNext();) {
					BaseModel om = (BaseModel) it.next();
					indexFile(om, date, modelName, ctx, retMap, attList,
							extendData, docDeleteFlag, exclusAttKeys);
				}
			} else {
				indexFile(model, date, modelName, ctx, retMap, attList,
						extendData, docDeleteFlag, exclusAttKeys);
			}
		} catch (Throwable ex) {
			logger.error("附件索引出错，docKey:" + docKey, ex);
		}

		return successIndex;
	}

	/**
	 * Derives the group authority value: all for public groups, otherwise the group's fdId. Group
	 * mains are checked directly. Topics, replies (through fdTopic), albums and album images
	 * (through fdAlbum) look up their group by fdGroupId through groupMap. A group that cannot be
	 * found, or any exception, leaves all or the value computed so far.
	 */
	private String getCroupAuthority(BaseModel model, String modelName) {
		String groupAuthority = "all";
		try {
			if ("com.selnotix.kmss.sns.group.model.SnsGroupMain"
					.equals(modelName)) {
				String groupType = BeanUtils.getProperty(model,
						"fdType");
				if ("public".equals(groupType)) {
					groupAuthority = "all";
				} else {
					groupAuthority = BeanUtils.getProperty(model,
							"fdId");
				}

			}

			if ("com.selnotix.kmss.sns.topic.model.SnsTopicMain"
					.equals(modelName)) {
				String groupId = BeanUtils.getProperty(model,
						"fdGroupId");
				IBaseModel baseModelmodel = null;
				// Lookups are cached in the static groupMap, so each group is loaded at most once
				// for the life of the process.
				if (groupMap.containsKey(groupId)) {
					baseModelmodel = (IBaseModel) groupMap.get(groupId);
				} else {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							"com.selnotix.kmss.sns.group.model.SnsGroupMain");
					if (dict != null) {
						IBaseService baseService = (IBaseService) SpringBeanUtil
								.getBean(dict.getServiceBean());
						baseModelmodel = baseService.findByPrimaryKey(groupId);
						groupMap.put(groupId, baseModelmodel);
					}
				}
				// Also reached when the group model is missing from the data dictionary, since
				// nothing is then found.
				if (baseModelmodel == null) {
					return groupAuthority;
				}
				String groupType = BeanUtils.getProperty(
						baseModelmodel, "fdType");
				if ("public".equals(groupType)) {
					groupAuthority = "all";
				} else {
					groupAuthority = BeanUtils.getProperty(
							baseModelmodel, "fdId");
				}
			}

			if ("com.selnotix.kmss.sns.topic.model.SnsTopicReply"
					.equals(modelName)) {
				// Replies reach their group through the fdGroupId of the fdTopic property.
				Object topicObject = PropertyUtils.getProperty(model, "fdTopic");
				String groupId = BeanUtils.getProperty(topicObject,
						"fdGroupId");
				IBaseModel baseModelmodel = null;
				if (groupMap.containsKey(groupId)) {
					baseModelmodel = (IBaseModel) groupMap.get(groupId);
				} else {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							"com.selnotix.kmss.sns.group.model.SnsGroupMain");
					if (dict != null) {
						IBaseService baseService = (IBaseService) SpringBeanUtil
								.getBean(dict.getServiceBean());
						baseModelmodel = baseService.findByPrimaryKey(groupId);
						groupMap.put(groupId, baseModelmodel);
					}
				}
				if (baseModelmodel == null) {
					return groupAuthority;
				}
				String groupType = BeanUtils.getProperty(
						baseModelmodel, "fdType");
				if ("public".equals(groupType)) {
					groupAuthority = "all";
				} else {
					groupAuthority = BeanUtils.getProperty(
							baseModelmodel, "fdId");
				}
			}

			if ("com.selnotix.kmss.sns.album.model.SnsAlbumMain"
					.equals(modelName)) {
				String groupId = BeanUtils.getProperty(model,
						"fdGroupId");
				IBaseModel baseModelmodel = null;
				if (groupMap.containsKey(groupId)) {
					baseModelmodel = (IBaseModel) groupMap.get(groupId);
				} else {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							"com.selnotix.kmss.sns.group.model.SnsGroupMain");
					if (dict != null) {
						IBaseService baseService = (IBaseService) SpringBeanUtil
								.getBean(dict.getServiceBean());
						baseModelmodel = baseService.findByPrimaryKey(groupId);
						groupMap.put(groupId, baseModelmodel);
					}
				}
				if (baseModelmodel == null) {
					return groupAuthority;
				}
				String groupType = BeanUtils.getProperty(
						baseModelmodel, "fdType");
				if ("public".equals(groupType)) {
					groupAuthority = "all";
				} else {
					groupAuthority = BeanUtils.getProperty(
							baseModelmodel, "fdId");
				}
			}

			if ("com.selnotix.kmss.sns.album.model.SnsAlbumImageInfo"
					.equals(modelName)) {
				// Album images reach their group through the fdGroupId of the fdAlbum property.
				Object albumObject = PropertyUtils.getProperty(model,
						"fdAlbum");
				String groupId = BeanUtils.getProperty(albumObject,
						"fdGroupId");
				IBaseModel baseModelmodel = null;
				if (groupMap.containsKey(groupId)) {
					baseModelmodel = (IBaseModel) groupMap.get(groupId);
				} else {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							"com.selnotix.kmss.sns.group.model.SnsGroupMain");
					if (dict != null) {
						IBaseService baseService = (IBaseService) SpringBeanUtil
								.getBean(dict.getServiceBean());
						baseModelmodel = baseService.findByPrimaryKey(groupId);
						groupMap.put(groupId, baseModelmodel);
					}
				}
				if (baseModelmodel == null) {
					return groupAuthority;
				}
				String groupType = BeanUtils.getProperty(
						baseModelmodel, "fdType");
				if ("public".equals(groupType)) {
					groupAuthority = "all";
				} else {
					groupAuthority = BeanUtils.getProperty(
							baseModelmodel, "fdId");
				}
			}
		} catch (Exception ex) {
			logger.error("圈子模块的数据获取圈子权限失败", ex);
		}

		return groupAuthority;
	}

	/**
	 * Turns the record's extend-data XML into the three strings described at indexRecord. Only
	 * models whose dict model is a SysDictExtendModel are parsed. The first map of the decoded
	 * list holds the field values, and fields hidden in the form template are skipped. Results are
	 * trimmed, and an empty builder leaves its entry null.
	 */
	private String[] parseXMLData(BaseModel model) throws Exception {
		// 1、用于存放自定义表单数据
		// 2、用于流程表单权限匹配了解析完成的数据
		// 3、用于存放扩展分面属性
		String[] extendData = new String[3];
		IExtendDataModel extendDataModel = (IExtendDataModel) model;
		String extendDataXML = extendDataModel.getExtendDataXML();
		if (StringUtils.isNotBlank(extendDataXML)) {
			ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
			SysDictModel sysDictModel = sysMetadataParser.getDictModel(model);
			if (sysDictModel != null
					&& sysDictModel instanceof SysDictExtendModel) {
				// An empty or missing list returns three nulls.
				List extendList = (List) ObjectXML
						.objectXMLDecoderByString(extendDataXML);
				if (extendList == null || extendList.size() == 0) {
					return extendData;
				}
				Map<String, Object> extendDataMap = (Map<String, Object>) extendList
						.get(0);
				String filePath = extendDataModel.getExtendFilePath();
				// Hidden fields come from the form template named by the extend file path.
				Set<String> hiddenProperties = getHiddenProperties(filePath);
				SysDictExtendModel sysDictExtendModel = (SysDictExtendModel) sysDictModel;
				Map<String, SysDictCommonProperty> nameLabelMap = sysDictExtendModel
						.getPropertyMap();
				StringBuilder builder = new StringBuilder();
				StringBuilder builder2 = new StringBuilder();
				StringBuilder builder3 = new StringBuilder();
				for (String propertyKey : extendDataMap.keySet()) {
					parseExtendField(hiddenProperties, propertyKey, extendDataMap.get(propertyKey), nameLabelMap, builder, builder2, builder3);
				}
				if (builder.length() > 0) {
					extendData[0] = builder.toString().trim();
				}
				if (builder2.length() > 0) {
					extendData[1] = builder2.toString().trim();
				}
				if (builder3.length() > 0) {
					extendData[2] = builder3.toString().trim();
				}
			}
		}
		return extendData;
	}
	
	/**
	 * Appends one field to the three builders and recurses into detail tables. Hidden keys, blank
	 * values and keys containing _text or .name are skipped. For a labelled enum whose options
	 * contain ;, each option written as text|value whose value matches is added. For example,
	 * options Yes|1;No|0 with value 1 give Label = Yes in builder and key=1 in builder2 and
	 * builder3. Only enum fields reach builder3.
	 */
	private void parseExtendField(Set<String> hiddenProperties,
			String propertyKey, Object propertyValue,
			Map<String, SysDictCommonProperty> nameLabelMap,
			StringBuilder builder, StringBuilder builder2, StringBuilder builder3) {
		if (hiddenProperties.contains(propertyKey)) {
			return;
		}
		if (propertyValue == null
				|| StringUtils.isBlank(propertyValue.toString())) {
			return;
		}
		boolean flag = propertyKey.contains("_text");
		if (flag == true) {
			return;
		}
		boolean flag1 = propertyKey.contains(".name");
		if (flag1 == true) {
			return;
		}
		// 根据key找到label
		SysDictCommonProperty sysDictCommonProperty = nameLabelMap
				.get(propertyKey);
		if (sysDictCommonProperty != null
				&& sysDictCommonProperty instanceof SysDictExtendProperty) {
			SysDictExtendProperty property = (SysDictExtendProperty) sysDictCommonProperty;
			String label = property.getLabel();
			if (StringUtils.isNotBlank(label)) {
				String enumValues = property.getEnumValues();
				// A non-blank enum list without ; passes through this branch and adds nothing.
				if (StringUtils.isNotBlank(enumValues)) {
					// 选择框（下拉框，单选框）和多选框，如果是多选框，propertyValue是用";"分割的字符串
					if (enumValues.contains(";")) {
						// The label is written once before matching, even when no option matches.
						String[] vlueStrings = enumValues.split(";");
						builder.append(label).append(" = ");
						for (String string : vlueStrings) {
							// Option text comes before the bar and the stored value after it. A
							// multi-value like 1;0 is matched part by part.
							String[] strs = string.split("\\|");
							if (propertyValue.toString().contains(";")) {
								String[] values = propertyValue.toString()
										.split(";");
								for (String valueItem : values) {
									if (strs[1].equals(valueItem)) {
										builder.append(strs[0]).append(" ");
										builder2.append(propertyKey).append("=")
												.append(strs[1]).append(" ");
										builder3.append(propertyKey).append("=")
                                                .append(strs[1]).append(" ");
									}
								}
							} else if (propertyValue.toString().equals(
									strs[1])) {
								builder.append(strs[0]).append(" ");
								builder2.append(propertyKey).append("=")
										.append(strs[1]).append(" ");
								builder3.append(propertyKey).append("=")
                                        .append(strs[1]).append(" ");
							}
						}
						return;
					}
					// 地址本
				} else if (property instanceof SysDictExtendElementProperty) {
					// Address-book values are maps with name and id. The name goes to the display
					// text, and each ;-separated id becomes its own key=id term.
					Map<String, String> elementMap = (Map<String, String>) propertyValue;
					if (!StringUtils.isBlank(elementMap.get("name"))) {
						builder.append(label).append(" = ")
								.append(elementMap.get("name")).append(" ");
					}
					if (elementMap.get("id") != null) {
						String val = elementMap.get("id").trim();
						if (val.indexOf(";") > -1) {
							String[] ss = val.split(";");
							for (String splitVal : ss) {
								builder2.append(propertyKey).append("=")
										.append(splitVal).append(" ");
							}
						} else {
							builder2.append(propertyKey).append("=")
									.append(val).append(" ");
						}
					}
					// 明细表
				} else if (property instanceof SysDictExtendSubTableProperty) {
					// Detail table values are lists of row maps. They are parsed recursively with
					// the sub-table's own property map and the same hidden set; a non-list value
					// adds nothing.
					SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
					SysDictExtendModel sysDictExtendModel = subTable
							.getElementDictExtendModel();
					Map<String, SysDictCommonProperty> subNameLabelMap = sysDictExtendModel
							.getPropertyMap();
					// 明细表的值是一个List<Map<字段名,字段值>>
					if (propertyValue instanceof List) {
						List<Object> subList = (List<Object>) propertyValue;
						for (Object subValue : subList) {
							if (subValue != null && subValue instanceof Map) {
								Map<String, Object> subPropertyMap = (Map<String, Object>) subValue;
								for (String subPropertyKey : subPropertyMap
										.keySet()) {
									parseExtendField(hiddenProperties,
											subPropertyKey, subPropertyMap
													.get(subPropertyKey),
											subNameLabelMap, builder, builder2, builder3);
								}
							}
						}
						return;
					}
				} else {
					// Plain fields: the display text uses the readable date formats and the inner
					// term uses the compact ones.
					builder.append(label).append(" = ")
							.append(getFormatPropertyValue(property.getType(),
											propertyValue)).append(" ");
					builder2.append(propertyKey).append("=")
							.append(getInnerFormatPropertyValue(property.getType(),
									propertyValue)).append(" ");
				}
			} else {
				// A property with a blank label is still written, with that blank label, in the
				// plain format.
				builder.append(label).append(" = ")
						.append(
								getFormatPropertyValue(property.getType(),
										propertyValue)).append(" ");
				builder2.append(propertyKey).append("=")
						.append(getInnerFormatPropertyValue(property.getType(),
								propertyValue)).append(" ");
			}
		}
	}
	/**
	 * 获取表单中隐藏属性的key，用于排除对应附件
	 * @param model
	 * @return
	 * @throws Exception
	 */
	private List<String> getExclusionKeys(BaseModel model) throws Exception{
	    // Returns the hidden form property keys. The list is empty when the model has no extend
	    // data, no extend dict model, or an empty decoded list. indexRecord uses these keys to
	    // exclude attachments.
	    List<String> array = new ArrayList<String>();
        IExtendDataModel extendDataModel = (IExtendDataModel) model;
        String extendDataXML = extendDataModel.getExtendDataXML();
        if (StringUtils.isNotBlank(extendDataXML)) {
            ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
            SysDictModel sysDictModel = sysMetadataParser.getDictModel(model);
            if (sysDictModel != null && sysDictModel instanceof SysDictExtendModel) {
                List extendList = (List) ObjectXML.objectXMLDecoderByString(extendDataXML);
                if (extendList == null || extendList.size() == 0) {
                    return array;
                }
                String filePath = extendDataModel.getExtendFilePath();
                Set<String> hiddenProperties = getHiddenProperties(filePath);
                array.addAll(hiddenProperties);
            }

        }
	    return array;
	}
	/**
	 * 索引内部使用的属性值格式，日期类型按紧凑格式输出
	 * 
	 * @param type
	 * @param propertyValue
	 * @return
	 */
	private String getInnerFormatPropertyValue(String type, Object propertyValue) {
		// Compact form for key=value terms, with the type trimmed first: Date gives yyyyMMdd, Time
		// gives HHmm and DateTime gives yyyyMMddHHmm. Other types and non-date values use
		// toString.
		if (type == null || propertyValue == null) {
			return null;
		} else if (propertyValue instanceof Date) {
			type = type.trim();
			if ("Date".equals(type)) {
				return DateUtil.convertDateToString((Date) propertyValue,
						"yyyyMMdd");
			} else if ("Time".equals(type)) {
				return DateUtil.convertDateToString((Date) propertyValue,
						"HHmm");
			} else if ("DateTime".equals(type)) {
				return DateUtil.convertDateToString((Date) propertyValue,
						"yyyyMMddHHmm");
			}
		}
		return propertyValue.toString();
	}
	/**
	 * Readable form for the labelled text. It follows the same rules as
	 * getInnerFormatPropertyValue, but uses the DateUtil date and datetime patterns and HH:mm for
	 * times.
	 */
	private String getFormatPropertyValue(String type, Object propertyValue) {
		if (type == null || propertyValue == null) {
			return null;
		} else if (propertyValue instanceof Date) {
			type = type.trim();
			if ("Date".equals(type)) {
				return DateUtil.convertDateToString((Date) propertyValue,
						DateUtil.PATTERN_DATE);
			} else if ("Time".equals(type)) {
				return DateUtil.convertDateToString((Date) propertyValue,
						"HH:mm");
			} else if ("DateTime".equals(type)) {
				return DateUtil.convertDateToString((Date) propertyValue,
						DateUtil.PATTERN_DATETIME);
			}
		}
		return propertyValue.toString();
	}

	/**
	 * 返回当前流程表单中隐藏条目的key
	 * 
	 * @param filePath
	 *            表单文件全路径名
	 * @throws IOException
	 */
	private Set<String> getHiddenProperties(String filePath)
			throws IOException {
		// Finds form fields inside xform:right blocks that carry an attribute valued hidden. The
		// display JSP of the template history for this file path is parsed with Jsoup. Each
		// element in such a block whose propertyid, or else property, starts with
		// extendDataFormInfo.value( gives one key. Any error is logged, and the keys collected so
		// far are returned.
		Set<String> hiddenProperties = new HashSet<String>();
		FileWriter fw = null;
		try {
		    // With no template history for the path, an empty set is returned.
		    SysFormTemplateHistory sysFormTemplateHistory = templateHistoryDao.findByFileName(filePath);
		    if (sysFormTemplateHistory == null) {
		        return hiddenProperties;
		    }
		    String fdDisplayJS = sysFormTemplateHistory.getFdDisplayJsp();
			if (fdDisplayJS == null) {
				return hiddenProperties;
			}
			if (filePath == null || filePath.trim().length() == 0) {
				return hiddenProperties;
			}
			Document document = Jsoup.parse(fdDisplayJS);
			Elements elements = document.getElementsByTag("xform:right");
			for (ListIterator<Element> listIterator = elements.listIterator(); listIterator.hasNext();) {
				Element element = listIterator.next();
				Attributes attributes = element.attributes();
				boolean flag = false;
				// Any attribute whose value is exactly hidden marks the block, whatever its name.
				for (Iterator<Attribute> aIterator = attributes.iterator(); aIterator.hasNext();) {
					Attribute attribute = aIterator.next();
					if (attribute.getValue().equals("hidden")) {
						flag = true;
						break;
					}
				}
				if (flag == true) {
					// getAllElements includes the block element itself as well as all its
					// descendants.
					Elements elements2 = element.getAllElements();
					for (Element element2 : elements2) {
						// propertyid wins over property when both are set.
						String property = element2.attr("propertyid");// 属性
						if (property == null || property.equals("")) {
							property = element2.attr("property");// 属性
						}
						if (property != null
								&& property.startsWith("extendDataFormInfo.value(")) {
							// Once the wrapper is removed, extendDataFormInfo.value(fd_a.id)
							// becomes fd_a.id.
							property = property.replace("extendDataFormInfo.value(", "");
							property = property.replace(")", "");
							int lastDot = property.lastIndexOf(".");
							if (lastDot > -1
									&& lastDot < property.length() - 1) {
								// Key rule by dot count. One dot keeps the part before it (fd_a.id
								// gives fd_a). Three dots drop the last part and keep the one
								// before it (a.b.c.d gives c). Any other count keeps the last part
								// (a.b.c gives c). A path with no dot, or ending in a dot, is kept
								// whole.
								int count = containsChar(property);
								if (count == 1) {// 一个点 之前的是key
									property = property.substring(0, lastDot);
								} else if (count == 3) {// 三个点，前面2个点为固定
									property = property.substring(0, lastDot);
									lastDot = property.lastIndexOf(".");
									property = property.substring(lastDot + 1);
								} else {
									property = property.substring(lastDot + 1);
								}
							}
							hiddenProperties.add(property);
						}
					}
				}
			}
			return hiddenProperties;
		} catch (Exception e) {
			logger.error("解析流程表单权限区域出错：" + e.getMessage(), e);
			return hiddenProperties;
		}
	}

	/**
	 * 判断property中包含多少个点
	 * 
	 * @param property
	 * @return
	 */
	private int containsChar(String property) {
		// Counts the '.' characters; a.b.c gives 2.
		int count = 0;
		char[] ch = property.toCharArray();
		for (char c : ch) {
			String str = String.valueOf(c);
			if (".".equals(str)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Checks by fully qualified name whether c or any of its superclasses implements the
	 * interface, following super-interfaces to any depth.
	 */
	private boolean isInterface(Class c, String szInterface) {
		Class[] face = c.getInterfaces();
		for (int i = 0, j = face.length; i < j; i++) {
			if (face[i].getName().equals(szInterface)) {
				return true;
			} else {
				Class[] face1 = face[i].getInterfaces();
				for (int x = 0; x < face1.length; x++) {
					if (face1[x].getName().equals(szInterface)) {
						return true;
					} else if (isInterface(face1[x], szInterface)) {
						return true;
					}
				}
			}
		}
		// Superclasses are walked too, so a subclass matches the interfaces of its parents.
		if (c.getSuperclass() != null) {
			return isInterface(c.getSuperclass(), szInterface);
		}
		return false;
	}

	/**
	 * Attachment streams in use, keyed by attachment doc key. indexFile adds and removes the
	 * entries, and closeAttStream closes all of them when tasks are cancelled.
	 */
	public static ConcurrentHashMap<String, InputStream> attInsCache = new ConcurrentHashMap<String, InputStream>();
	
	/**
	 * True for names without a dot or with a listed extension in any case; such files are indexed
	 * as text with no stream. setup.EXE and README both return true, and report.pdf returns false.
	 */
	private boolean isNotIndexFile(String fileName) {
		String[] exts = { "exe", "dll", "rm", "rmvb", "avi", "war", "flv",
				"jpg", "gif", "bmp", "png", "chm", "mmap", "raq", "class",
				"vsd", "mkv", "vob" };
		int dot = fileName.lastIndexOf('.');
		if (dot == -1) {
			return true;
		}
		String ext = fileName.substring(dot + 1);
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Indexes each attachment of a record as its own document, keyed by class name, record id and
	 * attachment id. Office attachments and the spic key are skipped. An attachment is only
	 * deleted from the index, not re-added, when the record is flagged, the plugin filter excludes
	 * its key, or the key is a hidden form key. Each stream is registered in attInsCache while in
	 * use and closed afterwards.
	 */
	private void indexFile(BaseModel mainModel, Date lastAlterTime,
			String modelName, IndexContext ctx, Map map, List attList,
			String[] extendData, Integer docDeleteFlag, List<String> exclusAttKeys) throws Exception {
		if (attList == null || attList.isEmpty()) {
			return;
		}
		if (exclusAttKeys == null) {
		    exclusAttKeys = new ArrayList<String>();
		}
		String attCreator = "";
		String attCrateTime = "";
		// Creator and create time come from the LksField values in the attColl entry of the map
		// returned when the main document was added. They are read only for live records.
		if (docDeleteFlag == null || docDeleteFlag.intValue() == 0) {
			Collection coll = (Collection) map.get("attColl");
			if (coll != null && coll.size() > 0) {
				for (Object obj : coll) {
					if (obj instanceof LksField) {
						LksField field = (LksField) obj;
						if (field.getName().equals("creator")
								&& field.getValue() != null) {
							attCreator = field.getValue();
						} else if (field.getName().equals("createTime")
								&& field.getValue() != null) {
							attCrateTime = field.getValue();
						}
					}
				}
			}
		}
		String mmName = ModelUtil.getModelClassName(mainModel);
		// Maps attachment keys to the filename field configured for this model's full-text search.
		Map ftSearchs = SysConfigs.getInstance().getFtSearchs();
		SysCfgFtSearch ftSearch = (SysCfgFtSearch) ftSearchs.get(modelName);
		Map<String, String> fileFieldsMap = new HashMap<String, String>();
		if (ftSearch != null && ftSearch.getAttachments() != null
				&& ftSearch.getAttachments().size() > 0) {
			Iterator it = ftSearch.getAttachments().iterator();
			while (it.hasNext()) {
				SysCfgFtSearchAttachment att = (SysCfgFtSearchAttachment) it
						.next();
				fileFieldsMap.put(att.getKey(), att.getFileNameField());
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(modelName + "_" + mainModel.getFdId()
					+ " atts size::" + attList.size());
		}
		for (int i = 0; i < attList.size(); i++) {
			LksConfig lc = null;
			SysAttMain sysAttMain = (SysAttMain) attList.get(i);
			// office类型文件不单独索引
			if ("office".equals(sysAttMain.getFdAttType())) {
			    // Their text is already part of the main document, added by indexRecord.
			    continue;
			}
			// spic附件不单独索引
			if ("spic".equals(sysAttMain.getFdKey())) {
				continue;
			}

			Integer fileDeleteFlag = docDeleteFlag;
			// Keys that the attachment filter plugin lists for this model are treated as deleted.
			Map<String, String> noNeedKeys = AttachmentFilterPluginUtil.getNoNeedKeys(modelName);
			if (noNeedKeys != null) {
				if (noNeedKeys.get(sysAttMain.getFdKey())!=null) {
					fileDeleteFlag = 1;
				}
			}

			if (StringUtil.isNotNull(sysAttMain.getFdKey())
                    && exclusAttKeys.contains(sysAttMain.getFdKey())) {
                fileDeleteFlag = 1;
            }
			// Each attachment key can have its own LksConfig. It is set on the context for the
			// engine and cleared after the loop.
			lc = LksConfigBuilder.getSingletonInstance().getLksConfig(
					LksConfigBuilder.getLksConfigPath(), modelName,
					sysAttMain.getFdKey());
			String fdId = sysAttMain.getFdId();
			String fdFileName = sysAttMain.getFdFileName();
			String fdContentType = sysAttMain.getFdContentType();
			String indexType = "";
			InputStream ins = null;
			String filePathString = "";
			// Index type selection. Excluded names use the text indexer. A name containing .dwg
			// anywhere (case-sensitive) or ending in .rar (any case) gets its own type and the
			// stored file path. Otherwise the MIME type from the file name is used, falling back
			// to the text indexer when there is no stream or no type.
			boolean isNotIndexFile = isNotIndexFile(fdFileName);
			if (isNotIndexFile) {
				indexType = "com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer";
			} else if (fdFileName.indexOf(".dwg") != -1) {
				ins = sysAttMain.getInputStream();
				String fdFileId = sysAttMain.getFdFileId();
				if (StringUtil.isNotNull(fdFileId)) {
					filePathString = sysAttUploadService.getFileById(fdFileId)
							.getFdFilePath();
				}
				indexType = "application/acad";
				fdContentType = "application/acad";
			} else if (fdFileName.toLowerCase().endsWith(".rar")) {
				ins = sysAttMain.getInputStream();
				String fdFileId = sysAttMain.getFdFileId();
				if (StringUtil.isNotNull(fdFileId)) {
					filePathString = sysAttUploadService.getFileById(fdFileId)
							.getFdFilePath();
				}
				indexType = "application/rar";
				fdContentType = "application/rar";
			} else {
				ins = sysAttMain.getInputStream();
				String typeTemp = FileMimeTypeUtil.getContentType(fdFileName);
				if (ins == null || StringUtil.isNull(typeTemp)) {
					indexType = "com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer";
				} else {
					indexType = typeTemp;
				}
			}
			String docKey = mmName + '_' + mainModel.getFdId() + '_' + fdId;
			logger.debug("开始索引附件：docKey=" + docKey);
			ctx.setFileLc(lc);
			try {
			    // The stream is registered before the delete, so closeAttStream can reach it while
			    // this attachment is processed.
			    if(ins!=null){
			    	attInsCache.put(docKey, ins);
			    }
				// The old document is deleted first in every case, so a flagged attachment simply
				// disappears from the index.
				this.getIndexEngineImp().deleteDocument(ctx, docKey);
				// Flagged attachments stop after the delete; the finally block still closes and
				// unregisters the stream.
				if ((fileDeleteFlag != null && fileDeleteFlag.intValue() != 0)) {
					continue;
				}
				IndexBean ib = new IndexBean();
				ib.setAttFdId(sysAttMain.getFdId());
				ib.setAttFdKey(sysAttMain.getFdKey());
				if (StringUtil.isNotNull(indexType)
						&& fileFieldsMap.get(sysAttMain.getFdKey()) != null) {
					ib.setFileNameField(fileFieldsMap.get(sysAttMain.getFdKey()));
				}
				if (ins != null) {
					ib.setStreamToIndex(ins);
				}
				ib.setCategoryField((LksField) map.get("LksField"));
				ib.setDocKey(docKey);
				ib.setBaseModel(mainModel);
				// Replies link to their topic's URL, with the reply id appended as
				// snsTopicReplayId.
				if ("com.selnotix.kmss.sns.topic.model.SnsTopicReply".equals(modelName)) {
					try {
						Object object = PropertyUtils.getProperty(mainModel, "fdTopic");
						ib.setLinkStr(ModelUtil.getModelUrl(object, "com.selnotix.kmss.sns.topic.model.SnsTopicMain")+"&snsTopicReplayId="+mainModel.getFdId());
					} catch (Exception ex) {
					      logger.error("获取话题的回复的linkStr失败："+ex.getMessage());
					}
				} else {
			        ib.setLinkStr(ModelUtil.getModelUrl(mainModel, mmName));
				}
				ib.setModelName(modelName);
				ib.setFileName(fdFileName);
				ib.setMimeType(fdContentType);
				ib.setIndexType(indexType);
				ib.setAttCreator(attCreator);
				ib.setAttCreateTime(attCrateTime);
				ib.setPropertyXml(extendData[1]);
				ib.setExtendFacetProperty(extendData[2]);
				if (mainModel instanceof BaseAuthModel) {
					ib.setDocStatus(((BaseAuthModel) mainModel).getDocStatus());
					SysAuthArea sysAuthArea = ((BaseAuthModel) mainModel).getAuthArea();
					if (sysAuthArea != null && sysAuthArea.getFdId() != null) {
						ib.setAuthAreaFdId(sysAuthArea.getFdId());
					}
				}
				ib.setFilePath(filePathString);
				ib.setFileSize(sysAttMain.getFdSize());
				ib.setLastAlterTime(lastAlterTime);
				ctx.setRecordSize(attList.size());
				// Unlike the main document, each attachment is added with commit on.
				ctx.setCommitFlag(true);
				this.getIndexEngineImp().addDocument(ctx, ib);
			}catch (Throwable ex) {
				logger.error("附件索引出错docKey:" + docKey, ex);
			} finally {
				logger.debug("完成附件索引：docKey=" + docKey);
				if(ins!=null){
				   try{
				      ins.close();
				   }catch(Exception e){
					   
				   }
				}
				// Unregistered in every case, skipped and failed attachments included.
				attInsCache.remove(docKey);
			}
		}
		// Cleared so a later main document does not inherit the last attachment's config.
		ctx.setFileLc(null);
	}

	// 从系统参数中获取传入参数的值
	private List findConfigValue() throws Exception {
		// Selects the app config rows for the autonomy completion flag by key and field.
		String type = "com.selnotix.kmss.sys.ftsearch.db.SearchConfig";
		String node = "autonomyInitIndexFlag";
		String whereBlock = "fdKey = '" + type + "' and fdField = '" + node
				+ "'";
		return getSysAppConfigService().findList(whereBlock, null);
	}

	/**
	 * The same query for the general indexFinishedFlag row.
	 */
	private List findIndexFinishConfigValue() throws Exception {
		String type = "com.selnotix.kmss.sys.ftsearch.db.SearchConfig";
		String node = "indexFinishedFlag";
		String whereBlock = "fdKey = '" + type + "' and fdField = '" + node
				+ "'";
		return getSysAppConfigService().findList(whereBlock, null);
	}

	public String getSources() {
		return sources;
	}

	public void setSources(String sources) {
		this.sources = sources;
	}

	private IIndexEngine indexEngineImp;

	private ISysAppConfigService sysAppConfigService;

	private IParticipleSynchronization participleSynchronization;

	private IWordSplitEngine wordSplitEngine;

	private ILbpmAuditNoteService lbpmAuditNoteService;

	public void setLbpmAuditNoteService(ILbpmAuditNoteService lbpmAuditNoteService) {
        this.lbpmAuditNoteService = lbpmAuditNoteService;
    }

    /**
     * Resolves the engine bean once and caches it. lucene maps to indexByLucene and an empty
     * setting to indexByES. Any other value maps to the indexBean of the engineType extension
     * whose serviceName equals it; with no match, the configured value itself is used as the bean
     * name.
     */
    public IIndexEngine getIndexEngineImp() {
		if (indexEngineImp == null) {
			String type = ResourceUtil
					.getKmssConfigString("sys.ftsearch.config.engineType");
			if ("lucene".equals(type)) {
				type = "indexByLucene";
			} else if (!StringUtil.isNull(type)) {
				String point = "com.selnotix.kmss.sys.ftsearch.engineType";
				IExtension[] extensions = Plugin.getExtensions(point, "*");
				for (IExtension ie : extensions) {
					String value = Plugin.getParamValueString(ie,"serviceName");
					String searchType = Plugin.getParamValueString(ie,"indexBean");
					if (type.equals(value)) {
						type = searchType;
						break;
					}
				}
			} else {
				type = "indexByES";
			}
			indexEngineImp = (IIndexEngine) SpringBeanUtil.getBean(type);
		}
		return indexEngineImp;
	}

	public ISysAppConfigService getSysAppConfigService() {
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
					.getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}

	public IParticipleSynchronization getParticipleSynchronization() {
		if (participleSynchronization == null) {
			participleSynchronization = (IParticipleSynchronization) SpringBeanUtil
					.getBean("participleSynchService");
		}
		return participleSynchronization;
	}

	public IWordSplitEngine getWordSplitEngine() {
		if (wordSplitEngine == null) {
			wordSplitEngine = (IWordSplitEngine) SpringBeanUtil
					.getBean("wordSplitEngine");
		}
		return wordSplitEngine;
	}

	/**
	 * App config key under which the running timestamp and the stop flag are stored.
	 */
	private static final String SEARCH_CONFIG = "com.selnotix.kmss.sys.ftsearch.db.service.spring.IndexTaskRunner";

	private static final String INDEX_RUNNING_LASTTIME = "indexRunningLastTime";

	private static final String INDEX_STOP_FLAG = "indexStopingFlag";

	/**
	 * Reads the last running timestamp in its own transaction. A missing, unparsable or unreadable
	 * value yields 0.
	 */
	public long getIndexRunningLastTime() throws Exception {
		long lastTime = 0L;
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			Map map = getSysAppConfigService().findByKey(SEARCH_CONFIG);
			if (map != null && map.size() > 0) {
				Object object = map.get(INDEX_RUNNING_LASTTIME);
				if (object != null) {
					lastTime = NumberUtils.toLong(object.toString(), 0L);
				}
			}
			TransactionUtils.commit(status);
		} catch (Exception ex) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
		return lastTime;
	}

	/**
	 * Creates or updates the running timestamp with the current time in milliseconds.
	 * indexIsRunning sees a running pass only if this is called while it waits.
	 */
	public void updateIndexRunningLastTime() throws Exception {
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			SysAppConfig conf = null;
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo
					.setModelName("com.selnotix.kmss.sys.appconfig.model.SysAppConfig");
			hqlInfo
					.setWhereBlock(" fdField = 'indexRunningLastTime' and fdKey = 'com.selnotix.kmss.sys.ftsearch.db.service.spring.IndexTaskRunner' ");
			List list = getSysAppConfigService().findList(hqlInfo);
			if (list != null && list.size() > 0) {
				conf = (SysAppConfig) list.get(0);
				conf
						.setFdValue(System.currentTimeMillis() + "");
				getSysAppConfigService().update(conf);
			} else {
				conf = new SysAppConfig();
				conf
						.setFdKey(SEARCH_CONFIG);
				conf.setFdField(INDEX_RUNNING_LASTTIME);
				conf
						.setFdValue(System.currentTimeMillis() + "");
				getSysAppConfigService().add(conf);
			}
			TransactionUtils.commit(status);
		} catch (Exception ex) {
			TransactionUtils.rollback(status);
			logger.error("", ex);
			throw ex;
		}
	}

	private static final long WAIT_TIME = 10 * 1000;

	/**
	 * Reads the timestamp, waits WAIT_TIME and reads it again; only a value that grew in between
	 * counts as running. Example: 1000 then 1000 gives false, 1000 then 9000 gives true. Every
	 * index() call that passes the static check therefore waits at least 10 seconds before
	 * starting.
	 */
	public boolean indexIsRunning() throws Exception {
		try {
			long firstTime = getIndexRunningLastTime();

			logger.info("firstTime-- " + " " + firstTime);
			Thread.sleep(WAIT_TIME);

			long secondTime = getIndexRunningLastTime();

			logger.info("secondTime--" + " " + secondTime);

			if (firstTime >= secondTime) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.error("判断索引任务是否正在进行出错！", e);
			throw e;
		}

	}

	/**
	 * Records a stop request as the current time under the shared config key. indexBean and
	 * indexRecords poll for it, and index() removes it at the end.
	 */
	public void addIndexTaskStopFlag() throws Exception {
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			Map configMap = getSysAppConfigService().findByKey(SEARCH_CONFIG);
			// The whole map read for the key is saved back, with the flag added.
			configMap.put(INDEX_STOP_FLAG, System.currentTimeMillis() + "");
			getSysAppConfigService().add(SEARCH_CONFIG, configMap);
			TransactionUtils.commit(status);
		} catch (Exception ex) {
			TransactionUtils.rollback(status);
			logger.error("增加索引任务停止标识失败", ex);
			throw ex;
		}
	}

	/**
	 * Removes the stop request by saving the key's map without it.
	 */
	private void deleteIndexTaskStopFlag() throws Exception {
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			Map configMap = getSysAppConfigService().findByKey(SEARCH_CONFIG);
			configMap.remove(INDEX_STOP_FLAG);
			getSysAppConfigService().add(SEARCH_CONFIG, configMap);
			TransactionUtils.commit(status);
		} catch (Exception ex) {
			TransactionUtils.rollback(status);
			logger.error("", ex);
			throw ex;
		}
	}

	/**
	 * Returns the stop flag value, or null when none is set. Each call is a database read in a new
	 * transaction.
	 */
	private Object getIndexTaskStopFlag() throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			Map configMap = getSysAppConfigService().findByKey(SEARCH_CONFIG);
			TransactionUtils.commit(status);
			return configMap.get(INDEX_STOP_FLAG);
		} catch (Exception ex) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			throw ex;
		}
	}

	/**
	 * Maps each worker thread name to the doc key it is indexing. The tasks in indexRecords add
	 * and remove the entries.
	 */
	public static ConcurrentHashMap<String, String> currentIndexRecordCache = new ConcurrentHashMap<String, String>();// 当线程内正在执行索引的文档
	
	/**
	 * An empty engine type counts as ElasticSearch, matching the indexByES default of
	 * getIndexEngineImp.
	 */
	public boolean isEsService() {
		String type = ResourceUtil
				.getKmssConfigString("sys.ftsearch.config.engineType");
		if (StringUtil.isNull(type) || "ElasticSearch".equalsIgnoreCase(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Takes effect on the next index() call, and only when the ES init bean runs.
	 */
	public void setReBuildIndex(boolean reBuildIndex) {
		this.reBuildIndex = reBuildIndex;
	}

}
