/*
 * Sends document read records from sys_read_log to the intelligence service as user-behavior
 * events, resuming from a saved read-time watermark. sync reads the watermark from app config
 * under FD_KEY and pages through newer rows in batches of MAX_BLOCK, each batch in its own
 * transaction. It posts one JSON event per row through syncData, either via the cloud client or by
 * direct HTTP. After each batch the last row's read time is saved as the new watermark, so a later
 * failure keeps the progress of earlier committed batches. clearSyncBehaviorTime resets the
 * watermark so the next run starts from the oldest record.
 */
package com.selnotix.kmss.third.intell.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.third.intell.model.IntellConfig;
import com.selnotix.kmss.third.intell.service.ISyncUserBehaviorDataTask;
import com.selnotix.kmss.third.intell.util.EkpIntellHttpClientUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.springframework.transaction.TransactionStatus;

public class SyncUserBehaviorDataTaskRunner implements ISyncUserBehaviorDataTask {
	private static final Log logger = LogFactory.getLog(SyncUserBehaviorDataTaskRunner.class);
	private static final String FD_KEY = "com.selnotix.kmss.third.intell.service.spring.SyncUserBehaviorDataTaskRunner";
	private static final String FD_FIELD = "lastReadTime";
	private static final String LAST_READ_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Page size of each read batch; a page shorter than this ends the loop.
	 */
	private static final int MAX_BLOCK = 300;
	private IBaseDao baseDao;
	private ISysAppConfigService sysAppConfigService;
	private IEkpCloudClient ekpCloudClient;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
		this.sysAppConfigService = sysAppConfigService;
	}

	/**
	 * Looks up the "ekpCloudClient" bean on the first call and caches it in the field for later
	 * calls.
	 */
	public IEkpCloudClient getCloudClient() {
		if (ekpCloudClient == null) {
			ekpCloudClient = (IEkpCloudClient) SpringBeanUtil.getBean("ekpCloudClient");
		}
		return ekpCloudClient;
	}

	/**
	 * Both flags must equal "true" exactly, with matching case, or the method returns without
	 * reading anything. Any failure is logged and rethrown to the job as a RuntimeException.
	 */
	@Override
	public void sync(SysQuartzJobContext context) {
		try {
			SysConfigs sysCfg = SysConfigs.getInstance();
			Map ftSearchs = sysCfg.getFtSearchs();
			IntellConfig config = new IntellConfig();
			String itEnable = config.getItEnabled();
			String ubEnable = config.getSyncUserBehavior();
			String syncByCloud = config.getSyncUserBehaviorByCloud();
			if (!("true".equals(itEnable) && "true".equals(ubEnable))) {
				return;
			}
			logger.debug("是否开启ekp cloud:" + EkpCloudConstants.CLOUD_ACCESSABLE);
			String syncUrl = config.getItDomain();
			String innerUrl = config.getInnerItDomain();
			if(StringUtils.isNotBlank(innerUrl)){
				syncUrl = innerUrl;
			}
			String syncUri = config.getSyncUserBehaviorUrl();
			if (syncUrl != null && syncUrl.trim().length() > 0) {
				if (!syncUrl.endsWith("/")) {
					syncUrl += "/";
				}
				if (syncUri != null && syncUri.startsWith("/")) {
					syncUri = syncUri.substring(1);
				}
				syncUrl += syncUri;
			}
			String serviceName = config.getServerKey();
			Map configMap = sysAppConfigService.findByKey(FD_KEY);
			Date startDate = null;
			// With no saved value, startDate stays null and every row of the table is read.
			if (configMap != null) {
				Object value = configMap.get(FD_FIELD);
				if (value != null) {
					startDate = DateUtil.convertStringToDate(value.toString(), LAST_READ_TIME_FORMAT);
				}
			}
			// 按 MAX_BLOCK 分批读取阅读记录，每批一个事务
			for (int cycle = 0;; cycle++) {
				TransactionStatus status = TransactionUtils.beginNewTransaction();
				try {
					String sql = "select fd_reader_id, fd_model_name, fd_model_id, fd_read_time from sys_read_log";
					if (startDate != null) {
						// Strict comparison: rows whose read time equals the saved watermark are
						// not read again.
						sql += " where fd_read_time > :start";
					}
					sql += " order by fd_read_time, fd_reader_id, fd_model_name, fd_model_id";
					Query query = baseDao.getHibernateSession().createSQLQuery(sql);
					if (startDate != null) {
						query.setTimestamp("start", startDate);
					}
					query.setFirstResult(cycle * MAX_BLOCK);
					query.setMaxResults(MAX_BLOCK);
					List<Object[]> list = query.list();

					if (list == null || list.size() <= 0) {
						TransactionUtils.commit(status);
						break;
					}
					Date endDate = null;
					for (int i = 0; i < list.size(); i++) {
						Object obj[] = list.get(i);
						String readId = (String) obj[0];
						String modelName = (String) obj[1];
						String modelId = (String) obj[2];
						Date readTime = (Date) obj[3];
						// The last row of the batch sets the watermark, whether or not it is sent.
						if (i == list.size() - 1) {
							endDate = readTime;
						}
						
						String docKey = modelName + "_" + modelId;
						if (readId != null) {
							String loginName = null;
							// A reader that cannot be resolved is logged and its row is skipped
							// without stopping the batch.
							try {
								loginName = UserUtil.getUser(readId).getFdLoginName();
							} catch (Exception e) {
								logger.error("用户不存在， readId=" + readId, e);
							}
							if (loginName != null) {
								JSONObject ubObj = new JSONObject();
								ubObj.put("userId", loginName);
								ubObj.put("resourceId", docKey);
								ubObj.put("resourceType", 2);
								ubObj.put("modelName", modelName);
								ubObj.put("tendType", 0);
								// Epoch milliseconds of the read time.
								ubObj.put("lastHappenTime", readTime.getTime());
								
								// Only modules registered for full-text search are sent; other
								// rows still move the watermark.
								if(modelName != null && ftSearchs.containsKey(modelName)){
									String result = syncData(syncUrl, syncUri, serviceName, syncByCloud, ubObj);
									JSONObject retObj = JSONObject.fromObject(result);
									boolean success = retObj.getBoolean("success");
									// A false success flag throws. That rolls back this batch and
									// leaves its watermark unsaved, so the whole batch is read
									// again next run; earlier batches stay committed.
									if (!success) {
										throw new Exception(result);
									}
								}
							}
						}
					}
					// Because rows are ordered by read time, the last row holds the batch's latest
					// time.
					if (endDate != null) {
						Map valueMap = new HashMap();
						String endDateStr = DateUtil.convertDateToString(endDate, LAST_READ_TIME_FORMAT);
						valueMap.put(FD_FIELD, endDateStr);
						sysAppConfigService.add(FD_KEY, valueMap);
					}
					TransactionUtils.commit(status);
					if (list.size() < MAX_BLOCK) {
						break;
					}
					// Short pause between full batches before the next page is read.
					Thread.sleep(10);
				} catch (Exception e) {
					if (status != null) {
						TransactionUtils.rollback(status);
					}
					throw e;
				}
			}
		} catch (Exception e) {
			logger.error("同步用户行为出错", e);
			throw new RuntimeException("同步用户行为出错", e);
		}
	}
	/**
	 * The cloud path is taken only when the cloud is reachable and syncByCloud is "true" in any
	 * case, and it sends the relative syncUri. Otherwise the server key is required and passed to
	 * the HTTP helper. Here the scheme check is case-sensitive, unlike sendPost in
	 * SearchInfoDataTaskRunner.
	 */
	private String syncData(String syncUrl, String syncUri, String serviceName, String syncByCloud, JSONObject ubObj) throws Exception{
		logger.debug("开始同步记录："+ubObj.toString());
		String result = null;
		
		if (EkpCloudConstants.CLOUD_ACCESSABLE && "true".equalsIgnoreCase(syncByCloud)) {

			result = getCloudClient().requestString(syncUri, ubObj);

		} else {
			if (StringUtil.isNull(serviceName)) {
				throw new Exception("X-SERVER-NAME不能为空");
			}
			if (syncUrl.startsWith("https")) {
				Object obj = EkpIntellHttpClientUtil.httpsPostData(syncUrl, ubObj, serviceName);
				 result =obj.toString();
			} else {
				Object obj = EkpIntellHttpClientUtil.httpPostData(syncUrl, ubObj, serviceName);
				 result = obj.toString();
			}
		}
		logger.debug("完成同步记录："+ubObj.toString()+", 同步结果："+result);
		return result;
	}
	/**
	 * Stores a null lastReadTime, so the next sync finds no start date and resends every read
	 * record.
	 */
	@Override
	public void clearSyncBehaviorTime() throws Exception {
		Map valueMap = new HashMap();
		valueMap.put(FD_FIELD, null);
		sysAppConfigService.add(FD_KEY, valueMap);
	}
}
