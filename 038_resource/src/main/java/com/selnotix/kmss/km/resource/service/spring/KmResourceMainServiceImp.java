/*
 * Manages resource borrowing records: drawing, returning and refusing them, scheduling and sending
 * return reminders, building monthly usage reports as HTML table rows, finding which resources are
 * free for a requested period, and listing booking conflicts. Drawing and returning change both
 * the record's docStatus and the docStatus of its linked KmResourceInfo, so the two move together.
 * Drawing may register a Quartz job whose cron string comes from the record's reminder settings,
 * and returning deletes that job. The job later calls resourceReturnAwoke with the record's fdId.
 * Workflow finish events on a record stamp its publish time and notify the resource keepers, and
 * noKeeperProcess recalculates the records of resources that have no keeper from their stored
 * times.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.resource.dao.IKmResourceMainDao;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoContainsForm;
import com.selnotix.kmss.km.resource.forms.KmResourceMainForm;
import com.selnotix.kmss.km.resource.forms.KmResourceMainRefuceForm;
import com.selnotix.kmss.km.resource.forms.KmResourceSelectForm;
import com.selnotix.kmss.km.resource.model.KmResourceConfig;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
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
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Extends the base service, so getBaseDao, findList, findValue and update all work on
 * KmResourceMain. Its ApplicationListener side reacts only to events whose source is a
 * KmResourceMain.
 */
public class KmResourceMainServiceImp extends BaseServiceImp implements IKmResourceMainService, ApplicationListener {

    /**
     * Queries and updates KmResourceInfo rows. It is used to list the candidate resources for
     * selection and to save status changes in noKeeperProcess.
     */
    private IKmResourceInfoService kmResourceInfoService;

    public void setKmResourceInfoService(IKmResourceInfoService kmResourceInfoService) {
        this.kmResourceInfoService = kmResourceInfoService;
    }

    /**
     * Builds and sends the refusal, keeper and return-reminder notifications.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    /**
     * Registers the return-reminder job when a record is drawn and deletes it when the record is
     * returned.
     */
    private ISysQuartzCoreService sysQuartzCoreService;

    public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
        this.sysQuartzCoreService = sysQuartzCoreService;
    }

    @Override
    public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
            throws Exception {
        KmResourceMainForm kmResourceMainForm = (KmResourceMainForm) form;
        // Adds no mapping of its own: the base conversion fills the model, and the result is only
        // cast back to KmResourceMain.
        KmResourceMain kmResourceMain = (KmResourceMain) super.convertFormToModel(kmResourceMainForm, model,
                requestContext);
        return kmResourceMain;
    }

    /**
     * 归还定时任务
     * 
     * @param kmResourceMain
     * @throws Exception
     */
    private void schedulerJob(KmResourceMain kmResourceMain) throws Exception {
        // Registers one Quartz job for the record. The job calls resourceReturnAwoke on the bean
        // named kmResourceMainService, and the record itself is passed to saveScheduler so the job
        // is tied to it. The cron value may hold several expressions separated by ";", one per
        // reminder, as built by getCronExpression(KmResourceMain).
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzCronExpression(this.getCronExpression(kmResourceMain));// 任务的cron表达式
        quartzContext.setQuartzJobMethod("resourceReturnAwoke");// 要执行的方法名称
        quartzContext.setQuartzJobService("kmResourceMainService");// Spring中定义任务处理类服务
        quartzContext.setQuartzKey("kmResourceMainQuartz");// 任务key（实现不能重复）
        // resourceReturnAwoke reads this parameter back and loads the record with it, so it must
        // stay the record's primary key.
        quartzContext.setQuartzParameter(kmResourceMain.getFdId().toString());// 传递的参数
        quartzContext.setQuartzSubject(kmResourceMain.getDocSubject());// 定时任务主题
        this.sysQuartzCoreService.saveScheduler(quartzContext, kmResourceMain);// 正式加入定时任务
    }

    /**
     * 根据时间毫秒数计算cron表达式
     * 
     * @return
     */
    private String getCronExpression(long time) {
        // Turns epoch milliseconds into a Quartz cron string that fires only once, because the
        // year field is fixed. Fields are seconds, minutes, hours, day of month, month, day of
        // week and year, read in the JVM's default time zone. Example: a time of 14:05 on day 9 of
        // Calendar month 2 in year Y gives "0 5 14 9 3 ? Y".
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sb.append("0 ");
        sb.append(calendar.get(Calendar.MINUTE) + " ");
        sb.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH) + " ");// 这里我们所要的时间对应第3位，所以是DAY_OF_MONTH
        sb.append((calendar.get(Calendar.MONTH) + 1) + " ");// Calendar的月份从0开始，所以是MONTH+1
        // Quartz does not allow both day of month and day of week to be set at once, so the
        // day-of-week field is "?" because the day of month is given.
        sb.append("? ");
        sb.append(calendar.get(Calendar.YEAR));
        return sb.toString();
    }

    /**
     * 根据kmResourceMain 计算cron表达式
     * 
     * @return
     */
    private String getCronExpression(KmResourceMain kmResourceMain) {
        // Builds one single-fire cron expression per reminder and joins them with ";". Each
        // reminder time is the finish date plus finish time, minus the advance amount, plus i
        // times the interval, counted in the unit given by fdRemindTimeUnit. Example: unit 2
        // (hours), before 2, interval 1, times 3 gives offsets of -2h, -1h and 0h from the finish
        // time.
        StringBuffer cronExpression = new StringBuffer();
        // 预定结束时间
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(kmResourceMain.getFdFinishTime());
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(kmResourceMain.getFdFinishDate());
        long beginTime = DateUtil.getDateTimeNumber(kmResourceMain.getFdFinishDate(), kmResourceMain.getFdFinishTime());
        // A missing advance amount or interval counts as 0, and a missing count counts as 1. With
        // the defaults there is one reminder exactly at the finish time.
        int before = kmResourceMain.getFdBeforeFinishTimeRemind() == null ? 0 : kmResourceMain
                .getFdBeforeFinishTimeRemind().intValue();
        int frequency = kmResourceMain.getFdRemindDistanceTime() == null ? 0 : kmResourceMain
                .getFdRemindDistanceTime().intValue();
        int times = kmResourceMain.getFdRemindTimes() == null ? 1 : kmResourceMain.getFdRemindTimes().intValue();
        long time = beginTime;
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                cronExpression.append(";");
            }
            // Units 1, 2 and 3 scale the offset by days, hours and minutes. Any other value leaves
            // time unchanged, so that step repeats the previous time, or the plain finish time on
            // the first step.
            switch (kmResourceMain.getFdRemindTimeUnit().intValue()) {
            case 1:
                // 时间=日期+时间-提前提醒+间隔*次数
                time = beginTime + (frequency * i - before) * 24L * 60 * 60 * 1000;
                break;
            case 2:
                // 时间=日期+时间-提前提醒+间隔*次数
                time = beginTime + (frequency * i - before) * 60L * 60 * 1000;
                break;
            case 3:
                // 时间=日期+时间-提前提醒+间隔*次数
                time = beginTime + (frequency * i - before) * 60L * 1000;
                break;
            }
            cronExpression.append(this.getCronExpression(time));
        }
        return cronExpression.toString();
    }

    /**
     * Marks one record as returned: status 32, and its resource becomes borrowable again (status
     * 1). The return time is parsed from returnDate in the request's locale.
     */
    public void updateReturnTime(String id, String returnDate, RequestContext requestContext) throws Exception {
        KmResourceMain kmResourceMain = (KmResourceMain) getBaseDao().findByPrimaryKey(id);
        kmResourceMain.setFdReturnTime(DateUtil.convertStringToDate(returnDate, "datetime",
                requestContext.getLocale()));
        kmResourceMain.setDocStatus("32");
        kmResourceMain.getFdResourceInfo().setDocStatus("1");
        // Removes the record's pending return-reminder job, so no reminder fires for a record that
        // is already back.
        sysQuartzCoreService.delete(kmResourceMain);
        update(kmResourceMain);
    }

    @Override
    public void updateReturnTime(String[] ids, String returnDate, RequestContext requestContext) throws Exception {
        // Returns each record in turn. From the second record on, the session is flushed first so
        // the earlier changes are written before the next record is loaded.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                flushHibernateSession();
            }
            updateReturnTime(ids[i], returnDate, requestContext);
        }
    }

    @Override
    public String validateRepeatResource(String[] ids) throws Exception {
        // Reports records in ids that share a resource with another record in the same set. The
        // output lists each such record as "subject(label:resource name);", in docPublishTime
        // order. Example: records A and B on resource R and C on resource S give
        // "A(label:R);B(label:R);". An empty result means no resource appears twice.
        String whereBlock = "";
        for (int i = 0; i < ids.length; i++) {
            whereBlock += ids[i] + ",";
        }
        // Drops the trailing comma. ids must hold at least one element, because an empty array
        // leaves whereBlock empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        whereBlock = whereBlock.substring(0, whereBlock.length() - 1);
        List list = this.getBaseDao().findList("fdId In(" + HQLUtil.replaceToSQLString(whereBlock) + ")",
                "docPublishTime");
        StringBuffer repeatDrawDoc = new StringBuffer();
        List resourceList = new ArrayList();
        List repeatSourceList = new ArrayList();
        // First pass: resourceList collects each resource the first time it appears, and
        // repeatSourceList collects each resource seen a second time, once only, by the models'
        // equals.
        for (int i = 0; i < list.size(); i++) {
            KmResourceMain kmResourceMain = (KmResourceMain) list.get(i);
            if (!resourceList.contains(kmResourceMain.getFdResourceInfo())) {
                resourceList.add(kmResourceMain.getFdResourceInfo());
            } else if (!repeatSourceList.contains(kmResourceMain.getFdResourceInfo())) {
                repeatSourceList.add(kmResourceMain.getFdResourceInfo());
            }
        }
        // Second pass: every record whose resource is in repeatSourceList is listed, including the
        // first one, so all records that clash are named.
        for (int i = 0; i < list.size(); i++) {
            KmResourceMain kmResourceMain = (KmResourceMain) list.get(i);
            for (int j = 0; j < repeatSourceList.size(); j++) {
                if (kmResourceMain.getFdResourceInfo().equals((KmResourceInfo) repeatSourceList.get(j))) {
                    repeatDrawDoc.append(kmResourceMain.getDocSubject())
                            .append("(" + ResourceUtil.getString("kmResourceMain.fdResource", "km-resource") + ":")
                            .append(kmResourceMain.getFdResourceInfo().getFdName()).append(")").append(";");
                }
            }
        }
        return repeatDrawDoc.toString();
    }

    @Override
    public String updateDrawTime(String[] ids, String returnDate, RequestContext requestContext) throws Exception {
        // Draws each record whose resource is currently borrowable (status 1) and returns the
        // subjects of the rest as "subject;" entries. ids must be non-empty for the same substring
        // reason as in validateRepeatResource.
        String whereBlock = "";
        for (int i = 0; i < ids.length; i++) {
            whereBlock += ids[i] + ",";
        }
        whereBlock = whereBlock.substring(0, whereBlock.length() - 1);
        List list = this.getBaseDao().findList("fdId In(" + HQLUtil.replaceToSQLString(whereBlock) + ")",
                "docPublishTime");
        StringBuffer unDrawDoc = new StringBuffer();
        StringBuffer repeatDrawDoc = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                flushHibernateSession();
            }
            KmResourceMain kmResourceMain = (KmResourceMain) list.get(i);
            // Drawing sets the resource's status to 0, so a later record in the same batch that
            // points to the same resource object finds 0 and is reported instead of drawn.
            if ("1".equals(kmResourceMain.getFdResourceInfo().getDocStatus())) {
                updateDrawTime(kmResourceMain.getFdId(), returnDate, requestContext);
            } else {
                unDrawDoc.append(kmResourceMain.getDocSubject()).append(";");
            }
        }
        return unDrawDoc.toString();
    }

    /**
     * Marks one record as drawn: status 31, and its resource becomes unavailable (status 0). The
     * record is saved before any reminder is scheduled.
     */
    public void updateDrawTime(String id, String returnDate, RequestContext requestContext) throws Exception {
        KmResourceMain kmResourceMain = (KmResourceMain) getBaseDao().findByPrimaryKey(id);
        kmResourceMain.setFdDrawDate(DateUtil.convertStringToDate(returnDate, "datetime",
                requestContext.getLocale()));
        kmResourceMain.setDocStatus("31");
        kmResourceMain.getFdResourceInfo().setDocStatus("0");
        update(kmResourceMain);
        // No reminder is scheduled when the notify type is empty or no advance-reminder amount is
        // set.
        if (!StringUtil.isNotNull(kmResourceMain.getFdNotifyType())
                || kmResourceMain.getFdBeforeFinishTimeRemind() == null) {
            return;
        }
        // The draw moment is parsed twice from the same string, once as a date and once as a time,
        // and combined so it is on the same scale as the finish date-time.
        long drawDateTime = DateUtil.getDateTimeNumber(DateUtil.convertStringToDate(returnDate,
                "date", requestContext.getLocale()), DateUtil.convertStringToDate(returnDate,
                "time", requestContext.getLocale()));
        long finishDateTime = DateUtil.getDateTimeNumber(kmResourceMain.getFdFinishDate(),
                kmResourceMain.getFdFinishTime());
        int before = kmResourceMain.getFdBeforeFinishTimeRemind() == null ? 0 : kmResourceMain
                .getFdBeforeFinishTimeRemind().intValue();
        int frequency = kmResourceMain.getFdRemindDistanceTime() == null ? 0 : kmResourceMain
                .getFdRemindDistanceTime().intValue();
        int times = kmResourceMain.getFdRemindTimes() == null ? 1 : kmResourceMain.getFdRemindTimes().intValue();
        long time = finishDateTime;
        // Each pass overwrites time, so after the loop it holds the reminder for i = times - 1,
        // the last reminder. With times 0 or an unknown unit it stays at the finish date-time.
        for (int i = 0; i < times; i++) {
            switch (kmResourceMain.getFdRemindTimeUnit().intValue()) {
            case 1:
                // 时间=日期+时间-提前提醒+间隔*次数
                time = finishDateTime + (frequency * i - before) * 24L * 60 * 60 * 1000;
                break;
            case 2:
                // 时间=日期+时间-提前提醒+间隔*次数
                time = finishDateTime + (frequency * i - before) * 60L * 60 * 1000;
                break;
            case 3:
                // 时间=日期+时间-提前提醒+间隔*次数
                time = finishDateTime + (frequency * i - before) * 60L * 1000;
                break;
            }
        }
        // The job is registered only if the last reminder falls after the draw moment. Example:
        // finish at 18:00, unit 2, before 1, times 1 gives 17:00; a draw at 16:00 schedules the
        // job, and a draw at 17:30 does not.
        if (time > drawDateTime) {
            this.schedulerJob(kmResourceMain);
        }
    }

    @Override
    public void updateRefuceReason(KmResourceMainRefuceForm kmResourceMainRefuceForm, String id) throws Exception {
        // Refuses a record: it stores the reason, sets the return time to now and sets status 33.
        // The resource's own status is not touched here.
        KmResourceMain kmResourceMain = (KmResourceMain) getBaseDao().findByPrimaryKey(id);
        kmResourceMain.setFdRefuceReason(kmResourceMainRefuceForm.getFdReason());
        kmResourceMain.setFdReturnTime(new Date());
        kmResourceMain.setDocStatus("33");
        // The notification is sent before update, so a failure in sending throws and the refusal
        // is not saved by this call.
        if (kmResourceMainRefuceForm.getFdNotify()) {
            this.sendRefuseNotifyType(kmResourceMainRefuceForm, kmResourceMain);
        }
        update(kmResourceMain);
    }

    @Override
    public String createReportByUnitMon(String selTime, String docDeptIds) throws Exception {
        // Builds HTML rows of usage per department and resource for the month in selTime.
        // docDeptIds is split on ";", and each id becomes a "like '%id%'" test on the department
        // hierarchy id, all joined by or. Example: "d1;d2" gives "and (… like '%d1%' or … like
        // '%d2%')".
        String[] strDeptIds = docDeptIds.split(";");
        StringBuffer DeptIds = new StringBuffer();
        // selTime must start with "yyyy-MM". Characters 5 to 7 are the month, and the next month
        // bounds the range. Example: "yyyy-03" selects start dates from month 03 and before month
        // 04.
        Integer month = new Integer(selTime.substring(5, 7));
        Integer selMonth = month.intValue() + 1;
        Date selEndTime = DateUtil.convertStringToDate(selTime.substring(0, 4) + "-" + selMonth.toString(), "yy-MM");
        Date selStartTime = DateUtil.convertStringToDate(selTime, "yy-MM");
        // Single quotes in ids are doubled so that they stay inside the string literal in the HQL.
        DeptIds.append("and (s.docDept.fdHierarchyId like '%" + strDeptIds[0].replace("'", "''") + "%'");
        for (int i = 1; i < strDeptIds.length; i++) {
            DeptIds.append("or s.docDept.fdHierarchyId like '%" + strDeptIds[i].replace("'", "''") + "%'");
        }
        DeptIds.append(")");
        String sql = DeptIds.toString();
        String deptWhereBlock = "";
        if (DeptIds.length() > 0) {
            deptWhereBlock = sql;
        }
        // Only records with status 31 or 32 are counted, and only if their start date is within
        // the month. Each row holds the department name, the resource name, the number of records
        // and the sum of fdTimeInterval divided by 3,600,000, the number of milliseconds in an
        // hour.
        String hql = "select s.docDept.fdName,s.fdResourceInfo.fdName,count(s.fdResourceInfo) as times ,     sum(s.fdTimeInterval/3600000) from KmResourceMain s    where s.hbmStartDate>="
                + DateUtil.getDateNumber(selStartTime)
                + " AND s.hbmStartDate<"
                + DateUtil.getDateNumber(selEndTime)
                + deptWhereBlock
                + " and s.docStatus in("
                + "32"
                + ","
                + "31"
                + ")"
                + " group by s.docDept.fdName,s.fdResourceInfo.fdName";
        List list = ((IKmResourceMainDao) this.getBaseDao()).findList(hql);
        StringBuffer sb = new StringBuffer();
        // Each result column becomes one <td>, XML-escaped, so that names containing markup
        // characters do not break the table.
        for (int i = 0; i < list.size(); i++) {
            Object[] objArr = (Object[]) list.get(i);
            sb.append("<tr>");
            for (int j = 0; j < objArr.length; j++) {
                sb.append("<td>");
                sb.append(StringUtil.XMLEscape(objArr[j].toString()));
                sb.append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.toString();
    }

    @Override
    public String createReportByMon(String selTime, String ResourceIds) throws Exception {
        // Same monthly report as createReportByUnitMon, grouped by resource name only. ResourceIds
        // is a ";"-separated list of resource ids, rejoined with commas for the in() filter.
        String[] strResourceIds = ResourceIds.split(";");
        StringBuffer infoIds = new StringBuffer();
        for (int i = 0; i < strResourceIds.length - 1; i++) {
            infoIds.append(strResourceIds[i] + ",");
        }
        infoIds.append(strResourceIds[strResourceIds.length - 1]);
        String whereBlock = "";
        Integer month = new Integer(selTime.substring(5, 7));
        Integer selMonth = month.intValue() + 1;
        Date selEndTime = DateUtil.convertStringToDate(selTime.substring(0, 4) + "-" + selMonth.toString(), "yy-MM");
        Date selStartTime = DateUtil.convertStringToDate(selTime, "yy-MM");
        // If ResourceIds is empty, split gives one empty element and infoIds stays empty. The
        // report then covers every resource with status 31 or 32.
        if (StringUtil.isNotNull(infoIds.toString())) {
            whereBlock = " where s.fdResourceInfo in( " + HQLUtil.replaceToSQLString(infoIds.toString())
                    + " ) and s.docStatus in(" + "32" + ","
                    + "31" + ")";
        } else {
            whereBlock = " where s.docStatus in(32,31)";
        }
        // Each row holds the resource name, the number of records and the summed fdTimeInterval
        // divided by 3,600,000, for start dates from the first day of the month up to the first
        // day of the next month.
        String hql = "select s.fdResourceInfo.fdName,count(s.fdResourceInfo) as times ,     sum(s.fdTimeInterval/3600000) from KmResourceMain s"
                + whereBlock
                + "and s.hbmStartDate>="
                + DateUtil.getDateNumber(selStartTime)
                + "and s.hbmStartDate<"
                + DateUtil.getDateNumber(selEndTime) + " group by s.fdResourceInfo.fdName";
        List list = ((IKmResourceMainDao) this.getBaseDao()).findList(hql);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Object[] objArr = (Object[]) list.get(i);
            sb.append("<tr>");
            for (int j = 0; j < objArr.length; j++) {
                sb.append("<td>");
                sb.append(StringUtil.XMLEscape(objArr[j].toString()));
                sb.append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.toString();
    }

    /**
     * 被驳回通知
     * 
     * @param kmResourceMainRefuceForm,kmResourceMain
     * @throws Exception
     */
    private void sendRefuseNotifyType(KmResourceMainRefuceForm kmResourceMainRefuceForm, KmResourceMain kmResourceMain)
            throws Exception {
        // Tells the proposer that the record was refused. The notify type comes from the refusal
        // form, not from the record, and the record's subject fills the title placeholder.
        NotifyContext notifyContext = this.sysNotifyMainCoreService
                .getContext("km-resource:kmResource.refuce.notify");
        notifyContext.setKey("refuseKey");
        notifyContext.setFlag(2);// 选项标识，传送参数
        notifyContext.setNotifyType(kmResourceMainRefuceForm.getFdNotifyType());// 通知方式
        List targets = new ArrayList(); // 设置接受者
        // The proposer is the only target.
        targets.add(kmResourceMain.getFdProposer());// 申请人提醒
        notifyContext.setNotifyTarget(targets);
        HashMap hashMap = new HashMap();
        hashMap.put("km-resource:kmResource.fdNotifyTitle", kmResourceMain.getDocSubject());
        this.sysNotifyMainCoreService.send(kmResourceMain, notifyContext, hashMap);
    }

    /**
     * 按分类层级生成where语句
     * 
     * @return
     */
    public String getWhereBlocks(KmResourceSelectForm selectForm, String hql) {
        // Turns the ";"-separated category ids in the form into a bracketed OR of hql + " '%id%'"
        // tests. Callers pass hql ending in "like", so each id matches any hierarchy id that
        // contains it, which takes in subcategories.
        String[] docCategoryIds = selectForm.getDocCategoryId().split(";");
        String whereBlocks = "";
        for (int i = 0; i < docCategoryIds.length; i++) {
            // Single quotes in each id are doubled before being put into the literal.
            whereBlocks = StringUtil.linkString(whereBlocks, " or ",
                    hql + " '" + "%" + docCategoryIds[i].replace("'", "''") + "%" + "'");
        }
        return " (" + whereBlocks + ") ";
    }

    @Override
    public List findSelectFreeList(KmResourceSelectForm selectForm, Locale locale) throws Exception {
        // Starts from every resource that select_getAllResource matches, then removes those with a
        // blocking booking in the requested period. The list is changed in place and returned.
        List rtnList = select_getAllResource(selectForm);
        String whereBlock = " ";
        if (StringUtil.isNotNull(selectForm.getDocCategoryId())) {
            whereBlock = getWhereBlocks(selectForm, " kmResourceMain.fdResourceInfo.docCategory.fdHierarchyId like");
        } else {
            whereBlock = " 1=1 ";
        }
        String status = "";
        // Which record statuses block a resource is set by KmResourceConfig flags: undrawn adds
        // '30', drawn adds '31', and unapproved adds '20'. Example: the first two set gives
        // ",'30','31'", and substring(1) turns it into "'30','31'".
        KmResourceConfig kmResourceConfig = new KmResourceConfig();
        if ("true".equals(kmResourceConfig.getUnDraw())) {
            status = new StringBuilder(String.valueOf(status)).append(",'30'").toString();
        }
        if ("true".equals(kmResourceConfig.getDraw())) {
            status = new StringBuilder(String.valueOf(status)).append(",'31'").toString();
        }
        if ("true".equals(kmResourceConfig.getUnApprove())) {
            status = new StringBuilder(String.valueOf(status)).append(",'20'").toString();
        }
        // If no flag is set, nothing blocks, so every matched resource is returned as free.
        if (StringUtil.isNotNull(status)) {
            whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.docStatus in(")
                    .append(status.substring(1)).append(")").toString();
            removeResourceList(selectForm, locale, whereBlock, rtnList);
        }
        return rtnList;
    }

    @Override
    public Map findSelectAllList(KmResourceSelectForm selectForm, Locale locale) throws Exception {
        // Returns the keys "rtnList", holding all matched resources, and "freeMap", which maps
        // each resource fdId to "1" if it is free in the requested period and "0" if it is not.
        // The free list is built by running the resource query again inside findSelectFreeList.
        List rtnList = select_getAllResource(selectForm);
        List freeList = findSelectFreeList(selectForm, locale);
        List freeIdList = new ArrayList();
        Iterator freeIte = freeList.iterator();
        while (freeIte.hasNext()) {
            KmResourceInfo kmResourceInfo = (KmResourceInfo) freeIte.next();
            freeIdList.add(kmResourceInfo.getFdId());
        }
        Map freeMap = new HashMap();
        Iterator rtnIte = rtnList.iterator();
        while (rtnIte.hasNext()) {
            KmResourceInfo kmResourceInfo = (KmResourceInfo) rtnIte.next();
            String fdId = kmResourceInfo.getFdId();
            // freeIdList is an ArrayList, so each contains check scans it. The cost grows with the
            // product of the two list sizes.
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

    /**
     * 清除与所选时间段冲突的资源
     */
    private void removeResourceList(KmResourceSelectForm selectForm, Locale locale, String whereBlock, List rtnList)
            throws Exception {
        // Removes resources with a record that overlaps the requested period. Date numbers and
        // time numbers are added to get a single point in time on each side.
        String endTime, startTime;

        // Without a start date, no period is known and the full list is kept.
        if (StringUtil.isNull(selectForm.getFdStartDate())) {
            // 未指定开始日期时不做过滤
            return;
        }
        long startDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale));
        long startTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "time", locale));
        long endDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale));
        long endTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "time", locale));
        endTime = String.valueOf(endDateValue + endTimeValue);
        startTime = String.valueOf(startDateValue + startTimeValue);
        // Two periods overlap when the existing finish is after the requested start and the
        // existing start is before the requested end. Both tests are strict, so back-to-back
        // bookings do not clash. Example: an existing 9:00–10:00 against a requested 10:00–11:00
        // fails the first test and is kept.
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and (").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" kmResourceMain.hbmFinishDate+kmResourceMain.hbmFinishTime > ").append(startTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" and kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime <").append(endTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(")").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 查询被选类别下的所有资源,不过滤资源是否可借用
     * 
     * @param selectForm
     * @return
     * @throws Exception
     */
    private List select_getAllResource(KmResourceSelectForm selectForm) throws Exception {
        // Lists resources in the chosen categories, optionally filtered by meeting-resource flag,
        // by included meeting items and by a name fragment. Whether a resource is booked is not
        // looked at here.
        List rtnList;
        StringBuffer whereBlock = new StringBuffer("");
        if (!"".equals(selectForm.getDocCategoryId()) && (selectForm.getDocCategoryId() != null)) {
            whereBlock.append(getWhereBlocks(selectForm, " kmResourceInfo.docCategory.fdHierarchyId like "));
        } else {
            whereBlock.append(" 1=1 ");
        }
        StringBuffer joinBlock = new StringBuffer();
        // "true" limits to meeting resources and applies the item filters, "false" limits to
        // non-meeting resources, and any other value applies no such filter.
        if ("true".equals(selectForm.getFdIsMeetingResource())) {
            whereBlock.append(" and kmResourceInfo.fdMeetingResource=1");
            int index = 0;
            List infoContainFormList = selectForm.getFdInfoContainFormList();
            for (int i = 0; i < infoContainFormList.size(); i++) {
                KmResourceInfoContainsForm containsForm = (KmResourceInfoContainsForm) infoContainFormList.get(i);
                if ("on".equals(containsForm.getFdEnabled())) {
                    // Each enabled item gets its own left-joined alias: infoContain_0,
                    // infoContain_1 and so on. This lets each condition match a different
                    // fdInfoContains row. Conditions on a single alias would require one row to
                    // meet all of them. index counts only enabled items, so the aliases are
                    // numbered without gaps.
                    String fieldName = "infoContain_" + (index++);
                    joinBlock.append(" left join kmResourceInfo.fdInfoContains " + fieldName);
                    whereBlock.append(" and " + fieldName + ".fdResourceMeetingItem.fdId='"
                            + String.valueOf(containsForm.getFdItemId()).replace("'", "''") + "'");
                    if ("1".equals(containsForm.getFdIsBoolean())) {
                        if ("1".equals(containsForm.getFdBoolean())) {
                            whereBlock.append(" and " + fieldName + ".fdBoolean=1");
                        } else {
                            whereBlock.append(" and " + fieldName + ".fdBoolean=0");
                        }
                    } else {
                        if (StringUtil.isNull(containsForm.getFdCapability())) {
                            whereBlock.append(" and " + fieldName + ".fdCapability>=0");
                        } else {
                            String capability = containsForm.getFdCapability().trim();
                            // The capability is put into the HQL as a number, so anything but an
                            // optional minus sign, digits and an optional decimal part is
                            // rejected. Example: "12.5" passes, and "12a" throws
                            // IllegalArgumentException.
                            if (!capability.matches("-?\\d+(\\.\\d+)?")) {
                                throw new IllegalArgumentException("fdCapability: " + capability);
                            }
                            whereBlock.append(" and " + fieldName + ".fdCapability>=" + capability);
                        }
                    }
                }
            }
        } else if ("false".equals(selectForm.getFdIsMeetingResource())) {
            whereBlock.append(" and kmResourceInfo.fdMeetingResource=0");
        } else {
            whereBlock.append(" ");
        }
        // 名称模糊搜索
        HQLInfo hqlInfo = new HQLInfo();
        // The name fragment is passed as a bound parameter wrapped in % signs, so it matches
        // anywhere in fdName.
        if (StringUtil.isNotNull(selectForm.getFdName())) {
            whereBlock.append(" and kmResourceInfo.fdName like :fdName");
            hqlInfo.setParameter("fdName", ("%" + selectForm.getFdName() + "%"));

        }
        // Each category id is checked with the category-editor validator. If any check fails, the
        // query is switched to the SYS_READER auth check, and once set that type stays for the
        // rest of the loop.
        ValidatorRequestContext validatorContext = new ValidatorRequestContext();
        String[] docCategoryIds = StringUtil.getString(selectForm.getDocCategoryId()).split(";");
        for (int i = 0; i < docCategoryIds.length; i++) {
            validatorContext.setParameter("docCategoryId", docCategoryIds[i]);
            validatorContext.setValidatorPara("cateid", "docCategoryId");
            if (!this.authCategoryEditorValidator.validate(validatorContext)) {
                hqlInfo.setAuthCheckType("SYS_READER");
            }
            // split always returns at least one element, so the loop body runs at least once and
            // the where and join blocks are always set on hqlInfo.
            hqlInfo.setWhereBlock(whereBlock.toString());
            hqlInfo.setJoinBlock(joinBlock.toString());
        }
        rtnList = this.kmResourceInfoService.findList(hqlInfo);
        return rtnList;
    }

    /**
     * 除去文档为连续借用、且与页面日期和时间段重叠的资源
     * 
     * @param selectForm
     * @param locale
     * @param whereBlock
     * @param rtnList
     * @throws Exception
     */
    private void removePageAndDataContinueResourceList(KmResourceSelectForm selectForm, Locale locale,
            String whereBlock, List rtnList) throws Exception {
        long startDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale));
        long startTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "time", locale));
        long endDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale));
        long endTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "time", locale));
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.fdResourceContinue = 1")
                .append(" and (").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" kmResourceMain.hbmFinishDate>=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartDate<=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(endTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(startTimeValue).append(")").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 除去文档为非连续借用、且覆盖页面开始或结束时间点的资源
     * 
     * @param selectForm
     * @param locale
     * @param whereBlock
     * @param rtnList
     * @throws Exception
     */
    private void removePageYesAndDataNoContinueResourceList(KmResourceSelectForm selectForm, Locale locale,
            String whereBlock, List rtnList) throws Exception {
        long startDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale));
        long startTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "time", locale));
        long endDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale));
        long endTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "time", locale));
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(
                " and kmResourceMain.fdResourceContinue = 0 and ((").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" kmResourceMain.hbmStartDate<=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(startTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(startTimeValue).append(")").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" or(kmResourceMain.hbmStartDate<=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(endTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(endTimeValue).append("))").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 除去文档为连续借用、且覆盖页面开始或结束时间点的资源
     * 
     * @param selectForm
     * @param locale
     * @param whereBlock
     * @param rtnList
     * @throws Exception
     */
    private void removePageNoAndDataYesContinueResourceList(KmResourceSelectForm selectForm, Locale locale,
            String whereBlock, List rtnList) throws Exception {
        long startDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale));
        long startTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "time", locale));
        long endDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale));
        long endTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "time", locale));
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.fdResourceContinue = 1")
                .append(" and ((").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" kmResourceMain.hbmStartDate<=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(startTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(startTimeValue).append(")").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" or(kmResourceMain.hbmStartDate<=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(endTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(endTimeValue).append("))").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 除去文档为非连续借用、且覆盖页面开始或结束时间点的资源
     * 
     * @param selectForm
     * @param locale
     * @param whereBlock
     * @param rtnList
     * @throws Exception
     */
    private void removePageNoAndDataNoContinueResourceList(KmResourceSelectForm selectForm, Locale locale,
            String whereBlock, List rtnList) throws Exception {
        long startDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale));
        long startTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "time", locale));
        long endDateValue = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale));
        long endTimeValue = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "time", locale));
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(
                " and kmResourceMain.fdResourceContinue = 0 and ((").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" kmResourceMain.hbmStartDate<=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>=")
                .append(startDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(startTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(startTimeValue).append(")").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" or (kmResourceMain.hbmStartDate<=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>=")
                .append(endDateValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<=")
                .append(endTimeValue).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>=")
                .append(endTimeValue).append("))").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 移除连续借用中覆盖所选开始或结束时间点的资源
     * 
     * @param selectForm
     * @param locale
     * @param whereBlock
     * @param rtnList
     * @throws Exception
     */
    private void removeContinueResourceList(KmResourceSelectForm selectForm, Locale locale, String whereBlock,
            List rtnList) throws Exception {
        long startTime = DateUtil.getDateTimeNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale), DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "date", locale));
        long finishTime = DateUtil.getDateTimeNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale), DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "date", locale));
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(
                " and kmResourceMain.fdResourceContinue=1 and (").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append("kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime<").append(startTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" and kmResourceMain.hbmFinishDate+kmResourceMain.hbmFinishTime>").append(startTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" or kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime<").append(finishTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" and kmResourceMain.hbmFinishDate+kmResourceMain.hbmFinishTime>").append(finishTime)
                .append(")").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 移除非连续借用中覆盖所选开始或结束时间点的资源
     * 
     * @param selectForm
     * @param locale
     * @param whereBlock
     * @param rtnList
     * @throws Exception
     */
    private void removeNotContinueResourceList(KmResourceSelectForm selectForm, Locale locale, String whereBlock,
            List rtnList) throws Exception {
        long startDate = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdStartDate(),
                "date", locale));
        long startTime = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdStartTime(),
                "date", locale));
        long finishDate = DateUtil.getDateNumber(DateUtil.convertStringToDate(selectForm.getFdFinishDate(),
                "date", locale));
        long finishTime = DateUtil.getTimeNubmer(DateUtil.convertStringToDate(selectForm.getFdFinishTime(),
                "date", locale));
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(
                " and kmResourceMain.fdResourceContinue=0 and (").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append("kmResourceMain.hbmStartDate<")
                .append(startDate).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>")
                .append(startDate).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<")
                .append(startTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>")
                .append(startTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" or kmResourceMain.hbmStartDate<")
                .append(finishDate).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishDate>")
                .append(finishDate).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmStartTime<")
                .append(finishTime).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.hbmFinishTime>")
                .append(finishTime).append(")").toString();
        findAndRemoveElement(rtnList, whereBlock);
    }

    /**
     * 删除rtnList内部符合条件的Element
     * 
     * @param rtnList
     * @param whereBlock
     * @throws Exception
     */
    private void findAndRemoveElement(List rtnList, String whereBlock) throws Exception {
        // Selects the resource ids of the records matching whereBlock and removes every entry in
        // rtnList whose fdId is among them.
        List idList = this.findValue("kmResourceMain.fdResourceInfo.fdId", whereBlock, null);
        if (idList.isEmpty()) {
            // 如果该日期段无冲突活动
            return;
        }
        // Walking from the end means a removal shifts only entries that have already been checked,
        // so none is skipped.
        for (int i = rtnList.size() - 1; i >= 0; i--) {
            if (i > rtnList.size() - 1) {
                i = rtnList.size() - 1;// 防止rtnList大小动态减少
            }
            IBaseModel model = (IBaseModel) rtnList.get(i);
            if (idList.contains(model.getFdId())) {
                // remove(Object) drops the first entry equal to model, which is the one at index i
                // unless an equal entry appears earlier.
                rtnList.remove(model);
            }
        }
    }

    @Override
    public List checkResourceConfict(String fdId) throws Exception {
        String status = "";
        List list = new ArrayList();
        KmResourceConfig kmResourceConfig = new KmResourceConfig();
        // Lists the other records on the same resource whose period overlaps this record's period.
        // Each entry is a map with start, finish, creator name, status and fdId.
        KmResourceMain kmResourceMain = (KmResourceMain) this.findByPrimaryKey(fdId);
        String whereBlock = "";
        // The resource id is put into the HQL directly from the loaded record.
        whereBlock = "kmResourceMain.fdResourceInfo.fdId='" + kmResourceMain.getFdResourceInfo().getFdId() + "'";
        if ("true".equals(kmResourceConfig.getUnDraw())) {
            status = new StringBuilder(String.valueOf(status)).append(",'30'").toString();
        }
        if ("true".equals(kmResourceConfig.getDraw())) {
            status = new StringBuilder(String.valueOf(status)).append(",'31'").toString();
        }
        if ("true".equals(kmResourceConfig.getUnApprove())) {
            status = new StringBuilder(String.valueOf(status)).append(",'20'").toString();
        }
        // If KmResourceConfig sets no status flag, no status filter is added, and records of every
        // status are checked.
        if (StringUtil.isNotNull(status)) {
            whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmResourceMain.docStatus in(")
                    .append(status.substring(1)).append(")").toString();
        }
        long startDateValue = kmResourceMain.getHbmStartDate().longValue();
        long startTimeValue = kmResourceMain.getHbmStartTime().longValue();
        long endDateValue = kmResourceMain.getHbmFinishDate().longValue();
        long endTimeValue = kmResourceMain.getHbmFinishTime().longValue();
        String end = String.valueOf(endDateValue + endTimeValue);
        String start = String.valueOf(startDateValue + startTimeValue);
        // Unlike removeResourceList, both tests here are inclusive, so a record that ends exactly
        // when this one starts is reported as a conflict.
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and (").toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" kmResourceMain.hbmFinishDate+kmResourceMain.hbmFinishTime >= ").append(start).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock))
                .append(" and kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime <=").append(end).toString();
        whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(")").toString();
        List resultList = this.findList(whereBlock, null);
        for (int i = 0; i < resultList.size(); i++) {
            KmResourceMain resourceMain = (KmResourceMain) resultList.get(i);
            // The record itself matches its own period and is left out by comparing fdId with the
            // given id.
            if (!((KmResourceMain) resultList.get(i)).getFdId().toString().equals(fdId)) {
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

    /**
     * Events without a source, or whose source is not a KmResourceMain, are ignored. Of the rest,
     * only workflow-finish events are handled.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        Object obj = event.getSource();
        if ((obj == null) || !(obj instanceof KmResourceMain)) {
            return;
        }

        // When the workflow finishes, the record gets its publish time, the resource keepers are
        // notified, and the record is saved through the DAO.
        if (event instanceof Event_SysFlowFinish) {
            KmResourceMain kmResourceMain = (KmResourceMain) obj;
            kmResourceMain.setDocPublishTime(new Date());
            try {
                sendKeeperNotifyType(kmResourceMain);
                getBaseDao().update(kmResourceMain);
            } catch (Exception e) {
                // The listener method cannot throw checked exceptions, so any failure is rethrown
                // as KmssRuntimeException.
                throw new KmssRuntimeException(e);
            }
        }
    }

    /**
     * 受理人通知
     * 
     * @param kmResourceMain
     * @throws Exception
     */
    private void sendKeeperNotifyType(KmResourceMain kmResourceMain) throws Exception {
        // Notifies the resource keepers about the record, using the record's own notify type and
        // its subject as the title.
        NotifyContext notifyContext = this.sysNotifyMainCoreService.getContext("km-resource:kmResource.keeper.notify");
        notifyContext.setKey("keeperKey");
        notifyContext.setFlag(2);// 选项标识，传送参数
        notifyContext.setNotifyType(kmResourceMain.getFdNotifyType());// 通知方式
        List keeper = kmResourceMain.getFdResourceInfo().getFdInfoKeeper(); // 设置接受者
        // The target is set only if the resource has keepers. send is called in either case.
        if (keeper != null && !keeper.isEmpty()) {
            notifyContext.setNotifyTarget(keeper);
        }
        HashMap hashMap = new HashMap();
        hashMap.put("km-resource:kmResource.fdNotifyTitle", kmResourceMain.getDocSubject());
        this.sysNotifyMainCoreService.send(kmResourceMain, notifyContext, hashMap);
    }

    /**
     * 归还提醒
     * 
     * @param context
     * @throws Exception
     */
    @Override
    public void resourceReturnAwoke(SysQuartzJobContext context) throws Exception {
        // Run by the Quartz job from schedulerJob. The job parameter is the record's fdId. It
        // notifies the proposer first and then the resource keepers, if there are any. Both
        // messages share one replacement map holding the proposer and resource names.
        KmResourceMain kmResourceMain = (KmResourceMain) this.findByPrimaryKey(context.getParameter());
        NotifyContext notifyContext = null;
        List targets = null;
        HashMap replaceMap = new HashMap();
        replaceMap.put("km-resource:kmResource.notify.resource.proposer.name", kmResourceMain
                .getFdProposer().getFdName());
        replaceMap.put("km-resource:kmResource.notify.resource.name", kmResourceMain
                .getFdResourceInfo().getFdName());
        // 1.通知借用人员
        notifyContext = this.sysNotifyMainCoreService.getContext("km-resource:kmResource.back.proposer.notify");
        notifyContext.setKey("resourceWakeupProposer");
        notifyContext.setFlag(2);// 选项标识，传送参数
        notifyContext.setNotifyType(kmResourceMain.getFdNotifyType());// 通知方式
        targets = new ArrayList();
        targets.add(kmResourceMain.getFdProposer());// 申请人提醒
        notifyContext.setNotifyTarget(targets);
        this.sysNotifyMainCoreService.send(kmResourceMain, notifyContext, replaceMap);
        // 2.通知受理人
        if (!ArrayUtil.isEmpty(kmResourceMain.getFdResourceInfo().getFdInfoKeeper())) {
            notifyContext = this.sysNotifyMainCoreService.getContext("km-resource:kmResource.back.keeper.notify");
            notifyContext.setKey("resourceWakeupKeeper");
            notifyContext.setFlag(2);// 选项标识，传送参数
            notifyContext.setNotifyType(kmResourceMain.getFdNotifyType());// 通知方式
            targets = new ArrayList();
            targets.addAll(kmResourceMain.getFdResourceInfo().getFdInfoKeeper());// 受理人提醒
            notifyContext.setNotifyTarget(targets);
            this.sysNotifyMainCoreService.send(kmResourceMain, notifyContext, replaceMap);
        }
    }

    /**
     * Checks whether the user can edit a category. select_getAllResource uses it to choose between
     * the default query and a reader-level auth check.
     */
    private IAuthenticationValidator authCategoryEditorValidator;

    public void setAuthCategoryEditorValidator(IAuthenticationValidator authCategoryEditorValidator) {
        this.authCategoryEditorValidator = authCategoryEditorValidator;
    }

    @Override
    public void noKeeperProcess() throws Exception {

        // 系统当前时间
        Date currentDate = new Date();
        // Now is expressed as date number plus time number, the same scale as the stored
        // hbmStartDate + hbmStartTime sums.
        Long currentDateTime = DateUtil.getDateNumber(currentDate) + DateUtil.getTimeNubmer(currentDate);
        // 获取没有受理人的借用资源列表
        String whereBlock = "size(kmResourceInfo.fdInfoKeeper)=0";
        // Only resources with an empty keeper collection are handled here.
        List noKeeperResrouceList = this.kmResourceInfoService.findList(whereBlock, "");
        if (noKeeperResrouceList.size() == 0 || noKeeperResrouceList == null) {
            return;
        } else {
            // 遍历没有受理人的借用资源
            for (int i = 0; i < noKeeperResrouceList.size(); i++) {
                KmResourceInfo kmResourceInfo = (KmResourceInfo) noKeeperResrouceList.get(i);
                // 对每条借用资源，查询开始时间不晚于当前系统时间、状态为30或31的借用记录，按开始时间降序排列
                whereBlock = "kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime <= " + currentDateTime
                        + " and (" + "kmResourceMain.docStatus = " + "30" + 
                        " or kmResourceMain.docStatus = " + "31" + ")" + 
                                " and kmResourceMain.fdResourceInfo.fdId = '"+ kmResourceInfo.getFdId() + "'";
                // Looks at records of this resource with status 30 or 31 that started at or before
                // now, newest start first, so index 0 is the latest booking to have started.
                List resourceList = this.findList(whereBlock, "(kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime) desc");
                // 对某条借用资源的借用记录情况：
                if (resourceList.size() == 0 || resourceList == null) {
                    // 情况一：无相关借用记录
                    if(kmResourceInfo.getDocStatus().equals("0")){	
                    	// 借用资源状态为0时，更改为可借用状态1，否则保持原状态
                    	kmResourceInfo.setDocStatus("1");
                    }
                    
                } else {
                    // 情况二：存在相关借用记录
                    for (int j = 0; j < resourceList.size(); j++) {
                        KmResourceMain kmResourceMain = (KmResourceMain) resourceList.get(j);
                        Long finishDateNumber = kmResourceMain.getHbmFinishDate();
                        Long finishTimeNumber = kmResourceMain.getHbmFinishTime();
                        Long startDateNumber = kmResourceMain.getHbmStartDate();
                        Long startTimeNumber = kmResourceMain.getHbmStartTime();
                        
                        // The newest record decides the resource's status: 1 (borrowable) if it
                        // has finished, or 0 (not borrowable) if it is still running.
                        if(j==0){
                        	// 2.1 开始时间最近的一条借用记录
                        	   if((kmResourceMain.getHbmFinishDate()+kmResourceMain.getHbmFinishTime())<currentDateTime){
                        		   
                        		   // 当前系统时间晚于借用结束时间 => 设为已归还
                        		   kmResourceMain.setDocStatus("32");
                        		   
                                   // The stored date and time numbers are added and used as epoch
                                   // milliseconds, so the return time equals the recorded finish
                                   // moment.
                                   kmResourceMain.setFdReturnTime(new Date((finishDateNumber + finishTimeNumber)));
                                   // 借用资源状态相应改变为可借用状态 1
                                   kmResourceInfo.setDocStatus("1");
                        		   
                        	   }else{
                        		   
                        		   // 当前系统时间在借用时间段内 => 设为已领取
                        		   kmResourceMain.setDocStatus("31");
                        		   
                                   // The draw date is set to the recorded start moment, built the
                                   // same way from the start numbers.
                                   kmResourceMain.setFdDrawDate(new Date((startDateNumber + startTimeNumber)));
                                   // 借用资源状态 相应改变为不可借用状态 0
                                   kmResourceInfo.setDocStatus("0");
                        	   }
                        }else{   
                             // 2.2 更早的借用记录：设为已归还
		                       kmResourceMain.setDocStatus("32");
		                       // Any older record that started before the newest one is marked
		                       // returned, with draw and return times taken from its own start and
		                       // finish.
		                       kmResourceMain.setFdDrawDate(new Date((startDateNumber + startTimeNumber)));
		                       kmResourceMain.setFdReturnTime(new Date((finishDateNumber + finishTimeNumber)));
                        }
                        
                        // Each record is saved inside the loop. The resource is saved once after
                        // all of its records have been handled.
                        getBaseDao().update(kmResourceMain);
                    }
                }
                // Runs in both cases, so the resource is saved even when its status did not
                // change.
                kmResourceInfoService.update(kmResourceInfo);
            }
        }

    }
}
