/*
 * Saves calendar entries from submitted forms. When repetition is on, it turns the repeat setting
 * into one time row per occurrence and schedules reminder jobs through the quartz service. Both
 * add and update convert the form to a SysCalendarMain and may ask the cycle task service's
 * repealTaskSet for a cron fragment, a task window and an occurrence list. They then fill the
 * entry's time list, use calculateIfSaveQuartzJob to decide whether to call saveSchedulerJob, and
 * end with recalculateField, which rebuilds the access lists. Each stored job calls back into
 * sendNotify with the entry id, which notifies the creator and owner and may remove the entry's
 * jobs. All collaborators are set through setters and must be set before any call.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.calendar.constant.SysCalendarRemindTimesTypeConstant;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarCycleTaskForm;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarMainForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarCycleTaskService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarShareGroupService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.dao.ISysQuartzJobDao;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历事项 服务接口实现
 * 
 */
public class SysCalendarMainServiceImp extends BaseServiceImp implements
		ISysCalendarMainService,SysCalendarRemindTimesTypeConstant {
	
	/**
	 * Registers reminder jobs through saveScheduler, and update calls its delete to drop an
	 * entry's jobs before registering them again.
	 */
	private ISysQuartzCoreService sysQuartzCoreService = null;

	public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}
	
	/**
	 * Builds the notice context and sends reminders in sendNotify.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService = null;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}
	
	private ISysCalendarShareGroupService sysCalendarShareGroupService = null;

	public void setSysCalendarShareGroupService(ISysCalendarShareGroupService sysCalendarShareGroupService) {
		this.sysCalendarShareGroupService = sysCalendarShareGroupService;
	}

	/**
	 * Its repealTaskSet returns a map read through the keys "calList", "startTime", "endTime" and
	 * "cron".
	 */
	private ISysCalendarCycleTaskService sysCalendarCycleTaskService = null;
	
	public void setSysCalendarCycleTaskService(
			ISysCalendarCycleTaskService sysCalendarCycleTaskService) {
		this.sysCalendarCycleTaskService = sysCalendarCycleTaskService;
	}
	
	private ISysOrgCoreService sysOrgCoreService = null;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Saves each generated occurrence row, and sendNotify uses it to look up an entry's rows by
	 * entry id.
	 */
	private ISysCalendarMainTimeService sysCalendarMainTimeService = null;
	
	/**
	 * Queried in getAuthAllIds; it is set by the setter at the end of the class.
	 */
	private ISysCalendarAuthService sysCalendarAuthService = null;
	
	public void setSysCalendarMainTimeService(
			ISysCalendarMainTimeService sysCalendarMainTimeService) {
		this.sysCalendarMainTimeService = sysCalendarMainTimeService;
	}

	/**
	 * Update flushes, clears and merges through its Hibernate session, and sendNotify deletes an
	 * expired entry's job records through it.
	 */
	private ISysQuartzJobDao sysQuartzJobDao = null;
	
	public void setSysQuartzJobDao(ISysQuartzJobDao sysQuartzJobDao) {
		this.sysQuartzJobDao = sysQuartzJobDao;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		// A null result from the conversion counts as a missing record and ends the call with
		// NoRecordException.
		IBaseModel model = this.convertFormToModel(form, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		SysCalendarMain sysCalendarMain = (SysCalendarMain) model;

		//设置最后一次的的过期时间
		SysCalendarCycleTaskForm taskForm = null;
		IBaseModel task = null;
		Map map = null;
		List calList = null;
		// Repetition is on only when this form string is exactly "true"; null or any other value
		// takes the else branch.
		String startTask = ((SysCalendarMainForm)form).getFdStartTask();
		if("true".equals(startTask)){//如果选中周期性重复任务,周期性将覆盖之前的表单
			// Only the first cycle task form is used, so the list must hold at least one form
			// whenever startTask is "true".
			taskForm = (SysCalendarCycleTaskForm)((SysCalendarMainForm)form).getSysCalendarCycleTaskFormList().get(0);
			task = this.convertFormToModel(taskForm, null, requestContext);
			// The returned map supplies the task window and cron stored on the entry, plus the
			// occurrence rows used further down.
			map = sysCalendarCycleTaskService.repealTaskSet((SysCalendarCycleTask)task,requestContext.getRequest());
			calList = (List)map.get("calList");
			Date fdTaskStartTime = (Date)map.get("startTime");
			Date fdTaskFinishTime = (Date)map.get("endTime");
			String fdTaskCron = (String)map.get("cron");
			sysCalendarMain.setFdTaskCron(fdTaskCron);
			sysCalendarMain.setFdTaskStartTime(fdTaskStartTime);
			sysCalendarMain.setFdTaskFinishTime(fdTaskFinishTime);
		}else{ //周期性重复取消,则拒绝周期性重复任务对应关系
			// With repetition off, the entry keeps no link to a cycle task.
			sysCalendarMain.getSysCalendarCycleTaskList().clear();
		}

		String fdCycle = null;
		// Without a task form this stays null, and fdCycle below becomes "0".
		String fdMomentCreat = taskForm!=null?taskForm.getFdMomentCreat():null;
		// Repeat type "1" marks the entry as produced by a repeating task ("1"); any other type
		// gives "0".
		if(taskForm!=null && taskForm.getFdRepeatType().equals("1")){
			fdCycle="1"; //来源于周期性重复任务
		}else{
			fdCycle ="0";
		}
		sysCalendarMain.setFdCycle(fdCycle);
		sysCalendarMain.setFdMomentCreat(fdMomentCreat);
		SysCalendarCycleTask sysCalendarCycleTask =null;
		// 验证是否来源于周期性任务或者更新周期性重复任务
		if(sysCalendarMain.getFdStartTask() && taskForm!=null) {
			// Needs both the model's boolean flag and a task form. The entry's task list is then
			// replaced by the single converted task, and the form is pointed back at this entry.
			sysCalendarMain.setFdCalendarCycleTask(taskForm.getFdId());
			taskForm.setFdCalendarMainId(sysCalendarMain.getFdId());
			taskForm.setFdCalendarMainName(sysCalendarMain.getDocSubject());
			sysCalendarMain.getSysCalendarCycleTaskList().clear();
			sysCalendarMain.getSysCalendarCycleTaskList().add(task);
		}
		// An entry with no owner is given to the current user, which recalculateField relies on
		// for the editor list.
		if (sysCalendarMain.getFdBelongPerson() == null) {
			sysCalendarMain.setFdBelongPerson(UserUtil.getUser());
		}
		
		// Occurrence rows are built only when both timing fields are set and repetition is on.
		// Otherwise setCalendarTime leaves exactly one row that mirrors the entry's own dates. If
		// repetition is on but calList is empty, no rows are added here.
		if(StringUtil.isNotNull(sysCalendarMain.getFdTimingRepeal()) && StringUtil.isNotNull(sysCalendarMain.getFdTimingTask())) {
			if(sysCalendarMain.getFdStartTask()) {
				if(calList != null && !calList.isEmpty()) {
					for(int i=0;i<calList.size();i++) {
						// Only the start and finish times and the progress are overwritten, so
						// each row keeps the date repealTaskSet gave it.
						SysCalendarMainTime mainTime = (SysCalendarMainTime)calList.get(i);
						mainTime.setFdFinishTime(sysCalendarMain.getFdFinishTime());
						mainTime.setFdStartTime(sysCalendarMain.getFdStartTime());
						mainTime.setSysCalendarMain(sysCalendarMain);
						mainTime.setFdProgress(sysCalendarMain.getFdProgress());
						// Each row is saved through the time service before it is attached to the
						// entry.
						sysCalendarMainTimeService.add(mainTime);
						sysCalendarMain.getSysCalendarMainTimeList().add(mainTime);
					}
				}
			} else {
				this.setCalendarTime(sysCalendarMain);
			}
		} else {
			this.setCalendarTime(sysCalendarMain);
		}
		
		SysCalendarMainForm sysCalendarMainForm = (SysCalendarMainForm)form;
		
		boolean isSaveQuartz = true;
		// A reminder job is considered only when the lead time in the form is non-empty and not
		// "0". Even then it is saved only if calculateIfSaveQuartzJob finds the reminder still in
		// the future.
		if(StringUtil.isNotNull(sysCalendarMainForm.getFdBeforeStartTimeRemind()) && !"0".equals(sysCalendarMainForm.getFdBeforeStartTimeRemind())) {
			isSaveQuartz = calculateIfSaveQuartzJob(startTask, sysCalendarMain, sysCalendarMainForm, calList);
			if(isSaveQuartz) {
				saveSchedulerJob(requestContext, sysCalendarMain);
			}
		}
		// Runs before the save so the rebuilt reader and editor lists are stored with the entry.
		this.recalculateField(sysCalendarMain);
		// saveSchedulerJob above calls getFdId().toString(), so the id must already be set on the
		// converted model before this save.
		String id = this.add(model);
		
		return id;
	}
	/**
	 * 修改日历的方法
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		// Stays null unless a task form is processed below, and is written to the entry only when
		// a cron comes back.
		String fdCycle = null;
		// Set when the reminder job has to be rebuilt, either because occurrences were regenerated
		// or because repetition was turned off.
		boolean flag = false;
		boolean flag_del = false;
		IBaseModel model = this.convertFormToModel(form, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		SysCalendarMain sysCalendarMain = (SysCalendarMain) model;
		String startTask = ((SysCalendarMainForm)form).getFdStartTask();
		SysCalendarCycleTaskForm taskForm = null;
		List calList = null;
		Map map = null;
		if("true".equals(startTask)) {//如果选中周期性重复任务,周期性将覆盖之前的表单
			// As in add, only the first cycle task form is used.
			taskForm = (SysCalendarCycleTaskForm)((SysCalendarMainForm)form).getSysCalendarCycleTaskFormList().get(0);
		}
		// 验证是否来源于周期性任务或者更新周期性重复任务
		if(sysCalendarMain.getFdStartTask() && taskForm!=null) {
			// Unlike add, the task form is converted to a model only inside this branch.
			sysCalendarMain.setFdCalendarCycleTask(taskForm.getFdId());
			taskForm.setFdCalendarMainId(sysCalendarMain.getFdId());
			taskForm.setFdCalendarMainName(sysCalendarMain.getDocSubject());
			// 设置最后一次的过期时间
			IBaseModel taskModel = this.convertFormToModel(taskForm, null, requestContext);
			SysCalendarCycleTask task = (SysCalendarCycleTask)taskModel;
			map = sysCalendarCycleTaskService.repealTaskSet(task,requestContext.getRequest());
			Date fdTaskStartTime = (Date)map.get("startTime");
			Date fdTaskFinishTime = (Date)map.get("endTime");
			String fdTaskCron = (String)map.get("cron");
			String fdMomentCreat = task.getFdMomentCreat();
			// Same rule as add: repeat type "1" gives fdCycle "1", anything else gives "0".
			if(task.getFdRepeatType().equals("1")){
				fdCycle="1"; // 来源于周期性重复任务
			}else{
				fdCycle ="0";
			}
			calList = (List)map.get("calList");
			// The stored repeat fields change only when repealTaskSet returned both a cron and a
			// start time; otherwise the values from the form conversion stay.
			if(StringUtil.isNotNull(fdTaskCron) && fdTaskStartTime!=null) {
				// 更新周期性的重复任务信息
				sysCalendarMain.setFdCycle(fdCycle);
				sysCalendarMain.setFdTaskCron(fdTaskCron);
				sysCalendarMain.setFdTaskStartTime(fdTaskStartTime);
				sysCalendarMain.setFdTaskFinishTime(fdTaskFinishTime);
				sysCalendarMain.setFdMomentCreat(fdMomentCreat);
			}
			// Here the owner default applies only on the repeating path.
			if (sysCalendarMain.getFdBelongPerson() == null) {
				sysCalendarMain.setFdBelongPerson(UserUtil.getUser());
			}
			if(StringUtil.isNotNull(fdTaskCron)) {
				if(calList != null && !calList.isEmpty()) {
					// Existing rows are replaced only when new occurrences were generated; an
					// empty calList leaves the current rows in place. A non-empty cron still sets
					// flag either way.
					sysCalendarMain.getSysCalendarMainTimeList().clear();
					for(int i=0;i<calList.size();i++) {
						SysCalendarMainTime mainTime = (SysCalendarMainTime)calList.get(i);
						mainTime.setFdFinishTime(sysCalendarMain.getFdFinishTime());
						mainTime.setFdStartTime(sysCalendarMain.getFdStartTime());
						mainTime.setFdProgress(sysCalendarMain.getFdProgress());
						mainTime.setSysCalendarMain(sysCalendarMain);
						sysCalendarMainTimeService.add(mainTime);
						sysCalendarMain.getSysCalendarMainTimeList().add(mainTime);
					}
				}
				flag = true;
			}
		}

		// For repeating entries, every time row, kept or new, takes the entry's current progress.
		if(sysCalendarMain.getFdStartTask()) {
			List timeList = sysCalendarMain.getSysCalendarMainTimeList();
			for(int i=0;i<timeList.size();i++) {
				SysCalendarMainTime mainTime = (SysCalendarMainTime)timeList.get(i);
				mainTime.setFdProgress(sysCalendarMain.getFdProgress());
			}
		} else {
			// 取消周期性重复任务信息,将周期性重复信息全部清楚
			this.setCalendarTime(sysCalendarMain);
			// Repetition is off, so the single row from setCalendarTime replaces all occurrences.
			// Every repeat field and the task link are cleared, and flag forces the job to be
			// rebuilt.
			sysCalendarMain.setFdCycle(null);
			sysCalendarMain.setFdTaskCron(null);
			sysCalendarMain.setFdTaskStartTime(null);
			sysCalendarMain.setFdTaskFinishTime(null);
			sysCalendarMain.setFdTimingRepeal(null);
			sysCalendarMain.setFdTimingTask(null);
			sysCalendarMain.setFdMomentCreat(null);
			sysCalendarMain.getSysCalendarCycleTaskList().clear();
			sysCalendarMain.setFdCalendarCycleTask(null);
			flag=true;
		}
		
		if(flag) {
			// The entry's existing jobs are removed first, so the new cron replaces them instead
			// of being added beside them. When flag is false, the old jobs stay as they are.
			sysQuartzCoreService.delete(sysCalendarMain);
			SysCalendarMainForm sysCalendarMainForm = (SysCalendarMainForm)form;
			boolean isSaveQuartz = true;
			// Same gate as add: a non-empty lead time that is not "0", plus a reminder that still
			// lies in the future.
			if(StringUtil.isNotNull(sysCalendarMainForm.getFdBeforeStartTimeRemind()) && !"0".equals(sysCalendarMainForm.getFdBeforeStartTimeRemind())) {
				//判断是周期性重复事项还是周期性重复任务
				isSaveQuartz = calculateIfSaveQuartzJob(startTask, sysCalendarMain, sysCalendarMainForm, calList);
				if(isSaveQuartz) {
					saveSchedulerJob(requestContext, sysCalendarMain);
				}
			}
		}
		// Flush writes pending changes and clear detaches every loaded object. recalculateField
		// then runs before merge, so merge copies the rebuilt access lists onto a fresh persistent
		// copy of the entry.
		sysQuartzJobDao.getHibernateSession().flush();
		sysQuartzJobDao.getHibernateSession().clear();
		this.recalculateField(sysCalendarMain);
		sysQuartzJobDao.getHibernateSession().merge(model);
	}
	
	/**
	 *  判断添加定时任务的条件，不符合条件就不进行添加定时任务
	 */
	public boolean calculateIfSaveQuartzJob(String startTask , SysCalendarMain sysCalendarMain ,SysCalendarMainForm sysCalendarMainForm ,List calList) throws ParseException {
		// Works out the first reminder instant and returns true only if it is strictly after now.
		// A form date or time that does not match "yyyy-MM-dd" or "HH:mm" throws ParseException.
		SysCalendarMainTime mainTimex = new SysCalendarMainTime(); // 获取最后一条的过期时间
		//如果点击了定时重复，定时任务，同时选中周期性重复任务
		long beginTime = 0 ;
		// The last occurrence is used only when startTask is the string "true" and calList has
		// rows; otherwise the start date and time typed in the form are used.
		if("true".equals(startTask) && calList != null && !calList.isEmpty()) {
			// The check uses the last generated occurrence, so the
			// job is kept while any occurrence still has a reminder ahead.
			mainTimex = (SysCalendarMainTime)calList.get(calList.size()-1);
			beginTime = DateUtil.getDateTimeNumber(mainTimex.getFdStartDate(), mainTimex.getFdStartTime());
		} else {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			beginTime = DateUtil.getDateTimeNumber(sdf1.parse(sysCalendarMainForm.getFdStartDate()), sdf2.parse(sysCalendarMainForm.getFdStartTime()));
		}
		long time = 0 ;
		// A null lead time counts as 0, so the reminder falls exactly at the start.
		int before = sysCalendarMain.getFdBeforeStartTimeRemind()==null ? 0 : sysCalendarMain.getFdBeforeStartTimeRemind().intValue();
		// Unit 1 is minutes, 2 is hours and 3 is days; any other unit leaves the reminder at the
		// start. For example, a lead of 15 with unit 1 moves it 15*60*1000 = 900000 ms earlier.
		switch (sysCalendarMain.getFdRemindTimeUnit().intValue()) {
		case 1:
			time = beginTime - before*60*1000L;
			break;
		case 2:
			time = beginTime - before*60*60*1000L;
			break;
		case 3:
			time = beginTime - before*24*60*60*1000L;
			break;
		default:
			time = beginTime;
			break;
		}
		Date d1 = new Date(time);
		Date dnow = new Date();	
		// A reminder instant equal to now counts as past, because before() is strict.
		if (dnow.before(d1)) {
			return true; // 保存定时任务
		} else {
			return false; // 不保存定时任务
		}
	}
	/**
	 * 设置没有截止日期的时候，给其一条数据
	 * 
	 * @param sysCalendarMain
	 */
	private void setCalendarTime(SysCalendarMain sysCalendarMain) {
		// Replaces all rows with one row that copies the entry's stored start and finish date and
		// time fields and its progress.
		sysCalendarMain.getSysCalendarMainTimeList().clear();
		SysCalendarMainTime sysCalendarMainTime = new SysCalendarMainTime();
		sysCalendarMainTime.setSysCalendarMain(sysCalendarMain);
		sysCalendarMainTime.setFdProgress(sysCalendarMain.getFdProgress());
		sysCalendarMainTime.setHbmFinishDate(sysCalendarMain.getHbmFinishDate());
		sysCalendarMainTime.setHbmFinishTime(sysCalendarMain.getHbmFinishTime());
		sysCalendarMainTime.setHbmStartDate(sysCalendarMain.getHbmStartDate());
		sysCalendarMainTime.setHbmStartTime(sysCalendarMain.getHbmStartTime());
		sysCalendarMain.getSysCalendarMainTimeList().add(sysCalendarMainTime);
	}

	/**
	 * 删除默认的日程事项
	 * 
	 * @param sysCalendarMain
	 * @throws Exception 
	 */
	private void setCalendarTimeToNo(SysCalendarMain sysCalendarMain) throws Exception {
		// Loads the entry's stored rows by entry id and rebuilds the in-memory list from them,
		// copying the entry's dates and progress onto each row. A null query result leaves the
		// list as it was.
		SysCalendarMainTime sysCalendarMainTime = new SysCalendarMainTime();
		List mainTimeList = sysCalendarMainTimeService.findList("sysCalendarMainTime.sysCalendarMain.fdId='"+sysCalendarMain.getFdId()+"'",null);
		if(mainTimeList == null) {
			return;
		} else {
			sysCalendarMain.getSysCalendarMainTimeList().clear();
			for(int i=0 ; i<mainTimeList.size(); i++) {
				sysCalendarMainTime = (SysCalendarMainTime)mainTimeList.get(i);
				sysCalendarMainTime.setSysCalendarMain(sysCalendarMain);
				sysCalendarMainTime.setFdProgress(sysCalendarMain.getFdProgress());
				sysCalendarMainTime.setHbmFinishDate(sysCalendarMain.getHbmFinishDate());
				sysCalendarMainTime.setHbmFinishTime(sysCalendarMain.getHbmFinishTime());
				sysCalendarMainTime.setHbmStartDate(sysCalendarMain.getHbmStartDate());
				sysCalendarMainTime.setHbmStartTime(sysCalendarMain.getHbmStartTime());
				sysCalendarMain.getSysCalendarMainTimeList().add(sysCalendarMainTime);
			}
		}	
	}
	
	/**
	 * 获取Cron表达式
	 * @param sysCalendarMain
	 * @param requestContext
	 * @param time
	 * @return
	 */
	private String getCronExpression(SysCalendarMain sysCalendarMain, RequestContext requestContext, long time) {
		// Builds one Quartz cron string: seconds 0, then the minute and hour of time in the
		// default time zone. A plain entry adds day, month, "?" and year so it fires once; for
		// example, 09:05 on day 3 of month 4 gives "0 5 9 3 4 ? " followed by the year. A
		// repeating entry appends fdTaskCron as it stands, so that text must supply the remaining
		// fields.
		StringBuffer sb = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		sb.append("0 ");
		sb.append(calendar.get(Calendar.MINUTE)+" ");
		sb.append(calendar.get(Calendar.HOUR_OF_DAY)+" ");
		//判断来源于普通的日程事项还是周期性重复任务
		if(sysCalendarMain.getFdStartTask()) {
			sb.append(sysCalendarMain.getFdTaskCron());
		}else {
			sb.append(calendar.get(Calendar.DAY_OF_MONTH)+" ");
			// Calendar.MONTH counts from 0. Both left operands are ints, so the +1 is added
			// numerically before the space is appended.
			sb.append(calendar.get(Calendar.MONTH)+1+" ");
			sb.append("? ");
			sb.append(calendar.get(Calendar.YEAR));
		}
		return sb.toString();
	}
	
	
	/**
	 * Joins one cron string per reminder with ";". Reminder i fires before - frequency*i units
	 * ahead of the start.
	 */
	private String getCronExpression(RequestContext requestContext, SysCalendarMain sysCalendarMain) {
		StringBuffer cronExpression = new StringBuffer();
		// The base instant is the entry's start date and start time combined into milliseconds.
		long beginTime = DateUtil.getDateTimeNumber(sysCalendarMain.getFdStartDate(), sysCalendarMain.getFdStartTime());

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(beginTime);
       
        int before = sysCalendarMain.getFdBeforeStartTimeRemind()==null ? 0 : sysCalendarMain.getFdBeforeStartTimeRemind().intValue();
		// The gap between reminders, in the same unit as the lead time; a null value counts as 0,
		// which makes every reminder fire at the same moment.
		int frequency = sysCalendarMain.getFdRemindDistanceTime() == null ? 0 : sysCalendarMain.getFdRemindDistanceTime().intValue();
		//计算提醒次数
		int times = 0;
		// A null or zero count still produces one reminder.
		if(sysCalendarMain.getFdRemindTimes()==null || sysCalendarMain.getFdRemindTimes() == 0) {
			times = 1;
		} else {
			times = sysCalendarMain.getFdRemindTimes().intValue();
		}
		//在新建事项的时候给定定时提醒的时间只是第一步，第二步就可以通过times和frequency来写cron表达式
		long time = beginTime;
		for(int i = 0; i < times; i++) {
			if(i>0){
				cronExpression.append(";");
			}
			//计算本次提醒时间
			switch (sysCalendarMain.getFdRemindTimeUnit().intValue()) {
			case 1:
				// For example, lead 30, gap 10, three reminders and unit 1 give reminders 30, 20
				// and 10 minutes before the start. An unknown unit leaves time at the start for
				// every reminder.
				time = beginTime - (before - frequency * i)*60*1000L;
				break;
			case 2:
				time = beginTime - (before - frequency * i)*60*60*1000L;
				break;
			case 3:
				time = beginTime - (before - frequency * i)*24*60*60*1000L;
				break;
			default:
				break;
			}
			cronExpression.append(getCronExpression(sysCalendarMain, requestContext, time));
		}
		return cronExpression.toString();
	}

	/**
	 * 定时任务，如果是重复定时，则save多条相同任务
	 * 
	 * @param sysCalendarMain
	 * 
	 */
	@Override
	public void saveSchedulerJob(RequestContext requestContext, SysCalendarMain sysCalendarMain) throws Exception {
		// The job calls sendNotify on the bean named "sysCalendarMainService" and passes the entry
		// id as its parameter.
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        /*判断来源于普通的日程事项还是周期性重复任务*/
        quartzContext.setQuartzCronExpression(this.getCronExpression(requestContext, sysCalendarMain));
        quartzContext.setQuartzJobMethod("sendNotify");
        quartzContext.setQuartzJobService("sysCalendarMainService");
        quartzContext.setQuartzKey("sysCalendarMainQuartz");
        
        // A repeating entry with a timing repeal value is always enabled; any other entry follows
        // its fdIsFire flag.
        if(StringUtil.isNotNull(sysCalendarMain.getFdTimingRepeal()) && sysCalendarMain.getFdStartTask()) {
        	quartzContext.setQuartzEnabled(true);
        }else {
        	quartzContext.setQuartzEnabled(sysCalendarMain.getFdIsFire());
        }
        // sendNotify uses this id string with findByPrimaryKey to reload the entry.
        quartzContext.setQuartzParameter(sysCalendarMain.getFdId().toString());
        quartzContext.setQuartzSubject(sysCalendarMain.getDocSubject());
        sysQuartzCoreService.saveScheduler(quartzContext,sysCalendarMain);
	}
	
	/**
	 * 定时任务通知
	 * 
	 * @param context
	 * 
	 */
	@Override
	public void sendNotify(SysQuartzJobContext context) throws Exception {
		// Runs when the job fires: it decides whether to send a notice (flag) and whether to
		// delete the entry's jobs (flag_del).
		SysCalendarMain sysCalendarMain = (SysCalendarMain) findByPrimaryKey(context.getParameter());
		boolean flag = false ;
		boolean flag_del = false;
		// Repeating entries with both task window bounds are checked against their latest
		// occurrence. Any other entry is notified once and then has its jobs deleted, which makes
		// the reminder one-shot.
		if(sysCalendarMain.getFdStartTask() && sysCalendarMain.getFdTaskStartTime() != null && sysCalendarMain.getFdTaskFinishTime() != null) {
			Calendar todayCal = Calendar.getInstance();
			todayCal.setTime(new Date());
			Calendar startCal = Calendar.getInstance();
			Date start = sysCalendarMain.getFdTaskStartTime();
			startCal.setTime(start);

			Calendar endCal = Calendar.getInstance();
			Date end = sysCalendarMain.getFdTaskFinishTime();
			
			endCal.add(Calendar.DAY_OF_MONTH, 1);
			endCal.setTime(end);
			String whereTime = "sysCalendarMainTime.sysCalendarMain.fdId='"+sysCalendarMain.getFdId()+"'";
			// Sorting by finish date and time in descending order puts the latest occurrence
			// first. The entry must have at least one row for get(0) to work.
			SysCalendarMainTime sysCalendarMainTime = (SysCalendarMainTime)sysCalendarMainTimeService.findList(whereTime,"sysCalendarMainTime.hbmFinishDate desc,  sysCalendarMainTime.hbmFinishTime desc").get(0);
			long deadline = DateUtil.getDateTimeNumber(sysCalendarMainTime.getFdFinishDate(), sysCalendarMainTime.getFdFinishTime());
			boolean t1 = deadline<DateUtil.getDateTimeNumber(new Date(), new Date());
			// A latest finish at or after now means notify and keep the job; one already past
			// means no notice, and the jobs are deleted.
			if(deadline>=DateUtil.getDateTimeNumber(new Date(), new Date())) { //未过期
				flag= true;
				flag_del = false;
			}else { //过期
				flag_del =true;
			}
		}else {
			flag = true;
			flag_del = true;
		}
		if(flag) {         
	      NotifyContext notifyContext = sysNotifyMainCoreService.getContext("sys-calendar:sysCalendar.notify.singleday");
	      notifyContext.setKey("sysCalendar.notify.singleday");
	      notifyContext.setFlag(2);
	      notifyContext.setNotifyType(sysCalendarMain.getFdNotifyType());
	
	      // The creator is always notified; the owner is added only when set and not the same id
	      // as the creator, so nobody gets two notices.
	      List targets = new ArrayList();
	      // 添加创建者为定时通知目标
	      targets.add(sysCalendarMain.getDocCreator());
	      if (sysCalendarMain.getFdBelongPerson()!=null && !sysCalendarMain.getFdBelongPerson().getFdId().equals(sysCalendarMain.getDocCreator().getFdId())) {
			 targets.add(sysCalendarMain.getFdBelongPerson());
	      }
	      notifyContext.setNotifyTarget(targets);
	      // The title placeholder gets the subject, and the datetime placeholder gets the start, a
	      // help text from the resources, then the finish.
	      HashMap replaceMap = new HashMap();
	      replaceMap.put("sys-calendar:sysCalendarMain.fdNotifyTitle", sysCalendarMain.getDocSubject());
	      replaceMap.put("sys-calendar:sysCalendarMain.datetime", sysCalendarMain.getFdStartDateTime() + ResourceUtil.getString("sysCalendar.notify.text.help", "sys-calendar") + sysCalendarMain.getFdFinishDateTime());
	
	      sysNotifyMainCoreService.send(sysCalendarMain, notifyContext, replaceMap);
		}
		//删除过期的定时任务
		if(flag_del) {
			// Deletes every job record whose model name and model id match this entry, so no
			// further reminders fire for it.
			List list = sysQuartzJobDao.findList("sysQuartzJob.fdModelName='"+ModelUtil.getModelClassName(sysCalendarMain)+"' and sysQuartzJob.fdModelId='" +sysCalendarMain.getFdId()+"'", null);
			if(list != null && !list.isEmpty()) {
				for(int i=0; i<list.size() ; i++) {
					sysQuartzJobDao.delete((IBaseModel)list.get(i));
				}
			}
		}
	}
	
	/**
	 * 重新计算字段
	 */
	protected void recalculateField(SysCalendarMain main) {
		// 权限机制
		main.getAuthAllEditors().clear();
		// The owner always gets edit rights, and the editors stored on the entry are then appended
		// to the full editor list.
		main.getAuthAllEditors().add(main.getFdBelongPerson()); // 把所属人加入到编辑者权限中去
		ArrayUtil.concatTwoList(main.getAuthEditors(), main.getAuthAllEditors()); // hbm中的编辑者拼装到all上
		// 阅读者以hbm为准
		main.getAuthAllReaders().clear();
		// The creator, or the current user when there is no creator, must be a reader or the entry
		// reads as inaccessible.
		if (main.getDocCreator() != null) {
			main.getAuthAllReaders().add(main.getDocCreator()); // 必须要加入创建者，否则在程序中判断为无权限
		}else{
			main.getAuthAllReaders().add(UserUtil.getUser());
		}
		if(main.getFdBelongPerson() != null) {
			main.getAuthAllReaders().add(main.getFdBelongPerson()); // 加入所属人
		}else{
			main.getAuthAllReaders().add(UserUtil.getUser());
		}
		ArrayUtil.concatTwoList(main.getAuthReaders(), main.getAuthAllReaders()); // hbm中的阅读者拼装到all上
		// Every editor is also appended to the readers, so edit rights imply read rights.
		ArrayUtil.concatTwoList(main.getAuthAllEditors(), main.getAuthAllReaders()); // 编辑者包括阅读者，所以拼装编辑者权限
	}

	@Override
	public String getAuthAllIds() throws Exception {
		// Collects the quoted ids of every reader, editor and modifier on each auth record that
		// lists, as an editor, one of the current user's org ids. The text is ready for an SQL IN
		// list.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setDistinctType(1);
		hqlInfo.setJoinBlock("left join sysCalendarAuth.authEditors auths ");
		// The auth records are filtered by their editors only, matched against the current user's
		// org ids; setDistinctType(1) asks for each matching record once.
		String whereBlock=HQLUtil.buildLogicIN("auths.fdId", UserUtil.getKMSSUser()
				.getUserAuthInfo()
				.getAuthOrgIds());
		hqlInfo.setWhereBlock(whereBlock);
		List list = sysCalendarAuthService.findList(hqlInfo);
		List<SysCalendarAuth> result=new ArrayList<>();
		String readersId="";
		String editorsId="";
		String moifiersId="";
		List<SysOrgElement> readersList=new ArrayList<>();
		List<SysOrgElement> editorsList=new ArrayList<>();
		List<SysOrgElement> moifiersList=new ArrayList<>();
		if(list!=null && !list.isEmpty()){
			for(int i=0;i<list.size();i++){
				SysCalendarAuth sysCalendarAuth = (SysCalendarAuth) list.get(i);
				readersList =  sysCalendarAuth.getAuthReaders();
				editorsList = sysCalendarAuth.getAuthEditors();
				moifiersList =  sysCalendarAuth.getAuthModifiers();
				for(int j=0;j<readersList.size();j++){
					readersId +="'"+readersList.get(j).getFdId()+"'"+",";
				}
				for(int k=0;k<editorsList.size();k++){
					editorsId +="'"+editorsList.get(k).getFdId()+"'"+",";
				}
				for(int l=0;l<moifiersList.size();l++){
					moifiersId +="'"+moifiersList.get(l).getFdId()+"'"+",";
				}
			}
			// Readers come first, then editors, then modifiers; ids are not de-duplicated. For
			// example, reader A and editor B give "'A','B'" once the trailing comma is removed. No
			// matching records give an empty string.
			readersId += editorsId + moifiersId;
			if (readersId.endsWith(",")) {
				readersId = readersId.substring(0, readersId.length() - 1);
			}
			return(readersId);
		}else {
			return (readersId);
		}
		
	}
	/**
	 * Setter for the auth service used by getAuthAllIds.
	 */
	public void setSysCalendarAuthService(
			ISysCalendarAuthService sysCalendarAuthService) {
		this.sysCalendarAuthService = sysCalendarAuthService;
	}
}
