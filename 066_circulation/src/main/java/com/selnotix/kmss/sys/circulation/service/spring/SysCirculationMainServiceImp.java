/*
 * Manages circulation records that pass a main document to a set of readers. add saves the record
 * in state 0 and schedules a one-shot doCirculation job three seconds later. That job writes
 * per-person opinion rows, grants read access on the main document, saves it, sends to-dos in
 * batches, and marks the record done. Two permission styles run side by side: documents
 * implementing ITemporaryAuthModel get one temporary-auth entry per person, and other documents
 * get recipients added to their other-readers list. An optional expire time schedules
 * updateRecallExpired, and delete undoes the grants and to-dos before removing the record.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.circulation.dao.ISysCirculationMainDao;
import com.selnotix.kmss.sys.circulation.forms.SysCirculationMainForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationMainService;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.right.interfaces.ITemporaryAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class SysCirculationMainServiceImp extends
        BaseCoreInnerServiceImp implements
        ISysCirculationMainService {

    /**
     * Every message written through this logger is behind isDebugEnabled and mostly reports
     * elapsed seconds for the steps of doCirculation.
     */
    private Log logger = LogFactory.getLog(this.getClass());

    private IBaseCoreInnerService baseCoreInnerService;

    /**
     * The setters here and at the end of the class are injection points for the collaborating
     * services, whose fields are read below without null checks.
     */
    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }

    public void setSysCirculationOpinionService(
            ISysCirculationOpinionService sysCirculationOpinionService) {
        this.sysCirculationOpinionService = sysCirculationOpinionService;
    }

    public void setSysQuartzCoreService(
            ISysQuartzCoreService sysQuartzCoreService) {
        this.sysQuartzCoreService = sysQuartzCoreService;
    }

    /**
     * Gets notify contexts by template key and sends notifications, and its to-do provider removes
     * to-dos in delete.
     */
    private ISysNotifyMainCoreService notifyMainCoreService;

    private ISysOrgCoreService sysOrgCoreService;

    private ISysOrgPersonService sysOrgPersonService;

    /**
     * Opinion rows belong to a circulation record through sysCirculationMain.fdId, which is the
     * column every query in this class filters on.
     */
    private ISysCirculationOpinionService sysCirculationOpinionService;

    /**
     * Registers the doCirculation and recall jobs against the circulation record, naming the bean
     * sysCirculationMainService and a method on it.
     */
    private ISysQuartzCoreService sysQuartzCoreService;

    /**
     * Reverses what doCirculation granted, then deletes the record. For temporary-auth documents
     * it only acts when both the opinion rows and the temporary-auth entries are non-empty. In
     * that case it deletes every opinion, drops the matching person's entry unless the status is
     * "11" or "12", and removes that person's to-do. Other documents lose every received
     * circulator from other readers, plus all to-dos keyed sysCirculationMain. The main model is
     * saved before the record itself goes.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysCirculationMain circulationMain = (SysCirculationMain) modelObj;

        ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(circulationMain);

        // 移除权限
        if (mainModel instanceof ITemporaryAuthModel) {
            // Selecting three columns makes each result row an Object[] holding the person id at
            // index 0, the status at 1 and the opinion id at 2, which the loop reads by position.
            HQLInfo hql = new HQLInfo();
            hql.setSelectBlock(
                    "sysCirculationOpinion.fdBelongPerson.fdId , sysCirculationOpinion.docStatus , sysCirculationOpinion.fdId");
            hql.setWhereBlock(
                    "sysCirculationOpinion.sysCirculationMain.fdId=:fdMainId");
            hql.setParameter("fdMainId", circulationMain.getFdId());
            List opinions = sysCirculationOpinionService.findValue(hql);
            List authTemporarys = new ArrayList();
            @SuppressWarnings("rawtypes")
			ITemporaryAuthModel temporaryAuthModel = (ITemporaryAuthModel) mainModel;
            authTemporarys = temporaryAuthModel.getAuthTemporary();
            // If either list is empty, no opinion is deleted here and setAuthTemporary is skipped.
            if (!opinions.isEmpty() && !authTemporarys.isEmpty()) {
                for (int i = 0; i < opinions.size(); i++) {
                    Object[] opinion = (Object[]) opinions.get(i);
                    String onePersonId = opinion[0].toString();
                    String docStatus = opinion[1].toString();
                    String optionId = opinion[2].toString();
                    // 删除传阅意见
                    sysCirculationOpinionService.delete(optionId);
                    // The break stops the scan right after a possible remove, so the list is never
                    // iterated on after it changes, and each opinion affects at most one entry.
                    for (int j = 0; j < authTemporarys.size(); j++) {
                        Object authTemporary = authTemporarys.get(j);
                        SysOrgPerson fdPerson = (SysOrgPerson) PropertyUtils
                                .getProperty(authTemporary, "fdPerson");
                        if (onePersonId.equals(fdPerson.getFdId())) {
                            // 没有传阅的人直接移除权限
                            if (!"12".equals(docStatus) && !"11".equals(docStatus)) {
                                authTemporarys.remove(authTemporary);
                            }
                            // 删除传阅待办
                            notifyMainCoreService.getTodoProvider().removePerson(
                                    mainModel, "sysCirculationMain", fdPerson);
                            break;
                        }
                    }
                }
                // Writes the possibly shortened list back onto the main model so that
                // saveMainModel below persists it.
                temporaryAuthModel.setAuthTemporary(authTemporarys);
            }
        } else {
            // A main document that is not temporary-auth must be a BaseAuthModel, or this cast
            // throws.
            BaseAuthModel authModel = (BaseAuthModel) mainModel;
            authModel.getAuthOtherReaders().removeAll(circulationMain.getReceivedCirCulators());
        }
        // The permission changes are saved before the to-do removal and before super.delete
        // removes the record itself.
        saveMainModel(mainModel);

        // 删除待办
        if (!(mainModel instanceof ITemporaryAuthModel)) {
        	notifyMainCoreService.getTodoProvider().remove(mainModel,
					"sysCirculationMain");
        }
       
        super.delete(circulationMain);
    }

    /**
     * Sends the circulation to-do to target using the main document's subject and the circulator's
     * name. Flag is 2 by default and becomes 1 for temporary-auth documents that are serial
     * (fdRegular "1") or require an opinion. The existing comment ties that case to to-dos that
     * turn into done items. The link is the main document URL with &flag=circulation appended.
     */
    @Override
    public void sendMsg(SysCirculationMain circulationMain,
            List target, Boolean isPc) throws Exception {
        ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(
                circulationMain);
        NotifyContext notifyContext = notifyMainCoreService.getContext(
                "sys-circulation:sysCirculationMain.notify");
        // PC-started circulations use the notify type chosen on the record, and all others use the
        // types enabled by default in system config.
        if (isPc) {
            notifyContext.setNotifyType(circulationMain.getFdNotifyType());
        } else {
            notifyContext.setNotifyType(getConfigNotifyType());
        }
        notifyContext.setFlag(2);
        //传阅的待办成已办时处理
        if(mainModel instanceof ITemporaryAuthModel
                && ("1".equals(circulationMain.getFdRegular()) || circulationMain.getFdOpinionRequired())) {
            notifyContext.setFlag(1);
        }
        // The circulator is reloaded by id through the person service and becomes the notification
        // creator, whose fdName fills the docCreator placeholder.
        SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
                .findByPrimaryKey(
                        circulationMain.getFdCirculator().getFdId());
        notifyContext.setKey("sysCirculationMain");
        notifyContext.setNotifyTarget(target);
        notifyContext.setDocCreator(person);

        String link = ModelUtil.getModelUrl(mainModel);
        notifyContext.setLink(link + "&flag=circulation");

        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("docSubject", mainModel.getDocSubject());
        notifyReplace.addReplaceModel("docCreator",
                notifyContext.getDocCreator(), "fdName");
        notifyMainCoreService.sendNotify(mainModel, notifyContext,
                notifyReplace);

    }

    /**
     * Reminder to readers who have not yet acted. It uses the same notify-type and creator setup
     * as sendMsg but its own template and the key sysCirculationOpinion_Urge. It sets no flag and
     * no link.
     */
    @Override
    public void sendUrgeMsg(SysCirculationMain circulationMain,
            List target, Boolean isPc) throws Exception {
        ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(
                circulationMain);
        NotifyContext notifyContext = notifyMainCoreService.getContext(
                "sys-circulation:sysCirculationOpinion.urge.notify");
        if (isPc) {
            notifyContext.setNotifyType(circulationMain.getFdNotifyType());
        } else {
            notifyContext.setNotifyType(getConfigNotifyType());
        }
        SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
                .findByPrimaryKey(
                        circulationMain.getFdCirculator().getFdId());
        notifyContext.setKey("sysCirculationOpinion_Urge");
        notifyContext.setNotifyTarget(target);
        notifyContext.setDocCreator(person);

        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("docSubject", mainModel.getDocSubject());
        notifyReplace.addReplaceModel("docCreator",
                notifyContext.getDocCreator(), "fdName");
        notifyMainCoreService.sendNotify(mainModel, notifyContext,
                notifyReplace);
    }

    /**
     * Tells target that the circulation was withdrawn, choosing the automatic or manual template
     * by isAuto. It reuses the key sysCirculationMain from sendMsg. Automatic recalls fill only
     * docSubject, while manual ones also fill docCreator with the circulator's name.
     */
    @Override
    public void sendRecallMsg(SysCirculationMain circulationMain,
            List target, Boolean isPc, Boolean isAuto) throws Exception {
        ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(
                circulationMain);
        NotifyContext notifyContext = null;
        if (isAuto) {
            notifyContext = notifyMainCoreService.getContext(
                    "sys-circulation:sysCirculationOpinion.recall.auto.notify");
        } else {
            notifyContext = notifyMainCoreService.getContext(
                    "sys-circulation:sysCirculationOpinion.recall.manual.notify");
        }
        if (isPc) {
            notifyContext.setNotifyType(circulationMain.getFdNotifyType());
        } else {
            notifyContext.setNotifyType(getConfigNotifyType());
        }
        SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
                .findByPrimaryKey(
                        circulationMain.getFdCirculator().getFdId());
        notifyContext.setKey("sysCirculationMain");
        notifyContext.setNotifyTarget(target);
        notifyContext.setDocCreator(person);

        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("docSubject", mainModel.getDocSubject());
        // 要通知传阅人撤销需设置替换表达式
        if (!isAuto) {
            notifyReplace.addReplaceModel("docCreator",
                    notifyContext.getDocCreator(), "fdName");
        }
        notifyMainCoreService.sendNotify(mainModel, notifyContext,
                notifyReplace);
    }

    /**
     * Job body registered by saveRecallQuartz. It reads fdMainId from the JSON parameter and
     * reloads the record, doing nothing if the record no longer exists. Each opinion still in
     * status "10", the status doCirculation gives every new opinion, is passed to
     * deleteBackExpired one at a time. Opinions in any other status are left alone.
     */
    @Override
    public void updateRecallExpired(SysQuartzJobContext context) throws Exception {
        JSONObject parameter = JSONObject.parseObject(context.getParameter());
        SysCirculationMain circulationMain = (SysCirculationMain) findByPrimaryKey(
                parameter.getString("fdMainId"),
                SysCirculationMain.class.getName(), true);
        if (circulationMain != null) {
            HQLInfo hql = new HQLInfo();
            hql.setWhereBlock(
                    "sysCirculationOpinion.sysCirculationMain.fdId=:fdMainId and sysCirculationOpinion.docStatus = '10'");
            hql.setParameter("fdMainId", circulationMain.getFdId());
            List opinions = sysCirculationOpinionService.findList(hql);

            for (int i = 0; i < opinions.size(); i++) {
                SysCirculationOpinion sysCirculationOpinion = (SysCirculationOpinion) opinions
                        .get(i);
                sysCirculationOpinionService.deleteBackExpired(sysCirculationOpinion.getFdId());
            }
        }
    }

    /**
     * Builds a one-shot Quartz cron from date moved back beforeDay days. Seconds are fixed at 0,
     * and the fields are minute, hour, day-of-month, month, "?" for day-of-week, then year.
     * Calendar.MONTH counts from zero, hence the +1. Example: 14:05 on day 9 of month index 2 with
     * beforeDay 0 gives "0 5 14 9 3 ? " followed by the year. Any seconds in date are dropped.
     */
    private String getCronExpression(Date date, int beforeDay) {
        StringBuffer cronExpression = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 0 - beforeDay);
        cronExpression.append("0 ").append(calendar.get(Calendar.MINUTE) + " ")
                .append(calendar.get(Calendar.HOUR_OF_DAY) + " ")
                .append(calendar.get(Calendar.DAY_OF_MONTH) + " ")
                .append((calendar.get(Calendar.MONTH) + 1) + " ")
                .append("? ").append(calendar.get(Calendar.YEAR));
        return cronExpression.toString();
    }

	/**
	 * Schedules updateRecallExpired on the sysCirculationMainService bean at the record's
	 * fdExpireTime, to the minute. The parameter carries only fdMainId. doCirculation calls this
	 * only when fdExpireTime is set, since Calendar.setTime in getCronExpression needs a non-null
	 * date.
	 */
	@SuppressWarnings("rawtypes")
    public void saveRecallQuartz(SysCirculationMain circulationMain,
            ISysCirculationModel mainModel) throws Exception {
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzJobMethod("updateRecallExpired");
        quartzContext.setQuartzJobService("sysCirculationMainService");
        quartzContext.setQuartzKey("recallExpiredQuart");
        JSONObject parameter = new JSONObject();
        parameter.put("fdMainId", circulationMain.getFdId());
        quartzContext.setQuartzParameter(parameter.toString());
        quartzContext
                .setQuartzSubject("传阅到期撤回-" + mainModel.getDocSubject());
        quartzContext.setQuartzCronExpression(
                getCronExpression(circulationMain.getFdExpireTime(), 0));
        sysQuartzCoreService.saveScheduler(quartzContext, circulationMain);
    }

    /**
     * Saves the record and defers the actual circulation to a scheduled job, so the request
     * returns once the record and job exist. Blank fdRegular and fdAllowSpread default to "0",
     * which doCirculation treats as the non-serial mode. The job parameter carries fdMainId,
     * isMobile (default "false") and isPc.
     */
    @Override
    public String add(IExtendForm form, RequestContext requestContext)
            throws Exception {
        UserOperHelper.logAdd(getModelName());
        form.setFdId("");
        SysCirculationMainForm circulationMainForm = (SysCirculationMainForm) form;
        if (StringUtil.isNull(circulationMainForm.getFdRegular())) {
            circulationMainForm.setFdRegular("0");
        }
        if (StringUtil.isNull(circulationMainForm.getFdAllowSpread())) {
            circulationMainForm.setFdAllowSpread("0");
        }
        String isMobile = requestContext.getParameter("mobile");
        // ---- 日志操作上下文 ----
        String fdModelName = circulationMainForm.getFdModelName();
        if (UserOperHelper.allowLogOper("Service_Add", null)) {
            UserOperHelper.setModelNameAndModelDesc(fdModelName);
        }
        SysCirculationMain circulationMain = (SysCirculationMain) convertFormToModel(
                form, null, requestContext);
        // 同步传阅时以传入的创建人作为传阅人
        String isCirculationSync = requestContext.getParameter("isCirculationSync");
        if ("true".equals(isCirculationSync)) {
            String creatorId = requestContext.getParameter("creatorId");
            if (StringUtil.isNotNull(creatorId)) {
                SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
                        .findByPrimaryKey(creatorId);
                circulationMain.setFdCirculator(person);
            }
        }
        
        // State 0 means saved but not yet run. doCirculation sets 1 once to-dos are sent, or 2
        // when its single retry also fails.
        circulationMain.setFdState(0);
        String fdId = super.add(circulationMain);
        // 保存传阅明细与主文档权限
        ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(
                circulationMain);
        String isPc = "false";
        // For synchronised calls isPc is taken from the request parameter. Otherwise it is "true"
        // only when MobileUtil reports client type -1, which the existing comment marks as the PC
        // case.
        if ("true".equals(isCirculationSync)) {
            isPc = requestContext.getParameter("isPc");
            if ("true".equals(isPc)) {
                isPc = "true";
            }
        } else {
            if (MobileUtil.getClientType(requestContext) == -1) {
                // pc端发起
                isPc = "true";
            }
        }
        // doCirculation reads these three keys back. There, Boolean.parseBoolean turns any isPc
        // other than "true" (ignoring case) into false, and isMobile counts only when it equals
        // "true" exactly.
        JSONObject parameter = new JSONObject();
        parameter.put("fdMainId", circulationMain.getFdId());
        parameter.put("isMobile", StringUtil.isNull(isMobile) ? "false"
                : isMobile);
        parameter.put("isPc", isPc);
        saveCirculationQuartz(circulationMain, mainModel, parameter);
        return fdId;
    }

    /**
     * Schedules a required one-shot run of doCirculation three seconds from now with the given
     * JSON parameter. Unlike getCronExpression, it keeps the seconds field. Calendar.add carries
     * into minutes, hours and days: at 10:59:58 the job gets "1 0 11", then day, month, "?" and
     * year. doCirculation also calls this to schedule its single retry with reRun set.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void saveCirculationQuartz(SysCirculationMain circulationMain,
            ISysCirculationModel mainModel, JSONObject parameter)
            throws Exception {
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzJobMethod("doCirculation");
        quartzContext.setQuartzJobService("sysCirculationMainService");
        quartzContext.setQuartzKey("doCirculation");
        quartzContext.setQuartzRequired(true);
        quartzContext.setQuartzParameter(parameter.toString());
        quartzContext
                .setQuartzSubject("执行传阅-" + mainModel.getDocSubject());
        Calendar cal = Calendar.getInstance();
        // 延迟3秒执行
        cal.add(Calendar.SECOND, 3);
        StringBuffer cronExpression = new StringBuffer();
        cronExpression.append(cal.get(Calendar.SECOND) + " ")
                .append(cal.get(Calendar.MINUTE) + " ")
                .append(cal.get(Calendar.HOUR_OF_DAY) + " ")
                .append(cal.get(Calendar.DAY_OF_MONTH) + " ")
                .append((cal.get(Calendar.MONTH) + 1) + " ").append("? ")
                .append(cal.get(Calendar.YEAR));
        if (logger.isDebugEnabled()) {
            logger.debug("正在生成传阅定时任务，执行时间：" + cronExpression.toString());
        }
        quartzContext.setQuartzCronExpression(cronExpression.toString());
        sysQuartzCoreService.saveScheduler(quartzContext, circulationMain);
    }

    /**
     * Job body scheduled by add. If the record no longer exists, nothing happens. Otherwise it
     * resolves recipients, writes opinions, grants access, saves the main document, sends to-dos,
     * and sets state 1. Any exception schedules one retry with reRun in the parameter. If the
     * retry also fails, state becomes 2. The exception is rethrown in both cases.
     */
    @Override
    public void doCirculation(SysQuartzJobContext context)
            throws Exception {
        JSONObject parameter = JSONObject.parseObject(context.getParameter());
        String fdId = parameter.getString("fdMainId");
        String isMobile = parameter.getString("isMobile");
        String isPc = parameter.getString("isPc");
        // Lookups and the state updates go through the Spring bean named
        // sysCirculationMainService, the same bean the job is registered against, rather than
        // through this instance.
        ISysCirculationMainService sysCirculationMainService = (ISysCirculationMainService) SpringBeanUtil
                .getBean("sysCirculationMainService");
        SysCirculationMain circulationMain = (SysCirculationMain) sysCirculationMainService
                .findByPrimaryKey(fdId, SysCirculationMain.class.getName(),
                        true);
        ISysCirculationModel mainModel = null;
        if (circulationMain != null) {
            try {
                long start = System.currentTimeMillis();
                long begin = start;
                if (logger.isDebugEnabled()) {
                    logger.debug("正在执行传阅，当前时间："
                            + DateUtil.convertDateToString(new Date(),
                            DateUtil.PATTERN_DATETIME));
                }
                mainModel = (ISysCirculationModel) sysCirculationMainService
                        .findByPrimaryKey(circulationMain.getFdModelId(),
                                circulationMain.getFdModelName(), true);

                // newCirculation stays false for documents without temporary auth, so they always
                // take the path that grants the stored circulators unchanged.
                boolean newCirculation = false;
                if (mainModel instanceof ITemporaryAuthModel) {
					@SuppressWarnings("rawtypes")
					ITemporaryAuthModel temporaryAuthModel = (ITemporaryAuthModel) mainModel;
					newCirculation = temporaryAuthModel.getNewCirculation();
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("保存传阅，用时："
                            + (System.currentTimeMillis() - start) / 1000 + "秒");
                }
                start = System.currentTimeMillis();
                // 发送待办及授权的对象
                List addToMain = new ArrayList();
                List<SysOrgElement> receivedCirCulators = circulationMain
                        .getReceivedCirCulators();

                // The person-level path needs all three conditions. On every other path the stored
                // received circulators are granted and notified exactly as stored, with no
                // expansion and no opinion rows.
                if (mainModel instanceof ITemporaryAuthModel
                        && !"true".equals(isMobile) && newCirculation) {
                    // 新版传阅逻辑使用解析成人的receivedCirCulators
                    List personList = new ArrayList();
                    if (logger.isDebugEnabled()) {
                        logger.debug("准备解析人员");
                    }
                    // 串阅：人员直接加入，其他组织格式化；其他：展开为人员
                    if ("1".equals(circulationMain.getFdRegular())) {
                        for (SysOrgElement elem : receivedCirCulators) {
                            if (elem instanceof SysOrgPerson) {
                                personList.add(elem);
                            } else {
                                personList.add(sysOrgCoreService.format(elem));
                            }
                        }
                    } else {
                        // Non-serial modes flatten groups into persons with expandToPerson. The
                        // order of the resulting list sets each opinion's fdOrder.
                        personList = sysOrgCoreService
                                .expandToPerson(receivedCirCulators);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("生成传阅明细(解析人员)，人员数量：" + personList.size()
                                + "，用时："
                                + (System.currentTimeMillis() - start) / 1000
                                + "秒");
                    }
                    start = System.currentTimeMillis();

                    // 自动撤回
                    if (circulationMain.getFdExpireTime() != null) {
                        saveRecallQuartz(circulationMain, mainModel);
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("生成到期撤回定时任务，用时："
                                + (System.currentTimeMillis() - start) / 1000
                                + "秒");
                    }
                    start = System.currentTimeMillis();

                    // 保存意见
                    int i = 0;
                    for (; i < personList.size(); i++) {
                        SysOrgPerson person = (SysOrgPerson) personList.get(i);
                        SysCirculationOpinion sco = new SysCirculationOpinion();
                        sco.setSysCirculationMain(circulationMain);
                        sco.setFdBelongPerson(person);
                        sco.setFdOrder(i + 1);
                        sco.setDocStatus("10");
                        sco.setDocCreator(UserUtil.getUser());
                        sco.setDocCreateTime(new Date());
                        // In serial mode only the first person is current and is the only one put
                        // into addToMain, so only that person gets access and a to-do in this run.
                        if (i == 0 && "1".equals(
                                circulationMain.getFdRegular())) {
                            // 设置第一个串阅人为当前处理人
                            sco.setFdCurrent(true);
                            addToMain.add(person);
                        } else {
                            sco.setFdCurrent(false);
                        }

                        sysCirculationOpinionService.getBaseDao()
                                .add(sco);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("生成传阅明细，用时："
                                + (System.currentTimeMillis() - start) / 1000
                                + "秒");
                    }
                    start = System.currentTimeMillis();

                    // 串阅的其它读者权限的人员只有第一个
                    if ("0".equals(circulationMain.getFdRegular())) {
                        addToMain.addAll(personList);
                    }

                } else {
                    addToMain.addAll(receivedCirCulators);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("正在增加其它可阅读者权限，数量：" + addToMain.size());
                }

                // 增加其它可阅读者权限
                if (mainModel instanceof ITemporaryAuthModel
                        && !"true".equals(isMobile) && newCirculation) {
                    for (int i = 0; i < addToMain.size(); i++) {
                        addOneTemporary(mainModel,
                                (SysOrgPerson) addToMain.get(i));
                    }
                } else {
                    BaseAuthModel authModel = (BaseAuthModel) mainModel;
                    ArrayUtil.concatTwoList(addToMain,
                            authModel.getAuthOtherReaders());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("准备更新主文档权限，增加其它可阅读者权限数量：" + addToMain.size());
                }

                // Persists the new grants on the main document before any to-do is sent.
                saveMainModel(mainModel);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "传阅创建完成，ID：" + fdId + "，当前时间："
                                    + DateUtil.convertDateToString(
                                            new Date(),
                                            DateUtil.PATTERN_DATETIME)
                                    + "，总用时："
                                    + (System.currentTimeMillis() - begin) / 1000
                                    + "秒");
                }
                start = System.currentTimeMillis();
                // 发送待办
                if (logger.isDebugEnabled()) {
                    logger.debug("准备发送待办");
                }
                // Recipient lists over 5000 are sent in chunks of 5000, with idx counting the
                // current chunk and resetting after each send. Example: 12001 recipients go out as
                // 5000, 5000, then a final 2001 after the loop. Exactly 5000 recipients take the
                // else branch and go out in one call.
                if (addToMain.size() > 5000) {
                    // 每5000人一批发送待办
                    int idx = 0;
                    int count = 1;
                    List batch = new ArrayList();
                    for (int i = 0; i < addToMain.size(); i++) {
                        idx++;
                        batch.add(addToMain.get(i));
                        if (idx % 5000 == 0) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("发送第" + (count++) + "批次待办，人员数量："
                                        + batch.size());
                            }
                            sendMsg(circulationMain, batch,
                                    Boolean.parseBoolean(isPc));
                            batch.clear();
                            idx = 0;
                        }
                    }
                    if (idx > 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("发送第" + (count) + "批次待办，人员数量："
                                    + batch.size());
                        }
                        sendMsg(circulationMain, batch,
                                Boolean.parseBoolean(isPc));
                    }
                } else {
                    sendMsg(circulationMain, addToMain,
                            Boolean.parseBoolean(isPc));
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("待办发送完成，用时："
                            + (System.currentTimeMillis() - start) / 1000 + "秒");
                }
                // 更新传阅状态成功
                circulationMain.setFdState(1);
                sysCirculationMainService.update(circulationMain);
                if (logger.isDebugEnabled()) {
                    logger.debug("更新传阅状态完成");
                }
            } catch (Exception e) {
                // 执行异常时重新生成一次定时任务
                if (!parameter.containsKey("reRun")) {
                    parameter.put("reRun", "true");
                    saveCirculationQuartz(circulationMain, mainModel, parameter);
                } else {
                    // 重跑后执行异常，更新传阅状态失败
                    circulationMain.setFdState(2);
                    sysCirculationMainService.update(circulationMain);
                }
                throw e;
            }
        }
    }

    /**
     * Builds a temporary-auth entry for person by reflection from the class named by
     * getTemporaryAuthTMainClass. That class needs a no-arg constructor and the properties fdId,
     * fdMain, fdPerson and fdFrom. The entry gets a fresh id, and fdFrom is set to the same class
     * name. The entry is appended to the list returned by getAuthTemporary. doCirculation saves
     * the main model after its calls.
     */
    @Override
    public void addOneTemporary(ISysCirculationModel mainModel,
            SysOrgPerson person) throws Exception {
		@SuppressWarnings("rawtypes")
		ITemporaryAuthModel temporaryAuth = (ITemporaryAuthModel) mainModel;
		@SuppressWarnings("unchecked")
        List authTemporarys = temporaryAuth.getAuthTemporary();
        Class authTemporaryTMainClass = ClassUtils.forName(temporaryAuth
                .getTemporaryAuthTMainClass());
        Object obj = authTemporaryTMainClass.newInstance();
        BeanUtils.setProperty(obj, "fdId", IDGenerator.generateID());
        BeanUtils.setProperty(obj, "fdMain", temporaryAuth);
        BeanUtils.setProperty(obj, "fdPerson", person);
        BeanUtils.setProperty(obj, "fdFrom",
                temporaryAuth.getTemporaryAuthTMainClass());
        authTemporarys.add(obj);
    }

    @SuppressWarnings("deprecation")
    private String getConfigNotifyType() {
        StringBuilder sb = new StringBuilder();
        String defaultEmail = ResourceUtil
                .getKmssConfigString("kmss.notify.type.email.default");
        String enableEmail = ResourceUtil
                .getKmssConfigString("kmss.notify.type.email.enabled");
        String defaultMobile = ResourceUtil
                .getKmssConfigString("kmss.notify.type.mobile.default");
        String enableMobile = ResourceUtil
                .getKmssConfigString("kmss.notify.type.mobile.enabled");
        String defaultTodo = ResourceUtil
                .getKmssConfigString("kmss.notify.type.todo.default");
        String enableTodo = ResourceUtil
                .getKmssConfigString("kmss.notify.type.todo.enabled");
        String defaultDing = ResourceUtil
                .getKmssConfigString("kmss.notify.type.ding.default");
        String enableDing = ResourceUtil
                .getKmssConfigString("kmss.notify.type.ding.enabled");

        String defaultGovDing = ResourceUtil
                .getKmssConfigString("kmss.notify.type.govding.default");
        String enableGovDing = ResourceUtil
                .getKmssConfigString("kmss.notify.type.govding.enabled");
        if ("true".equals(defaultTodo) && "true".equals(enableTodo)) {
            sb.append("todo;");
        }
        if ("true".equals(defaultEmail) && "true".equals(enableEmail)) {
            sb.append("email;");
        }
        if ("true".equals(defaultMobile) && "true".equals(enableMobile)) {
            sb.append("mobile;");
        }
        if ("true".equals(defaultDing) && "true".equals(enableDing)) {
            sb.append("ding;");
        }
        if ("true".equals(defaultGovDing) && "true".equals(enableGovDing)) {
            sb.append("govding;");
        }
        return sb.toString();
    }

    public void setNotifyMainCoreService(
            ISysNotifyMainCoreService notifyMainCoreService) {
        this.notifyMainCoreService = notifyMainCoreService;
    }

    public void setBaseCoreInnerService(
            IBaseCoreInnerService baseCoreInnerService) {
        this.baseCoreInnerService = baseCoreInnerService;
    }

    /**
     * Delegates the count to the DAO, which must be an ISysCirculationMainDao for this cast to
     * hold.
     */
    @Override
    public int getRecordCountByModel(ISysCirculationModel sysCirculationModel) {
        return ((ISysCirculationMainDao) getBaseDao()).getRecordCountByModel(sysCirculationModel);
    }
}
