/*
 * Implements license and online-user bookkeeping on top of Hibernate. A license history record is
 * Triple-DES encrypted, Base64 encoded and split in half, with one half in the SysEmpty table and
 * the other in a SysAppConfig row; loadHistoryExceed joins the halves and decrypts them.
 * Registered internal and external user counts are cached in fields and refreshed by a background
 * thread, and checkOverflow compares them with the limits from SystemParameter. A per-user login
 * record holds an MD5 digest of person id, status and online time: addOrUpdateInfo and updateInfo
 * write it, validateInfo checks it, and getCurNum counts rows active in the last half hour.
 */
package com.selnotix.kmss.sys.authentication.user.validate;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.lic.SystemParameter;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.security.Security;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.CollectionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.springframework.transaction.TransactionStatus;

public class DataAccessManagerImp extends HibernateDaoSupport implements IDataAccessManager {

	// 数据库记录key
	private static final String HISTORY_KEY = "com.selnotix.kmss.sys.config.model.Config";
	// 数据库记录字段
	private static final String HISTORY_FIELD = "fdInfo";
	// 超时时间：单位秒（半小时）
	private static final int timeout = 1800;
	// 统计区间时间 单位秒
	private static final int calculateIntervalTime = 60;
	// 密钥
	private static final byte[] KEY = new byte[] {};
	/**
	 * Last registered-user count used by checkOverflow and the time it was read, in epoch
	 * milliseconds; the internal and external checks share both fields, and a time of 0 forces the
	 * next check to query again.
	 */
	private int overflowCacheCount = 0;
	private long overflowCacheTime = 0;

	/* 授权控制参照： */
	static {
		// Runs once when the class loads and registers the Bouncy Castle provider when the lookup
		// returns no provider, so that the provider-named Cipher.getInstance calls in encrypt and
		// decrypt can resolve.
		if (Security.getProvider("") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 获取数据库记录
	 */
	@Override
	public HistoryExceed loadHistoryExceed() {
		long today;
		try {
			// Whole days since the epoch, by integer division of milliseconds by 86,400,000; for
			// example 1,700,000,000,000 ms gives day 19675. Database time is preferred so that
			// every server node agrees on the day.
			today = DbUtils.getDbTime().getTime() / (24 * 3600 * 1000);
		} catch (Exception e) {
			if (LogUtils.isWarnEnabled()) {
				LogUtils.warn("获取当前数据库时间失败，取当前服务器时间！", e);
			}
			// 数据库时间获取失败了，取当前服务器时间
			today = System.currentTimeMillis() / (24 * 3600 * 1000);
		}
		try {
			List<?> result = getHibernateTemplate().find(
					"select fdInfo from SysEmpty", new Object[] {});
			SysAppConfig config = loadConfig(HISTORY_KEY, HISTORY_FIELD);
			// No SysEmpty row at all gives a record built from the day alone, which differs from
			// the blank-halves case below that passes a null record text.
			if (result.isEmpty()) {
				if (LogUtils.isDebugEnabled()) {
					LogUtils.debug("");
				}
				return new HistoryExceed(today);
			}
			String left = (String) result.get(0);
			String right = null;
			if (config != null) {
				right = config.getFdValue();
			}
			if (StringUtil.isNull(left) && StringUtil.isNull(right)) {
				if (LogUtils.isDebugEnabled()) {
					LogUtils.debug("数据库记录为空！");
				}
				return new HistoryExceed(null, today);
			} else {
				// Joins the two halves in the same order that saveHistoryExceed split them
				// (SysEmpty part first, config part second) before decrypting.
				HistoryExceed exceed = new HistoryExceed(
						decrypt(left + right), today);
				if (LogUtils.isDebugEnabled()) {
					LogUtils.debug("加载数据库记录为:" + exceed.toString());
				}
				return exceed;
			}
		} catch (Exception e) {
			if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("", e);
			}
			// Any failure, whether in the query, the decryption or the parsing, falls back to a
			// fresh record for today rather than propagating.
			return new HistoryExceed(today);
		}
	}

	/**
	 * 保存数据库记录
	 */
	@Override
	public void saveHistoryExceed(HistoryExceed exceed) {
		try {
			// fdInfo分成两半存放在两个地方
			String info = encrypt(exceed.toString());
			// Split point for the Base64 text; a 45-character text gives index 22, so SysEmpty
			// stores 22 characters and the config row stores the remaining 23.
			int index = info.length() / 2;
			// The update has no where clause, so it writes the first half into every SysEmpty row.
			getHibernateTemplate().bulkUpdate("update SysEmpty set fdInfo=?",
					new Object[] { info.substring(0, index) });
			SysAppConfig config = loadConfig(HISTORY_KEY, HISTORY_FIELD);
			if (config == null) {
				config = new SysAppConfig();
				config.setFdKey(HISTORY_KEY);
				config.setFdField(HISTORY_FIELD);
			}
			config.setFdValue(info.substring(index));
			// The config row is created on first save and updated afterwards; an exception from
			// any step is logged at warn level and swallowed, so callers never see a save failure.
			getHibernateTemplate().saveOrUpdate(config);
		} catch (Exception e) {
			if (LogUtils.isWarnEnabled()) {
				LogUtils.warn("", e);
			}
		}
	}

	/**
	 * Encrypts with Triple DES under the class key and returns Base64 text; getBytes and new
	 * String use the platform default charset on both sides, so a record reads back correctly only
	 * under the same default charset.
	 */
	private String encrypt(String src) throws Exception {
		Cipher c = Cipher.getInstance("DESede", "");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		byte[] value = c.doFinal(src.getBytes());
		return new String(Base64.encodeBase64(value));
	}

	/**
	 * Inverse of encrypt: Base64-decodes, then decrypts with the same key and provider, and throws
	 * on text that was not produced by encrypt.
	 */
	private String decrypt(String src) throws Exception {
		Cipher c = Cipher.getInstance("DESede", "");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		byte[] value = Base64.decodeBase64(src.getBytes());
		return new String(c.doFinal(value));
	}

	/**
	 * 获取配置表中key和field对应值的信息
	 * 
	 * @param key
	 * @param field
	 * @return
	 */
	private SysAppConfig loadConfig(String key, String field) {
		// When several rows share a key and field, the one with the lowest fdId wins; an empty
		// result gives null, which callers treat as "create a new row".
		List<?> list = getHibernateTemplate().find(
				"from SysAppConfig where fdKey=? and fdField=? order by fdId",
				new Object[] { key, field });
		if (list.isEmpty()) {
			return null;
		}
		return (SysAppConfig) list.get(0);
	}

	// 校验用户或部分用户超过
	@Override
	public boolean checkOverflow() {
		// The internal limit is checked first and the external check runs only if it passes, so
		// the result is true when either population is over its limit.
		boolean flag = checkOverflow(false);
		if (!flag) {
			// Zeroing the shared timestamp makes the external check re-query instead of comparing
			// the internal count it just cached against the external limit.
			overflowCacheTime = 0;
			flag = checkOverflow(true);
		}
		return flag;
	}

	/**
	 * Set by the first getTotalNumByDb call so that the refresh thread starts only once; the two
	 * counts stay null until their first query, and sleepTime is the 10-minute refresh period in
	 * milliseconds.
	 */
	private boolean initResetRegCount = false;
	private Integer innerRegCount = null, outerRegCount = null;
	private long sleepTime = 10 * 60 * 1000;

	private void resetTotalNum() {
		// Background loop that re-queries both counts every sleepTime and keeps running after an
		// exception.
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						// The bean is looked up from the Spring context instead of calling this
						// instance directly, so each refresh goes through whatever the container
						// wraps around the registered bean.
						IDataAccessManager dataAccessManager = (IDataAccessManager) SpringBeanUtil
								.getBean("dataAccessManager");
						dataAccessManager.getTotalNumByDb(false);
						dataAccessManager.getTotalNumByDb(true);
						Thread.sleep(sleepTime);
					} catch (Exception e) {
						DataAccessManagerImp.this.logger.debug("", e);
					}
				}
			}
		}.start();
	}

	// 通过数据库查询用户数量，externalFlag：true，外部用户；false，本部用户
	@Override
	public int getTotalNumByDb(final boolean isExternal) {
		// First query loads person ids to exclude from the count, capped at
		// Config.getLicPrivCount() rows.
		List<String> configList = (List) getHibernateTemplate()
				.executeWithNativeSession(new HibernateCallback<Object>() {
					@Override
					public Object doInHibernate(Session session)
							throws HibernateException {
						return session
								.createSQLQuery(new String(new byte[] {}))
								.setMaxResults(Config.getLicPrivCount()).list();
					}
				});
		String sql = new String(new byte[] {});
		Map<String, Object> params = new HashMap<String, Object>();
		if (CollectionUtils.isNotEmpty(configList)) {
			int maxSize = 1000;
			// Large exclusion lists are split by ArrayUtil.averageAssign and each sublist gets its
			// own NOT IN clause and named parameter (personIds_0, personIds_1, ...); databases
			// such as Oracle reject IN lists longer than 1000 entries.
			if (configList.size() > maxSize) {
				List<List<String>> lists = ArrayUtil.averageAssign(configList,
						maxSize);
				for (int i = 0; i < lists.size(); i++) {
					List<String> list = lists.get(i);
					sql += " and person.fd_id not in (:personIds_" + i + ")";
					params.put("personIds_" + i, list);
				}
			} else {
				sql += " and person.fd_id not in (:personIds)";
				params.put("personIds", configList);
			}
		}
		final String finalSql = sql;
		final Map<String, Object> finalParams = params;
		Object obj = getHibernateTemplate().executeWithNativeSession(
				new HibernateCallback<Object>() {
					@Override
					public Object doInHibernate(Session session)
							throws HibernateException {
						// The native SQL must declare the named parameters available, business,
						// login and external, plus the personIds parameters appended above.
						NativeQuery query = session
								.createSQLQuery(finalSql)
								.setParameter("available", Boolean.TRUE)
								.setParameter("business", Boolean.TRUE)
								.setParameter("login", Boolean.TRUE)
								.setParameter("external", isExternal);
						for (String key : finalParams.keySet()) {
							query.setParameter(key, finalParams.get(key));
						}
						return query.uniqueResult();
					}
				});
		if (logger.isDebugEnabled()) {
			logger.debug("===实时查询注册用户（"
					+ (isExternal ? "" : "") + "" + obj);
		}
		// The single result is parsed through toString, so numeric types returned by different
		// drivers (Integer, BigInteger, BigDecimal without a fraction) all work; a null result
		// throws here.
		int count = Integer.parseInt(obj.toString());
		if (isExternal) {
			outerRegCount = count;
		} else {
			innerRegCount = count;
		}
		// The first successful count starts the refresher, which keeps both caches current from
		// then on.
		if (!initResetRegCount) {
			initResetRegCount = true;
			resetTotalNum();
		}
		return count;
	}

	// 获取总用户数量
	@Override
	public int getTotalNum(boolean isExternal) {
		Integer count = null;
		if (isExternal) {
			count = outerRegCount;
		} else {
			count = innerRegCount;
		}
		// A null cache means no query has completed yet for that population, so the count is read
		// synchronously once.
		if (count == null) {
			count = getTotalNumByDb(isExternal);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("从缓存中获取注册用户（"
						+ (isExternal ? "" : "") + "" + count);
			}
		}
		return count;
	}

	private boolean checkOverflow(boolean isExternal) {
		String countText = "";
		if (isExternal) {
			countText = SystemParameter.get(new String(new byte[] {}));
		} else {
			countText = SystemParameter.get(new String(new byte[] {}));
		}
		// A blank limit means the population is unlimited and never overflows.
		if (StringUtil.isNotNull(countText)) {
			try {
				int maxCount = Integer.valueOf(countText);
				// Negative limits and limits of 9,999,999 or more are treated as unlimited.
				if (maxCount < 0 || maxCount >= 9999999) {
					return false;
				}
				long now = System.currentTimeMillis();
				// The cache is re-read when it is over an hour old, or at once while the cached
				// count exceeds the limit, so a drop below the limit is seen on the next call.
				// With a limit of 500, a count of 480 cached 20 minutes ago is reused, while a
				// cached 510 triggers a query.
				if (overflowCacheCount > maxCount
						|| (now - overflowCacheTime) > (60 * 60 * 1000)) {
					overflowCacheCount = getTotalNum(isExternal);
					overflowCacheTime = now;
				}
				if (overflowCacheCount <= maxCount) {
					return false;
				}
				return true;
			} catch (Exception e) {
				// A non-numeric limit or a failed count counts as overflow.
				return true;
			}
		}
		return false;
	}

	@Override
	public void saveConfigInfo(long count, long remainDays, String overDate) {
		SysAppConfig countConfig = loadConfig(Config.CONFIG_KEY,
				Config.CONFIG_COUNT);
		if (countConfig == null) {
			countConfig = new SysAppConfig();
			countConfig.setFdKey(Config.CONFIG_KEY);
			countConfig.setFdField(Config.CONFIG_COUNT);
		}
		// The count row stores Config.getLicCount(), while the other two rows store remainDays and
		// overDate as given.
		countConfig.setFdValue(Config.getLicCount() + "");
		getHibernateTemplate().saveOrUpdate(countConfig);

		SysAppConfig remainDaysConfig = loadConfig(Config.CONFIG_KEY,
				Config.CONFIG_REMAIN);
		if (remainDaysConfig == null) {
			remainDaysConfig = new SysAppConfig();
			remainDaysConfig.setFdKey(Config.CONFIG_KEY);
			remainDaysConfig.setFdField(Config.CONFIG_REMAIN);
		}
		remainDaysConfig.setFdValue(remainDays + "");
		getHibernateTemplate().saveOrUpdate(remainDaysConfig);
		SysAppConfig overDateConfig = loadConfig(Config.CONFIG_KEY,
				Config.CONFIG_OVER);
		if (overDateConfig == null) {
			overDateConfig = new SysAppConfig();
			overDateConfig.setFdKey(Config.CONFIG_KEY);
			overDateConfig.setFdField(Config.CONFIG_OVER);
		}
		overDateConfig.setFdValue(overDate);
		getHibernateTemplate().saveOrUpdate(overDateConfig);
	}

	@Override
	public void notifyAdmin(long remain) {
		// Each call creates its own single-thread executor and returns immediately; the message is
		// sent asynchronously.
		ExecutorService executor = Executors
				.newSingleThreadExecutor(new NamedThreadFactory(
						"ekp_notify_admin_thread"));
		executor.execute(new NotifyRunnable(remain));
	}

	private class NotifyRunnable implements Runnable {

		private final long remain;

		public NotifyRunnable(long remain) {
			this.remain = remain;
		}

		@Override
		public void run() {
			SysAppConfig targetConfig = loadConfig(Config.NOTIFY_KEY,
					Config.NOTIFY_TARGET);
			// Nothing is sent unless a notify-target config row exists.
			if (targetConfig != null) {
				// Runs on its own thread outside the caller's transaction, so it opens a new one
				// that is committed after sending and rolled back on any exception.
				TransactionStatus status = TransactionUtils
						.beginNewTransaction();
				try {
					// 1.获取与通知相关的bean
					ISysNotifyMainCoreService sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
							.getBean("sysNotifyMainCoreService");
					ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
							.getBean("sysOrgCoreService");
					// 2.获取新的上下文
					NotifyContext notifyContext = sysNotifyMainCoreService
							.getContext("");
					// 3.设置内容 通知内容直接使用主题
					String subject = new String(new byte[] {}, "UTF-8")
							+ remain
							+ new String(new byte[] {}, "UTF-8");
					// The same text, with the remaining count in the middle, is used as both
					// content and subject.
					notifyContext.setContent(subject);
					// 4.设置通知目标
					notifyContext.setNotifyTarget(sysOrgCoreService
							.findByPrimaryKeys(targetConfig.getFdValue()
									.split(";")));
					// 5.设置主题
					notifyContext.setSubject(subject);
					// 6.设置通知的类型
					SysAppConfig typeConfig = loadConfig(Config.NOTIFY_KEY,
							Config.NOTIFY_TYPE);
					if (typeConfig == null) {
						notifyContext.setNotifyType("todo");
					} else {
						notifyContext.setNotifyType(typeConfig.getFdValue());
					}
					// 7.设置通知地址
					notifyContext.setLink(new String(new byte[] {}));
					// 8.发送
					sysNotifyMainCoreService.send(null, notifyContext, null);
					TransactionUtils.getTransactionManager().commit(status);
				} catch (Exception e) {
					TransactionUtils.getTransactionManager().rollback(status);
					if (LogUtils.isDebugEnabled()) {
						LogUtils.debug("发送通知失败！", e);
					}
				}
			}
		}

	}

	/* 授权控制结束 */

	/* 在线人数统计方法参照： */
	// 存放在session中的key，标识当前用户在线，为了频繁的check时更快的验证，存入session就不需要到数据库查了。
	private String onlineKey = "__OnlineKey__";

	/**
	 * 根据人员ID获取统计对象
	 * 
	 * @param fdId
	 * @return
	 */
	@Override
	public BaseModel getByUserId(String fdId) {
		if (StringUtil.isNotNull(fdId)) {

			// 先从session中读取已保存的key，看看该用户是否在线
			HttpServletRequest request = Plugin.currentRequest();
			String logId = null;
			String personId = fdId;
			if (request != null) {
				String id = (String) request.getSession().getAttribute(
						onlineKey);
				if (StringUtil.isNotNull(id)) {
					// 分割value根据key取log id
					String[] ids = id.split(";");
					// 完成校验
					if (fdId.equals(ids[0])) {
						if (StringUtil.isNotNull(ids[1])) {
							logId = ids[1];
						}
					}
				}
			}
			try {
				String hql = "from " + Config.INFO_CLASS_NAME + " where ";
				if (StringUtil.isNotNull(logId)) {
					hql += "";
					fdId = logId;
				} else {
					hql += "";
				}
				List<?> results = getHibernateTemplate().find(hql,
						new Object[] { fdId });
				if (results.isEmpty()) {
					return null;
				}
				BaseModel model = (BaseModel) results.get(0);
				if (request != null) {
					// Refreshes the session cache with the id of the record just found.
					request.getSession().setAttribute(
							onlineKey,
							personId + ";" + model.getFdId());
				}
				return model;
			} catch (Exception e) {
				if (LogUtils.isDebugEnabled()) {
					LogUtils.debug("", e);
				}
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 校验限制时间和登录状态（登录状态为null，只校验时间）
	 * 
	 * @param baseModel
	 * @param startTime
	 * @param endTime
	 * @param variable
	 * @return
	 */
	@Override
	public boolean validateStatusAndTime(BaseModel baseModel, long startTime,
			long endTime, Boolean variable) {
		try {
			Boolean status = (Boolean) PropertyUtils.getProperty(baseModel,
					"fdStatus");
			Date time = (Date) PropertyUtils.getProperty(baseModel,
					"fdOnlineTime");
			// Milliseconds since last activity; startTime and endTime are minutes and are compared
			// as the half-open range from startTime up to, but not including, endTime.
			long tmpTimeSpan = calTimeSpan(new Date(), time);
			// 不限制最小分钟
			if (startTime == 0) {
				// 不校验用户在线状态，只校验活动时间：活动时间小于限制时间则视为在线
				if (variable == null) {
					// For example endTime 30 and last activity 10 minutes ago gives 600,000 <
					// 1,800,000, so the user counts as active.
					if (tmpTimeSpan < endTime * 60 * 1000) {
						return true;
					}
				} else { // 同时校验时间和在线状态
					// A non-null variable also requires fdStatus to equal it, so a null stored
					// status never matches.
					if (variable.equals(status) && tmpTimeSpan < endTime * 60
							* 1000) {
						return true;
					}
				}
				// 限制最小分钟
			} else {
				// 不校验用户在线状态，只校验活动时间
				if (variable == null) {
					if (tmpTimeSpan >= startTime * 60 * 1000
							&& tmpTimeSpan < endTime * 60 * 1000) {
						return true;
					}
				} else { // 同时校验时间和在线状态
					if (variable.equals(status) && tmpTimeSpan >= startTime
							* 60 * 1000 && tmpTimeSpan < endTime * 60 * 1000) {
						return true;
					}
				}
			}
			if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("校验用户状态失败！参数为：s" + startTime + "" + endTime
						+ "" + variable + ",timeSpan" + tmpTimeSpan + ",status"
						+ status);
			}
		} catch (Exception e) {
			if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("", e);
			}
		}
		// Falls through to false when the range or status test fails or a property cannot be read.
		return false;
	}

	/**
	 * 验证私有信息摘要
	 * 
	 * @param baseModel
	 * @return
	 */
	@Override
	public boolean validateInfo(BaseModel baseModel) {
		if (baseModel != null) {
			try {
				String personId = (String) PropertyUtils.getProperty(
						baseModel, "");
				Boolean status = (Boolean) PropertyUtils.getProperty(
						baseModel, "fdStatus");
				String info = (String) PropertyUtils.getProperty(baseModel,
						"fdInfo");
				Date time = (Date) PropertyUtils.getProperty(baseModel,
						"fdOnlineTime");
				// 当前fdInfo重新生成的md5
				String md5 = generateInfo(personId, status, time);
				if (!md5.equals(info)) {
					if (LogUtils.isDebugEnabled()) {
						LogUtils.debug("");
					}
					return false;
				}
				return true;
			} catch (Exception e) {
				if (LogUtils.isDebugEnabled()) {
					LogUtils.debug("", e);
				}
			}
		}
		// A null model, or an exception such as a null status inside generateInfo, gives false.
		return false;
	}

	/**
	 * 新增或更新登录信息
	 */
	@Override
	public void addOrUpdateInfo(KMSSUser kmssUser, String remoteAddr,
			HttpServletRequest request) {
		BaseModel baseModel = getByUserId(kmssUser.getUserId());
		// 不是系统管理员并且第一次登录
		if (!kmssUser.isAdmin() && baseModel == null) {
			// The flag is set only for a non-admin user who has no login record yet.
			request.getSession().setAttribute("FIRST_LOGIN_ONLINE", true);
		}
		Date currentDate = new Date();
		int clientType = MobileUtil.getClientType(request);
		// 移动端,PC是否包含子类型的校验，是不包含的
		boolean isMobile = (clientType >= 0 && clientType != 20);
		try {
			if (baseModel != null) {
				// The login count rises only when the previous login was more than 60 seconds ago,
				// so quick repeated logins count once.
				if (needCalculateNum(
						(Date) PropertyUtils.getProperty(baseModel,
								"fdLoginTime"), currentDate)) {
					PropertyUtils.setProperty(
							baseModel,
							"fdLoginNum",
							(Long) PropertyUtils.getProperty(baseModel,
									"fdLoginNum") + 1);
				}
				// The previous IP and login time are copied to the last-login fields before the
				// current values are overwritten, so this order must be kept.
				PropertyUtils.setProperty(baseModel, "fdLastLoginIp",
						PropertyUtils.getProperty(baseModel, ""));
				PropertyUtils.setProperty(baseModel, "fdLastLoginTime",
						PropertyUtils.getProperty(baseModel, "fdLoginTime"));
				PropertyUtils.setProperty(baseModel, "", remoteAddr);
				PropertyUtils.setProperty(baseModel, "fdLoginTime", currentDate);
				PropertyUtils.setProperty(baseModel, "fdOnlineTime", currentDate);
				PropertyUtils.setProperty(baseModel, "fdStatus", Boolean.TRUE);
				// The digest uses currentDate, which is also the fdOnlineTime value written above,
				// so validateInfo passes on the saved record.
				PropertyUtils.setProperty(
						baseModel,
						"fdInfo",
						generateInfo(kmssUser.getUserId(), Boolean.TRUE,
								currentDate));
				PropertyUtils.setProperty(baseModel, "fdIsExternal",
						kmssUser.getFdIsExternal());
				PropertyUtils.setProperty(baseModel, "fdIsMobile", isMobile);
				getHibernateTemplate().update(baseModel);
			} else {
				baseModel = (BaseModel) ClassUtils.forName(
						Config.INFO_CLASS_NAME).newInstance();
				PropertyUtils.setProperty(baseModel, "", remoteAddr);
				PropertyUtils.setProperty(baseModel, "fdLoginTime", currentDate);
				PropertyUtils.setProperty(baseModel, "fdOnlineTime", currentDate);
				PropertyUtils.setProperty(baseModel, "fdLoginNum", 1l);
				PropertyUtils.setProperty(baseModel, "fdPerson",
						kmssUser.getPerson());
				PropertyUtils.setProperty(baseModel, "docCreateTime",
						currentDate);
				PropertyUtils.setProperty(baseModel, "fdStatus", Boolean.TRUE);
				PropertyUtils.setProperty(
						baseModel,
						"fdInfo",
						generateInfo(kmssUser.getUserId(), Boolean.TRUE,
								currentDate));
				// 此属性对于统计外部用户在线人数非常关键
				PropertyUtils.setProperty(baseModel, "fdIsExternal",
						kmssUser.getFdIsExternal());
				PropertyUtils.setProperty(baseModel, "fdIsMobile", isMobile);
				// Exceptions from reflection, instantiation or saving are logged at debug level
				// and the login continues without a record.
				getHibernateTemplate().save(baseModel);
			}
		} catch (Exception e) {
			if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("", e);
			}
		}
	}

	/**
	 * 退出登录，校验用户是否在线的时候已经更新了
	 */
	@Override
	public void updateInfo(KMSSUser kmssUser, Boolean status) {
		BaseModel baseModel = getByUserId(kmssUser.getUserId());
		Date fdOnlineTime = new Date();
		try {
			if (baseModel != null) {
				String newMD5 = null;
				// 当前在线用户，fdOnlineTime为当前时间
				if (Boolean.TRUE.equals(status)) {
					String fdInfo = (String) PropertyUtils.getProperty(
							baseModel, "fdInfo");
					newMD5 = generateInfo(kmssUser.getUserId(), status,
							fdOnlineTime);
					// 当前在线信息已经发生变化
					if (!newMD5.equals(fdInfo)) {
						PropertyUtils.setProperty(baseModel, "fdOnlineTime",
								fdOnlineTime);
					}
				} else {
					// 当前用户已经离线，fdOnlineTime设置为用户在线其间最后被更改的活动时间
					fdOnlineTime = (Date) PropertyUtils.getProperty(baseModel,
							"fdOnlineTime");
					newMD5 = generateInfo(kmssUser.getUserId(), status,
							fdOnlineTime);
				}
				PropertyUtils.setProperty(baseModel, "fdInfo", newMD5);
				PropertyUtils.setProperty(baseModel, "fdStatus", status);
				// 更新在线退出依然考虑更新类型
				PropertyUtils.setProperty(baseModel, "fdIsExternal",
						kmssUser.getFdIsExternal());
				HttpServletRequest request = Plugin.currentRequest();
				boolean isMobile = false;
				if (request != null) {
					int clientType = MobileUtil.getClientType(request);
					isMobile = (clientType >= 0 && clientType != 20);
				}
				PropertyUtils.setProperty(baseModel, "fdIsMobile", isMobile);
				getHibernateTemplate().update(baseModel);
			}
		} catch (Exception e) {
			if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("", e);
			}
		}
	}

	/**
	 * 根据用户的最后活动时间统计当前用户人数，可以根据权限表过滤排除不该被统计的用户
	 * 
	 * @return
	 */
	@Override
	public long getCurNum() {
		// A null filter counts internal and external users together.
		return getCurNum(null);
	}

	@Override
	public long getCurNum(Boolean isExternal) {
		long num = 0L;
		try {
			// The person ids from sys_org_person_privilege are excluded from the count, capped at
			// Config.getLicPrivCount() rows; getCurrentSession requires a Hibernate session bound
			// to the calling thread.
			List<String> configList = getHibernateTemplate()
					.getSessionFactory()
					.getCurrentSession()
					.createNativeQuery(
							"select fd_person_id from sys_org_person_privilege where 1 = 1 order by fd_id")
					.setMaxResults(Config.getLicPrivCount()).list();

			String table = SysDataDict.getInstance()
					.getModel(Config.INFO_CLASS_NAME).getTable();
			// Counts only non-mobile rows with online status whose last activity falls within the
			// last timeout seconds.
			String sql = "select count(*) from " + table
					+ " where fd_online_time >= :onlineTime "
					+ "and fd_status = :status " + "and fd_is_mobile = :mobile";
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			if (CollectionUtils.isNotEmpty(configList)) {
				int maxSize = 1000;
				if (configList.size() > maxSize) {
					List<List<String>> lists = ArrayUtil.averageAssign(
							configList, maxSize);
					// Splits the exclusion list into several NOT IN clauses in the same way as
					// getTotalNumByDb.
					for (int i = 0; i < lists.size(); i++) {
						List<String> list = lists.get(i);
						sql += " AND fd_person_id NOT IN (:personIds_" + i
								+ ")";
						params.put("personIds_" + i, list);
					}
				} else {
					sql += " AND fd_person_id NOT IN (:personIds)";
					params.put("personIds", configList);
				}
			}
			if (isExternal != null) {
				sql += " and fd_is_external = :isExternal";
			}
			NativeQuery query = getHibernateTemplate().getSessionFactory()
					.getCurrentSession().createSQLQuery(sql);
			query.setParameter("onlineTime", getCriticalTime())
					.setParameter("status", Boolean.TRUE)
					.setParameter("mobile", Boolean.FALSE);
			if (isExternal != null) {
				query.setParameter("isExternal", isExternal);
			}
			for (String key : params.keySet()) {
				query.setParameter(key, params.get(key));
			}
			List<?> results = query.list();
			if (!results.isEmpty()) {
				num = Long.parseLong(results.get(0).toString());
			}
			return num;
		} catch (Exception e) {
			if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("获取当前数量失败！", e);
			}
		}
		return num;
	}

	/**
	 * 根据用户的status、对应的时间、personId以及常量生成md5摘要
	 * 
	 * @param personId
	 * @param status
	 * @param time
	 * @return
	 */
	private String generateInfo(String personId, Boolean status, Date time) {
		String timeString = DateUtil.convertDateToString(time,
				DateUtil.PATTERN_DATETIME);
		// The digest input is person id, then "true" or "false", then the formatted time, then
		// Config.INFO_KEY; a null status throws a NullPointerException.
		String info = personId + status.toString() + timeString
				+ Config.INFO_KEY;
		return MD5Util.getMD5String(info);
	}

	/**
	 * 判断是否需要更新登录次数
	 * 
	 * @param fdLoginTimeSavedInDB
	 *            数据库中记录的fdLoginTime
	 * @param today
	 *            当前登录请求时间
	 * @return
	 */
	protected boolean needCalculateNum(Date fdLoginTimeSavedInDB, Date today) {
		// 相隔超过60S才进行登录次数的统计
		if (today.getTime() - fdLoginTimeSavedInDB.getTime() > calculateIntervalTime * 1000l) {
			// The test is strict: exactly 60,000 ms apart gives false and 61,000 ms gives true. A
			// null stored login time throws, and the caller's catch then skips the whole update.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算两个时间起点的差，返回结果时间戳。
	 */
	private long calTimeSpan(Date startTime, Date endTime) {
		// Callers pass now as startTime, so the result is positive for activity in the past.
		return startTime.getTime() - endTime.getTime();
	}

	private Date getCriticalTime() {
		Calendar calendar = Calendar.getInstance();
		// With timeout at 1800 seconds, a call at 10:00:00 gives 09:30:00 as the earliest activity
		// time that still counts as online.
		calendar.add(Calendar.SECOND, -timeout);
		return calendar.getTime();
	}

	/* 在线人数统计方法结束 */

}
