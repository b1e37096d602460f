/*
 * Runs the lifecycle of survey main documents: creating, starting and stopping them, tracking who
 * has not answered, sending reminders, exporting results, importing people and listing surveys in
 * portal lists. A survey starts or stops either from a user action or from a Quartz job that this
 * class registers under the bean name kmPindagateMainService with a method name, so the job method
 * names and keys here must stay in step with the scheduling calls. People who have not answered
 * are kept in km_pindagate_absent through JDBC batches; pressAbsent, getIndagateUserNameInfo and
 * removePersion read or shrink that table. Start, reminder and result notices are built the same
 * way and differ only in key, flag, link and targets. Portal lists read a KmssCache whose loader,
 * installed in afterContextLoaded, calls getDataWithoutAuth with the same JSON key that
 * listPortletByCache builds, and the cached rows are then filtered by the user's authorization
 * ids.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.km.pindagate.bridge.service.IKmPindagateBridgeService;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateMainDao;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateCacheConfig;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;
import com.selnotix.kmss.km.pindagate.questiontype.ITitleTypeHelper;
import com.selnotix.kmss.km.pindagate.questiontype.formfilled.FormFilledHelper;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateStatisticService;
import com.selnotix.kmss.km.pindagate.util.ConfigFacade;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.km.pindagate.util.KmPindagateMessage;
import com.selnotix.kmss.km.pindagate.util.ListUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyExtendContent;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.portal.cache.SysPortalCacheUtil;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.TransactionStatus;
import com.selnotix.kmss.util.ClassUtils;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * 
 * 调查管理-调查单-主文档业务接口实现
 */
public class KmPindagateMainServiceImp extends BaseServiceImp implements
		IKmPindagateMainService, ApplicationListener,
		IMessageReceiver, ContextLoadedListener {

	private static final Log logger = LogFactory.getLog(KmPindagateMainServiceImp.class);

	/**
	 * Handed to the cluster message layer through getMessageQueue; putToKmPindagateMainMap
	 * broadcasts KmPindagateMessage objects to the other nodes.
	 */
	private IMessageQueue messageQueue = new UniqueMessageQueue();

	/**
	 * Static, so every instance of this service shares it. putToKmPindagateMainMap stores
	 * documents here keyed by fdId and removeFromKmPindagateMainMap drops them. listPortletByCache
	 * creates its own KmssCache for the same class instead of using this field.
	 */
	private static KmssCache cache = new KmssCache(KmPindagateMainServiceImp.class);

	/**
	 * Twenty '#' digits and no decimal part, so formula results are written as whole numbers: 42.6
	 * becomes "43". DecimalFormat is not thread-safe, which is why getCellValue locks on this
	 * shared instance.
	 */
	private static DecimalFormat formatter = new DecimalFormat("####################");

	/**
	 * Characters in the range 128 to 255 that formatString keeps; every other character in that
	 * range is removed from imported cell text.
	 */
	private static final String EXCEPT_STRING = "¤§°±·×àáèéêìíòó÷ùúü";

	/**
	 * Number of inserts that addAbsents queues before each executeBatch call.
	 */
	private final int SQL_SIZE = 20;

	private ISysQuartzCoreService sysQuartzCoreService = null;

	private ISysNotifyMainCoreService sysNotifyMainCoreService = null;

	private ISysOrgCoreService sysOrgCoreService = null;

	private IKmPindagateResponseService kmPindagateResponseService = null;

	private ISysAttMainCoreInnerService sysAttMainService = null;

	private IKmPindagateStatisticService kmPindagateStatisticService = null;

	private ISysCategoryMainService sysCategoryMainService = null;

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public void setKmPindagateResponseService(
			IKmPindagateResponseService kmPindagateResponseService) {
		this.kmPindagateResponseService = kmPindagateResponseService;
	}

	public void setSysQuartzCoreService(
			ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setKmPindagateStatisticService(
			IKmPindagateStatisticService kmPindagateStatisticService) {
		this.kmPindagateStatisticService = kmPindagateStatisticService;
	}

	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

	/**
	 * Only casts the message and reads its document. A message that is not a KmPindagateMessage
	 * ends in a ClassCastException.
	 */
	public void receiveMessage(IMessage message) throws Exception {
		((KmPindagateMessage) message).getKmPindagateMain();
	}

	/**
	 * Caches the document only while its finish time lies in the future, so finished surveys and
	 * surveys with no finish time are never cached here. Unless noCluster is set, the document is
	 * then sent to the other cluster nodes, even when it is null or was not cached locally.
	 */
	private void putToKmPindagateMainMap(KmPindagateMain kmPindagateMain,
			boolean noCluster) throws Exception {
		if (kmPindagateMain != null) {
			Date docFinishTime = kmPindagateMain.getDocFinishedTime();
			if (docFinishTime != null
					&& docFinishTime.getTime() > (new Date()).getTime()) {
				cache.put(kmPindagateMain.getFdId(), kmPindagateMain);
			}
		}
		if (noCluster) {
			return;
		}
		MessageCenter.getInstance().sendToOther(
				new KmPindagateMessage(kmPindagateMain));
	}

	private void removeFromKmPindagateMainMap(String key) {
		cache.remove(key);
	}

	/**
	 * 更新为正在调查状态
	 *
	 */
	public void updateStartIndagate(String[] ids) throws Exception {
		// For each id, marks the survey in progress through the DAO and sends the start to-do with
		// the current user as sender. It then reloads the document to fill in the participant
		// count and the publish data. The start job is deleted last, so a survey started by hand
		// is not started a second time by its schedule.
		for (int i = 0; i < ids.length; i++) {
			updateIndagateStatus(ids[i], "31");
			sendNotifyAll(ids[i], UserUtil.getUser());
			KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(
					ids[i], KmPindagateMain.class, true);
			// Only "normal" surveys expand their participant org elements to person ids and record
			// each person as absent until they answer. For these surveys fdParticipantNum holds a
			// count of persons, not of elements.
			if ("normal"
					.equals(kmPindagateMain.getFdPindagateType())) {// 普通调查单
				List<String> idList = sysOrgCoreService
						.expandToPersonIds(kmPindagateMain
								.getIndagateParticipants());
				addAbsents(kmPindagateMain.getFdId(), idList);
				kmPindagateMain.setFdParticipantNum(idList.size());
			} else {
				kmPindagateMain.setFdParticipantNum(kmPindagateMain
						.getFdParticipantNum());
			}
			kmPindagateMain.setDocPublisher(UserUtil.getUser());
			kmPindagateMain.setDocPublishTime(new Date());
			kmPindagateMain.setDocStartTime(new Date());
			// The operation log records each newly set field with a null old value.
			if (UserOperHelper.allowLogOper("updateStartIndagate", getModelName())) {
				UserOperContentHelper.putUpdate(kmPindagateMain)
						.putSimple("docStatus", null,
								kmPindagateMain.getDocStatus())
						.putSimple("fdParticipantNum", null,
								kmPindagateMain.getFdParticipantNum())
						.putSimple("docPublisher", null, kmPindagateMain.getDocPublisher().getFdName())
						.putSimple("docPublishTime", null, DateUtil.convertDateToString(kmPindagateMain.getDocPublishTime(), DateUtil.PATTERN_DATETIME))
						.putSimple("docStartTime", null, DateUtil.convertDateToString(kmPindagateMain.getDocStartTime(), DateUtil.PATTERN_DATETIME))
						;
			}
			// super.update skips this class's update override. Question attachments are therefore
			// not rebound, and the participant count set above is not recomputed from the
			// participant list.
			super.update(kmPindagateMain);
			// 删除开始调查定时任务
			sysQuartzCoreService.delete(kmPindagateMain,
					"kmPindagateMainQuartzStart");
		}
	}

	/**
	 * 更新为正在调查状态（到达创建文档，开始时间后，通过定时进行更新状态）
	 *
	 */
	public void schedulerStartIndagate(SysQuartzJobContext context)
			throws Exception {
		// Quartz entry point registered by saveSchedulerStartPindagate; context.getParameter() is
		// the survey fdId stored as the job parameter.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(
				context.getParameter(), KmPindagateMain.class, true);

		// Reminder jobs need both a finish time and a lead time, because getCronExpression counts
		// back from the finish time by fdBeginNotifyPre.
		if ((kmPindagateMain.getDocFinishedTime() != null)
				&& (kmPindagateMain.getFdBeginNotifyPre() != null)) {
			// 保存发送定时催办通知工作
			saveSchedulerJobAbsent(new RequestContext(), kmPindagateMain);
		}
		if ("normal".equals(kmPindagateMain.getFdPindagateType())) {// 普通调查单
			List<String> idList = sysOrgCoreService
					.expandToPersonIds(kmPindagateMain.getIndagateParticipants());
			addAbsents(kmPindagateMain.getFdId(), idList);
			kmPindagateMain.setFdParticipantNum(idList.size());
		} else {
			kmPindagateMain.setFdParticipantNum(kmPindagateMain
					.getFdParticipantNum());
		}
		// Saved through the DAO directly, bypassing this class's update override and the base
		// service update. The status is then set by a separate DAO call. The start notice names
		// the document creator as sender rather than UserUtil.getUser().
		getBaseDao().update(kmPindagateMain);
		updateIndagateStatus(kmPindagateMain.getFdId(), "31");
		sendNotifyAll(kmPindagateMain.getFdId(), kmPindagateMain.getDocCreator());
		// 删除开始调查定时任务
		sysQuartzCoreService.delete(kmPindagateMain,
				"kmPindagateMainQuartzStart");
	}

	/**
	 * 更新调查单状态
	 *
	 */
	public void updateIndagateStatus(String id, String status)
			throws Exception {
		((IKmPindagateMainDao) getBaseDao()).updateIndagateStatus(id, status);
	}

	/**
	 * 更新为结束调查状态
	 *
	 */
	public void updateStopIndagate(String[] ids) throws Exception {
		// For each id, sets the finished status "32" and stamps the finish time with now,
		// replacing any planned finish time. It removes the start to-do, notifies the result
		// notifiers and refreshes the statistics. It then copies the statistics to history and
		// clears their source data, and finally calls sysQuartzCoreService.delete without a job
		// key, unlike the keyed deletions elsewhere.
		for (int i = 0; i < ids.length; i++) {
			KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(
					ids[i], KmPindagateMain.class, true);
			// Captured before the change so the operation log can show both the old and the new
			// status.
			String oldDocStatus = kmPindagateMain.getDocStatus();
			kmPindagateMain.setDocStatus("32");
			kmPindagateMain.setDocFinishedTime(new Date());
			if (UserOperHelper.allowLogOper("updateStopIndagate", getModelName())) {
				UserOperContentHelper.putUpdate(kmPindagateMain)
						.putSimple("docStatus", oldDocStatus,
								kmPindagateMain.getDocStatus())
						.putSimple("docFinishedTime", null, DateUtil.convertDateToString(kmPindagateMain.getDocFinishedTime(), DateUtil.PATTERN_DATETIME));
			}
			// 移除待办
			sysNotifyMainCoreService.getTodoProvider().remove(kmPindagateMain,
					"kmPindagate.notify.titleStart", null, null);
			// 发送结束通知
			sendResultNotify(kmPindagateMain, UserUtil.getUser());
			// 更新调查单统计结果
			kmPindagateResponseService.updateStatisticResult(kmPindagateMain);
			((IKmPindagateMainDao) getBaseDao()).insertStatisticHistory(ids[i]);
			((IKmPindagateMainDao) getBaseDao()).deleteStatisticSourceData(ids[i]);		
			// 结束的调查文档定时删除
			sysQuartzCoreService.delete(kmPindagateMain);
		}
	}

	/**
	 * 调查到期自动结束
	 *
	 */
	public void schedulerStopIndagate(SysQuartzJobContext context)
			throws Exception {
		// Quartz entry point registered by saveSchedulerStopPindagate. Unlike updateStopIndagate,
		// it keeps the planned finish time, clears the to-do persons instead of removing the
		// to-do, and uses the creator as sender. Statistic history is inserted after
		// updateStatisticResult and before deleteStatisticSourceData, the same order as the manual
		// stop.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(
				context.getParameter(), KmPindagateMain.class, true);
		kmPindagateMain.setDocStatus("32");
		// 更新调查单统计结果
		kmPindagateResponseService.updateStatisticResult(kmPindagateMain);
		((IKmPindagateMainDao) getBaseDao()).insertStatisticHistory(kmPindagateMain.getFdId());
		((IKmPindagateMainDao) getBaseDao()).deleteStatisticSourceData(kmPindagateMain.getFdId());		
		// 移除待办
		sysNotifyMainCoreService.getTodoProvider()
				.clearTodoPersons(kmPindagateMain,
						"kmPindagate.notify.titleStart", null, null);
		// 发送结束通知
		sendResultNotify(kmPindagateMain, kmPindagateMain.getDocCreator());
		// 结束的调查主文档定时删除
		sysQuartzCoreService.delete(kmPindagateMain);
	}

	/**
	 * 结束文档到期自动发送催办通知
	 *
	 */
	public void saveSchedulerJobAbsent(RequestContext requestContext,
			KmPindagateMain kmPindagateMain) throws Exception {

		// 保存任务
		String[] cronExpressions = getCronExpression(requestContext,
				kmPindagateMain).split(";");
		// getCronExpression returns one or more expressions joined by ';'. Each non-blank piece
		// becomes its own job under the shared key kmPindagateMainQuartzAbsent, and every job
		// calls sendNotifyAbsent with the survey id.
		for (String cronExpression : cronExpressions) {
			if (StringUtil.isNotNull(cronExpression)) {
				SysQuartzModelContext quartzContext = new SysQuartzModelContext();
				quartzContext
						.setQuartzJobMethod("sendNotifyAbsent");
				quartzContext
						.setQuartzJobService("kmPindagateMainService");
				quartzContext
						.setQuartzKey("kmPindagateMainQuartzAbsent");
				quartzContext
						.setQuartzParameter(kmPindagateMain.getFdId()
								.toString());
				quartzContext.setQuartzSubject(kmPindagateMain
						.getDocSubject());
				quartzContext.setQuartzCronExpression(cronExpression);
				sysQuartzCoreService.addScheduler(quartzContext,
						kmPindagateMain);
			}
		}
	}

	/**
	 * 在指定日期自动开启调查文档
	 *
	 */
	public void saveSchedulerStartPindagate(RequestContext requestContext,
			KmPindagateMain kmPindagateMain) throws Exception {

		// 保存任务
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		// Registers a job that calls schedulerStartIndagate on this bean with the survey id. The
		// key kmPindagateMainQuartzStart is the one that updateStartIndagate and
		// schedulerStartIndagate delete once the survey has started.
		quartzContext.setQuartzJobMethod("schedulerStartIndagate");
		quartzContext.setQuartzJobService("kmPindagateMainService");
		quartzContext.setQuartzKey("kmPindagateMainQuartzStart");
		quartzContext.setQuartzParameter(kmPindagateMain.getFdId().toString());
		quartzContext.setQuartzSubject(kmPindagateMain.getDocSubject());
		quartzContext.setQuartzCronExpression(getStartCronExpression(
				requestContext, kmPindagateMain));
		sysQuartzCoreService.saveScheduler(quartzContext, kmPindagateMain);
	}

	/**
	 * 开始调查定时器表达式
	 *
	 */
	private String getStartCronExpression(RequestContext requestContext,
			KmPindagateMain kmPindagateMain) {
		// 获取调查单文档开始时间
		StringBuffer cronExpression = new StringBuffer();
		// Builds a Quartz cron expression that fires once at the start time, to the minute:
		// seconds are fixed at 0, day-of-week is '?' and the year is pinned. docStartTime must not
		// be null; onApplicationEvent checks this before scheduling.
		Date docStartTime = kmPindagateMain.getDocStartTime();
		Calendar docStartCalendar = Calendar.getInstance();
		docStartCalendar.setTime(docStartTime);
		int stopMinute = docStartCalendar.get(Calendar.MINUTE);
		int stopHour = docStartCalendar.get(Calendar.HOUR_OF_DAY);
		int stopDay = docStartCalendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based and cron months run from 1 to 12. Minute 30, hour 9, day
		// 5 and Calendar.MONTH 5 give "0 30 9 5 6 ? " followed by the year.
		int stopMonth = docStartCalendar.get(Calendar.MONTH) + 1;
		int stopYear = docStartCalendar.get(Calendar.YEAR);
		// 设置定时任务的cron表达式，在开始时间执行一次
		cronExpression.append("0 ");
		cronExpression.append(stopMinute + " ");
		cronExpression.append(stopHour + " ");
		cronExpression.append(stopDay + " ");
		cronExpression.append(stopMonth + " ");
		cronExpression.append("? " + stopYear);
		return cronExpression.toString();

	}

	/**
	 * 结束文档到期自动结束调查
	 *
	 */
	public void saveSchedulerStopPindagate(RequestContext requestContext,
			KmPindagateMain kmPindagateMain) throws Exception {

		// 保存任务
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		// Registers the job that calls schedulerStopIndagate at the finish time under the key
		// kmPindagateMainQuartzStop, with setQuartzRequired(true).
		quartzContext.setQuartzJobMethod("schedulerStopIndagate");
		quartzContext.setQuartzJobService("kmPindagateMainService");
		quartzContext.setQuartzKey("kmPindagateMainQuartzStop");
		quartzContext.setQuartzParameter(kmPindagateMain.getFdId().toString());
		quartzContext.setQuartzSubject(kmPindagateMain.getDocSubject());
		quartzContext.setQuartzRequired(true);
		quartzContext.setQuartzCronExpression(getStopCronExpression(
				requestContext, kmPindagateMain));
		sysQuartzCoreService.saveScheduler(quartzContext, kmPindagateMain);
	}

	/**
	 * 结束调查定时器表达式
	 *
	 */
	private String getStopCronExpression(RequestContext requestContext,
			KmPindagateMain kmPindagateMain) {
		// 获取调查单文档结束时间
		StringBuffer cronExpression = new StringBuffer();
		// Same cron format as getStartCronExpression, built from docFinishedTime, which must not
		// be null; both callers check it before scheduling.
		Date docFinishedTime = kmPindagateMain.getDocFinishedTime();
		Calendar docFinishedCalendar = Calendar.getInstance();
		docFinishedCalendar.setTime(docFinishedTime);
		int stopMinute = docFinishedCalendar.get(Calendar.MINUTE);
		int stopHour = docFinishedCalendar.get(Calendar.HOUR_OF_DAY);
		int stopDay = docFinishedCalendar.get(Calendar.DAY_OF_MONTH);
		int stopMonth = docFinishedCalendar.get(Calendar.MONTH) + 1;
		int stopYear = docFinishedCalendar.get(Calendar.YEAR);
		// 设置定时任务的cron表达式，在结束时间执行一次
		cronExpression.append("0 ");
		cronExpression.append(stopMinute + " ");
		cronExpression.append(stopHour + " ");
		cronExpression.append(stopDay + " ");
		cronExpression.append(stopMonth + " ");
		cronExpression.append("? " + stopYear);
		return cronExpression.toString();

	}

	/**
	 * 催办发送定时器表达式
	 * 
	 * @param requestContext
	 * @param kmPindagateMain
	 * @return
	 * @throws Exception
	 */
	private String getCronExpression(RequestContext requestContext,
			KmPindagateMain kmPindagateMain) throws Exception {
		// 获取调查单文档结束时间
		StringBuffer cronExpression = new StringBuffer();
		// Builds the reminder schedule. The first reminder fires fdBeginNotifyPre units before the
		// finish time. Up to fdNotifyFrequency - 1 more follow every fdNotifyInterval minutes, and
		// any that would fall after the finish are dropped. fdBeginNotifyPre is unboxed here, so
		// callers check that it is not null.
		Date docFinishedTime = kmPindagateMain.getDocFinishedTime();
		// 催办发送参数
		int fdBeginNotifyPre = kmPindagateMain.getFdBeginNotifyPre();
		// A missing interval defaults to 60 minutes and a missing frequency to a single reminder.
		int fdNotifyInterval = kmPindagateMain.getFdNotifyInterval() == null ? 60
				: kmPindagateMain.getFdNotifyInterval();
		int fdNotifyFrequency = kmPindagateMain.getFdNotifyFrequency() == null ? 1
				: kmPindagateMain.getFdNotifyFrequency();
		Calendar docFinishedCalendar = Calendar.getInstance();
		docFinishedCalendar.setTime(docFinishedTime);
		// Units 1, 2 and 3 subtract minutes, hours or days. Any other unit leaves the first
		// reminder at the finish time itself.
		switch (kmPindagateMain.getFdNotifyTimeUnit()) {
		case 1:
			docFinishedCalendar.add(Calendar.MINUTE, -fdBeginNotifyPre); // 转分钟
			break;
		case 2:
			docFinishedCalendar.add(Calendar.HOUR, -fdBeginNotifyPre); // 转小时
			break;
		case 3:
			docFinishedCalendar.add(Calendar.DATE, -fdBeginNotifyPre); // 转天
			break;
		}
		cronExpression.append(getCronExpression(docFinishedCalendar));
		// Example with finish at 18:00, lead 2, unit 2, interval 30 and frequency 4: reminders
		// fire at 16:00, 16:30, 17:00 and 17:30. With frequency 6, 18:00 is kept because the test
		// uses <=, and 18:30 is dropped. Once one time is dropped, every later one is dropped too.
		for (int i = 1; i < fdNotifyFrequency; i++) {
			docFinishedCalendar.add(Calendar.MINUTE, fdNotifyInterval);
			if (docFinishedCalendar.getTime().getTime() <= docFinishedTime
					.getTime()) {
				cronExpression.append(";");
				cronExpression.append(getCronExpression(docFinishedCalendar));
			}
		}
		return cronExpression.toString();
	}

	/**
	 * Formats one calendar instant as a seven-field cron string "sec min hour day month ? year"
	 * that can fire only once. Minute 5, hour 14, day 1 and Calendar.MONTH 0 give "0 5 14 1 1 ? "
	 * plus the year.
	 */
	private static String getCronExpression(Calendar calendar) {
		StringBuffer sb = new StringBuffer();
		// 秒 分 小时 天 月 周 年
		sb.append("0 ");
		// 分
		sb.append(calendar.get(Calendar.MINUTE) + " ");
		// 小时
		sb.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
		// 天
		sb.append(calendar.get(Calendar.DAY_OF_MONTH) + " ");
		// 月
		sb.append((calendar.get(Calendar.MONTH) + 1) + " ");
		// 周
		sb.append("? ");
		// 年
		sb.append(calendar.get(Calendar.YEAR));
		return sb.toString();
	}

	/**
	 * 调查启动时发送消息提醒
	 * 
	 * @param fdId
	 * @param creator
	 * @throws Exception
	 */
	public void sendNotifyAll(String fdId, SysOrgPerson creator)
			throws Exception {
		// Reloads the document by id, then sends the start notice with flag 1 under the key
		// kmPindagate.notify.titleStart. The stop paths later remove or clear the to-do under that
		// same key. Targets are the participant elements as stored, not expanded to persons. A
		// null creator falls back to the document creator.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(
				fdId, KmPindagateMain.class, true);
		// 发送通知参数
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-pindagate:kmPindagateMain.notify");
		notifyContext.setKey("kmPindagate.notify.titleStart");
		notifyContext.setFlag(1);
		notifyContext.setNotifyType(kmPindagateMain.getFdNotifyType());
		notifyContext
				.setLink(new StringBuilder(
						"/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId=")
						.append(kmPindagateMain.getFdId()).toString());
		// 通知目标
		List targets = new ArrayList();
		targets.addAll(kmPindagateMain.getIndagateParticipants());
		notifyContext.setNotifyTarget(targets);
		// 通知消息替换参数
		NotifyReplace notifyReplace = new NotifyReplace();

		notifyReplace.addReplaceModel(
				"km-pindagate:kmPindagateMain.docCreator",
				kmPindagateMain.getDocCreator(), "fdName");
		notifyReplace.addReplaceText(
				"km-pindagate:kmPindagateMain.docSubject",
				kmPindagateMain.getDocSubject());
		notifyContext.addFdExtendContent(getNotifyExtendContent(
				kmPindagateMain));
		if (creator == null) {
			creator = kmPindagateMain.getDocCreator();
		}
		notifyContext.setDocCreator(creator);
		// 发送消息
		sysNotifyMainCoreService.sendNotify(kmPindagateMain,
				notifyContext, notifyReplace);
	}

	/**
	 * Adds the finish time to the notice as epoch milliseconds in a Date-typed field; a survey
	 * without a finish time sends "0".
	 */
	private NotifyExtendContent getNotifyExtendContent(
			KmPindagateMain kmPindagateMain) {
		NotifyExtendContent content = new NotifyExtendContent();
		content.setKey("docFinishedTime");
		content.setTitleMsgKey("km-pindagate:kmPindagateMain.docFinishedTime");
		long value = kmPindagateMain.getDocFinishedTime() == null ? 0
				: kmPindagateMain.getDocFinishedTime().getTime();
		content.setValue(value + "");
		content.setType("Date");
		content.setDataType("datetime");
		return content;
	}

	/**
	 * Same finish-time field as getNotifyExtendContent, returned as a one-element JSON array with
	 * a numeric value.
	 */
	private JSONArray getExtendContent(
			KmPindagateMain kmPindagateMain) {
		JSONObject nodeJson = new JSONObject();
		nodeJson.accumulate("key", "docFinishedTime");
		nodeJson
				.accumulate("titleMsgKey", "km-pindagate:kmPindagateMain.docFinishedTime");
		nodeJson.accumulate("type", "Date");
		nodeJson.accumulate("dataType", "datetime");
		long value = kmPindagateMain.getDocFinishedTime() == null ? 0
				: kmPindagateMain.getDocFinishedTime().getTime();
		nodeJson.accumulate("value", value);

		JSONArray ctxExt = new JSONArray();
		ctxExt.add(nodeJson);
		return ctxExt;
	}

	/**
	 * 调查结束时发送结果通知给结果通知人
	 * 
	 * @param kmPindagateMain
	 * @param creator
	 * @throws Exception
	 */
	public void sendResultNotify(KmPindagateMain kmPindagateMain,
			SysOrgPerson creator) throws Exception {
		// Returns early when there are no result notifiers. The notice uses flag 2 and links to
		// the results view.
		if (kmPindagateMain.getIndagateResultNotifiers().isEmpty()) {
			return;
		}
		// 发送通知参数
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-pindagate:kmPindagateMain.pindagateOver");
		notifyContext.setKey("kmPindagate.notify.pindagateOver");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(kmPindagateMain.getFdNotifyType());
		notifyContext
				.setLink(new StringBuilder(
						"/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=resultsView&fdId=")
						.append(kmPindagateMain.getFdId()).toString());

		// 通知目标
		List targets = new ArrayList();
		targets.addAll(kmPindagateMain.getIndagateResultNotifiers());
		notifyContext.setNotifyTarget(targets);
		// 通知消息替换参数
		NotifyReplace notifyReplace = new NotifyReplace();

		notifyReplace.addReplaceText(
				"km-pindagate:kmPindagateMain.docSubject",
				kmPindagateMain.getDocSubject());

		notifyContext.addFdExtendContent(getNotifyExtendContent(
				kmPindagateMain));
		if (creator == null) {
			creator = kmPindagateMain.getDocCreator();
		}
		notifyContext.setDocCreator(creator);
		// 发送消息
		sysNotifyMainCoreService.sendNotify(kmPindagateMain,
				notifyContext, notifyReplace);
	}

	/**
	 * Quartz entry point for the reminder jobs from saveSchedulerJobAbsent. A null creator makes
	 * pressAbsent send as the document creator.
	 */
	public void sendNotifyAbsent(SysQuartzJobContext context) throws Exception {
		this.pressAbsent(context.getParameter(), null);
	}

	/**
	 * @Description: 获取已参与调查人员姓名和未参与调查人员姓名
	 */
	public Map getIndagateUserNameInfo(final KmPindagateMain kmPindagateMain) throws Exception {
		// Returns two name lists under "alreadyList" and "absentList", the keys
		// getIndagateUserNameInfoToString reads. Responders come from responses with status "30",
		// with DISTINCT so a person who answered twice is named once; non-responders come from
		// km_pindagate_absent. Because of the LEFT JOINs, a row whose person has no
		// SYS_ORG_ELEMENT entry still appears, with a null name.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		//已参与人员
		String doneSql = "SELECT DISTINCT(ORG.FD_NAME) FROM KM_PINDAGATE_RESPONSE RESPONSE LEFT JOIN SYS_ORG_ELEMENT ORG ON ORG.FD_ID=RESPONSE.DOC_RESPONSER_ID WHERE RESPONSE.DOC_STATUS='30' AND RESPONSE.FD_PINDATATE_ID=?";
		List<String> doneList = getBaseDao().getHibernateSession()
				.createSQLQuery(doneSql)
				.setParameter(0, kmPindagateMain.getFdId())
				.list();
		
		//未参与人员
		String notDoneSql = "SELECT ORG.FD_NAME FROM KM_PINDAGATE_ABSENT PINDAGATE LEFT JOIN SYS_ORG_ELEMENT ORG ON ORG.FD_ID=PINDAGATE.ORG_PERSON_ID WHERE PINDAGATE.PINDAGATE_ID=?";
		List<String> notList = getBaseDao().getHibernateSession()
				.createSQLQuery(notDoneSql).setParameter(0, kmPindagateMain.getFdId())
				.list();
		
		map.put("alreadyList", doneList);
		map.put("absentList", notList);
		return map;
	}

	/**
	 * 获取未参与调查人员
	 * @param fdId 调查单id
	 */
    @Override
    public List<String> getAbsents(String fdId) {
        // Person ids still recorded as absent for the survey, in database order.
        String doneSql = "select org_person_id from km_pindagate_absent where pindagate_id=?";
        return getBaseDao().getHibernateSession().createSQLQuery(doneSql).setParameter(0, fdId).list();
    }

    @Override
    public List<String> getInvestigated(String fdId) {
        // Person ids of every response row for the survey, whatever its status, so a person may
        // appear more than once.
        String doneSql = "select doc_responser_id from km_pindagate_response where fd_pindatate_id=?";
        return getBaseDao().getHibernateSession().createSQLQuery(doneSql).setParameter(0, fdId).list();
    }

	@Override
	public String[] getIndagateUserNameInfoToString(
			KmPindagateMain kmPindagateMain) throws Exception {

		// Index 0 holds the responders and index 1 the non-responders, each joined by
		// getNameToString.
		Map allIndagater = this.getIndagateUserNameInfo(kmPindagateMain);

		String[] indagateNames = new String[2];
		indagateNames[0] = this.getNameToString((List) allIndagater.get("alreadyList"));
		indagateNames[1] = this.getNameToString((List) allIndagater.get("absentList"));

		return indagateNames;
	}

	/**
	 * 将人员姓名列表拼接为以分号分隔的字符串
	 */

	public String getNameToString(List personList) throws Exception {

		// Walks the list backwards, so ["A", "B", "C"] becomes "C; B; A". An empty list gives "".
		// Each element is turned to text with toString, so a null entry throws.
		StringBuffer personNames = new StringBuffer();

		for (int i = personList.size() - 1; i >= 0; i--) {
			personNames.append(personList.get(i).toString());
			if (i > 0) {
				personNames.append("; ");
			}
		}

		return personNames.toString();
	}

	/**
	 * 获取已参与调查人数
	 *
	 */
	private Long getIndagatedParticipantsNum(final KmPindagateMain kmPindagateMain) throws Exception {
		// Counts the distinct creators of status "30" responses to this survey. A count query
		// returns exactly one row, so the first element is the result.
		String hql = " select count( distinct kmPindagateResponse.docCreator) from KmPindagateResponse kmPindagateResponse "
				+ "where kmPindagateResponse.docStatus='30' and kmPindagateResponse.fdQuetionair= ?";
		return (Long) this.getBaseDao().getHibernateTemplate().find(hql, new Object[] { kmPindagateMain }).iterator().next();
	}

	/**
	 * 修改调查单的结束时间
	 *
	 */
	public void updateIndagateEndTime(String fdId, String endTime,
			RequestContext requestContext) throws Exception {
		// An empty endTime clears the finish time; otherwise endTime is parsed as a date-time in
		// the request locale.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(fdId,
				KmPindagateMain.class, true);
		Date docFinishedTime = null;
		if (StringUtil.isNotNull(endTime)) {
			docFinishedTime = DateUtil.convertStringToDate(endTime,
					DateUtil.PATTERN_DATETIME, requestContext.getLocale());
		}
		Date oldDocFinishedTime = kmPindagateMain.getDocFinishedTime();
		kmPindagateMain.setDocFinishedTime(docFinishedTime);
		if (UserOperHelper.allowLogOper("updateIndagateEndTime", getModelName())) {
			UserOperContentHelper.putUpdate(kmPindagateMain)
					.putSimple("docFinishedTime", DateUtil.convertDateToString(oldDocFinishedTime, DateUtil.PATTERN_DATETIME)
					,DateUtil.convertDateToString(kmPindagateMain.getDocFinishedTime(), DateUtil.PATTERN_DATETIME));
		}

		// Goes through this class's update override, so attachments are rebound and, for surveys
		// not yet in progress, the participant count is recomputed.
		super.update(kmPindagateMain);
		// 如果调查单正在调查中，则再次保存定时器各列表信息
		if (kmPindagateMain.getDocStatus().equals("31")) {
			// 删除原有定时任务
			sysQuartzCoreService.delete(kmPindagateMain);
			// 保存结束调查、更新统计、发送结果通知定时器
			if (kmPindagateMain.getDocFinishedTime() != null) {
				// Runs only for status "31"; a survey in any other status keeps its scheduled jobs
				// as they were.
				saveSchedulerStopPindagate(new RequestContext(), kmPindagateMain);
				// 先删除催办定时器
				sysQuartzCoreService.delete(kmPindagateMain,
						"kmPindagateMainQuartzAbsent");

				// 催办发送时间定时任务
				if (kmPindagateMain.getFdBeginNotifyPre() != null) {
					saveSchedulerJobAbsent(new RequestContext(), kmPindagateMain);
				}
			}
		}

	}

	/**
	 * Reacts only to Event_SysFlowFinish events whose source is a KmPindagateMain; every other
	 * event returns at once. Exceptions are wrapped in KmssRuntimeException because
	 * onApplicationEvent cannot throw checked exceptions.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object object = event.getSource();
		if (!(object instanceof KmPindagateMain)) {
			return;
		}

		KmPindagateMain kmPindagateMain = null;
		if (event instanceof Event_SysFlowFinish) {
			try {
				kmPindagateMain = (KmPindagateMain) object;
				// A start time at or after now schedules the start job; a missing or past start
				// time starts the survey at once. In both cases the stop job is scheduled
				// afterwards when a finish time exists.
				if (kmPindagateMain.getDocStartTime() != null
						&& kmPindagateMain.getDocStartTime().getTime() >= System
								.currentTimeMillis()) {
					saveSchedulerStartPindagate(new RequestContext(),
							kmPindagateMain);
				} else {
					// The immediate start sets the status, start time and participant count on the
					// event's object and saves it through this class's update. SendTodoThread and
					// RecordAbsentThread are started with the survey id and not waited for.
					kmPindagateMain.setDocStatus("31");
					kmPindagateMain.setDocStartTime(new Date());
					// 给各相关人发送待办消息
					SendTodoThread sendTodoThread = new SendTodoThread(
							kmPindagateMain.getFdId());
					sendTodoThread.start();
                    // 结束文档定时任务执行保存
	                if (kmPindagateMain.getDocFinishedTime() != null && kmPindagateMain.getFdBeginNotifyPre() != null) {
		                saveSchedulerJobAbsent(new RequestContext(), kmPindagateMain);
	                }
					// 当流程结束后，将未参与调查表添加数据
					// 根据页面中选择的被调查人员信息获取被调查人员，并加入到未回复列表中
					if (kmPindagateMain instanceof ISysWfMainModel) {
						// For normal surveys the count comes from the expanded person ids here,
						// while the absent rows are written by the separate thread.
						if ("normal".equals(kmPindagateMain.getFdPindagateType())) {// 普通调查单
							List<String> idList = sysOrgCoreService
									.expandToPersonIds(kmPindagateMain
											.getIndagateParticipants());
							kmPindagateMain.setFdParticipantNum(idList.size());
							RecordAbsentThread recordAbsentThread = new RecordAbsentThread(
									idList, kmPindagateMain.getFdId());
							recordAbsentThread.start();
						}else{
							kmPindagateMain.setFdParticipantNum(kmPindagateMain.getFdParticipantNum());
						}
					}
					this.update(kmPindagateMain);
				}

				// 保存结束调查、更新统计、发送结果通知定时器
				if (kmPindagateMain.getDocFinishedTime() != null) {
					saveSchedulerStopPindagate(new RequestContext(), kmPindagateMain);
				}
			} catch (Exception e) {
				throw new KmssRuntimeException(e);
			}
		}
	}

	/**
	 * 多人催办
	 */
	public void updatePressAbsentAll(final String[] ids) throws Exception {
		// Sends a reminder for each id with the current user as sender; pressAbsent skips finished
		// surveys.
		for (int i = 0; i < ids.length; i++) {
			pressAbsent(ids[i], UserUtil.getUser());
		}
	}

	/**
	 * 向未参与调查人员发送催办通知
	 */
	@SuppressWarnings("unchecked")
	public void pressAbsent(final String fdId, SysOrgPerson creator) throws Exception {
		// Does nothing for a finished survey (status "32"). Targets are the absent persons matched
		// with sys_org_element through an inner join, so an absent id without an org row is not
		// notified. Each target is loaded through sysOrgCoreService, and the list is built in
		// reverse query order.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(
				fdId, KmPindagateMain.class, true);
		if (kmPindagateMain.getDocStatus().equals("32")) {
			return;
		}
		// 发送通知参数
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-pindagate:kmPindagateMain.pressAbsent");
		notifyContext.setKey("kmPindagate.notify.titleAbsent");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(kmPindagateMain.getFdNotifyType());
		notifyContext
				.setLink(new StringBuilder(
						"/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId=")
						.append(kmPindagateMain.getFdId()).toString());
		// 通知目标
		List absentList = new ArrayList();
		String notDoneSql = "select org.fd_id from sys_org_element org,km_pindagate_absent pindagate "
				+ "where org.fd_id=pindagate.org_person_id and pindagate.pindagate_id=?";
		List absentIdList = getBaseDao().getHibernateSession()
				.createSQLQuery(notDoneSql)
				.setParameter(0, kmPindagateMain.getFdId()).list();
		for (int i = absentIdList.size() - 1; i >= 0; i--) {
			absentList.add(sysOrgCoreService.findByPrimaryKey(absentIdList.get(i).toString()));
		}
		// 被查询的值写入操作日志
		UserOperHelper.logFindAll(absentList, getModelName());
		notifyContext.setNotifyTarget(absentList);
		// 通知消息替换参数
		NotifyReplace notifyReplace = new NotifyReplace();

		notifyReplace.addReplaceModel(
				"km-pindagate:kmPindagateMain.docCreator",
				kmPindagateMain.getDocCreator(), "fdName");
		notifyReplace.addReplaceText(
				"km-pindagate:kmPindagateMain.docSubject",
				kmPindagateMain.getDocSubject());
		notifyContext.addFdExtendContent(getNotifyExtendContent(
				kmPindagateMain));
		if (creator == null) {
			creator = kmPindagateMain.getDocCreator();
		}
		notifyContext.setDocCreator(creator);
		// 发送消息
		sysNotifyMainCoreService.sendNotify(kmPindagateMain,
				notifyContext, notifyReplace);
	}

	/**
	 * 导出调查结果到excel
	 */
	@Override
	public HSSFWorkbook buildWorkBook(String fdId) throws Exception {
		// Returns a one-sheet workbook that always has the three title rows from setTitleCell.
		// Question results are added only when a statistic record exists under the survey's fdId.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) findByPrimaryKey(fdId);
		UserOperHelper.logFind(kmPindagateMain);
		KmPindagateStatistic kmPindagateStatistic = (KmPindagateStatistic) kmPindagateStatisticService
				.findByPrimaryKey(fdId, null, true);
		List questionList = kmPindagateMain.getFdItems();
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		int sheetIndex = 0;
		workbook.setSheetName(sheetIndex, ResourceUtil.getString(
				"kmPindagateQuestion.statistic.export", "km-pindagate"));
		// Passed unchanged to every helper's exportResultExcel.
		int[] params = { 3, 1 };
		setTitleCell(sheet, workbook, kmPindagateMain);
		KmPindagateQuestion kmPindagateQuestion = null;
		HSSFCellStyle questionTitleStyle = ExportExcelUtil
				.getQuestionTitleStyle(workbook);
		HSSFCellStyle normalCellStyle = ExportExcelUtil
				.getNormalCellStyle(workbook);
		HSSFCellStyle secondTitleCellStyle = ExportExcelUtil
				.getSecondTitleCellStyle(workbook);
		if (kmPindagateStatistic != null) {// 判断调查单是否有统计结果
			JSONObject statisticJson = JSONObject.fromObject(kmPindagateStatistic
					.getFdStatistic());
			int len = questionList.size();
			for (int i = 0; i < len; i++) {
				kmPindagateQuestion = (KmPindagateQuestion) questionList.get(i);
				String fdType = kmPindagateQuestion.getFdType();

				// 判断不为调查问卷设置信息
				if (!StringUtil.isNull(fdType)) {
					// ConfigFacade maps each question type to a helper class name, which is loaded
					// reflectively and needs an accessible no-argument constructor. Questions with
					// a blank type are skipped. The statistic entry is read with json-lib's
					// getString, which throws when the question's fdId key is absent.
					String helperClassName = ConfigFacade.getUrl(
							fdType, "helper-className");
					ITitleTypeHelper helper = (ITitleTypeHelper) ClassUtils
							.forName(helperClassName).newInstance();

					helper.exportResultExcel(sheet, workbook,
							kmPindagateQuestion, statisticJson
									.getString(kmPindagateQuestion.getFdId()),
							params, questionTitleStyle, normalCellStyle,
							secondTitleCellStyle);
				}
			}
			// After the per-question output, form-filled results for all questions are written
			// into the same sheet index.
			FormFilledHelper.createTableResult(sheetIndex, workbook,
					questionList, statisticJson, questionTitleStyle,
					normalCellStyle, secondTitleCellStyle);

			return workbook;
		} else {
			return workbook;
		}

	}

	/**
	 * 列头设置
	 */
	private void setTitleCell(HSSFSheet sheet, HSSFWorkbook workbook,
			KmPindagateMain kmPindagateMain) throws Exception {
		// Rows 0 to 2 are merged across columns 0 to 7. They hold the subject, the answered count
		// as "answered/participants" (7 answered of 20 shows "7/20" after the label), and the
		// answer rate.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, (short) 0, (short) 7));
		sheet.addMergedRegion(new CellRangeAddress(1, 1, (short) 0, (short) 7));
		sheet.addMergedRegion(new CellRangeAddress(2, 2, (short) 0, (short) 7));
		HSSFRow firstTitleRow = ExportExcelUtil.buildRow(sheet, 0);
		ExportExcelUtil.buildCell(firstTitleRow, ExportExcelUtil
				.getTitleCellStyle(workbook), kmPindagateMain.getDocSubject(),
				(short) 0);
		HSSFRow secondTitleRow = ExportExcelUtil.buildRow(sheet, 1);
		Long indagatedParticipantsNum = this
				.getIndagatedParticipantsNum(kmPindagateMain);
		String cellValue = ResourceUtil.getString(
				"kmPindagateQuestion.statistic.responseCount", "km-pindagate")
				+ indagatedParticipantsNum
				+ "/"
				+ kmPindagateMain.getFdParticipantNum();
		ExportExcelUtil.buildCell(secondTitleRow, ExportExcelUtil
				.getSecondTitleCellStyle(workbook), cellValue, (short) 0);
		int indagatedParticipantsTotalNum = kmPindagateMain
				.getFdParticipantNum();
		HSSFRow thirdTitleRow = ExportExcelUtil.buildRow(sheet, 2);
		// Example: 7 of 20 participants gives 35.0%, and 1 of 3 gives 33.33%. A participant count
		// of 0 gives 0.0%.
		String thirdTitleValue = ResourceUtil.getString(
				"kmPindagateQuestion.statistic.responsePercentage",
				"km-pindagate")
				+ (indagatedParticipantsTotalNum == 0 ? 0.0 : new BigDecimal((double) indagatedParticipantsNum.longValue()
						/ (double) indagatedParticipantsTotalNum * 100)
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())
				+ "%";
		ExportExcelUtil.buildCell(thirdTitleRow, ExportExcelUtil
				.getSecondTitleCellStyle(workbook), thirdTitleValue, (short) 0);
	}

	/**
	 * 将source按每份约count个拆分为若干子列表
	 * @param source
	 *            待分组
	 * @param count
	 *            每组大小
	 *
	 */
	public static <T> List<List<T>> averageAssign(List<T> source, int count) {
		// Splits the list into n = size / count groups, with at least one group, of nearly equal
		// size; groups do not hold exactly count items. count must be above 0. The sublists are
		// views of source, so source must not change structurally while they are in use.
		List<List<T>> result = new ArrayList<List<T>>();
		int n = source.size() / count;

		if (n < 1) {
			n = 1;
		}
		// 余数
		int remaider = source.size() % n;
		// 平均个数
		int number = source.size() / n;
		int offset = 0;
		// The first size % n groups take one extra item. For 11 items and count 3: n = 3, number =
		// 3 and remainder 2, giving ranges 0–4, 4–8 and 8–11 with sizes 4, 4 and 3. For 12000
		// items and count 5000 the result is two groups of 6000.
		for (int i = 0; i < n; i++) {
			List<T> value = null;
			if (remaider > 0) {
				value = source.subList(i * number + offset, (i + 1) * number
						+ offset + 1);
				remaider--;
				offset++;
			} else {
				value = source.subList(i * number + offset, (i + 1) * number
						+ offset);
			}
			result.add(value);
		}
		return result;
	}

	/* 写入未参与调查记录，已存在的记录不重复写入 */
	@Override
	public void addAbsents(String pindagateId, List<String> personIds)
			throws Exception {
		// Changes personIds in place: ids already recorded for this survey are removed from the
		// caller's list. Null or empty input only logs a warning.
		if (personIds == null || personIds.isEmpty()) {
			logger.warn("写入未参与调查记录表出错,人员为空！");
			return;
		}

		// 将personIds分组查询
		List<List<String>> assigns = averageAssign(new ArrayList<String>(personIds), 5000);
		for (List<String> assign : assigns) {
			String aSql = "select org_person_id from km_pindagate_absent where pindagate_id=? and "
					+ HQLUtil.buildLogicIN("org_person_id", assign);

			// 排除已存在于未参与调查记录表中的人员
			SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(
					aSql);
			query.setString(0, pindagateId);
			List<String> list = query.list();
			if (list.size() > 0) {
				personIds.removeAll(list);
			}
		}

		// Everyone given is already recorded, so nothing is inserted.
		if (personIds.isEmpty()) {
			logger.warn("写入未参与调查记录表时人员为空！");
			return;
		}

		// 去重
		Set<String> ids = new HashSet<String>(personIds);

		// Duplicates are dropped through a HashSet, so the insert order does not follow the input
		// order.
		personIds = new ArrayList<String>(ids);

		// 按照调查单id写入未参与调查表(km_pindagate_absent)
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO km_pindagate_absent ( org_person_id, pindagate_id ) VALUES (?,?)");
		// The inserts use a connection taken from the dataSource bean, not from the Hibernate
		// session used for the lookup above.
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			int x = 0;
			for (int j = 0; j < personIds.size(); j++) {
				ps.setString(1, personIds.get(j));
				ps.setString(2, pindagateId);
				ps.addBatch();
				x++;
				// Flushes after every SQL_SIZE rows and once more at the last row, so 45 ids run
				// batches of 20, 20 and 5. A failure is logged and rolled back but not thrown, so
				// the caller is not told.
				if (j == personIds.size() - 1 || x == SQL_SIZE) {
					ps.executeBatch();
					x = 0;
				}
			}
		} catch (Exception e) {
			logger.error("写入未参与调查记录表出错！", e);
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	@Override
	public void removePersion(final KmPindagateMain kmPindagateMain,
			final String userId) throws SQLException {
		// Deletes the absent row for one person. SQL errors are printed and rolled back but not
		// rethrown.
		StringBuffer sb = new StringBuffer();
		sb.append("delete from km_pindagate_absent where org_person_id=? and pindagate_id=?");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, userId);
			ps.setString(2, kmPindagateMain.getFdId());
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	@Override
	public void addPersion(final KmPindagateMain kmPindagateMain,
			final String orgPersonId) throws Exception {
		// Writes a participant row to km_pindagate_main_partic directly. Unlike the delete
		// methods, it rethrows after the rollback so the caller sees the failure.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO km_pindagate_main_partic ( fd_doc_id, fd_org_id ) VALUES (?,?)");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, kmPindagateMain.getFdId());
			ps.setString(2, orgPersonId);
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	@Override
	public void deletePersion(final KmPindagateMain kmPindagateMain,
			final String userId) throws SQLException {
		// Same statement and error handling as removePersion.
		StringBuffer sb = new StringBuffer();
		sb.append("delete from km_pindagate_absent where org_person_id=? and pindagate_id=?");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, userId);
			ps.setString(2, kmPindagateMain.getFdId());
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}



	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// For each question, those taken from a template (fdFromTmp true) go through
		// cloneAttachmentInfo, and the others with fdSplit false go through setAttachmentInfo.
		// Both rewrite fdQuestionDef so its attachmentIds point at attachments owned by this
		// survey. Questions with fdSplit true or null are left as they are.
		KmPindagateMain pindagateMain = (KmPindagateMain) modelObj;
		List<KmPindagateQuestion> questions = pindagateMain.getFdItems();
		String modelId = pindagateMain.getFdId();
		String modelName = ModelUtil.getModelClassName(pindagateMain);
		for (int i = 0; i < questions.size(); i++) {
			KmPindagateQuestion tmpQuest = questions.get(i);
			String jsonStr = tmpQuest.getFdQuestionDef();
			if ((tmpQuest.getFdFromTmp() != null) && tmpQuest.getFdFromTmp()) {
				jsonStr = cloneAttachmentInfo(modelName, modelId, jsonStr);
				tmpQuest.setFdQuestionDef(jsonStr);
			} else {
				if ((tmpQuest.getFdSplit() != null) && !tmpQuest.getFdSplit()) {
					jsonStr = setAttachmentInfo(modelName, modelId, jsonStr);
					tmpQuest.setFdQuestionDef(jsonStr);
				}
			}
		}
		// The participant count is recomputed only before the survey starts. Once it is in status
		// "31" or "32", it keeps the value set at start plus any later additions.
		if (!"31".equals(pindagateMain.getDocStatus())
				&& !"32".equals(pindagateMain.getDocStatus())) {
			if ("normal".equals(pindagateMain.getFdPindagateType())) {// 普通调查单
				List<String> idList = sysOrgCoreService
						.expandToPersonIds(pindagateMain
								.getIndagateParticipants());
				pindagateMain.setFdParticipantNum(idList.size());
			} else {
				pindagateMain.setFdParticipantNum(pindagateMain
						.getFdParticipantNum());
			}
		}
		super.update(modelObj);
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// A non-empty tmodelName request parameter links the new survey to another model through
		// the bridge service, after the survey is saved.
		String id = super.add(form, requestContext);
		String tmodelName = requestContext.getParameter("tmodelName");
		if (StringUtil.isNotNull(tmodelName)) {
			IKmPindagateBridgeService bridgeService = (IKmPindagateBridgeService) SpringBeanUtil
					.getBean("kmPindagateBridgeService");
			bridgeService.addBridge(form.getFdId(), requestContext);
		}
		return id;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Same attachment pass as update. The participant count is always set here, and
		// fdLastStatNum starts at 0.
		KmPindagateMain pindagateMain = (KmPindagateMain) modelObj;
		List<KmPindagateQuestion> questions = pindagateMain.getFdItems();
		String modelId = pindagateMain.getFdId();
		String modelName = ModelUtil.getModelClassName(pindagateMain);
		for (int i = 0; i < questions.size(); i++) {
			KmPindagateQuestion tmpQuest = questions.get(i);
			String jsonStr = tmpQuest.getFdQuestionDef();
			if ((tmpQuest.getFdFromTmp() != null) && tmpQuest.getFdFromTmp()) {
				jsonStr = cloneAttachmentInfo(modelName, modelId, jsonStr);
				tmpQuest.setFdQuestionDef(jsonStr);
			} else {
				if ((tmpQuest.getFdSplit() != null) && !tmpQuest.getFdSplit()) {
					jsonStr = setAttachmentInfo(modelName, modelId, jsonStr);
					tmpQuest.setFdQuestionDef(jsonStr);
				}
			}
		}
		if ("normal".equals(pindagateMain.getFdPindagateType())) {// 普通调查单
			List<String> idList = sysOrgCoreService
					.expandToPersonIds(pindagateMain
							.getIndagateParticipants());
			pindagateMain.setFdParticipantNum(idList.size());
		} else {
			pindagateMain.setFdParticipantNum(pindagateMain
					.getFdParticipantNum());
		}
		pindagateMain.setFdLastStatNum(0L);
		return (super.add(modelObj));
	}

	@Override
	public String cloneAttachmentInfo(String modelName, String modelId,
			String attJsonStr) throws Exception {
		// Reads the ';'-separated attachmentIds from the question JSON. Attachments owned by
		// another model name are cloned and the clone is bound to this survey; those already under
		// this model name are rebound in place. "a1;a2" with a1 owned by a template gives "c1;a2",
		// where c1 is the clone's id. When no attachment is found, the original JSON is returned.
		JSONObject tmpObj = JSONObject.fromObject(attJsonStr);
		String atts = "";
		if ((tmpObj != null) && !tmpObj.isNullObject()
				&& tmpObj.has("attachmentIds")) {
			atts = tmpObj.getString("attachmentIds");
		}
		if (StringUtil.isNotNull(atts)) {
			List<SysAttMain> attlist = sysAttMainService
					.findByPrimaryKeys(atts.split(";"));
			atts = "";
			for (int j = 0; j < attlist.size(); j++) {
				if (!modelName.equals(attlist.get(j).getFdModelName())) {
					SysAttMain tmpAtt = sysAttMainService.clone(attlist.get(j));
					tmpAtt.setFdModelId(modelId);
					tmpAtt.setFdModelName(modelName);
					sysAttMainService.update(tmpAtt);
					// Each id is prefixed with ';'; substring(1) below removes the leading one.
					atts += ";" + tmpAtt.getFdId();
				} else {
					SysAttMain tmpAtt = attlist.get(j);
					tmpAtt.setFdModelId(modelId);
					tmpAtt.setFdModelName(modelName);
					sysAttMainService.update(tmpAtt);
					atts += ";" + tmpAtt.getFdId();
				}
			}
			if (StringUtil.isNotNull(atts)) {
				tmpObj.put("attachmentIds", atts.substring(1));
				return tmpObj.toString();
			} else
				return attJsonStr;
		}
		return attJsonStr;
	}

	public String setAttachmentInfo(String modelName, String modelId,
			String attJsonStr) throws Exception {
		// Rebinds every listed attachment to this survey without cloning, and treats the text
		// "null" the same as no attachments.
		JSONObject tmpObj = JSONObject.fromObject(attJsonStr);
		String atts = "";
		if ((tmpObj != null) && !tmpObj.isNullObject()
				&& tmpObj.has("attachmentIds")) {
			atts = tmpObj.getString("attachmentIds");
		}
		if (StringUtil.isNotNull(atts) && !"null".equals(atts)) {
			List<SysAttMain> attlist = sysAttMainService
					.findByPrimaryKeys(atts.split(";"));
			atts = "";
			for (int j = 0; j < attlist.size(); j++) {
				SysAttMain tmpAtt = attlist.get(j);
				tmpAtt.setFdModelId(modelId);
				tmpAtt.setFdModelName(modelName);
				sysAttMainService.update(tmpAtt);
				atts += ";" + tmpAtt.getFdId();
			}
			if (StringUtil.isNotNull(atts)) {
				tmpObj.put("attachmentIds", atts.substring(1));
				return tmpObj.toString();
			} else
				return attJsonStr;
		}
		return attJsonStr;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// 删除结果表
		String delteQuestionResponseSql = "delete from km_pindagate_question_res where exists (select fd_id from km_pindagate_response where km_pindagate_response.fd_id=km_pindagate_question_res.fd_pindatate_response_id and fd_pindatate_id=?)";
		// Removes question results and responses with SQL before the base delete. The bridge links
		// and the document itself are deleted only after both statements succeed, since an
		// exception from either statement escapes first.
		String delteResponseSql = "delete from km_pindagate_response where km_pindagate_response.fd_pindatate_id=?";
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		String fdId = modelObj.getFdId();
		// Question results must be deleted first. Their EXISTS subquery finds them through
		// km_pindagate_response rows, which the second statement removes; run the other way round,
		// it would match nothing. The first statement uses its own dataSource connection and the
		// second uses the Hibernate session's connection. conn is closed in the first
		// finally.
		try {
			ps = conn.prepareStatement(delteQuestionResponseSql);
			ps.setString(1, fdId);
			ps.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
		try {
			// Casts to SessionImplementor to reach the session's own JDBC connection. That
			// connection stays open for the session; only the statement is closed.
			ps = ((SessionImplementor) getBaseDao().getHibernateSession()).connection().prepareStatement(delteResponseSql);
			ps.setString(1, modelObj.getFdId());
			ps.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(ps);
		}
		IKmPindagateBridgeService bridgeService = (IKmPindagateBridgeService) SpringBeanUtil
				.getBean("kmPindagateBridgeService");
		bridgeService.deleteBridge(fdId);
		super.delete(modelObj);
	}

	/**
	 * Resends the start to-do with the document creator as sender.
	 */
	@Override
	public void updateSendNotifyAll(String id) throws Exception {
		sendNotifyAll(id, null);
	}

	@Override
	public Map<String, Object> getDataFromAll(final String sql,
			int startNo, int rowSize) throws SQLException {
		// Runs the given SQL as a scrollable read-only result and returns one page of the FD_NAME
		// column joined by ';', together with total and totalPage. startNo is 1-based: startNo 3
		// with rowSize 10 moves 20 rows from the first row, to row 21. rowSize must be above 0.
		StringBuffer sb = new StringBuffer();
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement pstat = null;
		ResultSet rs = null;
		try {
			pstat = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);// 滚动读取
			rs = pstat.executeQuery();
			int total = 0;
			if (rs.next()) {
				rs.first();
				rs.relative((startNo - 1) * rowSize);// 滚动到指定位置

				for (int i = 0; !rs.isAfterLast() && i < rowSize; i++, rs
						.next()) {
					sb.append(rs.getString("FD_NAME")).append(";");
				}
				// total is the number of the last row, so 45 rows with rowSize 10 give totalPage
				// 5. A start past the end gives an empty name string but still reports the totals.
				rs.last();
				total = rs.getRow();
			}
			rtnMap.put("total", total);
			int totalPage = total / rowSize;
			if (total % rowSize != 0) {
				totalPage += 1;
			}
			rtnMap.put("totalPage", totalPage);
			// The trailing ';' is cut before the names are logged and returned.
			String personInfo = sb.toString();
			// 将结果写入操作日志
			if (personInfo.length() > 0) {
				personInfo = personInfo.substring(0, personInfo.length() - 1);
				if (UserOperHelper.allowLogOper("getDataFromAll",
						getModelName())) {
					UserOperContentHelper.putFind("", personInfo,
							getModelName());
				}
			}
			rtnMap.put("personInfo", personInfo);
		} catch (SQLException e) {
			e.printStackTrace();
			// After an SQL error the map is still returned, without total, totalPage or
			// personInfo.
			conn.rollback();
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(pstat);
			JdbcUtils.closeConnection(conn);
		}
		return rtnMap;
	}

	@Override
	public void addNotifyTarget(final KmPindagateMain kmPindagateMain,
			final String orgPersonId) throws Exception {
		// Writes one person to km_pindagate_target for the survey. Errors are printed and rolled
		// back without being rethrown.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO km_pindagate_target ( org_person_id, pindagate_id ) VALUES (?,?)");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, orgPersonId);
			ps.setString(2, kmPindagateMain.getFdId());
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	/* 批量修改调查单参与人员、可查看调查结果人、结果通知人 */
	@Override
	public void changeDocPersonRight(KmPindagateMainForm kmPindagateMainForm,
			RequestContext requestContext) throws Exception {
		// The submitted form is converted once into a template model. Its person lists are applied
		// to each id in fdIds, which is split on ',' or ';' with empty parts skipped.
		KmPindagateMain kmPindagateMain = (KmPindagateMain) convertFormToModel(
				kmPindagateMainForm, null, requestContext);

		String fdIds = requestContext.getParameter("fdIds");
		String oprType = requestContext.getParameter("oprType");
		String checks = requestContext.getParameter("checks");
		if (StringUtil.isNotNull(fdIds)) {
			TransactionStatus status = null;
			for (String fd : fdIds.split("[,;]")) {
				if (StringUtil.isNull(fd)) {
					continue;
				}
				// 每条记录开启一个新事务，单条记录更新失败不影响其他记录
				status = TransactionUtils.beginNewTransaction();
				try {

				KmPindagateMain main = (KmPindagateMain) this.getBaseDao()
						.findByPrimaryKey(fd);

				// 判断操作类型，如=1 待追加的文档
				boolean bolAdd = false;
				// oprType "1" merges the submitted persons into the existing list without
				// duplicates; any other value replaces the list.
				if ("1".equals(oprType)) {
					bolAdd = true;
				}
				// 调查单参与人员
				if (checks.indexOf("indagateParticipant") > -1
						&& kmPindagateMain.getIndagateParticipants() != null
						&& !"30".equals(main.getDocStatus())
						&& !"31".equals(main.getDocStatus())
						&& !"32".equals(main.getDocStatus())) {

					// Reached only when the document's status is none of "30", "31" or "32". In
					// replace mode, an empty submitted list leaves the current participants as
					// they are.
					List lstParticipants = main.getIndagateParticipants();
					if (bolAdd)
						main.setIndagateParticipants(
								ListUtil.mergeListsNoDuplicate(lstParticipants,
										kmPindagateMain
												.getIndagateParticipants()));
					else if (kmPindagateMain.getIndagateParticipants().size() != 0
							&& !bolAdd) {
						main.setIndagateParticipants(kmPindagateMain
								.getIndagateParticipants());
					}
				}

				// 可查看调查结果人
				if (checks.indexOf("indagateResultReader") > -1
						&& kmPindagateMain.getIndagateResultReaders() != null) {

					// Readers can change in any status; in replace mode an empty submitted list
					// clears them.
					List lstResultReaders = main.getIndagateResultReaders();
					if (bolAdd)
						main.setIndagateResultReaders(ListUtil
								.mergeListsNoDuplicate(lstResultReaders,
										kmPindagateMain
												.getIndagateResultReaders()));
					else {
						main.setIndagateResultReaders(kmPindagateMain
								.getIndagateResultReaders());
					}
				}
				// 调查结果通知人
				if (checks.indexOf("indagateResultNotifier") > -1
						&& kmPindagateMain.getIndagateResultNotifiers() != null
						&& !"32".equals(main.getDocStatus())) {

					// Notifiers stay unchanged once the survey is finished (status "32").
					List lstResultNotifiers = main.getIndagateResultNotifiers();

					if (bolAdd)
						main.setIndagateResultNotifiers(ListUtil
								.mergeListsNoDuplicate(lstResultNotifiers,
										kmPindagateMain
												.getIndagateResultNotifiers()));
					else {
						main.setIndagateResultNotifiers(kmPindagateMain
								.getIndagateResultNotifiers());
					}
				}

					// Saved through this class's update, which recounts participants for documents
					// not in status "31" or "32".
					this.update(main);
					// 提交事务
					TransactionUtils.getTransactionManager().commit(status);
				} catch (Exception e) {
					// 异常时回滚本次事务
					TransactionUtils.getTransactionManager().rollback(status);
					// 记录异常信息
					logger.error(e);
				}
			}
		}
	}

	/* 维护页面【可见人员】点击确定后修改可查看调查结果人 */
	@Override
	public void updateIndagateResultReaders(
			KmPindagateMainForm kmPindagateMainForm,
			HttpServletRequest request) throws Exception {
		// Binds the form onto a new model that carries the form's fdId, takes only its reader
		// list, and copies that list onto the stored document. A missing stored document is
		// skipped.
		KmPindagateMain newKmPindagateMain = new KmPindagateMain();

		newKmPindagateMain.setFdId(kmPindagateMainForm.getFdId());
		convertFormToModel(kmPindagateMainForm, newKmPindagateMain,
				new RequestContext(request));

		KmPindagateMain oldKmPindagateMain = (KmPindagateMain) findByPrimaryKey(
				newKmPindagateMain.getFdId(), KmPindagateMain.class, true);

		if (oldKmPindagateMain != null && newKmPindagateMain != null) {
			if (UserOperHelper.allowLogOper("updateIndagateResultReaders", getModelName())) {
				UserOperContentHelper.putUpdate(oldKmPindagateMain)
						.putSimple("indagateResultReaders", oldKmPindagateMain.getIndagateResultReaders()
						, newKmPindagateMain.getIndagateResultReaders());
			}
			oldKmPindagateMain.setIndagateResultReaders(newKmPindagateMain
					.getIndagateResultReaders());

			update(oldKmPindagateMain);
		}

	}

	// 导入导出相关方法（导入人员）
	@Override
	public WorkBook buildTemplateWorkbook(HttpServletRequest request) throws Exception {

		// Builds an empty two-column template (name and login name) with red headers. The file
		// name is also the sheet title and is written to the operation log when logging is
		// allowed.
		String[] baseColumns = {getStr("kmPindagateMain.import.name"), getStr("kmPindagateMain.import.loginName")};
		String filename = getStr("kmPindagateMain.import.templateFile");
		if (UserOperHelper.allowLogOper("downloadTemplate", getModelName())) {
			UserOperContentHelper.putFind("", filename, getModelName());
		}
		WorkBook wb = new WorkBook();
		wb.setLocale(request.getLocale());
		Sheet sheet = new Sheet();
		sheet.setTitle(filename);
		for (int i = 0; i < baseColumns.length; i++) {
			Column col = new Column();
			col.setTitle(baseColumns[i]);
			col.setRedFont(true);
			sheet.addColumn(col);
		}

		List contentList = new ArrayList();

		sheet.addContent(contentList);

		wb.addSheet(sheet);

		wb.setFilename(filename);
		return wb;
	}

	private String getStr(String key) {
		return ResourceUtil.getString(key, "km-pindagate");
	}

	@Override
	public JSONObject addImportData(InputStream inputStream, Locale locale)
			throws Exception {
		// Reads the first sheet. Row 0 is a header, and each later row has the name in column 0
		// and the login name in column 1. A row is accepted when the login name finds a person
		// whose fdName equals the name cell exactly. Rows with both cells blank are skipped and
		// counted neither way.
		Workbook wb = null;
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		JSONObject result = new JSONObject();
		JSONArray titles = new JSONArray();
		JSONArray errorRows = new JSONArray();
		JSONArray otherErrors = new JSONArray();
		JSONObject address = new JSONObject();
		JSONArray addresses = new JSONArray();
		boolean correct = true;
		int columnSize = 2;
		int successCount = 0;
		int failCount = 0;
		try {
			wb = WorkbookFactory.create(inputStream);
			sheet = wb.getSheetAt(0);
		} catch (IOException e) {
			otherErrors.add(e.getMessage());
		} catch (InvalidFormatException e) {
			otherErrors.add(e.getMessage());
		}
		// A file that cannot be opened, has no data row or has too few header cells gets one file
		// error, and no rows are read.
		if (sheet == null || sheet.getLastRowNum() < 1
				|| sheet.getRow(0).getLastCellNum() < columnSize - 1) {
			otherErrors.add(getStr("kmPindagateMain.import.template.fileError"));
		} else {
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				correct = true;
				Row row = sheet.getRow(i);
				// rowIndex is 1-based for display, so sheet row 1 is reported as row 2.
				int rowIndex = i + 1;
				JSONObject errorRow = new JSONObject();
				if (row != null) {
					int j = 0;
					while (j < columnSize) {
						if (!StringUtil.isNull(getCellValue(row.getCell(j)))) {
							break;
						}
						j++;
					}
					if (j == columnSize) {
						continue; // 一行全部为空
					}

					String loginName = getCellValue(row.getCell(1));
					if (StringUtil.isNull(loginName)) {
						addRowError(errorRow, rowIndex, 1, ResourceUtil.getString("kmPindagateMain.import.notnull", "km-pindagate", locale,
								getStr("kmPindagateMain.import.loginName")));
						correct = false;
					} else {
						// Any exception from the lookup, or from using its result, is reported on
						// column 1 as login name not found.
						try {
							SysOrgPerson person = sysOrgCoreService
									.findByLoginName(loginName);
							address.put("id", person.getFdId());
							String name = getCellValue(row.getCell(0));
							if (StringUtil.isNull(name)) {
								addRowError(errorRow, rowIndex, 0, ResourceUtil.getString("kmPindagateMain.import.notnull", "km-pindagate",
										locale, getStr("kmPindagateMain.import.name")));
								correct = false;
							} else if(!name.equals(person.getFdName())){
								addRowError(errorRow, rowIndex, 0, ResourceUtil.getString("kmPindagateMain.import.notfind.name", "km-pindagate",
										locale, getStr("kmPindagateMain.import.name")));
								correct = false;
							} else {
								address.put("name", name);
								if (UserOperHelper.allowLogOper("addImportData", getModelName())) {
									UserOperContentHelper.putFind(person);
								}
							}
						} catch (Exception e) {
							addRowError(errorRow, rowIndex, 1, ResourceUtil.getString("kmPindagateMain.import.notfind", "km-pindagate", locale,
									getStr("kmPindagateMain.import.loginName")));
							correct = false;
						}
					}
					//构造错误行内容
					if (errorRow.get("errRowNumber") != null) {
						JSONArray contents = new JSONArray();
						for (int k = 0; k < columnSize; k++) {
							String value = getCellValue(row.getCell(k));
							contents.add(value);
						}
						errorRow.put("contents", contents);
						errorRows.add(errorRow);
					}
					if (correct) {
						addresses.add(address);
						successCount++;
					} else {
						failCount++;
					}
				}
			}
		}
		// hasError is 1 when any row error or file error exists. The result then gets titles for
		// the error table and a message with success and failure counts; otherwise it gets a
		// success-only message.
		int hasError = 0;// 0表示正常，1表示有错误
		if (otherErrors.size() > 0 || errorRows.size() > 0) {
			hasError = 1;
		}
		result.put("addresses", addresses);
		result.put("hasError", hasError);
		result.put("errorRows", errorRows);
		result.put("otherErrors", otherErrors);
		if (hasError == 1) {
			titles.add(getStr("kmPindagateMain.lineNumber"));
			titles.add(getStr("kmPindagateMain.import.name"));
			titles.add(getStr("kmPindagateMain.import.loginName"));
			titles.add(getStr("kmPindagateMain.errorDetails"));
			result.put("titles", titles);
			String importMsg = ResourceUtil.getString("kmPindagateMain.import.format.msg", "km-pindagate", locale,
					new Object[] { Integer.valueOf(successCount), Integer.valueOf(failCount) });
			result.put("importMsg", importMsg);
		} else {
			String importMsg = ResourceUtil.getString("kmPindagateMain.import.format.msg.succ", "km-pindagate", locale,
					new Object[] { Integer.valueOf(successCount) });
			result.put("importMsg", importMsg);
		}
		return result;
	}

	private void addRowError(JSONObject errorRow, int rowIndex, int colIndex,
			String msg) {
		// Errors on one row accumulate: a call for column 1 after one for column 0 gives
		// errColNumbers "0,1", and the messages are joined with "<br>".
		errorRow.put("errRowNumber", rowIndex);
		if (errorRow.get("errColNumbers") == null) {
			errorRow.put("errColNumbers", colIndex + "");
		} else {
			errorRow.put("errColNumbers", errorRow.getString("errColNumbers")
					+ "," + colIndex);
		}
		if (errorRow.get("errInfos") == null) {
			errorRow.put("errInfos", msg);
		} else {
			errorRow.put("errInfos", errorRow.getString("errInfos") + "<br>"
					+ msg);
		}
	}

	/**
	 * 取得单元格数据
	 *
	 * @param cell
	 * @return
	 */
	public static String getCellValue(Cell cell) {
		// A null cell gives null, which callers treat as blank through StringUtil.isNull. Dates
		// become yyyy-MM-dd text, and error and blank cells become "". Every result is trimmed and
		// passed through formatString.
		if (cell == null) {
			return null;
		}
		String rtnStr = "";
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				SimpleDateFormat sdf = null;
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				rtnStr = sdf.format(cell.getDateCellValue());
			} else {// 取得double型
				// Switching the cell to string type makes POI render the number as text, so 12345
				// reads as "12345" rather than the "12345.0" of Double.toString. The value and the
				// numeric type are then put back.
				Double d = cell.getNumericCellValue();
				cell.setCellType(Cell.CELL_TYPE_STRING);
				rtnStr = cell.getRichStringCellValue().getString();
				cell.setCellValue(d.doubleValue());
				cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			}
			break;
		case Cell.CELL_TYPE_STRING:
			rtnStr = cell.getRichStringCellValue().getString();
			break;
		case Cell.CELL_TYPE_FORMULA:
			// A formula cell is read as its numeric result and formatted without decimals.
			synchronized (formatter) {
				rtnStr = formatter.format(cell.getNumericCellValue());
			}
			break;
		case Cell.CELL_TYPE_BLANK:
			rtnStr = "";
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			rtnStr = new Boolean(cell.getBooleanCellValue()).toString();
			break;
		case Cell.CELL_TYPE_ERROR:
			rtnStr = "";
			break;
		default:
			rtnStr = cell.getRichStringCellValue().getString();
			break;
		}
		return formatString(rtnStr.trim());
	}

	/**
	 * Drops characters from 128 to 255 unless they appear in EXCEPT_STRING; all other characters
	 * are kept. A non-breaking space (160), which trim() does not remove, is dropped here, while
	 * 'é' is kept.
	 */
	public static String formatString(String s) {
		StringBuffer rtnStr = new StringBuffer();
		char c;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c < 128 || c > 255 || !(EXCEPT_STRING.indexOf(c) == -1)) {
				rtnStr.append(c);
			}
		}
		return rtnStr.toString();
	}

	/**
	 * 将组织架构元素转换为SysOrgPerson对象列表
	 *
	 * @param sysOrgElements
	 * @return
	 * @throws Exception
	 */
	private List<SysOrgPerson> toSysOrgPerson(
			List<SysOrgElement> sysOrgElements) throws Exception {
		// Expands each element to its persons with findAllChildren and type 8, keeping the first
		// occurrence of each by List.contains. Null or empty input gives an empty list.
		List<SysOrgPerson> sysOrgPersons = new ArrayList<>();
		if (sysOrgElements != null && !sysOrgElements.isEmpty()) {
			for (SysOrgElement sysOrgElement : sysOrgElements) {
				// 8：人员类型
				List<SysOrgPerson> SysOrgPersons = this.sysOrgCoreService
						.findAllChildren(sysOrgElement, 8);
				if (SysOrgPersons != null && !SysOrgPersons.isEmpty()) {
					for (SysOrgPerson sysOrgPerson : SysOrgPersons) {
						if (!sysOrgPersons.contains(sysOrgPerson)) {
							sysOrgPersons.add(sysOrgPerson);
						}
					}
				}
			}
			return sysOrgPersons;
		}
		return sysOrgPersons;
	}

	// 判断当前用户是否已参与调查
	@Override
	public Boolean getIsResponse(KmPindagateMain kmPindagateMain, String userId)
			throws Exception {
		// True when any response row exists for the person, whatever its status.
		String doneSql = "select * from km_pindagate_response where doc_responser_id=? and fd_pindatate_id=? ";
		SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(
				doneSql);
		query.setString(0, userId);
		query.setString(1, kmPindagateMain.getFdId());
		List list = query.list();
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void deleteStatisticSources(KmPindagateMain kmPindagateMain, String userId)
			throws Exception {
		// Expects the user to have a response: with none, list.get(0) throws before anything is
		// deleted. Only the statistic sources of the first response found are removed.
		String doneSql = "select fd_id from km_pindagate_response where doc_responser_id=? and fd_pindatate_id=? ";
		SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(
				doneSql);
		query.setString(0, userId);
		query.setString(1, kmPindagateMain.getFdId());
		List list = query.list();
		String responseId = list.get(0).toString();

		StringBuffer sb = new StringBuffer();
		sb.append("delete from km_pindagate_statistic_sources where fd_response_id=?");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, responseId);
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	/**
	 * Deletes every question result of one response on its own connection. Failures are printed
	 * and rolled back, not rethrown.
	 */
	public void deleteQuestionRes(final String responseId) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from km_pindagate_question_res where fd_pindatate_response_id=?");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, responseId);
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	// 删除参与人已保存但没有确认的草稿
	@Override
	public void deleteAreadyResponse(final KmPindagateMain kmPindagateMain,
			final String userId) throws Exception {
		// The question results of the first matching response are removed before the response
		// rows, because they are found through the response id. All of the user's response rows
		// for the survey are then deleted, whatever their status.
		String doneSql = "select fd_id from km_pindagate_response where doc_responser_id=? and fd_pindatate_id=?";
		SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(
				doneSql);
		query.setString(0, userId);
		query.setString(1, kmPindagateMain.getFdId());
		List list = query.list();
		if (list.size() > 0) {
			deleteQuestionRes(list.get(0).toString());
		}

		StringBuffer sb = new StringBuffer();
		sb.append("delete from km_pindagate_response where doc_responser_id=? and fd_pindatate_id=?");
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, userId);
			ps.setString(2, kmPindagateMain.getFdId());
			ps.executeUpdate();
		} catch (HibernateException e) {
			e.printStackTrace();
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
		} finally {
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	// 新增人员发送待办
	@Override
	public void addPersonSendTodo(final KmPindagateMain kmPindagateMain,
			int notifyToType, List<SysOrgElement> addPersons) throws Exception {
		// Sends the start to-do only to persons reached from addPersons whose fdId is not the id
		// of a participant element already stored. Nothing is sent when addPersons is empty or the
		// survey has no participants. Any exception is printed and swallowed, so the caller never
		// sees a failure.
		try {
			if (addPersons == null || addPersons.isEmpty()) {
				return;
			}
			// 发送通知参数
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-pindagate:kmPindagateMain.notify");
			notifyContext.setKey("kmPindagate.notify.titleStart");
			notifyContext.setFlag(1);
			notifyContext.setNotifyType(kmPindagateMain.getFdNotifyType());
			notifyContext
					.setLink(new StringBuilder(
							"/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId=")
							.append(kmPindagateMain.getFdId()).toString());

			// 获取调查的人员
			List<SysOrgElement> fdpants = kmPindagateMain
					.getIndagateParticipants();
			if (fdpants.size() > 0) {
				Map<String, Object> pindagatePersonMap = new HashMap<>();

				for (int i = 0; i < fdpants.size(); i++) {
					pindagatePersonMap.put(fdpants.get(i).getFdId(), "");
				}

				// 根据addPersons所传的组织架构对象获取人员
				List<SysOrgPerson> addPindagaters = toSysOrgPerson(addPersons);
				List<SysOrgPerson> notPindagatePersonList = new ArrayList<>();
				for (SysOrgPerson person : addPindagaters) {
					// 未参与调查的人员
					if (!pindagatePersonMap.containsKey(person.getFdId())) {
						notPindagatePersonList.add(person);
					}
				}

				notifyContext.setNotifyTarget(notPindagatePersonList);
				// 通知消息替换参数
				NotifyReplace notifyReplace = new NotifyReplace();

				notifyReplace.addReplaceModel(
						"km-pindagate:kmPindagateMain.docCreator",
						kmPindagateMain.getDocCreator(), "fdName");
				notifyReplace.addReplaceText(
						"km-pindagate:kmPindagateMain.docSubject",
						kmPindagateMain.getDocSubject());
				notifyContext.addFdExtendContent(getNotifyExtendContent(
						kmPindagateMain));
				SysOrgPerson creator = kmPindagateMain.getDocCreator();
				notifyContext.setDocCreator(creator);
				// 发送消息
				sysNotifyMainCoreService.sendNotify(kmPindagateMain,
						notifyContext, notifyReplace);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, ?> listPortlet(RequestContext request)
			throws Exception {
		// Type "all" tries the cache first. An empty cache result, or any other type, falls back
		// to a live HQL query: statuses "31" and "32", authorization check readpindagate, newest
		// first, at most rowsize rows. The map holds datas for the classic view and page for the
		// other views.
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		List rtnlist = null;
		Page page = Page.getEmptyPage();
		JSONArray datas = new JSONArray();
		String para = request.getParameter("rowsize"); // 首页展示的行数
		int rowsize = 10;// 每页的行数
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		String type = request.getParameter("type"); // 类型（所有调查单和我的调查单）
		String fdCategoryId = request.getParameter("fdCategoryId");
		String dataview = request.getParameter("dataview"); // 衍生的dataview
		if ("all".equals(type)) {
			if (logger.isDebugEnabled()) {
				logger.debug("调查管理部件【所有流程】走缓存逻辑");
			}
			rtnlist = listPortletByCache(request);
		}
		if (ArrayUtil.isEmpty(rtnlist)) {// 缓存逻辑中不存在数据，或没有缓存
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "";
			// fdHierarchyId is an 'x'-delimited id chain. Replacing 'x' with ',' and cutting the
			// first and last character turns "x1x2x" into "1,2", the ids that the "my" filter
			// matches against participants.
			String hierarchyIds = UserUtil.getUser().getFdHierarchyId()
					.replace("x", ",");
			hierarchyIds = hierarchyIds.substring(1, hierarchyIds.length() - 1);

			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmPindagateMain.docStatus in('31','32') ");
			if ("my".equals(type)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmPindagateMain.indagateParticipants.fdId in ("
								+ HQLUtil.replaceToSQLString(hierarchyIds)
								+ ")");
			}

			if (StringUtil.isNotNull(fdCategoryId)) {
				String templateProperty = "kmPindagateMain.kmPindagateTemplate";
				whereBlock = StringUtil
						.linkString(
								whereBlock,
								" and ",
								CategoryUtil.buildChildrenWhereBlock(
										fdCategoryId, null, templateProperty,
										hqlInfo));
			}
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setDistinctType(1);
			hqlInfo.setCheckParam(
					SysAuthConstant.CheckType.AuthCheck, "readpindagate");
			hqlInfo.setOrderBy("docCreateTime desc");
			hqlInfo.setGetCount(false);
			hqlInfo.setRowSize(rowsize);

			// A scope other than "no" limits the list to documents published after the date
			// PortletTimeUtil derives from the scope.
			String scope = request.getParameter("scope"); // 首页展示内容的时间范围
			if (StringUtil.isNotNull(scope) && !scope.equals("no")) {
				String block = hqlInfo.getWhereBlock();
				hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
						"kmPindagateMain.docPublishTime > :fdEndTime"));
				hqlInfo.setParameter("fdEndTime",
						PortletTimeUtil.getDateByScope(scope));
			}

			page = this.findPage(hqlInfo);
			if ("classic".equals(dataview)) {
				List<KmPindagateMain> list = page.getList();
				for (KmPindagateMain kmPindagateMain : list) {
					JSONObject data = new JSONObject();
					data.put("text", kmPindagateMain.getDocSubject());
					// Cloud portals get creator objects and, when isNew is "true", info-wrapped
					// created and category values. Other portals get the creator's name, a date
					// string and catehref.
					if (request.isCloud()) {
						// 新版首页
						boolean isNew = "true".equals(request
								.getParameter("isNew")) ? true : false;
						data.put("creator",
								ListDataUtil.buildCreator(kmPindagateMain
										.getDocCreator()));
						if (isNew) {
							data.put(
									"created",
									ListDataUtil.buildIinfo(kmPindagateMain
											.getDocCreateTime().getTime()));
							data.put(
									"cateName",
									ListDataUtil
											.buildIinfo(
													null,
													kmPindagateMain
															.getKmPindagateTemplate()
															.getFdName(),
													"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
															+ kmPindagateMain
																	.getKmPindagateTemplate()
																	.getFdId(),
													null, null));
						} else {
							data.put("created", kmPindagateMain
									.getDocCreateTime().getTime());
							data.put("cateName", kmPindagateMain
									.getKmPindagateTemplate().getFdName());
							data.put(
									"cateHref",
									"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
											+ kmPindagateMain
													.getKmPindagateTemplate()
													.getFdId());
						}
					} else {
						// 旧版首页
						data.put("creator", kmPindagateMain.getDocCreator()
								.getFdName());
						data.put("created", DateUtil.convertDateToString(
								kmPindagateMain.getDocCreateTime(), "date",
								null));
						data.put(
								"catehref",
								"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
										+ kmPindagateMain
												.getKmPindagateTemplate()
												.getFdId());
					}

					StringBuffer sb = new StringBuffer();
					sb.append("/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add");
					sb.append("&pindageteId=" + kmPindagateMain.getFdId());
					data.put("href", sb.toString());
					datas.add(data);
				}
			}
		} else {// 缓存逻辑中存在数据
			// Cached rows are already maps in the classic shape, so they go straight into datas,
			// or into the page list for the other views.
			if ("classic".equals(dataview)) {
				datas = new JSONArray();
				datas.addAll(rtnlist);
			} else {
				page.setList(rtnlist);
			}
		}
		rtnMap.put("datas", datas); // classic模式datas有数据，imges模式下datas无数据
		rtnMap.put("page", page);
		return rtnMap;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Map> listPortletByCache(RequestContext request)
			throws Exception {
		// isPermission true means the user may see every survey, so no per-row filtering is done
		// below.
		Boolean isPermission = SysPortalCacheUtil
				.getPermission(KmPindagateMainServiceImp.class.getName());
		// 最终返回数据
		List<Map> rtnList = new ArrayList<Map>();

		List<Map> mainList = new ArrayList<Map>();
		List authOrgIds = new ArrayList();

		// A blank category becomes "all" so the key matches what getDataWithoutAuth expects; it
		// adds a category filter only for values other than "all".
		String fdCategoryId = request.getParameter("fdCategoryId");
		// 首页门户新建的页面,fdCategoryId为空
		if (StringUtil.isNull(fdCategoryId)) {
			fdCategoryId = "all";
		}
		String _rowsize = request.getParameter("rowsize"); // 首页展示的行数
		int rowsize = 10;// 每页的行数
		if (!StringUtil.isNull(_rowsize)) {
			rowsize = Integer.parseInt(_rowsize);
		}
		String scope = request.getParameter("scope"); // 首页展示内容的时间范围
		// The key is an ordered fastjson object, so its text keeps insertion order and the same
		// parameters always give the same key string. The loader parses this text back in
		// getDataWithoutAuth, so any field added here must also be read there.
		KmssCache cache = new KmssCache(
				KmPindagateMainServiceImp.class);
		// 缓存key值，区分分类、时间范围、语言等
		com.alibaba.fastjson.JSONObject cacheKey = new com.alibaba.fastjson.JSONObject(
				true);
		cacheKey.put("fdCategoryId", fdCategoryId);
		cacheKey.put("scope", scope);

		String country = SysLangUtil.getCurrentLocaleCountry();
		if (country == null) {
			country = "CN";
		}
		cacheKey.put("country", country);
		// 新版本首页新增
		if (request.isCloud()) {
			boolean isNew2 = "true".equals(request.getParameter("isNew2")) ? true
					: false;
			boolean isNew = "true".equals(request.getParameter("isNew")) ? true
					: false;
			cacheKey.put("isNew", isNew);
			cacheKey.put("isNew2", isNew2);
			cacheKey.put("cloud", true);
		}
		// 输出缓存配置信息
		if (logger.isDebugEnabled()
				&& StringUtil.isNotNull(request.getParameter("cacheConfig"))) {
			CacheConfig config = CacheConfig
					.get(KmPindagateMainServiceImp.class);
			logger.debug("【调查管理配置】缓存最大内存数量：" + config.maxElementsInMemory
					+ "，缓存类型："
					+ (config.cacheType == 1 ? "本地(Ehcache)"
							: config.cacheType == 2 ? "集群(Ehcache)"
									: config.cacheType == 3 ? "Redis" : "-")
					+ "，缓存查询数量：" + new KmPindagateCacheConfig().getCacheSearchCount());
		}
		// A miss runs the loader installed in afterContextLoaded. An empty result sends
		// listPortlet to its live query.
		mainList = (List) cache.get(cacheKey.toString());
		if (ArrayUtil.isEmpty(mainList)) {
			return rtnList;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("调查管理门户部件数据【从缓存中获取数据】："
					+ "缓存数量=" + mainList.size());
		}
		// 用户所有的角色组的Id列表
		if (!isPermission) {
			// Without full permission, a row is kept when authReaderFlag is true or when its
			// authPermissions share an id with the user's authorization org ids.
			authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		}
		// Example: with a cache search count of 100, rowsize 10 and only 6 readable rows, num ends
		// at 4. The cache holds exactly 100 rows, so readable rows may lie beyond it, and
		// getDataWithAuth runs. A cache of 40 rows with 6 readable simply returns those 6.
		int num = rowsize;// 该变量保存待取的数量
		for (int i = 0; i < mainList.size(); i++) {
			if (num == 0)
				break;
			Map map = new HashMap(mainList.get(i));// 复制一份，避免修改缓存中的数据
			// 是否有可查看全部的权限
			if (!isPermission) {
				// 【判断权限逻辑】
				Boolean authReaderFlag = (Boolean) map.get("authReaderFlag");
				if (authReaderFlag == null || !authReaderFlag) {
					List<String> authPermissions = (List<String>) map
							.get("authPermissions");
					Boolean permission = ArrayUtil.isListIntersect(
							authPermissions, authOrgIds);
					if (!permission) {
						continue;
					}
				}
			}
			// 纯粹为了减少数据量
			try {
				map.remove("authReaderFlag");
				map.remove("authPermissions");
			} catch (Exception e) {
				// ignore.
			}
			num--;
			rtnList.add(map);
		}
		// 当num变量不为0且缓存的数据量刚好等于全查的数量，说明缓存可能不准确，需要实时查询
		if (num != 0
				&& mainList.size() == new KmPindagateCacheConfig()
						.getCacheSearchCount()) {
			if (logger.isDebugEnabled()) {
				logger.debug("调查管理门户部件数据【缓存命中率不够，需要实时查询】，"
						+ "命中的数量：" + mainList.size() + "，请求需要的数量：" + rowsize);
			}
			rtnList = getDataWithAuth(rowsize, fdCategoryId, request);
		}
		return rtnList;
	}

	@SuppressWarnings("rawtypes")
	private List<Map> getDataWithAuth(int rowsize, String fdCategoryId,
			RequestContext request) throws Exception {
		// 有权限的数据（权限判断后得到的真实数据）
		List<Map> datas = new ArrayList<Map>();
		// Same query as the fallback in listPortlet, but starting from page 1 and with the
		// template null-checked. Only the classic view fills the result; other views get an empty
		// list.
		if (logger.isDebugEnabled()) {
			logger.debug("调查管理部件数据【带权限实时查询】，需要查询数据库");
		}
		Page page = Page.getEmptyPage();// 分页信息
		String type = request.getParameter("type"); // 类型（所有调查单和我的调查单）
		String dataview = request.getParameter("dataview"); // 衍生的dataview
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		String hierarchyIds = UserUtil.getUser().getFdHierarchyId()
				.replace("x", ",");
		hierarchyIds = hierarchyIds.substring(1, hierarchyIds.length() - 1);

		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmPindagateMain.docStatus in('31','32') ");
		if ("my".equals(type)) {
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							"kmPindagateMain.indagateParticipants.fdId in ("
									+ HQLUtil
											.replaceToSQLString(hierarchyIds)
									+ ")");
		}
		// "all" and blank both mean no category filter.
		if (StringUtil.isNotNull(fdCategoryId) && !"all".equals(fdCategoryId)) {
			String templateProperty = "kmPindagateMain.kmPindagateTemplate";
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					CategoryUtil.buildChildrenWhereBlock(fdCategoryId, null,
							templateProperty, hqlInfo));
		}
		hqlInfo.setDistinctType(1);
		// 权限过滤
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				"readpindagate");
		String scope = request.getParameter("scope"); // 首页展示内容的时间范围
		if (StringUtil.isNotNull(scope) && !scope.equals("no")) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmPindagateMain.docPublishTime > :fdEndTime");
			hqlInfo.setParameter("fdEndTime",
					PortletTimeUtil.getDateByScope(scope));
		}
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);// 不查询count
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("docCreateTime desc");
		page = this.findPage(hqlInfo);
		if ("classic".equals(dataview)) {// 经典模式
			List<KmPindagateMain> list = page.getList();
			for (KmPindagateMain kmPindagateMain : list) {
				JSONObject data = new JSONObject();
				data.put("text", kmPindagateMain.getDocSubject());
				if (request.isCloud()) {// 用于新版门户
					boolean isNew = "true".equals(request.getParameter("isNew")) ? true
							: false;
					data.put("creator", ListDataUtil.buildCreator(kmPindagateMain
							.getDocCreator()));
					if (isNew) {
						data.put("created", ListDataUtil.buildIinfo(kmPindagateMain
								.getDocCreateTime().getTime()));
						if (kmPindagateMain.getKmPindagateTemplate() != null) {
							data.put("cateName", ListDataUtil.buildIinfo(null,
									kmPindagateMain.getKmPindagateTemplate()
											.getFdName(),
									"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
											+ kmPindagateMain
													.getKmPindagateTemplate()
													.getFdId(), null,
									null));
						}
					} else {
						data.put("created", kmPindagateMain.getDocCreateTime()
								.getTime());
						if (kmPindagateMain.getKmPindagateTemplate() != null) {
							data.put("cateName", kmPindagateMain
									.getKmPindagateTemplate().getFdName());
							data.put(
									"cateHref",
									"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
											+ kmPindagateMain
													.getKmPindagateTemplate()
													.getFdId());
						}
					}
				} else {
					data.put("creator", kmPindagateMain.getDocCreator()
							.getFdName());
					data.put("created", DateUtil.convertDateToString(
							kmPindagateMain.getDocCreateTime(), "date", null));
					if (kmPindagateMain.getKmPindagateTemplate() != null) {
						data.put(
								"catehref",
								"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
										+ kmPindagateMain
												.getKmPindagateTemplate()
												.getFdId());
					}
				}
				StringBuffer sb = new StringBuffer();
				sb.append("/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add");
				sb.append("&pindageteId=" + kmPindagateMain.getFdId());
				data.put("href", sb.toString());
				datas.add(data);
			}
		}
		return datas;

	}

	/**
	 * 不带权限查询调查数据，返回值用于缓存
	 */
	@SuppressWarnings("rawtypes")
	private List getDataWithoutAuth(String key) throws Exception {
		// Loader for the portlet cache. It queries up to getCacheSearchCount newest documents
		// without an authorization check. Each row stores either authReaderFlag true or the union
		// of reader and editor org ids, which listPortletByCache filters on later.
		List datas = new ArrayList();
		com.alibaba.fastjson.JSONObject cacheKey = com.alibaba.fastjson.JSONObject
				.parseObject(key);
		String fdCategoryId = cacheKey.getString("fdCategoryId");
		String scope = cacheKey.getString("scope");
		HQLInfo hqlInfo = new HQLInfo();

		// 新版本首页新增
		Boolean isCloud = cacheKey.getBoolean("cloud");
		Boolean isNew = cacheKey.getBoolean("isNew");

		String whereBlock = "";
		if (StringUtil.isNotNull(scope) && !scope.equals("no")) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmPindagateMain.docPublishTime > :fdEndTime");
			hqlInfo.setParameter("fdEndTime",
					PortletTimeUtil.getDateByScope(scope));
		}

		// ---------------- 常规逻辑 ------------------
		String parentName = null;
		// For a real category, the filter covers its child categories, and the category name is
		// fetched only for the debug log.
		if (StringUtil.isNotNull(fdCategoryId) && !"all".equals(fdCategoryId)) {// 非所有分类
			if (StringUtil.isNotNull(fdCategoryId)) {
				SysCategoryMain category = (SysCategoryMain) sysCategoryMainService
						.findByPrimaryKey(fdCategoryId);
				String templateProperty = "kmPindagateMain.kmPindagateTemplate";
				whereBlock = StringUtil
						.linkString(
								whereBlock,
								" and ",
								CategoryUtil.buildChildrenWhereBlock(
										fdCategoryId, null, templateProperty,
										hqlInfo));
				parentName = category.getFdName();
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("调查管理部件数据【不带权限实时查询数据】：cacheKey=" + key
					+ "，需要查询数据库"
					+ (StringUtil.isNotNull(parentName) ? "，当前分类：" + parentName
							: ""));
		}
		// 设置whereBlock的值
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setPageNo(1);
		// The cache is filled with exactly this many rows at most, which is the count
		// listPortletByCache compares against to decide on a live query.
		hqlInfo.setRowSize(new KmPindagateCacheConfig().getCacheSearchCount()); // 只查询N条
		hqlInfo.setGetCount(false);// 不查询count
		hqlInfo.setOrderBy("docCreateTime desc");
		// ---------------- 查询准备 (结束) ------------------

		hqlInfo.setDistinctType(1);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);

		// ---------- 缓存（优化性能）----------
		List<KmPindagateMain> rtnList = findPage(hqlInfo)
				.getList();// 只查询N条
		// ---------- 缓存（优化性能）----------
		// 可查看权限
		Map<String, List<String>> readers = SysPortalCacheUtil
				.getAuthIdsByModel(rtnList, "km_pindagate_main_areader",
						"fd_doc_id", "fd_org_id");
		// 可编辑权限
		Map<String, List<String>> editors = SysPortalCacheUtil
				.getAuthIdsByModel(rtnList, "km_pindagate_main_aeditor",
						"fd_doc_id", "fd_org_id");
		// 开始强转KmPindagateMain对象
		for (int i = 0; i < rtnList.size(); i++) {
			// Reader and editor ids were loaded for all rows at once from
			// km_pindagate_main_areader and km_pindagate_main_aeditor, keyed by document id.
			KmPindagateMain kmPindagateMain = rtnList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// Cloud rows carry only the display fields. Other rows also keep fdId, subject, status
			// and the start and finish times beside the older display fields.
			if (BooleanUtils.isTrue(isCloud)) {// 用于新版云首页展示
				// 基础信息
				map.put("text", kmPindagateMain.getDocSubject());
				map.put("creator",
						ListDataUtil.buildCreator(kmPindagateMain
								.getDocCreator()));
				if (BooleanUtils.isTrue(isNew)) {
					map.put("created", ListDataUtil.buildIinfo(kmPindagateMain
							.getDocCreateTime().getTime()));
					if (kmPindagateMain.getKmPindagateTemplate() != null) {
						map.put("cateName",
								ListDataUtil
										.buildIinfo(
												null,
												kmPindagateMain
														.getKmPindagateTemplate()
														.getFdName(),
												"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
														+ kmPindagateMain
																.getKmPindagateTemplate()
																.getFdId(),
												null, null));
					}
				} else {
					map.put("created", kmPindagateMain.getDocCreateTime()
							.getTime());
					if (kmPindagateMain.getKmPindagateTemplate() != null) {
						map.put("cateName", kmPindagateMain
								.getKmPindagateTemplate().getFdName());
						map.put("cateHref",
								"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
										+ kmPindagateMain
												.getKmPindagateTemplate()
												.getFdId());
					}

				}
			} else {
				// 基础信息
				map.put("fdId", kmPindagateMain.getFdId());
				map.put("docSubject", kmPindagateMain.getDocSubject());
				map.put("docStatus", kmPindagateMain.getDocStatus());
				map.put("docStartTime", kmPindagateMain.getDocStartTime());
				map.put("docFinishedTime", kmPindagateMain.getDocFinishedTime());
				// 旧版本，适用于老版本
				map.put("text", kmPindagateMain.getDocSubject());
				map.put("creator", kmPindagateMain.getDocCreator().getFdName());
				map.put("created", DateUtil.convertDateToString(
						kmPindagateMain.getDocCreateTime(), "date", null));
				if (kmPindagateMain.getKmPindagateTemplate() != null) {
					map.put("catehref",
							"/km/pindagate/km_pindagate_ui/index.jsp?treeNode=participate&nodeType=TEMPLATE&categoryId="
									+ kmPindagateMain.getKmPindagateTemplate()
											.getFdId());
				}

			}
			// 【判断可查看权限】可查看者不含所有人且文档未开放全员阅读时，记录可查看、可编辑的组织
			if (!SysPortalCacheUtil.isContainsEveryone(readers.get(kmPindagateMain
					.getFdId()))
					&& (kmPindagateMain.getAuthReaderFlag() == null
							|| !kmPindagateMain.getAuthReaderFlag())) {
				// 合并可查看（areader，aallreaders）单独可编辑（aeditor），合并可看编辑
				List<String> authPermissions = new ArrayList<String>();
				// The union of reader and editor ids becomes authPermissions. Rows whose readers
				// include everyone, or whose document has authReaderFlag set, get authReaderFlag
				// instead.
				ArrayUtil.concatTwoList(
						readers.get(kmPindagateMain.getFdId()),
						authPermissions);
				ArrayUtil.concatTwoList(
						editors.get(kmPindagateMain.getFdId()),
						authPermissions);
				map.put("authPermissions", authPermissions);
			} else {
				// 所有人可查看，直接标记即可
				map.put("authReaderFlag", new Boolean(true));
			}
			StringBuffer sb = new StringBuffer();
			sb.append("/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add");
			sb.append("&pindageteId=" + kmPindagateMain.getFdId());
			map.put("href", sb.toString());
			datas.add(map);
		}
		return datas;
	}
	
	public void addPindagatePerson(String pindagateMainId, String[] addOrgIds, 
			String[] indagateResultReaderIds, String[] indagateResultNotifierIds)throws Exception{
		// Returns without any change when the id is blank or no org ids are given.
		if(StringUtil.isNull(pindagateMainId) ||addOrgIds ==null || addOrgIds.length==0)
			return;
		KmPindagateMain main = (KmPindagateMain) this.findByPrimaryKey(pindagateMainId);
		List<String> addIdList = Arrays.asList(addOrgIds);
		List<String> addList = new ArrayList<String>();
		List<SysOrgElement> pindagaters = main.getIndagateParticipants();
		if(!ArrayUtil.isEmpty(pindagaters)){
			// pids[0] holds all current participant ids joined by '|'. An id is skipped when it
			// occurs anywhere in that text.
			String[] pids = ArrayUtil.joinProperty(pindagaters, "fdId", "|");
			for(String id : addIdList){
				if(pids[0].indexOf(id)>-1){	//排除已有的调查人员ID	
					continue;
				}
				addList.add(id);
			}
		}
		if(!ArrayUtil.isEmpty(addList)){
			// The new elements receive the start to-do and are appended to the participants. The
			// count grows by the persons that remain after the exclusion steps.
			List<SysOrgElement> addElements = this.sysOrgCoreService.findByPrimaryKeys(addList.toArray(new String[0]));
			List<String> personIds = sysOrgCoreService.expandToPersonIds(addList);	//将组织ID转化为人员ID
			//排除已在未参与调查记录表中的记录
			String hql = " select orgPersonId from KmPindagateAbsent where  pindagateId =:pindagateId and orgPersonId in(:addList)";
			List<String> exceptIds = this.getBaseDao().getHibernateSession().createQuery(hql)
										.setParameter("pindagateId",pindagateMainId)
										.setParameterList("addList",addList).list();
			if(!ArrayUtil.isEmpty(exceptIds)){
				personIds.removeAll(exceptIds);
			}
			//写入未参与调查记录表
			addAbsents(pindagateMainId, personIds);				
			// 发送通知参数
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-pindagate:kmPindagateMain.notify");
			notifyContext.setKey("kmPindagate.notify.titleStart");
			notifyContext.setFlag(1);
			notifyContext.setNotifyType(main.getFdNotifyType());
			notifyContext.setLink(
					new StringBuilder("/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId=")
							.append(main.getFdId()).toString());

			//通知目标
			notifyContext.setNotifyTarget(addElements);
			// 通知消息替换参数
			NotifyReplace notifyReplace = new NotifyReplace();

			notifyReplace.addReplaceModel("km-pindagate:kmPindagateMain.docCreator",
					main.getDocCreator(), "fdName");
			notifyReplace.addReplaceText(
					"km-pindagate:kmPindagateMain.docSubject",
					main.getDocSubject());

			notifyContext.addFdExtendContent(getNotifyExtendContent(main));
			SysOrgPerson creator = main.getDocCreator();
			notifyContext.setDocCreator(creator);
			// 发送消息
			sysNotifyMainCoreService.sendNotify(main,
					notifyContext, notifyReplace);
			pindagaters.addAll(addElements);
			main.setIndagateParticipants(pindagaters);
			main.setFdParticipantNum(main.getFdParticipantNum()+personIds.size());
		}			
		// 获取新增的可查看调查结果人员
		List<SysOrgElement> addndagateResultReaders = this.sysOrgCoreService
				.findByPrimaryKeys(indagateResultReaderIds);
		// Reader and notifier additions are merged without duplicates, even when no participant
		// was added.
		if (!ArrayUtil.isEmpty(addndagateResultReaders)) {
			main.setIndagateResultReaders(ListUtil
					.mergeListsNoDuplicate(main
							.getIndagateResultReaders(),
							addndagateResultReaders));
		}

		// 获取新增的通知调查结果人员
		List<SysOrgElement> indagateResultNotifiers = sysOrgCoreService
				.findByPrimaryKeys(indagateResultNotifierIds);
		if (!ArrayUtil.isEmpty(indagateResultNotifiers)) {

			main.setIndagateResultNotifiers(ListUtil
					.mergeListsNoDuplicate(main
							.getIndagateResultNotifiers(),
							indagateResultNotifiers));
		}
		
		// Saved through the DAO, bypassing this class's update override.
		this.getBaseDao().update(main);
		
	}

	/**
	 * Runs once the Spring context is loaded. It copies the memory size and cache type from
	 * KmPindagateCacheConfig into this class's CacheConfig; if that fails, it logs the error and
	 * keeps the current settings. It then installs the loader that fills a cache miss from
	 * getDataWithoutAuth.
	 */
	@Override
	public void afterContextLoaded() {
		// 初始化缓存最大内存数
		CacheConfig config = CacheConfig
				.get(KmPindagateMainServiceImp.class);
		try {
			KmPindagateCacheConfig kmPindagateCacheConfig = new KmPindagateCacheConfig();
			config.maxElementsInMemory = kmPindagateCacheConfig
					.getMaxElementsInMemory();
			config.cacheType = kmPindagateCacheConfig
					.getCacheType();
			if (logger.isDebugEnabled()) {
				logger.debug("正在初始化调查管理门户数据缓存配置【maxElementsInMemory="
						+ config.maxElementsInMemory + "，cacheType="
						+ config.cacheType + "】");
			}
		} catch (Exception e) {
			logger.error("初始化调查管理门户数据缓存配置失败：", e);
		}
		config.setCacheLoader(new CacheLoader() {

			public Object load(String key) throws Exception {
				return getDataWithoutAuth(key);
			}

		});
	}
}
