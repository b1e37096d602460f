/*
 * Manages scheduled job records by checking each job's cron expression and setting its next run
 * time before saving. Jobs that fail the check are deleted, disabled or rejected. Once the
 * database transaction commits, cluster nodes are told about the change. Initialization matches
 * system jobs from XML configuration against the database, refreshes titles and pinyin, and then
 * asks for a full reschedule. The class also exports system jobs to a workbook with translated,
 * readable columns.
 */
package com.selnotix.kmss.sys.quartz.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.config.design.SysCfgQuartz;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.quartz.SysQuartzConfig;
import com.selnotix.kmss.sys.quartz.dao.ISysQuartzJobDao;
import com.selnotix.kmss.sys.quartz.exception.JobConfigErrorException;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzMessage;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;

/**
 * 定时任务
 */
public class SysQuartzJobServiceImp extends BaseCoreInnerServiceImp implements ISysQuartzJobService, SysQuartzConfig, IEventMulticasterAware {
	private static final Logger logger = LoggerFactory.getLogger(SysQuartzJobServiceImp.class);

	@Override
	public void chgEnabled(final String[] ids, final boolean enabled) throws Exception {
		// Each job is saved through this class's update, so it is checked again; a disabled
		// non-system job fails that check and is deleted instead of saved.
		List jobList = findByPrimaryKeys(ids);
		if (UserOperHelper.allowLogOper("Action_Find", SysQuartzJob.class.getName())) {
			UserOperHelper.setEventType(enabled ? ResourceUtil.getString("sys-quartz:sysQuartzJob.button.enable")
					: ResourceUtil.getString("sys-quartz:sysQuartzJob.button.disable"));
		}
		for (int i = 0; i < jobList.size(); i++) {
			SysQuartzJob jobModel = (SysQuartzJob) jobList.get(i);
			jobModel.setFdEnabled(enabled);
			if (UserOperHelper.allowLogOper("Action_Find", SysQuartzJob.class.getName())) {
				UserOperContentHelper.putFind(jobModel.getFdId(), jobModel.getFdIsSysJob() ? ResourceUtil.getString(jobModel.getFdSubject()) : jobModel.getFdSubject(), SysQuartzJob.class.getName());
			}
			update(jobModel);
		}
	}

	@Override
	public String add(final IBaseModel modelObj) throws Exception {
		// Returns null when the check rejects the job quietly (a disabled non-system job, or one
		// that can never fire and is not required); missing fields or a bad cron expression throw
		// JobConfigErrorException instead.
		SysQuartzJob jobModel = (SysQuartzJob) modelObj;
		// 验证Cron表达式并设置下次运行时间
		if (!validateAndModify(jobModel, false)) {
			return null;
		}
		getBaseDao().add(jobModel);
		// 配置到动态任务
		sendMessageInNeed(jobModel);
		return jobModel.getFdId();
	}

	@Override
	public void update(final IBaseModel modelObj) throws Exception {
		// A job that fails the check is deleted, not saved; the exception cases listed for add are
		// thrown here too.
		SysQuartzJob jobModel = (SysQuartzJob) modelObj;
		// 验证Cron表达式并设置下次运行时间，不通过则删除
		if (!validateAndModify(jobModel, false)) {
			delete(jobModel);
			return;
		}
		if (UserOperHelper.allowLogOper("Service_Update", SysQuartzJob.class.getName())) {
			// The subject is looked up as a resource key, so the log shows the translated title.
			UserOperContentHelper.putUpdate(jobModel.getFdId(), ResourceUtil.getString(jobModel.getFdSubject()),
					SysQuartzJob.class.getName());
		}
		getBaseDao().update(jobModel);
		sendMessageInNeed(jobModel);
	}

	@Override
	public String initName() {
		return ResourceUtil.getString("sysQuartzJob.init.name", "sys-quartz");
	}

	@Override
	public KmssMessages initializeData() {
		KmssMessages messages = new KmssMessages();
		try {
			((ISysQuartzJobDao) getBaseDao()).updateHistoryData();
			syncXML2Db();
			syncSubject2Title();
			// 事务提交后重新调度所有任务
			rescheduleAll();
			messages.addMsg(new KmssMessage("sys-quartz:sysQuartzJob.init.success"));
		} catch (Exception e) {
			// Every failure, including a JobConfigErrorException thrown from update during the
			// title sync, becomes a failure message instead of propagating.
			logger.error(e.toString());
			messages.addError(new KmssMessage("sys-quartz:sysQuartzJob.init.failure", e.toString()), e);
		}
		return messages;
	}

	// 根据fdSubject同步fdTitle和fdTitlePinyin
	private void syncSubject2Title() throws Exception {
		// Every job, system or not, is loaded and saved through update, so each one is checked
		// again and may be deleted here.
		List<SysQuartzJob> list = findList(null, null);
		for (SysQuartzJob job : list) {
			String fdSubject = job.getFdSubject();
			// When the subject is not a resource key with a value, the raw subject becomes the
			// title.
			String fdTitle = ResourceUtil.getString(fdSubject);
			if (StringUtil.isNull(fdTitle)) {
				fdTitle = fdSubject;
			}
			// 保存拼音信息
			job.setFdTitlePinyin(ChinesePinyinComparator.getPinyinStringWithDefaultFormat(fdTitle)
					.toLowerCase().replaceAll("\\W+", ""));
			job.setFdTitle(fdTitle);
			update(job);
		}
	}

	// 以xml为准，修正数据表
	private void syncXML2Db() throws Exception {
		// Only system jobs take part; a database row matches an XML entry when both its service
		// and method names are equal.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysQuartzJob.fdIsSysJob= :fdIsSysJob");
		hqlInfo.setParameter("fdIsSysJob", Boolean.TRUE);
		hqlInfo.setOrderBy(null);
		List dbJobList = findList(hqlInfo);
		List xmlJobList = SysConfigs.getInstance().getQuartzs();
		for (int i = 0; i < xmlJobList.size(); i++) {
			SysCfgQuartz xmlJob = (SysCfgQuartz) xmlJobList.get(i);
			// xml方式的定时任务一定是系统定时任务
			// 如果xml方式的定时任务没有对应的数据库定时任务则新增
			boolean hasDbJob = false;
			// A matched row is removed from the list when it is kept. Whatever remains at the end
			// is deleted, which includes matched rows that failed the check.
			for (int j = dbJobList.size() - 1; j >= 0; j--) {
				SysQuartzJob jobModel = (SysQuartzJob) dbJobList.get(j);
				if (jobModel.getFdJobService().equals(xmlJob.getJobService())
						&& jobModel.getFdJobMethod().equals(xmlJob.getJobMethod())) {
					hasDbJob = true;
					// 验证Cron表达式，通过才更新，否则忽略
					if (validateAndModify(jobModel, true)) {
						dbJobList.remove(j);
						jobModel.setFdSubject(xmlJob.getMessageKey());
						jobModel.setFdDescription(xmlJob.getDescription());
						if (UserOperHelper.allowLogOper("systemInit", SysQuartzJob.class.getName())) {
							UserOperContentHelper.putUpdate(jobModel.getFdId(),
									ResourceUtil.getString(jobModel.getFdSubject()), SysQuartzJob.class.getName());
						}
						getBaseDao().update(jobModel);
					}
					break;
				}
			}
			if (hasDbJob == false) {
				SysQuartzJob jobModel = new SysQuartzJob();
				jobModel.setFdSubject(xmlJob.getMessageKey());
				jobModel.setFdCronExpression(xmlJob.getCronExpression());
				jobModel.setFdIsSysJob(Boolean.TRUE);
				jobModel.setFdJobService(xmlJob.getJobService());
				jobModel.setFdJobMethod(xmlJob.getJobMethod());
				jobModel.setFdDescription(xmlJob.getDescription());
				// Without an enable value in the XML, the model's default enabled state is kept.
				if (!StringUtil.isNull(xmlJob.getEnable())) {
					jobModel.setFdEnabled(Boolean.valueOf(xmlJob.getEnable()));
				}
				// 验证Cron表达式，通过才新增
				if (validateAndModify(jobModel, true)) {
					if (UserOperHelper.allowLogOper("systemInit", SysQuartzJob.class.getName())) {
						UserOperContentHelper.putAdd(jobModel.getFdId(), ResourceUtil.getString(jobModel.getFdSubject()),
								SysQuartzJob.class.getName());
					}
					getBaseDao().add(jobModel);
				}
			}
		}
		// Deletes system rows with no XML entry and matched rows whose cron check failed.
		for (int i = 0; i < dbJobList.size(); i++) {
			getBaseDao().delete((SysQuartzJob) dbJobList.get(i));
		}
	}

	/*
	 * 1、验证Cron表达式； 2、设置任务的下次运行时间或者不启用； 验证通过返回true 。
	 */
	private boolean validateAndModify(final SysQuartzJob job, final boolean ignoreException) {
		// A disabled non-system job is rejected without an error; a disabled system job is still
		// checked.
		if (job.getFdEnabled() == false && job.getFdIsSysJob() == false) {
			return false;
		}
		if (StringUtil.isNull(job.getFdJobService())) {
			// ignoreException picks between logging and returning false (initialization) and
			// throwing (user saves).
			return exceptionHandle(new KmssMessage("errors.required", "fdJobService"), ignoreException, null);
		}
		if (StringUtil.isNull(job.getFdJobMethod())) {
			return exceptionHandle(new KmssMessage("errors.required", "fdJobMethod"), ignoreException, null);
		}
		if (StringUtil.isNull(job.getFdCronExpression())) {
			return exceptionHandle(new KmssMessage("errors.required", "fdCronExpression"), ignoreException, null);
		}
		CronExpression expression = null;
		try {
			expression = new CronExpression(job.getFdCronExpression());
		} catch (ParseException e) {
			return exceptionHandle(new KmssMessage("sys-quartz:sysQuartzJob.error.incorrectCronExpression"), ignoreException, e);
		}
		// Null when the expression has no future fire time, for example a fixed year already past.
		Date d = expression.getNextValidTimeAfter(new Date());
		if (d != null) {
			job.setFdRunTime(d);
			return true;
		} else {
			// The epoch is stored as the run time of a job that will never run.
			job.setFdRunTime(new Date(0));
		}
		// 系统任务不会删除，也就不会给出警告了
		if (job.getFdIsSysJob()) {
			// System jobs are kept but switched off, so they are never deleted.
			job.setFdEnabled(Boolean.FALSE);
			return true;
		}
		// 允许保留不能执行的必需任务
		if (job.getFdRequired()) {
			// Required jobs keep their enabled flag and the epoch run time.
			return true;
		}
		// 对于普通任务，不能启动的任务将会自动删除
		job.setFdEnabled(Boolean.FALSE);
		logger.warn("定时任务：" + job.getFdSubject() + "可能无法执行，因此将删除该任务");
		return false;
	}

	private boolean exceptionHandle(final KmssMessage message, final boolean ignoreException, final Exception cause)
			throws JobConfigErrorException {
		// The parse cause is attached when present.
		JobConfigErrorException e = cause == null ? new JobConfigErrorException(message)
				: new JobConfigErrorException(message, cause);
		if (ignoreException) {
			logger.warn("保存定时任务失败！", e);
			return false;
		} else {
			// Declared boolean so callers can return its result directly; it returns only false,
			// and only when exceptions are ignored.
			throw e;
		}
	}

	@Override
	public void rescheduleAll() {
		// Nothing is sent until the transaction commits. The dispatcher message has its first flag
		// true and the broadcast message has it false.
		multicaster.attatchEvent(new EventOfTransactionCommit(""), new IEventCallBack() {
			@Override
			public void execute(final ApplicationEvent event) throws Throwable {
				// 通知主服务器
				DispatcherCenter.getInstance().sendToDispatcher(new SysQuartzMessage(true, 1),
						"sysQuartzDispatcher");
				// 通知所有服务器
				MessageCenter.getInstance().sendToAll(new SysQuartzMessage(false, 1));
			}
		});
	}

	private void sendMessageInNeed(final SysQuartzJob job) {
		// Disabled jobs send nothing, so the cluster hears of their removal only through a later
		// reschedule.
		if (!job.getFdEnabled()) {
			return;
		}
		// The job is passed as the event source and read back inside the callback after commit.
		multicaster.attatchEvent(new EventOfTransactionCommit(job), new IEventCallBack() {
			@Override
			public void execute(final ApplicationEvent event) throws Throwable {
				SysQuartzJob job = (SysQuartzJob) event.getSource();
				long nextTime = job.getFdRunTime().getTime();
				// The cutoff is 2 h + 1 min = 7,260,000 ms from now; a job due later than that is
				// not announced now.
				if (nextTime > System.currentTimeMillis() + 2 * 3600 * 1000 + 60 * 1000) {// 两个多小时后才执行的任务暂不通知
					return;
				}
				// Run type 4 goes to the dispatcher; any other type goes straight to the server
				// named in fdRunServer.
				boolean defaultNode = job.getFdRunType() == 4;
				String server = job.getFdRunServer();
				SysQuartzMessage message = new SysQuartzMessage(defaultNode, nextTime);
				if (defaultNode) {
					if (logger.isDebugEnabled()) {
						logger.debug("通知定时任务运行主服务器，下次运行时间为：" + new Date(nextTime));
					}
					DispatcherCenter.getInstance().sendToDispatcher(message, "sysQuartzDispatcher");
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("通知指定服务器（" + server + "），下次运行时间为：" + new Date(nextTime));
					}
					MessageCenter.getInstance().sendToServer(message, server);
				}
			}
		});
	}

	/**
	 * Stays null until setEventMulticaster is called; rescheduleAll, and saving an enabled job,
	 * dereference it.
	 */
	private IEventMulticaster multicaster;

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	@Override
	public WorkBook buildWorkBook(Locale locale) throws Exception {
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		String _title = ResourceUtil.getString("sys-quartz:table.sysQuartzJob", locale);
		sheet.setTitle(_title);
		// These are bean property names read with BeanUtils. fdRunTime uses the "nextTime" key
		// only for its header.
		String[] titles = { "fdSubject", "fdDescription", "fdCronExpression", "fdRunTime", "fdRunType", "fdEnabled" };
		for (String title : titles) {
			if (("fdRunTime").equals(title)) {
				title = "nextTime";
			}
			Column col = new Column();
			col.setTitle(ResourceUtil.getString("sys-quartz:sysQuartzJob." + title, locale));
			sheet.addColumn(col);
		}
		List<Object[]> contentList = new ArrayList<Object[]>();
		HQLInfo hqlInfo = new HQLInfo();
		// Only system jobs are exported, and the row limit is lifted so they all fit on one page.
		hqlInfo.setRowSize(Integer.MAX_VALUE);
		hqlInfo.setWhereBlock("sysQuartzJob.fdIsSysJob = :fdIsSysJob");
		hqlInfo.setParameter("fdIsSysJob", Boolean.valueOf(true));
		List<SysQuartzJob> list = findPage(hqlInfo).getList();
		for (SysQuartzJob job : list) {
			if (UserOperHelper.allowLogOper("Action_FindAll", SysQuartzJob.class.getName())) {
				UserOperContentHelper.putFind(job.getFdId(), job.getFdIsSysJob() ? ResourceUtil.getString(job.getFdSubject()) : job.getFdSubject(),
						SysQuartzJob.class.getName());
			}
			Object[] values = new Object[titles.length];
			for (int i = 0; i < titles.length; i++) {
				// BeanUtils gives string forms, which is why the checks below compare against "2",
				// "4" and "true".
				Object _val = BeanUtils.getProperty(job, titles[i]);
				// 处理Cron表达式
				if ("fdCronExpression".equals(titles[i])) {
					_val = buildCronExpression((String) _val, locale);
				}
				// 翻译国际化规则
				if ("fdSubject".equals(titles[i]) || "fdDescription".equals(titles[i])) {
					_val = ResourceUtil.getString((String) _val, locale);
					// 构造fdSubject超链接
					if ("fdSubject".equals(titles[i])) {
						// The subject cell becomes JSON holding the translated text and a link
						// made from the URL prefix and the model URL.
						JSONObject json = new JSONObject();
						json.put("value", _val);
						String fdLink = ModelUtil.getModelUrl(job);
						json.put("fdLink", ResourceUtil.getKmssConfigString("kmss.urlPrefix") + fdLink);
						_val = json;
					}
				}
				if ("fdRunType".equals(titles[i])) {
					// Run types other than 2 and 4 keep their raw string.
					if ("2".equals(_val)) {
						_val = ResourceUtil.getString("sys-quartz:sysQuartzJob.fdRunType.ASSIGNNODE", locale);
					} else if ("4".equals(_val)) {
						_val = ResourceUtil.getString("sys-quartz:sysQuartzJob.fdRunType.SINGLENODE", locale);
					}
				}
				if ("fdRunTime".equals(titles[i])) {
					// The date is read from the model again so it can be formatted for the locale
					// instead of using the BeanUtils string.
					_val = DateUtil.convertDateToString(job.getFdRunTime(), "datetime", locale);
				}
				if ("fdEnabled".equals(titles[i])) {
					if ("true".equals(_val)) {
						_val = ResourceUtil.getString("message.yes", locale);
					} else {
						_val = ResourceUtil.getString("message.no", locale);
					}
				}
				values[i] = _val;
			}
			contentList.add(values);
		}
		sheet.setContentList(contentList);
		workbook.addSheet(sheet);
		workbook.setFilename(_title);
		return workbook;
	}

	/**
	 * Renders a cron expression from largest unit to smallest (year, month, day or weekday, hour,
	 * minute, second) using localized field labels; it needs at least six whitespace-separated
	 * fields.
	 */
	private String buildCronExpression(final String value, final Locale locale) {
		String[] fieldNames = ResourceUtil.getString("sysQuartzJob.cronExpression.fields", "sys-quartz", locale)
				.split(",");
		String[] weekdayNames = ResourceUtil
				.getString("sysQuartzJob.cronExpression.weekdayNames", "sys-quartz", locale)
				.split(",");
		String rtnVal = "";
		// 处理年、月字段
		String[] fields = value.split("\\s+");
		// A six-field expression has no year, so fields[6] is read only when there are seven.
		if (fields.length == 7 && !"*".equals(fields[6])) {
			rtnVal += fields[6] + "(" + fieldNames[6] + ")";
		}
		if (!"*".equals(fields[4])) {
			rtnVal += fields[4] + "(" + fieldNames[4] + ")";
		}
		// 处理X日/周X
		if ("?".equals(fields[5])) { // 周字段为?时使用日字段
			if (!"*".equals(fields[3])) {
				rtnVal += fields[3] + "(" + fieldNames[3] + ")";
			}
		} else {
			if (!"*".equals(fields[5])) {
				for (int i = 0; i < fields[5].length(); i++) {
					char c = fields[5].charAt(i);// 周的数字或者说明符
					// Weekday digits 1 to 7 map to weekdayNames[0..6]; other characters such as L,
					// #, "-" or "," are copied unchanged.
					if (c >= '1' && c <= '7') {
						rtnVal += weekdayNames[c - '1'];
					} else {
						rtnVal += c;
					}
				}
			}
		}
		// 处理时分秒
		for (int i = 2; i >= 0; i--) {
			// Once anything has been added, every smaller field is added too, even "*". For "0 30
			// 8 ? * 2" the output is weekdayNames[1] + "8(" + fieldNames[2] + ")30(" +
			// fieldNames[1] + ")0(" + fieldNames[0] + ")".
			if (!"".equals(rtnVal) || !"*".equals(fields[i])) {
				rtnVal += fields[i] + "(" + fieldNames[i] + ")";
			}
		}
		return rtnVal;
	}

}
