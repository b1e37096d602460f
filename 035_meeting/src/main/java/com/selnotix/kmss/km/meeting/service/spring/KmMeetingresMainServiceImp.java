/*
 * Handles bookings of meeting resources: it creates a booking from a resource template and moves
 * it through draw, return and refusal. Each of these steps sets both the booking's docStatus and
 * the linked resource's docStatus, and schedules or sends notifications for the booking. Drawing a
 * booking can register a quartz entry naming this bean's resourceReturnAwoke method, and returning
 * a booking calls sysQuartzCoreService.delete for it. Availability queries first load candidate
 * resources through kmMeetingresInfoService, then strip those whose bookings overlap the requested
 * window, building HQL where blocks as strings for findAndRemoveElement. Reports and conflict
 * checks run HQL over bookings, while noKeeperProcess and the workflow-finish listener update
 * statuses and notify people outside a user request; all paths share the injected services, which
 * must be set before use.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresMainDao;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresMainForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresMainRefuceForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresSelectForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingresConfig;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfoContains;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 会议资源 操作的服务类
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class KmMeetingresMainServiceImp extends ExtendDataServiceImp implements
		IKmMeetingresMainService, ApplicationListener {

	// Loads and updates the resource records (KmMeetingresInfo) that bookings point to; used for
	// templates, availability lists and the no-keeper status pass.
	private IKmMeetingresInfoService kmMeetingresInfoService;

	public void setKmMeetingresInfoService(
			IKmMeetingresInfoService kmMeetingresInfoService) {
		this.kmMeetingresInfoService = kmMeetingresInfoService;
	}

	// Builds notify contexts and sends the refusal, keeper and return-reminder messages.
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }
    
    // Receives the reminder schedule from schedulerJob and the delete call from updateReturnTime.
    private ISysQuartzCoreService sysQuartzCoreService;

    public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
        this.sysQuartzCoreService = sysQuartzCoreService;
    }

	// Builds a new booking for the create screen; the resource template id comes from the request
	// parameter categoryId, and an empty id or one matching no resource gives a bare booking.
	protected IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// The parent meeting of a sub-process (none for a booking made on its own screen) is
		// linked only when the template resource is found.
		KmMeetingresMain kmMeetingresMain = new KmMeetingresMain();
		String templateId = requestContext.getParameter("categoryId");
		IBaseModel parentModel = (IBaseModel) requestContext
				.getAttribute("sub_process_parent.MAIN_MODEL"); // 子流程的参数
		// A missing sub-process parent gives a null id here, which is passed on to
		// findByPrimaryKey as is; that lookup runs before the template checks, so it happens on
		// every call.
		String mainId = parentModel == null ? null : parentModel.getFdId();
		IKmMeetingMainService kmMeetingMainService = (IKmMeetingMainService) SpringBeanUtil
				.getBean("kmMeetingMainService");
		KmMeetingMain kmMeetingMain = (KmMeetingMain) kmMeetingMainService
				.findByPrimaryKey(mainId);
		if (StringUtil.isNull(templateId)) {
			return kmMeetingresMain;
		}
		KmMeetingresInfo template = (KmMeetingresInfo) kmMeetingresInfoService
				.findByPrimaryKey(templateId);
		if (template == null) {
			return kmMeetingresMain;
		}
		kmMeetingresMain.setFdResourceInfo(template);
		kmMeetingresMain.setKmMeetingMain(kmMeetingMain);
		return kmMeetingresMain;
	}

	// Fills the form's core-service settings under the key meetingRes, using the booking's
	// resource as the template model; for a booking with no resource that argument is null.
	protected void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {

		KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) model;
		dispatchCoreService.initFormSetting(form, "meetingRes",
				kmMeetingresMain.getFdResourceInfo(), "meetingRes",
				requestContext);
	}

	// Only delegates to the parent conversion; the cast makes any form other than
	// KmMeetingresMainForm fail with ClassCastException.
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {

		KmMeetingresMainForm kmMeetingresMainForm = (KmMeetingresMainForm) form;
		KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) super
				.convertFormToModel(kmMeetingresMainForm, model,
						requestContext);
		return kmMeetingresMain;
    }
    
    // Registers one quartz scheduler entry for the booking, keyed kmMeetingresMainQuartz, naming
    // the bean kmMeetingresMainService and its method resourceReturnAwoke. The booking id is the
    // job parameter, which resourceReturnAwoke reads back with getParameter, and the cron string
    // may hold several expressions joined by ';', one per reminder.
    private void schedulerJob(KmMeetingresMain kmMeetingresMain) throws Exception {
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzCronExpression(this.getCronExpression(kmMeetingresMain));
        quartzContext.setQuartzJobMethod("resourceReturnAwoke");
        quartzContext.setQuartzJobService("kmMeetingresMainService");
        quartzContext.setQuartzKey("kmMeetingresMainQuartz");
        quartzContext.setQuartzParameter(kmMeetingresMain.getFdId().toString());
        quartzContext.setQuartzSubject(kmMeetingresMain.getDocSubject());
        sysQuartzCoreService.saveScheduler(quartzContext, kmMeetingresMain);
    }

    // Turns one instant into a one-shot Quartz cron string whose fields are seconds, minutes,
    // hours, day of month, month, day of week and year, with seconds fixed at 0 and day of week
    // '?'. Calendar.MONTH counts from 0, hence the +1: a moment at 14:05 on day 3 of the third
    // month gives '0 5 14 3 3 ? ' followed by the four-digit year. The instant is read in the
    // default time zone of Calendar.getInstance.
    private String getCronExpression(long time) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sb.append("0 ");
        sb.append(calendar.get(Calendar.MINUTE) + " ");
        sb.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
        sb.append(calendar.get(Calendar.DATE) + " ");
        sb.append((calendar.get(Calendar.MONTH) + 1) + " ");
        sb.append("? ");
        sb.append(calendar.get(Calendar.YEAR));
        return sb.toString();
    }
    
    // Builds the ';'-joined cron list for all return reminders, counted from the booking's finish
    // date and time. Reminder i falls at finish + (frequency * i - before) units, where unit code
    // 1 is days, 2 hours and 3 minutes; null before and frequency count as 0, and a null count as
    // 1. Example: unit 2, before 2, frequency 1 and count 3 give finish -2h, -1h and the finish
    // itself, so three expressions. The unit must be non-null, and for any other code time keeps
    // its previous value, which on the first pass is the finish moment.
    private String getCronExpression(KmMeetingresMain kmMeetingresMain) {
        StringBuffer cronExpression = new StringBuffer();
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(kmMeetingresMain.getFdFinishTime());
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(kmMeetingresMain.getFdFinishDate());
        long beginTime = DateUtil.getDateTimeNumber(kmMeetingresMain.getFdFinishDate(),kmMeetingresMain.getFdFinishTime());
        int before = kmMeetingresMain.getFdBeforeFinishTimeRemind()==null?0:kmMeetingresMain.getFdBeforeFinishTimeRemind().intValue();
        int frequency = kmMeetingresMain.getFdRemindDistanceTime()==null?0:kmMeetingresMain.getFdRemindDistanceTime().intValue();
        int times = kmMeetingresMain.getFdRemindTimes()==null?1:kmMeetingresMain.getFdRemindTimes().intValue();
        long time = beginTime;
        for(int i = 0; i<times; i++){
            if(i>0){
                cronExpression.append(";");
            }
            switch (kmMeetingresMain.getFdRemindTimeUnit().intValue()) {
            case 1:
                // The long literal makes the multiplication long so large day offsets do not
                // overflow int, though the int product frequency * i - before is computed first.
                time = beginTime+ (frequency * i-before)*24L*60*60*1000; 
                break;
            case 2:
                time = beginTime+ (frequency * i-before)*60L*60*1000; 
                break;
            case 3:
                time = beginTime+ (frequency * i-before)*60L*1000; 
                break;
            }
            cronExpression.append(getCronExpression(time));
        }
        return cronExpression.toString();
    }
    
	// Marks one booking returned: parses returnDate as a datetime in the request locale, sets the
	// booking to '32' (the status noKeeperProcess's own comment calls returned) and its resource
	// to '1', then saves.
	public void updateReturnTime(String id, String returnDate,
			RequestContext requestContext) throws Exception {
		KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) getBaseDao()
				.findByPrimaryKey(id);
		kmMeetingresMain.setFdReturnTime(DateUtil.convertStringToDate(
				returnDate, "datetime", requestContext.getLocale()));
		kmMeetingresMain.setDocStatus("32");
		kmMeetingresMain.getFdResourceInfo().setDocStatus("1");
        // The quartz delete gets the same booking model that schedulerJob passes to saveScheduler,
        // and runs before the booking update.
        sysQuartzCoreService.delete(kmMeetingresMain);
		update(kmMeetingresMain);
	}

	// Applies the single-id return to each id in array order with the same date string.
	public void updateReturnTime(String[] ids, String returnDate,
			RequestContext requestContext) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			// The session is flushed before each id after the first, so the previous booking's
			// changes are written before the next lookup.
			if (i > 0) {
				flushHibernateSession();
			}
			updateReturnTime(ids[i], returnDate, requestContext);
		}
	}

	// Reports bookings among ids that share a resource with another of them, as
	// 'subject(label:resource name);' entries in docPublishTime order, or an empty string when all
	// resources differ. The ids are joined with commas for an In clause; an empty array makes
	// substring(0, -1) throw StringIndexOutOfBoundsException.
	public String validateRepeatResource(String[] ids) throws Exception {
		String whereBlock = "";
		for (int i = 0; i < ids.length; i++) {
			whereBlock += ids[i] + ",";
		}
		whereBlock = whereBlock.substring(0, whereBlock.length() - 1);
		List list = getBaseDao().findList(
				"fdId In(" + HQLUtil.replaceToSQLString(whereBlock) + ")",
				"docPublishTime");
		StringBuffer repeatDrawDoc = new StringBuffer();
		List resourceList = new ArrayList();
		List repeatSourceList = new ArrayList();
		// The first booking of each resource goes to resourceList; a later one adds that
		// resource to repeatSourceList once. Example: for two bookings of one resource, both bookings
		// appear in the message, each once.
		for (int i = 0; i < list.size(); i++) {
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) list.get(i);
			if (!resourceList.contains(kmMeetingresMain.getFdResourceInfo())) {
				resourceList.add(kmMeetingresMain.getFdResourceInfo());
			} else if (!repeatSourceList.contains(kmMeetingresMain.getFdResourceInfo())) {
				repeatSourceList.add(kmMeetingresMain.getFdResourceInfo());
			}
		}

		for (int i = 0; i < list.size(); i++) {
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) list.get(i);
			for (int j = 0; j < repeatSourceList.size(); j++) {
				if (kmMeetingresMain.getFdResourceInfo().equals(
						repeatSourceList.get(j))) {
					repeatDrawDoc
							.append(kmMeetingresMain.getDocSubject())
							.append("(")
							.append(ResourceUtil.getString(
									"kmMeetingresMain.fdResource", "km-meeting"))
							.append(":")
							.append(kmMeetingresMain.getFdResourceInfo()
									.getFdName())
							.append(")")
							.append(";");
				}
			}
		}
		return repeatDrawDoc.toString();
	}

	// Draws each booking in ids whose resource currently has docStatus '1', in docPublishTime
	// order, and returns the subjects of the rest joined by ';', or an empty string when all were
	// drawn. Drawing sets the resource to '0' before the next booking is checked, so for bookings
	// X and Y of one resource X is drawn and 'Y;' is returned. An empty ids array makes the
	// substring call throw.
	public String updateDrawTime(String[] ids, String returnDate,
			RequestContext requestContext) throws Exception {
		String whereBlock = "";
		for (int i = 0; i < ids.length; i++) {
			whereBlock += ids[i] + ",";
		}
		whereBlock = whereBlock.substring(0, whereBlock.length() - 1);
		List list = getBaseDao().findList(
				"fdId In(" + HQLUtil.replaceToSQLString(whereBlock) + ")",
				"docPublishTime");
		StringBuffer unDrawDoc = new StringBuffer();
		StringBuffer repeatDrawDoc = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// Flushing before each later booking writes the previous draw before the next one is
			// processed.
			if (i > 0) {
				flushHibernateSession();
			}
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) list.get(i);
			if ("1".equals(kmMeetingresMain.getFdResourceInfo().getDocStatus())) {
				updateDrawTime(kmMeetingresMain.getFdId(), returnDate,
						requestContext);
			} else {
				unDrawDoc.append(kmMeetingresMain.getDocSubject()).append(";");
			}
		}
		return unDrawDoc.toString();
	}

	// Marks one booking drawn: the draw date is returnDate parsed as a datetime, the booking gets
	// '31' and its resource '0', and the booking is saved before any reminder is considered. A
	// reminder job is only possible when a notify type is set and fdBeforeFinishTimeRemind is
	// non-null.
	public void updateDrawTime(String id, String returnDate,
			RequestContext requestContext) throws Exception {
		KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) getBaseDao()
				.findByPrimaryKey(id);
		kmMeetingresMain.setFdDrawDate(DateUtil.convertStringToDate(returnDate,
				"datetime", requestContext.getLocale()));
		kmMeetingresMain.setDocStatus("31");
		kmMeetingresMain.getFdResourceInfo().setDocStatus("0");
        update(kmMeetingresMain);
        if(StringUtil.isNotNull(kmMeetingresMain.getFdNotifyType()) && kmMeetingresMain.getFdBeforeFinishTimeRemind() != null){
             // The draw moment is rebuilt from the same string parsed once as a date and once as a
             // time, then combined the same way as the finish moment.
             long drawDateTime = DateUtil.getDateTimeNumber(
                     DateUtil.convertStringToDate(returnDate, "date", requestContext.getLocale()),
                     DateUtil.convertStringToDate(returnDate, "time", requestContext.getLocale()));
             long finishDateTime = DateUtil.getDateTimeNumber(kmMeetingresMain.getFdFinishDate(),
                     kmMeetingresMain.getFdFinishTime());
             int before = kmMeetingresMain.getFdBeforeFinishTimeRemind()==null?0:kmMeetingresMain.getFdBeforeFinishTimeRemind().intValue();
             int frequency = kmMeetingresMain.getFdRemindDistanceTime()==null?0:kmMeetingresMain.getFdRemindDistanceTime().intValue();
             int times = kmMeetingresMain.getFdRemindTimes()==null?1:kmMeetingresMain.getFdRemindTimes().intValue();
            long time = finishDateTime;
            // The loop keeps only the value of its last pass, so time ends as the last reminder
            // moment, finish + (frequency * (times - 1) - before) units. Example: unit 3
            // (minutes), before 30, frequency 10 and count 2 give finish - 20 minutes. For a count
            // of 0 or below the loop does not run and time stays at the finish moment.
            for (int i = 0; i < times; i++) {
                switch (kmMeetingresMain.getFdRemindTimeUnit().intValue()) {
                case 1:
                    time = finishDateTime + (frequency * i - before) * 24L * 60
                            * 60 * 1000;
                    break;
                case 2:
                    time = finishDateTime + (frequency * i - before) * 60L * 60
                            * 1000;
                    break;
                case 3:
                    time = finishDateTime + (frequency * i - before) * 60L * 1000;
                    break;
                }
            }
            // The job is scheduled only when that last reminder is still after the draw moment; a
            // booking drawn after all its reminders would fall gets no job.
            if(time > drawDateTime){
                schedulerJob(kmMeetingresMain);
            } 
            return;
        }
	}
	
	// Refuses a booking: stores the reason from the form, sets the return time to now and the
	// status to '33', and sends the refusal notice to the proposer before saving when the form's
	// fdNotify flag is set.
	public void updateRefuceReason(KmMeetingresMainRefuceForm kmMeetingresMainRefuceForm,String id) throws Exception{
		KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) getBaseDao()
		.findByPrimaryKey(id);
		kmMeetingresMain.setFdRefuceReason(kmMeetingresMainRefuceForm.getFdReason());
		kmMeetingresMain.setFdReturnTime(new Date());
		kmMeetingresMain.setDocStatus("33");
		if(kmMeetingresMainRefuceForm.getFdNotify()){
			sendRefuseNotifyType(kmMeetingresMainRefuceForm,kmMeetingresMain);
		}
		update(kmMeetingresMain);
	}

	/**
	 * 资源使用月报 部门+资源
	 */
	public String createReportByUnitMon(String selTime, String docDeptIds)
			throws Exception {
		// Builds HTML table rows of department, resource, booking count and summed hours for one
		// month, counting only bookings with status '32' or '31'. selTime must start with a
		// four-digit year, a separator and a two-digit month, since characters 5 to 7 are read as
		// the month. The end bound reuses the year with that month plus one, so a month of 03
		// gives the range from month 3 up to month 4.
		String[] strDeptIds = docDeptIds.split(";");
		StringBuffer DeptIds = new StringBuffer();
		Integer selMonth = new Integer(selTime.substring(5, 7)).intValue() + 1;
		Date selEndTime = DateUtil.convertStringToDate(selTime.substring(0, 4)
				+ "-" + selMonth.toString(), "yy-MM");
		Date selStartTime = DateUtil.convertStringToDate(selTime, "yy-MM");
		// The ';'-separated department ids are rejoined with commas for the In clause; an empty
		// docDeptIds splits into one empty string, which leaves DeptIds empty and drops the
		// department filter.
		for (int i = 0; i < strDeptIds.length - 1; i++) {
			DeptIds.append(strDeptIds[i] + ",");
		}
		DeptIds.append(strDeptIds[strDeptIds.length - 1]);
		String deptWhereBlock;
		if (DeptIds.length() > 0) {
			deptWhereBlock = " and s.docDept in("
					+ HQLUtil.replaceToSQLString(DeptIds.toString()) + ")";
		} else
			deptWhereBlock = "";
		// fdTimeInterval is divided by 3600000, the number of milliseconds in an hour, so the last
		// column is hours when the interval is held in milliseconds. Both bounds on hbmStartDate
		// are exclusive.
		String hql = "select s.docDept.fdName,"
				+ "s.fdResourceInfo.fdName,"
				+ "count(s.fdResourceInfo) as times , "
				+ "    sum(s.fdTimeInterval/3600000) from KmMeetingresMain s "
				+ "   where s.hbmStartDate>"
				+ DateUtil.getDateNumber(selStartTime)
				+ " AND s.hbmStartDate<" + DateUtil.getDateNumber(selEndTime)
				+ deptWhereBlock + " and s.docStatus in(" + "32" + "," + "31"
				+ ")" + " group by s.docDept.fdName,s.fdResourceInfo.fdName";
		List list = ((IKmMeetingresMainDao) getBaseDao()).findList(hql);
		StringBuffer sb = new StringBuffer();
		// Each result row becomes one <tr> with one <td> per selected column, in select order,
		// each value written with toString.
		for (int i = 0; i < list.size(); i++) {
			Object[] objArr = (Object[]) list.get(i);
			sb.append("<tr>");
			for (int j = 0; j < objArr.length; j++) {
				sb.append("<td>");
				sb.append(objArr[j].toString());
				sb.append("</td>");
			}
			sb.append("</tr>");
		}
		return sb.toString();
	}

	/**
	 * 资源统计 按资源汇总
	 */
	public String createReportByMon(String selTime, String ResourceIds)
			throws Exception {
		// Builds HTML table rows of resource name, booking count and summed hours across all dates
		// for the ';'-separated resource ids, counting status '32' or '31'. An empty id string
		// drops the resource filter, so every resource is reported.
		String[] strResourceIds = ResourceIds.split(";");
		StringBuffer infoIds = new StringBuffer();
		for (int i = 0; i < strResourceIds.length - 1; i++) {
			infoIds.append(strResourceIds[i] + ",");
		}
		infoIds.append(strResourceIds[strResourceIds.length - 1]);
		String whereBlock = "";
		if (StringUtil.isNotNull(infoIds.toString())) {
			whereBlock = " where s.fdResourceInfo in( "
					+ HQLUtil.replaceToSQLString(infoIds.toString())
					+ " ) and s.docStatus in("
					+ "32" + "," + "31" + ")";
		} else {
			whereBlock = " where s.docStatus in(32,31)";
		}
		String hql = "select s.fdResourceInfo.fdName,"
				+ "count(s.fdResourceInfo) as times , "
				+ "    sum(s.fdTimeInterval/3600000) from KmMeetingresMain s"
				+ whereBlock + " group by s.fdResourceInfo.fdName";
		List list = ((IKmMeetingresMainDao) getBaseDao()).findList(hql);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Object[] objArr = (Object[]) list.get(i);
			sb.append("<tr>");
			for (int j = 0; j < objArr.length; j++) {
				sb.append("<td>");
				sb.append(objArr[j].toString());
				sb.append("</td>");
			}
			sb.append("</tr>");
		}
		return sb.toString();
	}

	/**
	 * 发送通知消息
	 * 
	 * @param kmMeetingresMainRefuceForm
	 * @param kmMeetingresMain
	 * @throws Exception
	 */
	private void sendRefuseNotifyType(
			KmMeetingresMainRefuceForm kmMeetingresMainRefuceForm,
			KmMeetingresMain kmMeetingresMain) throws Exception {
		// Sends the refusal message with the notify type chosen on the refusal form, and to the
		// booking's proposer only. The map passes the booking subject under the key
		// km-meeting:kmMeetingres.fdNotifyTitle to the km-meeting:kmMeetingres.refuce.notify
		// context.
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-meeting:kmMeetingres.refuce.notify");
		notifyContext.setKey("refuseKey");
		notifyContext.setFlag(2);
		notifyContext
				.setNotifyType(kmMeetingresMainRefuceForm.getFdNotifyType());
		List targets = new ArrayList();
		targets.add(kmMeetingresMain.getFdProposer());
		notifyContext.setNotifyTarget(targets);
		HashMap hashMap = new HashMap();
		hashMap.put("km-meeting:kmMeetingres.fdNotifyTitle",
				kmMeetingresMain.getDocSubject());
		sysNotifyMainCoreService.send(kmMeetingresMain, notifyContext, hashMap);
	}

	/**
	 * 把分号分隔的分类ID拼成 hql 的 in 条件
	 * 
	 * @param selectForm
	 * @param hql
	 * @return
	 */
	public String getWhereBlocks(KmMeetingresSelectForm selectForm, String hql) {
		// Turns the ';'-separated category ids into hql + ' in(...)' with comma-joined ids, where
		// the caller passes the property path as hql. Example: 'a;b' with path p gives p, then '
		// in(', then HQLUtil.replaceToSQLString('a,b'), then ')'. The category id must be
		// non-null; an empty one splits into a single empty string, so the result is an empty
		// string, not a condition.
		String[] docCategoryIds = selectForm.getDocCategoryId().split(";");
		StringBuffer DocCategoryId = new StringBuffer();
		for (int i = 0; i < docCategoryIds.length - 1; i++) {
			DocCategoryId.append(docCategoryIds[i] + ",");
		}
		DocCategoryId.append(docCategoryIds[docCategoryIds.length - 1]);
		// 带分类的
		String whereBlocks = "";
		if (DocCategoryId.length() > 0) {
			whereBlocks = hql
					+ "  in("
					+ HQLUtil
							.replaceToSQLString(DocCategoryId.toString())
					+ ")";
		} else
			whereBlocks = "";
		return whereBlocks;
	}

	// Returns the resources that pass select_getAllResource and have no booking with status '30',
	// '31' or '20' overlapping the form's start and finish. The form's category ids narrow the
	// bookings checked. Equipment ids come from the request parameter fdEquipIds split on ';'; an
	// absent parameter leaves an empty list, so no equipment filter applies.
	public List findSelectFreeList(KmMeetingresSelectForm selectForm,
			HttpServletRequest request) throws Exception {		
		String fdEquipIds = request.getParameter("fdEquipIds");
		List<String> fdEquipIdList = new ArrayList<String>();
		if(StringUtil.isNotNull(fdEquipIds)){
			fdEquipIdList = ArrayUtil.convertArrayToList(fdEquipIds.split(";"));
		}
		        //获取所有资源
				List rtnList = select_getAllResource(selectForm, fdEquipIdList);
				// 结合分类配置条件
				String whereBlock = " ";
				if (StringUtil.isNotNull(selectForm.getDocCategoryId())) {
					whereBlock = getWhereBlocks(selectForm,
							" kmMeetingresMain.fdResourceInfo.docCategory.fdId ");
				} else {
					whereBlock = " 1=1 ";
				}
				// 移除在使用和未批准的资源
				String status = "";
				KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
				// The status list begins with a comma that substring(1) strips, giving
				// '30','31','20' quoted for the In clause.
				status += ",'" + "30" + "'";
				status += ",'" + "31" + "'";
				status += ",'" + "20" + "'";
				if (StringUtil.isNotNull(status)) {
					whereBlock += " and kmMeetingresMain.docStatus in("
							+ status.substring(1) + ")";
				}
				// removeResourceList deletes matching resources from rtnList in place and may set
				// the form's start date.
				removeResourceList(selectForm, request.getLocale(), whereBlock,
						rtnList);
			
		return rtnList;
	}

	// Returns a map with 'rtnList', every resource that passes the selection filters, and
	// 'freeMap', which maps each resource id to '1' when the resource is also free in the form's
	// window and '0' otherwise. Example: resources A and B, with B booked in the window, give
	// freeMap {A=1, B=0}.
	public Map findSelectAllList(KmMeetingresSelectForm selectForm,
			HttpServletRequest request) throws Exception {
		
		String fdEquipIds = request.getParameter("fdEquipIds");
		List<String> fdEquipIdList = new ArrayList<String>();
		if(StringUtil.isNotNull(fdEquipIds)){
			fdEquipIdList = ArrayUtil.convertArrayToList(fdEquipIds.split(";"));
		}
		        //获取所有资源
				List rtnList = select_getAllResource(selectForm,fdEquipIdList);
				// findSelectFreeList runs its own resource query and prunes that result, not
				// rtnList, so busy resources stay in rtnList here.
				List freeList = findSelectFreeList(selectForm, request);
				List freeIdList = new ArrayList();
				Iterator freeIte = freeList.iterator();
				while (freeIte.hasNext()) {
					freeIdList.add(((KmMeetingresInfo) freeIte.next()).getFdId());
				}
				Map freeMap = new HashMap();
				Iterator rtnIte = rtnList.iterator();
				while (rtnIte.hasNext()) {
					String fdId = ((KmMeetingresInfo) rtnIte.next()).getFdId();
					// Ids are compared with List.contains, so each lookup is linear in the number
					// of free resources.
					if (freeIdList.contains(fdId)) {
						freeMap.put(fdId, "1");
					} else {
						freeMap.put(fdId, "0");
					}
				}
				Map allAndFreeMap = new HashMap();
				allAndFreeMap.put("rtnList", rtnList);
				allAndFreeMap.put("freeMap", freeMap);
		
		return allAndFreeMap;
	}

	// Builds the same all-and-free map as findSelectAllList, but for resources with
	// fdMeetingResource = 0, with no equipment filter and with the free check from
	// findSelectFreeExtraList.
	public Map findSelectExtraList(KmMeetingresSelectForm selectForm,
			HttpServletRequest request) throws Exception {
		// 获取所有额外资源
		List rtnList = select_getAllExtraResource(selectForm);
		List freeList = findSelectFreeExtraList(selectForm, request);
		List freeIdList = new ArrayList();
		Iterator freeIte = freeList.iterator();
		while (freeIte.hasNext()) {
			freeIdList.add(((KmMeetingresInfo) freeIte.next()).getFdId());
		}
		Map freeMap = new HashMap();
		Iterator rtnIte = rtnList.iterator();
		while (rtnIte.hasNext()) {
			String fdId = ((KmMeetingresInfo) rtnIte.next()).getFdId();
			if (freeIdList.contains(fdId)) {
				freeMap.put(fdId, "1");
			} else {
				freeMap.put(fdId, "0");
			}
		}
		Map allAndFreeMap = new HashMap();
		allAndFreeMap.put("rtnList", rtnList);
		allAndFreeMap.put("freeMap", freeMap);
		return allAndFreeMap;
	}

	// Returns the fdMeetingResource = 0 resources in the form's categories that have no booking
	// with status '30', '31' or '20' overlapping the form's window.
	public List findSelectFreeExtraList(KmMeetingresSelectForm selectForm,
			HttpServletRequest request) throws Exception {
		
		List rtnList = select_getAllExtraResource(selectForm);
		// 结合分类配置条件
		String whereBlock = " ";
		if (StringUtil.isNotNull(selectForm.getDocCategoryId())) {
			whereBlock = getWhereBlocks(selectForm,
					" kmMeetingresMain.fdResourceInfo.docCategory.fdId ");
		} else {
			whereBlock = " 1=1 ";
		}
		// The bookings checked are also limited to resources of that kind.
		whereBlock += " and kmMeetingresMain.fdResourceInfo.fdMeetingResource =0 ";
		// 剔除在使用和未批准的资源
		String status = "";
		KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		status += ",'" + "30" + "'";
		status += ",'" + "31" + "'";
		status += ",'" + "20" + "'";
		if (StringUtil.isNotNull(status)) {
			whereBlock += " and kmMeetingresMain.docStatus in("
					+ status.substring(1) + ")";
		}
		removeResourceList(selectForm, request.getLocale(), whereBlock, rtnList);
		return rtnList;
	}

	
	// Removes from rtnList every resource with a booking that matches whereBlock and overlaps the
	// form's window; an empty start date is first replaced on the form itself by the finish date.
	// start and end are each the date number plus the time number, and the first clause is an
	// overlap test with strict bounds. Example: a request from 10:00 to 11:00 drops a resource
	// booked 10:30 to 12:00 but keeps one booked 9:00 to 10:00, since its finish equals start. A
	// resource goes when any one of the OR clauses matches.
	private void removeResourceList(KmMeetingresSelectForm selectForm,
			Locale locale, String whereBlock, List rtnList) throws Exception {
		if (StringUtil.isNull(selectForm.getFdStartDate())) {
			selectForm.setFdStartDate(selectForm.getFdFinishDate());
		}
		long startDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdStartDate(),
						"date", locale));
		long startTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdStartTime(),
						"time", locale));
		long endDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdFinishDate(),
						"date", locale));
		long endTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdFinishTime(),
						"time", locale));
		String end = String.valueOf(endDateValue + endTimeValue);
		String start = String.valueOf(startDateValue + startTimeValue);
		
		whereBlock += " and ((";
		whereBlock += " kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmFinishTime > "
				+ start;
		whereBlock += " and kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime <"
				+ end;
		whereBlock += ") or (kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime>"
				+ start
				+ " and "
				+ "kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime<"
				+ end
				+ ") or ("
				+ "kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmFinishTime>"
				+ start
				+ " and "
				+ "kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmFinishTime<"
				+ end
				+ ") or ("
				+ "kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmStartTime<"
				+ start
				+ " and "
				+ "kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmFinishTime>"
				+ end + "))";
		findAndRemoveElement(rtnList, whereBlock);
	}

	// Loads resources for the selection screen: an optional category filter, a kind filter from
	// fdIsMeetingResource, an area check, and reader checks when editor rights are missing. 'true'
	// gives meeting resources with fdIsAbandon null or 1, 'false' gives fdMeetingResource = 0, and
	// anything else adds no kind filter. With 'true' and equipment ids, the query joins the
	// contained equipment and keeps rows for those ids with capability above 0, and the loop after
	// the query removes resources lacking any requested item.
	private List select_getAllResource(KmMeetingresSelectForm selectForm, List<String> fdEquipIds)
			throws Exception {
		StringBuffer whereBlock = new StringBuffer("");
		if (!"".equals(selectForm.getDocCategoryId())
				&& selectForm.getDocCategoryId() != null) {
			whereBlock.append(this.getWhereBlocks(selectForm,
					" kmMeetingresInfo.docCategory.fdId "));
		} else {
			whereBlock.append(" 1=1 ");
		}
		StringBuffer joinBlock = new StringBuffer();
		
	   if("true".equals(selectForm.getFdIsMeetingResource())){
	       whereBlock.append(" and kmMeetingresInfo.fdMeetingResource = 1 and (kmMeetingresInfo.fdIsAbandon = null or  kmMeetingresInfo.fdIsAbandon = 1)");
	       //会议资源包含会议设备ID集合关联关系表
	       joinBlock.append(" left join kmMeetingresInfo.fdInfoContains infoContains");
	       // The equipment filter applies only when the first id is non-empty, so a list holding a
	       // single blank id adds no condition.
	       if(fdEquipIds != null && fdEquipIds.size() > 0 && StringUtil.isNotNull(fdEquipIds.get(0))){
	           whereBlock.append(" and ").append(HQLUtil.buildLogicIN("infoContains.fdResourceMeetingEquip.fdId", fdEquipIds));
	           whereBlock.append(" and infoContains.fdCapability >0"); //设备数量大于0
	       }
	   
		 }else if("false".equals(selectForm.getFdIsMeetingResource())){
		     whereBlock.append(" and kmMeetingresInfo.fdMeetingResource=0");
		 }else{
		     whereBlock.append(" ");
		 }
		
		HQLInfo hqlInfo = new HQLInfo();
		ValidatorRequestContext validatorContext = new ValidatorRequestContext();
		// Editor rights are checked per category id, and if any one check fails the whole query
		// uses the SYS_READER check. An absent category gives a single empty id, so the validator
		// still runs once; the where and join blocks get the same values on every pass.
		String[] docCategoryIds = StringUtil.getString(selectForm.getDocCategoryId()).split(";");
		// 带分类的
		for (int i = 0; i < docCategoryIds.length; i++) {
			validatorContext.setParameter("docCategoryId", docCategoryIds[i]);
			validatorContext.setValidatorPara("cateid", "docCategoryId");
			if (!authCategoryEditorValidator.validate(validatorContext)) {
				hqlInfo.setAuthCheckType("SYS_READER");
			}
			hqlInfo.setWhereBlock(whereBlock.toString());
			hqlInfo.setJoinBlock(joinBlock.toString());
		}
		// Distinct results are requested because the left join yields one row per contained
		// equipment item.
		hqlInfo.setDistinctType(1);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		List<KmMeetingresInfo> meetingInfos = kmMeetingresInfoService.findList(hqlInfo);
		// Removals are gathered in a set and applied after the loop, since removing from
		// meetingInfos inside the for-each would throw ConcurrentModificationException; the set
		// also absorbs a resource marked twice.
		Set<KmMeetingresInfo> removeList=new HashSet<KmMeetingresInfo>();
		for(KmMeetingresInfo info:meetingInfos){
		       List<String> containEquipIds=new ArrayList<String>();
		       if(!info.getFdInfoContains().isEmpty()){
		           for(int i=0;i<info.getFdInfoContains().size();i++){
		               KmMeetingresInfoContains contains=(KmMeetingresInfoContains)info.getFdInfoContains().get(i);
		               if(contains.getFdResourceMeetingEquip() != null){
		                 containEquipIds.add(contains.getFdResourceMeetingEquip().getFdId());
		               }
		                // A resource is dropped when it contains a requested equipment item with
		                // capability 0.
		                for(String fdEquipId:fdEquipIds){
		                    if(contains.getFdResourceMeetingEquip() != null &&fdEquipId.equals(contains.getFdResourceMeetingEquip().getFdId()) && contains.getFdCapability().longValue() == 0){
		                        removeList.add(info);
		                    } 
		                } 
		           }
		       }
		       // It is also dropped unless it contains every requested equipment id. Example: a
		       // request for A and B against a resource holding only A with capability 2 makes
		       // containsAll false, so the resource is removed.
		       if(fdEquipIds != null && fdEquipIds.size() >0 &&!containEquipIds.containsAll(fdEquipIds) && StringUtil.isNotNull(fdEquipIds.get(0))){
		              removeList .add(info);
		     }
		}
		for(KmMeetingresInfo info:removeList){
		    meetingInfos.remove(info);
		 }
		return meetingInfos;
	}

	// Loads fdMeetingResource = 0 resources with the same category filter, editor-or-reader rule
	// and area check as select_getAllResource, without any equipment handling or distinct setting.
	private List select_getAllExtraResource(KmMeetingresSelectForm selectForm)
			throws Exception {
		StringBuffer whereBlock = new StringBuffer("");
		if (!"".equals(selectForm.getDocCategoryId())
				&& selectForm.getDocCategoryId() != null) {
			whereBlock.append(this.getWhereBlocks(selectForm,
					" kmMeetingresInfo.docCategory.fdId "));
		} else {
			whereBlock.append(" 1=1 ");
		}
		whereBlock.append(" and kmMeetingresInfo.fdMeetingResource =0 ");
		
		StringBuffer joinBlock = new StringBuffer();
		
		HQLInfo hqlInfo = new HQLInfo();
		ValidatorRequestContext validatorContext = new ValidatorRequestContext();
		String[] docCategoryIds = StringUtil.getString(selectForm.getDocCategoryId()).split(";");
		// 带分类的
		for (int i = 0; i < docCategoryIds.length; i++) {
			validatorContext.setParameter("docCategoryId", docCategoryIds[i]);
			validatorContext.setValidatorPara("cateid", "docCategoryId");
			if (!authCategoryEditorValidator.validate(validatorContext)) {
				hqlInfo.setAuthCheckType("SYS_READER");
			}
			hqlInfo.setWhereBlock(whereBlock.toString());
			hqlInfo.setJoinBlock(joinBlock.toString());
		}
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		return kmMeetingresInfoService.findList(hqlInfo);
	}

	private void removePageAndDataContinueResourceList(
			KmMeetingresSelectForm selectForm, Locale locale,
			String whereBlock, List rtnList) throws Exception {
		long startDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdStartDate(),
						"date", locale));
		long startTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdStartTime(),
						"time", locale));
		long endDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdFinishDate(),
						"date", locale));
		long endTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdFinishTime(),
						"time", locale));
		whereBlock += " and kmMeetingresMain.fdResourceContinue = 1 and (";
		whereBlock += " kmMeetingresMain.hbmFinishDate>=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartDate<=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + endTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + startTimeValue
				+ ")";
		findAndRemoveElement(rtnList, whereBlock);
	}

	private void removePageYesAndDataNoContinueResourceList(
			KmMeetingresSelectForm selectForm, Locale locale,
			String whereBlock, List rtnList) throws Exception {
		long startDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdStartDate(),
						"date", locale));
		long startTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdStartTime(),
						"time", locale));
		long endDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdFinishDate(),
						"date", locale));
		long endTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdFinishTime(),
						"time", locale));
		whereBlock += " and kmMeetingresMain.fdResourceContinue = 0 and ((";
		whereBlock += " kmMeetingresMain.hbmStartDate<=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + startTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + startTimeValue
				+ ")";
		whereBlock += " or(kmMeetingresMain.hbmStartDate<=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + endTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + endTimeValue
				+ "))";
		findAndRemoveElement(rtnList, whereBlock);
	}

	private void removePageNoAndDataYesContinueResourceList(
			KmMeetingresSelectForm selectForm, Locale locale,
			String whereBlock, List rtnList) throws Exception {
		long startDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdStartDate(),
						"date", locale));
		long startTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdStartTime(),
						"time", locale));
		long endDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdFinishDate(),
						"date", locale));
		long endTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdFinishTime(),
						"time", locale));
		whereBlock += " and kmMeetingresMain.fdResourceContinue = 1 and ((";
		whereBlock += " kmMeetingresMain.hbmStartDate<=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + startTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + startTimeValue
				+ ")";
		whereBlock += " or(kmMeetingresMain.hbmStartDate<=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + endTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + endTimeValue
				+ "))";
		findAndRemoveElement(rtnList, whereBlock);
	}

	private void removePageNoAndDataNoContinueResourceList(
			KmMeetingresSelectForm selectForm, Locale locale,
			String whereBlock, List rtnList) throws Exception {
		long startDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdStartDate(),
						"date", locale));
		long startTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdStartTime(),
						"time", locale));
		long endDateValue = DateUtil.getDateNumber(DateUtil
				.convertStringToDate(selectForm.getFdFinishDate(),
						"date", locale));
		long endTimeValue = DateUtil.getTimeNubmer(DateUtil
				.convertStringToDate(selectForm.getFdFinishTime(),
						"time", locale));
		whereBlock += " and kmMeetingresMain.fdResourceContinue = 0 and ((";
		whereBlock += " kmMeetingresMain.hbmStartDate<=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>=" + startDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + startTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + startTimeValue
				+ ")";
		whereBlock += " or (kmMeetingresMain.hbmStartDate<=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>=" + endDateValue;
		whereBlock += " and kmMeetingresMain.hbmStartTime<=" + endTimeValue;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>=" + endTimeValue
				+ "))";
		findAndRemoveElement(rtnList, whereBlock);
	}

	private void removeContinueResourceList(KmMeetingresSelectForm selectForm,
			Locale locale, String whereBlock, List rtnList) throws Exception {
		long startTime = DateUtil.getDateTimeNumber(DateUtil
				.convertStringToDate(selectForm.getFdStartDate(),
						"date", locale), DateUtil
				.convertStringToDate(selectForm.getFdStartTime(),
						"date", locale));
		long finishTime = DateUtil.getDateTimeNumber(DateUtil
				.convertStringToDate(selectForm.getFdFinishDate(),
						"date", locale), DateUtil
				.convertStringToDate(selectForm.getFdFinishTime(),
						"date", locale));
		whereBlock += " and kmMeetingresMain.fdResourceContinue=1 and (";
		whereBlock += "kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime<"
				+ startTime;
		whereBlock += " and kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmFinishTime>"
				+ startTime;
		whereBlock += " or kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime<"
				+ finishTime;
		whereBlock += " and kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmFinishTime>"
				+ finishTime + ")";
		findAndRemoveElement(rtnList, whereBlock);
	}

	private void removeNotContinueResourceList(KmMeetingresSelectForm selectForm,
			Locale locale, String whereBlock, List rtnList) throws Exception {
		long startDate = DateUtil.getDateNumber(DateUtil.convertStringToDate(
				selectForm.getFdStartDate(), "date", locale));
		long startTime = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(
				selectForm.getFdStartTime(), "date", locale));
		long finishDate = DateUtil.getDateNumber(DateUtil.convertStringToDate(
				selectForm.getFdFinishDate(), "date", locale));
		long finishTime = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(
				selectForm.getFdFinishTime(), "date", locale));
		whereBlock += " and kmMeetingresMain.fdResourceContinue=0 and (";
		whereBlock += "kmMeetingresMain.hbmStartDate<" + startDate;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>" + startDate;
		whereBlock += " and kmMeetingresMain.hbmStartTime<" + startTime;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>" + startTime;
		whereBlock += " or kmMeetingresMain.hbmStartDate<" + finishDate;
		whereBlock += " and kmMeetingresMain.hbmFinishDate>" + finishDate;
		whereBlock += " and kmMeetingresMain.hbmStartTime<" + finishTime;
		whereBlock += " and kmMeetingresMain.hbmFinishTime>" + finishTime + ")";
		findAndRemoveElement(rtnList, whereBlock);
	}

	// Queries the resource ids of all bookings matching whereBlock and removes from rtnList each
	// model whose fdId is among them; with no ids the list is left as it is. The walk runs from
	// the end, so a removal does not shift the elements still to be visited.
	private void findAndRemoveElement(List rtnList, String whereBlock)
			throws Exception {
		List idList = findValue("kmMeetingresMain.fdResourceInfo.fdId",
				whereBlock, null);
		if (idList.isEmpty()) {
			return;
		}
		for (int i = rtnList.size() - 1; i >= 0; i--) {
			if (i > rtnList.size() - 1) {
				i = rtnList.size() - 1;
			}
			IBaseModel model = (IBaseModel) rtnList.get(i);
			if (idList.contains(model.getFdId())) {
				rtnList.remove(model);
			}
		}
	}

	// Decides in the selection queries whether the user can edit a category; when it says no, the
	// query uses the SYS_READER auth check.
	private IAuthenticationValidator authCategoryEditorValidator;

	public void setAuthCategoryEditorValidator(
			IAuthenticationValidator authCategoryEditorValidator) {
		this.authCategoryEditorValidator = authCategoryEditorValidator;
	}

	// Returns one map per other booking of the same resource whose span touches or overlaps this
	// booking's, with keys start, finish, creator (the creator's name), status and fdId; the
	// booking itself is skipped by id. Statuses '30', '31' and '20' are each added only when the
	// matching KmMeetingresConfig flag is the string 'true', and with none set any status counts.
	// The bounds are inclusive, so a booking 9:00 to 10:00 conflicts with one 10:00 to 11:00.
	public List checkResourceConfict(String fdId) throws Exception {
		String status = "";
		List list = new ArrayList();
		KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) findByPrimaryKey(fdId);
		String whereBlock = "";
		whereBlock = "kmMeetingresMain.fdResourceInfo.fdId='"
				+ kmMeetingresMain.getFdResourceInfo().getFdId() + "'";
		if ("true".equals(kmMeetingresConfig.getUnDraw())) {
			status += ",'" + "30" + "'";
		}
		if ("true".equals(kmMeetingresConfig.getDraw())) {
			status += ",'" + "31" + "'";
		}
		if ("true".equals(kmMeetingresConfig.getUnApprove())) {
			status += ",'" + "20" + "'";
			}
		if (StringUtil.isNotNull(status)) {
			whereBlock += " and kmMeetingresMain.docStatus in("
					+ status.substring(1) + ")";
		}
		// The span is the summed stored date and time numbers, the same form the HQL compares on
		// the other bookings.
		long startDateValue = kmMeetingresMain.getHbmStartDate();
		long startTimeValue = kmMeetingresMain.getHbmStartTime();
		long endDateValue = kmMeetingresMain.getHbmFinishDate();
		long endTimeValue = kmMeetingresMain.getHbmFinishTime();
		String end = String.valueOf(endDateValue + endTimeValue);
		String start = String.valueOf(startDateValue + startTimeValue);
		whereBlock += " and (";
		whereBlock += " kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmFinishTime >= "
				+ start;
		whereBlock += " and kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime <="
				+ end;
		whereBlock += ")";
		List resultList = findList(whereBlock, null);
		for (int i = 0; i < resultList.size(); i++) {
			KmMeetingresMain resourceMain = (KmMeetingresMain) resultList
					.get(i);
			if (!((KmMeetingresMain) resultList.get(i)).getFdId().toString()
					.equals(fdId)) {
				Map map = new HashMap();
				map.put("start", resourceMain.getFdStartDateTime());
				map.put("finish", resourceMain.getFdFinishDateTime());
				map.put("creator", resourceMain.getDocCreator().getFdName());
				map.put("status", resourceMain.getDocStatus());
				map.put("fdId", resourceMain.getFdId());
				list.add(map);
			}
		}
		return list;
	}

	// Acts only on Event_SysFlowFinish events whose source is a booking: it stamps the publish
	// time with now, notifies the resource keepers, then updates the booking through the DAO.
	// Other events and sources return at once.
	public void onApplicationEvent(ApplicationEvent event) {

		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmMeetingresMain)) {
			return;
		}
		if (event instanceof Event_SysFlowFinish) {
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) obj;
			kmMeetingresMain.setDocPublishTime(new Date());
			try {
				sendKeeperNotifyType(kmMeetingresMain);
				getBaseDao().update(kmMeetingresMain);
			} catch (Exception e) {
				throw new KmssRuntimeException(e);
			}
			
		}

	}

	/**
	 * 发送给资源管理员通知
	 * 
	 * @param kmMeetingresMain
	 * @throws Exception
	 */
	private void sendKeeperNotifyType(KmMeetingresMain kmMeetingresMain)
			throws Exception {
        //资源使用申请
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-meeting:kmMeetingres.keeper.notify");
		notifyContext.setKey("keeperKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(kmMeetingresMain.getFdNotifyType());
		// Targets are set only when the resource lists keepers; otherwise no target is set on the
		// context before sending. The notify type is the booking's own.
		List keeper = kmMeetingresMain.getFdResourceInfo().getFdInfoKeeper();
		if (keeper != null && !keeper.isEmpty()) {
			notifyContext.setNotifyTarget(keeper);
		}
		HashMap hashMap = new HashMap();
		hashMap.put("km-meeting:kmMeetingres.fdNotifyTitle",
				kmMeetingresMain.getDocSubject());
		sysNotifyMainCoreService.send(kmMeetingresMain, notifyContext, hashMap);
	}
	
	// Takes the booking id from the job context parameter, as stored by schedulerJob, and sends
	// the return reminder to the proposer. If the resource has keepers, a separate keeper message
	// follows. Both use the booking's notify type and one replacement map holding the proposer's
	// name and the resource name.
	public void resourceReturnAwoke(SysQuartzJobContext context)
			throws Exception {
	KmMeetingresMain kmMeetingresMain =  (KmMeetingresMain)findByPrimaryKey(context.getParameter());
	NotifyContext notifyContext = null;
    List targets = null;
    HashMap replaceMap = new HashMap();
    replaceMap.put("km-meeting:kmMeetingres.notify.resource.proposer.name",kmMeetingresMain.getFdProposer().getFdName());
    replaceMap.put("km-meeting:kmMeetingres.notify.resource.name",kmMeetingresMain.getFdResourceInfo().getFdName());
		notifyContext = sysNotifyMainCoreService
				.getContext("km-meeting:kmMeetingres.back.proposer.notify");
		notifyContext.setKey("resourceWakeupProposer");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(kmMeetingresMain.getFdNotifyType());
		targets = new ArrayList();
		targets.add(kmMeetingresMain.getFdProposer());
		notifyContext.setNotifyTarget(targets);
		sysNotifyMainCoreService.send(kmMeetingresMain, notifyContext, replaceMap);
	// ArrayUtil.isEmpty guards the keeper list, so no keeper message is built when there are none.
	if (!ArrayUtil.isEmpty(kmMeetingresMain.getFdResourceInfo()
				.getFdInfoKeeper())) {
			notifyContext = sysNotifyMainCoreService
					.getContext("km-meeting:kmMeetingres.back.keeper.notify");
			notifyContext.setKey("resourceWakeupKeeper");
			notifyContext.setFlag(2);
			notifyContext.setNotifyType(kmMeetingresMain.getFdNotifyType());
			targets = new ArrayList();
			targets.addAll(kmMeetingresMain.getFdResourceInfo().getFdInfoKeeper());
			notifyContext.setNotifyTarget(targets);
			sysNotifyMainCoreService.send(kmMeetingresMain, notifyContext,
					replaceMap);
		}
	}
	
	    //处理没有资源管理员的资源：按使用时间更新资源预定单和资源的状态
	public void noKeeperProcess() throws Exception {
		// Now is expressed as date number plus time number so it can be compared with the summed
		// hbm fields in HQL.
		Date currentDate = new Date();
		Long currentDateTime = DateUtil.getDateNumber(currentDate)
				+ DateUtil.getTimeNubmer(currentDate);
		// size(...)=0 is HQL for resources whose keeper collection is empty.
		String whereBlock = "size(kmMeetingresInfo.fdInfoKeeper)=0";
		// 查询一下现在不存在资源管理员的那些资源
		List noKeeperResrouceList = kmMeetingresInfoService.findList(
				whereBlock, "");
		if (noKeeperResrouceList.size() != 0
				&& noKeeperResrouceList != null) {
			for (int i = 0; i < noKeeperResrouceList.size(); i++) {
				KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo)noKeeperResrouceList.get(i);
				// Only bookings that have already started and are in status '30' or '31' are
				// touched, and they are read latest start first.
				whereBlock = ("kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime <= "+ currentDateTime
						+ " and (kmMeetingresMain.docStatus = "
						+ "30"+ " or kmMeetingresMain.docStatus = "
						+ "31"+ ") and kmMeetingresMain.fdResourceInfo.fdId = '"
						+ kmMeetingresInfo.getFdId()+ "'");

				List resourceList = this.findList(whereBlock,
						"(kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime) desc");
				if (resourceList.size() != 0 && resourceList != null) {
					// 按开始时间倒序处理已到使用时间的"会议资源预定"单
					for (int j = 0; j < resourceList.size(); j++) {
						KmMeetingresMain kmMeetingresMain = (KmMeetingresMain)resourceList.get(j);
						Long finishDateNumber = kmMeetingresMain.getHbmFinishDate();
						Long finishTimeNumber = kmMeetingresMain.getHbmFinishTime();
						Long startDateNumber = kmMeetingresMain.getHbmStartDate();
						Long startTimeNumber = kmMeetingresMain.getHbmStartTime();
						// The latest-started booking decides the resource status. Example: at
						// 9:00, booking A from 8:00 to 12:00 gets '31' with draw date 8:00 and the
						// resource gets '0', while older booking B from 6:00 to 7:00 gets '32'
						// with both times filled. Had A ended at 8:30, it would get '32' and the
						// resource '1'.
						if (j == 0) {
							// 第一条记录
							if (kmMeetingresMain.getHbmFinishDate() + kmMeetingresMain.getHbmFinishTime()< currentDateTime) {
								// 如果使用结束时间小于当前时间，即将状态置为归返
								kmMeetingresMain.setDocStatus("32");
								// The summed numbers go to new Date(long), so the code treats them
								// as milliseconds since the epoch.
								kmMeetingresMain.setFdReturnTime(new Date(finishDateNumber+ finishTimeNumber));
								kmMeetingresInfo.setDocStatus("1");
							} else {
								// 如果使用结束时间大于当前时间，即状态置为使用中
								kmMeetingresMain.setDocStatus("31");
								kmMeetingresMain.setFdDrawDate(new Date(startDateNumber + startTimeNumber));
								kmMeetingresInfo.setDocStatus("0");
							}
						} else {
							// 除第一条记录一律置为归返
							kmMeetingresMain.setDocStatus("32");
							kmMeetingresMain.setFdDrawDate(new Date(startDateNumber + startTimeNumber));
							kmMeetingresMain.setFdReturnTime(new Date(finishDateNumber + finishTimeNumber));
						}
						this.getBaseDao().update(kmMeetingresMain);
					}
				} else {
					// 没有相关预定单而资源仍处于使用中，则恢复为可用
					if (kmMeetingresInfo.getDocStatus().equals("0")) {
						kmMeetingresInfo.setDocStatus("1");
					}
				}
				// 保存该"会议资源"的状态
				kmMeetingresInfoService.update(kmMeetingresInfo);
			}
		}
	}
	    //删除使用中的预定单时，将对应"会议资源"恢复为可用
		@Override
		public void delete(IBaseModel modelObj) throws Exception {
			// Only a booking in '31' whose resource is still '0' resets the resource, and the
			// booking status must be non-null for equals. The resource is saved before the parent
			// delete removes the booking.
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) modelObj;
			if(kmMeetingresMain.getDocStatus().equals("31")){
			KmMeetingresInfo kmMeetingresInfo = kmMeetingresMain.getFdResourceInfo();
			if(kmMeetingresInfo.getDocStatus().equals("0")){
				kmMeetingresInfo.setDocStatus("1");
				kmMeetingresInfoService.update(kmMeetingresInfo);
			  }
			}
			super.delete(kmMeetingresMain);
		}

}
