/*
 * Runs an incremental evaluation pass over application log data. It reads the time the logs were
 * last updated and the time of the previous pass. Only when the logs are newer does it look up
 * each plugin-registered analyzer bean by name and run it over the window from the previous pass
 * to that update time. All analyzers share one KmsEvaluateContext, which collects their result
 * rows; saveData then writes each list through its own service, and only after that is the update
 * time stored as the new analysis time. kmsLogAppConfigService supplies both the stored times and
 * the Hibernate session used for raw SQL.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCMCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskPMCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocMonthCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocRank;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonMonthCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalRank;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateSearchMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCMCountService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskPMCountService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocDetailService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocMonthCountService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocRankService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonMonthCountService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalDetailService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalRankService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateSearchMCountService;
import com.selnotix.kmss.kms.evaluate.task.IKmsLogAnalyzer;
import com.selnotix.kmss.kms.evaluate.task.KmsEvaluateContext;
import com.selnotix.kmss.kms.evaluate.util.PluginUtil;
import com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class KmsEvaluateAnalyzeService {
	Log logger = LogFactory.getLog(KmsEvaluateAnalyzeService.class);
	/**
	 * Holds the last-analysis time under the key pair "doAnalyze" plus the model class name, and
	 * its base DAO provides the session for createSQLQuery, so it must be set before doAnalyze
	 * runs.
	 */
	private IKmsLogAppConfigService kmsLogAppConfigService;
	private IKmsEvaluatePersonMonthCountService kmsEvaluatePersonMonthCountService;
	private IKmsEvaluatePersonalDetailService kmsEvaluatePersonalDetailService;
	private IKmsEvaluatePersonalRankService kmsEvaluatePersonalRankService;
	private IKmsEvaluateDocDetailService kmsEvaluateDocDetailService;
	private IKmsEvaluateDocRankService kmsEvaluateDocRankService;
	private IKmsEvaluateSearchMCountService kmsEvaluateSearchMCountService;
	private IKmsEvaluateAskPMCountService kmsEvaluateAskPMCountService;
	private IKmsEvaluateAskCMCountService kmsEvaluateAskCMCountService;
	private IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService;
	
	public void setKmsLogAppConfigService(
			IKmsLogAppConfigService kmsLogAppConfigService) {
		this.kmsLogAppConfigService = kmsLogAppConfigService;
	}

	/**
	 * Reaches the session through the config service's base DAO on every call and builds a native
	 * SQL query on it.
	 */
	private SQLQuery createSQLQuery(String sql) throws HibernateException, Exception {
		return kmsLogAppConfigService.getBaseDao().getHibernateSession().createSQLQuery(sql);
	}
	
	/**
	 * Returns without doing anything when logging is not initialised, when no log update time is
	 * recorded, or when the start of the window is not strictly earlier than its end. For example,
	 * lastTime 10:00 and newTime 10:00 gives an empty window, so no analyzer runs.
	 */
	public void doAnalyze() throws Exception{
		if(!isLogInit()){
			logger.info("日志未初始化！");
			return;
		}
		Date newTime = getLogUpdateTime();//日志数据更新时间，若为空则不处理
		if(newTime == null){
			return;
		}
		// If no pass has been recorded yet, the window starts at the earliest log row, so the
		// first run covers the whole log history.
		Date lastTime = getLastAnalyzeTime();//上次文档评测时间
		if(lastTime == null){
			lastTime = getLastLogTime();//最早的日志记录时间
		}
		//上次文档评测时间后没有日志时不用运行评测
		if(lastTime == null || lastTime.getTime() >= newTime.getTime())return;
		
		// Any exception from the tasks, the saving or the time update is logged and not rethrown.
		// The stored time then stays as it was, so the next call starts again from the same
		// lastTime.
		try{
			long start = System.currentTimeMillis();
			// Tasks run in list order, and each map must name a bean that implements
			// IKmsLogAnalyzer under "serviceBean". "messageText" is only used in the debug
			// message, and a bean of another type fails the cast inside the try block.
			List<Map<String,String>> tasks = PluginUtil.getTasks();
			// A single context is passed to every task, so all the rows the tasks produce are
			// gathered in one place before anything is written.
			KmsEvaluateContext kmsEvaluateContext = new KmsEvaluateContext();
			for(Map<String,String> map : tasks){
				IKmsLogAnalyzer analyzerTask = (IKmsLogAnalyzer)SpringBeanUtil.getBean(map.get("serviceBean"));
				analyzerTask.execute(lastTime, newTime,kmsEvaluateContext);
				if(logger.isDebugEnabled()){
					logger.debug(new StringBuilder().append("执行完成评测任务：").append(map.get("messageText")).toString());
				}
			}
			// Saving comes before recording newTime. If the order were reversed, a failed save
			// would still advance the stored time, and that window would never be analysed again.
			saveData(kmsEvaluateContext);
			updateLastDate(newTime);
			if(logger.isDebugEnabled()){
				long time = System.currentTimeMillis() - start;
				logger.debug(new StringBuilder().append("执行知识评测消耗时间(ms):").append(time).toString());
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("执行知识评测任务异常", e);
		}
	}
	
	private boolean isLogInit() throws Exception{
		return kmsLogAppConfigService.isLogInit();
	}
	
	
	/**
	 * Because rows are sorted by ascending create time and queryDate keeps only one row, this
	 * yields the earliest log time. It is null when kms_log_app is empty.
	 */
	private Date getLastLogTime() throws Exception {
		String sql =  "select fd_create_time from kms_log_app order by fd_create_time asc";
		return queryDate(sql);
	}
	
	private Date getLastAnalyzeTime() throws Exception{
		return kmsLogAppConfigService.getFdLastTime("doAnalyze",
				"com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAnalyze");
	}
	
	private Date getLogUpdateTime() throws Exception{
		return kmsLogAppConfigService.getLogUpdateTime();
	}
	
	/**
	 * Limits the query to one row and casts its single selected column to Date, returning null
	 * when no row exists. Callers must therefore select exactly one date column.
	 */
	private Date queryDate(String sql) throws Exception {
		List<?> appConfigList = createSQLQuery(sql).setMaxResults(1).list();
		if(!appConfigList.isEmpty()){
			return (Date)appConfigList.get(0);
		}
		return null;
	}
	
	/**
	 * Stores the log update time rather than the current clock under the key pair that
	 * getLastAnalyzeTime reads, so the next window begins exactly where this one ended.
	 */
	private void updateLastDate(Date newTime) throws Exception {
		kmsLogAppConfigService.update("doAnalyze",
				"com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAnalyze",
						newTime);
	}
	
	
	/**
	 * Writes the lists from the context one at a time with update, in a fixed order. The context
	 * is released only after every list has been written; if an update throws, release is not
	 * reached. An empty list makes no call, so an unset service fails only when its list has rows.
	 */
	private void saveData( KmsEvaluateContext kmsEvaluateContext) throws Exception{
		// 个人提问月度信息
		List<KmsEvaluateAskPMCount> askPMCount = kmsEvaluateContext.getKmsEvaluateAskPMCountList();
		for (KmsEvaluateAskPMCount k : askPMCount) {	
			 kmsEvaluateAskPMCountService.update(k);
		}
		// 提问月度信息
		List<KmsEvaluateAskCMCount> askCMCount = kmsEvaluateContext.getKmsEvaluateAskCMCountList();
		for (KmsEvaluateAskCMCount k : askCMCount) {	
			 kmsEvaluateAskCMCountService.update(k);
		}
		
		//文档月度统计信息
		List<KmsEvaluateDocMonthCount> docMonthCountList = kmsEvaluateContext.getKmsEvaluateDocMonthCountList();
		for (KmsEvaluateDocMonthCount k : docMonthCountList) {	
			 kmsEvaluateDocMonthCountService.update(k);
		}
		
		//查询月度统计信息
		List<KmsEvaluateSearchMCount> countList = kmsEvaluateContext.getKmsEvaluateSearchMCountList();
		for (KmsEvaluateSearchMCount k : countList) {	
			kmsEvaluateSearchMCountService.update(k);
		}
		
		
		//文档排名表
		List<KmsEvaluateDocRank> kmsEvaluateDocRankList = kmsEvaluateContext.getKmsEvaluateDocRankList();
		for (KmsEvaluateDocRank k : kmsEvaluateDocRankList) {	
			kmsEvaluateDocRankService.update(k);
		}
		
		//文档排名明细
		List<KmsEvaluateDocDetail> kmsEvaluateDocDetailList = kmsEvaluateContext.getKmsEvaluateDocDetailList();
		for (KmsEvaluateDocDetail k : kmsEvaluateDocDetailList) {	
			kmsEvaluateDocDetailService.update(k);
		}
		
		//个人排名表
		List<KmsEvaluatePersonalRank> kmsEvaluatePersonalRankList = kmsEvaluateContext.getKmsEvaluatePersonalRankList();
		for (KmsEvaluatePersonalRank k : kmsEvaluatePersonalRankList) {	
			kmsEvaluatePersonalRankService.update(k);
		}
		
		//个人排名明细
		List<KmsEvaluatePersonalDetail> kmsEvaluatePersonalDetailList = kmsEvaluateContext.getKmsEvaluatePersonalDetailList();
		for (KmsEvaluatePersonalDetail k : kmsEvaluatePersonalDetailList) {	
			kmsEvaluatePersonalDetailService.update(k);
		}
		//个人月度统计
		List<KmsEvaluatePersonMonthCount> kmsEvaluatePersonMonthCountList = kmsEvaluateContext.getKmsEvaluatePersonMonthCountList();
		for (KmsEvaluatePersonMonthCount k : kmsEvaluatePersonMonthCountList) {	
			kmsEvaluatePersonMonthCountService.update(k);
		}
		
		kmsEvaluateContext.release();
	}
	
	/**
	 * The nine evaluation services are injected through these setters, and each one is used only
	 * in saveData to persist its matching context list.
	 */
	public void setKmsEvaluatePersonMonthCountService(
			IKmsEvaluatePersonMonthCountService kmsEvaluatePersonMonthCountService) {
		this.kmsEvaluatePersonMonthCountService = kmsEvaluatePersonMonthCountService;
	}

	public void setKmsEvaluatePersonalDetailService(
			IKmsEvaluatePersonalDetailService kmsEvaluatePersonalDetailService) {
		this.kmsEvaluatePersonalDetailService = kmsEvaluatePersonalDetailService;
	}

	public void setKmsEvaluatePersonalRankService(
			IKmsEvaluatePersonalRankService kmsEvaluatePersonalRankService) {
		this.kmsEvaluatePersonalRankService = kmsEvaluatePersonalRankService;
	}

	public void setKmsEvaluateDocDetailService(
			IKmsEvaluateDocDetailService kmsEvaluateDocDetailService) {
		this.kmsEvaluateDocDetailService = kmsEvaluateDocDetailService;
	}

	public void setKmsEvaluateDocRankService(
			IKmsEvaluateDocRankService kmsEvaluateDocRankService) {
		this.kmsEvaluateDocRankService = kmsEvaluateDocRankService;
	}

	public void setKmsEvaluateSearchMCountService(
			IKmsEvaluateSearchMCountService kmsEvaluateSearchMCountService) {
		this.kmsEvaluateSearchMCountService = kmsEvaluateSearchMCountService;
	}
	
	public void setKmsEvaluateAskPMCountService(
			IKmsEvaluateAskPMCountService kmsEvaluateAskPMCountService) {
		this.kmsEvaluateAskPMCountService = kmsEvaluateAskPMCountService;
	}

	public void setKmsEvaluateAskCMCountService(
			IKmsEvaluateAskCMCountService kmsEvaluateAskCMCountService) {
		this.kmsEvaluateAskCMCountService = kmsEvaluateAskCMCountService;
	}

	public void setKmsEvaluateDocMonthCountService(
			IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService) {
		this.kmsEvaluateDocMonthCountService = kmsEvaluateDocMonthCountService;
	}
	
}
