/*
 * Keeps a table of search words with counts and last-search data, which backs the prefix
 * suggestions that getRelevantWords returns. search() inserts or updates one word, adding one to
 * its count and stamping the current user and time, while the form-based add and update stamp the
 * current user before saving. saveAssociateWord runs as a scheduled job. It totals
 * button-triggered search records since the last saved sync time into this table in one
 * transaction and stores the new sync time in app config. When the engine type is unset or
 * Elasticsearch, it then pages through rows changed since a second stored time and passes each one
 * to the collect-search-log service. A static flag makes overlapping job runs return at once.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.appconfig.dao.ISysAppConfigDao;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchChineseLegendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchChineseLegend;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchChineseLegendService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchCollectSearchLogService;
import com.selnotix.kmss.sys.ftsearch.util.HtmlEscaper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.transaction.TransactionStatus;

/**
 * 关键字在线词库 服务接口实现
 */
public class SysFtsearchChineseLegendServiceImp extends BaseServiceImp
		implements ISysFtsearchChineseLegendService {

	private static final Log logger = LogFactory.getLog(SysFtsearchChineseLegendServiceImp.class);

	/**
	 * Checked and set under the class lock at the start of saveAssociateWord and cleared in its
	 * finally block, so a second run that arrives during a sync returns instead of waiting.
	 */
	private static volatile boolean locked = false;

	private ISysFtsearchCollectSearchLogService ftsearchCollectSearchLogService;

	/**
	 * Fetched by bean name from the Spring context on first use and cached in the field
	 * afterwards.
	 */
	public ISysFtsearchCollectSearchLogService getSysFtsearchCollectSearchLogService() {
		if (ftsearchCollectSearchLogService == null) {
			ftsearchCollectSearchLogService = (ISysFtsearchCollectSearchLogService) SpringBeanUtil
					.getBean("ftsearchCollectSearchLogService");
		}
		return ftsearchCollectSearchLogService;
	}

	/**
	 * 记录搜索词并累加其搜索次数
	 */
	@Override
	public void search(String keyword) throws Exception {
		// Only the first match is needed, so the page is limited to one row.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(1);
		hqlInfo.setWhereBlock("fdSearchWord = :searchWord");
		hqlInfo.setParameter("searchWord", keyword);
		// 查找同关键字是否存在
		Page page = findPage(hqlInfo);
		SysFtsearchChineseLegend legend = null;
		boolean exists = false;
		// The exists flag, not the legend variable, decides between update and add below.
		if (page.getList().size() > 0) {
			exists = true;// 已存在
			legend = (SysFtsearchChineseLegend) page.getList().get(0);
		}
		if (legend == null) {
			legend = new SysFtsearchChineseLegend();
		}
		// With no user in context, an existing row keeps its previous user fields and a new row
		// leaves them unset.
		SysOrgPerson person = UserUtil.getUser();
		if (person != null) {
			legend.setFdUserId(person.getFdId());
			legend.setFdUserName(person.getFdName());
		}
		legend.setFdSearchTime(new Date());
		// A new row starts at 1; an existing row with a count of 4 becomes 5.
		legend.setFdSearchFrequency(
				legend.getFdSearchFrequency() == null ? 1 : legend.getFdSearchFrequency() + 1);
		legend.setFdSearchWord(keyword);
		// 存储到表中
		if (exists) {
			update(legend);
		} else {
			add(legend);
		}
	}

	/**
	 * 增加
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		UserOperHelper.logAdd(form.getModelClass().getName());
		SysFtsearchChineseLegendForm legendForm = (SysFtsearchChineseLegendForm) form;
		// Requires a logged-in user, because UserUtil.getUser() is dereferenced with no null
		// check; the form's user fields are always overwritten.
		legendForm.setFdUserId(UserUtil.getUser().getFdId());
		legendForm.setFdUserName(UserUtil.getUser().getFdName());
		IBaseModel model = convertFormToModel(form, null, requestContext);
		return add(model);
	}

	/**
	 * 编辑
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		UserOperHelper.logUpdate(form.getModelClass().getName());
		SysFtsearchChineseLegendForm legendForm = (SysFtsearchChineseLegendForm) form;
		// As in add, the editor replaces the stored user fields.
		legendForm.setFdUserId(UserUtil.getUser().getFdId());
		legendForm.setFdUserName(UserUtil.getUser().getFdName());
		IBaseModel model = convertFormToModel(form, null, requestContext);
		update(model);
	}

	/**
	 * 返回某一个关键字的关联关键字
	 */
	@Override
	public List<String> getRelevantWords(String searchWord) throws Exception {
		// Null or empty input returns null, while a search with no matches returns an empty list.
		if(StringUtil.isNull(searchWord)){
			return null;
		}
		// 获得关联关键字显示的数目 ,默认显示10个
		String value = ResourceUtil
				.getKmssConfigString("kmss.ftsearch.relevantWordNum");
		// Any non-empty setting must be an integer, or parseInt throws NumberFormatException.
		int relevantNum = (value == null || "".equals(value)) ? 10 : Integer
				.parseInt(value);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysFtsearchChineseLegend.fdSearchWord");// 只需要关键字名称
		hqlInfo.setOrderBy("fdSearchFrequency desc");// 按照次数降序排序
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(relevantNum);
		// Keeps words that start with the input but are not equal to it, and drops shielded rows;
		// a null flag counts as not shielded. For "java", "javascript" is kept, while "java" and
		// "core java" are not.
		hqlInfo
				.setWhereBlock("fdSearchWord !=:searchWord and fdSearchWord like :searchWord2 and (fdShieldFlag is null or fdShieldFlag != '1') ");
		hqlInfo.setParameter("searchWord", searchWord);
		hqlInfo.setParameter("searchWord2", searchWord + "%");
		Page page = findPage(hqlInfo);
		List<String> list = page.getList();
		List<String> reList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (String legend : list) {// 进行字符转化后再显示
				// Each word is escaped by transValue first and then passed through cleanXSS.
				reList.add(HtmlEscaper.cleanXSS(transValue(legend)));
			}
			return reList;
		}
		return reList;
	}

	/**
	 * Escapes text for HTML display, so "a<b c" becomes "a&lt;b&nbsp;c".
	 */
	private static String transValue(String content) {
		// "&" must be replaced first. Otherwise the "&" in entities added later would be escaped
		// again, turning "<" into "&amp;lt;".
		content = content.replaceAll("&", "&amp;");// 转义符
		content = content.replaceAll("<", "&lt;");
		content = content.replaceAll(" ", "&nbsp;");
		content = content.replaceAll(">", "&gt;");
		// Runs after "<" has been escaped, so the "<br>" tag inserted here stays a real tag.
		content = content.replaceAll("\n", "<br>");
		content = content.replaceAll("\"", "&quot;");
		return content;
	}
	/**
	 * 从关键字搜索日志（SysFtsearchWord）同步到联想词表（SysFtsearchChineseLegend）中
	 */
	@Override
	public void saveAssociateWord(SysQuartzJobContext jobContext) throws Exception {

		// 防止并发同步
		synchronized (SysFtsearchChineseLegendServiceImp.class) {
			// The test and the set happen under one lock, so only one caller can see false and
			// claim the run.
			if (locked) {
				return;
			}
			locked = true;
		}
		logger.info("联想词同步开始！");
		Long startTime = System.currentTimeMillis();
		// The key and field together locate the stored time of the last sync in app config.
		String fdKey = "com.selnotix.kmss.sys.ftsearch.expand.service.spring.SysFtsearchChineseLegendServiceImp";
		String associatefdField = "lastSaveAssociateWordTime";
		Session session = null;
		TransactionStatus tx = null;
		// 是否有已同步数据
		boolean flag = false;

		// This pattern must match the one used when saveLog wrote the value, or the parse below
		// fails.
		String dateTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
		DateFormat df = new SimpleDateFormat(dateTimeFormat);
		ISysAppConfigDao sysAppConfigDao = (ISysAppConfigDao) SpringBeanUtil
				.getBean("sysAppConfigDao");
		Object appValue = null;
		try{
			// 获取上一次的同步时间
			appValue = findLog(sysAppConfigDao, fdKey, associatefdField);
			String fdId = null;
			String value = null;
			if (appValue != null) {
				value = appValue.toString();
				// A non-blank stored time limits the query to newer records; otherwise every
				// button-triggered search is totalled.
				flag = (value != null && value.trim().length() > 0);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("select fdSearchWord,count(*) from SysFtsearchWord ");
			sb.append(" where fdSearchByButton = :fdSearchByButton ");
			if (flag && StringUtil.isNotNull(value)) {
				sb.append(" and fdSearchTime >= :startDate ");
			}
			sb.append(" group by fdSearchWord ");
			session = getBaseDao().getHibernateSession();
			Query query = session.createQuery(sb.toString());
			query.setParameter("fdSearchByButton", Boolean.TRUE);
			if (flag && StringUtil.isNotNull(value)) {
				query.setTimestamp("startDate", df.parse(value));
			}
			// Caps one run at 10000 distinct words.
			query.setMaxResults(10000);// 最大查询条数
			// Taken before the query runs and saved as the next lower bound, so records stamped
			// after this moment are counted by the next run.
			Date syncTime = new Date();
			Iterator it = query.iterate();
			int count = 0;
			Object[] obj = null;
			SysFtsearchChineseLegend model = null;
			while (it.hasNext()) {
				obj = (Object[]) it.next();
				// A null word is treated as "" and a null count as 0.
				String word = (obj[0] == null) ? "" : (String) obj[0];
				Long frequency = (obj[1] == null) ? 0l : (Long) obj[1];
				// 统计处理
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdSearchWord = :fdSearchWord");
				hqlInfo.setParameter("fdSearchWord", word);
				// 查询联想词表中是否已有该词
				List list = this.findList(hqlInfo);
				// The transaction opens on the first row, so a run with no results opens none and
				// skips the commit.
				if (tx == null) {
					tx = TransactionUtils.beginNewTransaction();
				}
				if (list == null || list.size() == 0) {// 表中没有数据就直接保存
					model = new SysFtsearchChineseLegend();
					model.setFdSearchWord(word);
					model.setFdSearchFrequency(frequency);
					model.setFdSearchTime(new Date());
					model.setFdShieldFlag(false);
					this.add(model);
				} else { // 表中原有数据则累加
					model = (SysFtsearchChineseLegend) list.get(0);
					// An existing count of 7 with 3 new searches becomes 10; a null count is
					// replaced by the new count.
					model.setFdSearchFrequency(model.getFdSearchFrequency() == null ? frequency
							: model.getFdSearchFrequency() + frequency);
					model.setFdSearchTime(new Date());
					this.update(model);
				}

				count++;
				// Flushes and clears the session every 5000 words; all words are committed together
				// after the loop, so a failure rolls back every count of the run.
				if (count % 5000 == 0) {
					session.flush();
					session.clear();
				}
				word = null;
				frequency = null;
			}
			// A run with no rows has no open transaction, so the commit is skipped.
			if (count > 0) {
				TransactionUtils.getTransactionManager().commit(tx);
				tx = null;
			}

			// 保存关键字处理进度
			this.saveLog(sysAppConfigDao, df, fdKey, associatefdField,
					syncTime);

			// A failure here goes only to the job log and does not fail the job, because the sync
			// time is already saved.
			try {
				// 收集关键词搜索日志给ES索引使用
				this.collectSearchLog(sysAppConfigDao, df);
			} catch (Exception e) {
				StringWriter stringWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(stringWriter));
				jobContext.logMessage(stringWriter.toString());
			}


		}catch(Exception e){
			logger.error("联想词同步失败", e);
			// The transaction is null when no row was read or when the commit already finished.
			if(tx != null){
				try {
					TransactionUtils.getTransactionManager().rollback(tx);
				} catch (Exception ex) {
					logger.error("回滚事务失败", ex);
				}
			}
			throw e;
		}finally{
			// Clears the flag even when the run fails, so later runs are not blocked.
			locked = false;
		}
		Long endTime = System.currentTimeMillis();
		// Elapsed time in whole seconds, with the remainder dropped.
		logger.info("联想词同步完成！耗时:"+ ((endTime - startTime)/1000) +"秒");
	}

	/**
	 * Sends recent word statistics to the search-log collector in batches, each with its own
	 * transaction and saved progress.
	 */
	private void collectSearchLog(ISysAppConfigDao sysAppConfigDao,
			DateFormat df) throws Exception {
		//只对ES引擎进行默认关键词搜索日志收集
		String engineType = ResourceUtil.getKmssConfigString("sys.ftsearch.config.engineType");
		// Runs only when the engine type is unset or "elasticsearch".
		if(StringUtil.isNull(engineType) || "elasticsearch".equals(engineType)){
			List<String> textFields = new ArrayList<String>();
			LksConfig lksConfig = LksConfigBuilder.getSingletonInstance().getLksConfig(LksConfigBuilder.getLksConfigPath());
			List<LksField> lksFieldList = lksConfig.getDisplayFields();
			// Collects the trimmed names of display fields whose type is content or attachment,
			// skipping blank names.
			for(LksField lksField:lksFieldList){
				if("content".equals(lksField.getFieldType()) || "attachment".equals(lksField.getFieldType())){
					if(lksField.getName()!=null && lksField.getName().trim().length()>0) {
						textFields.add(lksField.getName().trim());
					}
				}
			}
			String fdKey =  "com.selnotix.kmss.sys.ftsearch.db.SearchConfig";
			String collectTimeField = "lastCollectSearchLogTime";

			Object appValue = this.findLog(sysAppConfigDao, fdKey,
					collectTimeField);

			String value = null;
			if (appValue != null) {
				value = appValue.toString();
			}
			Date lastCollectTime = null;
			int maxblock=300;
			Session session = this.getBaseDao().getHibernateSession();
			// Reads batches at offset i*300 while the lower bound stays fixed, and stops when a
			// batch has fewer than 300 rows. With 650 rows the batches hold 300, 300 and 50, and
			// the loop stops after the third.
			for(int i=0;;i++) {
				TransactionStatus tx = TransactionUtils.beginNewTransaction();
				try {
					Query query = session.createQuery("from SysFtsearchChineseLegend where fdSearchTime>:fdSearchTime order by fdSearchTime,fdId");
					if (value != null && value.trim().length() > 0) {
						query.setTimestamp("fdSearchTime", df.parse(value));
					}else {
						// This default lower bound is used when no collect time has been stored.
						query.setTimestamp("fdSearchTime", df.parse("1980-01-01 00:00:00.000"));
					}
					query.setFirstResult(i*maxblock);
					query.setMaxResults(maxblock);
					List<SysFtsearchChineseLegend> list = query.list();
					if(list!=null) {
						for(int m=0;m<list.size();m++) {
							SysFtsearchChineseLegend model = list.get(m);
							// A null frequency is reported as 1.
							int searchCount=1;
							if(model.getFdSearchFrequency()!=null) {
								searchCount = model.getFdSearchFrequency().intValue();
							}
							if(StringUtil.isNull(engineType) || "elasticsearch".equals(engineType)){
								getSysFtsearchCollectSearchLogService().collectSearchLog(model.getFdSearchWord(),searchCount,textFields,model.getFdShieldFlag());
							}
							// Rows are ordered by time, so the last row of a batch has its latest
							// time, and that time is saved as progress.
							if(m==list.size()-1) {
								lastCollectTime = model.getFdSearchTime();
							}

						}
					}
					// The value stays from the previous batch when the current batch is empty, and
					// that value is saved again.
					if(lastCollectTime!=null){
						this.saveLog(sysAppConfigDao, df, fdKey,
								collectTimeField, lastCollectTime);
					}
					TransactionUtils.commit(tx);

					if(list==null || list.size()<maxblock) {
						break;
					}
				}catch(Exception e) {
					if (tx != null) {
						// The exception is rethrown after the rollback, which ends the loop;
						// progress from earlier batches was already saved.
						TransactionUtils.rollback(tx);
						tx = null;
					}
					throw e;
				}
			}
		}
	}

	/**
	 * 查询日志
	 * @param sysAppConfigDao
	 * @param fdKey
	 * @param fdField
	 * @return
	 * @throws Exception
     */
	private Object findLog(ISysAppConfigDao sysAppConfigDao,
			String fdKey, String fdField) throws Exception {
		// Expects findByKey to return a map, since its result is dereferenced with no null check.
		Map map = sysAppConfigDao.findByKey(fdKey);
		return map.get(fdField);
	}

	/**
	 * 保存日志
	 * @param sysAppConfigDao
	 * @param df
	 * @param fdKey
	 * @param fdField
	 * @param value
     * @throws Exception
     */
	private void saveLog(ISysAppConfigDao sysAppConfigDao,
			DateFormat df, String fdKey, String fdField, Date value)
			throws Exception {
		TransactionStatus tx = null;
		try{
			tx = TransactionUtils.beginNewTransaction();
			// Reads every field stored under the key, replaces one field, and writes the map back,
			// so the other fields under the key are kept.
			Map map = sysAppConfigDao.findByKey(fdKey);
			map.put(fdField, df.format(value));
			sysAppConfigDao.add(fdKey, map);
			TransactionUtils.commit(tx);
		}catch(Exception e){
			if(tx != null){
				TransactionUtils.rollback(tx);
			}
			throw e;
		}

	}

}
