package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarnConfig;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.sys.time.model.SysTimeArea;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import net.sf.json.JSONObject;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationListener;

/**
 * 督办任务提醒功能实现类
 */
public class KmSuperviseMainServiceImp extends ExtendDataServiceImp
        implements IKmSuperviseMainService ,ApplicationListener {

	private ISysQuartzCoreService sysQuartzCoreService;

	private ISysOrgCoreService sysOrgCoreService;

	private IKmImissiveUnitService kmImissiveUnitService;

	private ISysTimeCountService sysTimeCountService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * Builds the before-change people from the JSON snapshot. Sponsor only needs the key to be
     * non-null. The other lists also need a non-blank ';'-separated id string, and their org ids
     * are expanded to persons.
     */
    private List<SysOrgElement> getChangePersons(KmSuperviseMain kmSuperviseMain) throws Exception{
        String beforeChangeContent = kmSuperviseMain.getBeforeChangeContent();
        JSONObject json = JSONObject.fromObject(beforeChangeContent);
        List<SysOrgElement> beforeIds = new ArrayList<>();
        String[] ids;
        List<SysOrgElement> attendPerson;
        if(json.get("fdSponsorId")!=null){
            beforeIds.add(sysOrgCoreService.findByPrimaryKey(json.getString("fdSponsorId")));
        }
        if(json.get("fdLeadIds")!=null&&StringUtil.isNotNull(json.getString("fdLeadIds"))){
            ids = json.getString("fdLeadIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdLiaisonIds")!=null&&StringUtil.isNotNull(json.getString("fdLiaisonIds"))){
            ids = json.getString("fdLiaisonIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdOtherLeadIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherLeadIds"))){
            ids = json.getString("fdOtherLeadIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdOtherLiaisonIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherLiaisonIds"))){
            ids = json.getString("fdOtherLiaisonIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdOtherSponsorIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherSponsorIds"))){
            ids = json.getString("fdOtherSponsorIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }

        List<SysOrgElement> afterIds = new ArrayList<>();
        if(kmSuperviseMain.getFdSponsor()!=null){
            afterIds.add(kmSuperviseMain.getFdSponsor());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdLeads())){
            afterIds.addAll(kmSuperviseMain.getFdLeads());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdLiaisons())){
            afterIds.addAll(kmSuperviseMain.getFdLiaisons());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdOtherLeads())){
            afterIds.addAll(kmSuperviseMain.getFdOtherLeads());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdOtherLiaisons())){
            afterIds.addAll(kmSuperviseMain.getFdOtherLiaisons());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdOtherSponsors())){
            afterIds.addAll(kmSuperviseMain.getFdOtherSponsors());
        }
        List<SysOrgElement> result = new ArrayList<>();
        result.addAll(beforeIds);
        // Result is the before-change people minus the current ones, i.e. those removed by the
        // change. removeAll uses equals and drops every duplicate of a matching element.
        result.removeAll(afterIds);
        return result;
    }

    /**
     * Same before-minus-after rule as getChangePersons, applied to the host unit and the other
     * units.
     */
    private List<KmImissiveUnit> getChangeUnits(KmSuperviseMain kmSuperviseMain) throws Exception{
        String beforeChangeContent = kmSuperviseMain.getBeforeChangeContent();
        JSONObject json = JSONObject.fromObject(beforeChangeContent);
        List<KmImissiveUnit> beforeUnitIds = new ArrayList<>();
        String[] ids;
        List<KmImissiveUnit> otherUnits;
        if(json.get("fdSysUnitId")!=null){
            beforeUnitIds.add( (KmImissiveUnit) kmImissiveUnitService.findByPrimaryKey(json.getString("fdSysUnitId")));
        }
        if(json.get("fdOtherUnitIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherUnitIds"))){
            ids = json.getString("fdOtherUnitIds").split(";");
            otherUnits = kmImissiveUnitService.findByPrimaryKeys(ids);
            beforeUnitIds.addAll(otherUnits);
        }
        List<KmImissiveUnit> afterUnitIds = new ArrayList<>();
        if(kmSuperviseMain.getFdSysUnit()!=null){
            afterUnitIds.add(kmSuperviseMain.getFdSysUnit());
        }
        if(kmSuperviseMain.getFdOtherUnits()!=null&&!kmSuperviseMain.getFdOtherUnits().isEmpty()){
            afterUnitIds.addAll(kmSuperviseMain.getFdOtherUnits());
        }
        List<KmImissiveUnit> result = new ArrayList<>();
        result.addAll(beforeUnitIds);
        result.removeAll(afterUnitIds);
        return result;
    }

    private void sendNotifyToHostUnit(KmSuperviseMain kmSuperviseMain) throws Exception {
        boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 发起人作为通知人
        if (kmSuperviseMain.getFdSponsor() != null) {
            tempListNotify.add(kmSuperviseMain.getFdSponsor());
        }
        //主办单位的联络人
        if(fdSysUnitEnable) {
            KmImissiveUnit unit = kmSuperviseMain.getFdSysUnit();
            if(unit != null) {
                List<SysOrgElement> fdSuperViseLiaison = unit.getFdSuperViseLiaison();
                if (fdSuperViseLiaison != null && fdSuperViseLiaison.size() > 0) {
                    tempListNotify.addAll(fdSuperViseLiaison);
                }
            }
        }

        notifyContext.setNotifyTarget(tempListNotify);
        // The key is per supervise record, the same one used in sendNotifyBySuperviseId, so both
        // paths address one to-do per record.
        notifyContext.setKey("superviseNotify_" + kmSuperviseMain.getFdId());
        notifyContext.setFlag(1);
        notifyContext.setNotifyType("todo");
        SysOrgPerson fdOperator = null;
        // The operator, when set, is shown as the notice creator. Otherwise the document creator
        // is used. format's result is cast to SysOrgPerson.
        if(kmSuperviseMain.getFdOperator()!=null){
            fdOperator = (SysOrgPerson) sysOrgCoreService.format(kmSuperviseMain.getFdOperator());
        }else{
            fdOperator =  kmSuperviseMain.getDocCreator();
        }
        notifyContext.setDocCreator(fdOperator);
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }

    private void sendNotifyReadToLeader(KmSuperviseMain kmSuperviseMain) throws Exception {
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.toread.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 分管领导作为通知人
        List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
        if (fdLeads != null && fdLeads.size()>0) {
            tempListNotify.addAll(fdLeads);
        }
        notifyContext.setNotifyTarget(tempListNotify);
        notifyContext.setFlag(2);
        notifyContext.setNotifyType("todo");
        SysOrgPerson fdOperator = null;
        if(kmSuperviseMain.getFdOperator()!=null){
            fdOperator = (SysOrgPerson) sysOrgCoreService.format(kmSuperviseMain.getFdOperator());
        }else{
            fdOperator =  kmSuperviseMain.getDocCreator();
        }
        notifyContext.setDocCreator(fdOperator);
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docCreator", fdOperator.getFdName());
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }

    /**
     *isNew=true为启用督办任务子任务功能，false为不启用
     * @param kmSuperviseMain
     * @param isNew
     * @throws Exception
     */
    private void sendNotifyBySuperviseId(KmSuperviseMain kmSuperviseMain,boolean isNew) throws Exception {
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 发起人作为通知人
        if (kmSuperviseMain.getFdSponsor() != null) {
            tempListNotify.add(kmSuperviseMain.getFdSponsor());
        }
        //主办单位的联络人
        if (isNew) {
            KmImissiveUnit unit = kmSuperviseMain.getFdSysUnit();
            if (unit != null) {
                List<SysOrgElement> fdSuperViseLiaison = unit.getFdSuperViseLiaison();
                if (fdSuperViseLiaison != null && fdSuperViseLiaison.size() > 0) {
                    tempListNotify.addAll(fdSuperViseLiaison);
                }
            }
            // The sub-task switch comes from a fresh config object. Only the exact string "true"
            // enables it; any other value, including null, skips the sub-task sponsors.
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String isEnable = paramConfig.getTaskFieldEnable();
            if ("true".equals(isEnable)) {
                List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
                for (KmSuperviseTask task : tasks) {
                    SysOrgPerson fdSponsor = task.getFdSponsor();
                    if (fdSponsor != null) {
                        tempListNotify.add(fdSponsor);
                    }
                }
            }
        }else {
            // Without sub-tasks, the responsible person is the only target besides the sponsor.
            tempListNotify.add(kmSuperviseMain.getFdResponsible());
        }
        notifyContext.setNotifyTarget(tempListNotify);
        notifyContext.setKey("superviseNotify_" + kmSuperviseMain.getFdId());
        notifyContext.setFlag(1);
        notifyContext.setNotifyType("todo");
        notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }


    private void sendNotifyReadBySuperviseId(KmSuperviseMain kmSuperviseMain,boolean isNew) throws Exception {
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.toread.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 启用子任务功能通知分管领导及子任务其他单位的联络人
        if (isNew) {
            List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
            if (fdLeads != null && fdLeads.size() > 0) {
                tempListNotify.addAll(fdLeads);
            }

            // Other units of each sub-task contribute their supervise liaisons. Units with a null
            // or empty liaison list add nobody.
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String isEnable = paramConfig.getTaskFieldEnable();
            if ("true".equals(isEnable)) {
                List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
                for (KmSuperviseTask task : tasks) {
                    List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                    for (KmImissiveUnit unit : fdOtherUnits) {
                        List<SysOrgElement> fdSuperViseLiaison = unit.getFdSuperViseLiaison();
                        if (fdSuperViseLiaison != null && fdSuperViseLiaison.size() > 0) {
                            tempListNotify.addAll(fdSuperViseLiaison);
                        }
                    }
                }
            }
        }else {
            if(kmSuperviseMain.getFdRecipients()!=null&&kmSuperviseMain.getFdRecipients().size()>0){
                for(SysOrgElement element:kmSuperviseMain.getFdRecipients()){
                    // Recipients are compared by fdId. The sponsor and the responsible person are
                    // skipped because they are already the flag-1 targets in
                    // sendNotifyBySuperviseId. This branch expects sponsor, responsible and lead
                    // to be non-null.
                    if(!element.getFdId().equals(kmSuperviseMain.getFdSponsor().getFdId())&&!element.getFdId().equals(kmSuperviseMain.getFdResponsible().getFdId())){
                        tempListNotify.add(element);
                    }
                }
            }
            // The single lead is added under the same exclusion, so a person never gets both the
            // to-do and the to-read notice from this pair of methods.
            if(!kmSuperviseMain.getFdLead().getFdId().equals(kmSuperviseMain.getFdSponsor().getFdId())&&!kmSuperviseMain.getFdLead().getFdId().equals(kmSuperviseMain.getFdResponsible().getFdId())) {
                tempListNotify.add(kmSuperviseMain.getFdLead());
            }
        }
        notifyContext.setNotifyTarget(tempListNotify);
        notifyContext.setFlag(2);
        notifyContext.setNotifyType("todo");
        notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docCreator", kmSuperviseMain.getDocCreator().getFdName());
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }
    
	private void taskBackDelayWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
        	
        String backType = kmSuperviseMain.getFdBackType();
        
        KmSuperviseWarnConfig warnConfig = new KmSuperviseWarnConfig();
        String delayFeedbackTime = warnConfig.getDelayFeedbackTime();
    	String delayFeedbackNotifier = warnConfig.getDelayFeedbackNotifier();
    	
    	List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
    	boolean isPlan = kmSuperviseMain.getFdIsPlan();
    	
    	// No delay warnings unless the record is planned and both the delay time and the notifier
    	// are configured. A blank value in either turns the feature off.
    	if(!isPlan  || StringUtil.isNull(delayFeedbackTime) || StringUtil.isNull(delayFeedbackNotifier)) {
    		return ;
    	}
    	
    	for (KmSuperviseTask task : tasks) {
    		Date startTime = task.getFdPlanStartTime(); // 任务开始时间	
        	Date endTime = task.getFdPlanEndTime(); // 任务结束时间
        	
        	// One feedback day per cycle between the task's planned start and end, according to
        	// the back type.
        	List<Calendar> backDays  = CycleDateUtil.getBackdays(startTime, endTime, backType);
        	
        	// 每个反馈日创建一个反馈超期提醒定时任务
        	for (Calendar calendar : backDays) {
        		String fdPeriodId = CycleDateUtil.getPeriodId(backType, calendar);
        		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        		quartzContext.setQuartzJobMethod("sendTaskBackDelayExecuteJob");
        		quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
        		// The key combines task id and period id, so each task gets one delay job per
        		// feedback day.
        		quartzContext.setQuartzKey("backDelay"+task.getFdId()+fdPeriodId);
        		JSONObject parameter = new JSONObject();
        		parameter.put("fdId",kmSuperviseMain.getFdId());
        		parameter.put("notifier",delayFeedbackNotifier);
        		parameter.put("fdTaskId",task.getFdId());
        		parameter.put("fdPeriodId", fdPeriodId);
        		quartzContext.setQuartzParameter(parameter.toString());
        		quartzContext.setQuartzRequired(true);
        		// The job fires after the feedback day, at delayFeedbackTime.
        		quartzContext.setQuartzCronExpression(getDelayCronExpression(calendar.getTime(),delayFeedbackTime));
        		quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()+"_"+task.getDocSubject()+"反馈超期提醒_["+DateUtil.convertDateToString(calendar.getTime(), DateUtil.PATTERN_DATETIME)+"]");
        		sysQuartzCoreService.saveScheduler(quartzContext,kmSuperviseMain);
			}	
		}  
    }
    
	@Override
	public void createTaskBackEarlyQuartz(KmSuperviseMain kmSuperviseMain, KmSuperviseTask task,Date startTime,SysOrgElement element,String earlyFeedbackTime,String endFeedbackTime) throws Exception {
    	
    	boolean isCreateNext =true;
    	
    	Date endTime = task.getFdPlanEndTime();
    	
    	String fdBackType = kmSuperviseMain.getFdBackType();
    
    	Calendar cal = Calendar.getInstance();
    	// Back type "0" has no cycles, so the only check point is the task's planned end time.
    	// Every other type takes the next cycle date after startTime.
    	if("0".equals(fdBackType)) {
    		cal.setTime(endTime);
    	}else{
    		cal = CycleDateUtil.getNextCycleDate(fdBackType, startTime);
    	}
    	
    	// 开始时间以本次任务结束时间与下个周期开始时间取早
 		if(cal.getTimeInMillis() >= endTime.getTime()) {
 			cal.setTime(endTime);
 			isCreateNext = false; // 不创建下一个周期的任务反馈预警
 		}
 		
    	// endFeedbackTime must be "HH:mm". Both parts are parsed as integers below, so a value
    	// without a colon, or with non-numeric parts, fails there.
    	String[] feedbackTime = endFeedbackTime.split(":");
    	
    	SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzJobMethod("sendTaskBackEarlyExecuteJob");
        quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
        // The key holds only the task and notifier, not the period, so every cycle's early warning
        // for the same task and notifier is saved under this one key.
        quartzContext.setQuartzKey("backEarly"+task.getFdId()+element.getFdId());
        JSONObject parameter = new JSONObject();
        parameter.put("fdId",kmSuperviseMain.getFdId());
        parameter.put("notifier",element.getFdId());
        parameter.put("fdTaskId",task.getFdId());  
        parameter.put("earlyFeedbackTime",earlyFeedbackTime);
        parameter.put("endFeedbackTime",endFeedbackTime);
        parameter.put("isCreateNext",isCreateNext);
        // The period id, the "date" parameter and the subject are all taken from cal before the
        // time-area shift and the hour/minute offset below. Moving those steps later would change
        // the stored values.
        String fdPeriodId = CycleDateUtil.getPeriodId(fdBackType, cal);
        parameter.put("fdPeriodId",fdPeriodId);
        
        // "date" is the day after this check point, handed to the job for chaining the next cycle.
        // It is only set when a next cycle exists, so its absence matches isCreateNext=false.
        if(isCreateNext) {
    		Calendar temp = Calendar.getInstance();
    		temp.setTime(cal.getTime());
    		temp.add(Calendar.DATE, 1);
    		parameter.put("date",DateUtil.convertDateToString(temp.getTime(), DateUtil.PATTERN_DATE));
        }
        
        quartzContext.setQuartzParameter(parameter.toString());
        quartzContext.setQuartzRequired(true);	
        quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()+"_"+task.getDocSubject()+"_"+"任务反馈预警_["+DateUtil.convertDateToString(cal.getTime(), DateUtil.PATTERN_DATETIME)+"]");
                
        // When the notifier has a working-time area, cal is replaced by the area-adjusted time. A
        // null area or a null result leaves cal unchanged.
        SysTimeArea area = sysTimeCountService.getTimeArea(element);
		if (area != null) {
			Calendar areaCal = getAreaTime(element, cal.getTime());
			if (areaCal != null) {
				cal.setTime(areaCal.getTime());
			}
		}
		
		// The offset is applied only when a later cycle follows. Example: endFeedbackTime "17:30"
		// moves a midnight check point to 17:30 that day. On the task's final day the unadjusted
		// time is kept.
		if(isCreateNext) {
    		// 如果还存在下一个周期的预警，当天结束的预警时间也精确到时分秒
			cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(feedbackTime[0]));
			cal.add(Calendar.MINUTE, Integer.parseInt(feedbackTime[1]));
        }
        
        // The cron is built from the final cal: clamped, shifted to the area, and offset by the
        // end time. The early lead time is applied inside getEarlyCronExpression.
        quartzContext.setQuartzCronExpression(getEarlyCronExpression(cal.getTime(), earlyFeedbackTime));
        sysQuartzCoreService.saveScheduler(quartzContext,kmSuperviseMain);
        
    }
    
	public void taskBackEarlyWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
        
        KmSuperviseWarnConfig warnConfig = new KmSuperviseWarnConfig();
        String earlyFeedbackTime = warnConfig.getEarlyFeedbackTime();
    	String earlyFeedbackNotifier = warnConfig.getEarlyFeedbackNotifier();
    	String endFeedbackTime=warnConfig.getEndFeedbackTime();
    	
    	boolean isPlan  = kmSuperviseMain.getFdIsPlan();
    	
    	// Early warnings need a planned record plus a configured early time and notifier.
    	if(!isPlan || StringUtil.isNull(earlyFeedbackTime) || StringUtil.isNull(earlyFeedbackNotifier)) {
    		return ;
    	}
    	
    	List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
    	
    	for (KmSuperviseTask task : tasks) {
    		
    		Date startTime = task.getFdPlanStartTime(); // 任务开始时间
    		// The notifier setting is resolved per task, so each task may yield a different list
    		// of people. Each person gets an own job.
    		List<SysOrgElement> notifys = KmSuperviseUtil.getNotifyList(earlyFeedbackNotifier, task, kmSuperviseMain);
    		for (SysOrgElement sysOrgElement : notifys) {
    			createTaskBackEarlyQuartz(kmSuperviseMain,task,startTime,sysOrgElement,earlyFeedbackTime, endFeedbackTime);
			}
    		 
		}  
    }
    
}
