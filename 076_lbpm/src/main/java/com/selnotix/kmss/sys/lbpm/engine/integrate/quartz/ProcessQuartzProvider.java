/*
 * Stores and drives the timed jobs of workflow processes, each job backed by a persisted
 * LbpmQuartz record whose fdId is the scheduler key. Scheduling saves the record and then
 * registers a cron job hosted on the process's main document, or on the process if no main
 * document is found. Suspending removes the jobs and stores the suspend time and next run time in
 * the records. Resuming reads those fields back, pushing one-shot jobs later by the working time
 * spent suspended. When a job fires, execute checks that the process and its execution path still
 * exist, then applies repeat or event rules and runs the system operation.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 工作流定时任务提供者
 */
public class ProcessQuartzProvider extends AbstractQuartzProvider implements
        ProcessQuartzService, ApplicationListener {

    private static final Logger logger = LoggerFactory.getLogger(ProcessQuartzProvider.class);

    /**
     * Resolved lazily by getProcessExecuteService; read it only through that getter.
     */
    private ProcessExecuteService processExecuteService;

    /**
     * Resolved lazily by getTimeCountService; read it only through that getter.
     */
    private ILbpmTimeCountService timeCountService;


	/**
	 * 按运行周期计划任务处理
	 * 
	 * @param context
	 */
    public void scheduleJob(LbpmQuartzContext context) {
        if (logger.isDebugEnabled()) {
            logger.debug("eventId='" + context.getEventId() + "'");
			logger.debug("listenerId='" + context.getListenerId() + "'");
        }
        String expression = context.getCronExpression();
        // Exactly one of event ID and listener ID must be set, since deleteJob later matches a
        // record by either one.
        Assert.isTrue(context.getEventId() == null
                && context.getListenerId() != null
                || context.getEventId() != null
                && context.getListenerId() == null);
        Assert.hasLength(expression);
        // The record is saved first, so its fdId exists when it becomes the job key.
        scheduleJob(createQuartz(context), expression);
    }

    private LbpmQuartz createQuartz(LbpmQuartzContext context) {
        LbpmQuartz lbpmQuartz = new LbpmQuartz();
        lbpmQuartz.setFdEventId(context.getEventId());
        lbpmQuartz.setFdListenerId(context.getListenerId());
        lbpmQuartz.setFdProcessId(context.getProcessId());
        lbpmQuartz.setFdNodeId(context.getNodeId());
        lbpmQuartz.setFdTaskType(context.getTaskType());
        lbpmQuartz.setFdTaskId(context.getTaskId());
        lbpmQuartz.setFdSubject(context.getSubject());
        lbpmQuartz.setFdCronExpression(context.getCronExpression());
        lbpmQuartz.setFdCreateTime(new Date());
		// Repeat settings are copied only when a holder is given; otherwise the record keeps its
		// defaults, which execute later reads as fdRepeat.
		if (context.getRepeatHolder() != null) {
			lbpmQuartz.setFdRepeat(context.getRepeatHolder().getFdRepeat());
			lbpmQuartz.setFdRepeatTimes(
					context.getRepeatHolder().getFdRepeatTimes());
			lbpmQuartz.setFdIntervalDay(
					context.getRepeatHolder().getFdIntervalDay());
			lbpmQuartz.setFdIntervalHour(
					context.getRepeatHolder().getFdIntervalHour());
			lbpmQuartz.setFdIntervalMinute(
					context.getRepeatHolder().getFdIntervalMinute());
		}
        accessManager.save(lbpmQuartz);
        return lbpmQuartz;
    }


	/**
	 * 删除全部计划任务调度
	 *
	 * @param instance
	 */
    public void deleteJob(Instance instance) {
        deleteJob(instance, null);
    }


	/**
	 * 删除指定（事件、监听）ID的计划任务调度
	 *
	 * @param instance         实例
	 * @param eventIdOrlistenerId 事件ID、监听器ID
	 */
    public void deleteJob(Instance instance, String eventIdOrlistenerId) {
        deleteJob(instance, eventIdOrlistenerId, null);
    }


    /**
	 * 删除指定（事件、监听）ID和TaskType的计划任务调度
	 * 
	 * @param instance         实例
     * @param eventIdOrlistenerId 事件ID、监听器ID
	 */
    public void deleteJob(Instance instance, String eventIdOrlistenerId, String taskType) {
        // With a null or empty eventIdOrlistenerId, every record found for the instance is
        // removed; otherwise only records whose event ID or listener ID equals it.
        Assert.notNull(instance);
        List<String> quartzKeys = new ArrayList<String>();
		List<LbpmQuartz> results = findLbpmQuartz(instance, taskType);
        for (LbpmQuartz lbpmQuartz : results) {
            if (StringUtil.isNull(eventIdOrlistenerId)) {
                quartzKeys.add(lbpmQuartz.getFdId());
                accessManager.delete(lbpmQuartz);
            } else {
                if (eventIdOrlistenerId.equals(lbpmQuartz.getFdEventId())
                        || eventIdOrlistenerId.equals(lbpmQuartz.getFdListenerId())) {
                    quartzKeys.add(lbpmQuartz.getFdId());
                    accessManager.delete(lbpmQuartz);
                }
            }
        }
        // The scheduler is called only when at least one record was deleted. Jobs were registered
        // on the main document when one existed, so the same host is worked out here.
        if (!CollectionUtils.isEmpty(quartzKeys)) {
			IBaseModel hostModel = findProcess(instance);
			if (hostModel instanceof LbpmProcess) {
				// 为了兼容删除主文档后，流程还是有效的情况
				boolean isExistsModel = true;
				try {
					// If the main document class cannot be loaded, the process itself stays the
					// host and no main-document query is tried.
					ClassUtils.forName(((LbpmProcess) hostModel).getFdModelName());
				} catch (ClassNotFoundException e) {
					isExistsModel = false;
					logger.error("处理无效流程无法找到此类", e);
				}
				if (isExistsModel) {
					IBaseModel mainModel = findMainModel((LbpmProcess) hostModel);
					if (mainModel != null) {
						hostModel = mainModel;
					}
				}
			}
            quartzJobService.deleteJobs(hostModel, quartzKeys);
        }
    }


    /**
     * With no task type this falls back to the untyped lookup. A process or node instance adds the
     * type to the query. For any other instance, which must be a TaskInstance for the cast, a type
     * that differs from its activity type gives an empty list; otherwise the query uses only the
     * task ID.
     */
    private List<LbpmQuartz> findLbpmQuartz(Instance instance, String taskType) {
		if (StringUtil.isNull(taskType)) {
			return findLbpmQuartz(instance);
		}
        Map<String, Object> params = new HashMap<String, Object>(3);
        if (instance instanceof ProcessInstance) {
            params.put("processId", instance.getFdId());
			params.put("taskType", taskType);
			return findQuartz("LbpmQuartz.findByProcessIdAndTaskType", params);
		} else if (instance instanceof NodeInstance) {
            NodeInstance nodeInstance = (NodeInstance) instance;
            params.put("processId", nodeInstance.getFdProcessInstanceId());
            params.put("nodeId", nodeInstance.getFdId());
			params.put("taskType", taskType);
			return findQuartz("LbpmQuartz.findByProcessIdAndNodeIdAndTaskType",
					params);
		} else {
			if (StringUtil.isNotNull(taskType) && !taskType.equals(instance.getFdActivityType())) {
				return new ArrayList<>();
			}
			params.put("processId", ((TaskInstance) instance).getFdProcessInstanceId());
			params.put("taskId", instance.getFdId());
			return findQuartz("LbpmQuartz.findByProcessIdAndTaskId", params);
		}
	}

    /**
     * Picks the query by instance kind: a process by its own ID, a node by process and node ID,
     * and anything else, cast to TaskInstance, by process and task ID.
     */
    private List<LbpmQuartz> findLbpmQuartz(Instance instance) {
        Map<String, Object> params = new HashMap<String, Object>(2);
        if (instance instanceof ProcessInstance) {
            params.put("processId", instance.getFdId());
            return findQuartz("LbpmQuartz.findByProcessId", params);
        } else if (instance instanceof NodeInstance) {
            NodeInstance nodeInstance = (NodeInstance) instance;
            params.put("processId", nodeInstance.getFdProcessInstanceId());
            params.put("nodeId", nodeInstance.getFdId());
            return findQuartz("LbpmQuartz.findByProcessIdAndNodeId", params);
        } else {
            params.put("processId", ((TaskInstance) instance).getFdProcessInstanceId());
            params.put("taskId", instance.getFdId());
            return findQuartz("LbpmQuartz.findByProcessIdAndTaskId", params);
        }
    }


    /**
	 * 暂停定时任务调度
	 * 
	 * @param instance
	 */
    public void suspendJob(Instance instance) {
		// Only records not already suspended are collected, so a second suspend call leaves the
		// stored suspend time and run time untouched.
		Map<String, LbpmQuartz> quartzDatas = findSuspendJobs(instance);
		IBaseModel hostModel = findProcess(instance);
		if (hostModel instanceof LbpmProcess) {
			IBaseModel mainModel = findMainModel((LbpmProcess) hostModel);
			if (mainModel != null) {
				hostModel = mainModel;
			}
		}
        // The returned map pairs each removed job key with a date that is stored as the record's
        // next run time. Records missing from the map are left unchanged.
        Map<String, Date> jobDatas = quartzJobService.deleteJobs(hostModel, quartzDatas.keySet());
        if (!CollectionUtils.isEmpty(jobDatas)) {
            Date currentDate = new Date();
            for (Map.Entry<String, Date> jobData : jobDatas.entrySet()) {
                LbpmQuartz quartzData = quartzDatas.get(jobData.getKey());
                if (quartzData != null) {
                    quartzData.setFdSuspendTime(currentDate);
                    quartzData.setFdRunTime(jobData.getValue());
                    this.accessManager.update(quartzData);
                    if(logger.isDebugEnabled())
                        logger.debug("流程定时任务：[" + quartzData.getFdId() + "] 暂挂时间为：" + convertDateToString(currentDate) + " 下次运行时间为：" + convertDateToString(quartzData.getFdRunTime()));
                }
            }
        }
	}


    /**
     * Keyed by fdId so the keys match the job keys sent to deleteJobs.
     */
    private Map<String, LbpmQuartz> findSuspendJobs(Instance instance) {
        Map<String, LbpmQuartz> results = new HashMap<String, LbpmQuartz>();
        List<LbpmQuartz> datas = findLbpmQuartz(instance);
        for (LbpmQuartz data : datas) {
            if (data.getFdSuspendTime() == null) {
                results.put(data.getFdId(), data);
            }
        }
        return results;
    }


	/**
	 * 恢复定时任务调度
	 * 
	 * @param instance
	 */
    public void resumeJob(Instance instance) {
        // One "now" is used for every record so all resumed jobs measure suspension against the
        // same instant.
        Date current = new Date();
        List<LbpmQuartz> quartzDatas = findLbpmQuartz(instance);
        for (LbpmQuartz quartzData : quartzDatas) {
            if (quartzData.getFdSuspendTime() != null) {
                // The suspend and run times are cleared only when the job was actually
                // rescheduled; otherwise the record stays suspended and a later resume can try
                // again.
                if (this.resumeJob(quartzData, instance, current)) {
                    quartzData.setFdSuspendTime(null);
                    quartzData.setFdRunTime(null);
                    this.accessManager.update(quartzData);
                }
            }
        }
    }

    /**
     * A cron that fires at least twice after the record's creation is treated as recurring and
     * rescheduled with its own expression. A cron with a single firing is treated as one-shot and
     * gets a new cron at the shifted run time, but only if that time is still in the future. A
     * cron with no firing after creation is not resumed.
     */
    private boolean resumeJob(LbpmQuartz data, Instance instance, Date current) {
        CronExpression expr = findCronExpression(data);
        Date firstRunTime = expr.getNextValidTimeAfter(data.getFdCreateTime());
        if (firstRunTime != null) {
            Date actualRunTime = findActualRunTime(data, instance, current);
            Date secondRunTime = expr.getNextValidTimeAfter(firstRunTime);
            if (secondRunTime != null) {
                // 使用普通恢复
                scheduleJob(data, data.getFdCronExpression());
                return true;
            } else if(actualRunTime.after(current)){
                scheduleJob(data, getCronExpression(actualRunTime));
                if(logger.isDebugEnabled())
                    logger.debug("流程定时任务：[" + data.getFdId() + "] 唤醒时间为：" + convertDateToString(current) + " 下次运行时间为：" + convertDateToString(actualRunTime));
                return true;
            }
        }
        return false;
    }


	/**
	 * A stored expression that fails to parse becomes a WorkflowRuntimeException carrying the
	 * expression text.
	 */
	private CronExpression findCronExpression(LbpmQuartz data) {
        String expr = data.getFdCronExpression();
        try {
            return new CronExpression(expr);
        } catch (ParseException ex) {
            throw new WorkflowRuntimeException("Cron表达式：" + expr, ex);
        }
    }


    /**
     * The working time between suspension and now is split into whole days, hours and minutes, and
     * added to the stored run time on the working calendar of the instance's person. Example:
     * 93,780,000 ms is 26 whole hours, so day = 1 and hour = 26 - 24 = 2; it is 1563 minutes, so
     * minute = 1563 - 1440 - 120 = 3. Leftover seconds are dropped.
     */
    private Date findActualRunTime(LbpmQuartz data, Instance instance, Date current) {
        if (data.getFdRunTime() == null) {
            // 可能为流程未开始之前暂挂，这时大于任何时间都是不存在的
            return new Date(0);
        } else {
			SysOrgElement element = getSysOrgElement(instance);
            long timeInterval =
                    getTimeCountService().getManHour(
							element,
                    		data.getFdSuspendTime().getTime(),
							current.getTime());
            // 剩余多少天
			Long day = timeInterval / (long) (60 * 60 * 1000) / 24;
            // 剩余多少小时
			Long hour = (timeInterval / (long) (60 * 60 * 1000)) - day * 24;
            // 剩余多少分钟
			Long minute = (timeInterval / (long) (60 * 1000)) - day * 24 * 60
					- hour * 60;
            return getTimeCountService().getEndTimeForWorkingHours(
                    element,
                    data.getFdRunTime(), 
                    day.intValue(),
					hour.intValue(),
					minute.intValue());
        }
    }

	/**
	 * Chooses whose working calendar is used: a workitem's expected handler, a process's identity,
	 * or otherwise the identity of the task's process. The workitem case is tested first, before
	 * the TaskInstance fallback.
	 */
	private SysOrgElement getSysOrgElement(Instance instance) {
        if (instance instanceof WorkitemInstance) {
            return ((WorkitemInstance) instance).getFdExpecter();
        } else if(instance instanceof ProcessInstance){
            return ((ProcessInstance) instance).getFdIdentity();
        } else{
            return ((TaskInstance) instance).getFdProcess().getFdIdentity();
        }
    }


	/**
	 * 重启动和执行计划任务
	 *
	 * @param quartzId 工作计划ID
	 * @throws Exception
	 */
	public void execute(String quartzId) throws Exception {
        // Runs when a job fires. Each early return below leaves the process untouched: a missing
        // record, a deleted process, or a lost or paused execution path.
        LbpmQuartz quartz = accessManager.get(LbpmQuartz.class, quartzId, true);
        if (quartz == null) {
            logger.warn("流程定时任务[" + quartzId + "]已经取消或者执行");
            return;
        }
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				quartz.getFdProcessId(), true);
        if (process == null) {
            logger.debug("流程实例[" + quartz.getFdProcessId() + "]已经删除");
            return;
        }
        // Task-bound jobs need a non-suspended execution for that task. Other jobs need at least
        // one execution in the waiting state.
        if (StringUtil.isNotNull(quartz.getFdTaskId())) {
			// 找到此任务，才能执行
			if (!hasTaskExecution(process, quartz.getFdTaskId())) {
				logger.warn("流程任务TaskId：" + quartz.getFdTaskId()
						+ ", TaskType：" + quartz.getFdTaskType() + "已经废弃或者自动跳过");
                return;
            }
        } else {
			if (!hasExecutionWaitting(process)) {
				logger.error("流程：" + process.getFdId() + "执行路径已经挂起或者丢失");
                return;
            }
        }
		ProcessDefinitionInfo definitionInfo = getDefinitionService()
				.getDefinitionByInstance(process);
        EventDefinition event = findEventDefinition(quartz, definitionInfo);
        if (event != null) {
            final QuartzEventProvider provider = findEventProvider(event);
            if (provider == null) {
				logger.warn("根据流程事件定义[" + event.getType() + "]，没找到相应的事件配置提供服务");
                return;
            }
            IBaseModel mainModel = findMainModel(process);
            // fdTimes counts earlier runs, so times is the number this run would have. Example:
            // after two runs, times is 3.
            Integer times = quartz.getFdTimes() + 1;
            RepeatResult result = provider.checkNext(event, mainModel, times);
            if (result == RepeatResult.STOP) {
				if (logger.isDebugEnabled()) {
					logger.debug("根据事件[" + event.getType() + "]和主文档["
							+ process.getFdModelId() + ", "
							+ process.getFdModelName() + "]的流程启动定时任务执行过"
							+ (times - 1) + "次后，不满足后续执行条件而忽略此定时任务");
				}
                Collection<String> keys = new ArrayList<String>();
                keys.add(quartzId);
                // The record is deleted only when the scheduler reported removing the job, so a
                // failed removal keeps record and job consistent.
                Map<String, Date> jobs = quartzJobService.deleteJobs(
                        mainModel != null ? mainModel : process, keys);
                if (!CollectionUtils.isEmpty(jobs)) {
                    accessManager.delete(quartz);
                }
                return;
            } else {
                // The count is saved for both CONTINUE-style and IGNORE results; IGNORE then skips
                // the operation, so ignored firings still count toward the provider's limit.
                quartz.setFdTimes(times);
                accessManager.update(quartz);
                if (result == RepeatResult.IGNORE) {
                    return;
                }
            }
        } else if (quartz.getFdRepeat()
				&& quartz.getFdRepeatTimes().intValue() > 0) {
            IBaseModel mainModel = findMainModel(process);
            Integer times = quartz.getFdTimes() + 1;
            // Example with fdRepeatTimes = 3: the first three firings see times 1, 2 and 3 and
            // run; the fourth sees 4 > 3 and removes the job, so the operation runs three times.
            if (times > quartz.getFdRepeatTimes()) {
                Collection<String> keys = new ArrayList<String>();
                keys.add(quartzId);
                Map<String, Date> jobs = quartzJobService.deleteJobs(
                        mainModel != null ? mainModel : process, keys);
                if (!CollectionUtils.isEmpty(jobs)) {
                    accessManager.delete(quartz);
                }
                return;
            }
            int day = quartz.getFdIntervalDay();
			int hour = quartz.getFdIntervalHour();
			int minute = quartz.getFdIntervalMinute();
			// 只有存在下个要执行的时间，才更新
			if (day != 0 || hour != 0 || minute != 0) {

				// The next run is counted from now in calendar time: for example, day 1 and hour 2
				// at 10:00 gives 12:00 the next day.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, day);
				c.add(Calendar.HOUR, hour);
				c.add(Calendar.MINUTE, minute);
				quartz.setFdCronExpression(getCronExpression(c));
				// 对于按工作日计算的定时增加支持
				String fdTaskId = quartz.getFdTaskId();
				// When the task ID names an existing workitem, the calendar result is replaced by
				// a working-hours end time on its expected handler's calendar, counted from now.
				if (StringUtil.isNotNull(fdTaskId)) {
					IBaseDao baseDao = (IBaseDao) SpringBeanUtil
							.getBean("KmssBaseDao");
					if (baseDao.isExist(LbpmWorkitem.class.getName(), fdTaskId)) {
						LbpmWorkitem lbpmWorkitem = accessManager
								.get(LbpmWorkitem.class, fdTaskId);
						Date date = getTimeCountService().getEndTimeForWorkingHours(
								lbpmWorkitem.getFdExpecter(), new Date(), day,
								hour, minute);
						quartz.setFdCronExpression(
								SysQuartzModelContext.getCronExpression(date));
					}
				}
                // 使用新的Cron表达式重新调度
                scheduleJob(quartz, quartz.getFdCronExpression());
            }
        }
        // The event and listener IDs travel to the operation as a JSON string, and the process
        // supplies the main document's model name and ID.
        JSONObject parameter = new JSONObject();
		parameter.put("eventId", quartz.getFdEventId());
		parameter.put("listenerId", quartz.getFdListenerId());
		OperationParameters operationParameters = new OperationParameters(
				quartz.getFdProcessId(), "lbpmQuartzOperation",
				quartz.getFdTaskType(), quartz.getFdTaskId(),
				parameter.toString());
		ExecuteParameters executeParameters = new ExecuteParameters(
				process.getFdModelName(), process.getFdModelId());
		getProcessExecuteService().systemExecute(operationParameters,
				executeParameters);
        // For event-driven jobs the count was already saved before the operation ran. Here it is
        // saved after the operation succeeds, so a failure in systemExecute leaves the count
        // unchanged.
        if (event == null) {
            Integer times = quartz.getFdTimes() + 1;
            quartz.setFdTimes(times);
            accessManager.update(quartz);
        }
    }

    /**
     * Reads the value as a string and converts it; a non-numeric value throws
     * NumberFormatException.
     */
    private int getNumParameter(JSONObject json, String paramName) {
        String value = json.getString(paramName);
        return Integer.valueOf(value);
    }

    private boolean hasTaskExecution(LbpmProcess process, String fdTaskId) {
        // The first execution with a matching task ID decides the result; a suspended one makes
        // the job skip.
        for (LbpmExecution execution : process.getFdExecutions()) {
            if (fdTaskId.equals(execution.getFdTaskId())) {
                if (execution.isSuspended()) {
					logger.error("流程任务[TaskId："
							+ execution.getFdTaskId() + ", TaskType："
							+ execution.getFdActivityType() + "]执行路径已经暂停");
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasExecutionWaitting(LbpmProcess process) {
        for (LbpmExecution execution : process.getFdExecutions()) {
			// Any single execution in the "waiting" state is enough to run a job that has no task
			// ID.
			if ("waiting".equals(execution.getFdState())) {
                return true;
            }
        }
        return false;
    }

    private EventDefinition findEventDefinition(LbpmQuartz quartz, ProcessDefinitionInfo definitionInfo) {
		// Only records holding both a node ID and an event ID can map to an event definition.
		// Listener-based or nodeless records return null and follow the repeat rules in execute.
		if (StringUtil.isNull(quartz.getFdNodeId())
				|| StringUtil.isNull(quartz.getFdEventId()))
			return null;
        LbpmNode lbpmNode = accessManager.get(LbpmNode.class, quartz.getFdNodeId(), true);
        if (lbpmNode != null) {
            // The node's fact node ID is the key into the process definition; the event is then
            // matched by its ID within that node's events.
            NodeDefinitionInfo nodeInfo = definitionInfo.getNodeInfo(lbpmNode.getFdFactNodeId());
			for (EventDefinition event : nodeInfo.getDefinition().getEvents()) {
				if (event.getId().equals(quartz.getFdEventId())) {
					return event;
				}
			}
		}
		return null;
	}


	/**
	 * 处理删除流程的定时任务
	 */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        // Before a process is deleted, all of its jobs and records are removed through the
        // untyped, unfiltered deleteJob.
        if (event instanceof Event_BeforeProcessDelete) {
            LbpmProcess process = (LbpmProcess) event.getSource();
			if (process != null) {
				deleteJob(process);
			}
        }
    }

    private void scheduleJob(LbpmQuartz data, String cronExpression) {
        QuartzJobContext context = new QuartzJobContext();
        context.setSubject(data.getFdSubject());
        // The scheduler is given this provider's bean name as the job service and the record's
        // fdId as the key; execute receives that key as quartzId.
        context.setJobService(beanName);
        context.setCronExpression(cronExpression);
        context.setKey(data.getFdId());
        LbpmProcess process = accessManager.get(LbpmProcess.class, data.getFdProcessId());
		IBaseModel hostModel = findMainModel(process);
		// Falls back to the process when no main document is found, matching the host used when
		// deleting and suspending jobs.
		hostModel = (hostModel != null ? hostModel : process);
        context.setHostModel(hostModel);
        quartzJobService.scheduleJob(context);
    }

    private List<LbpmQuartz> findQuartz(String queryName, Map<String, Object> parameters) {
        // A null or empty result becomes a new empty list, so callers can iterate without null
        // checks.
        List<LbpmQuartz> results =  accessManager.find(queryName, parameters);
        if (CollectionUtils.isEmpty(results)) {
            return new ArrayList<LbpmQuartz>();
        } else {
            return results;
        }
    }

	/**
	 * Any instance that is not a ProcessInstance must be a TaskInstance, whose owning process is
	 * returned.
	 */
	private ProcessInstance findProcess(Instance instance) {
        if (instance instanceof ProcessInstance) {
            return (ProcessInstance) instance;
        } else {
            return ((TaskInstance)instance).getFdProcess();
        }
    }

    private String convertDateToString(Date date) {
        return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.time.msel"));
    }


	/**
	 * Builds a query on the main model's table and takes the first row whose fdId equals the
	 * process's model ID; callers treat a null result as no main document.
	 */
	private IBaseModel findMainModel(LbpmProcess process) {
        StringBuffer hqlBuff = new StringBuffer();
        hqlBuff.append("from ");
		hqlBuff.append(getMainModelTableName(process.getFdModelName()));
        hqlBuff.append(" m where m.fdId = ?");
		return accessManager.findFirst(hqlBuff.toString(),
				process.getFdModelId());
    }


    /**
     * Looked up once through getService and then cached in the field.
     */
    private ProcessExecuteService getProcessExecuteService() {
        if (processExecuteService == null) {
            processExecuteService = getService(ProcessExecuteService.class);
        }
        return processExecuteService;
    }

    /**
     * Looked up once through getService and then cached; used for both working-time spans and
     * working-hours end times.
     */
    private ILbpmTimeCountService getTimeCountService() {
        if (timeCountService == null) {
            timeCountService = getService(ILbpmTimeCountService.class);
        }
        return timeCountService;
    }
}
